/*
 * Each test opens DressUpActivity through Robolectric, puts items on the doll by simple-mode taps
 * or drag-mode drops, and checks which doll layer shows an image. It then follows what the screen
 * does next: saved dolls in DollListActivity, the outfit after the photo screen, pictures saved,
 * shared or uploaded, and quiz mode. Before each test, two owned items are inserted and
 * ItemRepository is reloaded so the screen sees them. Preferences choose the girl and simple mode
 * before a screen opens, and the helpers idle the looper after each action.
 */
package com.fensafen.halcon.lululolo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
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
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import app.shop.ShopDbHelper;
import app.store.ItemRepository;

/**
 * The dress-up screen and the saved-doll list, driven as a user does. Besides the two seeded items
 * (dress 186, make 173) the catalogue holds a bought jacket (901) and shoes (902).
 */
@RunWith(RobolectricTestRunner.class)
public class DressUpActivityTest {
    /**
     * The one application context used for preferences, the database, files and intents.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void catalogue() {
        try (SQLiteDatabase db = new ShopDbHelper(app).getWritableDatabase()) {
            // Bound in order: item_id, item_category, item_image_d, item_image_s, item_image_m;
            // each item has item_number 1, buy_flag 1 (owned) and dates 20010101.
            String sql = "INSERT INTO item_data(item_id,item_category,item_number,shop_id,item_image_d,item_image_s,item_image_m,"
                    + "item_price,buy_flag,ear_flag,buy_date,buy_authority,rare_point,img_upd_date) VALUES(?,?,1,0,?,?,?,0,1,0,20010101,0,0,20010101)";
            // 901 is category 6 (the jacket) and 902 category 7 (the shoes); they show on doll
            // layers addImageView6 and addImageView7.
            db.execSQL(sql, new Object[]{901, 6, "dress01", "dress01s", "make"});
            db.execSQL(sql, new Object[]{902, 7, "make", "make_s", ""});
        }
        // Reloaded after the inserts, since the repository keeps what it read earlier.
        ItemRepository.getInstance(app).reload(app);
        // Each test starts with char_lulo unless it picks another girl.
        girl("char_lulu");
    }

    private void girl(String id) {
        // commit writes synchronously, so the value is stored before a screen opens and reads it.
        app.getSharedPreferences("Lululolo", Context.MODE_PRIVATE).edit().putString("GIRL_ID", id).commit();
    }

    private void simpleMode(boolean on) {
        // SET_SIMPLE in the default preferences chooses simple mode (tap to dress) over drag mode.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("SET_SIMPLE", on).commit();
    }

    private static void idle() {
        // idleFor advances the clock 50 ms, so messages posted with short delays also run, which a
        // plain idle would leave queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private <T extends FragmentActivity> T open(Class<T> screen, Intent intent) {
        // setup runs create, start and resume; the idle after it lets posted layout work finish
        // before the test looks at views.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    private DressUpActivity openNew() {
        // NewPeopleFlg true opens a new doll; a reopened saved doll carries false.
        return open(DressUpActivity.class, new Intent(app, DressUpActivity.class).putExtra("NewPeopleFlg", true));
    }

    private Intent nextStarted() {
        // Takes the next started intent off the application's queue, or null if there is none.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static void touch(View view, int action, float x, float y) {
        // Dispatched straight to the view, with an idle after each event, so the screen's handlers
        // run between steps.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        idle();
    }

    /** A layer of the doll that shows its item. */
    private static boolean worn(DressUpActivity screen, int layer) {
        ImageView view = screen.findViewById(layer);
        // Being visible is not enough, because a layer with no drawable shows nothing.
        return view.getVisibility() == View.VISIBLE && view.getDrawable() != null;
    }

    /** Simple mode: opens the category, taps its first item, closes the list. */
    private static void tapItem(DressUpActivity screen, int icon, int list) {
        screen.findViewById(icon).performClick();
        idle();
        ListView items = screen.findViewById(list);
        // Position 0's child exists only once the list is laid out, which the idle above allows.
        items.performItemClick(items.getChildAt(0), 0, 0);
        idle();
        screen.findViewById(R.id.delBtn).performClick();
        idle();
    }

