/*
 * Plays the jigsaw puzzle end to end under Robolectric, starting from the dress-up screen whose
 * puzzle button launches it. openFromDressUp captures the launch intent before each test, and
 * startGame builds the puzzle from that intent and waits in real time for the timer. solve then
 * drags every piece into place with synthetic touch events. The tests read the result dialog
 * tagged "dialog", the best time in shared preferences and the puzzle-play achievement count. The
 * puzzle view's private state (timer seconds, music player and board pieces) is read or set
 * through reflection with field().
 */
package com.fensafen.halcon.lululolo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import app.dialog.PlaceImageView;
import app.shop.ShopDbHelper;
import app.store.Achievement;

import com.fensafen.halcon.lululolo.widget.PuzzleView;

@RunWith(RobolectricTestRunner.class)
public class PuzzleActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private Intent toPuzzle;
    private ActivityController<PuzzleActivity> controller;

    /** The dress-up screen's puzzle button saves the outfit picture and opens the puzzle. */
    @Before
    public void openFromDressUp() {
        // The dress-up screen reads GIRL_ID when it is built, so the character is stored before
        // the activity is created.
        app.getSharedPreferences("Lululolo", Context.MODE_PRIVATE).edit().putString("GIRL_ID", "char_lulu").commit();
        DressUpActivity dressUp = Robolectric.buildActivity(DressUpActivity.class,
                new Intent(app, DressUpActivity.class).putExtra("NewPeopleFlg", true)).setup().get();
        // Idling for 50 ms of looper time, not just idle(), also runs work the screen posts with a
        // short delay, so the button is ready to click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        dressUp.findViewById(R.id.s3dBtn).performClick();
        // The intent is kept and reused by startGame, so each test starts the puzzle exactly as
        // the dress-up screen asked for it, extras included.
        toPuzzle = shadowOf(app).getNextStartedActivity();
        assertEquals(PuzzleActivity.class.getName(), toPuzzle.getComponent().getClassName());
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField searches only the runtime class itself, so the named field must be
        // declared there and not in a superclass.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void touch(View view, int action, int x, int y) {
        // Down time, event time and meta state are all 0. The event goes through
        // dispatchTouchEvent, the same path a real touch takes.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** Opens the puzzle and presses Start; returns once the timer has ticked. */
    private PuzzleActivity startGame() throws Exception {
        controller = Robolectric.buildActivity(PuzzleActivity.class, toPuzzle).setup();
        PuzzleActivity activity = controller.get();
        idle();
        View start = activity.findViewById(R.id.startBtn);
        start.performClick();
        assertFalse(start.isEnabled());
        PuzzleView view = activity.findViewById(R.id.PuzzleView01);
        long deadline = System.currentTimeMillis() + 5000;
        // The loop sleeps the test thread without idling the main looper, so it relies on the
        // timer advancing seconds on its own clock. After five seconds of wall time it stops
        // waiting and the test goes on.
        while ((int) field(view, "seconds") == 0 && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
        assertTrue(((MediaPlayer) field(view, "music")).isPlaying());
        return activity;
    }

    /** Drags every piece, as a finger would, from where it lies onto its cell of the dashed grid. */
    private void solve(PuzzleActivity activity) throws Exception {
        PuzzleView view = activity.findViewById(R.id.PuzzleView01);
        Resources res = activity.getResources();
        int boardW = res.getDimensionPixelSize(R.dimen.GIRL_WIDTH_HALF_SCREEN);
        int boardH = res.getDimensionPixelSize(R.dimen.GIRL_HEIGHT_HALF_SCREEN);
        // The board is centred in the outer area, so its origin is half the leftover space. An
        // outer width 100 pixels wider than the board puts the board 50 pixels in.
        int originX = (res.getDimensionPixelSize(R.dimen.outer_width) - boardW) / 2;
        int originY = (res.getDimensionPixelSize(R.dimen.outer_height) - boardH) / 2;
        PlaceImageView[][] pieces = (PlaceImageView[][]) field(field(view, "puzzleBoard"), "pieces");
        // The board has 4 columns and 5 rows, matching the pieces array indexed [x][y]. Each
        // target is the centre of cell (x, y); for example, column 3 lands at originX + 3.5 cell
        // widths.
        float cellW = boardW / 4f;
        float cellH = boardH / 5f;
        // Last drawn first: the piece picked up is then the one on top at its centre.
        for (int x = 3; x >= 0; x--) {
            for (int y = 4; y >= 0; y--) {
                // The drag starts from the centre of the piece's current rectangle, wherever it
                // was scattered, not from its target.
                Rect at = pieces[x][y].getRect();
                int toX = Math.round(originX + cellW * (x + 0.5f));
                int toY = Math.round(originY + cellH * (y + 0.5f));
                touch(view, MotionEvent.ACTION_DOWN, at.centerX(), at.centerY());
                touch(view, MotionEvent.ACTION_MOVE, toX, toY);
                touch(view, MotionEvent.ACTION_UP, toX, toY);
                // Each dropped piece must end with its selected flag set, so a drop that misses
                // its cell fails here at once.
                assertTrue(pieces[x][y].selected);
            }
        }
        // Idling after the last drop lets the solved board post the clear dialog.
        idle();
    }

    private static DialogFragment dialog(PuzzleActivity activity) {
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
    }

    private static int background(DialogFragment dialog) {
        // Returns the drawable resource the dialog's root background was created from, which tells
        // the best-time, plain and time-over designs apart.
        return shadowOf(dialog.getDialog().findViewById(R.id.rootView).getBackground()).getCreatedFromResId();
    }

    private static String text(DialogFragment dialog, int id) {
        return ((TextView) dialog.getDialog().findViewById(id)).getText().toString();
    }

    private SharedPreferences prefs() {
        return app.getSharedPreferences("Lululolo", Context.MODE_PRIVATE);
    }

    private int puzzlePlays() {
        List<Achievement> achievements = new ShopDbHelper(app).getAchievements();
        return achievements.get(8).completeCount; // achievement 9: play the puzzle 10 times
    }

    private void assertLeavesForDressUp(PuzzleActivity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DressUpActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void solvedBoardShowsItsTimeAndSavesTheNewBest() throws Exception {
        // A stored best of 900 seconds leaves room for any quick clear to beat it.
        prefs().edit().putInt("BEST_TIME", 900).apply();
        int plays = puzzlePlays();
        PuzzleActivity activity = startGame();
        solve(activity);

        DialogFragment clear = dialog(activity);
        assertTrue(clear.getDialog().isShowing());
        int time = Integer.parseInt(text(clear, R.id.clearTime));
        assertTrue(time > 0 && time < 900);
        // A faster clear replaces the stored best, yet the dialog's best field still shows the old
        // 900 it beat, on the best-time background.
        assertEquals(time, prefs().getInt("BEST_TIME", 0));
        assertEquals("900", text(clear, R.id.bestTime));
        assertEquals(R.drawable.puzzle_time_best, background(clear));
        // Each finished game counts one play towards the achievement; the time-over test checks
        // the same for a timed-out game.
        assertEquals(plays + 1, puzzlePlays());

        clear.getDialog().findViewById(R.id.okButton).performClick();
        idle();
        assertLeavesForDressUp(activity);
    }

    @Test
    public void recreatedClearDialogShowsTheSameTimes() throws Exception {
        prefs().edit().putInt("BEST_TIME", 900).apply();
        solve(startGame());
        String time = text(dialog(controller.get()), R.id.clearTime);

        // recreate() destroys and rebuilds the activity, so the dialog found next is a restored
        // one. It must carry the same clear time and previous best.
        controller.recreate();
        idle();
        DialogFragment clear = dialog(controller.get());
        assertEquals(R.drawable.puzzle_time_best, background(clear));
        assertEquals(time, text(clear, R.id.clearTime));
        assertEquals("900", text(clear, R.id.bestTime));
    }

    @Test
    public void firstClearBecomesTheBestTime() throws Exception {
        PuzzleActivity activity = startGame();
        solve(activity);

        DialogFragment clear = dialog(activity);
        // With no BEST_TIME stored, the first clear is saved as the best. The dialog leaves the
        // best field empty and uses the plain background.
        assertEquals(text(clear, R.id.clearTime), String.valueOf(prefs().getInt("BEST_TIME", 0)));
        assertEquals("", text(clear, R.id.bestTime));
        assertEquals(R.drawable.puzzle_time, background(clear));
    }

    @Test
    public void slowerClearKeepsTheBestTime() throws Exception {
        prefs().edit().putInt("BEST_TIME", 1).apply();
        PuzzleActivity activity = startGame();
        // Sleeping over a second of real time pushes the clear time above the stored best of 1, so
        // it must not replace it.
        Thread.sleep(1100);
        solve(activity);

        DialogFragment clear = dialog(activity);
        assertTrue(Integer.parseInt(text(clear, R.id.clearTime)) > 1);
        assertEquals(1, prefs().getInt("BEST_TIME", 0));
        assertEquals("1", text(clear, R.id.bestTime));
        assertEquals(R.drawable.puzzle_time, background(clear));
    }

    @Test
    public void timeRunningOutShowsTheTimeOverDialog() throws Exception {
        int plays = puzzlePlays();
        PuzzleActivity activity = startGame();
        PuzzleView view = activity.findViewById(R.id.PuzzleView01);
        Field seconds = PuzzleView.class.getDeclaredField("seconds");
        seconds.setAccessible(true);
        seconds.setInt(view, 998); // 16 minutes on: the next tick is the 999th second
        long deadline = System.currentTimeMillis() + 5000;
        // Unlike the wait in startGame, this loop idles the main looper on each pass, since the
        // time-over dialog is shown through it once the timer runs out.
        while (dialog(activity) == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            idle();
        }
        idle();

        DialogFragment over = dialog(activity);
        assertNotNull(over);
        assertTrue(over.getDialog().isShowing());
        assertEquals(R.drawable.puzzle_time_over, background(over));
        // A timed-out game shows no clear time.
        assertEquals("", text(over, R.id.clearTime));
        assertEquals(plays + 1, puzzlePlays());

        over.getDialog().findViewById(R.id.okButton).performClick();
        idle();
        assertLeavesForDressUp(activity);
    }

    @Test
    public void backButtonAndBackKeyReturnToDressUp() throws Exception {
        PuzzleActivity activity = startGame();
        activity.findViewById(R.id.backButton).performClick();
        assertLeavesForDressUp(activity);

        // The back button finished the first activity, so startGame builds a fresh one, replacing
        // controller, before the back key is tried.
        activity = startGame();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertLeavesForDressUp(activity);
    }
}
