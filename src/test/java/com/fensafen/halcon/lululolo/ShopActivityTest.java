/*
 * Runs the shop's flows end to end under Robolectric: each test starts the app through
 * AppLauncher, waits for the remote settings to reach the Lululolo preferences, then walks from
 * the dress-up screen's shop button into ShowcaseActivity or ShopActivity. Activities are not
 * started automatically; nextStarted takes the next intent the application recorded and checks its
 * class, and open builds that activity from it, so each screen change is a pair of these calls.
 * Expected values come from what the app itself reads: ItemRepository for the catalogue filtered
 * by baseDate, ShopDbHelper for the balance and the item_data and achievement_data tables, and
 * NumberFormat for how points are printed.
 */
package com.fensafen.halcon.lululolo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.text.NumberFormat;
import java.time.Duration;

import app.shop.ShopDbHelper;
import app.store.DateRateUpdater;
import app.store.Item;
import app.store.ItemRepository;
import com.fensafen.halcon.lululolo.widget.CustomGallery;

/**
 * The shop's jobs as a user runs them: showcase, categories and the cover-flow gallery, try-on,
 * buying with points, and bonus points for a rewarded ad. The catalogue comes from the stand-in
 * game server through the app's own start-up sync.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopActivityTest {

    private Context app;
    private TitleViewActivity title;
    /**
     * Day value from BASE_DATE after the sync, or 0 if it never arrived; it decides which items
     * count as on sale and which items the repository lists.
     */
    private int baseDate;

    @Before
    public void startApp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The title screen returned here is where shopButton starts each walk, through its
        // luluStart button.
        title = AppLauncher.launch();
        // The base date and the daily ad count, fetched from the server as a push has the app do.
        DateRateUpdater.getInstance().fetchRemoteSettings();
        SharedPreferences prefs = app.getSharedPreferences("Lululolo", Context.MODE_PRIVATE);
        // Polls every 50 ms for up to ten seconds until ADS_COUNT appears, since the values land
        // after fetchRemoteSettings returns; reading BASE_DATE earlier would give 0. On timeout
        // the loop ends silently and later assertions fail.
        for (long end = System.currentTimeMillis() + 10_000; !prefs.contains("ADS_COUNT") && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
        }
        baseDate = prefs.getInt("BASE_DATE", 0);
    }

    /** Lulu's dress-up screen, its shop button tapped: the screen SET_SHOW has it open. */
    private Intent shopButton(boolean showWindow) {
        // SET_SHOW true makes the shop button open ShopActivity directly, false opens
        // ShowcaseActivity, as the ternary below expects.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("SET_SHOW", showWindow).commit();
        title.findViewById(R.id.luluStart).performClick();
        DressUpActivity dressUp = open(DressUpActivity.class, nextStarted(DressUpActivity.class));
        dressUp.findViewById(R.id.shoppingBtn).performClick();
        return nextStarted(showWindow ? ShopActivity.class : ShowcaseActivity.class);
    }

    private static void idle() {
        // Advances the paused main looper by 100 ms instead of only draining ready tasks, so tasks
        // posted with a delay up to that also run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    private Intent nextStarted(Class<?> type) {
        // Each call removes one intent from the recorded queue, so a start is checked only once;
        // null means nothing was started since the last call.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(type.getSimpleName() + " was not started", next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }

    private static DialogFragment dialog(FragmentActivity activity) {
        // Returns null when no fragment was added under the tag "dialog", so callers chaining
        // getDialog() fail there.
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String points(int value) {
        // Uses the default locale's grouping; in an English locale 1000 prints as "1,000", which
        // the screens' text is compared against.
        return NumberFormat.getNumberInstance().format(value);
    }

    private int shopPoint() {
        return new ShopDbHelper(app).getShopPoint();
    }

    private void setShopPoint(int value) {
        SQLiteDatabase db = new ShopDbHelper(app).getWritableDatabase();
        // Updates every row of shop_point_info, so the balance is set whichever row holds it.
        db.execSQL("update shop_point_info set shop_point = ?", new Object[]{value});
        db.close();
    }

    private boolean onSale(Item item) {
        // On sale means a start day is set (saleFrom not 0) and baseDate lies in saleFrom..saleTo
        // inclusive; with 10..20, baseDate 20 is on sale and 21 is not.
        return item.getSaleFrom() != 0 && item.getSaleFrom() <= baseDate && item.getSaleTo() >= baseDate;
    }

    /** The first unbought item of the shop's lists, on sale or not as asked. */
    private Item forSale(boolean sale) {
        // Scans categories 1 to 8 in order and returns the first unbought match, so for a given
        // catalogue the same item is picked each run; category 9 is never searched.
        for (int category = 1; category <= 8; category++) {
            for (Object o : ItemRepository.getInstance(app).getFilteredItems(category, 1, baseDate, 0)) {
                Item item = (Item) o;
                if (item.getBuyFlag() == 0 && onSale(item) == sale) {
                    return item;
                }
            }
        }
        throw new AssertionError("the catalogue has no " + (sale ? "sale" : "plain") + " item for sale");
    }

    /** Opens the item's category in the shop and turns the gallery to it. */
    private CustomGallery showInGallery(ShopActivity shop, Item item) {
        View category = null;
        // Buttons item1 to item9 carry their category number as a String tag; the loop keeps the
        // last match, and a category without a button leaves null, which fails at isEnabled.
        for (int i = 1; i <= 9; i++) {
            View button = shop.findViewById(shop.getResources().getIdentifier("item" + i, "id", shop.getPackageName()));
            if (String.valueOf(item.getCategory()).equals(button.getTag())) {
                category = button;
            }
        }
        assertTrue(category.isEnabled());
        category.performClick();
        idle();
        CustomGallery gallery = shop.findViewById(R.id.gallery);
        assertEquals(View.VISIBLE, gallery.getVisibility());
        return turnTo(gallery, item);
    }

    private static CustomGallery turnTo(CustomGallery gallery, Item item) {
        // Finds the item by id in the gallery adapter, selects that position and idles so views
        // that follow the selection are updated before the check.
        for (int i = 0; i < gallery.getCount(); i++) {
            if (((Item) gallery.getItemAtPosition(i)).getItemId() == item.getItemId()) {
                gallery.setSelection(i);
                idle();
                assertEquals(item.getItemId(), ((Item) gallery.getSelectedItem()).getItemId());
                return gallery;
            }
        }
        throw new AssertionError("item " + item.getItemId() + " is not in its category's gallery");
    }

    @Test
    public void showcaseSlidesInTheEntranceThatOpensTheShop() {
        ShowcaseActivity showcase = open(ShowcaseActivity.class, shopButton(false));
        // The starting balance is 1000 points.
        assertEquals(points(1000), text(showcase, R.id.liraText));
        View entrance = showcase.findViewById(R.id.entranceShop);
        // The entrance stays hidden until a showcase image is tapped.
        assertEquals(View.INVISIBLE, entrance.getVisibility());
        showcase.findViewById(R.id.imageShop1).performClick();
        assertEquals(View.VISIBLE, entrance.getVisibility());

        showcase.findViewById(R.id.pointBtn).performClick();
        nextStarted(PurchasePointActivity.class);

        // Tapping the entrance starts ShopActivity and finishes the showcase.
        entrance.performClick();
        nextStarted(ShopActivity.class);
        assertTrue(showcase.isFinishing());
    }

    @Test
    public void childLockDisablesThePointButtons() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("SET_LOCK", true).commit();
        // Opened with a null intent, not through the shop button, once the lock is stored.
        assertFalse(open(ShowcaseActivity.class, null).findViewById(R.id.pointBtn).isEnabled());
        assertFalse(open(ShopActivity.class, null).findViewById(R.id.pointBtn).isEnabled());
    }

    @Test
    public void categoriesOpenTheGalleryAndASaleItemShowsItsPrices() {
        ShopActivity shop = open(ShopActivity.class, shopButton(true));
        assertEquals(points(1000), text(shop, R.id.liraText));
        for (int i = 1; i <= 9; i++) {
            View button = shop.findViewById(shop.getResources().getIdentifier("item" + i, "id", shop.getPackageName()));
            int category = Integer.parseInt((String) button.getTag());
            // Category 9's button is hidden; each other button is enabled exactly when its
            // category lists items for baseDate.
            if (category == 9) {
                assertEquals(View.INVISIBLE, button.getVisibility());
            } else {
                boolean hasItems = !ItemRepository.getInstance(app).getFilteredItems(category, 1, baseDate, 0).isEmpty();
                assertEquals("category " + category, hasItems, button.isEnabled());
            }
        }

        Item item = forSale(true);
        showInGallery(shop, item);
        TextView listPrice = shop.findViewById(R.id.item_price);
        assertEquals(points(item.getPrice()), listPrice.getText().toString());
        // The list price carries one strikethrough span while the item is on sale.
        assertEquals(1, ((Spanned) listPrice.getText()).getSpans(0, listPrice.length(), StrikethroughSpan.class).length);
        assertEquals(item.getDiscountRate() + "% OFF", text(shop, R.id.sale_price_rate));
        // The cast truncates: price 1250 at 15% off is 1250 × 0.85 = 1062.5, expected as 1062.
        int salePrice = (int) (item.getPrice() * ((100 - item.getDiscountRate()) / 100.0));
        assertEquals(points(salePrice), text(shop, R.id.sale_price));

        Item plain = null;
        for (Object o : ItemRepository.getInstance(app).getFilteredItems(item.getCategory(), 1, baseDate, 0)) {
            // Keeps the first item not on sale, bought or not; if every item in the category is on
            // sale, plain stays null and turnTo fails.
            plain = plain == null && !onSale((Item) o) ? (Item) o : plain;
        }
        turnTo(shop.findViewById(R.id.gallery), plain);
        // For an item not on sale the list price and rate are emptied and sale_price holds the
        // full price.
        assertEquals("", text(shop, R.id.item_price));
        assertEquals("", text(shop, R.id.sale_price_rate));
        assertEquals(points(plain.getPrice()), text(shop, R.id.sale_price));

        shop.findViewById(R.id.goItem).performClick();
        assertEquals(View.VISIBLE, shop.findViewById(R.id.ll_types).getVisibility());
        assertEquals(View.INVISIBLE, shop.findViewById(R.id.gallery).getVisibility());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // a missing file decodes to null, as on a device
    public void anItemWhoseImageFileIsMissingIsListedWithoutAPicture() {
        Item item = forSale(false);
        // assertTrue makes the test fail if there was no file to delete.
        assertTrue(new File(app.getFilesDir(), item.getSImageName() + ".png").delete());
        CustomGallery gallery = showInGallery(open(ShopActivity.class, shopButton(true)), item);
        // The item is still listed, its image view holding a BitmapDrawable whose bitmap is null.
        assertNull(((BitmapDrawable) ((ImageView) gallery.getSelectedView().findViewById(R.id.img)).getDrawable()).getBitmap());
    }

    @Test
    public void tryOnShowsTheCharacterWearingTheItemAndGoesOnToBuy() {
        Item item = forSale(false);
        ShopActivity shop = open(ShopActivity.class, shopButton(true));
        showInGallery(shop, item);
        shop.findViewById(R.id.tryOn).performClick();
        Intent tryOnIntent = nextStarted(TryOnActivity.class);
        // The default -1 makes a missing TYPE_ID fail the check.
        assertEquals(item.getCategory(), tryOnIntent.getIntExtra("TYPE_ID", -1));

        TryOnActivity tryOn = open(TryOnActivity.class, tryOnIntent);
        assertNotNull(((ImageView) tryOn.findViewById(R.id.girlPic)).getDrawable());
        assertNotNull(((ImageView) tryOn.findViewById(R.id.face)).getDrawable());
        // Maps category number to the layer view the item is drawn on; index 0 is unused because
        // categories start at 1, so category 3 checks R.id.bottoms.
        int[] layer = {0, R.id.hairstyle_foregrand, R.id.shirt, R.id.bottoms, R.id.accessorie, R.id.dress,
                R.id.jacket, R.id.shoes, R.id.underItem};
        assertNotNull(((ImageView) tryOn.findViewById(layer[item.getCategory()])).getDrawable());

        tryOn.findViewById(R.id.purchaseBtn).performClick();
        Intent purchase = nextStarted(PurchaseActivity.class);
        // The whole Item travels as a Serializable under IMAGE_ID and is compared by id.
        assertEquals(item.getItemId(), ((Item) purchase.getSerializableExtra("IMAGE_ID")).getItemId());
        assertTrue(tryOn.isFinishing());
    }

    @Test
    public void buyingTakesTheSalePriceAndTheGalleryShowsTheItemBought() {
        Item item = forSale(true);
        ShopActivity shop = open(ShopActivity.class, shopButton(true));
        CustomGallery gallery = showInGallery(shop, item);
        shop.findViewById(R.id.purchase).performClick();
        Intent intent = nextStarted(PurchaseActivity.class);

        PurchaseActivity purchase = open(PurchaseActivity.class, intent);
        // The sale price comes from the shop's own getDiscountedPrice; being below the list price
        // confirms the chosen item is really discounted.
        int salePrice = shop.getDiscountedPrice(item);
        assertTrue(salePrice < item.getPrice());
        assertEquals(points(salePrice), text(purchase, R.id.item_price));
        purchase.findViewById(R.id.buyBtn).performClick();
        idle();
        // The balance falls from 1000 by the sale price, not the list price.
        assertEquals(1000 - salePrice, shopPoint());
        assertEquals(points(1000 - salePrice), text(purchase, R.id.liraText));
        assertEquals(View.VISIBLE, purchase.findViewById(R.id.tv_message1).getVisibility());
        try (Cursor c = new ShopDbHelper(app).getReadableDatabase().rawQuery(
                "select buy_flag from item_data where item_id = ?", new String[]{String.valueOf(item.getItemId())})) {
            c.moveToFirst();
            assertEquals(1, c.getInt(0));
        }
        try (Cursor c = new ShopDbHelper(app).getReadableDatabase().rawQuery(
                "select max(completeCount) from achievement_data where eventType = 6", null)) {
            c.moveToFirst();
            assertEquals(1, c.getInt(0));
        }

        purchase.findViewById(R.id.okBtn).performClick();
        assertTrue(purchase.isFinishing());
        // Finishing PurchaseActivity delivers no result here, so the shop is handed
        // RESULT_CANCELED by hand; afterwards the same item stays selected, marked bought, with
        // its back image set.
        shadowOf(shop).receiveResult(intent, Activity.RESULT_CANCELED, null);
        idle();
        assertEquals(item.getItemId(), ((Item) gallery.getSelectedItem()).getItemId());
        assertEquals(1, ((Item) gallery.getSelectedItem()).getBuyFlag());
        assertNotNull(((ImageView) gallery.getSelectedView().findViewById(R.id.back)).getDrawable());
        // A second attempt on the bought item starts nothing and shows purchased_err in the tagged
        // dialog.
        shop.findViewById(R.id.purchase).performClick();
        idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(shop.getString(R.string.purchased_err),
                ((TextView) dialog(shop).getDialog().findViewById(R.id.message)).getText().toString());
    }

    @Test
    public void buyingTheLastUnboughtItemTakesTheShopBackToDressUp() {
        Item item = forSale(false);
        SQLiteDatabase db = new ShopDbHelper(app).getWritableDatabase();
        // Marks every other item bought, leaving the chosen one as the only unbought item.
        db.execSQL("update item_data set buy_flag = 1 where item_id != ?", new Object[]{item.getItemId()});
        db.close();
        ShopActivity shop = open(ShopActivity.class, shopButton(true));
        showInGallery(shop, item);
        shop.findViewById(R.id.purchase).performClick();
        Intent intent = nextStarted(PurchaseActivity.class);
        PurchaseActivity purchase = open(PurchaseActivity.class, intent);
        purchase.findViewById(R.id.buyBtn).performClick();
        // After the last buy the point button is hidden.
        assertEquals(View.INVISIBLE, purchase.findViewById(R.id.pointBtn).getVisibility());
        purchase.findViewById(R.id.okBtn).performClick();

        // With nothing left to buy, the returned result makes the shop start DressUpActivity and
        // finish itself.
        shadowOf(shop).receiveResult(intent, Activity.RESULT_CANCELED, null);
        nextStarted(DressUpActivity.class);
        assertTrue(shop.isFinishing());
    }

    @Test
    public void tooFewPointsShowsTheShortfallDialogWithThePointShopOnlyWhenUnlocked() {
        Item item = forSale(false);
        // One point short; the item is not on sale, so its list price is what it costs.
        setShopPoint(item.getPrice() - 1);
        // Built directly with IMAGE_ID and TYPE_ID, skipping the navigation through the shop.
        Intent intent = new Intent(app, PurchaseActivity.class).putExtra("IMAGE_ID", item).putExtra("TYPE_ID", item.getCategory());

        PurchaseActivity purchase = open(PurchaseActivity.class, intent);
        purchase.findViewById(R.id.buyBtn).performClick();
        idle();
        View ok = dialog(purchase).getDialog().findViewById(R.id.okButton);
        assertEquals(View.VISIBLE, ok.getVisibility());
        ok.performClick();
        nextStarted(PurchasePointActivity.class);
        // Going to the point shop leaves the balance unchanged.
        assertEquals(item.getPrice() - 1, shopPoint());

        // With the child lock on, the same shortfall dialog hides OK and shows only ngButton.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("SET_LOCK", true).commit();
        purchase = open(PurchaseActivity.class, intent);
        purchase.findViewById(R.id.buyBtn).performClick();
        idle();
        assertEquals(View.INVISIBLE, dialog(purchase).getDialog().findViewById(R.id.okButton).getVisibility());
        assertEquals(View.VISIBLE, dialog(purchase).getDialog().findViewById(R.id.ngButton).getVisibility());
    }

    /** The points-for-an-ad button, then OK in its confirmation. */
    private static void askForPoints(ShopActivity shop) {
        // The first idle lets the confirmation dialog appear before its OK is looked up; the
        // second lets the work started by OK run before the balance is read.
        shop.findViewById(R.id.pointGetBtn).performClick();
        idle();
        dialog(shop).getDialog().findViewById(R.id.okButton).performClick();
        idle();
    }

    @Test
    public void aRewardedAdThatFailedIsLoadedAgainForTheNextRequest() throws Exception {
        ShopActivity shop = open(ShopActivity.class, shopButton(true));
        // as a failed load (a network error) leaves it: no ad held, none loading
        Field ad = ShopActivity.class.getDeclaredField("rewardedAd");
        ad.setAccessible(true);
        ad.set(shop, null);
        int before = shopPoint();
        askForPoints(shop);
        // With no ad held, the first request only shows the cmPlayPreparing toast and awards
        // nothing; the second awards 10 points, so an ad was loaded in between.
        assertEquals(shop.getString(R.string.cmPlayPreparing), ShadowToast.getTextOfLatestToast());
        assertEquals(before, shopPoint());
        askForPoints(shop);
        assertEquals(before + 10, shopPoint());
    }

    @Test
    public void rewardedAdAddsTheBonusUntilTheDailyCountIsReached() {
        // ADS_COUNT comes from the remote settings fetched in startApp; at least one ad must be
        // allowed.
        int adsCount = app.getSharedPreferences("Lululolo", Context.MODE_PRIVATE).getInt("ADS_COUNT", 0);
        assertTrue(adsCount > 0);
        ShopActivity shop = open(ShopActivity.class, shopButton(true));
        View adButton = shop.findViewById(R.id.pointGetBtn);
        int before = shopPoint();
        // The button must still be visible before each round; after adsCount rounds it hides, so
        // with 3 allowed the balance rises by 30.
        for (int shown = 0; shown < adsCount; shown++) {
            assertEquals(View.VISIBLE, adButton.getVisibility());
            askForPoints(shop);
        }
        assertEquals(View.INVISIBLE, adButton.getVisibility());
        assertEquals(before + 10 * adsCount, shopPoint()); // 10 points an ad
        assertEquals(points(shopPoint()), text(shop, R.id.liraText));
        // canShowAds agrees the daily limit for baseDate is used up, and a freshly opened shop
        // also hides the button.
        assertFalse(new ShopDbHelper(app).canShowAds(baseDate, adsCount));
        assertEquals(View.INVISIBLE, open(ShopActivity.class, null).findViewById(R.id.pointGetBtn).getVisibility());
    }
}
