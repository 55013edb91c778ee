/*
 * Fetches a base date, a rate and an ads count from a server and keeps them in the app's private
 * "Lululolo" SharedPreferences under BASE_DATE, RATE and ADS_COUNT. fetchRemoteSettings posts a
 * form and returns at once, and OkHttp calls back on a background thread, where a good reply is
 * parsed and saved field by field. A failed request, a non-success status or a malformed reply
 * goes through resetDateAndRate instead. That method stores today's date and a rate of 1.0 and
 * leaves the ads count as it was.
 */
package app.store;

import android.content.Context;
import android.content.SharedPreferences;

import com.fensafen.halcon.lululolo.MusicApplication;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DateRateUpdater {

    private static DateRateUpdater instance;

    private DateRateUpdater() {
    }

    /**
     * Creates the one instance on first use; it holds no state, since every value goes straight to
     * SharedPreferences.
     */
    public static DateRateUpdater getInstance() {
        if (instance == null) {
            instance = new DateRateUpdater();
        }
        return instance;
    }

    /**
     * apply() updates the in-memory preferences at once and writes them to disk in the background.
     */
    private void saveAdsCount(int adsCount) {
        Context context = MusicApplication.getInstance().getApplicationContext();
        SharedPreferences preferences = context.getSharedPreferences("Lululolo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("ADS_COUNT", adsCount);
        editor.apply();
    }

    private void saveBaseDate(int baseDate) {
        Context context = MusicApplication.getInstance().getApplicationContext();
        if (null == context) {
            return;
        }
        SharedPreferences preferences = context.getSharedPreferences("Lululolo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("BASE_DATE", baseDate);
        editor.apply();
    }

    /**
     * Shared fallback for every failure path; the stored ads count is not touched.
     */
    private void resetDateAndRate() {
        saveBaseDate(today());
        saveRate(1.0F);
    }

    /** Today's date in yyyyMMdd form, the base date used while the server has given none. */
    public static int today() {
        // Locale.US keeps the digits ASCII for parseInt, and the JST zone makes the day
        // independent of the device's zone; yyyyMMdd read as one int keeps calendar order, so
        // dates compare with < and >.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone("JST"));
        Calendar serverCalendar = Calendar.getInstance();
        serverCalendar.setTimeZone(TimeZone.getTimeZone("JST"));
        return Integer.parseInt(dateFormat.format(serverCalendar.getTime()));
    }

    private void saveRate(float rate) {
        Context context = MusicApplication.getInstance().getApplicationContext();
        SharedPreferences preferences = context.getSharedPreferences("Lululolo", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = preferences.edit();
        editor.putFloat("RATE", rate);
        editor.apply();
    }

    public void fetchRemoteSettings() {
        FormBody fields = (new FormBody.Builder()).add("ID", "YOUR_ID").add("PASS", "YOUR_PASSWORD").build();
        Request httpRequest = (new Request.Builder()).url("https://server.example/client/app/loaddate.php").post(fields).build();
        OkHttpClient client = (new OkHttpClient.Builder()).build();
        // enqueue returns at once, so the values are stored some time after this method returns,
        // and a read straight after it may still see the old ones.
        client.newCall(httpRequest).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                DateRateUpdater.this.resetDateAndRate();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                response.code();
                // A non-2xx status resets without reading the body.
                if (!response.isSuccessful()) {
                    response.close();
                    DateRateUpdater.this.resetDateAndRate();
                } else if (response.body() != null) {
                    // The reply must be three comma-separated values: date, rate and ads count,
                    // for example "20240105,1.5,3", a trailing newline allowed. A short or badly
                    // formed reply resets the date and rate, as a failed request does.
                    String[] split = response.body().string().trim().split(",");
                    // Fields are saved one by one, so when only the third part fails to parse, the
                    // new date and rate are stored first and then overwritten by the reset.
                    try {
                        saveBaseDate(Integer.parseInt(split[0]));
                        saveRate(Float.parseFloat(split[1]));
                        saveAdsCount(Integer.parseInt(split[2]));
                    } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
                        DateRateUpdater.this.resetDateAndRate();
                    }
                }
            }
        });
    }
}
