/*
 * Redeems a campaign code in the background and credits the returned points locally.
 * doInBackground posts the code and a device id to the point service and treats a reply of 0 or 1
 * as an error code. Any other integer is added to shop_point inside a transaction, and the same
 * form is then posted to the registration service. onPreExecute shows a non-cancelable spinner,
 * and deliverResult dismisses it and calls onSuccess with the points or onError with the stored
 * errorResId.
 */
package com.fensafen.halcon.lululolo;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;

import java.io.IOException;
import java.lang.ref.WeakReference;

import app.shop.ShopDbHelper;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

class PointPurchaseTask extends AsyncTask<String, Integer, Integer> {
    /**
     * Only a weak reference is kept to the context, while listener holds the same object strongly.
     */
    private final WeakReference contextRef;
    private ProgressDialog progressDialog = null;
    private final PurchaseListener listener;
    /**
     * Set by doInBackground on failure paths and read by deliverResult when the result is null. It
     * stays 0 when no path sets it.
     */
    private int errorResId = 0;
    private final ShopDbHelper dbHelper;

    public interface PurchaseListener {
        void onSuccess(int point);
        void onError(int resId);
    }

    /**
     * The context must implement PurchaseListener, otherwise the cast throws here.
     */
    PointPurchaseTask(Context context) {
        this.listener = (PurchaseListener) context;
        this.contextRef = new WeakReference(context);
        dbHelper = new ShopDbHelper(context);
    }

    private String getPointUrl() {
        return "https://server.example/service/get_point.php";
    }

    private String getRegisterUrl() {
        return "https://server.example/service/register.php";
    }

    @Override
    protected Integer doInBackground(String... params) {
        String code = params[0];
        Integer result = null;
        int point;
        try {
            // The device id falls back to Build.SERIAL when ANDROID_ID is null.
            String id = Settings.Secure.getString(((Context) contextRef.get()).getContentResolver(), Settings.Secure.ANDROID_ID);
            if (id == null) {
                id = Build.SERIAL;
            }
            String pid = id;
            // This one form body is posted to both the point URL and the registration URL.
            FormBody formBody = new FormBody.Builder()
                    .add("ID", "SERVICE_ID")
                    .add("PASS", "SERVICE_PASS")
                    .add("service_code", code)
                    .add("service_ipath", "" + pid)
                    .build();

            Request request;
            Response response;
            request = new Request.Builder().url(getPointUrl()).post(formBody).build();
            response = new OkHttpClient.Builder().build().newCall(request).execute();
            if (!response.isSuccessful() && response.body() == null) {
                return result;
            }
            point = Integer.parseInt(response.body().string());
            // A reply of 0 sets the code-not-found message and 1 the already-used message, and
            // both return null. A reply of 50 falls through and adds 50 points.
            switch (point) {
                case 0:
                    errorResId = R.string.warning_campaign_code_nothing;
                    return result;
                case 1:
                    errorResId = R.string.warning_campaign_code_already_use;
                    return result;
            }
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            try {
                db.beginTransaction();

                String query = "Update shop_point_info Set "
                        + " shop_point=shop_point+" + point
                        + ", last_buy_date=datetime('now','localtime');";
                db.execSQL(query);
                // The transaction is marked successful and result is set before the registration
                // call. The finally block therefore commits the added points even when
                // registration then sets error_server and null is returned.
                db.setTransactionSuccessful();
                result = point;

                Request req;
                OkHttpClient client = new OkHttpClient.Builder().build();
                req = new Request.Builder().url(getRegisterUrl()).post(formBody).build();
                response = client.newCall(req).execute();
                if (!response.isSuccessful() || response.code() != 200) {
                    errorResId = R.string.error_server;
                    return null;
                }
            } catch (SQLException e) {
                e.printStackTrace();
                errorResId = R.string.error_server;
            } finally {
                // Guarded by inTransaction, so endTransaction is skipped when no transaction is
                // open.
                if (db.inTransaction()) {
                    db.endTransaction();
                }
                db.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            errorResId = R.string.error_server;
        }
        return result;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = new ProgressDialog((Context) contextRef.get());
        progressDialog.setMessage(((Context) contextRef.get()).getText(R.string.info_campain_connecting));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    protected void onPostExecute(Integer result) {
        deliverResult(result);
    }

    /**
     * super.onPostExecute is called here rather than in onPostExecute. The dialog created in
     * onPreExecute is dismissed before the listener runs.
     */
    protected void deliverResult(Integer result) {
        super.onPostExecute(result);
        progressDialog.dismiss();
        if (result != null) {
            listener.onSuccess(result);
        } else {
            listener.onError(errorResId);
        }
    }
}
