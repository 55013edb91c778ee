/*
 * Shows a remote promotional page in a WebView as a launch screen, then brings a local item table
 * up to date with a server before moving on to the title screen. loadAdsPage fetches the page HTML
 * asynchronously, clears the WebView cache when the HTML differs from the copy saved in
 * preferences, and then loads the page; a fetch, HTTP, SSL or page load error goes straight to
 * TitleViewActivity. When the page finishes, SyncItemsTask downloads the item list, inserts,
 * updates or deletes rows and their image files, and reports whether any item rows came back.
 * StartupCheckTask then runs, and 2.5 seconds after it reports, the title screen opens and this
 * activity finishes, while key-down events for Back and Menu are consumed throughout.
 */
package com.fensafen.halcon.lululolo;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

import app.shop.ShopDbHelper;
import app.store.Item;
import app.store.ItemRepository;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class AdsActivity extends BaseActivity {

    /**
     * Assigned on the UI thread only after the page fetch succeeds, so it is null if the activity
     * is paused, resumed or destroyed before then; the lifecycle methods check for that.
     */
    private WebView webView;
    /**
     * Kept so that onDestroy can drop it together with the WebView.
     */
    private PageLoadClient pageClient;
    /**
     * Body of the last successful page fetch, written on the OkHttp callback thread and read in
     * the UI-thread runnable posted right after; it is compared with the ADS_HTML preference to
     * decide whether the WebView cache is cleared.
     */
    private String adsHtml;

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only ACTION_DOWN for Menu and Back is consumed by returning true; the matching ACTION_UP
        // events and every other key still go through the default dispatch below.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if ((event.getKeyCode() == KeyEvent.KEYCODE_MENU)
                    || (event.getKeyCode() == KeyEvent.KEYCODE_BACK)) {
                return true;
            }
        }

        return super.dispatchKeyEvent(event);
    }

    public void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // getActionBar can return null, for example with a theme that has no action bar, hence the
        // check before hiding.
        if(getActionBar() != null)
            getActionBar().hide();

        // The layout must be set before loadAdsPage, because the fetch callback later looks up
        // R.id.WebView in it.
        setContentView(R.layout.ads);

        loadAdsPage();
    }

    public void onDestroy() {

        // Both clients are detached so that later page events no longer reach PageLoadClient,
        // which could otherwise open the title screen or start a sync after destruction.
        if(webView != null) {
            webView.resumeTimers();
            webView.stopLoading();
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            this.pageClient = null;
            this.webView = null;
        }
        super.onDestroy();
        // Clears the interrupt status of the calling thread and discards the returned value.
        Thread.interrupted();
    }

    public void onPause() {

        super.onPause();
        if(this.webView != null) {
            // 一時停止できます
            try {
                // WebView.onPause is called through reflection, and any exception, such as a
                // missing method, is swallowed, so pausing cannot fail here; pauseTimers below
                // affects the timers of every WebView in the process.
                WebView.class.getMethod("onPause").invoke(this.webView);
            }
            catch(final Exception e) {
            }
            // 一時停止できます
            this.webView.pauseTimers();
        }
    }

    public void onResume() {

        super.onResume();
        if(this.webView != null) {
            // resumes the page and the timers that onPause paused
            this.webView.onResume();
            this.webView.resumeTimers();
        }
    }

    /**
     * Every exit path of the launch sequence, success or error, ends here, so an extra added to
     * this intent reaches the title screen in all cases; finish removes this activity from the
     * back stack.
     */
    private void openTitleActivity() {

        Intent intent;

        intent = new Intent(getApplicationContext(), TitleViewActivity.class);
        intent.putExtra("NewPeopleFlg",true);
        startActivity(intent);
        finish();
    }

    /**
     * Last step of the sequence, run after the item sync; the listener ignores the result, so the
     * title screen opens whether the check succeeded or not.
     */
    private void runStartupCheck() {

        new StartupCheckTask(
                new StartupCheckTask.StartupCheckListener() {
                    @Override
                    public void onSyncFinished(Boolean result) {
                        // 2.5秒待ってからタイトル画面へ遷移
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Thread.sleep(2500);
                                } catch (InterruptedException e) {

                                }
                                openTitleActivity();
                            }
                        }).start();
                    }
                },
                getBaseDate(), AdsActivity.this
        ).execute();
    }

    /**
     * Fetches the page body only to detect changes, then has the WebView load the same address
     * itself; the fetched HTML string is never rendered directly.
     */
    private void loadAdsPage() {

        Request request = new Request.Builder()
                .url("https://server.example/apl/lululolo/public_android.html")
                .get()
                .build();

        // A new client is built per call; enqueue runs the request on OkHttp's own thread and
        // calls back there, which is why the view work below is posted with runOnUiThread.
        OkHttpClient client = new OkHttpClient.Builder().build();
        Call call = client.newCall(request);

        call.enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, IOException e) {
                // 通信失敗
                openTitleActivity();
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The status code is read and discarded; isSuccessful below decides, treating any
                // code from 200 to 299 as success.
                response.code();
                if (response.isSuccessful() == false) {
                    // 通信失敗
                    response.close();
                    openTitleActivity();
                }
                else if(response.body() != null) {
                    // string() reads the whole body and closes the response, so this branch needs
                    // no close call.
                    adsHtml = response.body().string();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            webView = findViewById(R.id.WebView);
                            SharedPreferences pref = getPreferences(Context.MODE_PRIVATE);
                            // getPreferences is private to this activity, so this stored copy is
                            // separate from the Lululolo preferences used by the sync task; the
                            // cache is cleared only when the new HTML differs from it, and apply
                            // writes the new copy asynchronously.
                            if (pref.getString("ADS_HTML", "").equals(adsHtml) == false) {
                                webView.clearCache(true);
                                SharedPreferences.Editor editor = pref.edit();
                                editor.putString("ADS_HTML", adsHtml);
                                editor.apply();
                            }
                            // LOAD_NO_CACHE tells the WebView to load from the network instead of
                            // its cache for this page and its resources.
                            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                            pageClient = new PageLoadClient();
                            webView.setWebViewClient(pageClient);
                            webView.setVerticalScrollbarOverlay(true);
                            // The same address that was fetched for the comparison above.
                            webView.loadUrl("https://server.example/apl/lululolo/public_android.html");
                        }
                    });
                }
            }
        });
    }


    /**
     * Drives the rest of the sequence from WebView page events: a spinner dialog covers loading, a
     * finished page starts the item sync, and an SSL or load error goes to the title screen
     * instead.
     */
    public class PageLoadClient extends WebViewClient {
        /**
         * Holds the dialog from the most recent onPageStarted and stays null until a page starts
         * loading.
         */
        ProgressDialog progressDialog = null;

        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // ProgressDialog の開始
            progressDialog = new ProgressDialog(view.getContext());
            progressDialog.setMessage("Loading...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // Not cancelable, so the user cannot dismiss it; only a finished or failed load closes
            // it.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        /**
         * Each finished page hands control to syncItemsThenStart; the null check covers a finish
         * event that arrives without a start event.
         */
        public void onPageFinished(WebView view, String url) {
            // ProgressDialog の終了
            if (progressDialog != null)
                progressDialog.dismiss();

            // a load error has already opened the title screen
            if (!isFinishing())
                syncItemsThenStart();
        }
        /**
         * On any certificate problem the handler is told neither to proceed nor to cancel, and the
         * activity moves on to the title screen.
         */
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                       SslError error) {
            progressDialog.dismiss();
            openTitleActivity();
        }

        /**
         * This is the four-argument error callback, which WebView reports for errors of the main
         * page; any such error ends the launch page the same way as an SSL error.
         */
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            progressDialog.dismiss();
            openTitleActivity();
        }
    }

    /**
     * When the task reports true, the ItemRepository singleton's reload is called before the
     * startup check; on false the reload is skipped, but the startup check still runs.
     */
    private void syncItemsThenStart() {

        new SyncItemsTask(
                new SyncItemsTask.SyncListener() {
                    @Override
                    public void onResult(Boolean result) {
                        if (result){
                            ItemRepository.getInstance(getApplicationContext()).reload(getApplicationContext());
                        }
                        runStartupCheck();
                    }
                },
                getBaseDate(), AdsActivity.this
        ).execute();
    }

    /**
     * Pulls changed items from the server in one synchronous POST and applies each row to
     * item_data, downloading images for new or changed rows and deleting rows and image files
     * flagged for removal. Returns true when the response held at least one item row, even if none
     * was written; any exception ends the run early with the value reached so far.
     */
    private static class SyncItemsTask  extends AsyncTask<Void, Integer, Boolean> {
        public interface SyncListener {
            void onResult(Boolean result);
        }
        /**
         * Weak, so a running task does not by itself keep the activity reachable.
         */
        private WeakReference<Context> contextRef = null;
        private SyncListener listener;
        private ProgressDialog progressDialog;
        /**
         * Number of item rows in the response, used as the progress maximum.
         */
        private int itemCount;
        private final ItemRepository repository;
        /**
         * Value passed by the caller and stored as LAST_UPDATE_DATE after each inserted row and
         * each row matching an existing item; the per-row updateDate parsed in doInBackground is a
         * separate local that shadows it.
         */
        private final int updateDate;
        /**
         * Image download base, set at the start of doInBackground before downloadImages can use
         * it.
         */
        private String baseUrl;

        SyncItemsTask(final SyncListener listener,
               final int updateDate,
               final Context context
        ) {
            this.listener = listener;
            this.contextRef = new WeakReference<>(context);
            // The repository is taken from the context on the calling thread and kept for the
            // whole run.
            this.repository = ItemRepository.getInstance(context);
            this.updateDate = updateDate;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            baseUrl = "https://server.example/apl/lululolo/android_xxhdpi/";
            boolean newData = false;
            int lastItemId =0;
            // Defaults used when the preferences hold nothing; together they form the cursor sent
            // to the server as ITEMID and UPDATE.
            int lastUpdateDate =20010101;

            SharedPreferences sharedPref = contextRef.get().getSharedPreferences(
                    "Lululolo", Context.MODE_PRIVATE);
            lastItemId = sharedPref.getInt("LAST_ITEM_ID", 0);
            lastUpdateDate = sharedPref.getInt("LAST_UPDATE_DATE", 20010101);

            // DBヘルパーの作成
            ShopDbHelper helper = new ShopDbHelper(contextRef.get());
            Set<Integer> oneShopIds = new HashSet<Integer>();
            // try-with-resources closes the database even when a parse or network error jumps to
            // the catch below.
            try (SQLiteDatabase shopDb = helper.getWritableDatabase()) {
                String android_id = Settings.Secure.getString(contextRef.get().getContentResolver(),
                        Settings.Secure.ANDROID_ID);
                // Settings.Secure.ANDROID_ID can be null on some devices; Build.SERIAL is then
                // used as the device key for the helper's server-flag calls.
                if ( android_id==null ) {
                    android_id = Build.SERIAL;
                }
                int dataShiftFlag = helper.loadServerFlag(android_id);
                // Flag values 2 and 3 both sync shop points and collect item IDs from the second
                // field of the result; 2 also resets the cursor to its defaults, so the request
                // carries the same cursor as a first run.
                if ( (dataShiftFlag == 2) || (dataShiftFlag == 3) ) {
                    String[] shopLists = helper.syncShopPoints(shopDb, android_id);
                    if (shopLists != null ) {
                        // Empty pieces from leading or doubled '#' are skipped and the set drops
                        // duplicates, so "#12#7#12" gives {12, 7}; any other non-numeric piece
                        // throws and aborts the whole sync through the outer catch.
                        String[] oneShopIdArray = shopLists[1].split("#");
                        for (int i = 0; i < oneShopIdArray.length; i++) {
                            if ( oneShopIdArray[i].equals("") == false ) {
                                if( oneShopIds.contains(Integer.parseInt(oneShopIdArray[i])) == false ) {
                                    oneShopIds.add(Integer.parseInt(oneShopIdArray[i]));
                                }
                            }
                        }
                    }

                    if (dataShiftFlag == 2) {
                        lastItemId = 0;
                        lastUpdateDate = 20010101;
                    }
                }

                // フォームの作成
                FormBody form = new FormBody.Builder()
                        .add("ID", "YOUR_ID")
                        .add("PASS", "YOUR_PASSWORD")
                        .add("ITEMID", String.valueOf(lastItemId))
                        .add("UPDATE",String.valueOf(lastUpdateDate))
                        .build();
                // リクエストの作成
                Request request = new Request.Builder()
                        .url("https://server.example/client/lululolo/loaditem.php")
                        .post(form)
                        .build();

                // execute blocks until the whole response arrives, which is allowed here because
                // doInBackground runs off the UI thread.
                OkHttpClient client = new OkHttpClient.Builder().build();
                //同期で通信
                Response response = client.newCall(request).execute();
                if (response.isSuccessful() && (response.body() != null)) {
                    String result = response.body().string();
                    String[] bodyTokens;
                    String[] itemTokens;
                    //最初の要素は読み飛ばし
                    bodyTokens = result.split(",",-1);
                    // split with limit -1 keeps empty trailing pieces, and token 0 is not an item,
                    // so a body like "head,r1,r2" gives itemCount 2; a body without any comma
                    // gives no rows, and the task returns false.
                    if( bodyTokens.length > 1){
                        this.itemCount = bodyTokens.length - 1;
                        // Progress (count, 0) is what first shows the horizontal dialog in
                        // onProgressUpdate.
                        publishProgress(this.itemCount,0);
                        for (int row=1, cols = bodyTokens.length; row<cols; row++) {
                            StringBuilder sb = new StringBuilder(bodyTokens[row]);
                            itemTokens = sb.toString().split("#",-1);
                            // Short rows are padded with '#' until splitting gives one token per
                            // ItemColumn (21), so later index lookups stay in range; a row with 18
                            // fields gets 3 '#' appended, and the three new empty tokens fall on
                            // the fields that orZero turns into 0.
                            if( itemTokens.length < ItemColumn.values().length){
                                for(int col=0; col < (ItemColumn.values().length - itemTokens.length);col++) {
                                    sb.append("#");
                                }
                                itemTokens = sb.toString().split("#",-1);
                            }
                            final Item item;
                            // These three fields must be integers in every row; a non-integer
                            // throws and stops the whole sync, leaving the rows already applied in
                            // the database.
                            int itemId = Integer.parseInt(itemTokens[ItemColumn.ITEM_ID.ordinal()]);
                            int updateDate = Integer.parseInt(itemTokens[ItemColumn.UPDATE_DATE.ordinal()]);
                            int delete_flag = Integer.parseInt(itemTokens[ItemColumn.DEL_FLG.ordinal()]);
                            // Set as soon as a row parses, before it is known whether the row
                            // changes anything.
                            newData = true;
                            // アイテムIDが存在すれば更新日を比較
                            item = repository.getItemById(itemId);
                            //まずDBから同じIDがあるか検索
                            if (item != null) {
                                //削除フラグ=1なら削除
                                if (delete_flag == 1) {
                                    // A delete flag removes an existing item only when its stored
                                    // buy flag is 0 and its ID is not in the shop-point set;
                                    // otherwise the row is left as it is.
                                    if (item.getBuyFlag() == 0) {
                                        if( oneShopIds.contains(itemId) == false ) {
                                            deleteItem( shopDb, itemTokens);
                                        }
                                    }
                                } else {
                                    // item画像IDが未設定の場合は画像更新日を比較
                                    int imgUpdDate = Integer.parseInt(itemTokens[ItemColumn.IMG_UPD_DATE.ordinal()]);
                                    // Images are fetched only when the stored item has image ID 0
                                    // and the row's image update value differs; a failed download
                                    // skips the row with continue, so its database row, progress
                                    // and LAST_UPDATE_DATE are left untouched.
                                    if ((item.getDImageId() == 0) && (imgUpdDate != item.getImgUpdDate())) {
                                        if( downloadImages(itemTokens) == false){
                                            continue;
                                        }
                                    }
                                    int buyFlg;
                                    // A stored buy flag of 1 is kept by this update, and
                                    // shop-point IDs are marked bought; updateItem also sets the
                                    // flag to 1 when SHOP_ID is "0".
                                    if (item.getBuyFlag() == 1) {
                                        buyFlg = 1;
                                    } else if ( oneShopIds.contains(itemId) ) {
                                        buyFlg = 1;
                                    } else {
                                        buyFlg = 0;
                                    }

                                    updateItem( shopDb, itemTokens, buyFlg == 1);
                                }
                                publishProgress(this.itemCount,row);
                                // 日付を更新
                                SharedPreferences.Editor editor = sharedPref.edit();
                                // Written after every row that matches an existing item, including
                                // delete-flagged rows that were kept.
                                editor.putInt("LAST_UPDATE_DATE", this.updateDate);
                                editor.apply();
                            } else if ( (delete_flag != 1) || oneShopIds.contains(itemId) ){
                                if( downloadImages(itemTokens) == false){
                                    continue;
                                }

                                // With no stored flag to keep, the insert decides the buy flag
                                // from the shop-point set and SHOP_ID alone.
                                insertItem( shopDb, itemTokens, oneShopIds.contains(itemId));

                                // アイテムIDを保持
                                SharedPreferences.Editor editor = sharedPref.edit();
                                // LAST_ITEM_ID takes the ID of the most recently inserted row in
                                // response order, not necessarily the largest ID; updates never
                                // change it.
                                editor.putInt("LAST_ITEM_ID", itemId);
                                editor.apply();
                                publishProgress(this.itemCount,row);

                                // 日付を更新
                                editor = sharedPref.edit();
                                editor.putInt("LAST_UPDATE_DATE", this.updateDate);
                                editor.apply();
                            } else {
                                // Rows that are skipped entirely still advance the progress bar.
                                publishProgress(this.itemCount,row);
                            }
                        }
                    }
                }
                // Closing here covers unsuccessful responses; a successful body was already read
                // and closed by string().
                response.close();
                // The server flag is reset to 0 only when the response was processed without an
                // exception; an error leaves it at 2 or 3, so the next run repeats the shop-point
                // sync.
                if ( (dataShiftFlag == 2) || (dataShiftFlag == 3) ) {
                    helper.updateDataShiftFlag(shopDb, android_id, 0);
                }
            } catch(Exception e) {
                // Network and parsing failures both end here; the task still returns the current
                // newData, so the caller sees true if any row was parsed before the error.
                e.printStackTrace();
            }
            return newData;
        }

        /**
         * The dialog is built on the UI thread before doInBackground but not shown;
         * onProgressUpdate shows it once the row count is known, so a response with no rows never
         * displays it.
         */
        protected void onPreExecute() {
            super.onPreExecute();

            this.progressDialog = new ProgressDialog(contextRef.get());
            this.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            this.progressDialog.setMessage("Downloding...");
            this.progressDialog.setCancelable(false);
        }

        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);

            // Shows the dialog on the first update with a non-zero maximum, and later updates only
            // move the bar; with 40 rows the maximum becomes 40, and row 10 shows 10 of 40.
            if ( (progress[0] != 0) && (this.progressDialog.isShowing() == false)) {
                this.progressDialog.setMax(progress[0]);
                this.progressDialog.show();
            }
            this.progressDialog.setProgress(progress[1]);
        }

        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            if (this.progressDialog != null) {
                this.progressDialog.dismiss();
            }

            // The listener runs on the UI thread after the dialog is dismissed; AsyncTask calls
            // onCancelled instead of this method for a cancelled task, so the listener is then not
            // called.
            listener.onResult(result);
        }

        protected void onCancelled() {
            super.onCancelled();

            if (this.progressDialog != null) {
                this.progressDialog.dismiss();
            }
        }

        /**
         * Saves each non-empty image name in the row as name.png in the app files directory. A
         * socket timeout retries the same image, and after the fourth timeout in a row the method
         * returns false at once; any status other than 200, including redirects, which are not
         * followed, sets the result to false but still tries the remaining images. Other IO errors
         * propagate to the catch in doInBackground.
         */
        private boolean downloadImages( String[] itemTokens) throws IOException {
            HttpURLConnection con;
            boolean ret = true;
            // Walks the three image columns, which sit next to each other in ItemColumn at
            // ordinals 4 to 6.
            for(int col = ItemColumn.ITEM_IMAGE_D.ordinal();col <= ItemColumn.ITEM_IMAGE_M.ordinal();col++) {
                if (TextUtils.isEmpty(itemTokens[col]) == false) {
                    int loopCount = 0;
                    while (true) {
                        // タイムアウトが続いた場合は失敗
                        if (loopCount > 3) {
                            return false;
                        }
                        URL url = new URL(baseUrl + itemTokens[col] + ".png");
                        con = (HttpURLConnection) url.openConnection();
                        con.setAllowUserInteraction(false);
                        con.setInstanceFollowRedirects(false);
                        con.setRequestMethod("GET");
                        // Allows up to 6 s to connect and up to 3 s for each read; either limit
                        // raises SocketTimeoutException, which leads to a retry.
                        con.setConnectTimeout(6000);
                        con.setReadTimeout(3000);
                        DataInputStream dataInStream;
                        DataOutputStream dataOutStream;
                        try {
                            con.connect();
                            if (con.getResponseCode() == 200) {
                                dataInStream = new DataInputStream(con.getInputStream());
                                dataOutStream = new DataOutputStream(
                                        new BufferedOutputStream(new FileOutputStream(contextRef.get().getFilesDir() + "/" + itemTokens[col] + ".png")));
                                int readedlength;
                                byte[] buffer = new byte[1024];
                                while (-1 != (readedlength = dataInStream.read(buffer))) {
                                    dataOutStream.write(buffer, 0, readedlength);
                                }
                                dataInStream.close();
                                dataOutStream.close();
                                break;
                            } else { //ネットワークエラー（サイトがない、地下にいる、など）
                                ret = false;
                                break;
                            }
                        } catch (SocketTimeoutException e) { //タイムアウト
                            loopCount++;
                        } finally {
                            if (con != null) {
                                con.disconnect();
                            }
                        }
                    }
                }
            }
            return ret;
        }

        /**
         * Inserts a full row. buy_flag goes into the SQL text as the literal 1 or 0 (1 for a
         * shop-point ID or SHOP_ID "0"), and all other values are bound. The placeholders must
         * match the column list: 8 bound values, the literal, then 10 more. Numeric fields go
         * through toNumber, image names stay strings, the last five fields become 0 when empty,
         * and GATYA_CATEGORY, UPDATE_DATE and DEL_FLG are not stored.
         */
        private void insertItem( SQLiteDatabase shopDb, String[] itemTokens, boolean oneShopId) {
            String buyFlg;
            if (oneShopId == true) {
                buyFlg = "1";
            } else if (itemTokens[ItemColumn.SHOP_ID.ordinal()].equals("0")) {
                buyFlg = "1";
            } else {
                buyFlg = "0";
            }
            shopDb.execSQL("INSERT INTO item_data(item_id, item_category, item_number, shop_id, item_image_d, item_image_s, item_image_m, item_price, buy_flag, ear_flag, buy_date, buy_authority, rare_point, img_upd_date,agitate_ptn,sale_date_from,sale_date_to,discount_rate,additional_discount) VALUES(" +
                    "?,?,?,?,?,?,?,?," +
                    buyFlg + "," +
                    "?,?,?,?,?,?,?,?,?,?" +
                    ");",
                    new Object[]{
                            toNumber(itemTokens[ItemColumn.ITEM_ID.ordinal()]),
                            toNumber(itemTokens[ItemColumn.ITEM_CATEGORY.ordinal()]),
                            toNumber(itemTokens[ItemColumn.ITEM_NUMBER.ordinal()]),
                            toNumber(itemTokens[ItemColumn.SHOP_ID.ordinal()]),
                            itemTokens[ItemColumn.ITEM_IMAGE_D.ordinal()],
                            itemTokens[ItemColumn.ITEM_IMAGE_S.ordinal()],
                            itemTokens[ItemColumn.ITEM_IMAGE_M.ordinal()],
                            toNumber(itemTokens[ItemColumn.ITEM_PRICE.ordinal()]),
                            toNumber(itemTokens[ItemColumn.EAR_FLAG.ordinal()]),
                            toNumber(itemTokens[ItemColumn.BUY_DATE.ordinal()]),
                            toNumber(itemTokens[ItemColumn.BUY_AUTHORITY.ordinal()]),
                            toNumber(itemTokens[ItemColumn.RARE_POINT.ordinal()]),
                            toNumber(itemTokens[ItemColumn.IMG_UPD_DATE.ordinal()]),
                            toNumber(orZero(itemTokens[ItemColumn.AGITATE_PTN.ordinal()])),
                            toNumber(orZero(itemTokens[ItemColumn.SALE_DATE_FROM.ordinal()])),
                            toNumber(orZero(itemTokens[ItemColumn.SALE_DATE_TO.ordinal()])),
                            toNumber(orZero(itemTokens[ItemColumn.DISCOUNT_RATE.ordinal()])),
                            toNumber(orZero(itemTokens[ItemColumn.ADDITIONAL_DISCOUNT.ordinal()]))
                    });
        }

        /**
         * Tries a long first and falls back to a double, so "42" binds as 42L and " 1.5 " as 1.5;
         * an empty or other non-numeric string makes Double.valueOf throw NumberFormatException,
         * which aborts the sync, while orZero maps empty optional fields to "0" beforehand.
         */
        private Object toNumber(String value) {
            String trimmed = value.trim();
            try {
                return Long.valueOf(trimmed);
            } catch (NumberFormatException e) {
                return Double.valueOf(trimmed);
            }
        }

        /**
         * Maps null or empty to "0" (TextUtils.isEmpty covers both); any other value, including
         * whitespace, is returned unchanged.
         */
        private String orZero(String itemValue) {
            String ret;

            if(TextUtils.isEmpty(itemValue)) {
                ret = "0";
            } else {
                ret = itemValue;
            }
            return ret;
        }

        /**
         * Updates every stored field except the image names, matching by ITEM_ID, which is bound
         * last to fill the WHERE placeholder. buy_flag again goes into the SQL text as a literal:
         * the caller passes true when the stored flag is already 1 or the ID is in the shop-point
         * set, and SHOP_ID "0" also forces 1. The 15 bound values must stay in the order of the
         * placeholders.
         */
        private void updateItem( SQLiteDatabase shopDb, String[] itemTokens, boolean oneShopId) {
            String buyFlg;
            if (oneShopId == true) {
                buyFlg = "1";
            } else if (itemTokens[ItemColumn.SHOP_ID.ordinal()].equals("0")){
                buyFlg = "1";
            } else {
                buyFlg = "0";
            }
            shopDb.execSQL("UPDATE item_data SET " +
                    "item_category = ?" +
                    ",item_number = ?" +
                    ",shop_id = ?" +
                    ",item_price = ?" +
                    ",ear_flag = ?" +
                    ",buy_flag = " + buyFlg +
                    ",buy_date = ?" +
                    ",img_upd_date = ?" +
                    ",buy_authority = ?" +
                    ",rare_point = ?" +
                    ",agitate_ptn = ?" +
                    ",sale_date_from = ?" +
                    ",sale_date_to = ?" +
                    ",discount_rate = ?" +
                    ",additional_discount = ?" +
                    " WHERE item_id = ?",
                    new Object[]{
                            toNumber(itemTokens[ItemColumn.ITEM_CATEGORY.ordinal()]),
                            toNumber(itemTokens[ItemColumn.ITEM_NUMBER.ordinal()]),
                            toNumber(itemTokens[ItemColumn.SHOP_ID.ordinal()]),
                            toNumber(itemTokens[ItemColumn.ITEM_PRICE.ordinal()]),
                            toNumber(itemTokens[ItemColumn.EAR_FLAG.ordinal()]),
                            toNumber(itemTokens[ItemColumn.BUY_DATE.ordinal()]),
                            toNumber(itemTokens[ItemColumn.IMG_UPD_DATE.ordinal()]),
                            toNumber(itemTokens[ItemColumn.BUY_AUTHORITY.ordinal()]),
                            toNumber(itemTokens[ItemColumn.RARE_POINT.ordinal()]),
                            toNumber(orZero(itemTokens[ItemColumn.AGITATE_PTN.ordinal()])),
                            toNumber(orZero(itemTokens[ItemColumn.SALE_DATE_FROM.ordinal()])),
                            toNumber(orZero(itemTokens[ItemColumn.SALE_DATE_TO.ordinal()])),
                            toNumber(orZero(itemTokens[ItemColumn.DISCOUNT_RATE.ordinal()])),
                            toNumber(orZero(itemTokens[ItemColumn.ADDITIONAL_DISCOUNT.ordinal()])),
                            toNumber(itemTokens[ItemColumn.ITEM_ID.ordinal()])
                    }
            );
        }

        /**
         * Deletes the row by ITEM_ID, then removes each non-empty D, M and S image as name.png
         * from the files directory if that file exists; the names come from the incoming row, not
         * from the stored item.
         */
        private void deleteItem( SQLiteDatabase shopDb, String[] itemTokens) {
            final String[] imageNames;
            shopDb.execSQL("DELETE FROM item_data " +
                    " WHERE item_id = ?",
                    new Object[]{toNumber(itemTokens[ItemColumn.ITEM_ID.ordinal()])});
            imageNames = new String[]{itemTokens[ItemColumn.ITEM_IMAGE_D.ordinal()],
                    itemTokens[ItemColumn.ITEM_IMAGE_M.ordinal()],
                    itemTokens[ItemColumn.ITEM_IMAGE_S.ordinal()]};

            // ローカルファイル名取得
            for (String fileName : imageNames) {
                if (TextUtils.isEmpty(fileName)) {
                    continue;
                }
                fileName = contextRef.get().getFilesDir() + "/" + fileName + ".png";
                File imageFile = new File(fileName);
                if (imageFile.exists()) {
                    imageFile.delete();
                }
            }
        }
    }

    /**
     * Field order of one '#'-separated item row from the server: each constant's ordinal is the
     * token index, so reordering or inserting constants changes which token every lookup reads and
     * how far doInBackground pads short rows; downloadImages also needs ITEM_IMAGE_D, ITEM_IMAGE_S
     * and ITEM_IMAGE_M to stay consecutive.
     */
    enum ItemColumn {
        ITEM_ID ,
        ITEM_CATEGORY ,
        ITEM_NUMBER ,
        SHOP_ID ,
        ITEM_IMAGE_D  ,
        ITEM_IMAGE_S ,
        ITEM_IMAGE_M  ,
        ITEM_PRICE ,
        EAR_FLAG ,
        BUY_DATE ,
        BUY_AUTHORITY  ,
        GATYA_CATEGORY    ,
        RARE_POINT         ,
        UPDATE_DATE       ,
        DEL_FLG          ,
        IMG_UPD_DATE   ,
        AGITATE_PTN	,
        SALE_DATE_FROM	,
        SALE_DATE_TO	,
        DISCOUNT_RATE	,
        ADDITIONAL_DISCOUNT
    }

}
