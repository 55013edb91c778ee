/*
 * Runs the frame shop screen under Robolectric. Each test seeds frame rows and preview images into
 * the shop database, opens the activity, and then releases the held-back catalogue sync with
 * syncCatalogue. It then checks the pager's grids, the confirmation dialog, the stored buy flags
 * and the photo screen's frame strip. Because the sync's background work is queued, a test can
 * change activity state, such as purchaseHistory, between setup() and the sync. So addFrame must
 * come before the activity opens, and any such change must come before syncCatalogue.
 */
package com.fensafen.halcon.lululolo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.PurchaseHistoryRecord;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.shop.ShopDbHelper;
import app.store.FrameData;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FrameShopActivityTest {

    /**
     * The application context that owns the shop database and files read and written by the
     * helpers below.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Background tasks captured by the overridden AsyncTask executor; they stay here until
     * syncCatalogue runs them.
     */
    private final List<Runnable> background = new ArrayList<>();

    @Before
    public void holdBackgroundWork() {
        // the catalogue sync's background work waits for syncCatalogue(), then runs at once
        ShadowPausedAsyncTask.overrideExecutor(background::add);
    }

    /**
     * Runs every held task in submission order, then clears the list so a second call does not run
     * them again.
     */
    private void syncCatalogue() {
        background.forEach(Runnable::run);
        background.clear();
        // Idling afterwards delivers the results that the tasks posted back to the main thread, so
        // the database and views are updated before the test looks.
        idle();
    }

    private static void idle() {
        // Drains the main looper's pending messages, so posted clicks, fragment transactions and
        // dialog shows have taken effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A frame row as the catalogue sync leaves it, its six previews in the app's files. */
    private void addFrame(int id, String productId, int buyStartDate) throws IOException {
        // Values in the column order of the INSERT below. For id 102 they give zip f102.zip, set
        // file f102_set and frame files f102_1 to f102_6, with buy_end_date 0 and update_date
        // 20200101.
        Object[] row = {id, productId, "Frame " + id, "f" + id + ".zip", buyStartDate, 0, "f" + id + "_set",
                "f" + id + "_1", "f" + id + "_2", "f" + id + "_3", "f" + id + "_4", "f" + id + "_5", "f" + id + "_6", 20200101};
        // A fresh helper is used each time, and try-with-resources closes the database and helper
        // after the single insert.
        try (ShopDbHelper helper = new ShopDbHelper(app); SQLiteDatabase db = helper.getWritableDatabase()) {
            db.execSQL("INSERT INTO frame_data(frame_id, product_id, frame_name, frame_zip_file, buy_start_date, buy_end_date, "
                    + "frame_set_file_name, frame1_file_name, frame2_file_name, frame3_file_name, frame4_file_name, "
                    + "frame5_file_name, frame6_file_name, update_date) VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", row);
        }
        // Writes f<id>_<i>_m.png for i from 1 to 6, the same "_m" naming that the sync test
        // expects beside each frame file. The confirmation dialog's six images check that these
        // previews load.
        for (int i = 1; i <= 6; i++) {
            try (FileOutputStream out = app.openFileOutput("f" + id + "_" + i + "_m.png", Context.MODE_PRIVATE)) {
                // A blank 4x4 PNG is enough, since the tests only check that a bitmap was decoded.
                Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }

    private FrameData frame(int id) {
        // Reads the row back through a new helper, so it sees whatever buy flag the activity
        // stored.
        try (ShopDbHelper helper = new ShopDbHelper(app); SQLiteDatabase db = helper.getReadableDatabase()) {
            return helper.getFrame(db, id);
        }
    }

    private FrameShopActivity openShop() {
        // setup() creates, starts and resumes the activity; the sync it starts stays queued until
        // the next line.
        FrameShopActivity shop = Robolectric.buildActivity(FrameShopActivity.class).setup().get();
        syncCatalogue();
        return shop;
    }

    private static GridView page(FrameShopActivity shop, int index) {
        ViewPager pager = shop.findViewById(R.id.pager);
        // Selecting the page and idling lets the pager attach that page's fragment before its view
        // is read.
        pager.setCurrentItem(index);
        idle();
        // The cast assumes each page fragment's root view is the grid of frames.
        return (GridView) ((FragmentPagerAdapter) pager.getAdapter()).getItem(index).getView();
    }

    /** The grid cell showing this frame. */
    private static View cell(GridView grid, int frameId) {
        // Only the attached children are scanned, and adapter position i is matched to child i;
        // this holds while the grid is unscrolled. The method returns null when the frame is not
        // laid out.
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (((FrameData) grid.getAdapter().getItem(i)).frameId == frameId) {
                return grid.getChildAt(i);
            }
        }
        return null;
    }

    /** How many frames the photo screen's strip offers. */
    private static int photoStripFrames() {
        // Builds a separate photo screen and counts the children of the scroll view's first child,
        // which is the strip container.
        SnapShotActivity photo = Robolectric.buildActivity(SnapShotActivity.class).setup().get();
        return ((ViewGroup) ((ViewGroup) photo.findViewById(R.id.horizontalScrollView)).getChildAt(0)).getChildCount();
    }

    private static DialogFragment dialog(FrameShopActivity shop) {
        // The shop shows its dialogs under the tag "dialog"; this returns null when none is
        // showing.
        return (DialogFragment) shop.getSupportFragmentManager().findFragmentByTag("dialog");
    }

    @Test
    public void withoutNetworkTheWarningReturnsToThePhotoScreen() {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device count as offline before the shop opens.
        shadowOf(manager).setActiveNetworkInfo(null);
        FrameShopActivity shop = openShop();
        TextView message = dialog(shop).getDialog().findViewById(R.id.message);
        assertEquals(shop.getString(R.string.networkwarningInfo), message.getText().toString());
        dialog(shop).getDialog().findViewById(R.id.okButton).performClick();
        // OK starts the photo screen and finishes the shop.
        assertEquals(SnapShotActivity.class.getName(), shadowOf(shop).getNextStartedActivity().getComponent().getClassName());
        assertTrue(shop.isFinishing());
    }

    @Test
    public void framesOnSaleSixAPageOpenTheirDialogAndThePurchaseEndsUnpaid() throws IOException {
        // Frames 101 to 107 start sale in 20010101, before any base date. 101 uses product "free"
        // and the rest are paid.
        addFrame(101, "free", 20010101);
        for (int id = 102; id <= 107; id++) {
            addFrame(id, "frame_" + id, 20010101);
        }
        addFrame(108, "frame_108", 29991231); // not on sale yet
        FrameShopActivity shop = openShop();

        List<FrameData> listed = new ArrayList<>();
        ViewPager pager = shop.findViewById(R.id.pager);
        // Walks every page, switching the pager to it so its grid exists.
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            GridView grid = page(shop, i);
            assertTrue(grid.getAdapter().getCount() <= 6);
            for (int j = 0; j < grid.getAdapter().getCount(); j++) {
                listed.add((FrameData) grid.getAdapter().getItem(j));
            }
        }
        // Compared with the helper's own query for the shop's base date, so frames added by the
        // sync are counted without a fixed number.
        assertEquals(new ShopDbHelper(app).getAvailableFrames(shop.getBaseDate()).size(), listed.size());
        // Pages hold six frames each, rounded up. For example, 8 listed frames give (8+5)/6 = 2
        // pages, and 6 give 1.
        assertEquals((listed.size() + 5) / 6, pager.getAdapter().getCount());
        assertTrue(listed.stream().noneMatch(f -> f.frameId == 108));
        // The "free" product shows the free-price string instead of a billing price.
        assertEquals(shop.getString(R.string.frame_free_price), listed.stream().filter(f -> f.frameId == 101).findFirst().get().price);
        FrameData paid = listed.stream().filter(f -> f.frameId == 102).findFirst().get();
        // The listed title carries the product id, while the cell's name view shows frame_name.
        assertEquals("frame_102", paid.title);

        View cell = cell(page(shop, 0), 102);
        assertEquals("Frame 102", ((TextView) cell.findViewById(R.id.frameName)).getText().toString());
        // Tapping the purchase button shows the confirmation dialog once the looper is idled.
        cell.findViewById(R.id.purchase_btn).performClick();
        idle();
        DialogFragment confirm = dialog(shop);
        assertEquals(paid.price, ((TextView) confirm.getDialog().findViewById(R.id.framePrice)).getText().toString());
        // Each of the six frame views must hold the preview bitmap that addFrame wrote.
        for (int id : new int[]{R.id.frame1, R.id.frame2, R.id.frame3, R.id.frame4, R.id.frame5, R.id.frame6}) {
            assertNotNull(((BitmapDrawable) ((ImageView) confirm.getDialog().findViewById(id)).getDrawable()).getBitmap());
        }
        confirm.getDialog().findViewById(R.id.okButton).performClick();
        idle();
        // Confirming closes the dialog.
        assertNull(dialog(shop));
        assertEquals(0, frame(102).buyFlag); // the billing stand-in answers: not paid
    }

    @Test
    public void aFrameInThePurchaseHistoryShowsAsBought() throws IOException {
        addFrame(101, "frame_101", 20010101);
        // The activity is built without syncCatalogue, so purchaseHistory is in place before the
        // queued sync reads it.
        FrameShopActivity shop = Robolectric.buildActivity(FrameShopActivity.class).setup().get();
        // billing's purchase history names the frame's product, as after a purchase on another device
        shop.purchaseHistory = List.of(ReflectionHelpers.callConstructor(PurchaseHistoryRecord.class,
                ClassParameter.from(List.class, List.of("frame_101"))));
        syncCatalogue();

        // The sync marks the frame whose product appears in the history as bought.
        assertEquals(1, frame(101).buyFlag);
        // A bought frame's purchase button is disabled.
        assertFalse(cell(page(shop, 0), 101).findViewById(R.id.purchase_btn).isEnabled());
        assertEquals(2 + 6, photoStripFrames()); // frame 0's two and the bought frame's six
    }

    @Test
    public void confirmingTheFreeFrameSetTakesItWithoutBilling() {
        FrameShopActivity shop = openShop(); // the catalogue's frame 1 is the free set (product "free"), three frames
        // Frame 1 comes from the seeded catalogue, not from addFrame.
        cell(page(shop, 0), 1).findViewById(R.id.purchase_btn).performClick();
        idle();
        dialog(shop).getDialog().findViewById(R.id.okButton).performClick();
        idle();

        // The free set is marked bought without the billing flow.
        assertEquals(1, frame(1).buyFlag);
        assertFalse(cell(page(shop, 0), 1).findViewById(R.id.purchase_btn).isEnabled());
        // the same row, now showing the bought set, no longer offers it on a thumbnail tap
        cell(page(shop, 0), 1).findViewById(R.id.grid_item_image).performClick();
        idle();
        // No dialog opens for an owned set.
        assertNull(dialog(shop));
        assertEquals(2 + 3, photoStripFrames()); // frame 0's two and the free set's three
    }

    @Test
    public void catalogueSyncAddsTheServersFramesAndExtractsTheirArchives() {
        openShop(); // its catalogue sync asks the game server for frames newer than the seeded frame 0

        int added = 0;
        try (ShopDbHelper helper = new ShopDbHelper(app); SQLiteDatabase db = helper.getReadableDatabase();
             Cursor c = db.rawQuery("select frame_id, frame_set_file_name, frame1_file_name from frame_data where frame_id <> 0 order by frame_id", null)) {
            while (c.moveToNext()) {
                added = c.getInt(0);
                // Each synced frame's archive must have produced the set image and the first
                // frame's "_l" and "_m" PNGs in the files directory.
                assertTrue(new File(app.getFilesDir(), c.getString(1) + ".png").exists());
                assertTrue(new File(app.getFilesDir(), c.getString(2) + "_l.png").exists());
                assertTrue(new File(app.getFilesDir(), c.getString(2) + "_m.png").exists());
            }
        }
        // At least one frame came from the server.
        assertTrue(added > 0);
        SharedPreferences prefs = app.getSharedPreferences("Lululolo", Context.MODE_PRIVATE);
        // The sync records the highest frame id it stored as LAST_FRAME_ID.
        assertEquals(added, prefs.getInt("LAST_FRAME_ID", 0));
        // the next sync asks for frames updated after the newest one it got (the catalogue's are of 20240101)
        assertEquals(20240101, prefs.getInt("LAST_FRAME_UPDATE_DATE", 0));
    }
}