    /** Picks up the worn item at x, y on the doll and lets it go far from her. */
    private static void dragOff(DressUpActivity screen, float x, float y) {
        View background = screen.findViewById(R.id.backgroundPic);
        // The down lands on the worn item; the move and the up 100 px to the right drop it off the
        // doll.
        touch(background, MotionEvent.ACTION_DOWN, x, y);
        touch(background, MotionEvent.ACTION_MOVE, x + 100, y);
        touch(background, MotionEvent.ACTION_UP, x + 100, y);
    }

    private static String dialogMessage(FragmentActivity screen) {
        // The screen's dialogs go under the tag "dialog", and their text is in the R.id.message
        // view.
        DialogFragment dialog = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("dialog");
        return ((TextView) dialog.getDialog().findViewById(R.id.message)).getText().toString();
    }

    private void openNamePanel(DressUpActivity screen) {
        // recordBtn opens the name panel that holds edText and the save, share and upload buttons.
        screen.findViewById(R.id.recordBtn).performClick();
        idle();
    }

    /** Names the doll Mimi on the name panel and presses one of its buttons. */
    private void nameAndPress(DressUpActivity screen, int button) {
        openNamePanel(screen);
        ((EditText) screen.findViewById(R.id.edText)).setText("Mimi");
        // No idle here: each caller idles or polls as its action needs.
        screen.findViewById(button).performClick();
    }

    @Test
    public void simpleModeTapPutsOnAndDragTakesOff() {
        simpleMode(true);
        // A new doll starts with an item on layer 5, and dragging from 120, 250 takes it off.
        DressUpActivity screen = openNew();
        assertTrue(worn(screen, R.id.addImageView5));
        dragOff(screen, 120, 250);
        assertFalse(worn(screen, R.id.addImageView5));

        // The icon05 list puts layer 5 back, and the icon07 list puts the shoes on layer 7.
        tapItem(screen, R.id.item_icon05IV, R.id.itemList_icon05);
        assertTrue(worn(screen, R.id.addImageView5));
        tapItem(screen, R.id.item_icon07IV, R.id.itemList_icon07);
        assertTrue(worn(screen, R.id.addImageView7));
    }

    @Test
    public void dragModeDropsAListItemOnTheDoll() {
        simpleMode(false);
        DressUpActivity screen = openNew();
        screen.findViewById(R.id.item_icon07IV).performClick();
        idle();
        ListView shoes = screen.findViewById(R.id.itemList_icon07);
        // a tap does nothing outside simple mode
        shoes.performItemClick(shoes.getChildAt(0), 0, 0);
        assertFalse(worn(screen, R.id.addImageView7));

        // The finger goes down at 40, 20 on the list first; the long click then starts the drag
        // from there.
        touch(shoes, MotionEvent.ACTION_DOWN, 40, 20);
        shoes.getOnItemLongClickListener().onItemLongClick(shoes, shoes.getChildAt(0), 0, 0);
        // the drag image (SHOES_DRUG_LAYOUT 160, 260 from the finger) lands on the doll at 40, 60
        touch(shoes, MotionEvent.ACTION_MOVE, -120, 320);
        touch(shoes, MotionEvent.ACTION_UP, -120, 320);
        assertTrue(worn(screen, R.id.addImageView7));

        // Dragging from 120, 320 on the background takes the shoes off again.
        dragOff(screen, 120, 320);
        assertFalse(worn(screen, R.id.addImageView7));
    }

