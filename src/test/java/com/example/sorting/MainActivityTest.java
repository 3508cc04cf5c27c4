package com.example.sorting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    MainActivity activity;

    @Before
    public void start() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static AlertDialog chooseMode(String mode) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Выбор режима работы", shadowOf(dialog).getTitle());
        int item = java.util.Arrays.asList(shadowOf(dialog).getItems()).indexOf(mode);
        shadowOf(dialog).clickOnItem(item);
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void startsOnTheSortingScreenAskingForTheMode() {
        assertEquals("1.16 Sorting:НЕ ВЫБРАН", activity.getTitle());
        assertEquals(6, activity.toolbar.getMenu().size());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Выбор режима работы", shadowOf(dialog).getTitle());
        assertEquals("[Регионы, Москва, Каморка]", java.util.Arrays.toString(shadowOf(dialog).getItems()));
    }

    @Test
    public void choosingAModeSetsUpItsScreen() {
        chooseMode("Москва");
        assertEquals("1.16 Sorting:Москва", activity.getTitle());
        assertEquals("  СКАНИРОВАТЬ: ТОВАР", text(R.id.goodorcellTextView));

        shadowOf(activity).clickMenuItem(R.id.action_documentMode);
        chooseMode("Регионы");
        assertEquals("1.16 Sorting:Регионы", activity.getTitle());
        assertEquals("  СКАНИРОВАТЬ: ТОВАР", text(R.id.goodorcellTextView));

        shadowOf(activity).clickMenuItem(R.id.action_documentMode);
        chooseMode("Каморка");
        assertEquals("1.16 Sorting:Каморка", activity.getTitle());
        assertTrue(activity.findViewById(R.id.ordersListView) != null);
        assertEquals("ошибка формата getOrdersInBaskets", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void secondBackWithinHalfASecondFinishes() {
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
