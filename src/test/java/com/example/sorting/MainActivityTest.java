/*
 * Checks start-up and mode switching with no stock server running: the title, toolbar menu and
 * mode dialog at launch, what the screen shows after each of the three modes, and that back must
 * be pressed twice to finish.
 */
package com.example.sorting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTest {

    @Test
    public void startsOnTheSortingScreenAskingForTheMode() {
        // The title is the prefix followed by the mode. Before any choice is made, the mode part
        // reads "НЕ ВЫБРАН".
        assertEquals("1.16 Sorting:НЕ ВЫБРАН", activity.getTitle());
        assertEquals(6, activity.toolbar.getMenu().size());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Выбор режима работы", shadowOf(dialog).getTitle());
        assertEquals("[Регионы, Москва, Каморка]", Arrays.toString(shadowOf(dialog).getItems()));
    }

    @Test
    public void choosingAModeSetsUpItsScreen() {
        chooseMode("Москва");
        assertEquals("1.16 Sorting:Москва", activity.getTitle());
        assertEquals("  СКАНИРОВАТЬ: ТОВАР", text(R.id.goodorcellTextView));

        // This menu item reopens the mode dialog, which chooseMode then finds as the latest
        // dialog.
        menu(R.id.action_documentMode);
        chooseMode("Регионы");
        assertEquals("1.16 Sorting:Регионы", activity.getTitle());
        assertEquals("  СКАНИРОВАТЬ: ТОВАР", text(R.id.goodorcellTextView));

        // No stock server runs in this test, so the storeroom's request fails.
        menu(R.id.action_documentMode);
        chooseMode("Каморка");
        assertEquals("1.16 Sorting:Каморка", activity.getTitle());
        assertNotNull(activity.findViewById(R.id.ordersListView));
        // The orders list view exists even though loading failed, and the toast text is the one
        // expected for a failed basket load.
        assertEquals("ошибка формата getOrdersInBaskets", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void secondBackWithinHalfASecondFinishes() {
        // The two presses come with no delay between them, so only the fast case is tested. The
        // first press alone must leave the activity running.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
