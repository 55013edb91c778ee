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
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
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
        idle();
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The message of the CustomDialog shown last (showOkDialog). */
    private static String okDialogMessage() {
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(R.id.message)).getText().toString();
    }

    private int points() {
        return new ShopDbHelper(app).getShopPoint();
    }

    /** Types the code into the campaign dialog, sends it and waits for the answer. */
    private void sendCode(HelpActivity activity, String code) throws InterruptedException {
        activity.findViewById(R.id.help_btn_cam).performClick();
        AlertDialog input = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) input.findViewById(R.id.campainCode)).setText(code);
        input.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        for (int i = 0; i < 400 && ShadowDialog.getLatestDialog() instanceof ProgressDialog; i++) {
            Thread.sleep(25);
            idle();
        }
    }

    @Test
    public void helpShowsTheSavedLoginAndOpensPagesAndLinks() {
        ContentValues login = new ContentValues();
        login.put("_userId", "U123");
        login.put("passWord", "pw9");
        new ShopDbHelper(app).getWritableDatabase().insert("exclusive", null, login);
        HelpActivity activity = open();
        assertEquals(activity.getString(R.string.user_info, "U123", "pw9"),
                ((TextView) activity.findViewById(R.id.userInfo)).getText().toString());

        activity.findViewById(R.id.web_site_lululolo).performClick();
        Intent web = nextStarted();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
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
        assertTrue(howTo instanceof HowToDialog);
        activity.findViewById(R.id.help_site_usr).performClick();
        assertEquals(activity.getString(R.string.website_help), okDialogMessage());
    }

    @Test
    public void webLoginWithoutASavedIdSaysSo() {
        HelpActivity activity = open();
        activity.findViewById(R.id.web_site_lululolo).performClick();
        assertEquals(activity.getString(R.string.web_notsave), okDialogMessage());
        assertEquals(null, nextStarted());
    }

    @Test
    public void campaignCodeAddsItsPointsOnce() throws Exception {
        HelpActivity activity = open();
        int before = points();
        sendCode(activity, "CAMPAIGN300");
        assertEquals(before + 300, points());
        assertEquals("300" + activity.getString(R.string.info_campain_successful),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        sendCode(activity, "CAMPAIGN300");
        assertEquals(activity.getString(R.string.warning_campaign_code_already_use), okDialogMessage());
        assertEquals(before + 300, points());
    }

    @Test
    public void campaignCodeEmptyUnknownOrOffline() throws Exception {
        HelpActivity activity = open();
        int before = points();
        sendCode(activity, "");
        assertEquals(activity.getString(R.string.warning_campaign_code), okDialogMessage());
        sendCode(activity, "NO-SUCH-CODE");
        assertEquals(activity.getString(R.string.warning_campaign_code_nothing), okDialogMessage());

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        sendCode(activity, "CAMPAIGN300");
        assertEquals(activity.getString(R.string.networkwarningInfo), okDialogMessage());
        assertEquals(before, points());
    }

    @Test
    public void dataTransferSendsThenReceivesOnTheNextStart() throws Exception {
        HelpActivity activity = open();
        activity.findViewById(R.id.help_btn_data).performClick();
        assertEquals(DataMigrationActivity.class.getName(), nextStarted().getComponent().getClassName());
        DataMigrationActivity done = Robolectric.buildActivity(DataMigrationActivity.class).setup().get();
        done.findViewById(R.id.btn_back).performClick();
        assertTrue(done.isFinishing());

        // the data on the server is found: receive it
        activity.findViewById(R.id.help_btn_data).performClick();
        AlertDialog exists = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.datashift_exists), shadowOf(exists).getMessage().toString());
        exists.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        AlertDialog restart = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.datashift_restart), shadowOf(restart).getMessage().toString());
        restart.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        assertTrue(activity.isFinishing());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("SET_RESTART", false));

        // the next start takes the server's data
        int sent = points();
        new ShopDbHelper(app).getWritableDatabase().execSQL("Update shop_point_info Set shop_point = 1");
        AppLauncher.launch();
        assertEquals(sent, points());
    }

    @Test
    public void failedUploadSaysDataTransferError() {
        HelpActivity activity = open();
        new ShopDbHelper(app).getWritableDatabase().execSQL("drop table achievement_data");
        activity.findViewById(R.id.help_btn_data).performClick();
        assertEquals(activity.getString(R.string.data_transfer_error),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(null, nextStarted());
    }
}
