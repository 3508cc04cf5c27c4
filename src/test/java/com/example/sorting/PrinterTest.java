/*
 * Checks label printing through the lines captured on standard output: printing from the menu, the
 * test print, a reprint on a six-character scan, changing the printer address by scan and keeping
 * it for the next start, and the Bluetooth check when the adapter is off.
 */
package com.example.sorting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PrinterTest extends AppTest {

    /**
     * Expected ZPL for a document label, with the name written twice: once as barcode data and
     * once as text. The whole string is compared, so any layout change must be mirrored here.
     */
    static String label(String documentName) {
        return "^XA^FO20,250^BY2^BCN,100,N,N,N^FD" + documentName + "^FS^ASN,100,100^FO30,125^FD" + documentName + "^FS^XZ";
    }

    @Test
    public void menuPrintsLabelsAndASixCharacterScanReprintsOne() throws Exception {
        chooseMode("Москва");
        menu(R.id.action_Print);
        // 00:11:22:33:44:55 is the address expected before any address has been scanned.
        assertPrinted("printer 00:11:22:33:44:55: " + label("123456"));
        menu(R.id.action_testPrint);
        assertPrinted("printer 00:11:22:33:44:55: " + label("313051"));
        scan("654321");
        assertPrinted("printer 00:11:22:33:44:55: " + label("654321"));
    }

    @Test
    public void scannedAddressIsThePrinterFromThenOnAndAtTheNextStart() throws Exception {
        // A twelve-digit scan is expected to leave the printer address unchanged.
        scan("123456789012");
        assertEquals("00:11:22:33:44:55", activity.printerMacAddress);

        // Scanning twelve hex characters sets the address, shown in the toast with a colon after
        // every two characters. The printer's setup commands are then sent to the new address.
        scan("AC3FA4B07B29");
        assertEquals("Адрес принтера изменен на : AC:3F:A4:B0:7B:29", ShadowToast.getTextOfLatestToast());
        assertPrinted("printer AC:3F:A4:B0:7B:29: ~JC~SD10~TA003~JSO^XA^SZ2^PW384");

        // The first activity is paused and stopped before a second instance is built. Printing to
        // the new address from that instance shows the address outlives the activity.
        controller.pause().stop();
        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(next).clickMenuItem(R.id.action_Print);
        assertPrinted("printer AC:3F:A4:B0:7B:29: " + label("123456"));
    }

    @Test
    public void printerCheckIsFalseWhenBluetoothIsOff() {
        // Turns off Robolectric's shadow adapter, so the check must fail without reaching any
        // device.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        assertFalse(new WorkBluetooth().checkConnection(WorkBluetooth.getMacAddress()));
    }
}
