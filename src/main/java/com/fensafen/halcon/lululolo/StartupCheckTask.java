/*
 * Runs in the background to fetch new or changed frame records from a server, download and unpack
 * each new frame's zip archive into the app's files directory, and store the records in the
 * frame_data table. onPreExecute builds a horizontal progress dialog, doInBackground hands off to
 * syncFrames, and onProgressUpdate and onPostExecute forward to updateProgress and showResult,
 * which passes the Boolean to the listener. The last inserted frame id and the largest update date
 * seen are kept in shared preferences and sent as FRAMEID and UPDATE with the next request.
 */
package com.fensafen.halcon.lululolo;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Iterator;
import java.util.Objects;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import app.shop.ShopDbHelper;
import zip.ZipArchive;
import zip.ZipEntry;

public class StartupCheckTask extends AsyncTask<Void, Integer, Boolean> {

    /**
     * Field order of one '#'-separated server row; each constant's ordinal is the index into the
     * split array, so this order must match the row format.
     */
    enum FrameField {
        FRAME_ID,
        PRODUCT_ID,
        FRAME_NAME,
        FRAME_ZIP_FILE,
        BUY_START_DATE,
        BUY_END_DATE,
        FRAME_SET_FILE_NAME,
        FRAME1_FILE_NAME,
        FRAME2_FILE_NAME,
        FRAME3_FILE_NAME,
        FRAME4_FILE_NAME,
        FRAME5_FILE_NAME,
        FRAME6_FILE_NAME,
        UPDATE_DATE
    }

    private final int updateDate;
    /**
     * Held weakly so the task does not keep the Context alive; each use calls get() again.
     */
    private WeakReference<Context> contextRef;
    private ProgressDialog progressDialog;
    private StartupCheckListener listener;
    /**
     * Prefix for zip downloads, set at the start of syncFrames and null until then; downloadZip
     * appends the file name.
     */
    private String baseUrl;

    public interface StartupCheckListener {
        void onSyncFinished(Boolean result);
    }

    StartupCheckTask(StartupCheckListener listener, int updateDate, Context context) {
        this.listener = listener;
        this.contextRef = new WeakReference<>(context);
        this.updateDate = updateDate;
    }

    /**
     * Resolves the files directory and the name joined to it into canonical paths, following ".."
     * and symbolic links, then requires the result to lie strictly below the directory;
     * "a/../b.zip" passes, while "../x.zip" fails, and so does an empty name, which resolves to
     * the directory itself.
     */
    private boolean isInsideFilesDir(String name) throws IOException {
        File base = contextRef.get().getFilesDir().getCanonicalFile();
        File target = new File(base, name).getCanonicalFile();
        return target.getPath().startsWith(base.getPath() + File.separator);
    }

