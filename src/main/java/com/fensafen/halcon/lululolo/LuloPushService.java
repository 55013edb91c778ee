/*
 * Turns each incoming Firebase Cloud Messaging message into a local notification, then asks
 * DateRateUpdater to refresh its remote settings. When the data payload has any entries, title,
 * body, icon name and color come from it; otherwise they come from the notification payload. A
 * named drawable replaces the default small icon only when one exists in this package. The
 * notification opens PurchasePointActivity when tapped, and it is posted under one fixed id, so a
 * newer push replaces the one still shown.
 */
package com.fensafen.halcon.lululolo;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import app.store.DateRateUpdater;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class LuloPushService extends FirebaseMessagingService {

    /**
     * フォアグラウンド時はonMessageReceivedメソッド↓が呼ばれ、バックグランウンド時は自動的に通知メッセージが表示される。
     */
    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);

        // All four values start empty, so a data payload without a key leaves that value empty,
        // and an empty icon or color later skips the icon lookup or the setColor call.
        String title = "";
        String body = "";
        String icon = "";
        String color = "";

        Resources resources = this.getResources();
        int iconID = R.drawable.notification_icon;    // デフォルト通知アイコン画像
        // The large icon is always the bundled notification_icon, whatever the icon key says; only
        // the small icon can change.
        Bitmap bm = BitmapFactory.decodeResource(resources, R.drawable.notification_icon); //大きいアイコンをセット

        // dataの内容を取得
        if(message.getData().size() > 0) {
            // サーバ側でnotificationオプションなしで送信した場合、またはアプリケーションがフォアグランウンド時の動作
            Map<String, String> params = message.getData();
            // Each key is copied only when present, so a missing key keeps the empty default
            // rather than null.
            if (params.get("title") != null) {
                title = message.getData().get("title");
            }
            if (params.get("body") != null) {
                body = message.getData().get("body");
            }
            if (params.get("icon") != null) {
                icon = message.getData().get("icon");   // Android-Res/drawable内のアイコン画像の名前が指定されていること
            }
            if (params.get("color") != null) {
                color = message.getData().get("color");
            }
        } else {
            // サーバ側でnotificationオプションと共に送信した場合、アプリケーションがバックグランウンド時の動作
            title = message.getNotification().getTitle();
            body = message.getNotification().getBody();
            icon = message.getNotification().getIcon();
            color = message.getNotification().getColor();
        }

        // アイコンが設定されていない場合は標準を使う
        if(!TextUtils.isEmpty(icon)) {
            // getIdentifier returns 0 when no drawable of that name exists in this package; the
            // default icon then stays.
            int namedIconID = getResources().getIdentifier(icon, "drawable", getPackageName());
            if(namedIconID != 0) {
                iconID = namedIconID;
            }
        }

        // 通知メッセージ表示
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(iconID)
                .setLargeIcon(bm)
                .setContentTitle(title) // 通知エリアのスライドメニュー
                .setContentText(body); // 通知エリアのスライドメニュー

        // 色が設定されている場合は適用する
        if(!TextUtils.isEmpty(color))
            builder.setColor(Color.parseColor(color));

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // With FLAG_ACTIVITY_SINGLE_TOP, an instance of PurchasePointActivity already at the top
        // of the stack receives the intent instead of a second instance being created.
        Intent notificationIntent = new Intent(this, PurchasePointActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // FLAG_ONE_SHOT lets this PendingIntent fire once, and request code 0 is shared by every
        // push.
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, PendingIntent.FLAG_ONE_SHOT);
        builder.setContentIntent(pendingIntent);
        // Auto-cancel removes the notification from the shade as soon as the user taps it.
        builder.setAutoCancel(true);
        // Id 0 is fixed, so at most one of these notifications is visible, and each new push
        // overwrites the previous one.
        notificationManager.notify(0, builder.build());

        // Pushをきっかけに設定情報を更新
        DateRateUpdater.getInstance().fetchRemoteSettings();
    }
}
