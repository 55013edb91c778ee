/*
 * Keeps the app's local SQLite store for shop points, shop items, dress-up quizzes, photo frames,
 * achievements, ad counts and login history, and syncs parts of it with a remote server over HTTP.
 * onCreate builds every table and seeds the starting rows. The other methods read or update those
 * tables; each either opens its own handle through the helper or works on a handle the caller
 * passes in. Server calls post form fields with OkHttp, and the asynchronous ones block the
 * calling thread on a Semaphore until a callback fires. syncShopPoints overwrites local points,
 * owned items, quiz clears and achievement progress from the server reply in one transaction, then
 * reloads ItemRepository so its cached items see the new buy flags.
 */
package app.shop;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;

import app.store.Achievement;
import app.store.FrameData;
import app.store.Item;
import app.store.ItemRepository;
import app.store.QuizData;

import com.fensafen.halcon.lululolo.BaseActivity;
import com.fensafen.halcon.lululolo.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Semaphore;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * ショップ・クイズ・実績などを管理するDBヘルパー
 */
public class ShopDbHelper extends SQLiteOpenHelper {
    /**
     * Name of the database file that SQLiteOpenHelper opens or creates. Every table created in
     * onCreate lives in this one file.
     */
    private static final String     DB_NAME = "personal_contacts";
    /**
     * Version passed to SQLiteOpenHelper. onUpgrade has an empty body, so raising this value runs
     * no migration and leaves existing tables as they are. onCreate only runs when the file does
     * not exist yet.
     */
    private static final int        DB_VERSION = 1;

    /**
     * Endpoint read by both checkServerFlag and loadServerFlag. The first compares the reply body
     * with the string 1; the second parses the body as an int and returns it.
     */
    private static final String FLAG_URL = "https://points.example/client/app/datashift/getflag.php";
    /**
     * Endpoint whose comma-separated reply syncShopPoints splits into points, owned item ids, flag
     * values, MemberFlag, quiz results and achievement results.
     */
    private static final String LOAD_POINT_URL = "https://points.example/client/app/loadpoint.php";
    /**
     * Endpoint that updateDataShiftFlag posts to, with the extra FLAG field, whenever the
     * data-shift value passed in is anything other than 1.
     */
    private static final String INIT_FLAG_URL = "https://points.example/client/app/datashift/initflag.php";
    /**
     * Points addShopBonus adds for one rewarded ad watched to the end.
     */
    private static final int SHOP_BONUS_POINT = 10;

    /**
     * Kept for three uses: the default-preferences lookup at the end of onCreate, the resource
     * lookups in getCharacterImages, and every ItemRepository.getInstance call.
     */
    private final Context context;

    public ShopDbHelper(Context context) {
        // A null CursorFactory makes SQLiteOpenHelper build cursors of the default type. The
        // stored context is also what the helper uses to locate the database file.
        super(context, DB_NAME, null, DB_VERSION);
        this.context = context;
    }

