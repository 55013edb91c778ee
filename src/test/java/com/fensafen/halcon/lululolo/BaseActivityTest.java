/*
 * Checks BaseActivity's date and price helpers. getBaseDate falls back to today's date in Japan
 * time until a BASE_DATE preference is set, and a close-system-dialogs broadcast drops that
 * preference again. A sale discount applies only between its dates, and showPoints prints the shop
 * balance with a thousands separator.
 */
package com.fensafen.halcon.lululolo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import app.shop.ShopDbHelper;
import app.store.ItemRepository;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {
    /**
     * Only created, not resumed: that is enough for preferences, broadcasts and the helpers.
     */
    private final BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).create().get();

    private void setBaseDate(int date) {
        activity.getSharedPreferences("Lululolo", Context.MODE_PRIVATE).edit().putInt("BASE_DATE", date).commit();
    }

    @Test
    public void theBaseDateIsTodayInJapanUntilTheServerSetsIt() {
        // Today as yyyyMMdd in JST, the expected fallback date.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("JST"));
        int today = Integer.parseInt(format.format(new Date()));
        TimeZone zone = TimeZone.getDefault();
        // Etc/GMT+12 is UTC−12, 21 hours behind JST, so the two dates differ whenever JST is
        // between 00:00 and 21:00; a pass then shows JST is used, not the default zone.
        TimeZone.setDefault(TimeZone.getTimeZone("Etc/GMT+12")); // a device whose date is mostly not Japan's
        try {
            assertEquals(today, activity.getBaseDate());
        } finally {
            // Restored in finally, so later tests see the usual default zone even if the assertion
            // fails.
            TimeZone.setDefault(zone);
        }
        setBaseDate(20240105);
        assertEquals(20240105, activity.getBaseDate());
        // the Home key (closing the system dialogs) drops it again
        activity.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        // Idling delivers the broadcast before the date is read again.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(today, activity.getBaseDate());
    }

    @Test
    public void anItemIsDiscountedOnlyWithinItsSale() {
        // Item 500 costs 999 and is on sale from 20240101 through 20240110 at a rate of 15.
        new ShopDbHelper(activity).getWritableDatabase().execSQL("INSERT INTO item_data(item_id, item_category,"
                + " shop_id, item_price, buy_flag, rare_point, sale_date_from, sale_date_to, discount_rate)"
                + " VALUES (500, 1, 1, 999, 0, 0, 20240101, 20240110, 15)");
        ItemRepository repository = ItemRepository.getInstance(activity);
        repository.reload(activity);
        setBaseDate(20240105);
        // 999 × 0.85 = 849.15, truncated to 849; on 20240111 the sale is over and the full 999
        // applies.
        assertEquals(849, activity.getDiscountedPrice(repository.getItemById(500))); // 849.15 truncated
        setBaseDate(20240111);
        assertEquals(999, activity.getDiscountedPrice(repository.getItemById(500)));
    }

    @Test
    public void theHeaderShowsTheShopBalance() {
        // After addShopBonus the balance reads 1010, which showPoints formats as "1,010".
        new ShopDbHelper(activity).addShopBonus();
        TextView points = new TextView(activity);
        activity.showPoints(points);
        assertEquals("1,010", points.getText().toString());
    }
}
