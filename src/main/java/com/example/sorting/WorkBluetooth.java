/*
 * Checks whether a paired Bluetooth device with a given address can be reached. The constructor
 * fills a list with the adapter's bonded devices. checkConnection finds the device whose address
 * matches and tries an RFCOMM socket connect to it. A WorkBluetooth must be built before
 * checkConnection is called. getMacAddress returns a fixed address string and does not read the
 * list.
 */
package com.example.sorting;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Set;

public class WorkBluetooth {
    public final  static String APP_PREFERENCES = "ZebraZPLPrintingSett";
    public final  static String APP_PREFERENCES_BTMACADDRESS = "btMacAddress";

    /**
     * Filled only from the constructor, so devices paired later are not seen by this instance.
     */
    private ArrayList<BluetoothDevice> btDevicesList;

    public  static void selectPrinter()
    {
    }


    public static String getMacAddress()
    {
         return "AC:3F:A4:B0:7B:29";
    }

    /**
     * If the adapter is missing or turned off, btDevicesList stays empty and checkConnection
     * returns false.
     */
    public WorkBluetooth() {
        btDevicesList=new ArrayList<BluetoothDevice>();
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        if (mBluetoothAdapter == null) {
            return;
        }
        if (!mBluetoothAdapter.isEnabled()) {
            return;
        }
        addBondedDevices(mBluetoothAdapter);
    }

    /**
     * Uses exact, case-sensitive string equality with getAddress. The first match is tested; an
     * address not in the list gives false.
     */
    public boolean checkConnection(String macAddress)
    {
        for(BluetoothDevice btDevice : btDevicesList) {
            if ( btDevice.getAddress().equals(macAddress))
            {
              return checkConnectionBtDevice(btDevice);
            }
        }
        return false;
    }

    /**
     * Reflection calls createRfcommSocket on channel 1. Any failure returns false. The socket is
     * closed once the check is done.
     */
    public  boolean checkConnectionBtDevice(BluetoothDevice btDevice)
    {
        BluetoothSocket mmSocket=null;
        try {
            // Looks the method up on the device's runtime class; if it is absent,
            // NoSuchMethodException gives false.
            Method m = btDevice.getClass().getMethod(
                    "createRfcommSocket", new Class[]{int.class});
            // подключиться к указанному устройству
            try {
                mmSocket = (BluetoothSocket) m.invoke(btDevice, 1);

            } catch (IllegalAccessException | InvocationTargetException e) {
                return false;
            }
            try {
                // connect blocks until the link is made or an IOException is thrown, so the caller
                // waits for the result.
                mmSocket.connect();
                return  true;
            } catch (IOException e) {
                return  false;
            }

        } catch (NoSuchMethodException e) {
                return  false;
        } finally {
            // The finally block runs after each return above, including the true case. Errors from
            // close are ignored so they do not change the result.
            if (mmSocket != null) {
                try {
                    mmSocket.close();
                } catch (IOException e) {
                }
            }
        }
    }

    protected void addBondedDevices(BluetoothAdapter mBluetoothAdapter) {

        // The set's order decides which device checkConnection tests first.
        Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();

        // Заполним список всеми сопряженными устройствами
        for (BluetoothDevice pairedDevice : pairedDevices) {
            btDevicesList.add(pairedDevice);
        }
    }
}