    /**
     * The body is empty, so an upgrade keeps the old schema and data untouched. A table added to
     * onCreate would only appear in a database that is being created fresh.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion,
                          int newVersion) {
    }

    /**
     * SQLiteOpenHelper runs this once, when the database file is first created, inside a
     * transaction it opens for the purpose. Each RuntimeException thrown below therefore aborts
     * the whole creation and rolls it back. Every table uses create if not exists, and every seed
     * is guarded by a row count, so each step also copes with a table that already holds rows.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // A single loop counter, reused by every seeding loop in this method.
        int i;
        db.execSQL( "create table if not exists musiccontroller( _id integer primary key , musicstatus  varchar )" );
        //contactsテーブルの作成
        db.execSQL("create table if not exists contacts (_id integer primary key,backgroundid integer,"
                + "filename varchar,createdate varchar,peoplename varchar,headflg integer,shirtflg integer,"
                + "pantsflg integer,bagflg integer,dressflg integer,jacketflg integer,shoesflg integer,underwear varchar,character varchar,"
                + "webStatus varchar,_userId varchar,passWord varchar,number varchar,"
                + "buy_item01 varchar,buy_item02 varchar,buy_item03 varchar,buy_item04  varchar )");

        //カウントテーブル作成
        db.execSQL("create table if not exists count_table ( _counutId integer primary key , "
                + "totalCount  varchar ,buy_item01  varchar,buy_item02  varchar, buy_item03  varchar, buy_item04  varchar )");
        //初期化フラグテーブル作成
        db.execSQL("create table if not exists init_flag_info( init_flag integer primary key )");

        //exclusiveテーブル作成
        db.execSQL("create table if not exists exclusive ( _userId varchar , passWord  varchar )");


        //アイテムテーブル作成（空なら初期アイテムを追加する）
        db.execSQL("create table if not exists item_data "
                + "( item_id integer primary key ,item_category integer,item_number integer,shop_id integer,item_image_d varchar,item_image_s varchar,"
                + "item_image_m varchar,item_price integer,buy_flag integer,ear_flag integer,buy_date integer, buy_authority integer,rare_point integer,img_upd_date integer,"
                + "agitate_ptn integer,sale_date_from integer,sale_date_to integer,discount_rate integer,additional_discount integer)");
        // Only item_id is selected because the query exists just to count rows. An empty item_data
        // table gets the two starter items.
        String[] COLUMN1 = new String[]{"item_id"};
        try {
            Cursor cursor = db.query("item_data", COLUMN1, null, null, null, null, null);
            // Seeding happens only when the table has no rows, so this block never overwrites
            // items or purchases that are already stored.
            if (cursor.getCount() < 1) {
                // Both starter rows have shop_id 0 and buy_flag 1. syncShopPoints treats shop_id 0
                // as free and sets buy_flag back to 1 for every such row, so these items stay
                // owned after each server sync. The two optional discount columns are left out of
                // the insert, so they stay null.
                String sql1 = "INSERT INTO item_data(item_id,item_category,item_number,shop_id,item_image_d,item_image_s,item_image_m,item_price,buy_flag,ear_flag,buy_date,buy_authority,rare_point,img_upd_date)" + " VALUES('186','5','1','0','dress01','dress01s','','0',1,1,20010101,0,0,20010101);";
                String sql2 = "INSERT INTO item_data(item_id,item_category,item_number,shop_id,item_image_d,item_image_s,item_image_m,item_price,buy_flag,ear_flag,buy_date,buy_authority,rare_point,img_upd_date)" + " VALUES('173','8','1','0','make','make_s','','0',1,1,20010101,0,0,20010101);";

                // Runs the two statements in order by indexing a fresh two-element array with i,
                // which takes the values 0 and then 1.
                for (i = 0; i < 2; i++) {
                    db.execSQL(new String[]{sql1, sql2}[i]);
                }
            }
            // This close runs only on the normal path. An exception skips it and is turned into a
            // RuntimeException below.
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            // Rethrowing aborts onCreate, so the creation transaction rolls back instead of
            // leaving a half-seeded database. The original exception is only printed; it is not
            // attached as the cause.
            throw new RuntimeException();
        }


        //出題クイズテーブル作成
        db.execSQL("create table if not exists quiz_data ( quiz_id integer primary key ,"
                + "clear_flg integer,clear_point integer,quiz_image varchar,quiz_image_s varchar,"
                + "delivery_date integer,head_item_id integer,shut_item_id integer,pants_item_id integer,bag_item_id integer,dress_item_id integer,jacket_item_id integer,shoes_item_id integer,make_item_id integer);");
        // The same count-only query pattern as for items. It decides whether the first block of 90
        // quizzes is inserted.
        String[] COLUMN3 = new String[]{"quiz_id"};
        try {
            Cursor cursor= db.query("quiz_data", COLUMN3, null, null, null, null, null);
            if (cursor.getCount() < 1) {
                // Every seeded quiz starts with clear_flg 0. It names one item id per slot, in the
                // order head, shut, pants, bag, dress, jacket, shoes and make. clear_point is what
                // applyQuizClear later adds to shop_point when the quiz is solved: 10 for most
                // rows and 20 for a few.
                String sql11 = "INSERT INTO quiz_data(quiz_id, clear_flg, clear_point, quiz_image, quiz_image_s, delivery_date, head_item_id, shut_item_id, pants_item_id, bag_item_id, dress_item_id, jacket_item_id, shoes_item_id, make_item_id)" +
                        " VALUES(1,0,10,'quiz_001_m','quiz_001_s',20150101,0,0,0,54,0,0,91,174);";
                String sql12 = "INSERT INTO quiz_data(quiz_id, clear_flg, clear_point, quiz_image, quiz_image_s, delivery_date, head_item_id, shut_item_id, pants_item_id, bag_item_id, dress_item_id, jacket_item_id, shoes_item_id, make_item_id)" +
                        " VALUES(2,0,10,'quiz_002_m','quiz_002_s',20150620,118,63,149,34,0,0,90,173);";
                String sql13 = "INSERT INTO quiz_data(quiz_id, clear_flg, clear_point, quiz_image, quiz_image_s, delivery_date, head_item_id, shut_item_id, pants_item_id, bag_item_id, dress_item_id, jacket_item_id, shoes_item_id, make_item_id)" +
                        " VALUES(3,0,10,'quiz_003_m','quiz_003_s',20151201,128,0,0,0,0,3,95,173);";
                String sql14 = "INSERT INTO quiz_data(quiz_id, clear_flg, clear_point, quiz_image, quiz_image_s, delivery_date, head_item_id, shut_item_id, pants_item_id, bag_item_id, dress_item_id, jacket_item_id, shoes_item_id, make_item_id)" +
                        " VALUES(4,0,10,'quiz_004_m','quiz_004_s',20150101,122,70,0,0,0,0,107,173);";
                String sql15 = "INSERT INTO quiz_data(quiz_id, clear_flg, clear_point, quiz_image, quiz_image_s, delivery_date, head_item_id, shut_item_id, pants_item_id, bag_item_id, dress_item_id, jacket_item_id, shoes_item_id, make_item_id)" +
                        " VALUES(5,0,10,'quiz_005_m','quiz_005_s',20151015,121,0,0,53,191,0,0,173);";
                String sql16 = "INSERT INTO quiz_data(quiz_id, clear_flg, clear_point, quiz_image, quiz_image_s, delivery_date, head_item_id, shut_item_id, pants_item_id, bag_item_id, dress_item_id, jacket_item_id, shoes_item_id, make_item_id)" +
                        " VALUES(6,0,10,'quiz_006_m','quiz_006_s',20150101,134,0,0,0,0,4,109,173);";
                String sql17 = "INSERT INTO quiz_data(quiz_id, clear_flg, clear_point, quiz_image, quiz_image_s, delivery_date, head_item_id, shut_item_id, pants_item_id, bag_item_id, dress_item_id, jacket_item_id, shoes_item_id, make_item_id)" +
                        " VALUES(7,0,10,'quiz_007_m','quiz_007_s',20150101,112,59,170,0,0,0,91,173);";
                String sql18 = "INSERT INTO quiz_data(quiz_id, clear_flg, clear_point, quiz_image, quiz_image_s, delivery_date, head_item_id, shut_item_id, pants_item_id, bag_item_id, dress_item_id, jacket_item_id, shoes_item_id, make_item_id)" +
                        " VALUES(8,0,10,'quiz_008_m','quiz_008_s',20150101,135,0,0,37,201,0,102,173);";
                String sql19 = "INSERT INTO quiz_data(quiz_id, clear_flg, clear_point, quiz_image, quiz_image_s, delivery_date, head_item_id, shut_item_id, pants_item_id, bag_item_id, dress_item_id, jacket_item_id, shoes_item_id, make_item_id)" +
                        " VALUES(9,0,10,'quiz_009_m','quiz_009_s',20150620,0,0,0,49,206,0,108,173);";
                String sql20 = "INSERT INTO quiz_data(quiz_id, clear_flg, clear_point, quiz_image, quiz_image_s, delivery_date, head_item_id, shut_item_id, pants_item_id, bag_item_id, dress_item_id, jacket_item_id, shoes_item_id, make_item_id)" +
                        " VALUES(10,0,10,'quiz_010_m','quiz_010_s',20150101,0,0,0,0,210,0,88,175);";
                String sql21 = "INSERT INTO quiz_data(quiz_id, clear_flg, clear_point, quiz_image, quiz_image_s, delivery_date, head_item_id, shut_item_id, pants_item_id, bag_item_id, dress_item_id, jacket_item_id, shoes_item_id, make_item_id)" +
                        " VALUES(11,0,20,'quiz_011_m','quiz_011_s',20150101,117,0,150,0,0,31,0,173);";
                String sql22 = "INSERT INTO quiz_data(quiz_id, clear_flg, clear_point, quiz_image, quiz_image_s, delivery_date, head_item_id, shut_item_id, pants_item_id, bag_item_id, dress_item_id, jacket_item_id, shoes_item_id, make_item_id)" +
                        " VALUES(12,0,10,'quiz_012_m','quiz_012_s',20150101,133,0,154,39,0,0,0,173);";
                String sql23 = "INSERT INTO quiz_data(quiz_id, clear_flg, clear_point, quiz_image, quiz_image_s, delivery_date, head_item_id, shut_item_id, pants_item_id, bag_item_id, dress_item_id, jacket_item_id, shoes_item_id, make_item_id)" +
                        " VALUES(13,0,10,'quiz_013_m','quiz_013_s',20150101,142,62,147,38,0,0,0,173);";
                String sql24 = "INSERT INTO quiz_data(quiz_id, clear_flg, clear_point, quiz_image, quiz_image_s, delivery_date, head_item_id, shut_item_id, pants_item_id, bag_item_id, dress_item_id, jacket_item_id, shoes_item_id, make_item_id)" +
                        " VALUES(14,0,10,'quiz_014_m','quiz_014_s',20151015,131,0,0,0,0,0,103,182);";
                String sql25 = "INSERT INTO quiz_data(quiz_id, clear_flg, clear_point, quiz_image, quiz_image_s, delivery_date, head_item_id, shut_item_id, pants_item_id, bag_item_id, dress_item_id, jacket_item_id, shoes_item_id, make_item_id)" +
                        " VALUES(15,0,10,'quiz_015_m','quiz_015_s',20150101,133,0,0,0,193,0,0,180);";
                String sql26 = "INSERT INTO quiz_data(quiz_id, clear_flg, clear_point, quiz_image, quiz_image_s, delivery_date, head_item_id, shut_item_id, pants_item_id, bag_item_id, dress_item_id, jacket_item_id, shoes_item_id, make_item_id)" +
                        " VALUES(16,0,10,'quiz_016_m','quiz_016_s',20150101,138,68,146,0,0,0,94,173);";
                String sql27 = "INSERT INTO quiz_data(quiz_id, clear_flg, clear_point, quiz_image, quiz_image_s, delivery_date, head_item_id, shut_item_id, pants_item_id, bag_item_id, dress_item_id, jacket_item_id, shoes_item_id, make_item_id)" +
                        " VALUES(17,0,10,'quiz_017_m','quiz_017_s',20151201,126,0,0,43,210,0,0,181);";
                String sql28 = "INSERT INTO quiz_data(quiz_id, clear_flg, clear_point, quiz_image, quiz_image_s, delivery_date, head_item_id, shut_item_id, pants_item_id, bag_item_id, dress_item_id, jacket_item_id, shoes_item_id, make_item_id)" +
                        " VALUES(18,0,10,'quiz_018_m','quiz_018_s',20150101,139,75,0,45,0,0,0,173);";
                String sql29 = "INSERT INTO quiz_data(quiz_id, clear_flg, clear_point, quiz_image, quiz_image_s, delivery_date, head_item_id, shut_item_id, pants_item_id, bag_item_id, dress_item_id, jacket_item_id, shoes_item_id, make_item_id)" +
                        " VALUES(19,0,10,'quiz_019_m','quiz_019_s',20150101,0,0,161,36,0,20,0,173);";
                String sql30 = "INSERT INTO quiz_data(quiz_id, clear_flg, clear_point, quiz_image, quiz_image_s, delivery_date, head_item_id, shut_item_id, pants_item_id, bag_item_id, dress_item_id, jacket_item_id, shoes_item_id, make_item_id)" +
                        " VALUES(20,0,10,'quiz_020_m','quiz_020_s',20150101,0,61,0,42,0,0,96,175);";
                String sql31 = "INSERT INTO quiz_data(quiz_id, clear_flg, clear_point, quiz_image, quiz_image_s, delivery_date, head_item_id, shut_item_id, pants_item_id, bag_item_id, dress_item_id, jacket_item_id, shoes_item_id, make_item_id)" +
                        " VALUES(21,0,20,'quiz_021_m','quiz_021_s',20150425,140,0,164,0,0,12,100,173);";
                String sql32 = "INSERT INTO quiz_data(quiz_id, clear_flg, clear_point, quiz_image, quiz_image_s, delivery_date, head_item_id, shut_item_id, pants_item_id, bag_item_id, dress_item_id, jacket_item_id, shoes_item_id, make_item_id)" +
                        " VALUES(22,0,20,'quiz_022_m','quiz_022_s',20150425,127,58,144,0,0,0,86,173);";
                String sql33 = "INSERT INTO quiz_data(quiz_id, clear_flg, clear_point, quiz_image, quiz_image_s, delivery_date, head_item_id, shut_item_id, pants_item_id, bag_item_id, dress_item_id, jacket_item_id, shoes_item_id, make_item_id)" +
                        " VALUES(23,0,10,'quiz_023_m','quiz_023_s',20150425,132,77,148,0,0,0,107,173);";
                String sql34 = "INSERT INTO quiz_data(quiz_id, clear_flg, clear_point, quiz_image, quiz_image_s, delivery_date, head_item_id, shut_item_id, pants_item_id, bag_item_id, dress_item_id, jacket_item_id, shoes_item_id, make_item_id)" +
                        " VALUES(24,0,10,'quiz_024_m','quiz_024_s',20150425,124,0,0,0,195,0,101,173);";
                String sql35 = "INSERT INTO quiz_data(quiz_id, clear_flg, clear_point, quiz_image, quiz_image_s, delivery_date, head_item_id, shut_item_id, pants_item_id, bag_item_id, dress_item_id, jacket_item_id, shoes_item_id, make_item_id)" +
                        " VALUES(25,0,10,'quiz_025_m','quiz_025_s',20150425,0,0,0,0,194,0,105,179);";
                String sql36 = "INSERT INTO quiz_data(quiz_id, clear_flg, clear_point, quiz_image, quiz_image_s, delivery_date, head_item_id, shut_item_id, pants_item_id, bag_item_id, dress_item_id, jacket_item_id, shoes_item_id, make_item_id)" +
                        " VALUES(26,0,10,'quiz_026_m','quiz_026_s',20150425,135,78,0,0,0,0,97,173);";
                String sql37 = "INSERT INTO quiz_data(quiz_id, clear_flg, clear_point, quiz_image, quiz_image_s, delivery_date, head_item_id, shut_item_id, pants_item_id, bag_item_id, dress_item_id, jacket_item_id, shoes_item_id, make_item_id)" +
                        " VALUES(27,0,10,'quiz_027_m','quiz_027_s',20150620,0,0,0,52,208,0,90,173);";
                String sql38 = "INSERT INTO quiz_data(quiz_id, clear_flg, clear_point, quiz_image, quiz_image_s, delivery_date, head_item_id, shut_item_id, pants_item_id, bag_item_id, dress_item_id, jacket_item_id, shoes_item_id, make_item_id)" +
                        " VALUES(28,0,10,'quiz_028_m','quiz_028_s',20150425,0,75,148,53,0,0,0,173);";
                String sql39 = "INSERT INTO quiz_data(quiz_id, clear_flg, clear_point, quiz_image, quiz_image_s, delivery_date, head_item_id, shut_item_id, pants_item_id, bag_item_id, dress_item_id, jacket_item_id, shoes_item_id, make_item_id)" +
                        " VALUES(29,0,10,'quiz_029_m','quiz_029_s',20150620,0,79,165,54,0,0,90,173);";
                String sql40 = "INSERT INTO quiz_data(quiz_id, clear_flg, clear_point, quiz_image, quiz_image_s, delivery_date, head_item_id, shut_item_id, pants_item_id, bag_item_id, dress_item_id, jacket_item_id, shoes_item_id, make_item_id)" +
                        " VALUES(30,0,10,'quiz_030_m','quiz_030_s',20150425,120,0,145,0,0,5,93,173);";
                String sql41 = "INSERT INTO quiz_data(quiz_id, clear_flg, clear_point, quiz_image, quiz_image_s, delivery_date, head_item_id, shut_item_id, pants_item_id, bag_item_id, dress_item_id, jacket_item_id, shoes_item_id, make_item_id)" +
                        " VALUES(31,0,10,'quiz_031_m','quiz_031_s',20150425,0,0,0,57,207,0,0,183);";
                String sql42 = "INSERT INTO quiz_data(quiz_id, clear_flg, clear_point, quiz_image, quiz_image_s, delivery_date, head_item_id, shut_item_id, pants_item_id, bag_item_id, dress_item_id, jacket_item_id, shoes_item_id, make_item_id)" +
                        " VALUES(32,0,10,'quiz_032_m','quiz_032_s',20150620,118,0,0,44,0,0,0,180);";
                String sql43 = "INSERT INTO quiz_data(quiz_id, clear_flg, clear_point, quiz_image, quiz_image_s, delivery_date, head_item_id, shut_item_id, pants_item_id, bag_item_id, dress_item_id, jacket_item_id, shoes_item_id, make_item_id)" +
                        " VALUES(33,0,10,'quiz_033_m','quiz_033_s',20150425,133,0,0,0,0,26,103,173);";
                String sql44 = "INSERT INTO quiz_data(quiz_id, clear_flg, clear_point, quiz_image, quiz_image_s, delivery_date, head_item_id, shut_item_id, pants_item_id, bag_item_id, dress_item_id, jacket_item_id, shoes_item_id, make_item_id)" +
                        " VALUES(34,0,10,'quiz_034_m','quiz_034_s',20150620,118,0,0,34,0,0,0,181);";
                String sql45 = "INSERT INTO quiz_data(quiz_id, clear_flg, clear_point, quiz_image, quiz_image_s, delivery_date, head_item_id, shut_item_id, pants_item_id, bag_item_id, dress_item_id, jacket_item_id, shoes_item_id, make_item_id)" +
                        " VALUES(35,0,10,'quiz_035_m','quiz_035_s',20150425,132,0,157,0,0,0,102,173);";
                String sql46 = "INSERT INTO quiz_data(quiz_id, clear_flg, clear_point, quiz_image, quiz_image_s, delivery_date, head_item_id, shut_item_id, pants_item_id, bag_item_id, dress_item_id, jacket_item_id, shoes_item_id, make_item_id)" +
                        " VALUES(36,0,10,'quiz_036_m','quiz_036_s',20150523,141,64,0,43,0,0,0,173);";
                String sql47 = "INSERT INTO quiz_data(quiz_id, clear_flg, clear_point, quiz_image, quiz_image_s, delivery_date, head_item_id, shut_item_id, pants_item_id, bag_item_id, dress_item_id, jacket_item_id, shoes_item_id, make_item_id)" +
                        " VALUES(37,0,10,'quiz_037_m','quiz_037_s',20150425,112,59,170,0,0,0,0,173);";
                String sql48 = "INSERT INTO quiz_data(quiz_id, clear_flg, clear_point, quiz_image, quiz_image_s, delivery_date, head_item_id, shut_item_id, pants_item_id, bag_item_id, dress_item_id, jacket_item_id, shoes_item_id, make_item_id)" +
                        " VALUES(38,0,10,'quiz_038_m','quiz_038_s',20151201,126,82,151,0,0,3,0,173);";
                String sql49 = "INSERT INTO quiz_data(quiz_id, clear_flg, clear_point, quiz_image, quiz_image_s, delivery_date, head_item_id, shut_item_id, pants_item_id, bag_item_id, dress_item_id, jacket_item_id, shoes_item_id, make_item_id)" +
                        " VALUES(39,0,10,'quiz_039_m','quiz_039_s',20150425,0,68,0,0,0,0,92,180);";
                String sql50 = "INSERT INTO quiz_data(quiz_id, clear_flg, clear_point, quiz_image, quiz_image_s, delivery_date, head_item_id, shut_item_id, pants_item_id, bag_item_id, dress_item_id, jacket_item_id, shoes_item_id, make_item_id)" +
                        " VALUES(40,0,10,'quiz_040_m','quiz_040_s',20150425,0,76,0,40,0,0,105,173);";
                String sql51 = "INSERT INTO quiz_data(quiz_id, clear_flg, clear_point, quiz_image, quiz_image_s, delivery_date, head_item_id, shut_item_id, pants_item_id, bag_item_id, dress_item_id, jacket_item_id, shoes_item_id, make_item_id)" +
                        " VALUES(41,0,10,'quiz_041_m','quiz_041_s',20150523,0,78,152,0,0,0,0,176);";
                String sql52 = "INSERT INTO quiz_data(quiz_id, clear_flg, clear_point, quiz_image, quiz_image_s, delivery_date, head_item_id, shut_item_id, pants_item_id, bag_item_id, dress_item_id, jacket_item_id, shoes_item_id, make_item_id)" +
                        " VALUES(42,0,10,'quiz_042_m','quiz_042_s',20150523,139,0,156,45,0,0,0,173);";
                String sql53 = "INSERT INTO quiz_data(quiz_id, clear_flg, clear_point, quiz_image, quiz_image_s, delivery_date, head_item_id, shut_item_id, pants_item_id, bag_item_id, dress_item_id, jacket_item_id, shoes_item_id, make_item_id)" +
                        " VALUES(43,0,10,'quiz_043_m','quiz_043_s',20150523,134,0,153,0,0,17,0,173);";
                String sql54 = "INSERT INTO quiz_data(quiz_id, clear_flg, clear_point, quiz_image, quiz_image_s, delivery_date, head_item_id, shut_item_id, pants_item_id, bag_item_id, dress_item_id, jacket_item_id, shoes_item_id, make_item_id)" +
                        " VALUES(44,0,20,'quiz_044_m','quiz_044_s',20150523,138,0,0,0,204,0,90,173);";
                String sql55 = "INSERT INTO quiz_data(quiz_id, clear_flg, clear_point, quiz_image, quiz_image_s, delivery_date, head_item_id, shut_item_id, pants_item_id, bag_item_id, dress_item_id, jacket_item_id, shoes_item_id, make_item_id)" +
                        " VALUES(45,0,10,'quiz_045_m','quiz_045_s',20151201,0,66,155,0,0,0,97,173);";
                String sql56 = "INSERT INTO quiz_data(quiz_id, clear_flg, clear_point, quiz_image, quiz_image_s, delivery_date, head_item_id, shut_item_id, pants_item_id, bag_item_id, dress_item_id, jacket_item_id, shoes_item_id, make_item_id)" +
                        " VALUES(46,0,10,'quiz_046_m','quiz_046_s',20150523,137,0,159,41,0,27,100,173);";
                String sql57 = "INSERT INTO quiz_data(quiz_id, clear_flg, clear_point, quiz_image, quiz_image_s, delivery_date, head_item_id, shut_item_id, pants_item_id, bag_item_id, dress_item_id, jacket_item_id, shoes_item_id, make_item_id)" +
                        " VALUES(47,0,10,'quiz_047_m','quiz_047_s',20150620,0,83,172,50,0,0,90,173);";
                String sql58 = "INSERT INTO quiz_data(quiz_id, clear_flg, clear_point, quiz_image, quiz_image_s, delivery_date, head_item_id, shut_item_id, pants_item_id, bag_item_id, dress_item_id, jacket_item_id, shoes_item_id, make_item_id)" +
                        " VALUES(48,0,10,'quiz_048_m','quiz_048_s',20150523,0,72,163,57,0,0,0,173);";
                String sql59 = "INSERT INTO quiz_data(quiz_id, clear_flg, clear_point, quiz_image, quiz_image_s, delivery_date, head_item_id, shut_item_id, pants_item_id, bag_item_id, dress_item_id, jacket_item_id, shoes_item_id, make_item_id)" +
                        " VALUES(49,0,20,'quiz_049_m','quiz_049_s',20150523,114,0,0,44,209,0,0,173);";
                String sql60 = "INSERT INTO quiz_data(quiz_id, clear_flg, clear_point, quiz_image, quiz_image_s, delivery_date, head_item_id, shut_item_id, pants_item_id, bag_item_id, dress_item_id, jacket_item_id, shoes_item_id, make_item_id)" +
                        " VALUES(50,0,10,'quiz_050_m','quiz_050_s',20150523,132,0,0,0,199,0,0,175);";
                String sql61 = "INSERT INTO quiz_data(quiz_id, clear_flg, clear_point, quiz_image, quiz_image_s, delivery_date, head_item_id, shut_item_id, pants_item_id, bag_item_id, dress_item_id, jacket_item_id, shoes_item_id, make_item_id)" +
                        " VALUES(51,0,20,'quiz_051_m','quiz_051_s',20150627,116,0,0,0,209,0,111,173);";
                String sql62 = "INSERT INTO quiz_data(quiz_id, clear_flg, clear_point, quiz_image, quiz_image_s, delivery_date, head_item_id, shut_item_id, pants_item_id, bag_item_id, dress_item_id, jacket_item_id, shoes_item_id, make_item_id)" +
                        " VALUES(52,0,10,'quiz_052_m','quiz_052_s',20150627,125,0,0,0,0,5,93,173);";
                String sql63 = "INSERT INTO quiz_data(quiz_id, clear_flg, clear_point, quiz_image, quiz_image_s, delivery_date, head_item_id, shut_item_id, pants_item_id, bag_item_id, dress_item_id, jacket_item_id, shoes_item_id, make_item_id)" +
                        " VALUES(53,0,10,'quiz_053_m','quiz_053_s',20150523,138,0,0,0,196,0,0,175);";
                String sql64 = "INSERT INTO quiz_data(quiz_id, clear_flg, clear_point, quiz_image, quiz_image_s, delivery_date, head_item_id, shut_item_id, pants_item_id, bag_item_id, dress_item_id, jacket_item_id, shoes_item_id, make_item_id)" +
                        " VALUES(54,0,10,'quiz_054_m','quiz_054_s',20150627,0,65,0,48,0,0,105,173);";
                String sql65 = "INSERT INTO quiz_data(quiz_id, clear_flg, clear_point, quiz_image, quiz_image_s, delivery_date, head_item_id, shut_item_id, pants_item_id, bag_item_id, dress_item_id, jacket_item_id, shoes_item_id, make_item_id)" +
                        " VALUES(55,0,10,'quiz_055_m','quiz_055_s',20150620,118,0,0,54,211,0,94,173);";
                String sql66 = "INSERT INTO quiz_data(quiz_id, clear_flg, clear_point, quiz_image, quiz_image_s, delivery_date, head_item_id, shut_item_id, pants_item_id, bag_item_id, dress_item_id, jacket_item_id, shoes_item_id, make_item_id)" +
                        " VALUES(56,0,10,'quiz_056_m','quiz_056_s',20150627,129,0,0,0,212,0,87,173);";
                String sql67 = "INSERT INTO quiz_data(quiz_id, clear_flg, clear_point, quiz_image, quiz_image_s, delivery_date, head_item_id, shut_item_id, pants_item_id, bag_item_id, dress_item_id, jacket_item_id, shoes_item_id, make_item_id)" +
                        " VALUES(57,0,10,'quiz_057_m','quiz_057_s',20150523,0,0,0,46,200,0,110,173);";
                String sql68 = "INSERT INTO quiz_data(quiz_id, clear_flg, clear_point, quiz_image, quiz_image_s, delivery_date, head_item_id, shut_item_id, pants_item_id, bag_item_id, dress_item_id, jacket_item_id, shoes_item_id, make_item_id)" +
                        " VALUES(58,0,10,'quiz_058_m','quiz_058_s',20150627,132,0,0,35,199,0,102,173);";
                String sql69 = "INSERT INTO quiz_data(quiz_id, clear_flg, clear_point, quiz_image, quiz_image_s, delivery_date, head_item_id, shut_item_id, pants_item_id, bag_item_id, dress_item_id, jacket_item_id, shoes_item_id, make_item_id)" +
                        " VALUES(59,0,10,'quiz_059_m','quiz_059_s',20150627,0,0,0,36,196,30,0,173);";
                String sql70 = "INSERT INTO quiz_data(quiz_id, clear_flg, clear_point, quiz_image, quiz_image_s, delivery_date, head_item_id, shut_item_id, pants_item_id, bag_item_id, dress_item_id, jacket_item_id, shoes_item_id, make_item_id)" +
                        " VALUES(60,0,10,'quiz_060_m','quiz_060_s',20150627,133,0,0,0,0,20,111,173);";
                String sql71 = "INSERT INTO quiz_data(quiz_id, clear_flg, clear_point, quiz_image, quiz_image_s, delivery_date, head_item_id, shut_item_id, pants_item_id, bag_item_id, dress_item_id, jacket_item_id, shoes_item_id, make_item_id)" +
                        " VALUES(61,0,10,'quiz_061_m','quiz_061_s',20150731,0,0,0,35,0,11,92,181);";
                String sql72 = "INSERT INTO quiz_data(quiz_id, clear_flg, clear_point, quiz_image, quiz_image_s, delivery_date, head_item_id, shut_item_id, pants_item_id, bag_item_id, dress_item_id, jacket_item_id, shoes_item_id, make_item_id)" +
                        " VALUES(62,0,10,'quiz_062_m','quiz_062_s',20151201,0,83,0,49,0,0,0,180);";
                String sql73 = "INSERT INTO quiz_data(quiz_id, clear_flg, clear_point, quiz_image, quiz_image_s, delivery_date, head_item_id, shut_item_id, pants_item_id, bag_item_id, dress_item_id, jacket_item_id, shoes_item_id, make_item_id)" +
                        " VALUES(63,0,10,'quiz_063_m','quiz_063_s',20150931,134,0,0,0,0,6,96,173);";
                String sql74 = "INSERT INTO quiz_data(quiz_id, clear_flg, clear_point, quiz_image, quiz_image_s, delivery_date, head_item_id, shut_item_id, pants_item_id, bag_item_id, dress_item_id, jacket_item_id, shoes_item_id, make_item_id)" +
                        " VALUES(64,0,20,'quiz_064_m','quiz_064_s',20150731,0,0,0,50,0,14,99,173);";
                String sql75 = "INSERT INTO quiz_data(quiz_id, clear_flg, clear_point, quiz_image, quiz_image_s, delivery_date, head_item_id, shut_item_id, pants_item_id, bag_item_id, dress_item_id, jacket_item_id, shoes_item_id, make_item_id)" +
                        " VALUES(65,0,10,'quiz_065_m','quiz_065_s',20150731,0,73,159,49,0,13,100,173);";
                String sql76 = "INSERT INTO quiz_data(quiz_id, clear_flg, clear_point, quiz_image, quiz_image_s, delivery_date, head_item_id, shut_item_id, pants_item_id, bag_item_id, dress_item_id, jacket_item_id, shoes_item_id, make_item_id)" +
                        " VALUES(66,0,10,'quiz_066_m','quiz_066_s',20150431,130,80,167,0,0,0,0,173);";
                String sql77 = "INSERT INTO quiz_data(quiz_id, clear_flg, clear_point, quiz_image, quiz_image_s, delivery_date, head_item_id, shut_item_id, pants_item_id, bag_item_id, dress_item_id, jacket_item_id, shoes_item_id, make_item_id)" +
                        " VALUES(67,0,10,'quiz_067_m','quiz_067_s',20150731,0,83,169,0,0,0,92,173);";
                String sql78 = "INSERT INTO quiz_data(quiz_id, clear_flg, clear_point, quiz_image, quiz_image_s, delivery_date, head_item_id, shut_item_id, pants_item_id, bag_item_id, dress_item_id, jacket_item_id, shoes_item_id, make_item_id)" +
                        " VALUES(68,0,10,'quiz_068_m','quiz_068_s',20150731,0,0,0,54,0,8,93,173);";
                String sql79 = "INSERT INTO quiz_data(quiz_id, clear_flg, clear_point, quiz_image, quiz_image_s, delivery_date, head_item_id, shut_item_id, pants_item_id, bag_item_id, dress_item_id, jacket_item_id, shoes_item_id, make_item_id)" +
                        " VALUES(69,0,10,'quiz_069_m','quiz_069_s',20150620,0,63,149,54,0,0,0,181);";
                String sql80 = "INSERT INTO quiz_data(quiz_id, clear_flg, clear_point, quiz_image, quiz_image_s, delivery_date, head_item_id, shut_item_id, pants_item_id, bag_item_id, dress_item_id, jacket_item_id, shoes_item_id, make_item_id)" +
                        " VALUES(70,0,10,'quiz_070_m','quiz_070_s',20150731,0,60,0,48,0,0,0,178);";
                String sql81 = "INSERT INTO quiz_data(quiz_id, clear_flg, clear_point, quiz_image, quiz_image_s, delivery_date, head_item_id, shut_item_id, pants_item_id, bag_item_id, dress_item_id, jacket_item_id, shoes_item_id, make_item_id)" +
                        " VALUES(71,0,20,'quiz_071_m','quiz_071_s',20150829,116,0,0,56,0,33,0,173);";
                String sql82 = "INSERT INTO quiz_data(quiz_id, clear_flg, clear_point, quiz_image, quiz_image_s, delivery_date, head_item_id, shut_item_id, pants_item_id, bag_item_id, dress_item_id, jacket_item_id, shoes_item_id, make_item_id)" +
                        " VALUES(72,0,20,'quiz_072_m','quiz_072_s',20150829,140,0,0,52,0,25,109,173);";
                String sql83 = "INSERT INTO quiz_data(quiz_id, clear_flg, clear_point, quiz_image, quiz_image_s, delivery_date, head_item_id, shut_item_id, pants_item_id, bag_item_id, dress_item_id, jacket_item_id, shoes_item_id, make_item_id)" +
                        " VALUES(73,0,10,'quiz_073_m','quiz_073_s',20150829,0,0,0,56,197,0,107,173);";
                String sql84 = "INSERT INTO quiz_data(quiz_id, clear_flg, clear_point, quiz_image, quiz_image_s, delivery_date, head_item_id, shut_item_id, pants_item_id, bag_item_id, dress_item_id, jacket_item_id, shoes_item_id, make_item_id)" +
                        " VALUES(74,0,10,'quiz_074_m','quiz_074_s',20150829,131,0,0,0,203,0,103,173);";
                String sql85 = "INSERT INTO quiz_data(quiz_id, clear_flg, clear_point, quiz_image, quiz_image_s, delivery_date, head_item_id, shut_item_id, pants_item_id, bag_item_id, dress_item_id, jacket_item_id, shoes_item_id, make_item_id)" +
                        " VALUES(75,0,10,'quiz_075_m','quiz_075_s',20150829,0,0,0,46,0,19,106,173);";
                String sql86 = "INSERT INTO quiz_data(quiz_id, clear_flg, clear_point, quiz_image, quiz_image_s, delivery_date, head_item_id, shut_item_id, pants_item_id, bag_item_id, dress_item_id, jacket_item_id, shoes_item_id, make_item_id)" +
                        " VALUES(76,0,10,'quiz_076_m','quiz_076_s',20150829,141,0,166,0,0,22,109,173);";
                String sql87 = "INSERT INTO quiz_data(quiz_id, clear_flg, clear_point, quiz_image, quiz_image_s, delivery_date, head_item_id, shut_item_id, pants_item_id, bag_item_id, dress_item_id, jacket_item_id, shoes_item_id, make_item_id)" +
                        " VALUES(77,0,10,'quiz_077_m','quiz_077_s',20150829,0,68,154,54,0,0,0,173);";
                String sql88 = "INSERT INTO quiz_data(quiz_id, clear_flg, clear_point, quiz_image, quiz_image_s, delivery_date, head_item_id, shut_item_id, pants_item_id, bag_item_id, dress_item_id, jacket_item_id, shoes_item_id, make_item_id)" +
                        " VALUES(78,0,10,'quiz_078_m','quiz_078_s',20150829,0,0,0,43,0,15,110,173);";
                String sql89 = "INSERT INTO quiz_data(quiz_id, clear_flg, clear_point, quiz_image, quiz_image_s, delivery_date, head_item_id, shut_item_id, pants_item_id, bag_item_id, dress_item_id, jacket_item_id, shoes_item_id, make_item_id)" +
                        " VALUES(79,0,10,'quiz_079_m','quiz_079_s',20150829,0,0,0,0,211,0,94,179);";
                String sql90 = "INSERT INTO quiz_data(quiz_id, clear_flg, clear_point, quiz_image, quiz_image_s, delivery_date, head_item_id, shut_item_id, pants_item_id, bag_item_id, dress_item_id, jacket_item_id, shoes_item_id, make_item_id)" +
                        " VALUES(80,0,20,'quiz_080_m','quiz_080_s',20150829,138,0,0,0,0,18,0,181);";
                String sql91 = "INSERT INTO quiz_data(quiz_id, clear_flg, clear_point, quiz_image, quiz_image_s, delivery_date, head_item_id, shut_item_id, pants_item_id, bag_item_id, dress_item_id, jacket_item_id, shoes_item_id, make_item_id)" +
                        " VALUES(81,0,10,'quiz_081_m','quiz_081_s',20151003,142,62,0,38,0,0,0,176);";
                String sql92 = "INSERT INTO quiz_data(quiz_id, clear_flg, clear_point, quiz_image, quiz_image_s, delivery_date, head_item_id, shut_item_id, pants_item_id, bag_item_id, dress_item_id, jacket_item_id, shoes_item_id, make_item_id)" +
                        " VALUES(82,0,10,'quiz_082_m','quiz_082_s',20151003,132,0,0,0,0,10,96,173);";
                String sql93 = "INSERT INTO quiz_data(quiz_id, clear_flg, clear_point, quiz_image, quiz_image_s, delivery_date, head_item_id, shut_item_id, pants_item_id, bag_item_id, dress_item_id, jacket_item_id, shoes_item_id, make_item_id)" +
                        " VALUES(83,0,10,'quiz_083_m','quiz_083_s',20150931,130,0,0,0,0,4,86,173);";
                String sql94 = "INSERT INTO quiz_data(quiz_id, clear_flg, clear_point, quiz_image, quiz_image_s, delivery_date, head_item_id, shut_item_id, pants_item_id, bag_item_id, dress_item_id, jacket_item_id, shoes_item_id, make_item_id)" +
                        " VALUES(84,0,10,'quiz_084_m','quiz_084_s',20150101,127,68,0,0,0,0,94,173);";
                String sql95 = "INSERT INTO quiz_data(quiz_id, clear_flg, clear_point, quiz_image, quiz_image_s, delivery_date, head_item_id, shut_item_id, pants_item_id, bag_item_id, dress_item_id, jacket_item_id, shoes_item_id, make_item_id)" +
                        " VALUES(85,0,10,'quiz_085_m','quiz_085_s',20151003,122,83,160,0,0,0,105,173);";
                String sql96 = "INSERT INTO quiz_data(quiz_id, clear_flg, clear_point, quiz_image, quiz_image_s, delivery_date, head_item_id, shut_item_id, pants_item_id, bag_item_id, dress_item_id, jacket_item_id, shoes_item_id, make_item_id)" +
                        " VALUES(86,0,10,'quiz_086_m','quiz_086_s',20151201,137,0,0,0,0,24,109,173);";
                String sql97 = "INSERT INTO quiz_data(quiz_id, clear_flg, clear_point, quiz_image, quiz_image_s, delivery_date, head_item_id, shut_item_id, pants_item_id, bag_item_id, dress_item_id, jacket_item_id, shoes_item_id, make_item_id)" +
                        " VALUES(87,0,10,'quiz_087_m','quiz_087_s',20151003,119,69,168,0,0,0,0,173);";
                String sql98 = "INSERT INTO quiz_data(quiz_id, clear_flg, clear_point, quiz_image, quiz_image_s, delivery_date, head_item_id, shut_item_id, pants_item_id, bag_item_id, dress_item_id, jacket_item_id, shoes_item_id, make_item_id)" +
                        " VALUES(88,0,10,'quiz_088_m','quiz_088_s',20150801,0,66,154,0,0,0,91,173);";
                String sql99 = "INSERT INTO quiz_data(quiz_id, clear_flg, clear_point, quiz_image, quiz_image_s, delivery_date, head_item_id, shut_item_id, pants_item_id, bag_item_id, dress_item_id, jacket_item_id, shoes_item_id, make_item_id)" +
                        " VALUES(89,0,10,'quiz_089_m','quiz_089_s',20151003,0,72,146,0,0,0,93,173);";
                String sql100 = "INSERT INTO quiz_data(quiz_id, clear_flg, clear_point, quiz_image, quiz_image_s, delivery_date, head_item_id, shut_item_id, pants_item_id, bag_item_id, dress_item_id, jacket_item_id, shoes_item_id, make_item_id)" +
                        " VALUES(90,0,10,'quiz_090_m','quiz_090_s',20150101,132,73,155,0,0,0,111,173);";

                // i runs from 0 to 89 over the 90-element array, so sql11 (quiz_id 1) through
                // sql100 (quiz_id 90) are inserted in id order. The array literal is rebuilt on
                // each pass, but its contents never change.
                for (i = 0; i< 90; i++) {
                    db.execSQL(new String[]{sql11, sql12, sql13, sql14, sql15, sql16, sql17, sql18, sql19, sql20,sql21, sql22,
                            sql23,sql24,sql25,sql26,sql27,sql28,sql29,sql30,sql31,sql32,
                            sql33,sql34,sql35,sql36,sql37,sql38,sql39,sql40,sql41,sql42,
                            sql43,sql44,sql45,sql46,sql47,sql48,sql49,sql50,sql51,sql52,
                            sql53,sql54,sql55,sql56,sql57,sql58,sql59,sql60,sql61,sql62,
                            sql63,sql64,sql65,sql66,sql67,sql68,sql69,sql70,sql71,sql72,
                            sql73,sql74,sql75,sql76,sql77,sql78,sql79,sql80,sql81,sql82,
                            sql83,sql84,sql85,sql86,sql87,sql88,sql89,sql90,sql91,sql92,
                            sql93,sql94,sql95,sql96,sql97,sql98,sql99,sql100
                    }[i]);
                }
            }
            // Closing here, before the second query, means only one cursor on quiz_data is open at
            // a time.
            cursor.close();

            // クイズ追加
            Cursor cursor2 = db.query("quiz_data", COLUMN3, null, null, null, null, null);
            // A table already holding more than 90 rows is left alone. With exactly 90 rows, ids
            // 91 to 150 are added here. Because of this test, the second batch is inserted at most
            // once into a given table.
            if(cursor2.getCount() <= 90){
                // Uses the same column layout as the first batch and continues quiz_id from 91 to
                // 150.
                String sql101 = "INSERT INTO quiz_data(quiz_id, clear_flg, clear_point, quiz_image, quiz_image_s, delivery_date, head_item_id, shut_item_id, pants_item_id, bag_item_id, dress_item_id, jacket_item_id, shoes_item_id, make_item_id)" +
                        " VALUES(91,0,10,'quiz_091_m','quiz_091_s',20170811,118,83,407,0,0,0,90,175);";
                String sql102 = "INSERT INTO quiz_data(quiz_id, clear_flg, clear_point, quiz_image, quiz_image_s, delivery_date, head_item_id, shut_item_id, pants_item_id, bag_item_id, dress_item_id, jacket_item_id, shoes_item_id, make_item_id)" +
                        " VALUES(92,0,10,'quiz_092_m','quiz_092_s',20170811,119,60,163,0,0,0,381,173);";
                String sql103 = "INSERT INTO quiz_data(quiz_id, clear_flg, clear_point, quiz_image, quiz_image_s, delivery_date, head_item_id, shut_item_id, pants_item_id, bag_item_id, dress_item_id, jacket_item_id, shoes_item_id, make_item_id)" +
                        " VALUES(93,0,10,'quiz_093_m','quiz_093_s',20170811,230,0,0,0,199,0,94,173);";
                String sql104 = "INSERT INTO quiz_data(quiz_id, clear_flg, clear_point, quiz_image, quiz_image_s, delivery_date, head_item_id, shut_item_id, pants_item_id, bag_item_id, dress_item_id, jacket_item_id, shoes_item_id, make_item_id)" +
                        " VALUES(94,0,10,'quiz_094_m','quiz_094_s',20170811,0,366,219,54,0,0,100,180);";
                String sql105 = "INSERT INTO quiz_data(quiz_id, clear_flg, clear_point, quiz_image, quiz_image_s, delivery_date, head_item_id, shut_item_id, pants_item_id, bag_item_id, dress_item_id, jacket_item_id, shoes_item_id, make_item_id)" +
                        " VALUES(95,0,10,'quiz_095_m','quiz_095_s',20170811,140,0,0,357,212,421,98,181);";
                String sql106 = "INSERT INTO quiz_data(quiz_id, clear_flg, clear_point, quiz_image, quiz_image_s, delivery_date, head_item_id, shut_item_id, pants_item_id, bag_item_id, dress_item_id, jacket_item_id, shoes_item_id, make_item_id)" +
                        " VALUES(96,0,10,'quiz_096_m','quiz_096_s',20170811,138,61,411,0,0,0,227,173);";
                String sql107 = "INSERT INTO quiz_data(quiz_id, clear_flg, clear_point, quiz_image, quiz_image_s, delivery_date, head_item_id, shut_item_id, pants_item_id, bag_item_id, dress_item_id, jacket_item_id, shoes_item_id, make_item_id)" +
                        " VALUES(97,0,10,'quiz_097_m','quiz_097_s',20170811,0,368,404,52,0,0,96,174);";
                String sql108 = "INSERT INTO quiz_data(quiz_id, clear_flg, clear_point, quiz_image, quiz_image_s, delivery_date, head_item_id, shut_item_id, pants_item_id, bag_item_id, dress_item_id, jacket_item_id, shoes_item_id, make_item_id)" +
                        " VALUES(98,0,10,'quiz_098_m','quiz_098_s',20170811,141,0,0,0,213,0,88,173);";
                String sql109 = "INSERT INTO quiz_data(quiz_id, clear_flg, clear_point, quiz_image, quiz_image_s, delivery_date, head_item_id, shut_item_id, pants_item_id, bag_item_id, dress_item_id, jacket_item_id, shoes_item_id, make_item_id)" +
                        " VALUES(99,0,10,'quiz_099_m','quiz_099_s',20170811,139,68,215,50,0,0,384,175);";
                String sql110 = "INSERT INTO quiz_data(quiz_id, clear_flg, clear_point, quiz_image, quiz_image_s, delivery_date, head_item_id, shut_item_id, pants_item_id, bag_item_id, dress_item_id, jacket_item_id, shoes_item_id, make_item_id)" +
                        " VALUES(100,0,10,'quiz_100_m','quiz_100_s',20170811,122,0,0,351,210,0,107,175);";
                String sql111 = "INSERT INTO quiz_data(quiz_id, clear_flg, clear_point, quiz_image, quiz_image_s, delivery_date, head_item_id, shut_item_id, pants_item_id, bag_item_id, dress_item_id, jacket_item_id, shoes_item_id, make_item_id)" +
                        " VALUES(101,0,10,'quiz_101_m','quiz_101_s',20170811,229,372,149,0,0,0,0,258);";
                String sql112 = "INSERT INTO quiz_data(quiz_id, clear_flg, clear_point, quiz_image, quiz_image_s, delivery_date, head_item_id, shut_item_id, pants_item_id, bag_item_id, dress_item_id, jacket_item_id, shoes_item_id, make_item_id)" +
                        " VALUES(102,0,10,'quiz_102_m','quiz_102_s',20170811,130,67,404,362,0,0,382,173);";
                String sql113 = "INSERT INTO quiz_data(quiz_id, clear_flg, clear_point, quiz_image, quiz_image_s, delivery_date, head_item_id, shut_item_id, pants_item_id, bag_item_id, dress_item_id, jacket_item_id, shoes_item_id, make_item_id)" +
                        " VALUES(103,0,10,'quiz_103_m','quiz_103_s',20170811,136,371,407,43,0,0,110,175);";
                String sql114 = "INSERT INTO quiz_data(quiz_id, clear_flg, clear_point, quiz_image, quiz_image_s, delivery_date, head_item_id, shut_item_id, pants_item_id, bag_item_id, dress_item_id, jacket_item_id, shoes_item_id, make_item_id)" +
                        " VALUES(104,0,10,'quiz_104_m','quiz_104_s',20170811,0,222,166,0,0,14,225,180);";
                String sql115 = "INSERT INTO quiz_data(quiz_id, clear_flg, clear_point, quiz_image, quiz_image_s, delivery_date, head_item_id, shut_item_id, pants_item_id, bag_item_id, dress_item_id, jacket_item_id, shoes_item_id, make_item_id)" +
                        " VALUES(105,0,10,'quiz_105_m','quiz_105_s',20170811,137,0,0,349,202,21,97,173);";
                String sql116 = "INSERT INTO quiz_data(quiz_id, clear_flg, clear_point, quiz_image, quiz_image_s, delivery_date, head_item_id, shut_item_id, pants_item_id, bag_item_id, dress_item_id, jacket_item_id, shoes_item_id, make_item_id)" +
                        " VALUES(106,0,10,'quiz_106_m','quiz_106_s',20170811,132,0,0,359,194,0,105,258);";
                String sql117 = "INSERT INTO quiz_data(quiz_id, clear_flg, clear_point, quiz_image, quiz_image_s, delivery_date, head_item_id, shut_item_id, pants_item_id, bag_item_id, dress_item_id, jacket_item_id, shoes_item_id, make_item_id)" +
                        " VALUES(107,0,10,'quiz_107_m','quiz_107_s',20170811,0,367,218,0,0,0,91,182);";
                String sql118 = "INSERT INTO quiz_data(quiz_id, clear_flg, clear_point, quiz_image, quiz_image_s, delivery_date, head_item_id, shut_item_id, pants_item_id, bag_item_id, dress_item_id, jacket_item_id, shoes_item_id, make_item_id)" +
                        " VALUES(108,0,10,'quiz_108_m','quiz_108_s',20170811,393,0,0,56,205,16,104,181);";
                String sql119 = "INSERT INTO quiz_data(quiz_id, clear_flg, clear_point, quiz_image, quiz_image_s, delivery_date, head_item_id, shut_item_id, pants_item_id, bag_item_id, dress_item_id, jacket_item_id, shoes_item_id, make_item_id)" +
                        " VALUES(109,0,10,'quiz_109_m','quiz_109_s',20170811,132,0,0,355,206,0,224,175);";
                String sql120 = "INSERT INTO quiz_data(quiz_id, clear_flg, clear_point, quiz_image, quiz_image_s, delivery_date, head_item_id, shut_item_id, pants_item_id, bag_item_id, dress_item_id, jacket_item_id, shoes_item_id, make_item_id)" +
                        " VALUES(110,0,10,'quiz_110_m','quiz_110_s',20170811,127,77,144,46,0,0,96,173);";
                String sql121 = "INSERT INTO quiz_data(quiz_id, clear_flg, clear_point, quiz_image, quiz_image_s, delivery_date, head_item_id, shut_item_id, pants_item_id, bag_item_id, dress_item_id, jacket_item_id, shoes_item_id, make_item_id)" +
                        " VALUES(111,0,10,'quiz_111_m','quiz_111_s',20170825,119,65,153,48,0,0,386,175);";
                String sql122 = "INSERT INTO quiz_data(quiz_id, clear_flg, clear_point, quiz_image, quiz_image_s, delivery_date, head_item_id, shut_item_id, pants_item_id, bag_item_id, dress_item_id, jacket_item_id, shoes_item_id, make_item_id)" +
                        " VALUES(112,0,10,'quiz_112_m','quiz_112_s',20170825,133,0,0,42,189,0,86,173);";
                String sql123 = "INSERT INTO quiz_data(quiz_id, clear_flg, clear_point, quiz_image, quiz_image_s, delivery_date, head_item_id, shut_item_id, pants_item_id, bag_item_id, dress_item_id, jacket_item_id, shoes_item_id, make_item_id)" +
                        " VALUES(113,0,10,'quiz_113_m','quiz_113_s',20170825,403,0,0,37,201,0,90,182);";
                String sql124 = "INSERT INTO quiz_data(quiz_id, clear_flg, clear_point, quiz_image, quiz_image_s, delivery_date, head_item_id, shut_item_id, pants_item_id, bag_item_id, dress_item_id, jacket_item_id, shoes_item_id, make_item_id)" +
                        " VALUES(114,0,10,'quiz_114_m','quiz_114_s',20170825,135,0,0,39,203,0,103,258);";
                String sql125 = "INSERT INTO quiz_data(quiz_id, clear_flg, clear_point, quiz_image, quiz_image_s, delivery_date, head_item_id, shut_item_id, pants_item_id, bag_item_id, dress_item_id, jacket_item_id, shoes_item_id, make_item_id)" +
                        " VALUES(115,0,10,'quiz_115_m','quiz_115_s',20170825,141,0,0,56,213,10,388,175);";
                String sql126 = "INSERT INTO quiz_data(quiz_id, clear_flg, clear_point, quiz_image, quiz_image_s, delivery_date, head_item_id, shut_item_id, pants_item_id, bag_item_id, dress_item_id, jacket_item_id, shoes_item_id, make_item_id)" +
                        " VALUES(116,0,10,'quiz_116_m','quiz_116_s',20170825,230,369,216,0,0,13,224,173);";
                String sql127 = "INSERT INTO quiz_data(quiz_id, clear_flg, clear_point, quiz_image, quiz_image_s, delivery_date, head_item_id, shut_item_id, pants_item_id, bag_item_id, dress_item_id, jacket_item_id, shoes_item_id, make_item_id)" +
                        " VALUES(117,0,10,'quiz_117_m','quiz_117_s',20170825,134,221,167,0,0,25,105,173);";
                String sql128 = "INSERT INTO quiz_data(quiz_id, clear_flg, clear_point, quiz_image, quiz_image_s, delivery_date, head_item_id, shut_item_id, pants_item_id, bag_item_id, dress_item_id, jacket_item_id, shoes_item_id, make_item_id)" +
                        " VALUES(118,0,10,'quiz_118_m','quiz_118_s',20170825,0,68,215,36,0,0,87,182);";
                String sql129 = "INSERT INTO quiz_data(quiz_id, clear_flg, clear_point, quiz_image, quiz_image_s, delivery_date, head_item_id, shut_item_id, pants_item_id, bag_item_id, dress_item_id, jacket_item_id, shoes_item_id, make_item_id)" +
                        " VALUES(119,0,10,'quiz_119_m','quiz_119_s',20170825,124,374,406,48,0,0,90,173);";
                String sql130 = "INSERT INTO quiz_data(quiz_id, clear_flg, clear_point, quiz_image, quiz_image_s, delivery_date, head_item_id, shut_item_id, pants_item_id, bag_item_id, dress_item_id, jacket_item_id, shoes_item_id, make_item_id)" +
                        " VALUES(120,0,10,'quiz_120_m','quiz_120_s',20170825,114,0,0,362,338,0,97,182);";
                String sql131 = "INSERT INTO quiz_data(quiz_id, clear_flg, clear_point, quiz_image, quiz_image_s, delivery_date, head_item_id, shut_item_id, pants_item_id, bag_item_id, dress_item_id, jacket_item_id, shoes_item_id, make_item_id)" +
                        " VALUES(121,0,10,'quiz_121_m','quiz_121_s',20170825,117,70,168,354,0,0,102,325);";
                String sql132 = "INSERT INTO quiz_data(quiz_id, clear_flg, clear_point, quiz_image, quiz_image_s, delivery_date, head_item_id, shut_item_id, pants_item_id, bag_item_id, dress_item_id, jacket_item_id, shoes_item_id, make_item_id)" +
                        " VALUES(122,0,10,'quiz_122_m','quiz_122_s',20170825,0,74,161,35,0,0,387,173);";
                String sql133 = "INSERT INTO quiz_data(quiz_id, clear_flg, clear_point, quiz_image, quiz_image_s, delivery_date, head_item_id, shut_item_id, pants_item_id, bag_item_id, dress_item_id, jacket_item_id, shoes_item_id, make_item_id)" +
                        " VALUES(123,0,10,'quiz_123_m','quiz_123_s',20170825,127,0,0,0,212,420,96,173);";
                String sql134 = "INSERT INTO quiz_data(quiz_id, clear_flg, clear_point, quiz_image, quiz_image_s, delivery_date, head_item_id, shut_item_id, pants_item_id, bag_item_id, dress_item_id, jacket_item_id, shoes_item_id, make_item_id)" +
                        " VALUES(124,0,10,'quiz_124_m','quiz_124_s',20170825,116,0,0,346,333,0,384,175);";
                String sql135 = "INSERT INTO quiz_data(quiz_id, clear_flg, clear_point, quiz_image, quiz_image_s, delivery_date, head_item_id, shut_item_id, pants_item_id, bag_item_id, dress_item_id, jacket_item_id, shoes_item_id, make_item_id)" +
                        " VALUES(125,0,10,'quiz_125_m','quiz_125_s',20170825,397,82,405,0,0,16,386,180);";
                String sql136 = "INSERT INTO quiz_data(quiz_id, clear_flg, clear_point, quiz_image, quiz_image_s, delivery_date, head_item_id, shut_item_id, pants_item_id, bag_item_id, dress_item_id, jacket_item_id, shoes_item_id, make_item_id)" +
                        " VALUES(126,0,10,'quiz_126_m','quiz_126_s',20170825,137,0,0,355,199,27,224,173);";
                String sql137 = "INSERT INTO quiz_data(quiz_id, clear_flg, clear_point, quiz_image, quiz_image_s, delivery_date, head_item_id, shut_item_id, pants_item_id, bag_item_id, dress_item_id, jacket_item_id, shoes_item_id, make_item_id)" +
                        " VALUES(127,0,10,'quiz_127_m','quiz_127_s',20170825,134,0,0,0,212,0,226,173);";
                String sql138 = "INSERT INTO quiz_data(quiz_id, clear_flg, clear_point, quiz_image, quiz_image_s, delivery_date, head_item_id, shut_item_id, pants_item_id, bag_item_id, dress_item_id, jacket_item_id, shoes_item_id, make_item_id)" +
                        " VALUES(128,0,10,'quiz_128_m','quiz_128_s',20170825,133,374,219,360,0,0,90,258);";
                String sql139 = "INSERT INTO quiz_data(quiz_id, clear_flg, clear_point, quiz_image, quiz_image_s, delivery_date, head_item_id, shut_item_id, pants_item_id, bag_item_id, dress_item_id, jacket_item_id, shoes_item_id, make_item_id)" +
                        " VALUES(129,0,10,'quiz_129_m','quiz_129_s',20170825,0,368,218,340,0,0,225,182);";
                String sql140 = "INSERT INTO quiz_data(quiz_id, clear_flg, clear_point, quiz_image, quiz_image_s, delivery_date, head_item_id, shut_item_id, pants_item_id, bag_item_id, dress_item_id, jacket_item_id, shoes_item_id, make_item_id)" +
                        " VALUES(130,0,10,'quiz_130_m','quiz_130_s',20170825,230,79,146,34,0,0,388,175);";
                String sql141 = "INSERT INTO quiz_data(quiz_id, clear_flg, clear_point, quiz_image, quiz_image_s, delivery_date, head_item_id, shut_item_id, pants_item_id, bag_item_id, dress_item_id, jacket_item_id, shoes_item_id, make_item_id)" +
                        " VALUES(131,0,10,'quiz_131_m','quiz_131_s',20170908,0,0,0,36,209,425,92,175);";
                String sql142 = "INSERT INTO quiz_data(quiz_id, clear_flg, clear_point, quiz_image, quiz_image_s, delivery_date, head_item_id, shut_item_id, pants_item_id, bag_item_id, dress_item_id, jacket_item_id, shoes_item_id, make_item_id)" +
                        " VALUES(132,0,10,'quiz_132_m','quiz_132_s',20170908,125,60,145,46,0,17,93,173);";
                String sql143 = "INSERT INTO quiz_data(quiz_id, clear_flg, clear_point, quiz_image, quiz_image_s, delivery_date, head_item_id, shut_item_id, pants_item_id, bag_item_id, dress_item_id, jacket_item_id, shoes_item_id, make_item_id)" +
                        " VALUES(133,0,10,'quiz_133_m','quiz_133_s',20170908,118,63,149,34,0,0,380,173);";
                String sql144 = "INSERT INTO quiz_data(quiz_id, clear_flg, clear_point, quiz_image, quiz_image_s, delivery_date, head_item_id, shut_item_id, pants_item_id, bag_item_id, dress_item_id, jacket_item_id, shoes_item_id, make_item_id)" +
                        " VALUES(134,0,10,'quiz_134_m','quiz_134_s',20170908,131,223,154,41,0,0,99,182);";
                String sql145 = "INSERT INTO quiz_data(quiz_id, clear_flg, clear_point, quiz_image, quiz_image_s, delivery_date, head_item_id, shut_item_id, pants_item_id, bag_item_id, dress_item_id, jacket_item_id, shoes_item_id, make_item_id)" +
                        " VALUES(135,0,10,'quiz_135_m','quiz_135_s',20170908,138,372,405,48,0,0,90,173);";
                String sql146 = "INSERT INTO quiz_data(quiz_id, clear_flg, clear_point, quiz_image, quiz_image_s, delivery_date, head_item_id, shut_item_id, pants_item_id, bag_item_id, dress_item_id, jacket_item_id, shoes_item_id, make_item_id)" +
                        " VALUES(136,0,10,'quiz_136_m','quiz_136_s',20170908,229,222,228,349,0,0,225,325);";
                String sql147 = "INSERT INTO quiz_data(quiz_id, clear_flg, clear_point, quiz_image, quiz_image_s, delivery_date, head_item_id, shut_item_id, pants_item_id, bag_item_id, dress_item_id, jacket_item_id, shoes_item_id, make_item_id)" +
                        " VALUES(137,0,10,'quiz_137_m','quiz_137_s',20170908,0,76,406,42,0,0,382,173);";
                String sql148 = "INSERT INTO quiz_data(quiz_id, clear_flg, clear_point, quiz_image, quiz_image_s, delivery_date, head_item_id, shut_item_id, pants_item_id, bag_item_id, dress_item_id, jacket_item_id, shoes_item_id, make_item_id)" +
                        " VALUES(138,0,10,'quiz_138_m','quiz_138_s',20170908,136,82,143,345,0,0,99,258);";
                String sql149 = "INSERT INTO quiz_data(quiz_id, clear_flg, clear_point, quiz_image, quiz_image_s, delivery_date, head_item_id, shut_item_id, pants_item_id, bag_item_id, dress_item_id, jacket_item_id, shoes_item_id, make_item_id)" +
                        " VALUES(139,0,10,'quiz_139_m','quiz_139_s',20170908,117,80,412,35,0,0,90,174);";
                String sql150 = "INSERT INTO quiz_data(quiz_id, clear_flg, clear_point, quiz_image, quiz_image_s, delivery_date, head_item_id, shut_item_id, pants_item_id, bag_item_id, dress_item_id, jacket_item_id, shoes_item_id, make_item_id)" +
                        " VALUES(140,0,10,'quiz_140_m','quiz_140_s',20170908,123,84,157,0,0,417,93,258);";
                String sql151 = "INSERT INTO quiz_data(quiz_id, clear_flg, clear_point, quiz_image, quiz_image_s, delivery_date, head_item_id, shut_item_id, pants_item_id, bag_item_id, dress_item_id, jacket_item_id, shoes_item_id, make_item_id)" +
                        " VALUES(141,0,10,'quiz_141_m','quiz_141_s',20170908,120,0,0,358,329,0,105,175);";
                String sql152 = "INSERT INTO quiz_data(quiz_id, clear_flg, clear_point, quiz_image, quiz_image_s, delivery_date, head_item_id, shut_item_id, pants_item_id, bag_item_id, dress_item_id, jacket_item_id, shoes_item_id, make_item_id)" +
                        " VALUES(142,0,10,'quiz_142_m','quiz_142_s',20170908,0,0,0,36,206,0,111,180);";
                String sql153 = "INSERT INTO quiz_data(quiz_id, clear_flg, clear_point, quiz_image, quiz_image_s, delivery_date, head_item_id, shut_item_id, pants_item_id, bag_item_id, dress_item_id, jacket_item_id, shoes_item_id, make_item_id)" +
                        " VALUES(143,0,10,'quiz_143_m','quiz_143_s',20170908,390,0,0,355,204,0,108,258);";
                String sql154 = "INSERT INTO quiz_data(quiz_id, clear_flg, clear_point, quiz_image, quiz_image_s, delivery_date, head_item_id, shut_item_id, pants_item_id, bag_item_id, dress_item_id, jacket_item_id, shoes_item_id, make_item_id)" +
                        " VALUES(144,0,10,'quiz_144_m','quiz_144_s',20170908,0,83,404,57,0,0,98,175);";
                String sql155 = "INSERT INTO quiz_data(quiz_id, clear_flg, clear_point, quiz_image, quiz_image_s, delivery_date, head_item_id, shut_item_id, pants_item_id, bag_item_id, dress_item_id, jacket_item_id, shoes_item_id, make_item_id)" +
                        " VALUES(145,0,10,'quiz_145_m','quiz_145_s',20170908,119,0,172,356,0,418,381,173);";
                String sql156 = "INSERT INTO quiz_data(quiz_id, clear_flg, clear_point, quiz_image, quiz_image_s, delivery_date, head_item_id, shut_item_id, pants_item_id, bag_item_id, dress_item_id, jacket_item_id, shoes_item_id, make_item_id)" +
                        " VALUES(146,0,10,'quiz_146_m','quiz_146_s',20170908,0,0,0,0,337,0,380,176);";
                String sql157 = "INSERT INTO quiz_data(quiz_id, clear_flg, clear_point, quiz_image, quiz_image_s, delivery_date, head_item_id, shut_item_id, pants_item_id, bag_item_id, dress_item_id, jacket_item_id, shoes_item_id, make_item_id)" +
                        " VALUES(147,0,10,'quiz_147_m','quiz_147_s',20170908,116,377,406,362,0,0,386,258);";
                String sql158 = "INSERT INTO quiz_data(quiz_id, clear_flg, clear_point, quiz_image, quiz_image_s, delivery_date, head_item_id, shut_item_id, pants_item_id, bag_item_id, dress_item_id, jacket_item_id, shoes_item_id, make_item_id)" +
                        " VALUES(148,0,10,'quiz_148_m','quiz_148_s',20170908,114,61,411,37,0,0,225,174);";
                String sql159 = "INSERT INTO quiz_data(quiz_id, clear_flg, clear_point, quiz_image, quiz_image_s, delivery_date, head_item_id, shut_item_id, pants_item_id, bag_item_id, dress_item_id, jacket_item_id, shoes_item_id, make_item_id)" +
                        " VALUES(149,0,10,'quiz_149_m','quiz_149_s',20170908,392,0,0,36,201,19,103,258);";
                String sql160 = "INSERT INTO quiz_data(quiz_id, clear_flg, clear_point, quiz_image, quiz_image_s, delivery_date, head_item_id, shut_item_id, pants_item_id, bag_item_id, dress_item_id, jacket_item_id, shoes_item_id, make_item_id)" +
                        " VALUES(150,0,10,'quiz_150_m','quiz_150_s',20170908,122,374,411,361,0,0,100,175);";

                // i runs from 0 to 59 over sixty statements, inserting quiz_id 91 through 150 in
                // order.
                for (i = 0; i< 60; i++) {
                    db.execSQL(new String[]
                            {sql101, sql102, sql103, sql104, sql105, sql106, sql107, sql108, sql109, sql110,
                                    sql111, sql112, sql113, sql114, sql115, sql116, sql117, sql118, sql119, sql120,
                                    sql121, sql122, sql123, sql124, sql125, sql126, sql127, sql128, sql129, sql130,
                                    sql131, sql132, sql133, sql134, sql135, sql136, sql137, sql138, sql139, sql140,
                                    sql141, sql142, sql143, sql144, sql145, sql146, sql147, sql148, sql149, sql150,
                                    sql151, sql152, sql153, sql154, sql155, sql156, sql157, sql158, sql159, sql160
                            }[i]);
                }
            }
            // Closed before leaving the try. On an exception, the RuntimeException below aborts
            // onCreate instead.
            cursor2.close();
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException();
        }


        // クイズ104のシャツアイテムを外す
        db.execSQL("Update quiz_data Set shut_item_id = 0 where quiz_id = 104");


        // ショップポイント情報テーブル作成
        db.execSQL( "create table if not exists shop_point_info ( shop_point integer, ex_point integer, facebookFlag integer, twitterFlag integer, MemberFlag varchar, DataShiftFlag integer, last_buy_date datetime ) " );
        // Count-only query that decides whether the single points row is created. Every later
        // update of shop_point_info in this class has no WHERE clause, so each relies on the table
        // holding exactly one row.
        String[] COLUMN4 = new String[]{"shop_point"};
        // This cursor is opened outside any try. A failure here reaches SQLiteOpenHelper as the
        // original exception, not wrapped in a RuntimeException.
        Cursor cursor3 = db.query( "shop_point_info", COLUMN4, null, null, null, null, null );
        if ( cursor3.getCount() < 1 ) {
            // The one row starts with 1000 shop points, ex_point 0, both social flag columns at 0,
            // MemberFlag '0', DataShiftFlag 0, and last_buy_date set to the current local time.
            // getShopPointInfo splits MemberFlag on '#', so '0' gives a single 0 at index 2.
            String sql5 = "INSERT INTO shop_point_info(shop_point,ex_point,facebookFlag, twitterFlag, MemberFlag, DataShiftFlag,last_buy_date) VALUES(1000, 0, 0, 0, '0', 0, datetime('now','localtime') ) ;";
            db.execSQL( sql5 );
        }
        cursor3.close();

        // ご購入履歴テーブル作成
        db.execSQL( "create table if not exists purchase_history_point ( order_id text primary key, purchase_time datetime ) " );

        // ログイン履歴テーブル作成
        db.execSQL( "create table if not exists login_history ( login_date integer primary key ) " );

        // フレームテーブル作成
        db.execSQL( "create table if not exists frame_data ( frame_id integer primary key ,product_id varchar," +
                "frame_name varchar,frame_zip_file varchar,buy_start_date integer,buy_end_date integer,frame_set_file_name varchar," +
                "frame1_file_name varchar,frame2_file_name varchar,frame3_file_name varchar,frame4_file_name varchar,frame5_file_name varchar," +
                "frame6_file_name varchar,update_date integer,buy_flag integer,payload varchar,buy_date integer)" );

        // Count-only query. The starter frame is added only to an empty table.
        String[] COLUMN5 = new String[]{"frame_id"};

        try {
            Cursor cursor4 = db.query("frame_data", COLUMN5, null, null, null, null, null);

            if (cursor4.getCount() < 1) {
                // Frame 0 has an empty product_id and buy_flag 1. getAvailableFrames filters on
                // product_id <> '', so this owned starter frame never appears in that list, though
                // getFrame(0) still returns it. update_date and buy_date come from
                // strftime('%Y%m%d','now'), which SQLite evaluates in UTC and stores as an
                // eight-digit integer.
                db.execSQL("INSERT INTO frame_data(frame_id, product_id, frame_name, frame_zip_file, buy_start_date, buy_end_date, frame_set_file_name, " +
                        "frame1_file_name, frame2_file_name, frame3_file_name, frame4_file_name, frame5_file_name, frame6_file_name, update_date, buy_flag, buy_date) " +
                        "VALUES(0,'','','', 20010101, 0, 'frameSet001_thumb', " +
                        "'frame001_01', 'frame001_02', '', '', '', '', strftime('%Y%m%d' ,'now'), 1, strftime('%Y%m%d' ,'now'));");
            }
            cursor4.close();
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException();
        }

        // 実績管理テーブル作成
        db.execSQL( "create table if not exists achievement_data ( achievementId integer primary key, title varchar, detail varchar, " +
                "completeCount integer, achievementCount integer, getFlg integer, addPoint integer, eventType integer ) " );

        // 広告履歴管理テーブル作成
        db.execSQL( "create table if not exists ads_history ( ads_date integer primary key, ads_count integer ) " );

        // 実績管理マスターinsert
        String[] COLUMN6 = new String[]{"achievementId"};

        try {
            // Seeds the 25 achievement rows only when the table is empty. The login backfill and
            // the preference flag below run only in that same case.
            Cursor cursor4 = db.query("achievement_data", COLUMN6, null, null, null, null, null);

            if (cursor4.getCount() < 1) {
                // Rows are grouped by eventType according to their action. 4 is logins, 5 is
                // puzzle plays, 6 is the number of items owned, and 7 to 14 each count purchases
                // in one item category. updateAchievementByCategory maps item categories onto 7 to
                // 14.
                String[] inserts = new String[]{
                        "INSERT INTO achievement_data(achievementId, title, detail, completeCount, achievementCount, getFlg, addPoint, eventType) VALUES(1, 'はじめてのおしごと', 'リストに ほぞんする', 0 , 1, 0, 30, 0);"
                        , "INSERT INTO achievement_data(achievementId, title, detail, completeCount, achievementCount, getFlg, addPoint, eventType) VALUES(2, 'はじめてのおしごと', 'ギャラリーに ほぞんする', 0 , 1, 0, 30, 1);"
                        , "INSERT INTO achievement_data(achievementId, title, detail, completeCount, achievementCount, getFlg, addPoint, eventType) VALUES(3, 'はじめてのおしごと', 'しゃしんを とる', 0 , 1, 0, 30, 2);"
                        , "INSERT INTO achievement_data(achievementId, title, detail, completeCount, achievementCount, getFlg, addPoint, eventType) VALUES(4, 'はじめてのおしごと', 'フォトフレーム(リリース記念無料パック)を こうにゅうする', 0 , 1, 0, 30, 3);"
                        , "INSERT INTO achievement_data(achievementId, title, detail, completeCount, achievementCount, getFlg, addPoint, eventType) VALUES(5, 'まいにちのおしごと', 'ログイン　５にち', 0 , 5, 0, 30, 4);"
                        , "INSERT INTO achievement_data(achievementId, title, detail, completeCount, achievementCount, getFlg, addPoint, eventType) VALUES(6, 'まいにちのおしごと', 'ログイン　10にち', 0 , 10, 0, 50, 4);"
                        , "INSERT INTO achievement_data(achievementId, title, detail, completeCount, achievementCount, getFlg, addPoint, eventType) VALUES(7, 'まいにちのおしごと', 'ログイン　30にち', 0 , 30, 0, 30, 4);"
                        , "INSERT INTO achievement_data(achievementId, title, detail, completeCount, achievementCount, getFlg, addPoint, eventType) VALUES(8, 'まいにちのおしごと', 'ログイン　60にち', 0 , 60, 0, 30, 4);"
                        , "INSERT INTO achievement_data(achievementId, title, detail, completeCount, achievementCount, getFlg, addPoint, eventType) VALUES(9, 'まいにちのおしごと', 'パズルで　10かい　あそぶ', 0 , 10, 0, 30, 5);"
                        , "INSERT INTO achievement_data(achievementId, title, detail, completeCount, achievementCount, getFlg, addPoint, eventType) VALUES(10, 'まいにちのおしごと', 'パズルで　20かい　あそぶ', 0 , 20, 0, 30, 5);"
                        , "INSERT INTO achievement_data(achievementId, title, detail, completeCount, achievementCount, getFlg, addPoint, eventType) VALUES(11, 'まいにちのおしごと', 'パズルで　30かい　あそぶ', 0 , 30, 0, 30, 5);"
                        , "INSERT INTO achievement_data(achievementId, title, detail, completeCount, achievementCount, getFlg, addPoint, eventType) VALUES(12, 'まいにちのおしごと', 'パズルで　50かい　あそぶ', 0 , 50, 0, 30, 5);"
                        , "INSERT INTO achievement_data(achievementId, title, detail, completeCount, achievementCount, getFlg, addPoint, eventType) VALUES(13, 'まいにちのおしごと', 'パズルで　80かい　あそぶ', 0 , 80, 0, 30, 5);"
                        , "INSERT INTO achievement_data(achievementId, title, detail, completeCount, achievementCount, getFlg, addPoint, eventType) VALUES(14, 'おつかいのおしごと', 'もっているアイテムのかず　30こ', 0 , 30, 0, 30, 6);"
                        , "INSERT INTO achievement_data(achievementId, title, detail, completeCount, achievementCount, getFlg, addPoint, eventType) VALUES(15, 'おつかいのおしごと', 'もっているアイテムのかず　50こ', 0 , 50, 0, 30, 6);"
                        , "INSERT INTO achievement_data(achievementId, title, detail, completeCount, achievementCount, getFlg, addPoint, eventType) VALUES(16, 'おつかいのおしごと', 'もっているアイテムのかず　100こ', 0 , 100, 0, 30, 6);"
                        , "INSERT INTO achievement_data(achievementId, title, detail, completeCount, achievementCount, getFlg, addPoint, eventType) VALUES(17, 'おつかいのおしごと', 'もっているアイテムのかず　200こ', 0 , 200, 0, 30, 6);"
                        , "INSERT INTO achievement_data(achievementId, title, detail, completeCount, achievementCount, getFlg, addPoint, eventType) VALUES(18, 'おつかいのおしごと', 'アウターを　20こ　かう', 0 , 20, 0, 30, 7);"
                        , "INSERT INTO achievement_data(achievementId, title, detail, completeCount, achievementCount, getFlg, addPoint, eventType) VALUES(19, 'おつかいのおしごと', 'アクセサリーを　20こ　かう', 0 , 20, 0, 30, 8);"
                        , "INSERT INTO achievement_data(achievementId, title, detail, completeCount, achievementCount, getFlg, addPoint, eventType) VALUES(20, 'おつかいのおしごと', 'インナーを　20こ　かう', 0 , 20, 0, 30, 9);"
                        , "INSERT INTO achievement_data(achievementId, title, detail, completeCount, achievementCount, getFlg, addPoint, eventType) VALUES(21, 'おつかいのおしごと', 'シューズを　20こ　かう', 0 , 20, 0, 30, 10);"
                        , "INSERT INTO achievement_data(achievementId, title, detail, completeCount, achievementCount, getFlg, addPoint, eventType) VALUES(22, 'おつかいのおしごと', 'ヘアスタイル　20こ　かう', 0 , 20, 0, 30, 11);"
                        , "INSERT INTO achievement_data(achievementId, title, detail, completeCount, achievementCount, getFlg, addPoint, eventType) VALUES(23, 'おつかいのおしごと', 'ボトムスを　20こ　かう', 0 , 20, 0, 30, 12);"
                        , "INSERT INTO achievement_data(achievementId, title, detail, completeCount, achievementCount, getFlg, addPoint, eventType) VALUES(24, 'おつかいのおしごと', 'メイクを　5こ　かう', 0 , 5, 0, 20, 13);"
                        , "INSERT INTO achievement_data(achievementId, title, detail, completeCount, achievementCount, getFlg, addPoint, eventType) VALUES(25, 'おつかいのおしごと', 'ワンピースを　20こ　かう', 0 , 20, 0, 30, 14);"
                };
                // Runs the statements in array order, so achievementId 1 to 25 all exist before
                // the login backfill below updates them.
                for (i = 0; i < inserts.length; i++) {
                    db.execSQL(inserts[i]);
                }

                // ログイン済みの日数をログイン実績に反映する
                cursor4.close();
                // Each login_history row counts as one logged-in day, and the total is added to
                // every eventType 4 row. With 7 rows, the 5-day row goes from 0 to 7, above its
                // target of 5, and the 10, 30 and 60 day rows also go to 7. From then on,
                // updateAchievementProgress leaves the 5-day row alone.
                Cursor cursor5 = db.query("login_history", new String[]{"login_date"}, null, null, null, null, null);
                if (cursor5.getCount() > 0) {
                    // The count is an int, so it is concatenated directly. With no history rows
                    // this update is skipped and every login achievement stays at 0.
                    db.execSQL("Update achievement_data Set  completeCount = completeCount + " + cursor5.getCount() + " where eventType = 4");
                }
                cursor5.close();

                // Reads the app's default preferences through the stored context. This only
                // happens on the branch that has just seeded the achievements.
                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
                boolean warning = pref.getBoolean("KEY_WARNING", false);
                // When KEY_WARNING is already true, KEY_UPDATE is set to true. apply writes
                // asynchronously. If KEY_WARNING is false or missing, nothing is written.
                if (warning) {
                    pref.edit().putBoolean("KEY_UPDATE", true).apply();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException();
        }
    }

    /**
     * その日の広告表示回数が上限未満かを判定する
     */
    public boolean canShowAds(int adsDate, int showAdsMaxCount) {
        // Starts false, so a SQLException while reading leaves the answer as do-not-show. The
        // count stored under the key adsDate is read from ads_history, and a missing row counts
        // as 0. Ads may show while that count is below showAdsMaxCount: a stored 3 with a limit of
        // 5 returns true, 5 with 5 returns false. A limit of 0 or less always gives false.
        boolean showAds = false;
        // try-with-resources closes the handle when done, which closes the helper's shared
        // connection as well. The next getReadableDatabase or getWritableDatabase call reopens it.
        try (SQLiteDatabase wb = getReadableDatabase()) {
            int i;
            // adsDate is bound as text, while recordAdsShown stores ads_date as an integer. The
            // column's integer affinity converts the bound text, so the same number matches the
            // row.
            try (Cursor cursor = wb.rawQuery("select ads_count from ads_history where ads_date = ?",
                    new String[] { String.valueOf(adsDate)})) {
                cursor.moveToFirst();
                // getCount is checked because getInt on an empty cursor would throw, even right
                // after moveToFirst.
                if (cursor.getCount() != 0) {
                    i = cursor.getInt(0);
                } else {
                    i = 0;
                }
            }

            if (i < showAdsMaxCount) {
                showAds = true;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return showAds;
    }

   public boolean checkServerFlag(String initPass) {
        // The reply is held in a one-element array because the anonymous callback can only change
        // captured state through a reference. The empty default makes a failed request or an
        // interrupted wait return false.
        final String[] getFlag = {""};
        try{
            // The semaphore starts with zero permits, so acquire below blocks until one callback
            // releases exactly one permit.
            final Semaphore[] semaphore = {new Semaphore(0)};

            // フラグを取得
            RequestBody requestBody = new FormBody.Builder()
                    .add("ID", "YOUR_ID")
                    .add("PASS", "YOUR_PASS")
                    .add("IPATH", "" + initPass)
                    .build();
            Request request = new Request.Builder()
                    .url(FLAG_URL)
                    .post(requestBody)
                    .build();
            // A new client is built for every call. No connection pool or dispatcher is shared
            // with the other request methods.
            OkHttpClient client = new OkHttpClient.Builder().build();
            Call call = client.newCall(request);
            // enqueue runs the request on OkHttp's dispatcher thread, and the callbacks run there
            // too, so getFlag is written from another thread. Under java.util.concurrent rules,
            // the release happens-before the acquire below, which makes that write visible to the
            // read at the end.
            call.enqueue(new Callback(){
                @Override
                public void onFailure(Call call, IOException e) {
                    getFlag[0] = "";
                    semaphore[0].release();
                }
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // Released in finally, so a body that fails to read still ends the wait below.
                    try {
                        // The status code is read and discarded. Only the body decides the outcome.
                        response.code();
                        // The body is read whenever the response is successful or has a body, so
                        // an error status that carries a body still has its text stored.
                        if(response.isSuccessful() || response.body() != null){
                            ResponseBody body = response.body();
                            Objects.requireNonNull(body);
                            getFlag[0] = body.string();
                        }
                    } finally {
                        semaphore[0].release();
                    }
                }
            });
            // Blocks the calling thread until a callback releases. An InterruptedException from
            // this wait is caught below and gives false.
            semaphore[0].acquire();
        } catch (Exception e) {
            return false;
        }

        // Only a body of exactly 1 counts as set. Any other text, including 1 followed by a
        // newline, returns false.
        return getFlag[0].equals("1");
    }

    public int[] getShopPointInfo() {
        // Returns eight ints. Index 0 holds shop_point and index 1 holds ex_point. From index 2
        // onward come the '#'-separated parts of MemberFlag, in order. A MemberFlag of 1#0#1 fills
        // indexes 2, 3 and 4 with 1, 0 and 1 and leaves 5 to 7 at 0. With no row, or after a
        // SQLException, every entry stays 0.
        int[] iPoint = new int[8];
        try (SQLiteDatabase wb = getReadableDatabase()) {
            try (Cursor cursor = wb.rawQuery("select shop_point, ex_point, MemberFlag from shop_point_info", null)) {
                cursor.moveToFirst();
                if (cursor.getCount() != 0) {
                    iPoint[0] = cursor.getInt(0);
                    iPoint[1] = cursor.getInt(1);
                    // MemberFlagを分解する
                    String temp[] = cursor.getString(2).split("#");
                    int iLen = 2;
                    for (String str : temp) {
                        int iBuyFlag = Integer.parseInt(str);
                        iPoint[iLen++] = iBuyFlag;
                    }
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return iPoint;
    }

   public int getShopPoint() {
        // Reads only shop_point from the single points row. It returns 0 when the table is empty
        // or the query fails, so a caller cannot tell a zero balance from a failed read.
        int iPoint = 0;
        try (SQLiteDatabase wb = getReadableDatabase()) {
            try (Cursor cursor = wb.rawQuery("select shop_point from shop_point_info", null)) {
                cursor.moveToFirst();
                if (cursor.getCount() != 0) {
                    iPoint = cursor.getInt(0);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return iPoint;
    }

    /**
     * Downloads the user's state with a blocking call and, when the reply parses, writes it over
     * local points, flags, ownership, quiz clears and achievement progress. The writes use the
     * caller's handle, which is left open. Returns the comma-split reply on success, or null on
     * any network, parsing or SQL failure. The network step finishes before the transaction
     * begins, so no database lock is held while waiting on the server.
     */
    public String[] syncShopPoints(SQLiteDatabase wb, String initPass) {
        // サーバーからの情報を取得する
        final String[] point;
        String shopPoint, buyItemIds, exPoint, facebookFlag, twitterFlag, memberFlag, quizResults, achievementResults;
        try {
            // Sends the same form fields as checkServerFlag, so the reply is for the user that
            // initPass identifies.
            RequestBody requestBody = new FormBody.Builder()
                    .add("ID", "YOUR_ID")
                    .add("PASS", "YOUR_PASS")
                    .add("IPATH", "" + initPass)
                    .build();
            Request request = new Request.Builder()
                    .url(LOAD_POINT_URL)
                    .post(requestBody)
                    .build();
            OkHttpClient client = new OkHttpClient.Builder().build();
            Call call = client.newCall(request);
            // execute blocks the calling thread until the server answers. An IOException goes to
            // the catch below, and the method returns null before any row changes.
            Response response = call.execute();
            if (response.isSuccessful() || response.body() != null ){
                ResponseBody body = response.body();
                Objects.requireNonNull(body);
                // The reply is split on commas into fields in a fixed order: shop points,
                // '#'-separated owned item ids, ex points, the facebookFlag and twitterFlag
                // values, MemberFlag, quiz results and, optionally, achievement results.
                point = body.string().split(",");
            } else {
                return null;
            }

            // Fewer than seven fields throw ArrayIndexOutOfBoundsException, which is caught below,
            // so a short reply returns null with nothing written. Take the reply
            // 500,12#40,3,0,1,1#0,7$1#9$0,5$2$1. It gives shop points 500, items 12 and 40, ex
            // points 3, flag values 0 and 1, MemberFlag 1#0, quizzes 7$1#9$0 and achievements
            // 5$2$1.
            shopPoint = point[0];
            buyItemIds = point[1];
            exPoint = point[2];
            facebookFlag = point[3];
            twitterFlag = point[4];
            memberFlag = point[5];
            quizResults = point[6];
            // The eighth field is optional. Without it, achievementResults is empty; splitting
            // that gives a single empty string, which the loop below skips.
            achievementResults = (point.length > 7) ? point[7] : "";
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        // Every write below happens in this one transaction. A SQLException rolls all of them
        // back, including the init flag, and the method returns null.
        wb.beginTransaction();
        try {
            // Deleting and then inserting leaves init_flag_info with exactly one row holding 1,
            // which getInitFlag reads back after a completed sync.
            wb.execSQL("Delete from init_flag_info");
            wb.execSQL("Insert Into init_flag_info ( init_flag ) values ( 1 ) ");
            // The bound values are the strings taken from the reply. The update has no WHERE, so
            // it relies on shop_point_info having a single row. DataShiftFlag is not touched here.
            wb.execSQL("Update shop_point_info Set" +
                    "  shop_point=?" +
                    ", ex_point=?" +
                    ", facebookFlag=?" +
                    ", twitterFlag=?" +
                    ", MemberFlag=?" +
                    ", last_buy_date=datetime('now','localtime')" + ";",
                    new Object[]{shopPoint, exPoint, facebookFlag, twitterFlag, memberFlag});
            // まず無料アイテムの購入フラグを立てる
            wb.execSQL("Update item_data Set buy_flag = 1 where shop_id = '0' ");
            // 無料アイテム以外の購入フラグを下げる
            wb.execSQL("Update item_data Set buy_flag = 0 where shop_id != '0' ");
            // buy_itemIdsから購入フラグを立てる
            for (String strItemId : buyItemIds.split("#")) {
                // Ownership is rebuilt from scratch. Just above, free rows (shop_id 0) were set
                // owned and all other rows were cleared; now each listed id is set owned again.
                // Empty parts, such as those from a trailing '#' or an empty item field, are
                // skipped. For 12#40, only items 12 and 40 end with buy_flag 1 besides the free
                // ones.
                if (!strItemId.equals("")) {
                    wb.execSQL("Update item_data Set buy_flag = 1 where item_id = ? ", new Object[]{strItemId});
                }
            }

            // Each quiz entry has the form id$flag, and entries are separated by '#'. For example,
            // 7$1#9$0 sets clear_flg 1 on quiz 7 and 0 on quiz 9. The '$' is escaped because split
            // takes a regular expression.
            for (String strQuiz : quizResults.split("#")) {
                if (!strQuiz.equals("")) {
                    String[] strQuizId = strQuiz.split("\\$");
                    if (strQuizId.length > 0) {
                        // Only quizzes listed in the reply are updated. Quizzes it does not
                        // mention keep their current clear_flg.
                        wb.execSQL("Update quiz_data Set clear_flg = ? where quiz_id = ? ",
                                new Object[]{strQuizId[1], strQuizId[0]});
                    }
                }
            }

            // 実績の反映
            for (String strAchievementResults : achievementResults.split("#")) {
                // Each achievement entry has the form id$completeCount$getFlg. For example, 5$2$1
                // sets achievement 5 to progress 2 with its reward marked claimed. Achievements
                // the reply does not list keep their local values.
                if (!strAchievementResults.equals("")) {
                    String[] strAchievement = strAchievementResults.split("\\$");
                    if (strAchievement.length > 0) {
                        wb.execSQL("Update achievement_data Set completeCount = ?,getFlg = ? where achievementId = ? ",
                                new Object[]{strAchievement[1], strAchievement[2], strAchievement[0]});
                    }
                }
            }

            // Marks the transaction for commit. endTransaction in the finally block then commits
            // it, or rolls it back when an exception skipped this line.
            wb.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        } finally {
            // The check makes endTransaction run only while the transaction begun above is still
            // open on this handle. The return null in the catch still passes through here first.
            if(wb.inTransaction()) {
                wb.endTransaction();
            }

        }

        // itemを再取得させる
        ItemRepository.getInstance(context).reload(context);

        // ItemRepository has already been reloaded just above, so its cached buy flags match the
        // rows written in the transaction when the caller gets the split reply back.
        return point;
    }

    public boolean updateDataShiftFlag(SQLiteDatabase wb, String initPass, int iDataShift) {
        // iDataShift decides where the value goes. A value of 1 is written only to the local
        // DataShiftFlag column, and the method returns true. A value of 2 is sent only to the
        // server. Any other value, such as 0, goes to both. A local SQLException is printed and
        // ignored, so for every value except 1 the return value reflects only the server call.
        if ( iDataShift != 2) {
            try {
                // The flag is concatenated as an int, and the update has no WHERE, so it applies
                // to the single shop_point_info row.
                wb.execSQL("Update shop_point_info Set" +
                        "  DataShiftFlag =" + iDataShift);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        if ( iDataShift != 1) {
            // ここからサーバーとのやりとり
            try{
                // Uses the same block-until-callback pattern as checkServerFlag: the semaphore
                // starts with zero permits and receives exactly one release from whichever
                // callback runs.
                final Semaphore[] semaphore = {new Semaphore(0)};
                final boolean[] result = {false};

                // サーバー側のフラグを更新
                RequestBody requestBody = new FormBody.Builder()
                        .add("ID", "YOUR_ID")
                        .add("PASS", "YOUR_PASS")
                        .add("IPATH", "" + initPass)
                        .add("FLAG", "" + iDataShift)
                        .build();
                Request request = new Request.Builder()
                        .url(INIT_FLAG_URL)
                        .post(requestBody)
                        .build();
                OkHttpClient client = new OkHttpClient.Builder().build();
                Call call = client.newCall(request);
                call.enqueue(new Callback(){
                    @Override
                    public void onFailure(Call call, IOException e) {
                        result[0] = false;
                        semaphore[0].release();
                    }
                    @Override
                    public void onResponse(Call call, Response response){
                        response.code();
                        // Counts as success when the status is 2xx or the response has a body. The
                        // body itself is never read.
                        if (response.isSuccessful() || response.body() != null) {
                            result[0] = true;
                        } else {
                            result[0] = false;
                        }
                        semaphore[0].release();
                    }
                });
                // Waits for the callback. An interruption during the wait is caught below and
                // returns false.
                semaphore[0].acquire();
                return result[0];
            } catch (Exception e) {
                return false;
            }
        } else {
            return true;
        }
    }

    public int resolveDataShiftFlag(SQLiteDatabase wb, String initPass) {
        // Reads the locally stored DataShiftFlag and contacts the server only when it is 1,
        // returning loadServerFlag's answer. A stored 0, 2 or any other value, a missing row, or a
        // SQL error all return 0 without any network access. The caller's handle stays open.
        int iFlag = 0;
        try (Cursor cursor = wb.rawQuery("select DataShiftFlag from shop_point_info", null)) {
            cursor.moveToFirst();
            if (cursor.getCount() != 0) {
                iFlag = cursor.getInt(0);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if ( iFlag == 1) {
            // サーバーとのやりとり
            // flag=1 => フラグを取得する
            return loadServerFlag(initPass);
        } else {
            // サーバーアクセスしない場合 0
            return 0;
        }
    }

    public int loadServerFlag(String initPass) {
        // Sends the same request as checkServerFlag, but parses the reply as an int instead of
        // comparing it with 1. A failed request, an empty body or an interrupted wait all give 0,
        // so 0 serves as both a real value and the no-data answer.
        final String[] getFlag = {""};
        try{
            final Semaphore[] semaphore = {new Semaphore(0)};

            // フラグを取得
            RequestBody requestBody = new FormBody.Builder()
                    .add("ID", "YOUR_ID")
                    .add("PASS", "YOUR_PASS")
                    .add("IPATH", "" + initPass)
                    .build();
            Request request = new Request.Builder()
                    .url(FLAG_URL)
                    .post(requestBody)
                    .build();
            OkHttpClient client = new OkHttpClient.Builder().build();
            Call call = client.newCall(request);
            call.enqueue(new Callback(){
                @Override
                public void onFailure(Call call, IOException e) {
                    getFlag[0] = "";
                    semaphore[0].release();
                }
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    try {
                        response.code();
                        if(response.isSuccessful() || response.body() != null){
                            ResponseBody body = response.body();
                            Objects.requireNonNull(body);
                            getFlag[0] = body.string();
                            if ( getFlag[0].equals("")) {
                                getFlag[0] = "0";           // FLAG 正常取得できなかった場合は 0 と同じ処理
                            }
                        }
                    } finally {
                        semaphore[0].release();
                    }
                }
            });
            semaphore[0].acquire();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }

        // 通信失敗時も 0 と同じ処理
        if (getFlag[0].equals("")) {
            return 0;
        }
        // A body of 2 returns 2, also with a trailing newline; a body that is no number (an error
        // page) gives 0, as a failed request does.
        try {
            return Integer.parseInt(getFlag[0].trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public int getInitFlag(SQLiteDatabase wb) {
        // Returns the first init_flag value, which syncShopPoints sets to 1 after a completed
        // sync. A fresh database has an empty table and gives 0. The caller's handle is used and
        // left open.
        int init_flag = 0;
        try (Cursor cursor = wb.rawQuery("select init_flag from init_flag_info", null)) {
            cursor.moveToFirst();
            if (cursor.getCount() != 0) {
                init_flag = cursor.getInt(0);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return init_flag;
    }

    /**
     * 保存中のキャラクター（_id=-1）の画像リソースIDと画像名を取得する
     * 戻り値の1番目はリソースIDの配列、2番目は画像名の配列
     */
    public List getCharacterImages(SQLiteDatabase wb, int iEarFlag, int iMode) {
        // Column order matters here. Indexes 5 to 12 (headflg through underwear) hold item ids,
        // index 1 holds the background resource, and index 13 holds the character name that picks
        // the body drawable.
        String[] columns = {"_id", "backgroundid", "filename", "createdate", "peoplename", "headflg", "shirtflg", "pantsflg",
                "bagflg", "dressflg", "jacketflg", "shoesflg", "underwear", "character", "_userId", "passWord",
                "number"};
        // The returned list holds two entries, in order: the int[16] of resource ids and the
        // String[16] of image names. A SQLException thrown before they are added leaves the list
        // empty.
        List list = new ArrayList<>();
        // Both arrays use the same slot layout. Slot 0 is the body and slots 1 and 2 are the head
        // images. Slots 3 to 9 are the shirt, pants, bag, dress, jacket, shoes and underwear
        // items, and slot 10 is the background. Slots 11 to 13 are the second images of the dress,
        // jacket and pants, slot 14 is the ear flag and slot 15 is the face. Slots that are never
        // filled stay 0 or null.
        int[] resIds = new int[16];
        String[] imageNames = new String[16];
        try {
            // Only the row with _id -1 is read. The reads that follow moveToFirst do not check its
            // result, so they expect that row to exist.
            Cursor cursor = wb.query("contacts", columns, "_id=?", new String[]{"-1"}, null, null, null);
            cursor.moveToFirst();
            // ItemRepository turns each stored item id into a drawable id or an image name. The
            // head item is resolved first because its result decides how slot 2 is filled.
            ItemRepository repository = ItemRepository.getInstance(context);
            resIds[1] = repository.getItemIconId(cursor.getInt(5));
            imageNames[1] = repository.getItemName(cursor.getInt(5));
            int iHeadResId = resIds[1];
            // A head result of -1 leaves slot 2 at 0 and null. For a non-zero id, the drawable
            // whose name is the head's name plus _02 is looked up. For 0, the item's sub-image
            // name goes into imageNames[2] instead.
            if (iHeadResId != -1) {
                if (iHeadResId != 0) {
                    // 頭の2枚目は「_02」付きのリソース
                    String resourceName = context.getResources().getResourceName(resIds[1]);
                    Resources resources = context.getResources();
                    String name = resourceName + "_02";
                    // BaseActivity's package name is passed as the default package. getPackage can
                    // return null, and requireNonNull turns that into a NullPointerException.
                    Package pkg = BaseActivity.class.getPackage();
                    Objects.requireNonNull(pkg);
                    resIds[2] = resources.getIdentifier(name, "drawable", pkg.getName());
                } else {
                    imageNames[2] = repository.getItemById(cursor.getInt(5)).getMImageName();
                }
            }
            resIds[3] = repository.getItemIconId(cursor.getInt(6));
            imageNames[3] = repository.getItemName(cursor.getInt(6));
            resIds[4] = repository.getItemIconId(cursor.getInt(7));
            imageNames[4] = repository.getItemName(cursor.getInt(7));
            resIds[5] = repository.getItemIconId(cursor.getInt(8));
            imageNames[5] = repository.getItemName(cursor.getInt(8));
            resIds[6] = repository.getItemIconId(cursor.getInt(9));
            imageNames[6] = repository.getItemName(cursor.getInt(9));
            resIds[7] = repository.getItemIconId(cursor.getInt(10));
            imageNames[7] = repository.getItemName(cursor.getInt(10));
            resIds[8] = repository.getItemIconId(cursor.getInt(11));
            imageNames[8] = repository.getItemName(cursor.getInt(11));
            resIds[9] = repository.getItemIconId(cursor.getInt(12));
            imageNames[9] = repository.getItemName(cursor.getInt(12));
            // 背景
            resIds[10] = cursor.getInt(1);
            // Second images are filled only when ItemRepository knows the item. Otherwise slots 11
            // to 13 stay 0 and null.
            if (repository.getItemById(cursor.getInt(9)) != null) {
                resIds[11] = repository.getItemById(cursor.getInt(9)).getMImageId();
                imageNames[11] = repository.getItemById(cursor.getInt(9)).getMImageName();
            }
            if (repository.getItemById(cursor.getInt(10)) != null) {
                resIds[12] = repository.getItemById(cursor.getInt(10)).getMImageId();
                imageNames[12] = repository.getItemById(cursor.getInt(10)).getMImageName();
            }
            if (repository.getItemById(cursor.getInt(7)) != null) {
                resIds[13] = repository.getItemById(cursor.getInt(7)).getMImageId();
                imageNames[13] = repository.getItemById(cursor.getInt(7)).getMImageName();
            }
            // The ear flag comes from the head item, unless iMode is 1 or the head item is
            // unknown; in those cases the caller's iEarFlag is used. With iMode 1 and iEarFlag 1,
            // slot 14 is 1 whatever head item is stored.
            if (repository.getItemById(cursor.getInt(5)) != null && iMode != 1) {
                resIds[14] = repository.getItemById(cursor.getInt(5)).getEarFlag();
            } else {
                resIds[14] = iEarFlag;
            }
            // キャラクター本体と顔の画像
            if (cursor.getString(13).equals("char_lulu")) {
                if (resIds[14] == 0) {
                    resIds[0] = R.drawable.char_on_lulu;
                } else {
                    resIds[0] = R.drawable.char_of_lulu;
                }
                resIds[15] = R.drawable.char_face_lulu;
            } else if (cursor.getString(13).equals("char_lolo")) {
                if (resIds[14] == 0) {
                    resIds[0] = R.drawable.char_on_lolo;
                } else {
                    resIds[0] = R.drawable.char_of_lolo;
                }
                resIds[15] = R.drawable.char_face_lolo;
            }
            list.add(resIds);
            list.add(imageNames);
            cursor.close();
            // Closes the handle the caller passed in, and with it the helper's shared connection,
            // so the caller must not keep using wb after this returns.
            wb.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * フレームの取得
     */
    public FrameData getFrame(SQLiteDatabase wb, int iFrameId) {
        // Returns null when no frame has this id or the query fails, so callers must check before
        // use. The caller's handle stays open.
        FrameData frameData = null;
        try (Cursor cursor = wb.rawQuery("select frame_id, product_id, frame_name, frame_zip_file," +
                " buy_start_date, buy_end_date, frame_set_file_name, frame1_file_name, frame2_file_name, frame3_file_name, " +
                "frame4_file_name, frame5_file_name, frame6_file_name, update_date, buy_flag, buy_date from frame_data where frame_id = "
                + iFrameId, null)) {
            // At most one row can match, because frame_id is the primary key.
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                frameData = new FrameData();
                frameData.frameId = cursor.getInt(0);
                frameData.productId = cursor.getString(1);
                frameData.frameName = cursor.getString(2);
                frameData.frameZipFile = cursor.getString(3);
                frameData.buyStartDate = cursor.getInt(4);
                frameData.buyEndDate = cursor.getInt(5);
                frameData.frameSetFileName = cursor.getString(6);
                frameData.frame1FileName = cursor.getString(7);
                frameData.frame2FileName = cursor.getString(8);
                frameData.frame3FileName = cursor.getString(9);
                frameData.frame4FileName = cursor.getString(10);
                frameData.frame5FileName = cursor.getString(11);
                frameData.frame6FileName = cursor.getString(12);
                frameData.updateDate = cursor.getInt(13);
                frameData.buyFlag = cursor.getInt(14);
                frameData.buyDate = cursor.getInt(15);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return frameData;
    }


    /**
     * 利用可能なフレームリストの取得
     */
    public List getAvailableFrames(int baseDate) {
        // Returns the frames on sale at baseDate, in frame_id order, skipping rows with an empty
        // product_id such as the starter frame 0. A frame qualifies when buy_start_date <=
        // baseDate and either baseDate <= buy_end_date or buy_end_date is 0, which the check
        // treats as open-ended. For example, start 100, end 0 and baseDate 150 is listed, while
        // an end of 120 would exclude it.
        List<FrameData> list = new ArrayList();
        try (SQLiteDatabase wb = getReadableDatabase()) {
            try (Cursor cursor = wb.rawQuery("select frame_id, product_id, frame_name, frame_zip_file, " +
                    "buy_start_date, buy_end_date, frame_set_file_name, frame1_file_name, frame2_file_name, frame3_file_name, " +
                    "frame4_file_name, frame5_file_name, frame6_file_name, update_date, " +
                    "buy_flag, buy_date from frame_data where product_id <> '' order by frame_id", null)) {
                cursor.moveToFirst();
                // The loop stops when the position equals the count. moveToNext past the last row
                // leaves the position there, and an empty cursor is already there after
                // moveToFirst, so no row is read from an empty result.
                while (cursor.getPosition() != cursor.getCount()) {
                    if (cursor.getInt(4) <= baseDate &&
                            (baseDate <= cursor.getInt(5) || cursor.getInt(5) == 0)) {
                        FrameData frameData = new FrameData();
                        frameData.frameId = cursor.getInt(0);
                        frameData.productId = cursor.getString(1);
                        frameData.frameName = cursor.getString(2);
                        frameData.frameZipFile = cursor.getString(3);
                        frameData.buyStartDate = cursor.getInt(4);
                        frameData.buyEndDate = cursor.getInt(5);
                        frameData.frameSetFileName = cursor.getString(6);
                        frameData.frame1FileName = cursor.getString(7);
                        frameData.frame2FileName = cursor.getString(8);
                        frameData.frame3FileName = cursor.getString(9);
                        frameData.frame4FileName = cursor.getString(10);
                        frameData.frame5FileName = cursor.getString(11);
                        frameData.frame6FileName = cursor.getString(12);
                        frameData.updateDate = cursor.getInt(13);
                        frameData.buyFlag = cursor.getInt(14);
                        frameData.buyDate = cursor.getInt(15);
                        list.add(frameData);
                    }
                    cursor.moveToNext();
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * フレームのお買い上げ処理
     */
    public void markFrameBought(int iFrameId) {
        // Sets buy_flag and a UTC eight-digit buy_date on one frame. An unknown id changes no row.
        // This method does not close the writable handle, unlike recordPurchasePoints.
        getWritableDatabase().execSQL("Update frame_data Set " +
                " buy_flag=1, buy_date=strftime('%Y%m%d' ,'now') "
                + "WHERE frame_id=" + iFrameId);
    }

    /**
     * 購入ポイントを加算する
     */
    public void recordPurchasePoints(int iAddPoint, String state) {
        // Adds iAddPoint to shop_point at most once for each order id passed as state. The check
        // and both writes share one transaction, so the history row and the new balance commit
        // together or not at all. A first call with order A and 100 points takes 1000 to 1100; a
        // second call with A finds the history row and adds nothing.
        SQLiteDatabase wb = getWritableDatabase();
        Cursor cursor = null;
        try {
            wb.beginTransaction();
            // count(*) always returns exactly one row, so the decision below rests on that row's
            // value being 0.
            cursor = wb.rawQuery("select count(*) from purchase_history_point where order_id = ?",
                    new String[] { String.valueOf(state) });
            cursor.moveToFirst();
            if ( cursor.getCount() == 0 || cursor.getInt(0) == 0) {
                wb.execSQL("Update shop_point_info Set" +
                        "  shop_point=shop_point+" + iAddPoint +
                        ", last_buy_date=datetime('now','localtime')" + ";");
                wb.execSQL("INSERT INTO purchase_history_point(order_id, purchase_time) " +
                        "VALUES(?,datetime('now','localtime'));", new Object[] { String.valueOf(state) });
                // Commit is marked only on the new-order branch. For a repeated order, the
                // transaction ends with nothing written.
                wb.setTransactionSuccessful();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (wb.inTransaction()) {
                wb.endTransaction();
            }
            // Closes the writable handle in every outcome, after the cursor and the transaction
            // have been finished.
            wb.close();
        }
    }

    /**
     * 指定日の広告表示回数を加算する
     */
    public void recordAdsShown(int iDate) {
        // Increments the ads_history count for iDate, inserting a row with count 1 the first time
        // that key is seen. Both paths run in one transaction, so the existence check and the
        // write cannot interleave with another write on this handle. Three calls with the same
        // iDate leave a single row with ads_count 3, which canShowAds compares with its limit.
        SQLiteDatabase wb = getWritableDatabase();
        Cursor cursor = null;
        try {
            wb.beginTransaction();
            cursor = wb.rawQuery("select * from ads_history where ads_date = ? ", new String[] { String.valueOf(iDate) } );
            cursor.moveToFirst();
            int iCount = cursor.getCount();
            if (iCount > 0) {
                wb.execSQL("Update ads_history Set" +
                        "  ads_count = ads_count + 1 where ads_date = " + iDate );
            } else {

                wb.execSQL("INSERT INTO ads_history (ads_date, ads_count) VALUES (" +
                        iDate + ", 1);");
            }
            wb.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (wb.inTransaction()) {
                wb.endTransaction();
            }
            if (cursor != null) {
                cursor.close();
            }
            wb.close();
        }
    }

    /**
     * 広告視聴のボーナスポイントを加算する
     */
    public void addShopBonus() {
        // Adds SHOP_BONUS_POINT to the single shop_point_info row: 1000 becomes 1010.
        SQLiteDatabase wb = getWritableDatabase();
        try {
            wb.execSQL("Update shop_point_info Set shop_point = shop_point + ?", new Object[]{SHOP_BONUS_POINT});
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            wb.close();
        }
    }

    /**
     * 未購入のショップアイテム数を数える
     */
    public int countUnboughtItems() {
        // Items with buy_flag 0, rare ones (exchanged for medals, not bought) left out. A read
        // error counts as 0.
        try (SQLiteDatabase wb = getReadableDatabase();
             Cursor cursor = wb.rawQuery("select count(*) from item_data where buy_flag = 0 and rare_point = 0", null)) {
            cursor.moveToFirst();
            return cursor.getInt(0);
        } catch (SQLException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * ログイン日を記録する
     */
    public boolean recordLogin(int iDate) {
        // Adds iDate to login_history once. True only for a day not yet recorded, which is when
        // the caller advances the login achievements; onCreate's seeding counts these rows too.
        SQLiteDatabase wb = getWritableDatabase();
        try (Cursor cursor = wb.rawQuery("select login_date from login_history where login_date = ?",
                new String[]{String.valueOf(iDate)})) {
            if (cursor.getCount() > 0) {
                return false;
            }
            wb.execSQL("INSERT INTO login_history (login_date) VALUES (?)", new Object[]{iDate});
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        } finally {
            wb.close();
        }
    }

    /**
     * アイテムカテゴリに対応する実績を進める
     */
    public void updateAchievementByCategory(int iType, boolean close) {
        // Maps an item category index to the eventType of its purchase-count achievements. 0 and 1
        // both go to 11, 2 to 9, 3 to 12, 4 to 8, 5 to 14, 6 to 7, 7 to 10 and 8 to 13. For
        // example, category 2 advances the eventType 9 rows. An iType outside 0 to 8 throws
        // ArrayIndexOutOfBoundsException.
        int[] eventTypeByCategory = { 11, 11, 9, 12, 8, 14, 7, 10, 13 };
        // close is passed through unchanged, so the caller decides whether the shared handle is
        // closed afterwards.
        updateAchievementProgress(eventTypeByCategory[iType], close);
    }

    /**
     * 指定イベント種別の未達成の実績を1つ進める
     */
    public void updateAchievementProgress(int iEventType, boolean close) {
        // Advances by one every row of this eventType whose completeCount is still below
        // achievementCount, so all tiers of a series progress together. With login targets of 5,
        // 10, 30 and 60 and progress 5, 5, 5, 5, one call leaves 5, 6, 6, 6. Rows already at their
        // target stay as they are, and getFlg is never touched here.
        SQLiteDatabase wb = getWritableDatabase();
        wb.beginTransaction();
        try (Cursor cursor = wb.rawQuery("select * from achievement_data where eventType = ? ", new String[] { String.valueOf(iEventType) } )) {
            cursor.moveToFirst();
            while (cursor.getPosition() != cursor.getCount()) {
                // Column indexes are looked up by name because the query selects every column with
                // select *.
                int columnCompleteCountIndex = cursor.getColumnIndex( "completeCount" );
                int columnAchievementCount = cursor.getColumnIndex( "achievementCount" );
                int iCheckComplete = cursor.getInt( columnCompleteCountIndex );
                int iCheckAchievement = cursor.getInt(columnAchievementCount);

                if ( iCheckComplete < iCheckAchievement ) {
                    int columnAchievementId = cursor.getColumnIndex( "achievementId" );
                    int iAchievementId = cursor.getInt( columnAchievementId );
                    // The update by id runs on the same handle, inside the open transaction, while
                    // the cursor is still iterating. Because each row's counts were read before
                    // the update, every qualifying row rises by exactly one per call.
                    wb.execSQL("Update achievement_data Set" +
                            "  completeCount = completeCount + 1" +
                            " where achievementId = " + iAchievementId);
                }
                cursor.moveToNext();
            }
            wb.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (wb.inTransaction()) {
                wb.endTransaction();
            }
            // Passing close as false keeps the handle open for callers that are still reading a
            // cursor on it, as updateAchievementsFromPurchases does.
            if(close) {
                wb.close();
            }
        }
    }

    public void updateAchievementsFromPurchases() {
        // Backfills achievement progress from items already bought, once. It reads the first
        // eventType 6 row and returns early when that row's completeCount is above 0, treating
        // that as already counted. Otherwise each bought non-free item adds one to the eventType 6
        // rows and one to its category's rows. Three owned items of categories 2, 2 and 8 raise
        // eventType 6 by 3, eventType 9 by 2 and eventType 13 by 1, each capped at its target.
        SQLiteDatabase wb = getReadableDatabase();
        Cursor cursor = wb.rawQuery("select * from achievement_data where eventType = ? ", new String[] { String.valueOf(6) } );
        cursor.moveToFirst();
        try {
            int iCheckComplete = cursor.getInt( cursor.getColumnIndex( "completeCount" ) );
            if ( iCheckComplete > 0) {
                // The finally block still closes this cursor on the early return.
                return;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }

        // Free items (shop_id 0) are excluded, so the starter items do not count towards the
        // ownership or purchase achievements.
        try (Cursor cursor2 = wb.query("item_data",
                new String[]{"item_category"}, "buy_flag = 1" + " and " + "shop_id != '0'", null, null, null, null)) {
            cursor2.moveToFirst();
            while (cursor2.getPosition() != cursor2.getCount()) {
                // Passes close as false because cursor2 is still being read on the handle that
                // getWritableDatabase returns, which SQLiteOpenHelper shares with
                // getReadableDatabase.
                updateAchievementProgress(6, false);
                // item_category is used as an index into the table in updateAchievementByCategory,
                // so it must lie between 0 and 8.
                int iCategory = cursor2.getInt(0);
                updateAchievementByCategory(iCategory, false);
                cursor2.moveToNext();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 実績の報酬を受け取り、ポイントを加算する
     */
    public boolean claimAchievement(int achievementId, int iPoint) {
        // Marks the achievement's reward as taken and adds iPoint to shop_point in one
        // transaction, so neither change lands without the other. A SQLException rolls both back
        // and returns false; otherwise the method returns true. With shop_point at 1000 and iPoint
        // 30, the balance becomes 1030.
        SQLiteDatabase wb = getWritableDatabase();
        try {
            wb.beginTransaction();
            wb.execSQL("Update achievement_data Set" +
                    "  getFlg = 1" +
                    " where achievementId = " + achievementId);

            wb.execSQL("Update shop_point_info Set" +
                    "  shop_point = shop_point + " + iPoint +
                    ", last_buy_date=datetime('now','localtime')" + ";");
            wb.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (wb.inTransaction()) {
                wb.endTransaction();
            }
            wb.close();
        }
        return true;
    }

    /**
     * 実績リストの取得
     */
    public List getAchievements() {
        // Returns every achievement row as an Achievement, ordered by achievementId. An empty
        // table gives an empty list. A SQLException during the read keeps whatever rows were
        // already added.
        List<Achievement> achievements = new ArrayList( );
        try (SQLiteDatabase wb = getReadableDatabase()) {
            try (Cursor cursor = wb.rawQuery("select achievementId, title, detail, completeCount, " +
                    "achievementCount, getFlg, addPoint, eventType " +
                    "from achievement_data order by achievementId", null)) {
                cursor.moveToFirst();
                while (cursor.getPosition() != cursor.getCount()) {
                    Achievement achievement = new Achievement();
                    achievement.achievementId = cursor.getInt(0);
                    achievement.title = cursor.getString(1);
                    achievement.detail = cursor.getString(2);
                    achievement.completeCount = cursor.getInt(3);
                    achievement.achievementCount = cursor.getInt(4);
                    achievement.getFlag = cursor.getInt(5);
                    achievement.addPoint = cursor.getInt(6);
                    achievement.eventType = cursor.getInt(7);
                    achievements.add( achievement );
                    cursor.moveToNext();
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return achievements;
    }

    /**
     * クイズを受け取る
     */
    public QuizData getQuiz(int iQuizId) {
        // Always returns a QuizData object. When no quiz has this id, its fields keep their
        // defaults, so callers see quizId 0 rather than null. quiz_id is the primary key, so the
        // loop reads at most one row.
        QuizData quizData = new QuizData();
        try (SQLiteDatabase wb = getReadableDatabase()) {
            try (Cursor cursor = wb.rawQuery("select quiz_id, clear_flg, clear_point, quiz_image, " +
                    "quiz_image_s, delivery_date, head_item_id, shut_item_id, pants_item_id, bag_item_id, dress_item_id, " +
                    "jacket_item_id, shoes_item_id, make_item_id from quiz_data where quiz_id=? order by quiz_id", new String[] { String.valueOf(iQuizId) })) {
                cursor.moveToFirst();
                while (cursor.getPosition() != cursor.getCount()) {
                    quizData.quizId = cursor.getInt(0);
                    quizData.clearFlag = cursor.getInt(1);
                    quizData.clearPoint = cursor.getInt(2);
                    quizData.quizImage = cursor.getString(3);
                    quizData.quizImageS = cursor.getString(4);
                    quizData.deliveryDate = cursor.getInt(5);
                    quizData.headItemId = cursor.getInt(6);
                    quizData.shutItemId = cursor.getInt(7);
                    quizData.pantsItemId = cursor.getInt(8);
                    quizData.bagItemId = cursor.getInt(9);
                    quizData.dressItemId = cursor.getInt(10);
                    quizData.jacketItemId = cursor.getInt(11);
                    quizData.shoesItemId = cursor.getInt(12);
                    quizData.makeItemId = cursor.getInt(13);
                    cursor.moveToNext( );
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return quizData;
    }

    /**
     * クイズリストの取得
     */
    public List getQuizzes(int baseDate) {
        // Lists quizzes in quiz_id order whose delivery_date is at most baseDate. Unless
        // baseDate is exactly 99999999, a quiz is also dropped when any of its slot items from
        // ItemRepository.getSlotItemsCopy has a rare point above 0 and is not bought. Take
        // delivery_date 150: baseDate 149 drops it, and baseDate 150 lists it unless an unbought
        // rare item sits in one of its slots.
        List<QuizData> list = new ArrayList( );
        try (SQLiteDatabase wb = getReadableDatabase()) {
            try (Cursor cursor = wb.rawQuery("select quiz_id, clear_flg, clear_point, quiz_image, " +
                    "quiz_image_s, delivery_date, head_item_id, shut_item_id, pants_item_id, bag_item_id, dress_item_id, " +
                    "jacket_item_id, shoes_item_id, make_item_id from quiz_data order by quiz_id", null)) {
                cursor.moveToFirst();
                nextRecord: while (cursor.getPosition() != cursor.getCount()) {
                    if ( baseDate != 99999999) {
                        // 未購入のレアアイテムが含まれているクイズは除外する
                        List<Item> itemList = ItemRepository.getInstance(context).getSlotItemsCopy(cursor.getInt(0));
                        for (Item item : itemList) {
                            if (item != null && item.getRarePoint() > 0 && item.getBuyFlag() == 0) {
                                // The cursor must advance before the labelled continue, because
                                // the labelled continue skips the moveToNext at the bottom of the
                                // loop. Without it, the same row would be checked forever.
                                cursor.moveToNext();
                                continue nextRecord;
                            }
                        }
                    }

                    int iDeliveryDate = cursor.getInt(5);
                    if ( iDeliveryDate <= baseDate) {
                        QuizData quizData = new QuizData();
                        quizData.quizId = cursor.getInt(0);
                        quizData.clearFlag = cursor.getInt(1);
                        quizData.clearPoint = cursor.getInt(2);
                        quizData.quizImage = cursor.getString(3);
                        quizData.quizImageS = cursor.getString(4);
                        quizData.deliveryDate = cursor.getInt(5);
                        quizData.headItemId = cursor.getInt(6);
                        quizData.shutItemId = cursor.getInt(7);
                        quizData.pantsItemId = cursor.getInt(8);
                        quizData.bagItemId = cursor.getInt(9);
                        quizData.dressItemId = cursor.getInt(10);
                        quizData.jacketItemId = cursor.getInt(11);
                        quizData.shoesItemId = cursor.getInt(12);
                        quizData.makeItemId = cursor.getInt(13);
                        list.add( quizData );
                    }
                    cursor.moveToNext( );
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * Credits a solved quiz. shop_point rises by quiz.clearPoint, ex_point rises by 1, and the
     * quiz's clear_flg becomes 1, all in one transaction. With clearPoint 10, a balance of 1000
     * and an ex_point of 0 become 1010 and 1. A SQLException rolls all three changes back and is
     * only printed.
     */
    public void applyQuizClear(QuizData quiz) {
        SQLiteDatabase wb = getWritableDatabase();
        try {
            wb.beginTransaction();
            wb.execSQL("Update shop_point_info Set" +
                    "  shop_point=shop_point+" + quiz.clearPoint +
                    ",ex_point=ex_point+1;");
            wb.execSQL("Update quiz_data Set" +
                    "  clear_flg = 1 where quiz_id = " + quiz.quizId);
            wb.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (wb.inTransaction()) {
                wb.endTransaction();
            }
            wb.close();
        }
    }
}