    @Test
    public void dollIsSavedListedReopenedAndDeleted() throws Exception {
        simpleMode(true);
        // The doll is saved as char_lolo, so that switching the preference later shows the
        // reopened doll restores its own girl.
        girl("char_lolo");
        DressUpActivity screen = openNew();
        // Icon 03 opens the icon06 list, category 6, which holds jacket 901; then the shoes 902 go
        // on.
        tapItem(screen, R.id.item_icon03IV, R.id.itemList_icon06);
        tapItem(screen, R.id.item_icon07IV, R.id.itemList_icon07);
        nameAndPress(screen, R.id.listSaveBtn);
        Intent toList = null;
        // Polls up to 60 times, 50 ms apart, because the list may not have started by the first
        // idle after saving.
        for (int i = 0; i < 60 && toList == null; i++) {
            Thread.sleep(50);
            idle();
            toList = nextStarted();
        }
        assertEquals(DollListActivity.class.getName(), toList.getComponent().getClassName());

        DollListActivity list = open(DollListActivity.class, toList);
        ListView dolls = list.findViewById(R.id.ListView01);
        assertEquals(1, dolls.getCount());
        View row = dolls.getChildAt(0);
        // The row shows the saved name followed by R.string.chan.
        assertEquals("Mimi" + list.getString(R.string.chan), ((TextView) row.findViewById(R.id.name)).getText().toString());
        // jacket and shoes are drawn from their own columns, and no bag
        assertNotNull(((ImageView) row.findViewById(R.id.img7)).getDrawable());
        assertNotNull(((ImageView) row.findViewById(R.id.img8)).getDrawable());
        assertNull(((ImageView) row.findViewById(R.id.img5)).getDrawable());

        // The preference now says char_lulo, so getGirlId returning char_lolo proves the girl came
        // from the saved doll.
        girl("char_lulu");
        row.performClick();
        Intent reopen = nextStarted();
        // The default is true, so a missing extra fails too; false reopens the saved doll.
        assertFalse(reopen.getBooleanExtra("NewPeopleFlg", true));
        DressUpActivity again = open(DressUpActivity.class, reopen);
        assertTrue(worn(again, R.id.addImageView6));
        assertTrue(worn(again, R.id.addImageView7));
        assertEquals("Mimi", ((EditText) again.findViewById(R.id.edText)).getText().toString());
        assertEquals("char_lolo", again.getGirlId());

        // deleteBtn switches the list to deleting, and the row's view_btn then deletes that doll,
        // leaving 0 rows.
        list.findViewById(R.id.deleteBtn).performClick();
        idle();
        dolls.getChildAt(0).findViewById(R.id.view_btn).performClick();
        idle();
        assertEquals(0, dolls.getCount());
        list.findViewById(R.id.returnBtn).performClick();
        // Returning from the list starts the title screen.
        assertEquals(TitleViewActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void outfitComesBackFromThePhotoScreen() {
        simpleMode(true);
        DressUpActivity screen = openNew();
        // Shoes on and the layer-5 item off, so the photo screen receives an outfit unlike the
        // default.
        tapItem(screen, R.id.item_icon07IV, R.id.itemList_icon07);
        dragOff(screen, 120, 250);
        screen.findViewById(R.id.photo).performClick();
        assertEquals(SnapShotActivity.class.getName(), nextStarted().getComponent().getClassName());

        // className naming SnapShotActivity marks a return from the photo screen, which restores
        // that outfit rather than a new default doll.
        DressUpActivity back = open(DressUpActivity.class, new Intent(app, DressUpActivity.class)
                .putExtra("className", SnapShotActivity.class.getName()));
        assertTrue(worn(back, R.id.addImageView7));
        assertFalse(worn(back, R.id.addImageView5));
    }

    @Test
    public void pictureIsSavedToTheGallery() {
        // The write permission and mounted storage let the save reach MediaStore.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        DressUpActivity screen = openNew();
        openNamePanel(screen);
        screen.findViewById(R.id.pictureSaveBtn).performClick();
        idle();
        // The first insert targets the external images collection; the screen then confirms with
        // confirmInfo and hides the name panel.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                shadowOf(app.getContentResolver()).getInsertStatements().get(0).getUri());
        assertEquals(screen.getString(R.string.confirmInfo), dialogMessage(screen));
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.nameLayout).getVisibility());
    }

