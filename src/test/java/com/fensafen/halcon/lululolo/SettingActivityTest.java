/*
 * Drives the settings screen under Robolectric and checks each switch against the default shared
 * preferences, the background music player and the message of the OK dialog it raises. Each test
 * opens a fresh activity, clicks a checkbox or the password row, then idles the main looper so
 * work queued by the click has run before the latest dialog is read. The PIN tests chain password
 * dialogs: typePin fills the field of the latest AlertDialog, and the order of typed PINs decides
 * whether a mismatch, a retype error or a completion message follows.
 */
package com.fensafen.halcon.lululolo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    /**
     * Reads the same preferences store the tests assert on; tests that seed it use commit() before
     * open() so the values are in place when the activity is created.
     */
    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private SettingActivity open() {
        // setup() runs the create, start, resume and visible steps, and the idle that follows
        // drains looper work queued during those callbacks.
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        idle();
        return activity;
    }

    private static void idle() {
        // Runs every task queued on the paused main looper; without it, work posted during a click
        // would not have run when assertions read view or dialog state.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static CheckBox box(SettingActivity activity, int id) {
        return activity.findViewById(id);
    }

    /** The message of the CustomDialog shown last (showOkDialog). */
    private static String okDialogMessage() {
        // Idles first so a dialog raised by the preceding click is showing before getLatestDialog
        // is read.
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(R.id.message)).getText().toString();
    }

    /** Types the PIN into the field of the password dialog shown last. */
    private static void typePin(String pin) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The PIN field is taken as the first child of the custom view set on the AlertDialog; no
        // button is pressed, so the tests rely on the text change alone to move on to the next
        // step.
        EditText field = (EditText) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(0);
        field.setText(pin);
        idle();
    }

    private static boolean bgmPlaying() throws Exception {
        // Reads the private bgmPlayers array of the application by reflection; only the player at
        // index 3 is checked.
        Field players = MusicApplication.class.getDeclaredField("bgmPlayers");
        players.setAccessible(true);
        return ((MediaPlayer[]) players.get(RuntimeEnvironment.getApplication()))[3].isPlaying();
    }

    @Test
    public void soundSwitchesStoreTheSettingAndTheMusicFollows() throws Exception {
        SettingActivity activity = open();
        // Music is playing when the screen opens; each getBoolean default below is the opposite of
        // the expected value, so a missing key fails the assertion.
        assertTrue(bgmPlaying());
        box(activity, R.id.bgm_switch).performClick();
        assertFalse(prefs().getBoolean("SET_BGM", true));
        assertFalse(bgmPlaying());
        box(activity, R.id.bgm_switch).performClick();
        assertTrue(prefs().getBoolean("SET_BGM", false));
        assertTrue(bgmPlaying());

        box(activity, R.id.se_switch).performClick();
        assertFalse(prefs().getBoolean("SET_SE", true));
    }

    @Test
    public void showcaseAndSimpleSwitchesStoreAndSayTheNewState() {
        SettingActivity activity = open();
        box(activity, R.id.show_window_switch).performClick();
        assertTrue(prefs().getBoolean("SET_SHOW", false));
        assertEquals(activity.getString(R.string.set_show_on), okDialogMessage());

        box(activity, R.id.dress_switch).performClick();
        assertTrue(prefs().getBoolean("SET_SIMPLE", false));
        assertEquals(activity.getString(R.string.set_simple_on), okDialogMessage());
        box(activity, R.id.dress_switch).performClick();
        assertFalse(prefs().getBoolean("SET_SIMPLE", true));
        assertEquals(activity.getString(R.string.set_simple_off), okDialogMessage());
    }

    @Test
    public void lockCannotBeTurnedOffWithoutAPin() {
        // Lock on but no SET_PASSWORD stored: unchecking is refused with set_lock_on_err, and both
        // the checkbox and the preference stay on.
        prefs().edit().putBoolean("SET_LOCK", true).commit();
        SettingActivity activity = open();
        box(activity, R.id.child_switch).performClick();
        assertEquals(activity.getString(R.string.set_lock_on_err), okDialogMessage());
        assertTrue(box(activity, R.id.child_switch).isChecked());
        assertTrue(prefs().getBoolean("SET_LOCK", false));
    }

    @Test
    public void pinChangeRetypesAfterAMismatchThenTheNewPinUnlocks() {
        SettingActivity activity = open();
        // Turning the lock on asks for no PIN here; SET_LOCK is stored at once.
        box(activity, R.id.child_switch).performClick();
        assertTrue(prefs().getBoolean("SET_LOCK", false));

        activity.findViewById(R.id.password).performClick();
        // First entry, then a confirmation; a differing confirmation gives set_pass_reject, and
        // after OK on that dialog the next entry of 1234 matches and is stored.
        typePin("1234");
        typePin("4321");
        assertEquals(activity.getString(R.string.set_pass_reject), okDialogMessage());
        ShadowDialog.getLatestDialog().findViewById(R.id.okButton).performClick();
        idle();
        typePin("1234");
        assertEquals("1234", prefs().getString("SET_PASSWORD", ""));
        assertEquals(activity.getString(R.string.set_pass_complete), okDialogMessage());

        // changing it asks for the old PIN first
        activity.findViewById(R.id.password).performClick();
        // With a PIN stored, the password row first asks for the current one; 9999 does not match
        // 1234, so set_pass_retype_err is shown and the stored PIN stays.
        typePin("9999");
        assertEquals(activity.getString(R.string.set_pass_retype_err), okDialogMessage());
        assertEquals("1234", prefs().getString("SET_PASSWORD", ""));

        // Unchecking the lock now asks for the PIN, and the right one clears SET_LOCK, unchecks
        // the box and shows set_lock_off_msg.
        box(activity, R.id.child_switch).performClick();
        typePin("1234");
        assertFalse(prefs().getBoolean("SET_LOCK", true));
        assertFalse(box(activity, R.id.child_switch).isChecked());
        assertEquals(activity.getString(R.string.set_lock_off_msg), okDialogMessage());
    }

    @Test
    public void wrongPinKeepsTheLockOn() {
        // Both the lock and a stored PIN are seeded before the activity reads them in open().
        prefs().edit().putBoolean("SET_LOCK", true).putString("SET_PASSWORD", "1234").commit();
        SettingActivity activity = open();
        box(activity, R.id.child_switch).performClick();
        typePin("1111");
        assertEquals(activity.getString(R.string.set_pass_err), okDialogMessage());
        assertTrue(box(activity, R.id.child_switch).isChecked());
        assertTrue(prefs().getBoolean("SET_LOCK", false));
        assertTrue(activity.isLockEnabled());
    }
}
