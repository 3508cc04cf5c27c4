/*
 * Base class for the Robolectric tests. Each test gets a MainActivity that has been set up, with
 * System.out captured into a buffer, AsyncTask work run inline and the main looper drained so
 * start-up work has finished. Helpers act as a user or scanner would: picking a mode in the
 * dialog, sending a scan broadcast or clicking a menu item. Each helper idles the looper
 * afterwards so assertions see the settled screen. Tests that need HTTP call startServer, and stop
 * closes that server and restores System.out.
 */
package com.example.sorting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.URI;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stockserver.StockServer;

/** Starts MainActivity as Robolectric hosts it, with the stock server's stand-in when a test asks. */
abstract class AppTest {
    ActivityController<MainActivity> controller;
    MainActivity activity;
    StockServer server;
    /**
     * JUnit makes a new instance for each test method, so this buffer starts empty in every test
     * and only grows during it.
     */
    final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private final PrintStream stdout = System.out;

    @Before
    public void startApp() {
        // Redirected before the activity is built so output written during start-up is captured
        // too.
        System.setOut(new PrintStream(printed, true));
        // AsyncTask's work runs at once, its onPostExecute when the main looper idles.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // setup() takes the activity through create, start and resume, as a launch would.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
    }

    @After
    public void stop() {
        System.setOut(stdout);
        // The field stays null unless the test called startServer.
        if (server != null) server.stop();
    }

    void startServer() throws IOException {
        // The port comes from MainActivity.base_path so the app's requests reach this server. The
        // data file path is relative to the working directory the tests run in.
        server = new StockServer(URI.create(MainActivity.base_path).getPort(), "stubs/stockserver/stock.json");
        server.start();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void chooseMode(String mode) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Выбор режима работы", shadowOf(dialog).getTitle());
        // Picks the item by its label rather than its position. The title check fails the test
        // early if the latest dialog is some other dialog.
        shadowOf(dialog).clickOnItem(Arrays.asList(shadowOf(dialog).getItems()).indexOf(mode));
        idle();
    }

    void scan(String barcode) {
        // The barcode travels in this extra of a broadcast with the app's action, the same way a
        // scan from the device arrives.
        activity.sendBroadcast(new Intent(MainActivity.BROADCAST_ACTION).putExtra("com.symbol.datawedge.data_string", barcode));
        idle();
    }

    void menu(int id) {
        shadowOf(activity).clickMenuItem(id);
        idle();
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Waits for the printer's stand-in to show this line; PrintZPL writes on its own thread. */
    void assertPrinted(String line) throws InterruptedException {
        // Polls up to 50 times, 100 ms apart (about five seconds). On failure the message shows
        // everything captured so far.
        for (int i = 0; i < 50 && !printed.toString().contains(line); i++) Thread.sleep(100);
        assertTrue(printed.toString(), printed.toString().contains(line));
    }
}
