/*
 * Checks ShopDbHelper against the database it seeds. It covers one login record per date, the
 * count of unbought non-rare items, and which frames are on sale on a yyyyMMdd date. Rows are
 * inserted with raw SQL, so the helper's queries are checked against the table columns directly.
 */
package app.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import app.store.FrameData;

@RunWith(RobolectricTestRunner.class)
public class ShopDbHelperTest {
    private final ShopDbHelper db = new ShopDbHelper(RuntimeEnvironment.getApplication());

    @Test
    public void aLoginDayCountsOnce() {
        // recordLogin returns true only the first time a date is recorded; a new date counts
        // again.
        assertTrue(db.recordLogin(20240105));
        assertFalse(db.recordLogin(20240105));
        assertTrue(db.recordLogin(20240106));
    }

    @Test
    public void unboughtShopItemsAreCountedRareOnesNot() {
        assertEquals(0, db.countUnboughtItems()); // the two seeded items are owned
        // Item 500 is unbought with rare_point 0, so it counts; 501 is rare (3) and 502 is bought
        // (buy_flag 1), so the count goes from 0 to 1.
        db.getWritableDatabase().execSQL("INSERT INTO item_data(item_id, item_category, shop_id, buy_flag, rare_point)"
                + " VALUES (500, 1, 1, 0, 0), (501, 1, 1, 0, 3), (502, 1, 1, 1, 0)");
        assertEquals(1, db.countUnboughtItems());
    }

    @Test
    public void framesOnSaleAreListedByDateTheStarterFrameNot() {
        // buy_end_date 0 means no end: frame 1 is on sale from 20240101 on, frame 2 only through
        // 20240131, and frame 3 from 20240301.
        db.getWritableDatabase().execSQL("INSERT INTO frame_data(frame_id, product_id, frame_name, buy_start_date,"
                + " buy_end_date, frame_set_file_name, frame1_file_name, buy_flag) VALUES"
                + " (1, 'frame_a', 'A', 20240101, 0, 'set_a', 'a_1', 0),"
                + " (2, 'frame_b', 'B', 20240101, 20240131, 'set_b', 'b_1', 0),"
                + " (3, 'frame_c', 'C', 20240301, 0, 'set_c', 'c_1', 0)");
        assertEquals(List.of(1, 2), ids(db.getAvailableFrames(20240115)));
        // By 20240215 frame 2 has ended; on 20240301 frame 3 is listed on its own start date, so
        // the start is inclusive.
        assertEquals(List.of(1), ids(db.getAvailableFrames(20240215)));
        assertEquals(List.of(1, 3), ids(db.getAvailableFrames(20240301)));

        FrameData a = (FrameData) db.getAvailableFrames(20240115).get(0);
        assertEquals("set_a", a.frameSetFileName);
        assertEquals("a_1", a.frame1FileName);
        db.markFrameBought(1);
        assertEquals(1, ((FrameData) db.getAvailableFrames(20240115).get(0)).buyFlag);
        // frame_id 0 is the seeded starter frame: it is owned, yet it never appears in the
        // getAvailableFrames lists above.
        assertEquals(1, db.getFrame(db.getReadableDatabase(), 0).buyFlag); // owned starter frame
    }

    /**
     * Takes a raw List and casts it unchecked, so the helper's untyped results can be compared as
     * frame id lists.
     */
    private static List<Integer> ids(List frames) {
        return ((List<FrameData>) frames).stream().map(f -> f.frameId).toList();
    }
}
