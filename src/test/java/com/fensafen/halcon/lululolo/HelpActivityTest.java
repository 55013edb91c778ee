/*
 * Runs the help screen under Robolectric. The tests cover the saved-login display and web links,
 * the navigation buttons, campaign-code redemption against the shop point total, and the
 * data-transfer send, receive and restart flow. Helpers write straight into the shop database
 * tables and read values back to check the results. Server calls are awaited by polling while a
 * ProgressDialog is the latest dialog. setUp gives each test a random device id, so server-side
 * state left by earlier tests does not apply.
 */
package com.fensafen.halcon.lululolo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.UUID;

import app.dialog.HowToDialog;
import app.shop.ShopDbHelper;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {
    /**
     * Set in setUp, before any helper touches the database.
     */
    private Context app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // the stand-in server keeps its state for the whole run: each test is a new device
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID,
                "help-" + UUID.randomUUID());
    }

    private HelpActivity open() {
        HelpActivity activity = Robolectric.buildActivity(HelpActivity.class).setup().get();
        // Idling lets work the activity posted during startup finish before the test acts.
        idle();
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent nextStarted() {
        // Pops the next intent recorded on the application; it returns null when nothing was
        // started, which the "nothing launched" assertions rely on.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The message of the CustomDialog shown last (showOkDialog). */
    private static String okDialogMessage() {
        // Idling first makes sure a dialog posted to the main thread is shown before the latest
        // dialog is read.
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(R.id.message)).getText().toString();
    }

    private int points() {
        // A new helper each call reads the current stored point total.
        return new ShopDbHelper(app).getShopPoint();
    }

    /** Types the code into the campaign dialog, sends it and waits for the answer. */
    private void sendCode(HelpActivity activity, String code) throws InterruptedException {
        // The campaign button shows an AlertDialog with the campainCode field.
        activity.findViewById(R.id.help_btn_cam).performClick();
        AlertDialog input = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) input.findViewById(R.id.campainCode)).setText(code);
        input.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Polls up to 400 times at 25 ms, about 10 s, idling each round so the result posted from
        // the background request reaches the main thread. After the limit it returns anyway, and
        // the assertions see whatever dialog is latest.
        for (int i = 0; i < 400 && ShadowDialog.getLatestDialog() instanceof ProgressDialog; i++) {
            Thread.sleep(25);
            idle();
        }
    }

    private void saveLogin(String userId, String password) {
        // The saved login is a row in the "exclusive" table with columns _userId and passWord.
        ContentValues login = new ContentValues();
        login.put("_userId", userId);
        login.put("passWord", password);
        new ShopDbHelper(app).getWritableDatabase().insert("exclusive", null, login);
    }

    @Test
    public void helpShowsTheSavedLoginAndOpensPagesAndLinks() {
        saveLogin("U123", "pw9");
        // the screens' help buttons open it
        Robolectric.buildActivity(ExchangeActivity.class).setup().get().findViewById(R.id.helpBtn).performClick();
        assertEquals(HelpActivity.class.getName(), nextStarted().getComponent().getClassName());
        HelpActivity activity = open();
        // The user_info format string is filled with the saved id and password.
        assertEquals(activity.getString(R.string.user_info, "U123", "pw9"),
                ((TextView) activity.findViewById(R.id.userInfo)).getText().toString());

        activity.findViewById(R.id.web_site_lululolo).performClick();
        Intent web = nextStarted();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        // The id and password go into the browser link as its final query parameters.
        assertTrue(web.getDataString().endsWith("USERID=U123&PASSWORD=pw9"));
        activity.findViewById(R.id.web_site_halcon).performClick();
        assertEquals("https://studio.example/", nextStarted().getDataString());

        activity.findViewById(R.id.help_btn_medal).performClick();
        assertEquals(ExchangeActivity.class.getName(), nextStarted().getComponent().getClassName());
        activity.findViewById(R.id.help_btn_setting).performClick();
        assertEquals(SettingActivity.class.getName(), nextStarted().getComponent().getClassName());
        activity.findViewById(R.id.help_btn_hawto).performClick();
        idle();
        Fragment howTo = activity.getSupportFragmentManager().findFragmentByTag("howto");
        // The how-to button shows a HowToDialog fragment tagged "howto".
        assertTrue(howTo instanceof HowToDialog);
        activity.findViewById(R.id.help_site_usr).performClick();
        // The site-usage button shows its text in the OK dialog.
        assertEquals(activity.getString(R.string.website_help), okDialogMessage());
    }

    @Test
    public void webLoginSendsAnIdAndPasswordWithSpacesAndSignsWhole() {
        // The space, &, = and + here need encoding. getQueryParameter decodes them, so getting the
        // raw values back shows they were neither split nor altered.
        saveLogin("U 1", "p&w=9+");
        open().findViewById(R.id.web_site_lululolo).performClick();
        Uri web = nextStarted().getData();
        assertEquals("U 1", web.getQueryParameter("USERID"));
        assertEquals("p&w=9+", web.getQueryParameter("PASSWORD"));
    }

    @Test
    public void webLoginWithoutASavedIdSaysSo() {
        HelpActivity activity = open();
        activity.findViewById(R.id.web_site_lululolo).performClick();
        assertEquals(activity.getString(R.string.web_notsave), okDialogMessage());
        // Without a saved id, only the OK dialog appears and no browser intent is started.
        assertEquals(null, nextStarted());
    }

    @Test
    public void campaignCodeAddsItsPointsOnce() throws Exception {
        HelpActivity activity = open();
        int before = points();
        sendCode(activity, "HALCON500");
        // The code adds its 500 points, and the success message is the amount followed by
        // info_campain_successful.
        assertEquals(before + 500, points());
        assertEquals("500" + activity.getString(R.string.info_campain_successful),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        sendCode(activity, "HALCON500");
        // Sending the same code again is refused, and the point total stays at before + 500.
        assertEquals(activity.getString(R.string.warning_campaign_code_already_use), okDialogMessage());
        assertEquals(before + 500, points());
    }

    @Test
    public void campaignCodeEmptyUnknownOrOffline() throws Exception {
        HelpActivity activity = open();
        int before = points();
        // An empty code, an unknown code and a request while offline each get their own warning,
        // and none of them changes the points.
        sendCode(activity, "");
        assertEquals(activity.getString(R.string.warning_campaign_code), okDialogMessage());
        sendCode(activity, "NO-SUCH-CODE");
        assertEquals(activity.getString(R.string.warning_campaign_code_nothing), okDialogMessage());

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        sendCode(activity, "LULULOLO100");
        assertEquals(activity.getString(R.string.networkwarningInfo), okDialogMessage());
        assertEquals(before, points());
    }

    private void sql(String statement) {
        // Each call opens a writable database through a new helper.
        new ShopDbHelper(app).getWritableDatabase().execSQL(statement);
    }

    private int value(String query) {
        try (Cursor cursor = new ShopDbHelper(app).getReadableDatabase().rawQuery(query, null)) {
            // Reads the first column of the first row, so the query must return at least one row.
            cursor.moveToFirst();
            return cursor.getInt(0);
        }
    }

    /** Data transfer, then "Send again" or "Receive" in the dialog that follows; the dialog's message. */
    private String transferAndChoose(HelpActivity activity, int button) {
        // When data for this device already exists on the server, the data button shows an
        // AlertDialog instead of starting the transfer screen.
        activity.findViewById(R.id.help_btn_data).performClick();
        AlertDialog exists = ShadowAlertDialog.getLatestAlertDialog();
        // The message is read before the click, because the click dismisses the dialog.
        String message = shadowOf(exists).getMessage().toString();
        exists.getButton(button).performClick();
        idle();
        return message;
    }

    @Test
    public void dataTransferSendsThenReceivesOnTheNextStart() throws Exception {
        HelpActivity activity = open();
        // With nothing on the server yet, the first press starts DataMigrationActivity, whose back
        // button just finishes it.
        activity.findViewById(R.id.help_btn_data).performClick();
        assertEquals(DataMigrationActivity.class.getName(), nextStarted().getComponent().getClassName());
        DataMigrationActivity done = Robolectric.buildActivity(DataMigrationActivity.class).setup().get();
        done.findViewById(R.id.btn_back).performClick();
        assertTrue(done.isFinishing());

        // the data on the server is found: send this device's data again, with an item, a quiz clear and progress
        sql("Update shop_point_info Set shop_point = 1234");
        sql("INSERT INTO item_data(item_id, shop_id, buy_flag) VALUES(112, 1, 1)");
        sql("Update quiz_data Set clear_flg = 1 where quiz_id = 2");
        sql("Update achievement_data Set completeCount = 3 where achievementId = 5");
        // The positive button sends this device's data again and reopens the transfer screen.
        assertEquals(activity.getString(R.string.datashift_exists), transferAndChoose(activity, AlertDialog.BUTTON_POSITIVE));
        assertEquals(DataMigrationActivity.class.getName(), nextStarted().getComponent().getClassName());

        // then receive it
        transferAndChoose(activity, AlertDialog.BUTTON_NEUTRAL);
        AlertDialog restart = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.datashift_restart), shadowOf(restart).getMessage().toString());
        // Answering the restart dialog finishes help and stores SET_RESTART in the default
        // preferences.
        restart.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        assertTrue(activity.isFinishing());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("SET_RESTART", false));

        // closing help again asks for the restart too
        HelpActivity again = open();
        // While SET_RESTART is set, the back button shows the restart dialog instead of closing
        // the screen.
        again.findViewById(R.id.btn_back).performClick();
        AlertDialog closing = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(closing.isShowing());
        assertEquals(activity.getString(R.string.datashift_restart), shadowOf(closing).getMessage().toString());
        assertFalse(again.isFinishing());
        // so does the back key, and the screen stays for the answer
        again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(again.isFinishing());

        // the next start takes the server's data
        sql("Update shop_point_info Set shop_point = 1");
        sql("Update item_data Set buy_flag = 0 where item_id = 112");
        sql("Update quiz_data Set clear_flg = 0");
        sql("Update achievement_data Set completeCount = 0");
        // The next start loads the data sent earlier back into the local tables.
        AppLauncher.launch();
        assertEquals(1234, points());
        assertEquals(1, value("select buy_flag from item_data where item_id = 112"));
        assertEquals(1, value("select clear_flg from quiz_data where quiz_id = 2"));
        assertEquals(3, value("select completeCount from achievement_data where achievementId = 5"));
    }

    @Test
    public void refusedUploadSaysDataTransferError() {
        HelpActivity activity = open();
        // the server refuses an upload whose member flags are not numbers
        sql("Update shop_point_info Set MemberFlag = ''");
        activity.findViewById(R.id.help_btn_data).performClick();
        assertEquals(activity.getString(R.string.data_transfer_error),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(null, nextStarted());
    }
}
