package app.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.shop.ShopDbHelper;

@RunWith(RobolectricTestRunner.class)
public class ItemRepositoryTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void aQuizSlotIsFilledOnceEveryItemOfItIsCatalogued() {
        ItemRepository repository = ItemRepository.getInstance(context);
        repository.reload(context);
        // seeded quiz 1: bag 54, shoes 91, make 174
        QuizData quiz = (QuizData) new ShopDbHelper(context).getQuizzes(20150101).get(0);
        assertEquals(1, quiz.quizId);
        assertEquals("quiz_001_m", quiz.quizImage);
        assertEquals(54, quiz.bagItemId);
        assertEquals(91, quiz.shoesItemId);
        assertEquals(174, quiz.makeItemId);

        assertFalse(repository.isSlotFilled(1));

        new ShopDbHelper(context).getWritableDatabase().execSQL("INSERT INTO item_data(item_id, item_category,"
                + " shop_id, item_image_d, buy_flag, rare_point) VALUES (54, 4, 1, 'bag54', 0, 0),"
                + " (91, 7, 1, 'shoes91', 1, 0), (174, 8, 1, 'make174', 0, 0)");
        repository.reload(context);
        assertTrue(repository.isSlotFilled(1));
        assertEquals(2, repository.getAvailableSlotItems(1).size()); // the unbought two
        assertFalse(repository.isSlotFilled(2));
    }
}
