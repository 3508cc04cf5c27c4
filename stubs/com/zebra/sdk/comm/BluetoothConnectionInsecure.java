// Stand-in for the Zebra printer SDK's Bluetooth connection: the printer is a device, so each
// write is shown as one line on standard output with the printer's address and what was written.
package com.zebra.sdk.comm;

import java.nio.charset.StandardCharsets;

public class BluetoothConnectionInsecure implements Connection {
    private final String macAddress;

    public BluetoothConnectionInsecure(String macAddress) {
        this.macAddress = macAddress;
    }

    /**
     * Does nothing; Zebra's opens the Bluetooth link.
     */
    public void open() {
    }

    public void write(byte[] data) {
        System.out.println("printer " + macAddress + ": " + new String(data, StandardCharsets.UTF_8));
    }

    public void close() {
    }
}
