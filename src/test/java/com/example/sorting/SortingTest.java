/*
 * Runs the sorting flow in Moscow mode against the local stock server, which is started before
 * each test. A good is scanned, the screen names its order and cell, and scanning that cell places
 * the good. Tests also cover the error and warning messages, the manual count dialog, the pickup
 * basket dialog and Regions mode. Assertions read screen text, goods list rows, toasts and printed
 * lines.
 */
package com.example.sorting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SortingTest extends AppTest {

    @Before
    public void moscow() throws Exception {
        startServer();
        chooseMode("Москва");
    }

    /**
     * Each row is a string of the form "name: placed из quantity", as the assertions below read
     * it.
     */
    ListAdapter goods() {
        return ((ListView) activity.findViewById(R.id.GoodsListView)).getAdapter();
    }

    /**
     * Returns the latest dialog even after it has closed, which is why some checks test isShowing
     * rather than just fetching it.
     */
    AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void sortsAGoodIntoItsCellAndPrintsTheOrderLabel() throws Exception {
        // The good scan moves the flow to the cell step. Worked numbers: this good's line is 0 of
        // 3 and the order as a whole is 0 of 4, so the order has one more item besides this line.
        scan("4600000000028");
        assertEquals("  СКАНИРОВАТЬ: ЯЧЕЙКА", text(R.id.goodorcellTextView));
        assertEquals("A1", text(R.id.cellTextView));
        assertEquals("Кружка", text(R.id.goodTextView));
        assertEquals("100001", text(R.id.orderNumberTextView));
        assertEquals("->положите 1 в ячейку A1", text(R.id.messageTextView));
        assertEquals("заказ 100001: положено 0 из 4", text(R.id.infoTextView));
        assertEquals("Кружка: 0 из 3", goods().getItem(0));
        // Only the start of the label is matched: the order number as barcode data.
        assertPrinted("printer 00:11:22:33:44:55: ^XA^FO20,250^BY2^BCN,100,N,N,N^FD100001^FS");

        scan("A1");
        assertEquals("  СКАНИРОВАТЬ: ТОВАР", text(R.id.goodorcellTextView));
        assertEquals("Кружка: 1 из 3", goods().getItem(0));
        // After the cell scan the line reads 1 of 3. Two rows in all fit an order total of 4 if
        // the other line needs 1.
        assertEquals(2, goods().getCount());
    }

    @Test
    public void regionsSortsLikeMoscow() {
        // Switching mode goes through the menu, which reopens the mode dialog.
        menu(R.id.action_documentMode);
        chooseMode("Регионы");
        scan("4600000000035");
        assertEquals("  СКАНИРОВАТЬ: ЯЧЕЙКА", text(R.id.goodorcellTextView));
        assertEquals("100002", text(R.id.orderNumberTextView));
        scan("A2");
        assertEquals("  СКАНИРОВАТЬ: ТОВАР", text(R.id.goodorcellTextView));
        assertEquals("Чайник: 1 из 1", goods().getItem(0));
    }

    @Test
    public void mistakesAndWarningsAreSaid() {
        // A wrong cell gives a toast and one notification, and the stage stays at 1 (cell) until
        // the right cell A1 is scanned. That scan returns the stage to 0.
        scan("4600000000028");
        scan("A2");
        assertEquals("ошибка не та ячейка A2, нужна A1", ShadowToast.getTextOfLatestToast());
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        assertEquals(1, activity.stage);
        scan("A1");
        assertEquals(0, activity.stage);

        scan("4600000000099");
        assertEquals("ошибка неизвестный штрихкод 4600000000099", ShadowToast.getTextOfLatestToast());

        // A good that no order needs gives the "ОТЛОЖИТЬ" toast and leaves the flow at the good
        // step.
        scan("4600000000042");
        assertEquals("ОТЛОЖИТЬ", ShadowToast.getTextOfLatestToast());
        assertEquals(0, activity.stage);

        scan("4600000000011");
        // Only the start of the message is checked; the text after it is not.
        assertTrue(text(R.id.messageTextView), text(R.id.messageTextView).startsWith("->Проверьте марку ! "));
        scan("A1");

        // With the server stopped, the next request fails and the format error toast is expected.
        server.stop();
        scan("4600000000028");
        assertEquals("ошибка формата", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void setCountPlacesMoreOfTheLastGood() {
        scan("4600000000028");
        menu(R.id.action_SetCount);
        // With a good scanned but not yet placed, the menu item must not show the count dialog.
        assertFalse(dialog().isShowing());

        scan("A1");
        menu(R.id.action_SetCount);
        EditText count = dialog().findViewById(R.id.input_text);
        // After a placement, the dialog is prefilled with the count just placed.
        assertEquals("1", count.getText().toString());
        // Confirming an empty input is expected to change nothing, so the row stays at 1 of 3.
        count.setText("");
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Кружка: 1 из 3", goods().getItem(0));

        menu(R.id.action_SetCount);
        ((EditText) dialog().findViewById(R.id.input_text)).setText("2");
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Adding 2 to the 1 already placed gives 3 of 3, which fills the line.
        assertEquals("->добавлено 2 в ячейку A1", text(R.id.messageTextView));
        assertEquals("Кружка: 3 из 3", goods().getItem(0));
    }

    @Test
    public void pickupOrderIsSentFromItsCell() throws Exception {
        // B2 is expected to open the pickup basket dialog. The negative button cancels without
        // sending anything.
        scan("B2");
        assertEquals("Корзина САМОВЫВОЗ", shadowOf(dialog()).getTitle());
        dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("Отмена", ShadowToast.getTextOfLatestToast());

        scan("B2");
        // The server is stopped between the scan and the confirm, so only the send request fails.
        server.stop();
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Не удалось отправить САМОВЫВОЗ", ShadowToast.getTextOfLatestToast());

        // This is a new server loaded from the data file, replacing the stopped one in the field.
        // AppTest.stop therefore closes this one.
        startServer();
        scan("B2");
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Отправлен САМОВЫВОЗ", ShadowToast.getTextOfLatestToast());
        menu(R.id.action_documentMode);
        chooseMode("Каморка");
        // A fresh server lists three baskets in StoreroomTest. Two here means the sent pickup
        // order left the storeroom list.
        assertEquals("Всего: 2", text(R.id.orderNumberAll_k));
    }
}
