/*
 * Sends a ZPL string to a Bluetooth printer. printZPLString takes the address from
 * WorkBluetooth.getMacAddress and passes it to printZPLViaBluetooth. printZPLViaBluetooth opens an
 * insecure Bluetooth connection on a new thread and writes the string's bytes.
 */
package com.example.sorting;

import android.os.Looper;

import com.zebra.sdk.comm.BluetoothConnectionInsecure;
import com.zebra.sdk.comm.Connection;

public class PrintZPL {

    public String choosePrinter()
    {
        return "";
    }


    public void printZPLString( String zplString   )
    {
        // A fresh instance is used, so no state is kept between prints.
        PrintZPL printZPL=new PrintZPL();
        String btMacAddress =WorkBluetooth.getMacAddress();

        printZPL.printZPLViaBluetooth(zplString, btMacAddress);
    }

    /**
     * Returns at once; the open, write and close run on a new background thread, and any failure
     * is only printed; the connection is closed either way.
     */
    public   void printZPLViaBluetooth(final String zplString, final String btMacAddress)
    {

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Connection connection= null;
                try {
                    connection = new BluetoothConnectionInsecure(btMacAddress);
                    // Sets up a Looper for this new thread. Each call starts its own thread, so
                    // prepare runs once per thread.
                    Looper.prepare();
                    connection.open();
                    // getBytes uses the platform default charset to turn the ZPL text into bytes.
                    connection.write(zplString.getBytes());
                    // Holds the connection open for 500 ms after the write, before it is closed.
                    Thread.sleep(500);
                    connection.close();
                    // Stops the Looper prepared above once the connection is closed.
                    Looper.myLooper().quit();

                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        if (connection != null) connection.close();
                    } catch (Exception closeException) {
                        closeException.printStackTrace();
                    }
                }

            }
        });
        thread.start();

    }
}
