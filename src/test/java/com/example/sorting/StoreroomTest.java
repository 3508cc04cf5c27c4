/*
 * Checks storeroom mode against the local server: the total and in-trip counters, and the first
 * row's order, basket and colour. Scanning an order number marks it for the trip. Refresh loads a
 * new list, a scan that matches no order is rejected, and sending the trip removes the marked
 * orders.
 */
package com.example.sorting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StoreroomTest extends AppTest {

    /** Order number, basket and background colour of the list's first row. */
    String firstRow() {
        // getView is called with a null convertView, so each call builds a fresh row from the
        // adapter's current data.
        ListView list = activity.findViewById(R.id.ordersListView);
        View row = list.getAdapter().getView(0, null, list);
        // Assumes the order name's background is a ColorDrawable; any other background makes the
        // cast throw. A colour that is neither green nor white is returned as its int value.
        int colour = ((ColorDrawable) row.findViewById(R.id.ordername).getBackground()).getColor();
        return ((TextView) row.findViewById(R.id.ordername)).getText() + " "
                + ((TextView) row.findViewById(R.id.basketname)).getText() + " "
                + (colour == Color.rgb(200, 255, 200) ? "green" : colour == Color.WHITE ? "white" : colour);
    }

    @Test
    public void ordersInBasketsAreSentToTheTrip() throws Exception {
        startServer();
        chooseMode("Каморка");
        assertEquals("Всего: 3", text(R.id.orderNumberAll_k));
        assertEquals("В маршруте: 0", text(R.id.orderNumberTrip_k));
        assertEquals("100003 B1 white", firstRow());

        // Scanning the order number is expected to turn its row green and raise the in-trip
        // counter from 0 to 1.
        scan("100003");
        assertEquals("100003 B1 green", firstRow());
        assertEquals("В маршруте: 1", text(R.id.orderNumberTrip_k));

        // The old list reference is kept so assertNotSame can prove refresh replaced the list.
        // Equal counts alone would not show that.
        ArrayList<OrdersInBasketItem> shown = activity.ordersInBasketItems;
        menu(R.id.action_refresh);
        assertNotSame(shown, activity.ordersInBasketItems);
        assertEquals("Всего: 3", text(R.id.orderNumberAll_k));

        // A scan that matches no order is expected to give the send error and leave the total at
        // 3.
        scan("ABC");
        assertEquals("ошибка отправки sendOrderFromKamorka", ShadowToast.getTextOfLatestToast());
        assertEquals("Всего: 3", text(R.id.orderNumberAll_k));

        // Sending the trip removes the marked order 100003. The counters drop to 2 and 0, and
        // 100004 in B2 becomes the first row.
        menu(R.id.action_sendTrip);
        assertEquals("Всего: 2", text(R.id.orderNumberAll_k));
        assertEquals("В маршруте: 0", text(R.id.orderNumberTrip_k));
        assertEquals("100004 B2 white", firstRow());
    }
}