    @Test
    public void shareSendsThePictureToLine() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        DressUpActivity screen = openNew();
        openNamePanel(screen);
        screen.findViewById(R.id.sendLine).performClick();
        // The shared picture is written as lululolo.jpg in external storage, and the started
        // intent's data string names its file path.
        File picture = new File(Environment.getExternalStorageDirectory(), "lululolo.jpg");
        assertTrue(picture.length() > 0);
        assertEquals("line://msg/image/file://" + picture.getPath(), nextStarted().getDataString());
    }

    @Test
    public void uploadStoresTheServersUserIdAndPassword() {
        simpleMode(true);
        DressUpActivity screen = openNew();
        // Putting the shoes on makes the outfit differ from the default, which upload refuses.
        tapItem(screen, R.id.item_icon07IV, R.id.itemList_icon07);
        nameAndPress(screen, R.id.sendWeb);
        idle();
        try (SQLiteDatabase db = new ShopDbHelper(app).getReadableDatabase();
             Cursor row = db.rawQuery("select _userId, passWord from exclusive", null)) {
            assertTrue(row.moveToFirst());
            assertFalse(row.getString(0).isEmpty());
            assertFalse(row.getString(1).isEmpty());
        }
        String message = dialogMessage(screen);
        // Either the send or the login message is accepted.
        assertTrue(message.equals(screen.getString(R.string.web_send_message))
                || message.equals(screen.getString(R.string.web_login_message)));
        // sendWeb is enabled again once the upload is done.
        assertTrue(screen.findViewById(R.id.sendWeb).isEnabled());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void uploadedPictureKeepsTheHairBehindTheDollWithABagWorn() throws Exception {
        // head 903: a clear hat over a blue back layer (the hair); bag 904: clear layers
        String[] names = {"t_clear", "t_hair"};
        // Each 4×4 bitmap is filled with one colour and saved as a PNG in the files directory,
        // where the items' image names point.
        int[] colours = {Color.TRANSPARENT, Color.BLUE};
        for (int i = 0; i < names.length; i++) {
            Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(colours[i]);
            try (FileOutputStream out = new FileOutputStream(new File(app.getFilesDir(), names[i] + ".png"))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        try (SQLiteDatabase db = new ShopDbHelper(app).getWritableDatabase()) {
            String sql = "INSERT INTO item_data(item_id,item_category,item_number,shop_id,item_image_d,item_image_s,item_image_m,"
                    + "item_price,buy_flag,ear_flag,buy_date,buy_authority,rare_point,img_upd_date) VALUES(?,?,1,0,'t_clear','t_clear',?,0,1,0,20010101,0,0,20010101)";
            // Head 903 (category 1) uses t_clear for its d and s images and t_hair as
            // item_image_m; bag 904 (category 4) uses t_clear throughout.
            db.execSQL(sql, new Object[]{903, 1, "t_hair"});
            db.execSQL(sql, new Object[]{904, 4, "t_clear"});
        }
        ItemRepository.getInstance(app).reload(app);
        simpleMode(true);
        DressUpActivity screen = openNew();
        tapItem(screen, R.id.item_icon01IV, R.id.itemList_icon01);
        // Icon 08 opens the icon04 list, the bag category.
        tapItem(screen, R.id.item_icon08IV, R.id.itemList_icon04);
        nameAndPress(screen, R.id.sendWeb);
        idle();
        // data.png is the uploaded picture; blue at pixel 0, 0 shows the hair layer still drawn
        // with the bag worn.
        Bitmap uploaded = BitmapFactory.decodeFile(new File(app.getFilesDir(), "data.png").getPath());
        assertEquals(Color.BLUE, uploaded.getPixel(0, 0));
    }

    @Test
    public void lastWrongAnswerLeavesQuizModeForTheQuizList() {
        // QUIZ_ID 1 with CHALLENGE 1 opens quiz 1 with this answer as the last try.
        app.getSharedPreferences("Lululolo", Context.MODE_PRIVATE).edit().putInt("QUIZ_ID", 1).putInt("CHALLENGE", 1).commit();
        DressUpActivity screen = openNew();
        // kihon_quiz_bg is visible only in quiz mode.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.kihon_quiz_bg).getVisibility());
        // None of quiz 1's items (54, 91, 174) is in this catalogue, so the submitted outfit is
        // wrong.
        screen.findViewById(R.id.appcBtn).performClick();
        idle();
        DialogFragment judge = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("dialog");
        judge.getDialog().findViewById(R.id.quiz_ok).performClick();
        idle();
        // The last wrong answer starts QuizActivity, resets the quiz id to 0 and writes a contacts
        // row with _id -1.
        assertEquals(QuizActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(0, screen.getQuizId());
        try (SQLiteDatabase db = new ShopDbHelper(app).getReadableDatabase();
             Cursor row = db.rawQuery("select * from contacts where _id=-1", null)) {
            assertEquals(1, row.getCount());
        }
    }

    @Test
    public void uploadRefusesTheDefaultOutfit() {
        // A new doll with nothing changed is the default outfit: upload shows web_send_error and
        // stores no credentials.
        DressUpActivity screen = openNew();
        openNamePanel(screen);
        screen.findViewById(R.id.sendWeb).performClick();
        idle();
        assertEquals(screen.getString(R.string.web_send_error), dialogMessage(screen));
        try (SQLiteDatabase db = new ShopDbHelper(app).getReadableDatabase();
             Cursor row = db.rawQuery("select * from exclusive", null)) {
            assertEquals(0, row.getCount());
        }
    }
}
