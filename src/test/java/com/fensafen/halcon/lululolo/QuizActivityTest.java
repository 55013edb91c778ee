/*
 * Exercises the quiz list, buying the items a quiz needs, starting a quiz into dress-up, quiz-mode
 * hearts and judging, and the medal exchange, all under Robolectric. setUp fixes the base date
 * that decides which quizzes count as delivered and turns background music off. Tests then seed
 * items, points and quiz rows straight into the shop database, open a screen and drive it through
 * dialogs tagged "dialog". Each points write is followed by reloading the item repository.
 * dialog() and click() idle the main looper so fragment transactions finish before the next
 * lookup. Assertions read views, drawable resource ids and the database to confirm both what is
 * shown and what is stored.
 */
package com.fensafen.halcon.lululolo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import app.dialog.AllBuyDialog;
import app.dialog.ExchangeDialog;
import app.dialog.HeartChangeDialog;
import app.dialog.JudgeDialog;
import app.dialog.QuizBookDialog;
import app.dialog.QuizHintDialog;
import app.shop.ShopDbHelper;
import app.store.ItemRepository;

import com.fensafen.halcon.lululolo.widget.ViewPagerIndicator;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;

/** The quiz list, buying a quiz's missing items, starting a quiz, and the medal exchange. */
@RunWith(RobolectricTestRunner.class)
public class QuizActivityTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // quiz 1 (delivered 20150101) wears items 54 (bag), 91 (shoes) and 174 (make)
        context.getSharedPreferences("Lululolo", Context.MODE_PRIVATE).edit().putInt("BASE_DATE", 20150101).commit();
        // a looping BGM under ShadowMediaPlayer never lets idleFor return once the hint's timer ends
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("SET_BGM", false).commit();
    }

    /**
     * Inserts one catalogue row in shop 1, with its item number equal to its id and one image name
     * for both pictures. bought becomes buy_flag: 0 leaves the item to buy or exchange, 1 marks it
     * owned. rarePoint is the medal price the exchange screen shows.
     */
    private void seedItem(int id, int category, int price, int rarePoint, int bought) {
        ContentValues row = new ContentValues();
        row.put("item_id", id);
        row.put("item_category", category);
        row.put("item_number", id);
        row.put("shop_id", 1);
        row.put("item_image_d", "char_face_lulu");
        row.put("item_image_s", "char_face_lulu");
        row.put("item_price", price);
        row.put("buy_flag", bought);
        row.put("ear_flag", 0);
        row.put("buy_date", 20150101);
        row.put("buy_authority", 0);
        row.put("rare_point", rarePoint);
        // Each helper opens and closes its own database, so no connection stays open between
        // steps.
        try (SQLiteDatabase db = new ShopDbHelper(context).getWritableDatabase()) {
            db.insert("item_data", null, row);
        }
    }

    private void setPoints(int shopPoint, int medals) {
        ContentValues row = new ContentValues();
        row.put("shop_point", shopPoint);
        row.put("ex_point", medals);
        try (SQLiteDatabase db = new ShopDbHelper(context).getWritableDatabase()) {
            // A null where clause updates every row of shop_point_info.
            db.update("shop_point_info", row, null, null);
        }
        // ItemRepository is a singleton; reloading it after writing to the database directly makes
        // the screens see the new balance and medals.
        ItemRepository.getInstance(context).reload(context);
    }

    private void seedQuiz1Items(int bought) {
        // The three prices sum to 30 + 40 + 50 = 120, the figure the buy-all dialog shows, and
        // 1000 - 120 = 880 is what buying them leaves.
        seedItem(54, 4, 30, 0, bought);
        seedItem(91, 7, 40, 0, bought);
        seedItem(174, 8, 50, 0, bought);
    }

    private long count(String sql) {
        try (SQLiteDatabase db = new ShopDbHelper(context).getReadableDatabase()) {
            // longForQuery returns the first column of the first row, so it serves both count(*)
            // queries and single-value selects such as completeCount.
            return DatabaseUtils.longForQuery(db, sql, null);
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static DialogFragment dialog(FragmentActivity activity) {
        // Idling first lets a pending fragment transaction commit, so a dialog just requested can
        // be found by its tag.
        idle();
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
    }

    private static void click(FragmentActivity activity, int id) {
        dialog(activity).getDialog().findViewById(id).performClick();
        idle();
    }

    private QuizActivity openQuizList() {
        QuizActivity quiz = Robolectric.buildActivity(QuizActivity.class).setup().get();
        idle();
        return quiz;
    }

    private static GridView firstPage(FragmentActivity activity) {
        return activity.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.gridView);
    }

    private static void tapQuiz(GridView grid, int position) {
        // The click passes the position and a freshly built cell, so the grid's item click
        // listener runs as it would for a tap.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, 0);
        idle();
    }

    private static BitmapDrawable picture(GridView grid, int position, int id) {
        return (BitmapDrawable) ((ImageView) grid.getAdapter().getView(position, null, grid).findViewById(id)).getDrawable();
    }

    private static int startedResId(View view) {
        // Returns the drawable resource the view's background was created from, which tells apart
        // dialog states that share one layout.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    @Test
    public void quizListShowsTheDeliveredQuizzesNineAPage() {
        setPoints(1000, 7);
        long delivered = count("select count(*) from quiz_data where delivery_date <= 20150101");
        // Nine quizzes fill a page, so 10 delivered quizzes, for example, make ceil(10 / 9.0) = 2
        // pages and the counter reads "001/002".
        int pages = (int) Math.ceil(delivered / 9.0);
        QuizActivity quiz = openQuizList();

        assertEquals(String.format("001/%03d", pages), ((TextView) quiz.findViewById(R.id.pageCount)).getText().toString());
        assertEquals(pages, ((ViewPagerIndicator) quiz.findViewById(R.id.indicator)).getChildCount());
        // The medal button shows ex_point, here the 7 passed to setPoints.
        assertEquals("7", ((Button) quiz.findViewById(R.id.medalButton)).getText().toString());
        GridView grid = firstPage(quiz);
        assertEquals(9, grid.getAdapter().getCount());
        // The adapter reports id 1 for position 0, so quiz 1 is the first cell.
        assertEquals(1, grid.getAdapter().getItemId(0));
        ViewPager pager = quiz.findViewById(R.id.pager);
        assertEquals(pages, pager.getAdapter().getCount());

        // quiz 1's items are not in the catalogue: its slot is not filled
        tapQuiz(grid, 0);
        assertEquals(quiz.getString(R.string.error_quiz),
                ((TextView) dialog(quiz).getDialog().findViewById(R.id.message)).getText().toString());
        assertNull(dialog(quiz).getDialog().findViewById(R.id.ngButton)); // OK only: no Cancel beside it
        click(quiz, R.id.okButton);

        quiz.findViewById(R.id.medalButton).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ExchangeActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void buyingTheMissingItemsTakesThePointsAndStartsTheQuiz() {
        seedQuiz1Items(0);
        setPoints(1000, 0);
        QuizActivity quiz = openQuizList();
        tapQuiz(firstPage(quiz), 0);

        assertTrue(dialog(quiz) instanceof AllBuyDialog);
        // The dialog sets the 120 points the three missing items cost against the 1000 held.
        assertEquals("120", ((TextView) dialog(quiz).getDialog().findViewById(R.id.allPoint)).getText().toString());
        assertEquals("1,000", ((TextView) dialog(quiz).getDialog().findViewById(R.id.pointText)).getText().toString());
        click(quiz, R.id.okButton);
        // the second confirmation
        assertEquals(R.drawable.quiz_bg_buy_full_item, startedResId(dialog(quiz).getDialog().findViewById(R.id.rootView)));
        click(quiz, R.id.okButton);

        // The two confirmations spend 120 of the 1000 points, leaving 880, and mark all three
        // items bought.
        assertEquals(880, new ShopDbHelper(context).getShopPoint());
        assertEquals(3, count("select count(*) from item_data where item_id in (54, 91, 174) and buy_flag = 1"));
        // Achievement 14 ends at a count of 3, one for each item bought.
        assertEquals(3, count("select completeCount from achievement_data where achievementId = 14"));
        // With every item owned, quiz 1 has no slot item left to buy.
        assertTrue(ItemRepository.getInstance(context).getAvailableSlotItems(1).isEmpty());
        assertEquals(R.drawable.quiz_bg_bought02, startedResId(dialog(quiz).getDialog().findViewById(R.id.rootView)));
        // The last OK leads straight to the hint dialog, so buying goes on into the quiz without
        // returning to the list.
        click(quiz, R.id.okButton);
        assertTrue(dialog(quiz) instanceof QuizHintDialog);
    }

    @Test
    public void tooFewPointsShowsTheShortfallAndBuysNothing() {
        seedQuiz1Items(0);
        setPoints(100, 0);
        // SET_LOCK is read from the default preferences, not from the "Lululolo" file.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("SET_LOCK", true).commit();
        QuizActivity quiz = openQuizList();
        tapQuiz(firstPage(quiz), 0);
        // the child lock hides the way to the point shop
        assertEquals(View.INVISIBLE, dialog(quiz).getDialog().findViewById(R.id.buy_point).getVisibility());
        click(quiz, R.id.okButton);
        click(quiz, R.id.okButton);

        // 100 points against a 120-point bill ends on the shortfall background with OK hidden, so
        // Cancel is the only way out and nothing is spent or bought.
        assertEquals(R.drawable.shop_msg_tarinai, startedResId(dialog(quiz).getDialog().findViewById(R.id.rootView)));
        assertEquals(View.INVISIBLE, dialog(quiz).getDialog().findViewById(R.id.okButton).getVisibility());
        assertEquals(100, new ShopDbHelper(context).getShopPoint());
        assertEquals(0, count("select count(*) from item_data where item_id in (54, 91, 174) and buy_flag = 1"));
        click(quiz, R.id.ngButton);
    }

    @Test
    public void startingAQuizShowsTheBookThenTheHintThenDressUpInQuizMode() {
        seedQuiz1Items(1);
        setPoints(1000, 0);
        // With CHALLENGE stored as 0, the started quiz reports a challenge of 3, as checked below.
        context.getSharedPreferences("Lululolo", Context.MODE_PRIVATE).edit().putInt("CHALLENGE", 0).commit();
        QuizActivity quiz = openQuizList();
        tapQuiz(firstPage(quiz), 0);

        assertTrue(dialog(quiz) instanceof QuizBookDialog);
        // With all three items owned, the buy dialog is skipped and quiz 1's book opens, showing
        // quiz 1's own picture.
        assertEquals(R.drawable.quiz_001_m, startedResId(dialog(quiz).getDialog().findViewById(R.id.quiz_bg)));
        click(quiz, R.id.quiz_start);
        assertTrue(dialog(quiz) instanceof QuizHintDialog);
        assertFalse(dialog(quiz).isCancelable());
        // Five seconds of looper time leave the hint's countdown at 4. Six more end it and start
        // dress-up with no tap, since the dialog cannot be cancelled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("4", ((TextView) dialog(quiz).getDialog().findViewById(R.id.countDown)).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));

        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DressUpActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, quiz.getQuizId());
        assertEquals(3, quiz.getChallenge());
        // The list finishes itself as dress-up opens.
        assertTrue(quiz.isFinishing());
    }

    @Test
    public void inQuizModeAHintCostsAHeartPointsRefillThemAndAClearEarnsTheMedal() {
        // quiz 1 made to ask for the new doll's outfit: the seeded dress 186 and make 173
        try (SQLiteDatabase db = new ShopDbHelper(context).getWritableDatabase()) {
            db.execSQL("Update quiz_data Set head_item_id=0, shut_item_id=0, pants_item_id=0, bag_item_id=0, dress_item_id=?,"
                    + " jacket_item_id=0, shoes_item_id=0, make_item_id=? where quiz_id=1", new Object[]{186, 173});
        }
        setPoints(1000, 0);
        context.getSharedPreferences("Lululolo", Context.MODE_PRIVATE).edit()
                .putString("GIRL_ID", "char_lulu").putInt("QUIZ_ID", 1).putInt("HEART", 1).commit();
        DressUpActivity screen = Robolectric.buildActivity(DressUpActivity.class,
                new Intent(context, DressUpActivity.class).putExtra("NewPeopleFlg", true)).setup().get();
        idle();

        screen.findViewById(R.id.hint_btn).performClick();
        assertTrue(dialog(screen) instanceof QuizHintDialog);
        click(screen, R.id.okButton);
        // The hint spends the only heart, and at zero hearts the hint button is disabled.
        assertEquals(0, screen.getHeart());
        assertFalse(screen.findViewById(R.id.hint_btn).isEnabled());

        screen.findViewById(R.id.heart).performClick();
        assertTrue(dialog(screen) instanceof HeartChangeDialog);
        assertEquals("1,000", ((TextView) dialog(screen).getDialog().findViewById(R.id.allPoint)).getText().toString());
        click(screen, R.id.okButton);
        // Refilling costs 100 points, taking 1000 to 900, and brings the hearts to 5.
        assertEquals(900, new ShopDbHelper(context).getShopPoint());
        assertEquals(5, screen.getHeart());

        screen.findViewById(R.id.appcBtn).performClick();
        assertTrue(dialog(screen) instanceof JudgeDialog);
        // Judging the matching outfit awards 10 points, taking 900 to 910, and one medal. The
        // medal is read from index 1 of getShopPointInfo, since setPoints had set the medals to 0.
        assertEquals("10", ((TextView) dialog(screen).getDialog().findViewById(R.id.get_point)).getText().toString());
        assertEquals(910, new ShopDbHelper(context).getShopPoint());
        assertEquals(1, new ShopDbHelper(context).getShopPointInfo()[1]);
        click(screen, R.id.quiz_ok);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(QuizActivity.class.getName(), next.getComponent().getClassName());

        // back on the list, quiz 1 wears its medal
        QuizActivity quiz = openQuizList();
        // The medal won shows on the list's button and as quiz 1's badge.
        assertEquals("1", ((Button) quiz.findViewById(R.id.medalButton)).getText().toString());
        GridView grid = firstPage(quiz);
        View cell = grid.getAdapter().getView(0, null, grid);
        assertEquals(R.drawable.quiz_badge_medal, shadowOf(((ImageView) cell.findViewById(R.id.medalIcon)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void backFromTheExchangeTheListShowsTheQuizTheRareItemUnlocked() {
        // quiz 4 (delivered 20150101) wears rare item 300: the list leaves it out until 300 is exchanged
        seedItem(300, 1, 0, 1, 0);
        try (SQLiteDatabase db = new ShopDbHelper(context).getWritableDatabase()) {
            db.execSQL("Update quiz_data Set head_item_id=? where quiz_id=4", new Object[]{300});
        }
        setPoints(1000, 1);
        ActivityController<QuizActivity> list = Robolectric.buildActivity(QuizActivity.class).setup();
        idle();
        // Before the exchange quiz 4 is left out, so the second cell is quiz 6.
        assertEquals(6, firstPage(list.get()).getAdapter().getItemId(1));

        list.get().findViewById(R.id.medalButton).performClick();
        // pause().stop() sends the list to the background as starting another activity would.
        // restart().start().resume() later brings it back through the callbacks of a return from
        // the exchange screen, which must reload the list.
        list.pause().stop();
        ExchangeActivity exchange = Robolectric.buildActivity(ExchangeActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        idle();
        GridView grid = firstPage(exchange);
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.exchange_btn).performClick();
        // The first OK confirms the one-medal exchange and the second closes the result dialog.
        click(exchange, R.id.okButton);
        click(exchange, R.id.okButton);
        exchange.findViewById(R.id.backButton).performClick();
        list.restart().start().resume();
        idle();

        // With item 300 now owned, quiz 4 returns as the second cell.
        assertEquals(4, firstPage(list.get()).getAdapter().getItemId(1));
    }

    @Test
    public void exchangeMarksAnItemWithinTheMedalsHeldBought() {
        seedItem(300, 1, 0, 2, 0);
        seedItem(301, 2, 0, 5, 0);
        // With three medals held, item 300 asks 2 and can be had, while item 301 asks 5 and
        // cannot.
        setPoints(1000, 3);
        ExchangeActivity exchange = Robolectric.buildActivity(ExchangeActivity.class).setup().get();
        idle();

        assertEquals("3", ((TextView) exchange.findViewById(R.id.medalCount)).getText().toString());
        // Both rare items fit on one page, so the counter reads "001/001".
        assertEquals("001/001", ((TextView) exchange.findViewById(R.id.pageCount)).getText().toString());
        GridView grid = firstPage(exchange);
        assertEquals(2, grid.getAdapter().getCount());
        View affordable = grid.getAdapter().getView(0, null, grid);
        View tooDear = grid.getAdapter().getView(1, null, grid);
        assertEquals(exchange.getString(R.string.medal_count, "2"),
                ((TextView) affordable.findViewById(R.id.medalCount)).getText().toString());

        // refused: five medals asked, three held
        assertFalse(tooDear.findViewById(R.id.exchange_btn).isEnabled());
        tooDear.findViewById(R.id.exchange_btn).performClick();
        // The disabled button ignores the click, so no dialog appears at all.
        assertNull(dialog(exchange));

        assertTrue(affordable.findViewById(R.id.exchange_btn).isEnabled());
        affordable.findViewById(R.id.exchange_btn).performClick();
        click(exchange, R.id.okButton);
        assertEquals(1, count("select buy_flag from item_data where item_id = 300"));
        assertEquals(0, count("select buy_flag from item_data where item_id = 301"));
        assertEquals(R.drawable.exchange_bg03, startedResId(dialog(exchange).getDialog().findViewById(R.id.rootView)));
        click(exchange, R.id.okButton);

        // The adapter builds position 0 again from the new state: the got marker shows and the
        // button is disabled, so the item cannot be exchanged twice.
        View bought = grid.getAdapter().getView(0, null, grid);
        assertEquals(View.VISIBLE, bought.findViewById(R.id.grid_item_get).getVisibility());
        assertFalse(bought.findViewById(R.id.exchange_btn).isEnabled());
    }

    @Test
    public void aRecycledCellShowsOnlyItsOwnQuizsBadges() {
        // quiz 1: the challenge taken, its medal won, new on the base date; quiz 4 next to it has none
        context.getSharedPreferences("Lululolo", Context.MODE_PRIVATE).edit()
                .putInt("BASE_DATE", 20150610).putInt("QUIZ_ID", 1).commit();
        try (SQLiteDatabase db = new ShopDbHelper(context).getWritableDatabase()) {
            db.execSQL("Update quiz_data Set clear_flg=1, delivery_date=20150610 where quiz_id=1");
        }
        GridView grid = firstPage(openQuizList());
        View cell = grid.getAdapter().getView(0, null, grid);
        int[] badges = {R.id.challengeIcon, R.id.medalIcon, R.id.newIcon};
        for (int id : badges) {
            assertNotNull(((ImageView) cell.findViewById(id)).getDrawable());
        }
        assertEquals(4, grid.getAdapter().getItemId(1));
        // Passing the first cell as convertView makes the adapter reuse it for quiz 4. Each badge
        // must be cleared, not just left as it was, or quiz 1's badges would show on quiz 4.
        grid.getAdapter().getView(1, cell, grid);
        for (int id : badges) {
            assertNull(((ImageView) cell.findViewById(id)).getDrawable());
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // a missing file decodes to null, as on a device
    public void itemsWhoseImageFileIsMissingAreListedWithoutAPicture() {
        seedQuiz1Items(0);
        seedItem(300, 1, 0, 1, 0);
        try (SQLiteDatabase db = new ShopDbHelper(context).getWritableDatabase()) {
            // Items 54 and 300 both point at an image name with no file behind it.
            db.execSQL("Update item_data Set item_image_s='not_downloaded' where item_id in (54, 300)");
        }
        setPoints(1000, 1);
        QuizActivity quiz = openQuizList();
        tapQuiz(firstPage(quiz), 0);
        assertNull(picture(dialog(quiz).getDialog().findViewById(R.id.gridView), 0, R.id.img).getBitmap()); // bag 54

        ExchangeActivity exchange = Robolectric.buildActivity(ExchangeActivity.class).setup().get();
        idle();
        // On the exchange screen item 300, the only rare item, is the first cell and also has no
        // bitmap.
        assertNull(picture(firstPage(exchange), 0, R.id.grid_item_image).getBitmap());
    }

    @Test
    public void aBuyOrExchangeDialogTheSystemRecreatesCloses() {
        seedQuiz1Items(0);
        seedItem(300, 1, 0, 1, 0);
        setPoints(1000, 1);
        ActivityController<QuizActivity> list = Robolectric.buildActivity(QuizActivity.class).setup();
        idle();
        tapQuiz(firstPage(list.get()), 0);
        assertTrue(dialog(list.get()) instanceof AllBuyDialog);
        list.recreate(); // as on rotation
        // After recreation the buy dialog is gone rather than restored.
        assertNull(dialog(list.get()));

        ActivityController<ExchangeActivity> exchange = Robolectric.buildActivity(ExchangeActivity.class).setup();
        idle();
        GridView grid = firstPage(exchange.get());
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.exchange_btn).performClick();
        assertTrue(dialog(exchange.get()) instanceof ExchangeDialog);
        exchange.recreate();
        // The exchange dialog likewise does not survive recreation.
        assertNull(dialog(exchange.get()));
    }
}
