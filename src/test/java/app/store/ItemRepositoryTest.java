/*
 * Checks ItemRepository against the quizzes and items stored through ShopDbHelper. A quiz slot is
 * filled once the catalogue holds every item the quiz names, and rare items sort by rare point,
 * with ties in load order. After each change to the database the test calls reload, because the
 * repository is a shared instance holding what it last read.
 */
package app.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import app.shop.ShopDbHelper;

@RunWith(RobolectricTestRunner.class)
public class ItemRepositoryTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void aQuizSlotIsFilledOnceEveryItemOfItIsCatalogued() {
        ItemRepository repository = ItemRepository.getInstance(context);
        // Reloaded first, so the shared instance reflects this test's database rather than an
        // earlier read.
        repository.reload(context);
        // seeded quiz 1: bag 54, shoes 91, make 174
        QuizData quiz = (QuizData) new ShopDbHelper(context).getQuizzes(20150101).get(0);
        assertEquals(1, quiz.quizId);
        assertEquals("quiz_001_m", quiz.quizImage);
        assertEquals(54, quiz.bagItemId);
        assertEquals(91, quiz.shoesItemId);
        assertEquals(174, quiz.makeItemId);

        // None of the items 54, 91 or 174 is in item_data yet, so slot 1 is not filled and offers
        // nothing to buy.
        assertFalse(repository.isSlotFilled(1));
        assertTrue(repository.getAvailableSlotItems(1).isEmpty()); // none of its items to buy yet

        // Item 91 goes in already bought (buy_flag 1); items 54 and 174 are unbought.
        new ShopDbHelper(context).getWritableDatabase().execSQL("INSERT INTO item_data(item_id, item_category,"
                + " shop_id, item_image_d, buy_flag, rare_point) VALUES (54, 4, 1, 'bag54', 0, 0),"
                + " (91, 7, 1, 'shoes91', 1, 0), (174, 8, 1, 'make174', 0, 0)");
        repository.reload(context);
        assertTrue(repository.isSlotFilled(1));
        // A filled slot needs all three items present, bought or not, while only the unbought 54
        // and 174 are offered; slot 2's items were never inserted, so it stays unfilled.
        assertEquals(2, repository.getAvailableSlotItems(1).size()); // the unbought two
        assertFalse(repository.isSlotFilled(2));
    }

    @Test
    public void rareItemsAreSortedByRarePointManyOfThemEqual() {
        try (SQLiteDatabase db = new ShopDbHelper(context).getWritableDatabase()) {
            // Item i gets id 300+i, item_number i and rare point 1 for even i or 2 for odd i, so
            // there are 16 items of each point.
            for (int i = 0; i < 32; i++) { // rare points 1, 2, 1, 2, ... in load order
                db.execSQL("INSERT INTO item_data(item_id, item_category, item_number, shop_id, buy_flag, rare_point)"
                        + " VALUES (?, 1, ?, 1, 0, ?)", new Object[]{300 + i, i, 1 + i % 2});
            }
        }
        ItemRepository repository = ItemRepository.getInstance(context);
        repository.reload(context);
        List<Item> sorted = repository.getRareItems();
        assertEquals(32, sorted.size());
        // Ascending by point: the 16 point-1 items (300, 302, ... 330) fill indexes 0 to 15 and
        // 301 opens the point-2 group at 16, so ties keep load order.
        assertEquals(300, sorted.get(0).getItemId());
        assertEquals(1, sorted.get(15).getRarePoint());
        assertEquals(301, sorted.get(16).getItemId());
    }
}
