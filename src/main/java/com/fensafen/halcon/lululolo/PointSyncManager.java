/*
 * Uploads a snapshot of local progress to the save-point service and waits for the answer.
 * sendLocalData reads points, extra points and three flags from shop_point_info, plus the ids of
 * bought items, quiz clear flags and achievement progress. It packs the lists into '#'-terminated
 * strings, posts them with OkHttp and blocks on a semaphore until the asynchronous callback fires.
 * The syncing field is set before the call and cleared only by a successful response with a body;
 * it decides whether the result is 0 or -1.
 */
package com.fensafen.halcon.lululolo;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.provider.Settings;

import java.io.IOException;
import java.util.concurrent.Semaphore;

import app.shop.ShopDbHelper;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * サーバへポイント/購入/クエスト/アチーブメント情報を送信する
 */
public class PointSyncManager {
    /**
     * Lazily created single instance, shared by every caller of getInstance.
     */
    private static PointSyncManager instance = null;
    /**
     * Left true when the request fails or the server answers unsuccessfully, which makes
     * sendLocalData return -1.
     */
    private boolean syncing = false;

    public static PointSyncManager getInstance() {
        if (instance == null) {
            instance = new PointSyncManager();
        }
        return instance;
    }

    private int sendLocalData(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (id == null) {
            id = Build.SERIAL;
        }
        ShopDbHelper dbHelper = new ShopDbHelper(context);
        StringBuilder itemBuilder = new StringBuilder();
        StringBuilder questBuilder = new StringBuilder();
        StringBuilder achievementBuilder = new StringBuilder();
        SQLiteDatabase db = null;
        String point = "";
        String exPoint = "";
        String facebookFlag = "";
        String twitterFlag = "";
        String memberFlag = "";
        try {
            // These defaults are sent when shop_point_info has no rows. On an empty cursor
            // moveToFirst leaves the position equal to the count, so the loop below never runs.
            point = "100";
            exPoint = "0";
            facebookFlag = "0";
            twitterFlag = "0";
            memberFlag = "0";
            db = dbHelper.getReadableDatabase();
            String query = "select shop_point, ex_point, facebookFlag, twitterFlag, MemberFlag from shop_point_info ";
            Cursor cursor = db.rawQuery(query, null);
            cursor.moveToFirst();
            // If several rows exist, each one overwrites the values and the last row wins.
            while (cursor.getPosition() != cursor.getCount()) {
                point = String.valueOf(cursor.getInt(0));
                exPoint = String.valueOf(cursor.getInt(1));
                facebookFlag = String.valueOf(cursor.getInt(2));
                twitterFlag = String.valueOf(cursor.getInt(3));
                memberFlag = cursor.getString(4);
                cursor.moveToNext();
            }
            cursor.close();

            // アイテムの購入IDリストを送信
            query = "select item_id from item_data where buy_flag = 1 order by item_id ";
            // Collects bought item ids in ascending order, each followed by '#'. For example, rows
            // 3 and 7 give "3#7#", and no bought items give an empty string.
            cursor = db.rawQuery(query, null);
            cursor.moveToFirst();
            while (cursor.getPosition() != cursor.getCount()) {
                itemBuilder.append(cursor.getInt(0));
                itemBuilder.append("#");
                cursor.moveToNext();
            }
            cursor.close();

            // クエストのクリア状態を送信
            query = "select quiz_id, clear_flg from quiz_data order by quiz_id ";
            // Each quiz becomes id$flag#, so quiz 1 with flag 1 and quiz 2 with flag 0 give
            // "1$1#2$0#".
            cursor = db.rawQuery(query, null);
            cursor.moveToFirst();
            while (cursor.getPosition() != cursor.getCount()) {
                questBuilder.append(cursor.getInt(0));
                questBuilder.append("$");
                questBuilder.append(cursor.getInt(1));
                questBuilder.append("#");
                cursor.moveToNext();
            }
            cursor.close();
            // アチーブメントのプログレスを送信する
            query = "select achievementId, completeCount, getFlg from achievement_data order by achievementId ";
            // Each achievement becomes id$completeCount$getFlg#, for example "6$4$1#".
            cursor = db.rawQuery(query, null);
            cursor.moveToFirst();
            while (cursor.getPosition() != cursor.getCount()) {
                achievementBuilder.append(cursor.getInt(0));
                achievementBuilder.append("$");
                achievementBuilder.append(cursor.getInt(1));
                achievementBuilder.append("$");
                achievementBuilder.append(cursor.getInt(2));
                achievementBuilder.append("#");
                cursor.moveToNext();
            }
            cursor.close();
        } catch (SQLException e) {
            e.printStackTrace();
            // A database error returns -1 before any network call is made.
            return -1;
        } finally {
            if (db != null) {
                db.close();
            }
        }
        try {
            this.syncing = true;
            // Starts with zero permits, so acquire below blocks the calling thread until onFailure
            // or onResponse releases one.
            Semaphore semaphore = new Semaphore(0);
            FormBody formBody = new FormBody.Builder()
                    .add("ID", "SERVICE_ID")
                    .add("PASS", "SERVICE_PASS")
                    .add("IPATH", "" + id)
                    .add("POINT", point)
                    .add("EXP", exPoint)
                    .add("FACEBOOK", facebookFlag)
                    .add("TWITTER", twitterFlag)
                    .add("MEMBER", memberFlag)
                    .add("ITEMLIST", itemBuilder.toString())
                    .add("QUEST", questBuilder.toString())
                    .add("ACHIEVEMENT", achievementBuilder.toString())
                    .build();
            new OkHttpClient.Builder().build().newCall(
                    new Request.Builder().url("https://server.example/savepoint.php").post(formBody).build()
            ).enqueue(new Callback() {
                @Override // okhttp3.Callback
                public void onFailure(Call call, IOException e) {
                    semaphore.release();
                }

                @Override // okhttp3.Callback
                public void onResponse(Call call, Response response) throws IOException {
                    // Reading the body string consumes it. Only this branch clears syncing.
                    if (response.isSuccessful() && response.body() != null) {
                        response.body().string();
                        PointSyncManager.this.syncing = false;
                    }
                    response.close();
                    semaphore.release();
                }
            });
            semaphore.acquire();
        } catch (Exception e) {
            // Any exception while building, sending or waiting, such as an interrupted acquire,
            // yields -1.
            return -1;
        }
        if (this.syncing) {
            return -1;
        }
        return 0;
    }

    /**
     * Returns 0 after a successful upload. It returns -1 on a database error, a failed or
     * unsuccessful request, or an exception while sending.
     */
    int syncPoints(Context context) {
        return sendLocalData(context);
    }
}
