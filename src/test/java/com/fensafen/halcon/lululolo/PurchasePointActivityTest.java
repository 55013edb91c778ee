/*
 * Drives the point-shop purchase screen under Robolectric and checks pack labels, purchases, the
 * point cap and the ways into the shop. Each test seeds state through shared preferences, the shop
 * database or BillingTestSupport. It then opens the screen with open() and reads views, toasts,
 * dialogs or the stored total back. open() and every click are followed by idling the main looper,
 * so posted billing answers and fragment transactions finish before the assertions. Point totals
 * are checked both in the database through points() and on screen, so a change that updates only
 * one of them fails.
 */
package com.fensafen.halcon.lululolo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.BillingTestSupport;
import com.android.billingclient.api.Purchase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Constructor;
import java.util.List;

import app.shop.ShopDbHelper;

@RunWith(RobolectricTestRunner.class)
public class PurchasePointActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // BillingTestSupport is configured through static calls, so whatever setPaid set is undone
        // after every test instead of carrying into the next.
        BillingTestSupport.reset();
    }

    private void setRate(float rate) {
        // commit() writes synchronously, unlike apply(), so the rate is stored before the activity
        // reads it during setup.
        context.getSharedPreferences("Lululolo", Context.MODE_PRIVATE).edit().putFloat("RATE", rate).commit();
    }

    private int points() {
        // A new helper on each call reads the current stored total, which starts at 1000 in these
        // tests, as the unpaid-purchase test shows.
        return new ShopDbHelper(context).getShopPoint();
    }

    private PurchasePointActivity open() {
        ActivityController<PurchasePointActivity> controller =
                Robolectric.buildActivity(PurchasePointActivity.class).setup();
        // setup() takes the activity to resumed; idling afterwards lets work it posted finish,
        // such as the billing answers that fill in prices and enable the buttons.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private String text(PurchasePointActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void packsFollowTheRateAndShowTheirPricesOnceBillingAnswers() {
        setRate(1.5f);
        PurchasePointActivity activity = open();

        // 100 * 1.5 = 150 (bonus 50); (2000 + 20%) * 1.5 = 3600 (bonus 1600)
        assertEquals(activity.getString(R.string.label_point, "150", "50"), text(activity, R.id.buyLabel1));
        assertEquals(activity.getString(R.string.label_point, "3,600", "1,600"), text(activity, R.id.buyLabel5));
        View nowRate = activity.findViewById(R.id.nowRate);
        assertEquals(View.VISIBLE, nowRate.getVisibility());
        assertEquals(activity.getString(R.string.label_point3, "1.5"), text(activity, R.id.nowRate));
        // The rate scales the packs but not the balance: the starting 1000 points is shown
        // unchanged, with a grouping separator.
        assertEquals("1,000", text(activity, R.id.now_point));
        Button buy3 = activity.findViewById(R.id.buyButton3);
        assertTrue(buy3.isEnabled());
        assertEquals("\u00a5100", buy3.getText().toString());
    }

    @Test
    public void withoutNetworkTheWarningClosesTheScreen() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the shadowed ConnectivityManager reports no connection,
        // which the screen checks as it opens.
        shadowOf(cm).setActiveNetworkInfo(null);
        PurchasePointActivity activity = open();

        DialogFragment warning = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        assertNotNull(warning);
        Dialog dialog = warning.getDialog();
        assertEquals(activity.getString(R.string.networkwarningInfo),
                ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        // While the warning is up the buy buttons stay disabled, so nothing can be bought offline.
        assertFalse(((Button) activity.findViewById(R.id.buyButton1)).isEnabled());
        dialog.findViewById(R.id.okButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aPurchaseTheStandInLeavesUnpaidAddsNoPoints() {
        PurchasePointActivity activity = open();
        Button buy = activity.findViewById(R.id.buyButton2);

        buy.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Without setPaid the purchase ends on the error path. The total stays at 1000, an error
        // toast appears, and the button is enabled again for another try.
        assertEquals(1000, points());
        assertEquals("1,000", text(activity, R.id.now_point));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error purchasing: "));
        assertTrue(buy.isEnabled());
    }

    @Test
    public void aPaidPurchaseAddsThePacksPointsAndSaysSo() {
        setRate(2.0f);
        BillingTestSupport.setPaid(true);
        PurchasePointActivity activity = open();

        activity.findViewById(R.id.buyButton2).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // (300 + 5%) * 2 = 630
        assertEquals(1630, points());
        assertEquals("1,630", text(activity, R.id.now_point));
        assertEquals(activity.getString(R.string.purchased_points, "630"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theCapRefusesAPackThatWouldPass9999999() {
        // Seeding 9999999 - 1000 - 99 on top of the starting 1000 leaves the total 99 short of the
        // cap. The smallest pack adds at least 100, so buying it must be refused.
        new ShopDbHelper(context).recordPurchasePoints(9999999 - 1000 - 99, "seed");
        BillingTestSupport.setPaid(true);
        PurchasePointActivity activity = open();

        activity.findViewById(R.id.buyButton1).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog refusal = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(refusal);
        assertEquals(activity.getString(R.string.limit_points), shadowOf(refusal).getMessage().toString());
        // The refusal leaves the total exactly where seeding put it, 9999900.
        assertEquals(9999999 - 99, points());
    }

    @Test
    public void theSameOrderIdIsCountedOnce() throws Exception {
        PurchasePointActivity activity = open();
        // The billing library's Purchase and BillingResult constructors are reached through
        // reflection with setAccessible, so the listener can be fed a purchase without a real
        // billing flow.
        Constructor<Purchase> newPurchase = Purchase.class.getDeclaredConstructor(List.class, String.class, String.class);
        newPurchase.setAccessible(true);
        Constructor<BillingResult> newResult = BillingResult.class.getDeclaredConstructor(int.class, String.class);
        newResult.setAccessible(true);
        List<Purchase> purchases = List.of(newPurchase.newInstance(List.of("lululolo_item0001"), "GPA.1234", "token"));

        // Response code 0 is the billing library's OK. Delivering the same order twice must credit
        // the 100-point pack once only, taking 1000 to 1100.
        activity.onPurchasesUpdated(newResult.newInstance(0, ""), purchases);
        activity.onPurchasesUpdated(newResult.newInstance(0, ""), purchases);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1100, points());
    }

    @Test
    public void theSignageButtonShowsTheSignageDialog() {
        PurchasePointActivity activity = open();

        activity.findViewById(R.id.signageButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Dialog signage = ShadowDialog.getLatestDialog();
        assertTrue(signage instanceof SignageDialog);
        assertTrue(signage.isShowing());
        signage.findViewById(R.id.closeButton).performClick();
        // The close button dismisses the dialog synchronously, without a looper idle.
        assertFalse(signage.isShowing());
    }

    @Test
    public void theTitlePointUpButtonShowsTheRateAndOpensThePointShop() {
        setRate(2.0f);
        TitleViewActivity title = Robolectric.buildActivity(TitleViewActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        Button pointUp = title.findViewById(R.id.pointup);
        assertEquals(View.VISIBLE, pointUp.getVisibility());
        // At rate 2.0 the title screen shows the pointup button with the rate formatted to one
        // decimal place, and clicking it starts the shop.
        assertEquals(title.getString(R.string.pointup, "2.0"), pointUp.getText().toString());
        pointUp.performClick();
        Intent started = shadowOf(title).getNextStartedActivity();
        assertEquals(PurchasePointActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void openPurchasePointOpensThePointShop() {
        BaseActivity screen = Robolectric.buildActivity(BaseActivity.class).setup().get();

        screen.openPurchasePoint();

        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(PurchasePointActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void theTitlePointUpButtonIsHiddenAtTheBaseRate() {
        TitleViewActivity title = Robolectric.buildActivity(TitleViewActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // With no RATE stored the button is made invisible rather than gone, so it keeps its space
        // in the layout.
        assertEquals(View.INVISIBLE, title.findViewById(R.id.pointup).getVisibility());
    }
}
