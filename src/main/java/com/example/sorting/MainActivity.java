/*
 * Runs a barcode-scanner-driven sorting screen that turns each scan into a JSON POST to a stock
 * server and shows the reply. Scans arrive through a broadcast receiver and go to barcodeScanned,
 * which either changes the printer address, prints a label, or sends a request through
 * AsTaskHTTPRequest. Each request carries a tag; when it finishes, the reply is stored in
 * http_result and doingAfterAsSync uses the tag to pick a handler, which parses the reply with
 * Gson and refreshes the views. documentMode chooses between the goods/cell layout ("Регионы",
 * "Москва") and the orders-in-baskets layout, and stage, cbarcode and pbarcode carry the sorting
 * state from one request to the next.
 */
package com.example.sorting;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    /**
     * Last parsed sort reply. It is null after initContentViewCommon, and updateViews then clears
     * the detail fields.
     */
    public SortingInfo sortingInfo;

    public Toolbar toolbar;

    /**
     * Replaced by sortingInfo.goodlist on every accepted sort reply, so updateViews builds a new
     * adapter each time instead of notifying the old one.
     */
    ArrayList<String> goodsList;
    public ArrayList<OrdersInBasketItem> ordersInBasketItems;

    ListView goodsListView;
    ListView ordersListView;

    myAdapterGood goodsListViewAdapter;
    myAdapterOrdersInBasketItems ordersInBasketItemsAdapter;

    TextView goodorcellTextView;
    TextView cellTextView;
    TextView goodTextView;
    TextView orderNumberTextView;
    TextView messageTextView;
    TextView infoTextView;
    TextView orderNumberTrip_k_TextView;
    TextView orderNumberAll_k_TextView;

    /**
     * Shared by all requests: onPostExecute writes it just before dispatch, and each handler reads
     * it from here. It holds an empty string when the request failed.
     */
    public String http_result="";
    /**
     * The most recently scanned code sent to /sort. pbarcode only takes this value after a reply
     * is accepted, so the server always sees the last accepted scan as the previous one.
     */
    public String cbarcode = "";
    public String pbarcode = "";//previous barcode
    /**
     * Set from the server reply. 0 prompts for a product and 1 prompts for a cell; the SetCount
     * menu item only works at 0.
     */
    public int stage=0;

    /**
     * Static time of the last back press, used to require a second press within 500 ms before
     * leaving.
     */
    private static long back_pressed;

    SoundPool sp;
    int soundIdShot;
    int soundIdBeep;

    /**
     * Every endpoint is built by appending a path to this base, which can be overridden by a
     * system property.
     */
    static final String base_path = System.getProperty("base_path", "http://stock-server.example:82/sm.ut/hs/stock");
    static final String user_password = "USERNAME:PASSWORD";
    BroadcastReceiver br;
    /**
     * Intent action that the scanner broadcasts; the receiver is registered for it in onCreate.
     */
    public static final String BROADCAST_ACTION = "scan.rcv.message";

    /**
     * Loaded from preferences at start-up, replaced by scanning a 12-character non-numeric code,
     * and saved again in onStop and onDestroy.
     */
    public String printerMacAddress;

    public static final String APP_PREFERENCES = "mysettings";
    public static final String APP_PREFERENCES_MAC_ADDRESS = "mac_address";
    SharedPreferences mSettings;

    /**
     * Rebuilt every time the mode dialog opens; the index from the click is looked up in it.
     */
    public String [] documentModeArr;

    /**
     * Any value other than the two sorting modes, this initial one included, takes the orders-list
     * branches in updateViews, changeDocumentMode and barcodeScanned.
     */
    public String documentMode = "НЕ ВЫБРАН";
    /**
     * Posting with a fixed id means each new error notification replaces the previous one rather
     * than stacking.
     */
    private static final int NOTIFY_ID = 106;

    /**
     * Refreshes the screen for the current mode. It must follow the matching initContentView call,
     * because the view fields are looked up only there.
     */
    protected void updateViews() {
        setTitle("1.16 Sorting:"+ documentMode);
        if((documentMode.equals("Регионы")) || (documentMode.equals("Москва")) ) {

            // Stage values other than 0 and 1 leave the prompt text as it was.
            if(stage==0) goodorcellTextView.setText("  СКАНИРОВАТЬ: ТОВАР");
            if(stage==1) goodorcellTextView.setText("  СКАНИРОВАТЬ: ЯЧЕЙКА");
            goodsListViewAdapter = new myAdapterGood(this, goodsList);
            goodsListView.setAdapter(goodsListViewAdapter);
            goodsListViewAdapter.notifyDataSetInvalidated();
            goodsListView.invalidate();

            if (sortingInfo != null){
                cellTextView.setText(sortingInfo.cell);
                goodTextView.setText(sortingInfo.currgood);
                orderNumberTextView.setText(sortingInfo.order_num);
                messageTextView.setText("->" + sortingInfo.message);
                infoTextView.setText("" + sortingInfo.info);
            }else{
                cellTextView.setText("");
                goodTextView.setText("");
                orderNumberTextView.setText("");
                messageTextView.setText("->");
                infoTextView.setText("");
            }
        }else{

            // Orders branch: ordersListView and the two count views exist only after
            // initContentViewKamorka has run.
            ordersInBasketItemsAdapter = new myAdapterOrdersInBasketItems(this, ordersInBasketItems);
            ordersListView.setAdapter(ordersInBasketItemsAdapter);
            ordersInBasketItemsAdapter.notifyDataSetInvalidated();
            ordersListView.invalidate();

            // Both totals are computed by the adapter from the list it was given.
            orderNumberAll_k_TextView.setText("Всего: "+Integer.toString(ordersInBasketItemsAdapter.getAllOrders()));
            orderNumberTrip_k_TextView.setText("В маршруте: "+Integer.toString(ordersInBasketItemsAdapter.getOrdersInTrip()));

        }

    }

    /**
     * Sound ids come from onCreate. Each call plays at full left and right volume, with no loop
     * and at normal rate.
     */
    public void playOk(){sp.play(soundIdShot, 1, 1, 0, 0, 1);}
    public void playBeep(){sp.play(soundIdBeep, 1, 1, 0, 0, 1);}

    /**
     * Reports an error twice: as a notification with default vibration and sound, and as a toast.
     * The scan receiver cancels all notifications, so a new scan clears it.
     */
    public void sayErr(String s){
        Intent notificationIntent = new Intent();
        // Empty intent with FLAG_CANCEL_CURRENT, so tapping the notification only dismisses it
        // through auto-cancel.
        PendingIntent contentIntent = PendingIntent.getActivity(this,
                0, notificationIntent,
                PendingIntent.FLAG_CANCEL_CURRENT);

        NotificationCompat.Builder b = new NotificationCompat.Builder(this);

        b.setContentIntent(contentIntent)
                .setSmallIcon(R.drawable.ic_error)
                .setContentTitle("Ошибка") // Заголовок уведомления
                // текст уведомления
                .setContentText(s)
                .setAutoCancel(true); // Убирает уведомление после нажатия

        NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        Notification notification =  b.build();

        // The defaults are OR-ed onto the built notification, so they add to the builder's
        // settings instead of replacing them.
        notification.defaults |= Notification.DEFAULT_VIBRATE;

        notification.defaults |= Notification.DEFAULT_SOUND;

        notificationManager.notify(NOTIFY_ID, notification);

        Toast t = Toast.makeText(getApplicationContext(), s, Toast.LENGTH_SHORT);
        t.show();

    }

    public void sayAnything(String s){
        Toast t = Toast.makeText(getApplicationContext(),
                s, Toast.LENGTH_SHORT);
        t.show();

    }

    /**
     * Parses a /sort reply and takes one of three paths. If the error flag is set, it notifies and
     * changes nothing. If a pickup confirmation is requested, it shows a dialog and leaves the
     * state as it was. Otherwise it adopts the new stage, advances pbarcode, replaces the goods
     * list, may print, plays a sound and refreshes. An empty reply parses to null, so the field
     * access throws and is reported as a format error.
     */
    protected void stocksort(String http_result){

        try {
            Gson gson = new GsonBuilder().create();

            Type sortingInfoType = new TypeToken<SortingInfo>() {}.getType();
            sortingInfo = gson.fromJson(http_result, sortingInfoType);

            if(sortingInfo.error) {
                this.sayErr("ошибка " + sortingInfo.errordesc);
            }else{

                if (sortingInfo.sendTripSamovyvoz) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    // Параметры окна
                    builder.setTitle("Корзина САМОВЫВОЗ")
                            .setMessage("Отправить самовывоз в 02.Интернет-Магазин ?")
                            .setCancelable(false)
                            .setNegativeButton("НЕТ",new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    Toast t = Toast.makeText(getApplicationContext(), "Отмена", Toast.LENGTH_SHORT);
                                    t.show();
                                }
                            })
                            .setPositiveButton("ДА", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                    playOk();
                                    Toast t = Toast.makeText(getApplicationContext(), "Отправлен САМОВЫВОЗ", Toast.LENGTH_SHORT);
                                    t.show();

                                    // Body is empty. The tag sends the reply to sendTripSamovyvoz,
                                    // which only checks for "ok".
                                    new AsTaskHTTPRequest().execute("POST", base_path + "/sendTripSamovyvoz", user_password, "", "sendTripSamovyvoz");

                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                }else {

                    // The state moves forward only here, so an error reply leaves stage and
                    // pbarcode unchanged and the same scan can be retried.
                    stage = sortingInfo.stage;
                    pbarcode = cbarcode;
                    goodsList = sortingInfo.goodlist;

                    // Example: stage 1 with order_num "A1" and no put-aside marker gives
                    // print("A1"). With the marker, nothing is printed and the next check raises
                    // "ОТЛОЖИТЬ" instead.
                    if ((stage == 1) && !(sortingInfo.message.contains("!!!ОТЛОЖИТЕ!!")))
                        print(sortingInfo.order_num);

                    if (sortingInfo.message.contains("!!!ОТЛОЖИТЕ!!")) {
                        sayErr("ОТЛОЖИТЬ");
                    } else {
                        // For this marking kind the message gets a warning prefix and the beep
                        // replaces the shot sound. updateViews below shows the changed message.
                        if (sortingInfo.vidMarki.equals("Одежда")) {
                            sortingInfo.message = "Проверьте марку ! " + sortingInfo.message;
                            playBeep();
                        } else {
                            playOk();
                        }
                    }

                    updateViews();
                }
            }
        } catch (Exception e) {

            this.sayErr("ошибка формата");

        }

    }


    /**
     * Replaces the orders list with the parsed reply and refreshes the screen. Only a non-empty
     * list advances pbarcode. An empty reply parses to null, and isEmpty then throws into the
     * format-error path.
     */
    protected void getOrdersInBaskets(String http_result){

        try {
            Gson gson = new GsonBuilder().create();

            Type listType = new TypeToken<ArrayList<OrdersInBasketItem>>() {}.getType();
            ordersInBasketItems = gson.fromJson(http_result, listType);

            if(ordersInBasketItems.isEmpty()) {
                updateViews();
                playOk();
            }else{

                pbarcode = cbarcode;

                updateViews();

                playOk();

            }


        } catch (Exception e) {

            this.sayErr("ошибка формата getOrdersInBaskets");

        }

    }

    /**
     * Accepts the reply both as bare text and as a JSON-quoted string; anything else, an empty
     * failed reply included, is reported as a failure.
     */
    protected void sendTripSamovyvoz(String http_result){

        if((http_result.equals("ok"))||(http_result.equals("\"ok\""))){
            playOk();
        }else{
            this.sayErr("Не удалось отправить САМОВЫВОЗ");
        }

    }

    /**
     * Routes a finished request by the tag passed as its fifth argument. Unknown tags are ignored.
     * The two order-sending tags ignore the reply content and just reload the list.
     */
    public void doingAfterAsSync(String s){
        switch (s) {
            case "stocksort":{stocksort(http_result);break;}
            case "getOrdersInBaskets":{getOrdersInBaskets(http_result);break;}
            case "sendTripSamovyvoz":{sendTripSamovyvoz(http_result);break;}
            case "sendToTrip":{ordersBasketItemsRefresh();break;}
            case "sendOrderFromKamorka":{ordersBasketItemsRefresh();break;}
        }
    }

    /**
     * Example: a press at t=1000 stores 1000. A press at 1400 passes, since 1500 > 1400, and the
     * activity exits. A press at 1600 fails and restarts the window from 1600.
     */
    @Override
    public void onBackPressed() {
            if (back_pressed + 500 > System.currentTimeMillis()){
                super.onBackPressed();
            }else{
                back_pressed = System.currentTimeMillis();}
        goBack();
    }

    private void goBack() { }

    /**
     * Builds one ZPL label (^XA…^XZ) that shows documentName twice, as a ^BC barcode field and as
     * a large text field, then sends it to the stored printer address.
     */
    void print(String documentName){

        String zpl = "^XA"+ "^FO20,250";
        zpl = zpl + "^BY2";
        zpl = zpl + "^BCN,100,N,N,N";
        zpl = zpl + "^FD"+documentName;
        zpl = zpl + "^FS";
        zpl = zpl + "^ASN,100,100";

        zpl = zpl + "^FO30,125";
        zpl = zpl + "^FD";
        zpl = zpl + documentName;
        zpl = zpl + "^FS";
        zpl = zpl + "^XZ";
        new PrintZPL().printZPLViaBluetooth(zpl, printerMacAddress);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }


    /**
     * Switches layouts for the new mode. Going to a sorting mode resets sortingInfo and the goods
     * list. Going to the orders mode loads its list from the server right away.
     */
    protected void changeDocumentMode(){
        if((documentMode.equals("Регионы"))||(documentMode.equals("Москва"))){
            initContentViewCommon();
        }else{
            initContentViewKamorka();
            ordersBasketItemsRefresh();
        }
    }

    /**
     * Asks for the basket orders with the body {"source":5}. The catch covers the JSON put and the
     * task start.
     */
    protected void ordersBasketItemsRefresh(){
        AsTaskHTTPRequest request = new AsTaskHTTPRequest();
        try {
            JSONObject jsonParam = new JSONObject();
            jsonParam.put("source", 5);
            request.execute("POST", base_path + "/getOrdersInBaskets", user_password, jsonParam.toString(), "getOrdersInBaskets");

        }catch (Exception e) {
            sayErr("ошибка отправки getOrdersInBaskets");
        }
    }

    /**
     * Sends an empty body. The "sendToTrip" tag makes the reply trigger a reload of the orders
     * list.
     */
    protected void ordersBasketItemsSendTrip(){
        AsTaskHTTPRequest request = new AsTaskHTTPRequest();
        try {

            request.execute("POST", base_path + "/sendToTrip", user_password, "", "sendToTrip");

        }catch (Exception e) {
            sayErr("ошибка отправки sendToTrip");
        }

    }

    /**
     * Lets the user pick one of the three modes. It is shown from onCreate, and closing it without
     * a choice leaves documentMode as it was.
     */
    protected void selectDocumentMode() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Выбор режима работы");
        documentModeArr  = new String[]{
                "Регионы",
                "Москва",
                "Каморка",
        };
        builder.setItems(documentModeArr, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                if(item>=0) {

                        // The layout is swapped before updateViews runs, so updateViews finds the
                        // views of the chosen mode.
                        documentMode = documentModeArr[item];
                        changeDocumentMode();
                        playOk();
                        updateViews();
                    }
            }
        });
        AlertDialog alert = builder.create();
        alert.show();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        // Res becomes true only for the two print items and SetCount; the other handled items
        // still go on to the superclass.
        boolean Res = false;
        switch (id)
        {
            case R.id.action_Print:
                // Fixed test values printed with the same label layout as real orders.
                print("123456");
                Res = true;
                break;
            case R.id.action_testPrint:
                print("313051");
                Res = true;
                break;
            case R.id.action_documentMode:
                selectDocumentMode();
                break;
            case R.id.action_sendTrip:
                ordersBasketItemsSendTrip();
                break;
            case R.id.action_refresh:
                if(documentMode.equals("Каморка")){
                    ordersBasketItemsRefresh();
                }
                break;
            case R.id.action_SetCount:
                // Only while a product is expected. This resends the last scanned code with a
                // quantity that the user enters.
                if(stage==0) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    LayoutInflater li = LayoutInflater.from(this);
                    View promptsView = li.inflate(R.layout.prompt, null);
                    builder.setView(promptsView);
                    final EditText userInput = promptsView.findViewById(R.id.input_text);
                    userInput.setText(Integer.toString(1));
                    builder.setCancelable(false)
                            .setPositiveButton("OK",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {

                                            // Example: "3" gives count 3 and a request. "abc"
                                            // gives 0, and zero or negative counts send nothing.
                                            int count;
                                            try {
                                                count = Integer.parseInt(userInput.getText().toString());
                                            } catch (NumberFormatException e) {
                                                count = 0;
                                            }

                                            if(count>0) {

                                                AsTaskHTTPRequest request = new AsTaskHTTPRequest();
                                                try {
                                                    JSONObject jsonParam = new JSONObject();
                                                    jsonParam.put("cbarcode", cbarcode);
                                                    jsonParam.put("pbarcode", pbarcode);
                                                    jsonParam.put("stage", stage);
                                                    jsonParam.put("count", count);
                                                    request.execute("POST", base_path + "/sort", user_password, jsonParam.toString(), "stocksort");

                                                } catch (Exception e) {
                                                    sayErr("ошибка отправки");
                                                }
                                                // Runs at once, before the reply arrives; stocksort
                                                // refreshes the views again when the reply comes in.
                                                updateViews();
                                            }
                                        }
                                    })
                            .setNegativeButton("Отмена",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
                Res = true;
                break;
        };

        if (Res) return true;
        return super.onOptionsItemSelected(item);
    }

    /**
     * Inflates the sorting layout and looks up its views. It also resets sortingInfo and gives
     * goodsList a new empty list, so updateViews shows a blank state.
     */
    public void initContentViewCommon(){
setContentView(R.layout.activity_main);


        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        sortingInfo = null;

        goodsListView = findViewById(R.id.GoodsListView);
        goodsList  = new ArrayList<String>();
        goodsListViewAdapter  = new myAdapterGood(this, goodsList);
        goodsListView.setAdapter(goodsListViewAdapter);

        cellTextView = findViewById(R.id.cellTextView);
        goodTextView = findViewById(R.id.goodTextView);
        orderNumberTextView = findViewById(R.id.orderNumberTextView);
        messageTextView = findViewById(R.id.messageTextView);
        infoTextView = findViewById(R.id.infoTextView);
        goodorcellTextView = findViewById(R.id.goodorcellTextView);

    }

    /**
     * Inflates the orders layout with an empty list. The two count views are looked up both before
     * and after the list setup.
     */
    public void initContentViewKamorka(){
        setContentView(R.layout.activity_main_kamorka);
        toolbar = findViewById(R.id.toolbar_k);
        setSupportActionBar(toolbar);

        orderNumberAll_k_TextView = findViewById(R.id.orderNumberAll_k);
        orderNumberTrip_k_TextView = findViewById(R.id.orderNumberTrip_k);

        ordersListView = findViewById(R.id.ordersListView);
        ordersInBasketItems  = new ArrayList<OrdersInBasketItem>();
        ordersInBasketItemsAdapter  = new myAdapterOrdersInBasketItems(this, ordersInBasketItems);
        ordersListView.setAdapter(ordersInBasketItemsAdapter);

        orderNumberTrip_k_TextView = findViewById(R.id.orderNumberTrip_k);
        orderNumberAll_k_TextView = findViewById(R.id.orderNumberAll_k);

    }

    /**
     * Order matters here. The sorting layout is inflated first so its views exist, then the sounds
     * load and the receiver is registered. Settings are read before any scan can change the
     * printer address, and the mode dialog comes last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.initContentViewCommon();

        setTitle("1.16 Sorting:"+ documentMode);

        // Up to five sounds at once on the music stream. load is asynchronous, so a sound
        // requested too early may not play.
        sp = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
        soundIdShot = sp.load(this, R.raw.shot, 1);
        soundIdBeep = sp.load(this, R.raw.beepofacashregister, 1);

        br = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                // The scanned text is read from the intent's string extra. Pending error
                // notifications are cleared before the scan is handled.
                String strBar = intent.getStringExtra("com.symbol.datawedge.data_string");
                NotificationManager notif = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                notif.cancelAll();
                barcodeScanned(strBar);
            }
        };
        IntentFilter filter = new IntentFilter(BROADCAST_ACTION);
        registerReceiver(br, filter);

        loadSettings();

        selectDocumentMode();

    }

    /**
     * Writes the printer address asynchronously through apply. It depends on mSettings, which
     * loadSettings sets in onCreate.
     */
    public void saveSettings () {
        SharedPreferences.Editor editor = mSettings.edit();
        editor.putString(APP_PREFERENCES_MAC_ADDRESS, printerMacAddress);

        editor.apply();
    }

    /**
     * Uses the stored address when the key exists and a built-in default address when it does not.
     */
    public void loadSettings() {

        mSettings = getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
        if(mSettings.contains(APP_PREFERENCES_MAC_ADDRESS)) {
            printerMacAddress = mSettings.getString(APP_PREFERENCES_MAC_ADDRESS, "");
        }else{
            printerMacAddress = "00:11:22:33:44:55";
        }

    }

    /**
     * Saves the address, unregisters the receiver from onCreate and releases the SoundPool; no
     * sound can play after that.
     */
    @Override
    protected void onDestroy() {

        saveSettings();
        unregisterReceiver(br);
        sp.release();

        super.onDestroy();

    }

    @Override
    protected void onStop() {
        saveSettings();
        super.onStop();
    }

    /**
     * True only when the whole string parses as a signed long. Example: "123456789012" gives true
     * and "A1B2C3D4E5F6" gives false.
     */
    boolean tryParseLong(String value) {
        try {
            Long.parseLong(value);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    void printZPL(String zplString) {

        PrintZPL objPrint = new PrintZPL();

        objPrint.printZPLViaBluetooth(zplString, printerMacAddress);

    }

    /**
     * Routes a scan by its shape and the current mode. A 12-character code that is not a number
     * becomes the printer address. In a sorting mode, a 6-character code is only printed locally,
     * and any other code goes to /sort with count 1. In the other mode, the code is sent as an
     * order number.
     */
    private void barcodeScanned(String text){

        // a 12-character non-numeric code is taken as a printer MAC address
        if((text.length()==12)&&(!(tryParseLong(text)))) {

            // Example: "A1B2C3D4E5F6" becomes "A1:B2:C3:D4:E5:F6". A 12-digit numeric code skips
            // this branch and is treated as an ordinary scan.
            printerMacAddress = text.substring(0,2)+":"+
                    text.substring(2,4)+":"+
                    text.substring(4,6)+":"+
                    text.substring(6,8)+":"+
                    text.substring(8,10)+":"+
                    text.substring(10,12);

                playOk();
                sayAnything("Адрес принтера изменен на : "+printerMacAddress);
                // Right after switching, a fixed setup command string is sent to the new printer
                // address.
                printZPL("~JC~SD10~TA003~JSO^XA^SZ2^PW384^LL559^PON^PR5,5^PMN^MNY^LS0^MTD^MMR,N^MPE^XZ^XA^JUS^XZ");

        } else {
            if ((documentMode.equals("Регионы")) || (documentMode.equals("Москва"))) {

                if (text.length()==6) {

                    print(text);

                } else {

                    // cbarcode is updated before the request is sent; pbarcode moves forward only
                    // when stocksort accepts the reply.
                    cbarcode = text;
                    AsTaskHTTPRequest request = new AsTaskHTTPRequest();
                    try {
                        JSONObject jsonParam = new JSONObject();
                        jsonParam.put("cbarcode", cbarcode);
                        jsonParam.put("pbarcode", pbarcode);
                        jsonParam.put("stage", stage);
                        jsonParam.put("count", 1);
                        jsonParam.put("documentMode", documentMode);
                        request.execute("POST", base_path + "/sort", user_password, jsonParam.toString(), "stocksort");

                    } catch (Exception e) {
                        sayErr("ошибка отправки");
                    }
                }

            }else{

                cbarcode = text;
                AsTaskHTTPRequest request = new AsTaskHTTPRequest();
                try {
                    JSONObject jsonParam = new JSONObject();
                    // Integer.valueOf throws on text that is not a number or is above 2147483647;
                    // the catch turns that into an error message.
                    jsonParam.put("order", Integer.valueOf(cbarcode));
                    request.execute("POST", base_path + "/sendOrderFromKamorka", user_password, jsonParam.toString(), "sendOrderFromKamorka");
                } catch (Exception e) {
                    sayErr("ошибка отправки sendOrderFromKamorka");
                }
            }
        }
    }

    /**
     * Arguments are, in order: method, URL, "user:password" credentials, body and dispatch tag.
     * The blocking HTTP call runs on a background thread, and onPostExecute hands the reply back
     * on the UI thread. Any exception, including a status of 300 or more that BasicResponseHandler
     * throws on, leaves the result as an empty string.
     */
    public class AsTaskHTTPRequest extends AsyncTask<String, Void, String> {

        /**
         * Set in doInBackground and read in onPostExecute, which runs after it.
         */
        public String whatDo;

        protected String doInBackground(String... args) {
            String type = args[0];
            String url = args[1];
            String user_password = args[2];
            String dataforsent = args[3];
            whatDo = args[4];

            String RES = "";

            HttpClient hc = new DefaultHttpClient();
            try {
                HttpRequestBase request = null;

                if (type.equals("GET")) { request = new HttpGet(url); }
                else if (type.equals("POST")) { request = new HttpPost(url);
                    // The body is sent as UTF-8 bytes. No Content-Type header is set.
                    ByteArrayEntity se = new ByteArrayEntity(dataforsent.getBytes("UTF-8"));
                    ((HttpPost) request).setEntity(se); }
                // HTTP Basic authentication uses the Base64 of the credentials string, with
                // NO_WRAP so no line break ends up inside the header.
                request.setHeader("Authorization", "Basic " + Base64.encodeToString(user_password.getBytes(), Base64.NO_WRAP));
                ResponseHandler<String> h = new BasicResponseHandler();
                RES = hc.execute(request, h);
            } catch (Exception e) {}
            finally { hc.getConnectionManager().shutdown(); }
            return RES;
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The shared field is stored before dispatch, because the handlers read http_result
            // rather than taking the result as an argument.
            http_result = result;
            doingAfterAsSync(whatDo);
        }
    }



}
