// Stand-in for the Zebra printer SDK's connection type, which no registry serves: only what
// PrintZPL calls.
package com.zebra.sdk.comm;

public interface Connection {
    void open();

    void write(byte[] data);

    void close();
}
