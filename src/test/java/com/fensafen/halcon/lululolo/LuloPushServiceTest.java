/*
 * Runs the push-message and token services under Robolectric. A data message must become a
 * notification with the message's title and text, an icon looked up by drawable name with a
 * default, and a colour parsed from its hex string. Tapping the notification opens the
 * point-purchase screen. Receiving a message also starts a background refresh of BASE_DATE, RATE
 * and ADS_COUNT in the "Lululolo" preferences, which the test polls for up to 10 s. A new token
 * must lead to a topic subscription, checked through the log.
 */
package com.fensafen.halcon.lululolo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

@RunWith(RobolectricTestRunner.class)
public class LuloPushServiceTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void aPushPostsANotificationToThePointShopAndRefreshesTheRate() throws Exception {
        SharedPreferences prefs = context.getSharedPreferences("Lululolo", Context.MODE_PRIVATE);
        // Seeds values the refresh will replace, with ADS_COUNT -1 acting as the "not yet
        // refreshed" marker. commit() writes them synchronously before the service starts.
        prefs.edit().putInt("BASE_DATE", 0).putFloat("RATE", 9f).putInt("ADS_COUNT", -1).commit();
        LuloPushService service = Robolectric.setupService(LuloPushService.class);

        service.onMessageReceived(new RemoteMessage.Builder("to")
                .addData("title", "Point up").addData("body", "Points x2 today")
                .addData("icon", "notification_icon").addData("color", "#FF0000").build());

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The service posts the notification with id 0.
        Notification notification = shadowOf(manager).getNotification(0);
        assertEquals("Point up", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Points x2 today", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.notification_icon, notification.getSmallIcon().getResId());
        // "#FF0000" parses to Color.RED.
        assertEquals(Color.RED, notification.color);
        // The content intent's saved Intent shows which screen a tap opens.
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(PurchasePointActivity.class.getName(), opens.getComponent().getClassName());

        // Polls every 50 ms until ADS_COUNT leaves -1 or 10 s pass, because the refresh finishes
        // off the main thread.
        long deadline = System.currentTimeMillis() + 10000;
        while (prefs.getInt("ADS_COUNT", -1) == -1 && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
        }
        // the stand-in's loaddate.php: "today" (in Japan), 1.0, 3
        String today = LocalDate.now(ZoneId.of("Asia/Tokyo")).format(DateTimeFormatter.BASIC_ISO_DATE);
        assertEquals(3, prefs.getInt("ADS_COUNT", -1));
        assertEquals(Integer.parseInt(today), prefs.getInt("BASE_DATE", 0));
        assertEquals(1.0f, prefs.getFloat("RATE", 9f), 0f);
    }

    @Test
    public void aPushNamingNoDrawableKeepsTheDefaultIcon() {
        Robolectric.setupService(LuloPushService.class).onMessageReceived(new RemoteMessage.Builder("to")
                .addData("title", "Point up").addData("icon", "no_such_icon").build());

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A drawable name that does not resolve falls back to notification_icon.
        assertEquals(R.drawable.notification_icon, shadowOf(manager).getNotification(0).getSmallIcon().getResId());
    }

    @Test
    public void aNewTokenSubscribesToTheTopic() {
        // Clearing the log first means only this call's messages are searched.
        ShadowLog.clear();
        LuloFirebaseInstanceIdService service = Robolectric.setupService(LuloFirebaseInstanceIdService.class);

        service.onNewToken("token");

        // The subscription is seen through the "FirebaseMessaging" log line that names the topic
        // android_push.
        assertTrue(ShadowLog.getLogsForTag("FirebaseMessaging").stream()
                .anyMatch(log -> log.msg.equals("subscribeToTopic android_push")));
    }
}