    /**
     * Downloads baseUrl plus zipName into a file of that name, then opens it as a
     * password-protected archive and writes each entry to a private file of the entry's name;
     * returns true only when all of this completes, and IOExceptions other than timeouts propagate
     * to the caller.
     */
    private boolean downloadZip(String zipName) throws IOException {
        boolean result = false;
        URL url;
        HttpURLConnection conn;

        if (null == zipName || !isInsideFilesDir(zipName)) {
            return false;
        }

        // retried only on read/connect timeouts
        for (int i = 0; i <= 3; i++) {
            url = new URL(baseUrl + zipName);
            conn = (HttpURLConnection) url.openConnection();
            conn.setAllowUserInteraction(false);
            // Redirects are not followed, so a 3xx reply counts as a non-200 answer and returns
            // false.
            conn.setInstanceFollowRedirects(false);
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(6000);
            conn.setReadTimeout(3000);
            try {
                conn.connect();
                if (conn.getResponseCode() == 200) {
                    DataInputStream in = new DataInputStream(conn.getInputStream());
                    DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream
                            (contextRef.get().getFilesDir()+"/"+zipName)));
                    byte[] buffer = new byte[1024];
                    // The loop copies the body; the code after the end-of-stream check runs once,
                    // after both streams are closed, so the archive reads a complete file.
                    while (true) {
                        int bytesRead;
                        int len;

                        bytesRead = in.read(buffer);
                        if (-1 != bytesRead) {
                            out.write(buffer, 0, bytesRead);
                            continue;
                        }
                        in.close();
                        out.close();

                        ZipArchive archive = new ZipArchive(contextRef.get().getFilesDir() + "/" + zipName, "UTF-8");
                        archive.setPassword("ZIP_PASSWORD".getBytes("UTF-8"));
                        archive.setEncrypted(true);
                        Iterator itr = archive.getEntries();
                        while (itr.hasNext()) {
                            ZipEntry entry = (ZipEntry) itr.next();
                            InputStream is = archive.getInputStream(entry);
                            // openFileOutput writes in the app's private files directory and
                            // throws IllegalArgumentException for a name containing a path
                            // separator.
                            FileOutputStream fos = contextRef.get().openFileOutput(entry.getName(), Context.MODE_PRIVATE);
                            byte[] buff = new byte[4096];
                            while (true) {
                                len = is.read(buff);
                                if (-1 != len) {
                                    fos.write(buff, 0, len);
                                } else {
                                    break;
                                }
                            }
                            fos.close();
                            is.close();
                        }
                        archive.close();
                        result = true;
                        break;
                    }
                }
                // Also reached after a non-200 response, so only a SocketTimeoutException leads to
                // another attempt.
                break;
            } catch (SocketTimeoutException e) {
            } finally {
                // The connection is released after every attempt, including timeouts and
                // propagating errors.
                conn.disconnect();
            }
        }
        return result;
    }

    /**
     * Requires values to hold one entry per FrameField, which syncFrames ensures by padding.
     */
    private void insertFrame(SQLiteDatabase db, String[] values) {
        String sql = "INSERT INTO " +
                "frame_data(frame_id, product_id, frame_name, frame_zip_file, " +
                    "buy_start_date, buy_end_date, frame_set_file_name, frame1_file_name, " +
                    "frame2_file_name, frame3_file_name, frame4_file_name, frame5_file_name," +
                    "frame6_file_name, update_date" +
                ") VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);";
        db.execSQL(sql, new Object[]{
                values[FrameField.FRAME_ID.ordinal()],
                values[FrameField.PRODUCT_ID.ordinal()],
                values[FrameField.FRAME_NAME.ordinal()],
                values[FrameField.FRAME_ZIP_FILE.ordinal()],
                values[FrameField.BUY_START_DATE.ordinal()],
                values[FrameField.BUY_END_DATE.ordinal()],
                values[FrameField.FRAME_SET_FILE_NAME.ordinal()],
                values[FrameField.FRAME1_FILE_NAME.ordinal()],
                values[FrameField.FRAME2_FILE_NAME.ordinal()],
                values[FrameField.FRAME3_FILE_NAME.ordinal()],
                values[FrameField.FRAME4_FILE_NAME.ordinal()],
                values[FrameField.FRAME5_FILE_NAME.ordinal()],
                values[FrameField.FRAME6_FILE_NAME.ordinal()],
                values[FrameField.UPDATE_DATE.ordinal()]
        });
    }

    /**
     * Rewrites an existing frame matched by frame_id; frame_name, frame_zip_file and update_date
     * keep their stored values, and no zip is downloaded.
     */
    private void updateFrame(SQLiteDatabase db, String[] values) {
        String sql = "UPDATE " +
                "frame_data " +
                "SET " +
                    "product_id = ?," +
                    "buy_start_date = ?," +
                    "buy_end_date = ?," +
                    "frame_set_file_name = ?," +
                    "frame1_file_name = ?," +
                    "frame2_file_name = ?," +
                    "frame3_file_name = ?," +
                    "frame4_file_name = ?," +
                    "frame5_file_name = ?," +
                    "frame6_file_name = ? " +
                "WHERE " +
                "frame_id = ?";
        db.execSQL(sql, new Object[]{
                values[FrameField.PRODUCT_ID.ordinal()],
                values[FrameField.BUY_START_DATE.ordinal()],
                values[FrameField.BUY_END_DATE.ordinal()],
                values[FrameField.FRAME_SET_FILE_NAME.ordinal()],
                values[FrameField.FRAME1_FILE_NAME.ordinal()],
                values[FrameField.FRAME2_FILE_NAME.ordinal()],
                values[FrameField.FRAME3_FILE_NAME.ordinal()],
                values[FrameField.FRAME4_FILE_NAME.ordinal()],
                values[FrameField.FRAME5_FILE_NAME.ordinal()],
                values[FrameField.FRAME6_FILE_NAME.ordinal()],
                values[FrameField.FRAME_ID.ordinal()]
        });
    }

    /**
     * Posts the stored markers, splits the response body on commas and treats each piece after the
     * first as one frame row; returns true once any row's frame id parses, even if a later step
     * throws.
     */
    protected Boolean syncFrames(Void... params) {
        boolean result = false;

        baseUrl = "https://app.example/apl/frames/android_frame_image/";

        SharedPreferences preferences = contextRef.get().getSharedPreferences("Lululolo", Context.MODE_PRIVATE);
        // These defaults apply until a run has saved values.
        int lastFrameId = preferences.getInt("LAST_FRAME_ID", 0);
        int update = preferences.getInt("LAST_FRAME_UPDATE_DATE", 20010101);
        ShopDbHelper dbHelper = new ShopDbHelper(contextRef.get());
        // try-with-resources closes the database on every exit, including the early return below.
        try (SQLiteDatabase db = dbHelper.getWritableDatabase()) {
            FormBody body = new FormBody.Builder()
                    .add("ID", "YOUR_ID")
                    .add("PASS", "YOUR_PASSWORD")
                    .add("FRAMEID", String.valueOf(lastFrameId))
                    .add("UPDATE", String.valueOf(update))
                    .build();
            Request request = new Request.Builder().url("https://app.example/client/frames/loadframe.php").post(body).build();

            OkHttpClient httpClient = new OkHttpClient.Builder().build();
            Response response = httpClient.newCall(request).execute();
            // A non-2xx status or a missing body ends the sync with false before any row is read.
            if (!response.isSuccessful() || null == response.body()) {
                response.close();
                return false;
            }
            ResponseBody responseBody = response.body();
            Objects.requireNonNull(responseBody);
            // The -1 limit keeps trailing empty pieces; piece 0 is never treated as a row.
            String[] csv = responseBody.string().split(",", -1);
            // With zero or one piece there are no rows and the result stays false.
            if (csv.length > 1) {
                // Sets the dialog maximum to the row count with progress 0; a body of four pieces
                // gives a maximum of 3.
                publishProgress(new Integer[]{
                        csv.length - 1,
                        0
                });
                for (int idx = 1; idx < csv.length; idx++) {
                    StringBuilder values = new StringBuilder(csv[idx]);
                    String[] valueList = values.toString().split("#", -1);
                    // pad missing trailing fields so every column index exists
                    if (valueList.length < FrameField.values().length) {
                        // A row with 10 fields has 9 '#'; the loop appends 14 - 10 = 4 more, so
                        // the second split yields exactly 14 fields, the extra ones empty.
                        for (int i = 0; i < FrameField.values().length - valueList.length; i++) {
                            values.append("#");
                        }
                        valueList = values.toString().split("#", -1);
                    }
                    // A non-numeric or empty id throws NumberFormatException, which the outer
                    // catch turns into the end of the sync.
                    int frameId = Integer.parseInt(valueList[FrameField.FRAME_ID.ordinal()]);
                    // a padded row has no update date and leaves the newest one as it is
                    if (!valueList[FrameField.UPDATE_DATE.ordinal()].isEmpty()) {
                        // Keeps the largest date seen, starting from the stored one, so it never
                        // moves back; stored 500 and rows 300 then 700 leave 700.
                        update = Math.max(
                                Integer.parseInt(valueList[FrameField.UPDATE_DATE.ordinal()]),
                                update
                        );
                    }
                    result = true;
                    // Known ids are updated in place; unknown ones are inserted only after their
                    // zip downloads and unpacks, and a failed download skips the row.
                    if (null != dbHelper.getFrame(db, frameId)) {
                        updateFrame(db, valueList);
                        publishProgress(new Integer[]{
                                csv.length - 1,
                                idx
                        });
                    } else if (downloadZip(valueList[FrameField.FRAME_ZIP_FILE.ordinal()])) {
                        insertFrame(db, valueList);
                        SharedPreferences.Editor editor = preferences.edit();
                        // Holds the id of the latest inserted row in response order, not
                        // necessarily the largest id.
                        editor.putInt("LAST_FRAME_ID", frameId);
                        editor.apply();
                        publishProgress(new Integer[]{
                                csv.length - 1,
                                idx
                        });
                    } else {
                        // A skipped row saves no date here, but its date already counted in update
                        // and is saved with the next stored row.
                        continue;
                    }
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putInt("LAST_FRAME_UPDATE_DATE", update);
                    editor.apply();
                }
            }
        } catch (Exception e) {
            // Any network, parse, download or database failure stops the remaining rows; result
            // keeps its current value.
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Runs on the UI thread; dismisses the dialog if it was built and reports the result to the
     * listener.
     */
    protected void showResult(Boolean result) {
        super.onPostExecute(result);
        if (null != progressDialog) {
            progressDialog.dismiss();
        }
        listener.onSyncFinished(result);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return syncFrames(params);
    }

    /**
     * data[0] is the row total and data[1] the rows done; the dialog is sized and shown only on
     * the first update with a nonzero total while hidden.
     */
    protected void updateProgress(Integer... data) {
        super.onProgressUpdate(data);
        if (data[0] != 0) {
            if (!progressDialog.isShowing()) {
                progressDialog.setMax(data[0]);
                progressDialog.show();
            }
        }
        progressDialog.setProgress(data[1]);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        showResult(result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Built but not shown; it appears on the first progress update, so a run with no rows
        // never shows it.
        progressDialog = new ProgressDialog(contextRef.get());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMessage("Downloding...");
        progressDialog.setCancelable(false);
    }

    @Override
    protected void onProgressUpdate(Integer... data) {
        updateProgress(data);
    }
}
