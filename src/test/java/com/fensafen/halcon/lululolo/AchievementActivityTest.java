/*
 * Drives AchievementActivity through Robolectric. Once an achievement is reached in the database,
 * its row's claim button adds the points once, shows a dialog with the amount, then stays
 * disabled. The return button and the Back key both start DressUpActivity and finish the screen.
 * Rows are read from the ListView's visible children, and the main looper is idled after each step
 * so posted work and dialogs run.
 */
package com.fensafen.halcon.lululolo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.shop.ShopDbHelper;
import app.store.Achievement;

@RunWith(RobolectricTestRunner.class)
public class AchievementActivityTest {

    private static void idle() {
        // Runs everything already queued on the main looper, such as list layout, dialog display
        // and click handlers.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View row(AchievementActivity activity, int position) {
        ListView list = activity.findViewById(R.id.ListAchieve);
        // getChildAt counts from the first visible row, so the adapter position is shifted by
        // getFirstVisiblePosition; the row must be on screen.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void claimAddsItsPointsOnceAndDisablesItsButton() {
        ShopDbHelper store = new ShopDbHelper(RuntimeEnvironment.getApplication());
        // Index 0 updates achievement 1, whose target is one, so it becomes claimable.
        store.updateAchievementProgress(0, true); // achievement 1 (save to the list once) is reached
        // The balance before claiming; the test later expects exactly 30 more.
        int points = store.getShopPoint();

        AchievementActivity activity = Robolectric.buildActivity(AchievementActivity.class).setup().get();
        idle();
        // One of the 25 achievements is reached.
        assertEquals("1 / 25", ((TextView) activity.findViewById(R.id.clearCount)).getText().toString());
        assertEquals("1 / 1", text(row(activity, 0), R.id.completeCount));
        assertEquals("0 / 1", text(row(activity, 1), R.id.completeCount));
        // Achievement 2 is still 0 of 1, so its button starts disabled.
        assertFalse(row(activity, 1).findViewById(R.id.pointGetBtn).isEnabled());
        View claim = row(activity, 0).findViewById(R.id.pointGetBtn);
        assertTrue(claim.isEnabled());

        claim.performClick();
        idle();
        // The 30 points are added on the click itself, before the dialog is closed.
        assertEquals(points + 30, store.getShopPoint());
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        assertEquals("30", text(dialog.getDialog().getWindow().getDecorView(), R.id.achivePoint));
        dialog.getDialog().findViewById(R.id.okButton).performClick();
        idle();

        // Looked up again after the dialog closes, so the check reads the row as it is drawn now.
        claim = row(activity, 0).findViewById(R.id.pointGetBtn);
        assertFalse(claim.isEnabled());
        // listOn is visible on a claimed row.
        assertEquals(View.VISIBLE, row(activity, 0).findViewById(R.id.listOn).getVisibility());
        // A finger on the claimed entry's button does nothing.
        claim.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // A full down and up touch at 5, 5 on the disabled button must leave the balance at +30,
        // with only one achievement whose getFlag is 1.
        claim.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        idle();
        assertEquals(points + 30, store.getShopPoint());
        assertEquals(1, store.getAchievements().stream().filter(a -> ((Achievement) a).getFlag == 1).count());
    }

    @Test
    public void returnButtonAndBackKeyReturnToDressUp() {
        // false presses the on-screen return button and true sends the Back key; each must lead to
        // DressUpActivity and finish the screen.
        for (boolean key : new boolean[]{false, true}) {
            AchievementActivity activity = Robolectric.buildActivity(AchievementActivity.class).setup().get();
            idle();
            if (key) {
                activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            } else {
                activity.findViewById(R.id.returnBtn).performClick();
            }
            // getNextStartedActivity takes the intent off the queue, so each pass reads only the
            // intent its own action started.
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(DressUpActivity.class.getName(), next.getComponent().getClassName());
            assertTrue(activity.isFinishing());
        }
    }
}
