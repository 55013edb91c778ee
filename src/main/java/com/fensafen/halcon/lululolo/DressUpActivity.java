/*
 * Drives the dress-up screen: the player dresses one of two characters in items from eight
 * clothing categories, picks a background, and then saves, shares, uploads or answers a quiz with
 * the result. Each category keeps a static committed index, where -1 means nothing is worn, and a
 * separate pending index. List taps, long-press drags and drops set the pending value, and the
 * refresh*Item methods copy it into the committed one while drawing that category's front and back
 * image layers. Before rows are written to the contacts table through ShopDbHelper, itemFlag turns
 * item positions into item ids, and itemPosition turns them back when restoreOutfit reloads a
 * saved contact. onCreate must fill the item lists with loadClothingData and call setContentView
 * before initViews, because initViews draws the default dress and underwear from those lists into
 * the inflated views.
 */
package com.fensafen.halcon.lululolo;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import app.dialog.CustomDialog;
import app.dialog.JudgeDialog;
import app.dialog.HeartChangeDialog;
import app.dialog.QuizHintDialog;
import app.shop.ShopDbHelper;
import app.store.Item;
import app.store.ItemRepository;
import app.store.OutfitSnapshot;
import app.store.QuizData;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class DressUpActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemLongClickListener, View.OnTouchListener, AdapterView.OnItemClickListener {
	
	// 先发送显示消息，延迟后关闭名盘并跳转
	private static class DelayedMessageThread extends Thread
	{
	    /**
	     * Pause in milliseconds between the first message and the final three, so message 0 can
	     * make soundPic visible before the name panel closes and the next screen opens.
	     */
	    final int delayMillis = 500;
	    /**
	     * Holds the handler weakly, so a thread that is still sleeping does not keep a strong
	     * reference to the handler or the activity it belongs to.
	     */
	    private final WeakReference<Handler> handlerRef;

	    DelayedMessageThread(Handler handler) {
	        this.handlerRef = new WeakReference<>(handler);
	    }

	    @Override
	    public void run()
	    {
			// Sends uiHandler codes in a fixed order: 0 shows soundPic, then after the pause 4
			// hides the name panel and 3 starts DollListActivity and finishes this activity. Code
			// 1 has no case in uiHandler and only reaches super.handleMessage.
			Handler handler = handlerRef.get();
	        handler.sendEmptyMessage(0);
	        try
	        {
	        	// The sleep runs on this worker thread, so the UI thread keeps drawing during the
	        	// pause. An interruption is only printed, and the remaining messages are still
	        	// sent.
	        	Thread.sleep(delayMillis);
	        }
	        catch (Exception localException)
	        {
	        	localException.printStackTrace();
	        }
	        handler.sendEmptyMessage(4);
	        handler.sendEmptyMessage(1);
	        handler.sendEmptyMessage(3);
	    }
	}

	/**
	 * Row holder for all three adapters. Each row keeps one ImageView, and the holder is stored as
	 * the row view's tag so that a recycled convertView reuses it without calling findViewById
	 * again.
	 */
	public static final class ItemViewHolder
	{
		public ImageView imageView;
	}

	/**
	 * The layout numbers in girlTop, backgroundWidth, backgroundHeight, girlWidth and girlHeight
	 * are only defaults: onCreate overwrites every one of them from dimension resources before any
	 * view is laid out.
	 */
	private static int girlTop = 170;

	private static int backgroundWidth = 480;

	private static int backgroundHeight = 740;

	/**
	 * Raw lists of Item for each category, filled by loadClothingData from ItemRepository. They
	 * are static so the static adapter classes can read them directly, and every use casts the
	 * element to Item.
	 */
	private static List headItems, shirtItems, pantsItems;

	private static List bagItems, dressItems, jacketItems, shoesItems;

	private static List underwearItems;

	private static int girlWidth = 311;

	private static int girlHeight = 554;

	/**
	 * Left edge of every clothing layer. It has no initializer, so it stays 0 until onCreate reads
	 * GIRL_X_HALF_SCREEN.
	 */
	private static int girlX;

	/**
	 * Full-size backgrounds indexed by backgroundIndex. smallBackgroundIds lists the thumbnails in
	 * the same order, so a list position picks the same wallpaper in both arrays. The length of
	 * this array is the background list's row count.
	 */
	private static final int largeBackgroundIds[] = {
			R.drawable.wallpaper_960x1600_01,
			R.drawable.wallpaper_960x1600_02, R.drawable.wallpaper_960x1600_03, R.drawable.wallpaper_960x1600_04, R.drawable.wallpaper_960x1600_05, R.drawable.wallpaper_960x1600_06};

	// 选择背景时的ID
	private static final int smallBackgroundIds[] = {
			R.drawable.wallpaper_260x312_01,
			R.drawable.wallpaper_260x312_02, R.drawable.wallpaper_260x312_03, R.drawable.wallpaper_260x312_04, R.drawable.wallpaper_260x312_05, R.drawable.wallpaper_260x312_06};

	// 选择角色时角色列表
	private static final int roleIconIds[] = {
			R.drawable.char_on_lolo,
			R.drawable.char_on_lulu,
	};

	// 拖拽娃娃时娃娃照片列表
	private static final int dollIds[] = {
			R.drawable.char_on_lolo,
			R.drawable.char_on_lulu,
	};

	// 选择角色背景
	private static final int roleBackIds[] = {
			R.drawable.char_on_lolo,
			R.drawable.char_on_lulu
	};

	/**
	 * Committed per-category list positions, where -1 means nothing is worn. They are static, so
	 * they outlive an activity instance, and onCreate resets them to these same defaults each time
	 * the screen opens.
	 */
	private static int headIndex = -1;

	private static int shirtIndex = -1;

	private static int pantsIndex = -1;

	private static int bagIndex = -1;

	/**
	 * The dress starts at 0, not -1, so the first dress is worn by default, and initViews and
	 * resetOutfit draw it. isOutfitEmpty treats position 0 as the undressed state.
	 */
	private static int dressIndex = 0;

	private static int jacketIndex = -1;

	private static int shoesIndex = -1;

	/**
	 * Underwear also defaults to position 0 and is drawn at start. Like the dress, it is counted
	 * as empty by isOutfitEmpty when it stays at 0.
	 */
	private static int underwearIndex = 0;

	/**
	 * Position in largeBackgroundIds of the background on screen. BackgroundAdapter hides the row
	 * at this position.
	 */
	private static int backgroundIndex = 0;

	/**
	 * Character selector: 0 picks the lulu drawables and 1 the lolo drawables in refreshCharacter,
	 * refreshCharacterImages, currentCharacterResId and composeOutfitBitmap.
	 */
	private static int characterIndex = 0;

	/**
	 * Each DressItemAdapter gets a type code in initViews. These codes differ from the category
	 * codes used by itemFlag and ItemRepository: the shirt adapter uses 6 and the jacket adapter
	 * 4, while itemFlag uses 2 for shirt and 6 for jacket.
	 */
	private DressItemAdapter headAdapter;

	private DressItemAdapter shirtAdapter;

	private DressItemAdapter pantsAdapter;

	private DressItemAdapter bagAdapter;

	private DressItemAdapter dressAdapter;

	private DressItemAdapter jacketAdapter;

	private DressItemAdapter shoesAdapter;

	private DressItemAdapter underwearAdapter;

	// 人物名输入
	private EditText nameEdit;

	/**
	 * BackgroundAdapter shows the thumbnails. hideItemLists detaches it from backgroundList, and
	 * showBackgroundList attaches it again.
	 */
	private BackgroundAdapter backgroundAdapter;

	/**
	 * RoleAdapter lists the two characters and hides the row matching characterIndex.
	 */
	private RoleAdapter roleAdapter;

	// 人物ID
	private String contactId;
	// 插页广告
	InterstitialAd interstitialAd;
	// 拖拽时触点与图片左上角的偏移
	private int dragOffsetX;
	/**
	 * Together with dragOffsetX, this is the distance from the finger to the dragged layer's
	 * top-left corner, taken on ACTION_DOWN. Moves place dragView at finger minus offset so the
	 * image does not jump under the finger.
	 */
	private int dragOffsetY;
	/**
	 * The two request codes tell onRequestPermissionsResult whether a storage grant should
	 * continue into the gallery save (998) or into the image share (999).
	 */
	private final int storageRequestCode = 998;
	private final int shareRequestCode = 999;
	// 送信有効化フラグ（True＝有効化する、False＝有効化しない）
	private boolean sendPending = false;
	// ---------------------------------------------------------------------------------
	// 主画面相关View
	// 背景切换
	private ImageView changeBgButton = null;
	// 角色切换
	private ImageView charaChangeButton = null;
	// 背景
	private ImageView backgroundPic = null;
	// 人物
	private ImageView girlPic = null;
	// 人物脸
	private ImageView faceView = null;
	// 背景ID
	private int backgroundId = 0x00;
	
	// 用户输入的人物名
	private String userName = "";

	// 人物设置的角色名
	private String character = "char01_01";

	/**
	 * Holds OutfitSnapshot entries. onCreate seeds it with one empty snapshot, restoreOutfit
	 * replaces that snapshot with one holding the loaded item ids, and resetOutfit clears it back
	 * to a single empty snapshot.
	 */
	private List actionList = new ArrayList<>();

	/**
	 * Close button for an open list. Its visibility also works as the "a list is open" flag: the
	 * category icons and the record button only act while it is invisible.
	 */
	private ImageView delButton = null;

	// 菜单小图
	// 帽子
	private ImageView headIcon = null;

	// 内衣
	private ImageView underwearIcon = null;

	// 外衣
	private ImageView jacketIcon = null;

	// 上衣
	private ImageView shirtIcon = null;

	// 连衣裙
	private ImageView dressIcon = null;

	// 裙裤
	private ImageView pantsIcon = null;

	// 鞋
	private ImageView shoesIcon = null;

	// 包
	private ImageView bagIcon = null;

	// 问题
	private ImageView quizIcon = null;

	// 衣服列表
	// 帽子
	private ListView headList = null;

	// 上衣
	private ListView shirtList = null;

	// 裙裤
	private ListView pantsList = null;

	// 包
	private ListView bagList = null;

	// 连衣裙
	private ListView dressList = null;

	// 外衣
	private ListView jacketList = null;

	// 鞋
	private ListView shoesList = null;

	// 内衣
	private ListView underwearList = null;

	// 背景
	private ListView backgroundList = null;

	// 娃娃
	private ListView roleList = null;

	// 人物图
	// 帽子
	private ImageView headBackView = null;

	/**
	 * Front layer of the head item. headBackView holds the item's second image, which
	 * captureOutfitBitmap draws behind the character body.
	 */
	private ImageView headView = null;

	// 上衣
	private ImageView shirtView = null;

	// 裙裤
	private ImageView pantsView = null;

	// 包
	private ImageView bagView = null;

	/**
	 * Back image of the bag. It is drawn before the body in captureOutfitBitmap and saveOutfitPng,
	 * while bagView is drawn near the end.
	 */
	private ImageView bagBackView = null;

	// 连衣裙
	private ImageView dressView = null;

	/**
	 * Back image of the dress, filled from the item's getMImage* values by refreshDressItem and
	 * resetOutfit.
	 */
	private ImageView dressBackView = null;

	// 外衣
	private ImageView jacketView = null;

	/**
	 * Back image of the jacket. It is hidden together with jacketView while the jacket is dragged
	 * off the character.
	 */
	private ImageView jacketBackView = null;

	// 鞋
	private ImageView shoesView = null;

	// 内衣
	private ImageView underwearView = null;

	// 拖拽效果用图片
	private ImageView dragView = null;

	/**
	 * Name entry panel. Its visibility splits onClick into two button sets: main-screen buttons
	 * while it is invisible, and save, upload and share buttons while it is visible.
	 */
	private RelativeLayout nameLayout = null;

	// 知識問題用部分
	private FrameLayout quizBackground = null;

	/**
	 * The hint button and the heart button are always enabled in opposite states: the hint needs
	 * at least one heart, and the heart refill only accepts taps at zero hearts.
	 */
	private ImageView hintButton = null;

	/**
	 * Shows the heart count as one of the heart_00 to heart_05 images chosen by heartResId.
	 */
	private ImageView heartButton = null;

	// 保存按钮
	private Button recordButton = null;
	
	// 介绍页面按钮
	private Button explainButton = null;
	
	// 商店按钮
	private Button shoppingButton = null;
	
	// 列表保存按钮
	private Button listSaveButton = null;
	
	// 图片保存按钮
	private Button pictureSaveButton = null;
	
	// WEB上传按钮
	private Button sendWebButton = null;
	
	/**
	 * Answer button. In quiz mode it runs checkOutfitAnswer; otherwise it shows a loaded
	 * interstitial ad.
	 */
	private Button appcButton = null;

	/**
	 * Closes the name panel and enables the record and explain buttons again.
	 */
	private ImageView cancelButton = null;

	/**
	 * userId, passWord and webStatus come from the upload response or from stored rows. They are
	 * written into the contacts row and, for the first two, into the exclusive table.
	 */
	private String userId = "";

	private String passWord = "";

	/**
	 * Holds the third field of the upload response. It is stored in both the webStatus and number
	 * columns of contacts.
	 */
	private String webStatus = "";

	// WEB送信错误标识
	private boolean sendFailed = false;

	/**
	 * Created while the activity is being constructed on the UI thread, so runnables posted from
	 * the OkHttp callback thread run back on the UI thread.
	 */
	private Handler mainHandler = new Handler();

	// 是否正在从列表拖拽
	private boolean dragging = false;

	// 列表触摸按下位置
	private int touchStartX = 0;

	/**
	 * touchStartX and touchStartY hold the ACTION_DOWN position on a list. onItemLongClick uses
	 * them to place the drag image, because the long-click callback gives no coordinates.
	 */
	private int touchStartY = 0;

	// 待穿上的各项位置
	private int pendingHeadIndex = -1;

	/**
	 * Pending positions are set by list taps, long presses and character or background picks. The
	 * refresh* methods copy a pending value into its committed index only when the value is not
	 * -1.
	 */
	private int pendingShirtIndex = -1;

	private int pendingPantsIndex = -1;

	private int pendingBagIndex = -1;

	/**
	 * The pending dress and underwear default to 0, matching their committed defaults, so
	 * initViews can draw the first item of each before anything is selected.
	 */
	private int pendingDressIndex = 0;

	private int pendingJacketIndex = -1;

	private int pendingShoesIndex = -1;

	private int pendingUnderwearIndex = 0;

	private int pendingBackgroundIndex = 0;

	private int pendingCharacterIndex = 0;

	// 在人物上拖拽的衣服种类（0＝无）
	private int dragType = 0;
	
	// ---------------------------------------------------------------------------------
	private Handler uiHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Message codes: 0 and 2 show soundPic, 3 opens DollListActivity and finishes this
			// screen, and 4 hides the name panel. Any other code only reaches super.handleMessage.
			switch (msg.what)
			{
				case 2:
					findViewById(R.id.soundPic).setVisibility(View.VISIBLE);
					break;
				case 3:
					Intent intent = new Intent(getApplicationContext(), DollListActivity.class);
					startActivity(intent);
					finish();
					break;
				case 4:
					nameLayout.setVisibility(View.INVISIBLE);
					break;
				case 0:
					findViewById(R.id.soundPic).setVisibility(View.VISIBLE);
					break;
			}
			super.handleMessage(msg);
		}
	};

	private String saveShareImage() {
		Bitmap bitmap = composeOutfitBitmap(true);

		String imgPath = null;
		// MEDIA_MOUNTED means the storage is readable and writable. Any other state shows the
		// warning dialog and skips the write.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			showOkDialog(getString(R.string.warningInfo), null);
			return imgPath;
		} else {
			try {
				File sdDir = Environment.getExternalStorageDirectory();
				String fileName = "lululolo.jpg";
				File file = new File(sdDir, fileName);
				try (FileOutputStream out = new FileOutputStream(file)) {
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
				}
				imgPath = "file://" + file.getPath();
			} catch (Exception e) {
				try {
					Log.e("Error", "" + e.toString());
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
		}
		// After writing, only the file is needed, so the full-screen bitmap is recycled here to
		// free its pixels at once.
		if (null != bitmap && !bitmap.isRecycled()) {
			bitmap.recycle();
		}

		return imgPath;
	}

	
	// 在contacts表中创建临时数据
	final void saveTemporaryContact() {
		// Keeps a single temporary contacts row with _id -1 that mirrors the current outfit. The
		// screen calls this before leaving for the quiz, shop, achievement and puzzle screens.
		ShopDbHelper helper = new ShopDbHelper(getApplicationContext());
		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			// Deleting first lets the fixed id -1 be inserted again on every call, so at most one
			// temporary row exists.
			db.execSQL("delete from contacts WHERE _id=-1 ");
			// The year/month/day hour:minute stamp is formatted with Locale.US, so the digits and
			// separators do not depend on the device language.
			String createDate = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.US).format(new Date(System.currentTimeMillis()));
			// The placeholders follow the column list. webStatus is bound twice, once for
			// webStatus and once for number, and userId and passWord fill the columns between
			// them.
			String sql = "insert into contacts (_id, backgroundid, filename, createdate, peoplename, headflg, shirtflg, pantsflg, bagflg, dressflg, jacketflg, shoesflg, underwear, character,webStatus,_userId,passWord,number)  values (-1, ?, '1.bmp', ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,?,?,?,?)";
			// itemFlag stores item ids instead of list positions, so a saved row still finds the
			// right item if the category list changes order. A -1 position is stored as -1.
			db.execSQL(sql, new Object[]{String.valueOf(backgroundId), createDate, userName, itemFlag(1, headIndex),
					itemFlag(2, shirtIndex), itemFlag(3, pantsIndex), itemFlag(4, bagIndex), itemFlag(5, dressIndex), itemFlag(6, jacketIndex), itemFlag(7, shoesIndex), itemFlag(8, underwearIndex), character, webStatus, userId, passWord, webStatus});
		} catch (SQLException e) {
			e.printStackTrace();

		}
		db.close();
	}

	/**
	 * Saves the share JPEG and hands its URI to an intent parsed from a custom-scheme URI string.
	 * An empty or null path skips the intent, and any failure to parse or start it is ignored.
	 */
	private void shareImageToLine() {
		playSound(17);
		String imgUri = saveShareImage();
		if (!TextUtils.isEmpty(imgUri)) {
			try {
				// URI_INTENT_SCHEME makes parseUri read the string as an intent URI instead of a
				// plain data URI.
				Intent intent = Intent.parseUri("line://msg/image/" + imgUri, Intent.URI_INTENT_SCHEME);
				startActivity(intent);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Runs once the storage permission is held, either directly from onClick or from
	 * onRequestPermissionsResult. It marks achievement 1, reads the typed name, saves to the
	 * gallery, then closes the name panel and enables the record and explain buttons again.
	 */
	private void saveToGalleryWithPermission() {
		playSound(17);
		// 実績達成判定
		new ShopDbHelper(getApplicationContext()).updateAchievementProgress(1, true);

		userName = nameEdit.getText().toString();
		// If building the capture bitmap runs out of memory, the catch asks for a collection and
		// tries once more.
		try {
			insertIntoGallery();

		} catch (OutOfMemoryError e) {
			// 释放内存
			System.gc();
			insertIntoGallery();
		}
		nameLayout.setVisibility(View.INVISIBLE);
		recordButton.setEnabled(true);
		explainButton.setEnabled(true);
	}

	// 恢复联系人
	private void loadContact(String id) {
		// Reads one contacts row by _id into the screen's state. Each stored item id is mapped
		// back to a list position and copied into both the pending and the committed index, so the
		// later refresh* calls draw exactly what was saved.
		SQLiteOpenHelper helper = new ShopDbHelper(getApplicationContext());
		final String[] columns = {"_id", "backgroundid", "filename", "createdate", "peoplename", "headflg", "shirtflg", "pantsflg", "bagflg", "dressflg", "jacketflg", "shoesflg", "underwear", "character",
				"_userId", "passWord", "number"};
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = null;
		try {
			// Columns come back in the order listed: 1 is backgroundid, 4 peoplename, 5 to 12 the
			// eight item flags, and 13 character.
			cursor = db.query("contacts", columns, "_id=?", new String[]{id}, null, null, null);
			// moveToFirst on an empty cursor returns false. The count check right after exits in
			// that case and leaves every field unchanged.
			cursor.moveToFirst();
			if (0 == cursor.getCount()) {
				cursor.close();
				return;
			}
			userName = cursor.getString(4);
			nameEdit.setText(userName);// 设置人物名
			character = cursor.getString(13);
			// setGirlId must run before characterIdFromName, because characterIdFromName reads
			// getGirlId, and the stored character name decides index 0 or 1.
			setGirlId(character);
			pendingCharacterIndex = characterIdFromName();
			characterIndex = characterIdFromName();
			// 复制内容到各个view
			pendingHeadIndex = itemPosition(1, Integer.parseInt(cursor.getString(5)));
			headIndex = itemPosition(1, Integer.parseInt(cursor.getString(5)));
			pendingShirtIndex = itemPosition(2, Integer.parseInt(cursor.getString(6)));
			shirtIndex = itemPosition(2, Integer.parseInt(cursor.getString(6)));
			pendingPantsIndex = itemPosition(3, Integer.parseInt(cursor.getString(7)));
			pantsIndex = itemPosition(3, Integer.parseInt(cursor.getString(7)));
			pendingBagIndex = itemPosition(4, Integer.parseInt(cursor.getString(8)));
			bagIndex = itemPosition(4, Integer.parseInt(cursor.getString(8)));
			pendingDressIndex = itemPosition(5, Integer.parseInt(cursor.getString(9)));
			dressIndex = itemPosition(5, Integer.parseInt(cursor.getString(9)));
			pendingJacketIndex = itemPosition(6, Integer.parseInt(cursor.getString(10)));
			jacketIndex = itemPosition(6, Integer.parseInt(cursor.getString(10)));
			pendingShoesIndex = itemPosition(7, Integer.parseInt(cursor.getString(11)));
			shoesIndex = itemPosition(7, Integer.parseInt(cursor.getString(11)));
			pendingUnderwearIndex = itemPosition(8, Integer.parseInt(cursor.getString(12)));
			underwearIndex = itemPosition(8, Integer.parseInt(cursor.getString(12)));
			// The background column holds a list position, not a resource id, because
			// refreshBackground copies backgroundIndex into backgroundId before any save.
			pendingBackgroundIndex = Integer.parseInt(cursor.getString(1));
			backgroundIndex = Integer.parseInt(cursor.getString(1));
			cursor.close();

		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	// 上传图片
	private boolean uploadImage() {

		// A semaphore with zero permits. acquire at the end blocks the calling thread until one of
		// the OkHttp callbacks releases it, so this method can return a result from an
		// asynchronous call.
		final Semaphore semaphore = new Semaphore(0);
		try {

			// Without a network, sendPending is set and enableSendRunnable is posted so the
			// disabled send button comes back, then the method returns false without building a
			// request.
			if (!isNetworkAvailable()) {
				sendPending = true;
				mainHandler.post(enableSendRunnable);
				// 无网络时
				showOkDialog(getString(R.string.networkwarningInfo), null);
				return false;
			}

			// Cleared before each request, because both callbacks and the catch report failure
			// only by setting this flag.
			sendFailed = false;

			// The device's ANDROID_ID identifies the upload in the IPATH field. Build.SERIAL is
			// used when the secure setting returns null.
			String identifier = Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
			if (identifier == null) {
				identifier = android.os.Build.SERIAL;
			}

			ByteArrayOutputStream bStream = new ByteArrayOutputStream();

			// includeTexts false rebuilds the outfit from resource images at 720 by 920, not from
			// a screen capture, and the PNG bytes of that image are uploaded.
			Bitmap newBitmap = composeOutfitBitmap(false);
			newBitmap.compress(Bitmap.CompressFormat.PNG, 100, bStream);

			// The PNG goes to data.png in app-private storage first, because the multipart part
			// below is built from a File at that path.
			FileOutputStream fout = openFileOutput("data.png", Context.MODE_PRIVATE);
			fout.write(bStream.toByteArray());
			fout.close();
			String path = getFilesDir().getPath();
			// 图片文件
			path = path + "/" + "data.png";

			// Multipart form with fixed credential fields, the stored user id, the number from
			// getUploadNo, the typed name, the locale's country, device make, model and OS
			// release, a CONTEST flag of 0, the device identifier, and the PNG file as DATA.
			RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("ID", "YOUR_UPLOAD_ID").addFormDataPart("PASS", "YOUR_UPLOAD_PASS").addFormDataPart("TYPE", "android").addFormDataPart("USERID", userId).addFormDataPart("NUMBER", getUploadNo()).addFormDataPart("NAME", userName).addFormDataPart("COUNTRY", Locale.getDefault().getCountry()).addFormDataPart("MANUFACTURER", android.os.Build.MANUFACTURER).addFormDataPart("MODEL", android.os.Build.MODEL).addFormDataPart("VERSION", android.os.Build.VERSION.RELEASE).addFormDataPart("CONTEST", "0").addFormDataPart("IPATH", identifier + "").addFormDataPart("DATA", "data.png", RequestBody.create(MediaType.parse("image/png"), new File(path))).build();

			final Request request = new Request.Builder().url("https://upload.example/client/dressup/uploader.php").post(body).build();
			// Connect, read and write each time out after 20 seconds. A timeout ends in onFailure,
			// which sets sendFailed.
			OkHttpClient client = new OkHttpClient.Builder().connectTimeout(20L, TimeUnit.SECONDS).readTimeout(20L, TimeUnit.SECONDS).writeTimeout(20L, TimeUnit.SECONDS).build();
			Call call = client.newCall(request);
			// enqueue runs the call on OkHttp's dispatcher thread, so both callbacks below run off
			// the UI thread while the caller waits on the semaphore.
			call.enqueue(new Callback() {
				// sendFailed is set before release, so the waiting thread reads the failure as
				// soon as acquire returns.
				@Override
				public void onFailure(Call call, IOException e) {
					// 设置错误
					sendFailed = true;
					semaphore.release();
				}

				@Override
				public void onResponse(Call call, Response response) throws IOException {
					// The status code is read but not used; the branch below decides success with
					// isSuccessful.
					response.code();
					// A successful body is split on commas into user id, password and number. For
					// example, "u7,pw,42" sets userId "u7", passWord "pw", and webStatus and the
					// upload number to "42". A body with fewer than three fields is a server error.
					String[] fields = response.isSuccessful() && response.body() != null ? Objects.requireNonNull(response.body()).string().split(",") : new String[0];
					if (fields.length >= 3) {
						// WEB返回的用户ID
						userId = fields[0];
						// WEB返回的密码
						passWord = fields[1];
						// WEB返回的编号
						webStatus = fields[2];
						// 设置UPLOAD内容
						setUploadNo(fields[2]);
						// 如果不是新人物
						if (!getIntent().getBooleanExtra("NewPeopleFlg", false)) {
							// 更新响应状态
							updateWebStatus();
						}
						// 排他用户制定
						insertExclusiveUser();
						// Both branches set sendPending and post enableSendRunnable. Because the
						// post queues on the UI thread, the button comes back only after the
						// blocked caller returns.
						sendPending = true;
						mainHandler.post(enableSendRunnable);
					} else {
						response.close();
						sendPending = true;
						mainHandler.post(enableSendRunnable);
						showOkDialog(getString(R.string.web_send_error_server), null);
						sendFailed = true;
					}
					// Released only after the fields are updated, so the caller sees the new
					// userId, passWord and webStatus.
					semaphore.release();
				}
			});
			// Waits for one permit. This method is reached from onClick, so the UI thread stays
			// blocked until a callback releases the permit.
			semaphore.acquire();
		} catch (Exception e) {
			// A failure while building or sending the request releases the permit, brings the send
			// button back through enableSendRunnable, and shows the server error dialog.
			semaphore.release();
			sendPending = true;
			mainHandler.post(enableSendRunnable);
			e.printStackTrace();
			showOkDialog(getString(R.string.web_send_error_server), null);
			return false;
		}

		// Returns true only when neither callback nor the response branch marked the send as
		// failed.
		return !sendFailed;
	}

	// 刷新背景
	private void refreshBackground() {
		// The old bitmap is recycled before the new one is set. A pending value of -1 falls back
		// to the first wallpaper. The chosen position is then committed into backgroundIndex and
		// also into backgroundId, which the save methods store.
		recycleImage(backgroundPic);
		if (pendingBackgroundIndex != -1) {
			backgroundPic.setImageBitmap(loadScaledBitmap(largeBackgroundIds[pendingBackgroundIndex], null, getResources().getDimensionPixelSize(R.dimen.BG_WIDTH_HALF_SCREEN), getResources().getDimensionPixelSize(R.dimen.BG_HEIGHT_HALF_SCREEN)));
		} else {
			backgroundPic.setImageBitmap(loadScaledBitmap(largeBackgroundIds[0], null, getResources().getDimensionPixelSize(R.dimen.BG_WIDTH_HALF_SCREEN), getResources().getDimensionPixelSize(R.dimen.BG_HEIGHT_HALF_SCREEN)));
		}
		// When pending is -1, both fields become -1 even though the first wallpaper is drawn.
		backgroundId = backgroundIndex = pendingBackgroundIndex;
		backgroundPic.setVisibility(View.VISIBLE);
	}

	/**
	 * Redraws the body and face for characterIndex, without touching the pending index. The body
	 * comes from currentCharacterResId, so it follows the same head-item variant rule as
	 * refreshCharacterImages.
	 */
	private void refreshCharacter() {
		recycleImage(girlPic);
		// Index 0 is stored as the name "char_lulu" and 1 as "char_lolo". characterIdFromName
		// reverses this mapping, so the two must stay in step.
		switch (characterIndex) {
			case 0:
				girlPic.setImageBitmap(loadScaledBitmap(currentCharacterResId(), null, girlWidth, girlHeight));
				faceView.setImageBitmap(loadScaledBitmap(R.drawable.char_face_lulu, null, girlWidth, girlHeight));
				character = "char_lulu";
				break;
			case 1:
				girlPic.setImageBitmap(loadScaledBitmap(currentCharacterResId(), null, girlWidth, girlHeight));
				faceView.setImageBitmap(loadScaledBitmap(R.drawable.char_face_lolo, null, girlWidth, girlHeight));
				character = "char_lolo";
				break;
		}
		setGirlId(character);
	}

	// 关闭所有衣服列表
	private void hideItemLists() {
		// Closes every list, the close button and the name panel.
		delButton.setVisibility(View.INVISIBLE);
		headList.setVisibility(View.INVISIBLE);
		shirtList.setVisibility(View.INVISIBLE);
		pantsList.setVisibility(View.INVISIBLE);
		bagList.setVisibility(View.INVISIBLE);
		dressList.setVisibility(View.INVISIBLE);
		jacketList.setVisibility(View.INVISIBLE);
		shoesList.setVisibility(View.INVISIBLE);
		underwearList.setVisibility(View.INVISIBLE);
		backgroundList.setVisibility(View.INVISIBLE);
		roleList.setVisibility(View.INVISIBLE);
		nameLayout.setVisibility(View.INVISIBLE);
		// Adapters are detached as well as hidden, so off-screen lists keep no row views or
		// thumbnails. Opening a list attaches its adapter again in onClick or showBackgroundList.
		headList.setAdapter(null);
		shirtList.setAdapter(null);
		pantsList.setAdapter(null);
		bagList.setAdapter(null);
		dressList.setAdapter(null);
		jacketList.setAdapter(null);
		shoesList.setAdapter(null);
		underwearList.setAdapter(null);
		backgroundList.setAdapter(null);
		roleList.setAdapter(null);
		System.gc();
	}

	/**
	 * Runs when the name panel opens. It hides the lists and disables the record and explain
	 * buttons, which the gallery save and the panel close button enable again. It keeps the
	 * adapters, unlike hideItemLists.
	 */
	private void recordButtonDisable() {
		headList.setVisibility(View.INVISIBLE);
		shirtList.setVisibility(View.INVISIBLE);
		pantsList.setVisibility(View.INVISIBLE);
		bagList.setVisibility(View.INVISIBLE);
		dressList.setVisibility(View.INVISIBLE);
		jacketList.setVisibility(View.INVISIBLE);
		shoesList.setVisibility(View.INVISIBLE);
		underwearList.setVisibility(View.INVISIBLE);
		backgroundList.setVisibility(View.INVISIBLE);
		roleList.setVisibility(View.INVISIBLE);
		recordButton.setEnabled(false);
		explainButton.setEnabled(false);
	}

	// 恢复保存过的人物穿着
	private void restoreOutfit() {
		// Only an existing contact is restored. The empty snapshot seeded in onCreate is removed,
		// the row is loaded, each worn category is redrawn, and a snapshot holding the loaded item
		// ids takes the removed one's place.
		if (!getIntent().getBooleanExtra("NewPeopleFlg", false)) {
			actionList.remove(0);
			OutfitSnapshot snapshot = new OutfitSnapshot();
			// loadContact must run before the refresh calls, because they draw from the pending
			// indices it sets.
			loadContact(contactId);
			refreshCharacterImages();
			if (headIndex != -1) {
				refreshHeadItem();
				snapshot.setHead(itemFlag(1, headIndex));
			}
			if (shirtIndex != -1) {
				refreshShirtItem();
				snapshot.setShirt(itemFlag(2, shirtIndex));
			}
			if (pantsIndex != -1) {
				refreshPantsItem();
				snapshot.setPants(itemFlag(3, pantsIndex));
			}
			if (bagIndex != -1) {
				refreshBagItem();
				// The bag branch also redraws the character body after drawing the bag layers.
				refreshCharacter();
				snapshot.setBag(itemFlag(4, bagIndex));
			}
			// A saved -1 dress recycles both dress layers, because initViews already drew the
			// default dress at position 0.
			if (dressIndex != -1) {
				refreshDressItem();
				snapshot.setDress(itemFlag(5, dressIndex));
			} else {
				recycleImage(dressView);
				recycleImage(dressBackView);
			}
			if (jacketIndex != -1) {
				refreshJacketItem();
				snapshot.setJacket(itemFlag(6, jacketIndex));
			}
			if (shoesIndex != -1) {
				refreshShoesItem();
				snapshot.setShoes(itemFlag(7, shoesIndex));
			}
			if (underwearIndex != -1) {
				refreshUnderwearItem();
				snapshot.setUnderwear(itemFlag(8, underwearIndex));
			}
			// The saved background position is applied last, through refreshBackground, which
			// reads pendingBackgroundIndex.
			refreshBackground();
			actionList.add(snapshot);
		}
	}

	// 刷新人物及脸部图片
	private void refreshCharacterImages() {
		// Recycles both body images and copies the pending character into characterIndex before
		// drawing. isCharacterOn picks the "on" or "of" body image, so this is called again
		// whenever the head item changes.
		recycleImage(girlPic);
		recycleImage(faceView);
		characterIndex = pendingCharacterIndex;
		switch (pendingCharacterIndex) {
			case 0:
				if (isCharacterOn()) {
					girlPic.setImageBitmap(loadScaledBitmap(R.drawable.char_on_lulu, null, girlWidth, girlHeight));
				} else {
					girlPic.setImageBitmap(loadScaledBitmap(R.drawable.char_of_lulu, null, girlWidth, girlHeight));
				}
				faceView.setImageBitmap(loadScaledBitmap(R.drawable.char_face_lulu, null, girlWidth, girlHeight));
				character = "char_lulu";
				break;
			case 1:
				if (isCharacterOn()) {
					girlPic.setImageBitmap(loadScaledBitmap(R.drawable.char_on_lolo, null, girlWidth, girlHeight));
				} else {
					girlPic.setImageBitmap(loadScaledBitmap(R.drawable.char_of_lolo, null, girlWidth, girlHeight));
				}
				faceView.setImageBitmap(loadScaledBitmap(R.drawable.char_face_lolo, null, girlWidth, girlHeight));
				character = "char_lolo";
				break;
		}
		// Stores the chosen name through setGirlId, where characterIdFromName and
		// showCharacterName read it later.
		setGirlId(character);
	}

	// 读取人物对应的WEB用户ID
	private void loadUserId() {
		// Reads the _userId stored with the current contact. A new contact skips the query and
		// keeps whatever userId already holds.
		ShopDbHelper helper = new ShopDbHelper(getApplicationContext());
		SQLiteDatabase db = helper.getWritableDatabase();
		helper.onCreate(db);
		if (!getIntent().getBooleanExtra("NewPeopleFlg", false)) {
			try {
				// contactId is the string form of the ID extra. When onCreate has cleared it to
				// "", no row matches and userId stays unchanged.
				Cursor cursor = db.query("contacts", new String[]{"_userId"}, "_id=?", new String[]{contactId}, null, null, null);
				if (null != cursor && 0 != cursor.getCount()) {
					cursor.moveToFirst();
					userId = cursor.getString(0);
				}
				if (null != cursor) {
					cursor.close();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		db.close();
	}

	/**
	 * Applies the pending head item by drawing its getDImage* picture into headView and its
	 * getMImage* picture into headBackView, then commits the index. A pending -1 does nothing, so
	 * the previous head layers stay.
	 */
	private void refreshHeadItem() {
		if (pendingHeadIndex != -1) {
			recycleImage(headView);
			headView.setImageBitmap(loadScaledBitmap(((Item) headItems.get(pendingHeadIndex)).getDImageId(), ((Item) headItems.get(pendingHeadIndex)).getDImageName(), girlWidth, girlHeight));
			headView.setVisibility(View.VISIBLE);
			recycleImage(headBackView);
			headBackView.setImageBitmap(loadScaledBitmap(((Item) headItems.get(pendingHeadIndex)).getMImageId(), ((Item) headItems.get(pendingHeadIndex)).getMImageName(), girlWidth, girlHeight));
			headBackView.setVisibility(View.VISIBLE);
			headIndex = pendingHeadIndex;
			// Whether the worn head item has an ear flag decides which body image is drawn, so the
			// character is redrawn after every head change.
			refreshCharacterImages();
		}
	}

	/**
	 * The shirt uses a single front layer. The dress it may replace is removed earlier, in
	 * refreshCurrentList.
	 */
	private void refreshShirtItem() {
		if (pendingShirtIndex != -1) {
			recycleImage(shirtView);
			shirtView.setImageBitmap(loadScaledBitmap(((Item) shirtItems.get(pendingShirtIndex)).getDImageId(), ((Item) shirtItems.get(pendingShirtIndex)).getDImageName(), girlWidth, girlHeight));
			shirtIndex = pendingShirtIndex;
			shirtView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Pants also use a single front layer, and refreshCurrentList hides the dress before this
	 * runs.
	 */
	private void refreshPantsItem() {
		if (pendingPantsIndex != -1) {
			recycleImage(pantsView);
			pantsView.setImageBitmap(loadScaledBitmap(((Item) pantsItems.get(pendingPantsIndex)).getDImageId(), ((Item) pantsItems.get(pendingPantsIndex)).getDImageName(), girlWidth, girlHeight));
			pantsIndex = pendingPantsIndex;
			pantsView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The bag has front and back layers, and the character body is redrawn after they are set.
	 */
	private void refreshBagItem() {
		if (pendingBagIndex != -1) {
			recycleImage(bagView);
			recycleImage(bagBackView);
			bagView.setImageBitmap(loadScaledBitmap(((Item) bagItems.get(pendingBagIndex)).getDImageId(), ((Item) bagItems.get(pendingBagIndex)).getDImageName(), girlWidth, girlHeight));
			bagBackView.setImageBitmap(loadScaledBitmap(((Item) bagItems.get(pendingBagIndex)).getMImageId(), ((Item) bagItems.get(pendingBagIndex)).getMImageName(), girlWidth, girlHeight));
			bagIndex = pendingBagIndex;
			bagView.setVisibility(View.VISIBLE);
			bagBackView.setVisibility(View.VISIBLE);
			refreshCharacter();
		}
	}

	/**
	 * The dress draws front and back layers. refreshCurrentList has already cleared the shirt and
	 * pants when this is reached from the dress list.
	 */
	private void refreshDressItem() {
		if (pendingDressIndex != -1) {
			recycleImage(dressView);
			recycleImage(dressBackView);
			dressView.setImageBitmap(loadScaledBitmap(((Item) dressItems.get(pendingDressIndex)).getDImageId(), ((Item) dressItems.get(pendingDressIndex)).getDImageName(), girlWidth, girlHeight));
			dressBackView.setImageBitmap(loadScaledBitmap(((Item) dressItems.get(pendingDressIndex)).getMImageId(), ((Item) dressItems.get(pendingDressIndex)).getMImageName(), girlWidth, girlHeight));
			dressIndex = pendingDressIndex;
			dressView.setVisibility(View.VISIBLE);
			dressBackView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The jacket draws front and back layers. It does not conflict with other categories.
	 */
	private void refreshJacketItem() {
		if (pendingJacketIndex != -1) {
			recycleImage(jacketView);
			recycleImage(jacketBackView);
			jacketView.setImageBitmap(loadScaledBitmap(((Item) jacketItems.get(pendingJacketIndex)).getDImageId(), ((Item) jacketItems.get(pendingJacketIndex)).getDImageName(), girlWidth, girlHeight));
			jacketBackView.setImageBitmap(loadScaledBitmap(((Item) jacketItems.get(pendingJacketIndex)).getMImageId(), ((Item) jacketItems.get(pendingJacketIndex)).getMImageName(), girlWidth, girlHeight));
			jacketIndex = pendingJacketIndex;
			jacketView.setVisibility(View.VISIBLE);
			jacketBackView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Shoes use a single front layer, drawn above the body and below the pants.
	 */
	private void refreshShoesItem() {
		if (pendingShoesIndex != -1) {
			recycleImage(shoesView);
			shoesView.setImageBitmap(loadScaledBitmap(((Item) shoesItems.get(pendingShoesIndex)).getDImageId(), ((Item) shoesItems.get(pendingShoesIndex)).getDImageName(), girlWidth, girlHeight));
			shoesIndex = pendingShoesIndex;
			shoesView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Underwear uses a single front layer, which composeOutfitBitmap places above the face.
	 */
	private void refreshUnderwearItem() {
		if (pendingUnderwearIndex != -1) {
			recycleImage(underwearView);
			underwearView.setImageBitmap(loadScaledBitmap(((Item) underwearItems.get(pendingUnderwearIndex)).getDImageId(), ((Item) underwearItems.get(pendingUnderwearIndex)).getDImageName(), girlWidth, girlHeight));
			underwearIndex = pendingUnderwearIndex;
			underwearView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Attaches the adapter that hideItemLists removed, shows the list with the close button, and
	 * scrolls to the wallpaper in use.
	 */
	private void showBackgroundList() {
		backgroundList.setAdapter(backgroundAdapter);
		backgroundList.setVisibility(View.VISIBLE);
		delButton.setVisibility(View.VISIBLE);
		if (backgroundIndex != -1) {
			backgroundList.setSelection(backgroundIndex);
		}
	}

	// 用100点恢复心
	private void showPointConfirm() {
		// The point balance is read once, when the dialog is built, and onOk compares that value
		// with the 100-point price.
		final ShopDbHelper helper = new ShopDbHelper(getApplicationContext());
		final int shopPoint = helper.getShopPoint();
		HeartChangeDialog.newInstance().setPoint(shopPoint).setListener(new HeartChangeDialog.HeartChangeListener() {
			@Override
			public void onOk() {
				// Below 100 points, a shortage dialog appears. It offers the point shop unless
				// isLockEnabled is true, in which case it shows only the NG button.
				if (shopPoint < 100) {
					playSound(2);
					CustomDialog.CustomDialogListener listener = new CustomDialog.CustomDialogListener() {
						@Override
						public void onOk() {
							playSound(0);
							openPurchasePoint();
						}

						@Override
						public void onNg() {
							playSound(2);
						}
					};
					if (!isLockEnabled()) {
						int buttonWidth = getResources().getDimensionPixelSize(R.dimen.ok_button_point_layout_width);
						showDialog(null, listener, CustomDialog.CustomDialogType.OK_NG_NORMAL, R.drawable.shop_msg_tarinai, R.drawable.shop_btn_buy_point_container, buttonWidth);
					} else {
						showDialog(null, listener, CustomDialog.CustomDialogType.NG_ONLY, R.drawable.shop_msg_tarinai, 0, 0);
					}
				} else {
					playSound(8);
					SQLiteDatabase db = helper.getWritableDatabase();
					try {
						db.beginTransaction();
						// Subtracts 100 from shop_point in every row of shop_point_info, for
						// example 250 becomes 150. Hearts are then refilled and both buttons
						// updated.
						db.execSQL("Update shop_point_info Set  shop_point=shop_point-100;");
						db.setTransactionSuccessful();
						refillHearts();
						heartButton.setImageResource(heartResId());
						hintButton.setEnabled(getHeart() > 0);
						heartButton.setEnabled(getHeart() == 0);
					} catch (SQLException e) {
						e.printStackTrace();
					} finally {
						// endTransaction commits because setTransactionSuccessful ran. If the
						// update threw first, the transaction is rolled back instead.
						if (db.inTransaction()) {
							db.endTransaction();
						}
						db.close();
					}
				}
			}

			@Override
			public void onNg() {
				playSound(2);
			}
		}).show(dialogManager(), "dialog");
	}

	// 更新已有人物
	private void updateContact(String id) {
		// Writes the current outfit over an existing contacts row with the same columns as
		// insertNewContact, except _id and webStatus. The number column takes webStatus.
		ShopDbHelper helper = new ShopDbHelper(getApplicationContext());
		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			String createDate = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.US).format(new Date(System.currentTimeMillis()));
			ContentValues values = new ContentValues();
			values.put("backgroundid", backgroundId);
			values.put("filename", "1.bmp");
			values.put("createdate", createDate);
			values.put("peoplename", userName);
			values.put("headflg", itemFlag(1, headIndex));
			values.put("shirtflg", itemFlag(2, shirtIndex));
			values.put("pantsflg", itemFlag(3, pantsIndex));
			values.put("bagflg", itemFlag(4, bagIndex));
			values.put("dressflg", itemFlag(5, dressIndex));
			values.put("jacketflg", itemFlag(6, jacketIndex));
			values.put("shoesflg", itemFlag(7, shoesIndex));
			values.put("underwear", itemFlag(8, underwearIndex));
			values.put("character", character);
			values.put("_userId", userId);
			values.put("passWord", passWord);
			values.put("number", webStatus);
			// Updating a missing id changes no rows and throws nothing.
			db.update("contacts", values, "_id=?", new String[]{id});
		} catch (SQLException e) {
			e.printStackTrace();
		}
		db.close();
	}

	// 撤销数据
	@Override
	public void onDestroy() {
		// Removes every listener set in initViews before the views are torn down, so no callback
		// reaches this activity after it is destroyed.
		charaChangeButton.setOnClickListener(null);
		backgroundPic.setOnTouchListener(null);
		changeBgButton.setOnClickListener(null);
		headIcon.setOnClickListener(null);
		underwearIcon.setOnClickListener(null);
		jacketIcon.setOnClickListener(null);
		shirtIcon.setOnClickListener(null);
		dressIcon.setOnClickListener(null);
		pantsIcon.setOnClickListener(null);
		shoesIcon.setOnClickListener(null);
		bagIcon.setOnClickListener(null);
		headList.setOnTouchListener(null);
		headList.setOnItemLongClickListener(null);
		headList.setOnItemClickListener(null);
		shirtList.setOnTouchListener(null);
		shirtList.setOnItemLongClickListener(null);
		shirtList.setOnItemClickListener(null);
		pantsList.setOnTouchListener(null);
		pantsList.setOnItemLongClickListener(null);
		pantsList.setOnItemClickListener(null);
		bagList.setOnTouchListener(null);
		bagList.setOnItemLongClickListener(null);
		bagList.setOnItemClickListener(null);
		dressList.setOnTouchListener(null);
		dressList.setOnItemLongClickListener(null);
		dressList.setOnItemClickListener(null);
		jacketList.setOnTouchListener(null);
		jacketList.setOnItemLongClickListener(null);
		jacketList.setOnItemClickListener(null);
		shoesList.setOnTouchListener(null);
		shoesList.setOnItemLongClickListener(null);
		shoesList.setOnItemClickListener(null);
		underwearList.setOnTouchListener(null);
		underwearList.setOnItemLongClickListener(null);
		underwearList.setOnItemClickListener(null);
		backgroundList.setOnTouchListener(null);
		backgroundList.setOnItemLongClickListener(null);
		backgroundList.setOnItemClickListener(null);
		roleList.setOnTouchListener(null);
		roleList.setOnItemLongClickListener(null);
		roleList.setOnItemClickListener(null);
		delButton.setOnClickListener(null);
		recordButton.setOnClickListener(null);
		shoppingButton.setOnClickListener(null);
		explainButton.setOnClickListener(null);
		listSaveButton.setOnClickListener(null);
		sendWebButton.setOnClickListener(null);
		pictureSaveButton.setOnClickListener(null);
		cancelButton.setOnClickListener(null);
		// The handlers and the send runnable are dropped, and the undo list is cleared and set to
		// null.
		uiHandler = null;
		mainHandler = null;
		enableSendRunnable = null;
		actionList.clear();
		actionList = null;
		super.onDestroy();
		// The adapters are detached after super.onDestroy, the same way hideItemLists does it.
		headList.setAdapter(null);
		shirtList.setAdapter(null);
		pantsList.setAdapter(null);
		bagList.setAdapter(null);
		dressList.setAdapter(null);
		jacketList.setAdapter(null);
		shoesList.setAdapter(null);
		underwearList.setAdapter(null);
		backgroundList.setAdapter(null);
		roleList.setAdapter(null);
	}

	// list中click的处理
	@Override
	public void onItemClick(AdapterView parent, View v, int position, long id) {
		// Taps change clothes only in simple mode; otherwise items are put on by long-press
		// dragging. A row whose top is above half the list's top padding is ignored: with padding
		// 40, a row at top 15 is skipped and one at 20 is handled.
		if (!isSimpleMode()) {
			return;
		}
		// 顶部被遮住一半以上的项不处理
		if (v.getTop() < parent.getPaddingTop() / 2) {
			return;
		}

		// Only one list is visible at a time, because opening a list requires the close button to
		// be hidden. The visible list therefore tells which category the position belongs to.
		if (headList.getVisibility() == View.VISIBLE) {
			// 同项选择再进入时，不让加载
			if (headIndex == position) {
				return;
			}
			// The pending index is set first. refreshCurrentList then commits it, draws the layers
			// and notifies the adapter again so the newly worn row is hidden.
			pendingHeadIndex = position;
			headAdapter.notifyDataSetChanged();
			playSound(10);
			refreshCurrentList();
		} else if (shirtList.getVisibility() == View.VISIBLE) {
			// 同项选择再进入时，不让加载
			if (shirtIndex == position) {
				return;
			}
			pendingShirtIndex = position;
			shirtAdapter.notifyDataSetChanged();
			playSound(10);
			refreshCurrentList();
		} else if (pantsList.getVisibility() == View.VISIBLE) {
			// 同项选择再进入时，不让加载
			if (pantsIndex == position) {
				return;
			}
			pendingPantsIndex = position;
			pantsAdapter.notifyDataSetChanged();
			playSound(10);
			refreshCurrentList();
		} else if (bagList.getVisibility() == View.VISIBLE) {
			// 同项选择再进入时，不让加载
			if (bagIndex == position) {
				return;
			}
			pendingBagIndex = position;
			bagAdapter.notifyDataSetChanged();
			playSound(10);
			refreshCurrentList();
		} else if (dressList.getVisibility() == View.VISIBLE) {
			// 同项选择再进入时，不让加载
			if (dressIndex == position) {
				return;
			}
			pendingDressIndex = position;
			dressAdapter.notifyDataSetChanged();
			playSound(10);
			refreshCurrentList();
		} else if (jacketList.getVisibility() == View.VISIBLE) {
			// 同项选择再进入时，不让加载
			if (jacketIndex == position) {
				return;
			}
			pendingJacketIndex = position;
			jacketAdapter.notifyDataSetChanged();
			playSound(10);
			refreshCurrentList();
		} else if (shoesList.getVisibility() == View.VISIBLE) {
			// 同项选择再进入时，不让加载
			if (shoesIndex == position) {
				return;
			}
			pendingShoesIndex = position;
			shoesAdapter.notifyDataSetChanged();
			playSound(10);
			refreshCurrentList();
		} else if (underwearList.getVisibility() == View.VISIBLE) {
			// 同项选择再进入时，不让加载
			if (underwearIndex == position) {
				return;
			}
			pendingUnderwearIndex = position;
			underwearAdapter.notifyDataSetChanged();
			playSound(10);
			refreshCurrentList();
		} else if (roleList.getVisibility() == View.VISIBLE) {
			// 同项选择再进入时，不让加载
			if (characterIndex == position) {
				return;
			}
			// Picking a character commits it through refreshCharacterImages, then resetOutfit
			// undresses back to the default dress and underwear.
			pendingCharacterIndex = position;
			roleAdapter.notifyDataSetChanged();
			playSound(10);
			refreshCharacterImages();
			resetOutfit();
		} else if (backgroundList.getVisibility() == View.VISIBLE) {
			// 同项选择再进入时，不让加载
			if (backgroundIndex == position) {
				return;
			}
			// refreshBackground reads this pending position and commits it into backgroundIndex.
			pendingBackgroundIndex = position;
			backgroundAdapter.notifyDataSetChanged();
			playSound(10);
			refreshBackground();
		}
	}

	// 长按实现拖拽衣服效果
	@Override
	public boolean onItemLongClick(AdapterView parent, View v, int position, long id) {

		// Dragging from a list works only outside simple mode. This builds the drag image for the
		// pressed row, places it relative to the ACTION_DOWN point from onTouch, and sets the
		// pending index. The drop is judged later in onTouch's ACTION_UP.
		if (isSimpleMode())
			return false;

		// Set before the per-list checks. onTouch moves dragView only while this flag is true and
		// clears it on ACTION_UP.
		dragging = true;
		// Recycles the previous drag bitmap before a new one is assigned.
		recycleImage(dragView);
		AbsoluteLayout.LayoutParams params;
		if (headList.getVisibility() == View.VISIBLE) {
			if (headIndex == position) {
				return false;
			}
			playSound(10);
			// Head, bag, dress and jacket drag images stack the back picture under the front one
			// with overlayBitmap. Shirt, pants, shoes and underwear drag only their front picture.
			dragView.setImageBitmap(overlayBitmap(loadScaledBitmap(((Item) headItems.get(position)).getMImageId(), ((Item) headItems.get(position)).getMImageName(), girlWidth, girlHeight), ((Item) headItems.get(position)).getDImageId(), ((Item) headItems.get(position)).getDImageName(), girlWidth, girlHeight));
			// 设置view显示位置
			params = new AbsoluteLayout.LayoutParams(girlWidth, girlHeight, touchStartX + getResources().getDimensionPixelSize(R.dimen.HEAD_DRUG_LAYOUT_X), touchStartY - getResources().getDimensionPixelSize(R.dimen.HEAD_DRUG_LAYOUT_Y));
			// The image starts at touchStartX plus the category's X dimension and touchStartY
			// minus its Y dimension, the same offsets onTouch uses while the finger moves.
			dragView.setLayoutParams(params);
			pendingHeadIndex = position;
		} else if (shirtList.getVisibility() == View.VISIBLE) {
			if (shirtIndex == position) {
				return false;
			}
			playSound(10);
			dragView.setImageBitmap(loadScaledBitmap(((Item) shirtItems.get(position)).getDImageId(), ((Item) shirtItems.get(position)).getDImageName(), girlWidth, girlHeight));
			// 设置view显示位置
			params = new AbsoluteLayout.LayoutParams(girlWidth, girlHeight, touchStartX + getResources().getDimensionPixelSize(R.dimen.SHUTS_DRUG_LAYOUT_X), touchStartY - getResources().getDimensionPixelSize(R.dimen.SHUTS_DRUG_LAYOUT_Y));
			dragView.setLayoutParams(params);
			pendingShirtIndex = position;
		} else if (pantsList.getVisibility() == View.VISIBLE) {
			if (pantsIndex == position) {
				return false;
			}
			playSound(10);
			dragView.setImageBitmap(loadScaledBitmap(((Item) pantsItems.get(position)).getDImageId(), ((Item) pantsItems.get(position)).getDImageName(), girlWidth, girlHeight));
			// 设置view显示位置
			params = new AbsoluteLayout.LayoutParams(girlWidth, girlHeight, touchStartX + getResources().getDimensionPixelSize(R.dimen.PANTS_DRUG_LAYOUT_X), touchStartY - getResources().getDimensionPixelSize(R.dimen.PANTS_DRUG_LAYOUT_Y));
			dragView.setLayoutParams(params);
			pendingPantsIndex = position;
		} else if (bagList.getVisibility() == View.VISIBLE) {
			if (bagIndex == position) {
				return false;
			}
			playSound(10);
			dragView.setImageBitmap(overlayBitmap(loadScaledBitmap(((Item) bagItems.get(position)).getMImageId(), ((Item) bagItems.get(position)).getMImageName(), girlWidth, girlHeight), ((Item) bagItems.get(position)).getDImageId(), ((Item) bagItems.get(position)).getDImageName(), girlWidth, girlHeight));
			// 设置view显示位置
			params = new AbsoluteLayout.LayoutParams(girlWidth, girlHeight, touchStartX + getResources().getDimensionPixelSize(R.dimen.BAG_DRUG_LAYOUT_X), touchStartY - getResources().getDimensionPixelSize(R.dimen.BAG_DRUG_LAYOUT_Y));
			dragView.setLayoutParams(params);
			pendingBagIndex = position;
		} else if (dressList.getVisibility() == View.VISIBLE) {
			if (dressIndex == position) {
				return false;
			}
			playSound(10);
			dragView.setImageBitmap(overlayBitmap(loadScaledBitmap(((Item) dressItems.get(position)).getMImageId(), ((Item) dressItems.get(position)).getMImageName(), girlWidth, girlHeight), ((Item) dressItems.get(position)).getDImageId(), ((Item) dressItems.get(position)).getDImageName(), girlWidth, girlHeight));
			// 设置view显示位置
			params = new AbsoluteLayout.LayoutParams(girlWidth, girlHeight, touchStartX + getResources().getDimensionPixelSize(R.dimen.DRESS_DRUG_LAYOUT_X), touchStartY - getResources().getDimensionPixelSize(R.dimen.DRESS_DRUG_LAYOUT_Y));
			dragView.setLayoutParams(params);
			pendingDressIndex = position;
		} else if (jacketList.getVisibility() == View.VISIBLE) {
			if (jacketIndex == position) {
				return false;
			}
			playSound(10);
			dragView.setImageBitmap(overlayBitmap(loadScaledBitmap(((Item) jacketItems.get(position)).getMImageId(), ((Item) jacketItems.get(position)).getMImageName(), girlWidth, girlHeight), ((Item) jacketItems.get(position)).getDImageId(), ((Item) jacketItems.get(position)).getDImageName(), girlWidth, girlHeight));
			// 设置view显示位置
			params = new AbsoluteLayout.LayoutParams(girlWidth, girlHeight, touchStartX + getResources().getDimensionPixelSize(R.dimen.JACKET_DRUG_LAYOUT_X), touchStartY - getResources().getDimensionPixelSize(R.dimen.JACKET_DRUG_LAYOUT_Y));
			dragView.setLayoutParams(params);
			pendingJacketIndex = position;
		} else if (shoesList.getVisibility() == View.VISIBLE) {
			if (shoesIndex == position) {
				return false;
			}
			playSound(10);
			dragView.setImageBitmap(loadScaledBitmap(((Item) shoesItems.get(position)).getDImageId(), ((Item) shoesItems.get(position)).getDImageName(), girlWidth, girlHeight));
			// 设置view显示位置
			params = new AbsoluteLayout.LayoutParams(girlWidth, girlHeight, touchStartX + getResources().getDimensionPixelSize(R.dimen.SHOES_DRUG_LAYOUT_X), touchStartY - getResources().getDimensionPixelSize(R.dimen.SHOES_DRUG_LAYOUT_Y));
			dragView.setLayoutParams(params);
			pendingShoesIndex = position;
		} else if (underwearList.getVisibility() == View.VISIBLE) {
			if (underwearIndex == position) {
				return false;
			}
			playSound(10);
			dragView.setImageBitmap(loadScaledBitmap(((Item) underwearItems.get(position)).getDImageId(), ((Item) underwearItems.get(position)).getDImageName(), girlWidth, girlHeight));
			// 设置view显示位置
			params = new AbsoluteLayout.LayoutParams(girlWidth, girlHeight, touchStartX + getResources().getDimensionPixelSize(R.dimen.UNDERWARE_DRUG_LAYOUT_X), touchStartY - getResources().getDimensionPixelSize(R.dimen.UNDERWARE_DRUG_LAYOUT_Y));
			dragView.setLayoutParams(params);
			pendingUnderwearIndex = position;
		} else if (roleList.getVisibility() == View.VISIBLE) {
			if (characterIndex == position) {
				return false;
			}
			playSound(10);
			// The character drag image comes from dollIds at the pressed position.
			dragView.setImageBitmap(loadScaledBitmap(dollIds[position], null, girlWidth, girlHeight));
			// 设置view显示位置
			params = new AbsoluteLayout.LayoutParams(girlWidth, girlHeight, touchStartX + getResources().getDimensionPixelSize(R.dimen.DOLL_DRUG_LAYOUT_X), touchStartY - getResources().getDimensionPixelSize(R.dimen.DOLL_DRUG_LAYOUT_Y));
			dragView.setLayoutParams(params);
			pendingCharacterIndex = position;
		} else if (backgroundList.getVisibility() == View.VISIBLE) {
			if (backgroundIndex == position) {
				return false;
			}
			playSound(1);
			// The background thumbnail is drawn at BACKGROUND_SMALL size, and its view uses the
			// separate BACKGROUND_DRUG size.
			dragView.setImageBitmap(loadScaledBitmap(smallBackgroundIds[position], null, getResources().getDimensionPixelSize(R.dimen.BACKGROUND_SMALL_WIDTH), getResources().getDimensionPixelSize(R.dimen.BACKGROUND_SMALL_HEIGHT)));
			// 设置view显示位置
			params = new AbsoluteLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.BACKGROUND_DRUG_WIDTH), getResources().getDimensionPixelSize(R.dimen.BACKGROUND_DRUG_HEIGHT), touchStartX + getResources().getDimensionPixelSize(R.dimen.BACKGROUND_DRUG_LAYOUT_X), touchStartY - getResources().getDimensionPixelSize(R.dimen.BACKGROUND_DRUG_LAYOUT_Y));
			dragView.setLayoutParams(params);
			pendingBackgroundIndex = position;
		}
		// 列表框中暂时去掉选中图
		ImageView ivItem;
		// Each list inflates a different row layout: back_item uses backimg, role_item roleimg,
		// bag_item bagimg, and dress_item img. The lookup must match the list on screen.
		if (backgroundList.getVisibility() == View.VISIBLE) {
			ivItem = v.findViewById(R.id.backimg);
		}else if (roleList.getVisibility() == View.VISIBLE) {
			ivItem = v.findViewById(R.id.roleimg);
		} else if (bagList.getVisibility() == View.VISIBLE) {
			ivItem = v.findViewById(R.id.bagimg);
		} else {
			ivItem = v.findViewById(R.id.img);
		}
		// Hiding the row image makes the item look lifted out of the list. The next adapter
		// notification after the drop redraws the row.
		ivItem.setVisibility(View.INVISIBLE);

		// Returning false leaves the long press unconsumed. A click delivered on release goes to
		// onItemClick, which returns at once outside simple mode.
		return false;
	}

	// 按下Back按钮的时候，触发的方法
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// 判断按下的是Back按钮的事件处理
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back asks for confirmation through the exit dialog instead of closing the screen,
			// and the event is reported as not handled.
			showExitDialog();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	// 权限请求结果
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Any result other than PERMISSION_GRANTED cancels the pending action.
		boolean permitted = true;
		for (int result : grantResults) {
			if (result != PackageManager.PERMISSION_GRANTED) {
				permitted = false;
				break;
			}
		}
		// The request code tells which action was waiting for the grant: 998 saves to the gallery
		// and 999 shares.
		if (requestCode == storageRequestCode) {
			if (permitted) {
				saveToGalleryWithPermission();
			}
		} else if (requestCode == shareRequestCode) {
			if (permitted) {
				shareImageToLine();
			}
		}
	}

	private boolean checkStoragePermission(int requestCode) {
		// When the permission is missing, a request is made and false is
		// returned, so the action continues in onRequestPermissionsResult with the same request
		// code.
		if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE");
			ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, requestCode);
			return false;
		}
		return true;
	}

	// 保存排他用户
	private void insertExclusiveUser() {
		// Replaces the exclusive table's contents with the latest userId and passWord. sendToWeb
		// later reads the user id back from this table.
		ShopDbHelper helper = new ShopDbHelper(this);
		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			// The delete and the insert are in separate try blocks, so a failed delete is logged
			// and the insert still runs.
			db.execSQL("Delete from exclusive");
		} catch (SQLException e) {
			e.printStackTrace();
		}
		try {
			db.execSQL("Insert into exclusive ( _userId,passWord )  values ( ?,? ) ;", new Object[]{userId, passWord});
		} catch (SQLException e) {
			e.printStackTrace();
		}
		db.close();
	}

	// true时截取画面，false时用原图合成
	private Bitmap composeOutfitBitmap(boolean includeTexts) {
		// With true, the on-screen views are captured. With false, the outfit is rebuilt from
		// resource images at 720 by 920 in a fixed stack: back images first, then body, shoes,
		// pants, shirt, dress, jacket, face, underwear, bag front and head front. Later layers
		// cover earlier ones.
		if (includeTexts) {
			return captureOutfitBitmap();
		}

		final int outfitWidth = 720;
		final int outfitHeight = 920;
		Bitmap outfitBitmap = null;
		// The bag back and the head start the stack, so they end up behind the character body
		// drawn next.
		if (bagIndex != -1) {
			outfitBitmap = loadScaledBitmap(((Item) bagItems.get(bagIndex)).getMImageId(), ((Item) bagItems.get(bagIndex)).getMImageName(), outfitWidth, outfitHeight);
		}
		if (headIndex != -1) {
			if (null == outfitBitmap) {
				outfitBitmap = loadScaledBitmap(((Item) headItems.get(headIndex)).getMImageId(), ((Item) headItems.get(headIndex)).getMImageName(), outfitWidth, outfitHeight);
			} else {
				outfitBitmap = overlayBitmap(outfitBitmap, ((Item) headItems.get(headIndex)).getMImageId(), ((Item) headItems.get(headIndex)).getMImageName(), outfitWidth, outfitHeight);
			}
		}
		// The body image follows the same head-item rule as the screen, through
		// currentCharacterResId.
		int girlImageId = currentCharacterResId();
		outfitBitmap = overlayBitmap(outfitBitmap, girlImageId, null, outfitWidth, outfitHeight);
		if (shoesIndex != -1) {
			outfitBitmap = overlayBitmap(outfitBitmap, ((Item) shoesItems.get(shoesIndex)).getDImageId(), ((Item) shoesItems.get(shoesIndex)).getDImageName(), outfitWidth, outfitHeight);
		}
		if (pantsIndex != -1) {
			outfitBitmap = overlayBitmap(outfitBitmap, ((Item) pantsItems.get(pantsIndex)).getDImageId(), ((Item) pantsItems.get(pantsIndex)).getDImageName(), outfitWidth, outfitHeight);
		}
		if (shirtIndex != -1) {
			outfitBitmap = overlayBitmap(outfitBitmap, ((Item) shirtItems.get(shirtIndex)).getDImageId(), ((Item) shirtItems.get(shirtIndex)).getDImageName(), outfitWidth, outfitHeight);
		}
		if (dressIndex != -1) {
			outfitBitmap = overlayBitmap(outfitBitmap, ((Item) dressItems.get(dressIndex)).getDImageId(), ((Item) dressItems.get(dressIndex)).getDImageName(), outfitWidth, outfitHeight);
		}
		if (jacketIndex != -1) {
			outfitBitmap = overlayBitmap(outfitBitmap, ((Item) jacketItems.get(jacketIndex)).getDImageId(), ((Item) jacketItems.get(jacketIndex)).getDImageName(), outfitWidth, outfitHeight);
		}
		// Index 0 uses the lulu face and any other index the lolo face.
		int faceImageId;
		if (0 == characterIndex) {
			faceImageId = R.drawable.char_face_lulu;
		} else {
			faceImageId = R.drawable.char_face_lolo;
		}
		outfitBitmap = overlayBitmap(outfitBitmap, faceImageId, null, outfitWidth, outfitHeight);
		// Underwear is drawn after the face, the same order captureOutfitBitmap uses.
		if (underwearIndex != -1) {
			outfitBitmap = overlayBitmap(outfitBitmap, ((Item) underwearItems.get(underwearIndex)).getDImageId(), ((Item) underwearItems.get(underwearIndex)).getDImageName(), outfitWidth, outfitHeight);
		}
		if (bagIndex != -1) {
			outfitBitmap = overlayBitmap(outfitBitmap, ((Item) bagItems.get(bagIndex)).getDImageId(), ((Item) bagItems.get(bagIndex)).getDImageName(), outfitWidth, outfitHeight);
		}
		if (headIndex != -1) {
			outfitBitmap = overlayBitmap(outfitBitmap, ((Item) headItems.get(headIndex)).getDImageId(), ((Item) headItems.get(headIndex)).getDImageName(), outfitWidth, outfitHeight);
		}
		return outfitBitmap;
	}

	// WEB响应状态的更新
	private void updateWebStatus() {
		// Writes only the webStatus column of the current contact. It is called from the upload
		// response when the contact is not new.
		ShopDbHelper helper = new ShopDbHelper(this);
		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			// contactId is part of the SQL text, while webStatus is bound as a parameter.
			db.execSQL("Update contacts  set  webStatus=? WHERE _id =" + contactId, new Object[]{webStatus});
		} catch (SQLException e) {
			e.printStackTrace();
		}
		db.close();
	}

	private Bitmap captureOutfitBitmap() {
		// The canvas has the size of the background view. Layers are then drawn in the screen's
		// stacking order, each at girlX and girlTop, where every layer view sits.
		Bitmap newBitmap = Bitmap.createBitmap(backgroundPic.getWidth(), backgroundPic.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(newBitmap);
		// Drawing the background with the view's own image matrix reproduces the scaling and
		// offset the ImageView applies on screen.
		canvas.drawBitmap(((BitmapDrawable) backgroundPic.getDrawable()).getBitmap(), backgroundPic.getImageMatrix(), null);
		// A back layer is drawn only when its category is worn and the view holds a bitmap.
		if (bagIndex != -1 && ((BitmapDrawable) bagBackView.getDrawable()).getBitmap() != null) {
			canvas.drawBitmap(((BitmapDrawable) bagBackView.getDrawable()).getBitmap(), girlX, girlTop, null);
		}
		if (headIndex != -1 && ((BitmapDrawable) headBackView.getDrawable()).getBitmap() != null) {
			canvas.drawBitmap(((BitmapDrawable) headBackView.getDrawable()).getBitmap(), girlX, girlTop, null);
		}
		if (jacketIndex != -1 && ((BitmapDrawable) jacketBackView.getDrawable()).getBitmap() != null) {
			canvas.drawBitmap(((BitmapDrawable) jacketBackView.getDrawable()).getBitmap(), girlX, girlTop, null);
		}
		if (dressIndex != -1 && ((BitmapDrawable) dressBackView.getDrawable()).getBitmap() != null) {
			canvas.drawBitmap(((BitmapDrawable) dressBackView.getDrawable()).getBitmap(), girlX, girlTop, null);
		}
		// The body goes between the back layers and the clothing, which puts back images behind
		// the character.
		canvas.drawBitmap(((BitmapDrawable) girlPic.getDrawable()).getBitmap(), girlX, girlTop, null);
		if (shoesIndex != -1) {
			canvas.drawBitmap(((BitmapDrawable) shoesView.getDrawable()).getBitmap(), girlX, girlTop, null);
		}
		if (pantsIndex != -1) {
			canvas.drawBitmap(((BitmapDrawable) pantsView.getDrawable()).getBitmap(), girlX, girlTop, null);
		}
		if (shirtIndex != -1) {
			canvas.drawBitmap(((BitmapDrawable) shirtView.getDrawable()).getBitmap(), girlX, girlTop, null);
		}
		if (dressIndex != -1) {
			canvas.drawBitmap(((BitmapDrawable) dressView.getDrawable()).getBitmap(), girlX, girlTop, null);
		}
		if (jacketIndex != -1) {
			canvas.drawBitmap(((BitmapDrawable) jacketView.getDrawable()).getBitmap(), girlX, girlTop, null);
		}
		canvas.drawBitmap(((BitmapDrawable) faceView.getDrawable()).getBitmap(), girlX, girlTop, null);
		if (underwearIndex != -1) {
			canvas.drawBitmap(((BitmapDrawable) underwearView.getDrawable()).getBitmap(), girlX, girlTop, null);
		}
		if (bagIndex != -1 && ((BitmapDrawable) bagView.getDrawable()).getBitmap() != null) {
			canvas.drawBitmap(((BitmapDrawable) bagView.getDrawable()).getBitmap(), girlX, girlTop, null);
		}
		if (headIndex != -1) {
			canvas.drawBitmap(((BitmapDrawable) headView.getDrawable()).getBitmap(), girlX, girlTop, null);
		}
		int characterWidth = getResources().getDimensionPixelSize(R.dimen.character_layout_width);
		// Crops away a strip of character_layout_width on the right: a 720-pixel-wide view with a
		// 200-pixel strip gives a 520-pixel-wide image.
		return Bitmap.createBitmap(newBitmap, 0, 0, backgroundPic.getWidth() - characterWidth, backgroundPic.getHeight());
	}

	private void saveOutfitPng() {
		// Builds the same layered canvas as captureOutfitBitmap, but saves only the character
		// rectangle as lululolo.png in app-private storage. The s3dBtn handler calls it before
		// opening PuzzleActivity.
		Bitmap newBitmap = Bitmap.createBitmap(backgroundPic.getWidth(), backgroundPic.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(newBitmap);
		canvas.drawBitmap(((BitmapDrawable) backgroundPic.getDrawable()).getBitmap(), backgroundPic.getImageMatrix(), null);
		if (bagIndex != -1 && ((BitmapDrawable) bagBackView.getDrawable()).getBitmap() != null) {
			canvas.drawBitmap(((BitmapDrawable) bagBackView.getDrawable()).getBitmap(), girlX, girlTop, null);
		}
		if (headIndex != -1 && ((BitmapDrawable) headBackView.getDrawable()).getBitmap() != null) {
			canvas.drawBitmap(((BitmapDrawable) headBackView.getDrawable()).getBitmap(), girlX, girlTop, null);
		}
		if (jacketIndex != -1 && ((BitmapDrawable) jacketBackView.getDrawable()).getBitmap() != null) {
			canvas.drawBitmap(((BitmapDrawable) jacketBackView.getDrawable()).getBitmap(), girlX, girlTop, null);
		}
		if (dressIndex != -1 && ((BitmapDrawable) dressBackView.getDrawable()).getBitmap() != null) {
			canvas.drawBitmap(((BitmapDrawable) dressBackView.getDrawable()).getBitmap(), girlX, girlTop, null);
		}
		canvas.drawBitmap(((BitmapDrawable) girlPic.getDrawable()).getBitmap(), girlX, girlTop, null);
		if (shoesIndex != -1) {
			canvas.drawBitmap(((BitmapDrawable) shoesView.getDrawable()).getBitmap(), girlX, girlTop, null);
		}
		if (pantsIndex != -1) {
			canvas.drawBitmap(((BitmapDrawable) pantsView.getDrawable()).getBitmap(), girlX, girlTop, null);
		}
		if (shirtIndex != -1) {
			canvas.drawBitmap(((BitmapDrawable) shirtView.getDrawable()).getBitmap(), girlX, girlTop, null);
		}
		if (dressIndex != -1) {
			canvas.drawBitmap(((BitmapDrawable) dressView.getDrawable()).getBitmap(), girlX, girlTop, null);
		}
		if (jacketIndex != -1) {
			canvas.drawBitmap(((BitmapDrawable) jacketView.getDrawable()).getBitmap(), girlX, girlTop, null);
		}
		canvas.drawBitmap(((BitmapDrawable) faceView.getDrawable()).getBitmap(), girlX, girlTop, null);
		if (underwearIndex != -1) {
			canvas.drawBitmap(((BitmapDrawable) underwearView.getDrawable()).getBitmap(), girlX, girlTop, null);
		}
		if (bagIndex != -1 && ((BitmapDrawable) bagView.getDrawable()).getBitmap() != null) {
			canvas.drawBitmap(((BitmapDrawable) bagView.getDrawable()).getBitmap(), girlX, girlTop, null);
		}
		if (headIndex != -1) {
			canvas.drawBitmap(((BitmapDrawable) headView.getDrawable()).getBitmap(), girlX, girlTop, null);
		}
		try {
			FileOutputStream fos = openFileOutput("lululolo.png", Context.MODE_PRIVATE);
			// The crop starts at girlX and girlTop and is girlWidth by girlHeight, so the
			// background outside the character is left out.
			Bitmap bitmap = Bitmap.createBitmap(newBitmap, girlX, girlTop, girlWidth, girlHeight);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.flush();
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void showCharacterName() {
		// 展示默认人物名
		String characterName = getGirlId();
		// The default name follows the stored character id. Any other id leaves the text box as it
		// is.
		if ("char_lulu".equals(characterName)) {
			nameEdit.setText(R.string.char_name_lulu);
		} else if ("char_lolo".equals(characterName)) {
			nameEdit.setText(R.string.char_name_lolo);
		}
	}

	private void setMenuVisibility(int visibility) {
		// Shows or hides the menu bar together with all nine category icons and the shop button,
		// while a list or the background picker is open.
		findViewById(R.id.menuLayout).setVisibility(visibility);
		headIcon.setVisibility(visibility);
		underwearIcon.setVisibility(visibility);
		jacketIcon.setVisibility(visibility);
		shirtIcon.setVisibility(visibility);
		dressIcon.setVisibility(visibility);
		pantsIcon.setVisibility(visibility);
		shoesIcon.setVisibility(visibility);
		bagIcon.setVisibility(visibility);
		quizIcon.setVisibility(visibility);
		shoppingButton.setVisibility(visibility);
	}

	private int characterIdFromName() {
		// "char_lolo" maps to 1 and anything else, including null, maps to 0.
		return "char_lolo".equals(getGirlId()) ? 1 : 0;
	}

	private int currentCharacterResId() {
		// Index 0 uses the lulu images and 1 the lolo images. Each has an "on" and an "of" variant
		// chosen by isCharacterOn.
		switch (characterIndex) {
			case 0:
				return isCharacterOn() ? R.drawable.char_on_lulu : R.drawable.char_of_lulu;
			case 1:
				return isCharacterOn() ? R.drawable.char_on_lolo : R.drawable.char_of_lolo;
		}
		// Any other index gives 0, which is not a drawable.
		return 0;
	}

	private boolean isCharacterOn() {
		// The "of" body is used only when a head item is worn, it is not being dragged (dragType
		// 1), and its ear flag is non-zero. Otherwise the "on" body is used.
		return headIndex == -1 || dragType == 1 || ((Item) headItems.get(headIndex)).getEarFlag() == 0;
	}

	private int heartResId() {
		// One to five hearts map to heart_01 to heart_05. Zero or any other count shows heart_00.
		switch (getHeart()) {
			case 1:
				return R.drawable.heart_01;
			case 2:
				return R.drawable.heart_02;
			case 3:
				return R.drawable.heart_03;
			case 4:
				return R.drawable.heart_04;
			case 5:
				return R.drawable.heart_05;
			default:
				return R.drawable.heart_00;
		}
	}

	// ---------------------------------------------------------------------------------
	// 取得并返回衣服标识符
	private int itemFlag(int type, int index) {
		// Converts a list position into the stored item id. Type codes are 1 head, 2 shirt, 3
		// pants, 4 bag, 5 dress, 6 jacket, 7 shoes and 8 underwear, as in loadClothingData. A
		// negative position is returned unchanged, so -1 stays -1.
		if (index < 0) {
			return index;
		}
		switch (type) {
			case 1:
				return ((Item) headItems.get(index)).getItemId();
			case 2:
				return ((Item) shirtItems.get(index)).getItemId();
			case 3:
				return ((Item) pantsItems.get(index)).getItemId();
			case 4:
				return ((Item) bagItems.get(index)).getItemId();
			case 5:
				return ((Item) dressItems.get(index)).getItemId();
			case 6:
				return ((Item) jacketItems.get(index)).getItemId();
			case 7:
				return ((Item) shoesItems.get(index)).getItemId();
			case 8:
				return ((Item) underwearItems.get(index)).getItemId();
		}
		// An unknown type code gives -1, the same value as "not worn".
		return -1;
	}

	// 根据衣服标识符取得列表中的位置
	private int itemPosition(int type, int itemId) {
		// Inverse of itemFlag, using a linear search over the category list. A negative id is
		// returned unchanged. An id that is not found gives 0, so a removed item turns into the
		// first item of the list.
		if (itemId < 0) {
			return itemId;
		}
		List<Item> items;
		switch (type) {
			case 1:
				items = headItems;
				break;
			case 2:
				items = shirtItems;
				break;
			case 3:
				items = pantsItems;
				break;
			case 4:
				items = bagItems;
				break;
			case 5:
				items = dressItems;
				break;
			case 6:
				items = jacketItems;
				break;
			case 7:
				items = shoesItems;
				break;
			case 8:
				items = underwearItems;
				break;
			default:
				return -1;
		}
		for (int position = 0; position < items.size(); ++position) {
			if (itemId == items.get(position).getItemId()) {
				return position;
			}
		}
		// For example, if a shirt id 57 is at position 2, the result is 2; a missing id gives 0.
		return 0;
	}

	// 返回绝对值
	private int absValue(int value) {
		// The unsigned shift gives 1 for a negative value and 0 otherwise. Doubling it and
		// subtracting from 1 gives -1 or 1, the factor that flips the sign: -7 gives 1, then 2,
		// then (1 - 2) * -7 = 7, and 5 gives 0, 0, 1 * 5 = 5.
		int signBit = value >>> 31;
		int doubledSignBit = (signBit << 1);
		return (1 - doubledSignBit) * value;
	}

	// 清空穿衣
	private void resetOutfit() {
		// Used after a character change. It returns the committed indices to their defaults
		// (nothing worn except dress 0 and underwear 0) and resets the pending head, dress and
		// underwear.
		pendingHeadIndex = -1;
		pendingDressIndex = 0;
		pendingUnderwearIndex = 0;
		headIndex = -1;
		shirtIndex = -1;
		pantsIndex = -1;
		bagIndex = -1;
		dressIndex = 0;
		jacketIndex = -1;
		shoesIndex = -1;
		underwearIndex = 0;

		// Reloads the item lists, clears the undo list to one empty snapshot, and clears the
		// clothing layers. The default dress and underwear are then drawn again, so both lists
		// need at least one item.
		loadClothingData();
		actionList.clear();
		actionList.add(new OutfitSnapshot());
		// 清除穿衣部分
		recycleImage(headBackView);
		recycleImage(headView);
		recycleImage(shirtView);
		recycleImage(pantsView);
		recycleImage(bagView);
		recycleImage(bagBackView);
		dressView.setImageBitmap(loadScaledBitmap(((Item) dressItems.get(pendingDressIndex)).getDImageId(), ((Item) dressItems.get(pendingDressIndex)).getDImageName(), girlWidth, girlHeight));
		dressBackView.setImageBitmap(loadScaledBitmap(((Item) dressItems.get(pendingDressIndex)).getMImageId(), ((Item) dressItems.get(pendingDressIndex)).getMImageName(), girlWidth, girlHeight));
		recycleImage(jacketView);
		recycleImage(jacketBackView);
		recycleImage(shoesView);
		underwearView.setImageBitmap(loadScaledBitmap(((Item) underwearItems.get(pendingUnderwearIndex)).getDImageId(), ((Item) underwearItems.get(pendingUnderwearIndex)).getDImageName(), girlWidth, girlHeight));
	}

	private void initViews() {
		// -------------------------------------------------------------
		// 初始化View

		backgroundPic = findViewById(R.id.backgroundPic);
		// Touches on the background picture drive dragging of worn items in onTouch.
		backgroundPic.setOnTouchListener(this);
		recycleImage(backgroundPic);
		// The first wallpaper is drawn at backgroundWidth by backgroundHeight, which onCreate has
		// already read from resources.
		backgroundPic.setImageBitmap(loadScaledBitmap(largeBackgroundIds[0], null, backgroundWidth, backgroundHeight));

		// 获取主人物显示画面
		girlPic = findViewById(R.id.girlPic);

		// 获取脸
		faceView = findViewById(R.id.addImageFace);
		// 展示上次人物
		refreshCharacter();

		// 获取Home按钮
		ImageView home = findViewById(R.id.home);
		home.setOnClickListener(this);

		// 实绩按钮
		ImageView achieve = findViewById(R.id.achieve);
		achieve.setOnClickListener(this);

		// 照片按钮
		ImageView photo = findViewById(R.id.photo);
		photo.setOnClickListener(this);

		// 角色
		charaChangeButton = findViewById(R.id.chara_change);
		charaChangeButton.setOnClickListener(this);

		// 背景
		changeBgButton = findViewById(R.id.bg_changePic);
		changeBgButton.setOnClickListener(this);

		// 帽子
		headIcon = findViewById(R.id.item_icon01IV);
		headIcon.setOnClickListener(this);

		// 内衣
		underwearIcon = findViewById(R.id.item_icon02IV);
		underwearIcon.setOnClickListener(this);

		// 外衣
		jacketIcon = findViewById(R.id.item_icon03IV);
		jacketIcon.setOnClickListener(this);

		// 上衣
		shirtIcon = findViewById(R.id.item_icon04IV);
		shirtIcon.setOnClickListener(this);

		// 连衣裙
		dressIcon = findViewById(R.id.item_icon05IV);
		dressIcon.setOnClickListener(this);

		// 裙裤
		pantsIcon = findViewById(R.id.item_icon06IV);
		pantsIcon.setOnClickListener(this);

		// 鞋
		shoesIcon = findViewById(R.id.item_icon07IV);
		shoesIcon.setOnClickListener(this);

		// 包
		bagIcon = findViewById(R.id.item_icon08IV);
		bagIcon.setOnClickListener(this);

		// 问题
		quizIcon = findViewById(R.id.item_icon09IV);
		quizIcon.setOnClickListener(this);

		// 帽子列表
		headList = findViewById(R.id.itemList_icon01); // 获取列表视图对象
		// Adapters are attached at start and the lists hidden. hideItemLists detaches them later
		// and onClick attaches them again.
		headAdapter = new DressItemAdapter(getApplicationContext(), 1); // 获取适配器
		headList.setAdapter(headAdapter); // 显示列表数据
		headList.setDividerHeight(0); // 去掉分割线
		headList.setVisibility(View.INVISIBLE); // 设置初始不可见

		headList.setOnTouchListener(this); // 绑定监听器
		headList.setOnItemLongClickListener(this);
		headList.setOnItemClickListener(this);

		// 上衣列表
		shirtList = findViewById(R.id.itemList_icon02); // 获取列表视图对象
		shirtAdapter = new DressItemAdapter(getApplicationContext(), 6); // 获取适配器
		shirtList.setAdapter(shirtAdapter); // 显示列表数据
		shirtList.setDividerHeight(0); // 去掉分割线
		shirtList.setVisibility(View.INVISIBLE); // 设置初始不可见
		shirtList.setOnTouchListener(this); // 绑定监听器
		shirtList.setOnItemLongClickListener(this);
		shirtList.setOnItemClickListener(this);

		// 裙裤列表
		pantsList = findViewById(R.id.itemList_icon03); // 获取列表视图对象
		pantsAdapter = new DressItemAdapter(getApplicationContext(), 5); // 获取适配器
		pantsList.setAdapter(pantsAdapter); // 显示列表数据
		pantsList.setDividerHeight(0); // 去掉分割线
		pantsList.setVisibility(View.INVISIBLE); // 设置初始不可见
		pantsList.setOnTouchListener(this); // 绑定监听器
		pantsList.setOnItemLongClickListener(this);
		pantsList.setOnItemClickListener(this);

		// 包列表
		bagList = findViewById(R.id.itemList_icon04); // 获取列表视图对象
		bagAdapter = new DressItemAdapter(getApplicationContext(), 2); // 获取适配器
		bagList.setAdapter(bagAdapter); // 显示列表数据
		bagList.setDividerHeight(0); // 去掉分割线
		bagList.setVisibility(View.INVISIBLE); // 设置初始不可见
		bagList.setOnTouchListener(this); // 绑定监听器
		bagList.setOnItemLongClickListener(this);
		bagList.setOnItemClickListener(this);

		// 连衣裙列表
		dressList = findViewById(R.id.itemList_icon05); // 获取列表视图对象
		dressAdapter = new DressItemAdapter(getApplicationContext(), 3); // 获取适配器
		dressList.setAdapter(dressAdapter); // 显示列表数据
		dressList.setDividerHeight(0); // 去掉分割线
		dressList.setVisibility(View.INVISIBLE); // 设置初始不可见
		dressList.setOnTouchListener(this); // 绑定监听器
		dressList.setOnItemLongClickListener(this);
		dressList.setOnItemClickListener(this);

		// 外衣列表
		jacketList = findViewById(R.id.itemList_icon06); // 获取列表视图对象
		jacketAdapter = new DressItemAdapter(getApplicationContext(), 4); // 获取适配器
		jacketList.setAdapter(jacketAdapter); // 显示列表数据
		jacketList.setDividerHeight(0); // 去掉分割线
		jacketList.setVisibility(View.INVISIBLE); // 设置初始不可见
		jacketList.setOnTouchListener(this); // 绑定监听器
		jacketList.setOnItemLongClickListener(this);
		jacketList.setOnItemClickListener(this);

		// 鞋列表
		shoesList = findViewById(R.id.itemList_icon07); // 获取列表视图对象
		shoesAdapter = new DressItemAdapter(getApplicationContext(), 7); // 获取适配器
		shoesList.setAdapter(shoesAdapter); // 显示列表数据
		shoesList.setDividerHeight(0); // 去掉分割线
		shoesList.setVisibility(View.INVISIBLE); // 设置初始不可见
		shoesList.setOnTouchListener(this); // 绑定监听器
		shoesList.setOnItemLongClickListener(this);
		shoesList.setOnItemClickListener(this);

		// 内衣列表
		underwearList = findViewById(R.id.itemList_icon08); // 获取列表视图对象
		underwearAdapter = new DressItemAdapter(getApplicationContext(), 8); // 获取适配器
		underwearList.setAdapter(underwearAdapter); // 显示列表数据
		underwearList.setDividerHeight(0); // 去掉分割线
		underwearList.setVisibility(View.INVISIBLE); // 设置初始不可见
		underwearList.setOnTouchListener(this); // 绑定监听器
		underwearList.setOnItemLongClickListener(this);
		underwearList.setOnItemClickListener(this);

		// 背景列表
		backgroundList = findViewById(R.id.itemList_background_icon01); // 获取列表视图对象
		backgroundAdapter = new BackgroundAdapter(getApplicationContext()); // 获取适配器
		backgroundList.setAdapter(backgroundAdapter); // 显示列表数据
		backgroundList.setDividerHeight(0); // 去掉分割线
		backgroundList.setVisibility(View.INVISIBLE); // 设置初始不可见
		backgroundList.setOnTouchListener(this); // 绑定监听器
		backgroundList.setOnItemLongClickListener(this);
		backgroundList.setOnItemClickListener(this);

		// 娃娃列表
		roleList = findViewById(R.id.itemlist_role_icon); // 获取列表视图对象
		roleAdapter = new RoleAdapter(getApplicationContext()); // 获取适配器
		roleList.setAdapter(roleAdapter); // 显示列表数据
		roleList.setDividerHeight(0); // 去掉分割线
		roleList.setVisibility(View.INVISIBLE); // 设置初始不可见
		roleList.setOnTouchListener(this); // 绑定监听器
		roleList.setOnItemLongClickListener(this);
		roleList.setOnItemClickListener(this);

		delButton = findViewById(R.id.delBtn); // 获取关闭按钮
		delButton.setVisibility(View.INVISIBLE); // 设置不可见
		delButton.setOnClickListener(this); // 绑定监听器

		// 人物图层位置
		AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(girlWidth, girlHeight, girlX, girlTop);

		// 获取帽子显示对象
		headBackView = findViewById(R.id.addImageView1_back);
		// One layout params object places every clothing layer at girlX, girlTop with girlWidth by
		// girlHeight, so all layers stack pixel-aligned and headView's position stands for every
		// layer in onTouch.
		headBackView.setLayoutParams(params);

		headView = findViewById(R.id.addImageView1);
		headView.setLayoutParams(params);

		// 获取上衣显示对象
		shirtView = findViewById(R.id.addImageView2);
		shirtView.setLayoutParams(params);

		// 获取裙裤显示对象
		pantsView = findViewById(R.id.addImageView3);
		pantsView.setLayoutParams(params);

		// 获取包显示对象
		bagView = findViewById(R.id.addImageView4);
		bagView.setLayoutParams(params);

		bagBackView = findViewById(R.id.addImageView4_back); // 包背面
		bagBackView.setLayoutParams(params);

		// 获取连衣裙显示对象
		dressView = findViewById(R.id.addImageView5);
		dressView.setLayoutParams(params);

		dressBackView = findViewById(R.id.addImageView5_back); // 连衣裙背面
		dressBackView.setLayoutParams(params);
		// Draws the default dress at pendingDressIndex 0 to match the initial dressIndex of 0.
		dressView.setImageBitmap(loadScaledBitmap(((Item) dressItems.get(pendingDressIndex)).getDImageId(), ((Item) dressItems.get(pendingDressIndex)).getDImageName(), girlWidth, girlHeight));
		dressBackView.setImageBitmap(loadScaledBitmap(((Item) dressItems.get(pendingDressIndex)).getMImageId(), ((Item) dressItems.get(pendingDressIndex)).getMImageName(), girlWidth, girlHeight));

		// 获取外衣显示对象
		jacketView = findViewById(R.id.addImageView6);
		jacketView.setLayoutParams(params);

		jacketBackView = findViewById(R.id.addImageView6_back); // 外衣背面
		jacketBackView.setLayoutParams(params);

		// 获取鞋显示对象
		shoesView = findViewById(R.id.addImageView7);
		shoesView.setLayoutParams(params);

		// 获取内衣显示对象
		underwearView = findViewById(R.id.addImageView8);
		underwearView.setLayoutParams(params);
		// Draws the default underwear at pendingUnderwearIndex 0 to match underwearIndex.
		underwearView.setImageBitmap(loadScaledBitmap(((Item) underwearItems.get(pendingUnderwearIndex)).getDImageId(), ((Item) underwearItems.get(pendingUnderwearIndex)).getDImageName(), girlWidth, girlHeight));

		ImageView backgroundLayer = findViewById(R.id.addbackgroundImageView1);
		backgroundLayer.setLayoutParams(params);
		// 获取拖拽图片对象
		dragView = findViewById(R.id.addImageViewTemp);

		// The name panel starts hidden, so onClick starts in main-screen mode.
		nameLayout = findViewById(R.id.nameLayout);
		// 初始不显示名盘
		nameLayout.setVisibility(View.INVISIBLE);

		nameEdit = findViewById(R.id.edText);
		nameEdit.setPadding(10, 0, 10, 0);

		// 获取记录按钮
		recordButton = findViewById(R.id.recordBtn);
		recordButton.setOnClickListener(this);

		// 获取商店按钮
		shoppingButton = findViewById(R.id.shoppingBtn);
		shoppingButton.setOnClickListener(this);

		// 获取说明按钮
		explainButton = findViewById(R.id.explainBtn);
		explainButton.setOnClickListener(this);
		// 获取列表保存按钮
		listSaveButton = findViewById(R.id.listSaveBtn);
		listSaveButton.setOnClickListener(this);
		// 获取图片保存按钮
		pictureSaveButton = findViewById(R.id.pictureSaveBtn);
		pictureSaveButton.setOnClickListener(this);
		// 获取WEB送信按钮
		sendWebButton = findViewById(R.id.sendWeb);
		sendWebButton.setOnClickListener(this);

		// 获取名盘关闭按钮
		cancelButton = findViewById(R.id.delBtn2);
		cancelButton.setOnClickListener(this);

		// 获取答题按钮
		appcButton = findViewById(R.id.appcBtn);
		appcButton.setOnClickListener(this);

		findViewById(R.id.s3dBtn).setOnClickListener(this);

		// 知識問題用部分
		quizBackground = findViewById(R.id.kihon_quiz_bg);
		ImageView bookImage = findViewById(R.id.book_image);
		hintButton = findViewById(R.id.hint_btn);
		heartButton = findViewById(R.id.heart);

		// 是否需要知识问答
		int quizId = getQuizId();
		// A quiz id above 0 turns on quiz mode: the quiz panel and heart button appear, the book
		// image is loaded by name from the quiz row, and the answer button gets the answer image.
		// Otherwise the panel is hidden and the button shows the recommended image.
		if (quizId > 0) {
			quizBackground.setVisibility(View.VISIBLE);
			heartButton.setVisibility(View.VISIBLE);
			heartButton.setOnClickListener(this::onPointHeartClick);
			QuizData quiz = new ShopDbHelper(this).getQuiz(quizId);
			// The drawable is looked up at run time by the name stored in quiz.quizImageS.
			bookImage.setImageResource(getResources().getIdentifier(quiz.quizImageS, "drawable", getPackageName()));
			heartButton.setImageResource(heartResId());
			// The lambda captures quizId, so the hint dialog opens for the quiz active when the
			// screen was built.
			hintButton.setOnClickListener(v -> onHintClick(quizId, v));
			appcButton.setBackgroundResource(R.drawable.kihon_btn_kotae_container);
			hintButton.setEnabled(getHeart() > 0);
			heartButton.setEnabled(getHeart() == 0);
		} else {
			quizBackground.setVisibility(View.INVISIBLE);
			heartButton.setVisibility(View.INVISIBLE);
			appcButton.setBackgroundResource(R.drawable.footer_btn_recommended_container);
		}

		findViewById(R.id.sendLine).setOnClickListener(this);
	}

	// 向contacts表加入新数据
	private void insertNewContact() {
		ShopDbHelper helper = new ShopDbHelper(getApplicationContext());
		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			// The new id is the largest existing _id plus 1: with a maximum of 4 the row gets 5,
			// and with only the temporary row -1 present it gets 0.
			Cursor cursor = db.rawQuery("select max(_id) from contacts", null);
			int newId = 1;
			if (null != cursor && 0 != cursor.getCount()) {
				cursor.moveToFirst();
				newId += cursor.getInt(0);
			}
			if (null != cursor) {
				cursor.close();
			}
			String createDate = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.US).format(new Date(System.currentTimeMillis()));
			// The computed id is placed in the SQL text, and the other values are bound in the
			// same order as in saveTemporaryContact.
			String sql = "insert into contacts (_id, backgroundid, filename, createdate, peoplename, headflg, shirtflg, pantsflg, bagflg, dressflg, jacketflg, shoesflg, underwear, character,webStatus,_userId,passWord,number)  values (" + newId + ", ?, '1.bmp', ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,?,?,?,?)";
			db.execSQL(sql, new Object[]{String.valueOf(backgroundId), createDate, userName, itemFlag(1, headIndex),
					itemFlag(2, shirtIndex), itemFlag(3, pantsIndex), itemFlag(4, bagIndex), itemFlag(5, dressIndex), itemFlag(6, jacketIndex), itemFlag(7, shoesIndex), itemFlag(8, underwearIndex), character, webStatus, userId, passWord, webStatus});
		} catch (SQLException e) {
			e.printStackTrace();
		}
		db.close();
	}

	private boolean isOutfitEmpty() {
		// Empty means the default outfit, not no clothes: dress and underwear at position 0 count
		// as empty. An outfit of just the default dress therefore cannot be uploaded.
		return headIndex == -1 && shirtIndex == -1 && pantsIndex == -1 && bagIndex == -1 && dressIndex == 0 && jacketIndex == -1 && shoesIndex == -1 && underwearIndex == 0;
	}

	private void loadClothingData() {
		// Replaces the eight static lists with fresh ones from ItemRepository, using category
		// codes 1 to 8. The adapters read these fields, so their next notification shows the new
		// lists.
		ItemRepository repo = ItemRepository.getInstance(getApplicationContext());
		headItems = repo.getPurchasedItems(1);
		shirtItems = repo.getPurchasedItems(2);
		pantsItems = repo.getPurchasedItems(3);
		bagItems = repo.getPurchasedItems(4);
		dressItems = repo.getPurchasedItems(5);
		jacketItems = repo.getPurchasedItems(6);
		shoesItems = repo.getPurchasedItems(7);
		underwearItems = repo.getPurchasedItems(8);
	}

	private void refreshCurrentList() {
		// Commits the pending index of whichever list is visible and enforces the clothing rules.
		// The extra sound plays only for drag drops, because taps come from simple mode.
		if (!isSimpleMode()) {
			playSound(11);
		}

		if (headList.getVisibility() == View.VISIBLE) {
			refreshHeadItem();
			headAdapter.notifyDataSetChanged();
		} else if (shirtList.getVisibility() == View.VISIBLE) {
			// 上衣不能与连衣裙同时穿
			if (dressIndex != -1) {
				// A shirt or pants cannot be worn with a dress. For example, wearing dress 0 and
				// picking shirt 2 hides both dress layers, sets dressIndex to -1, and then draws
				// the shirt.
				dressView.setVisibility(View.INVISIBLE);
				dressBackView.setVisibility(View.INVISIBLE);
				dressIndex = -1;
				dressAdapter.notifyDataSetChanged();
			}
			refreshShirtItem();
			shirtAdapter.notifyDataSetChanged();
		} else if (pantsList.getVisibility() == View.VISIBLE) {
			// 裙裤不能与连衣裙同时穿
			if (dressIndex != -1) {
				dressView.setVisibility(View.INVISIBLE);
				dressBackView.setVisibility(View.INVISIBLE);
				dressIndex = -1;
				dressAdapter.notifyDataSetChanged();
			}
			refreshPantsItem();
			pantsAdapter.notifyDataSetChanged();
		} else if (bagList.getVisibility() == View.VISIBLE) {
			refreshBagItem();
			bagAdapter.notifyDataSetChanged();
		} else if (dressList.getVisibility() == View.VISIBLE) {
			// 连衣裙不能与上衣或裙裤同时穿
			// 脱掉裙裤
			if (pantsIndex != -1) {
				// A dress removes both pants and shirt before it is drawn.
				pantsView.setVisibility(View.INVISIBLE);
				pantsIndex = -1;
				pantsAdapter.notifyDataSetChanged();
			}
			// 脱掉上衣
			if (shirtIndex != -1) {
				shirtView.setVisibility(View.INVISIBLE);
				shirtIndex = -1;
				shirtAdapter.notifyDataSetChanged();
			}
			refreshDressItem();
			dressAdapter.notifyDataSetChanged();
		} else if (jacketList.getVisibility() == View.VISIBLE) {
			refreshJacketItem();
			jacketAdapter.notifyDataSetChanged();
		} else if (shoesList.getVisibility() == View.VISIBLE) {
			refreshShoesItem();
			shoesAdapter.notifyDataSetChanged();
		} else if (underwearList.getVisibility() == View.VISIBLE) {
			refreshUnderwearItem();
			underwearAdapter.notifyDataSetChanged();
		}
	}

	// 判定知识问题的答案
	private void checkOutfitAnswer() {
		// Counts one attempt, then compares the outfit with the quiz row. A category with a quiz
		// id above 0 must hold exactly that item, and any other category must be empty (-1).
		showAdsIfDue();
		decrementChallenge();
		int trialsLeft = getChallenge();
		ShopDbHelper helper = new ShopDbHelper(getApplicationContext());
		final QuizData quiz = helper.getQuiz(getQuizId());
		// For example, with headItemId 12 and shutItemId 0, the answer passes only if the worn head
		// item's id is 12 and no shirt is worn. Because the dress defaults to 0, a quiz without a
		// dress id needs the dress taken off.
		boolean ok = true;
		if (quiz.headItemId > 0) {
			ok &= (headIndex != -1) && ((Item) headItems.get(headIndex)).getItemId() == quiz.headItemId;
		} else {
			ok &= headIndex == -1;
		}

		if (quiz.shutItemId > 0) {
			ok &= (shirtIndex != -1) && ((Item) shirtItems.get(shirtIndex)).getItemId() == quiz.shutItemId;
		} else {
			ok &= shirtIndex == -1;
		}

		if (quiz.jacketItemId > 0) {
			ok &= (jacketIndex != -1) && ((Item) jacketItems.get(jacketIndex)).getItemId() == quiz.jacketItemId;
		} else {
			ok &= jacketIndex == -1;
		}

		if (quiz.dressItemId > 0) {
			ok &= (dressIndex != -1) && ((Item) dressItems.get(dressIndex)).getItemId() == quiz.dressItemId;
		} else {
			ok &= dressIndex == -1;
		}

		if (quiz.bagItemId > 0) {
			ok &= (bagIndex != -1) && ((Item) bagItems.get(bagIndex)).getItemId() == quiz.bagItemId;
		} else {
			ok &= bagIndex == -1;
		}

		if (quiz.makeItemId > 0) {
			ok &= (underwearIndex != -1) && ((Item) underwearItems.get(underwearIndex)).getItemId() == quiz.makeItemId;
		} else {
			ok &= underwearIndex == -1;
		}

		if (quiz.pantsItemId > 0) {
			ok &= (pantsIndex != -1) && ((Item) pantsItems.get(pantsIndex)).getItemId() == quiz.pantsItemId;
		} else {
			ok &= pantsIndex == -1;
		}

		if (quiz.shoesItemId > 0) {
			ok &= (shoesIndex != -1) && ((Item) shoesItems.get(shoesIndex)).getItemId() == quiz.shoesItemId;
		} else {
			ok &= shoesIndex == -1;
		}

		// A wrong answer with no attempts left shows the final result, clears progress and the
		// quiz id, and hides the quiz UI. With attempts left, only the retry result is shown.
		if (!ok) {
			JudgeDialog.JudgeDialogListener listener;
			if (trialsLeft == 0) {
				listener = this::showQuizEndDialog;

				JudgeDialog dialog = JudgeDialog.newInstance().setPoints(quiz.clearPoint).setResult(JudgeDialog.JudgeResult.NG_END).setListener(listener);
				dialog.show(dialogManager(), "dialog");
				dialog.setCancelable(false);

				resetChallenge();
				setQuizId(0);
				quizBackground.setVisibility(View.INVISIBLE);
				heartButton.setVisibility(View.INVISIBLE);
				appcButton.setBackgroundResource(R.drawable.footer_btn_recommended_container);
			} else {
				listener = this::onFinishDialogDismissed;

				JudgeDialog dialog = JudgeDialog.newInstance().setPoints(quiz.clearPoint).setResult(JudgeDialog.JudgeResult.NG_ONLY).setListener(listener);
				dialog.show(dialogManager(), "dialog");
				dialog.setCancelable(false);
			}
		} else {
			// A correct answer to an already cleared quiz (clearFlag 1) shows the OK result only.
			// A first clear shows OK with points, applies the quiz clear through the helper and
			// resets progress. The dialogs cannot be cancelled, so the listener always runs on close.
			JudgeDialog.JudgeDialogListener listener = () -> onJudgeResult(quiz);

			if (quiz.clearFlag == 1) {
				JudgeDialog dialog = JudgeDialog.newInstance().setPoints(quiz.clearPoint).setResult(JudgeDialog.JudgeResult.OK_ONLY).setListener(listener);
				dialog.show(dialogManager(), "dialog");
				dialog.setCancelable(false);
			} else {
				JudgeDialog dialog = JudgeDialog.newInstance().setPoints(quiz.clearPoint).setResult(JudgeDialog.JudgeResult.OK_AND_POINT).setListener(listener);
				dialog.show(dialogManager(), "dialog");
				dialog.setCancelable(false);

				helper.applyQuizClear(quiz);
				resetChallenge();
			}
		}
	}

	private void onPointHeartClick(View v) {
		// The heart button is enabled only at zero hearts. The tap leads to the 100-point refill
		// dialog.
		playSound(5);
		showPointConfirm();
	}

	private void onHintClick(int quizId, View v) {
		// Spends one heart, updates the heart image and opens the hint dialog. With no hearts
		// nothing opens, and both buttons are always updated afterwards.
		if (getHeart() > 0) {
			playSound(7);
			decrementHeart();
			heartButton.setImageResource(heartResId());
			QuizHintDialog dialog = QuizHintDialog.newInstance(quizId).setListener(new HintCallback(this));
			dialog.show(dialogManager(), "dialog");
			dialog.setCancelable(false);
		}

		hintButton.setEnabled(getHeart() > 0);
		heartButton.setEnabled(getHeart() == 0);
	}

	private void onJudgeResult(QuizData quiz) {
		// An already cleared quiz (clearFlag 1) plays one sound and a first clear another. The quiz
		// state is then cleared so the screen leaves quiz mode.
		if (quiz.clearFlag == 1) {
			playSound(15);
		} else {
			playSound(8);
		}
		setQuizId(0);
		quizBackground.setVisibility(View.INVISIBLE);
		heartButton.setVisibility(View.INVISIBLE);
		appcButton.setBackgroundResource(R.drawable.footer_btn_recommended_container);

		// When an interstitial is loaded, it is shown with a callback that goes on when it closes. Otherwise the
		// outfit is saved to the temporary row and QuizActivity opens at once.
		if (interstitialAd != null) {
			interstitialAd.setFullScreenContentCallback(new QuizAdCallback(this));
			interstitialAd.show(this);
		} else {
			// 本地数据提交
			saveTemporaryContact();
			Intent intent = new Intent(getApplicationContext(), QuizActivity.class);
			startActivity(intent);
			finish();
		}
	}

	private void showQuizEndDialog() {
		// Runs when the final wrong-answer dialog closes. It continues the same way as
		// onJudgeResult: it shows the ad with its callback if an ad is loaded, or saves and opens
		// QuizActivity.
		playSound(16);

		if (interstitialAd != null) {
			interstitialAd.setFullScreenContentCallback(new QuizFullScreenCallback(this));
			interstitialAd.show(this);
		} else {
			// 本地数据提交
			saveTemporaryContact();
			Intent intent = new Intent(getApplicationContext(), QuizActivity.class);
			startActivity(intent);
			finish();
		}
	}

	private void onFinishDialogDismissed() {
		// Runs after a wrong answer that still has attempts left. It plays a sound and starts
		// audio track 0 again.
		playSound(16);
		startAudio(0);
	}

	/**
	 * Lets the network callbacks re-enable the send button by posting to mainHandler, which runs
	 * on the UI thread.
	 */
	private Runnable enableSendRunnable = new Runnable() {
		@Override
		public void run() {
			enableSendButton();
		}
	};

	private void enableSendButton() {

		// The button is enabled only when some path has asked for it. Clearing the flag afterwards
		// makes a second post of this runnable do nothing.
		if (sendPending) {
			sendWebButton.setEnabled(true);
		}
		sendPending = false;
	}

	private void showStartMessage() {
		// Shown at the top centre about 500 milliseconds after onCreate, outside simple mode.
		showToast(getString(R.string.start_message), Gravity.TOP | Gravity.CENTER_HORIZONTAL);
	}

	private void sendToWeb() {
		// 取回数据库中保存的用户ID
		ShopDbHelper helper = new ShopDbHelper(this);
		// The user id from the exclusive table, the last one stored by insertExclusiveUser,
		// replaces the contact's own before the upload.
		try {
			SQLiteDatabase db = helper.getReadableDatabase();
			try {
				Cursor cursor = db.query("exclusive", new String[]{"_userId"}, null, null, null, null, null);
				if (null != cursor && 0 != cursor.getCount()) {
					cursor.moveToFirst();
					userId = cursor.getString(0);
				}

				if (null != cursor) {
					cursor.close();
				}
			} finally {
				// The database is closed in finally, even if the query throws.
				if (db != null) {
					db.close();
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

		// 上传至 WEB
		if (uploadImage()) {
			// After a successful upload, recordLogin with the ad count decides between the login
			// message, which also sets achievement 4, and the plain sent message.
			if (helper.recordLogin(getAdsCount())) {
				helper.updateAchievementProgress(4, true);
				showOkDialog(getString(R.string.web_login_message), null);
			} else {
				showOkDialog(getString(R.string.web_send_message), null);
			}
		}
	}

	private void showExitDialog() {
		// OK plays a sound, opens TitleViewActivity and finishes. NG only plays a sound.
		showDialog(null, new CustomDialog.CustomDialogListener() {
			@Override
			public void onOk() {
				playSound(0);
				Intent intent = new Intent(getApplicationContext(), TitleViewActivity.class);
				startActivity(intent);
				finish();
			}

			@Override
			public void onNg() {
				playSound(2);
			}
		}, CustomDialog.CustomDialogType.OK_NG_SMALL, R.drawable.title_bg_back_title, 0, 0);
	}

	private void toggleCharacter() {
		// Flips between the two characters and redraws them. Unlike a pick from the character
		// list, the outfit is kept.
		if (characterIndex == 0) {
			characterIndex = 1;
			pendingCharacterIndex = 1;
		} else {
			characterIndex = 0;
			pendingCharacterIndex = 0;
		}
		refreshCharacter();
	}

	private void insertIntoGallery() {
		// Captures the screen image and inserts it into the media store with empty title and
		// description, then recycles the bitmap and shows the confirmation, or the warning when
		// the insert stored nothing. When storage is not mounted, it warns and returns instead.
		Bitmap bitmap = composeOutfitBitmap(true);
		String savedUri = null;

		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			showOkDialog(getString(R.string.warningInfo), null);
			return;
		} else {
			try {
                // An exception from the insert is logged and, like a null URI, leads to the warning.
                savedUri = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, "", "");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (null != bitmap && !bitmap.isRecycled()) {
			bitmap.recycle();
		}

		showOkDialog(getString(savedUri != null ? R.string.confirmInfo : R.string.warningInfo), null);
	}

	// 画面点击时触发
	@Override
	public void onClick(View v) {
		// 如果当前是穿衣主画面
		if (nameLayout.getVisibility() == View.INVISIBLE) {
			// With the name panel hidden, these are the main-screen buttons. The else-if branch
			// further down handles the panel's buttons.
			if (v.getId() == R.id.home) {
				playSound(0);
				// 弹出对话框
				showExitDialog();
				// 跳转至照片页面
			} else if (v.getId() == R.id.photo) {
				playSound(0);
				// The class name is passed in the intent, and the current screen finishes.
				saveTemporaryContact();
				Intent intent = new Intent(getApplicationContext(), SnapShotActivity.class);
				intent.putExtra("className", getComponentName().getClassName());
				startActivity(intent);
				finish();
			} else if (v.getId() == R.id.chara_change) {
				// Lists are closed before the character flips so no list stays open for the old
				// character.
				playSound(5);
				hideItemLists();
				toggleCharacter();
			} else if (v.getId() == R.id.bg_changePic) {
				playSound(0);
				setMenuVisibility(View.INVISIBLE);
				hideItemLists();
				showBackgroundList();
			} else if (v.getId() == R.id.item_icon09IV) {
				playSound(7);
				// The shop button is disabled and the outfit is saved into temporary row -1 before
				// QuizActivity opens.
				shoppingButton.setEnabled(false);
				saveTemporaryContact();
				Intent intent = new Intent(getApplicationContext(), QuizActivity.class);
				startActivity(intent);
				finish();
			} else if (v.getId() == R.id.item_icon01IV) {
				playSound(0);
				// Icons open their list only when no list is open. The mapping comes from the
				// code, not the icon names: 02 underwear, 03 jacket, 04 shirt, 05 dress, 06 pants,
				// 07 shoes, 08 bag, and 01 head.
				if (delButton.getVisibility() == View.INVISIBLE) {
					headList.setAdapter(headAdapter);
					headList.setVisibility(View.VISIBLE);
					if (headIndex != -1) {
						headList.setSelection(headIndex);
					}
					delButton.setVisibility(View.VISIBLE);
					setMenuVisibility(View.INVISIBLE);
				}
			} else if (v.getId() == R.id.item_icon02IV) {
				playSound(0);
				if (delButton.getVisibility() == View.INVISIBLE) {
					underwearList.setAdapter(underwearAdapter);
					underwearList.setVisibility(View.VISIBLE);
					if (underwearIndex != -1) {
						underwearList.setSelection(underwearIndex);
					}
					delButton.setVisibility(View.VISIBLE);
					setMenuVisibility(View.INVISIBLE);
				}
			} else if (v.getId() == R.id.item_icon03IV) {
				playSound(0);
				if (delButton.getVisibility() == View.INVISIBLE) {
					jacketList.setAdapter(jacketAdapter);
					jacketList.setVisibility(View.VISIBLE);
					if (jacketIndex != -1) {
						jacketList.setSelection(jacketIndex);
					}
					delButton.setVisibility(View.VISIBLE);
					setMenuVisibility(View.INVISIBLE);
				}
			} else if (v.getId() == R.id.item_icon04IV) {
				playSound(0);
				if (delButton.getVisibility() == View.INVISIBLE) {
					shirtList.setAdapter(shirtAdapter);
					shirtList.setVisibility(View.VISIBLE);
					if (shirtIndex != -1) {
						shirtList.setSelection(shirtIndex);
					}
					delButton.setVisibility(View.VISIBLE);
					setMenuVisibility(View.INVISIBLE);
				}
			} else if (v.getId() == R.id.item_icon05IV) {
				playSound(0);
				if (delButton.getVisibility() == View.INVISIBLE) {
					dressList.setAdapter(dressAdapter);
					dressList.setVisibility(View.VISIBLE);
					if (dressIndex != -1) {
						dressList.setSelection(dressIndex);
					}
					delButton.setVisibility(View.VISIBLE);
					setMenuVisibility(View.INVISIBLE);
				}
			} else if (v.getId() == R.id.item_icon06IV) {
				playSound(0);
				if (delButton.getVisibility() == View.INVISIBLE) {
					pantsList.setAdapter(pantsAdapter);
					pantsList.setVisibility(View.VISIBLE);
					if (pantsIndex != -1) {
						pantsList.setSelection(pantsIndex);
					}
					delButton.setVisibility(View.VISIBLE);
					setMenuVisibility(View.INVISIBLE);
				}
			} else if (v.getId() == R.id.item_icon07IV) {
				playSound(0);
				if (delButton.getVisibility() == View.INVISIBLE) {
					shoesList.setAdapter(shoesAdapter);
					shoesList.setVisibility(View.VISIBLE);
					if (shoesIndex != -1) {
						shoesList.setSelection(shoesIndex);
					}
					delButton.setVisibility(View.VISIBLE);
					setMenuVisibility(View.INVISIBLE);
				}
			} else if (v.getId() == R.id.item_icon08IV) {
				playSound(0);
				if (delButton.getVisibility() == View.INVISIBLE) {
					bagList.setAdapter(bagAdapter);
					bagList.setVisibility(View.VISIBLE);
					if (bagIndex != -1) {
						bagList.setSelection(bagIndex);
					}
					delButton.setVisibility(View.VISIBLE);
					setMenuVisibility(View.INVISIBLE);
				}
			} else if (v.getId() == R.id.delBtn) {
				playSound(4);
				hideItemLists();
				setMenuVisibility(View.VISIBLE);
			} else if (v.getId() == R.id.recordBtn) {
				// Opens the name panel with the default name only when no list is open, and
				// disables the main buttons while it is shown.
				playSound(0);
				// 列表未打开时
				if (delButton.getVisibility() == View.INVISIBLE) {
					showCharacterName();
					// 显示名盘
					nameLayout.setVisibility(View.VISIBLE);
					recordButtonDisable();
				}
			} else if (v.getId() == R.id.appcBtn) {
				// In quiz mode the button checks the answer. Otherwise a loaded interstitial is
				// shown, and the reference is cleared when it is dismissed or fails to show.
				if (getQuizId() > 0) {
					checkOutfitAnswer();
				} else {
					if (interstitialAd != null) {
						interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
							@Override
							public void onAdClicked() {

							}

							@Override
							public void onAdDismissedFullScreenContent() {
								interstitialAd = null;
							}

							@Override
							public void onAdFailedToShowFullScreenContent(AdError adError) {
								interstitialAd = null;
							}

							@Override
							public void onAdImpression() {

							}

							@Override
							public void onAdShowedFullScreenContent() {

							}
						});
						interstitialAd.show(this);
					}
				}
			} else if (v.getId() == R.id.s3dBtn) {
				playSound(7);
				// Saves the temporary row and the character-only PNG that the next screen,
				// PuzzleActivity, reads.
				saveTemporaryContact();
				saveOutfitPng();
				startActivity(new Intent(getApplicationContext(), PuzzleActivity.class));
				finish();
			} else if (v.getId() == R.id.achieve) {
				playSound(7);
				saveTemporaryContact();
				startActivity(new Intent(getApplicationContext(), AchievementActivity.class));
				finish();
			} else if (v.getId() == R.id.shoppingBtn) {
				playSound(7);
				shoppingButton.setEnabled(false);
				saveTemporaryContact();
				// isShowEnabled chooses between ShopActivity and ShowcaseActivity. Both get this
				// class name, and the temporary row is saved before leaving.
				if (isShowEnabled()) {
					Intent intent = new Intent(getApplicationContext(), ShopActivity.class);
					intent.putExtra("className", getComponentName().getClassName());
					startActivity(intent);
				} else {
					Intent intent = new Intent(getApplicationContext(), ShowcaseActivity.class);
					intent.putExtra("className", getComponentName().getClassName());
					startActivity(intent);
				}
				finish();
			} else if (v.getId() == R.id.explainBtn) {
				playSound(5);
				openHelp();
			}
		} else if (nameLayout.getVisibility() == View.VISIBLE) {
			// 列表形式保存
			if (v.getId() == R.id.listSaveBtn) {
				playSound(17);
				// Marks achievement 0. A new contact is inserted and an existing one updated,
				// chosen by the NewPeopleFlg extra, which onCreate may have set.
				new ShopDbHelper(getApplicationContext()).updateAchievementProgress(0, true);
				delButton.setVisibility(View.INVISIBLE);
				userName = nameEdit.getText().toString();
				if (getIntent().getBooleanExtra("NewPeopleFlg", false)) {
					// 新人物
					insertNewContact();
				} else {
					// 更新情况
					updateContact(contactId);
				}
				// The worker thread runs the message sequence that shows soundPic, closes the
				// panel and moves to DollListActivity.
				new DelayedMessageThread(uiHandler).start();
				// 照片保存
			} else if (v.getId() == R.id.pictureSaveBtn) {
				// Saves straight away when the permission is held; otherwise the save continues in
				// onRequestPermissionsResult.
				if (checkStoragePermission(storageRequestCode)) {
					saveToGalleryWithPermission();
				}
			} else if (v.getId() == R.id.sendWeb) {
				playSound(17);
				userName = nameEdit.getText().toString();
				// The default outfit is refused with an error dialog. Otherwise the button is
				// disabled before sendToWeb, and only enableSendRunnable with sendPending set
				// enables it again.
				if (isOutfitEmpty()) {
					// 如果没有穿衣则提示错误
					showOkDialog(getString(R.string.web_send_error), null);
				} else {
					// 防止重复送信
					synchronized (sendWebButton) {
						sendWebButton.setEnabled(false);
						sendToWeb();
					}
				}
			} else if (v.getId() == R.id.delBtn) {
				playSound(2);
				hideItemLists();
			} else if (v.getId() == R.id.delBtn2) {
				playSound(2);
				// Closes the name panel and enables the record and explain buttons that
				// recordButtonDisable turned off.
				nameLayout.setVisibility(View.INVISIBLE);
				recordButton.setEnabled(true);
				explainButton.setEnabled(true);
			} else if (v.getId() == R.id.sendLine && checkStoragePermission(shareRequestCode)) {
				shareImageToLine();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Reads every layout measure from dimension resources into the static fields. It then
		// resets the committed indices, because static values from an earlier visit would
		// otherwise remain.
		super.onCreate(savedInstanceState);

		girlWidth = getResources().getDimensionPixelSize(R.dimen.GIRL_WIDTH_HALF_SCREEN);
		girlHeight = getResources().getDimensionPixelSize(R.dimen.GIRL_HEIGHT_HALF_SCREEN);
		girlX = getResources().getDimensionPixelSize(R.dimen.GIRL_X_HALF_SCREEN);
		girlTop = getResources().getDimensionPixelSize(R.dimen.GIRL_Y_HALF_SCREEN);
		backgroundWidth = getResources().getDimensionPixelSize(R.dimen.BG_WIDTH_HALF_SCREEN);
		backgroundHeight = getResources().getDimensionPixelSize(R.dimen.BG_HEIGHT_HALF_SCREEN);
		headIndex = -1;
		shirtIndex = -1;
		pantsIndex = -1;
		bagIndex = -1;
		dressIndex = 0;
		jacketIndex = -1;
		shoesIndex = -1;
		underwearIndex = 0;
		backgroundIndex = 0;
		// The character index comes from the saved girl id, so the last chosen character appears
		// first.
		characterIndex = characterIdFromName();
		pendingCharacterIndex = characterIdFromName();

		// The lists must be filled before initViews, which draws the default dress and underwear
		// from them.
		loadClothingData();
		// ---------------------------------------------------------------------------------
		// 初始化撤销
		actionList.add(new OutfitSnapshot());

		Intent intent = getIntent();
		if (!intent.getBooleanExtra("NewPeopleFlg", false)) {
			// An existing contact's id arrives as the int extra ID. A missing extra gives "-1",
			// which is handled after restoreOutfit.
			contactId = "" + intent.getIntExtra("ID", -1);
		}
		// setContentView must come before initViews, which looks up every view in this layout.
		setContentView(R.layout.begindress);

		enableMenuKey(getWindow());

		// 初始化画面
		initViews();
		// 恢复保存的穿着
		restoreOutfit();
		// When no ID was passed, the screen is treated as a new contact. The flag is written into
		// the same intent so later getBooleanExtra checks see it, and the id is cleared.
		if ("-1".equals(contactId)) {
			intent.putExtra("NewPeopleFlg", true);
			contactId = "";
		}

		// 读取用户ID
		loadUserId();
		// ---------------------------------------------------------------------------------

		if (!isSimpleMode()) {
			// 显示开始消息
			Handler handler = new Handler();
			// Outside simple mode, the start message is posted 500 milliseconds later.
			handler.postDelayed(new Runnable() {
				public void run() {
					showStartMessage();
				}
			}, 500);
		}

		// 創建廣告請求。
		AdRequest adRequest = new AdRequest.Builder().build();
		// 載入廣告
		InterstitialAd.load(this, "YOUR_INTERSTITIAL_AD_UNIT_ID", adRequest, new InterstitialAdLoadCallback() {
			@Override
			public void onAdLoaded(InterstitialAd interstitialAd) {
				// The loaded ad is kept in the activity field, where the answer button and
				// quiz-end paths check for it.
				DressUpActivity.this.interstitialAd = interstitialAd;
			}

			@Override
			public void onAdFailedToLoad(LoadAdError loadAdError) {
				// A failed load clears the field, so those paths go on without an ad.
				interstitialAd = null;
			}
		});

		// 載入橫幅廣告。
		((AdView) findViewById(R.id.ad_imobile)).loadAd(adRequest);
		// The banner ad uses the same ad request.
		applyFontToWindow();
	}

	@Override
	public void onResume() {
		super.onResume();
		startAudio(0);
		// Reloads the item lists on every resume unless the SET_RESTART preference is true.
		if (!preferences.getBoolean("SET_RESTART", false)) {
			loadClothingData();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	// 人物上的衣服拖拽，以及从列表拖拽
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Handles two kinds of touch. Touches on the background picture pick up and drop worn
		// items. Touches on lists record the press point and move the drag image started by
		// onItemLongClick.
		// Hit rectangles for each worn category come from dimension resources as start and end
		// points, all in the background view's coordinates.
		int headStartX = getResources().getDimensionPixelSize(R.dimen.item_icon01IV_StartPoint_X);
		int headStartY = getResources().getDimensionPixelSize(R.dimen.item_icon01IV_StartPoint_Y);
		int headEndX = getResources().getDimensionPixelSize(R.dimen.item_icon01IV_EndPoint_X);
		int headEndY = getResources().getDimensionPixelSize(R.dimen.item_icon01IV_EndPoint_Y);
		int jacketStartX = getResources().getDimensionPixelSize(R.dimen.item_icon06IV_StartPoint_X);
		int jacketStartY = getResources().getDimensionPixelSize(R.dimen.item_icon06IV_StartPoint_Y);
		int jacketEndX = getResources().getDimensionPixelSize(R.dimen.item_icon06IV_EndPoint_X);
		int jacketEndY = getResources().getDimensionPixelSize(R.dimen.item_icon06IV_EndPoint_Y);
		int dressStartX = getResources().getDimensionPixelSize(R.dimen.item_icon05IV_StartPoint_X);
		int dressStartY = getResources().getDimensionPixelSize(R.dimen.item_icon05IV_StartPoint_Y);
		int dressEndX = getResources().getDimensionPixelSize(R.dimen.item_icon05IV_EndPoint_X);
		int dressEndY = getResources().getDimensionPixelSize(R.dimen.item_icon05IV_EndPoint_Y);
		int pantsStartX = getResources().getDimensionPixelSize(R.dimen.item_icon03IV_StartPoint_X);
		int pantsStartY = getResources().getDimensionPixelSize(R.dimen.item_icon03IV_StartPoint_Y);
		int pantsEndX = getResources().getDimensionPixelSize(R.dimen.item_icon03IV_EndPoint_X);
		int pantsEndY = getResources().getDimensionPixelSize(R.dimen.item_icon03IV_EndPoint_Y);
		int shoesStartX = getResources().getDimensionPixelSize(R.dimen.item_icon07IV_StartPoint_X);
		int shoesStartY = getResources().getDimensionPixelSize(R.dimen.item_icon07IV_StartPoint_Y);
		int shoesEndX = getResources().getDimensionPixelSize(R.dimen.item_icon07IV_EndPoint_X);
		int shoesEndY = getResources().getDimensionPixelSize(R.dimen.item_icon07IV_EndPoint_Y);
		int shirtStartX = getResources().getDimensionPixelSize(R.dimen.item_icon02IV_StartPoint_X);
		int shirtStartY = getResources().getDimensionPixelSize(R.dimen.item_icon02IV_StartPoint_Y);
		int shirtEndX = getResources().getDimensionPixelSize(R.dimen.item_icon02IV_EndPoint_X);
		int shirtEndY = getResources().getDimensionPixelSize(R.dimen.item_icon02IV_EndPoint_Y);
		// The bag has three separate rectangles, and any one of them starts a bag drag.
		int bagStartX1 = getResources().getDimensionPixelSize(R.dimen.item_icon04IV1_StartPoint_X);
		int bagStartY1 = getResources().getDimensionPixelSize(R.dimen.item_icon04IV1_StartPoint_Y);
		int bagEndX1 = getResources().getDimensionPixelSize(R.dimen.item_icon04IV1_EndPoint_X);
		int bagEndY1 = getResources().getDimensionPixelSize(R.dimen.item_icon04IV1_EndPoint_Y);
		int bagStartX2 = getResources().getDimensionPixelSize(R.dimen.item_icon04IV2_StartPoint_X);
		int bagStartY2 = getResources().getDimensionPixelSize(R.dimen.item_icon04IV2_StartPoint_Y);
		int bagEndX2 = getResources().getDimensionPixelSize(R.dimen.item_icon04IV2_EndPoint_X);
		int bagEndY2 = getResources().getDimensionPixelSize(R.dimen.item_icon04IV2_EndPoint_Y);
		int bagStartX3 = getResources().getDimensionPixelSize(R.dimen.item_icon04IV3_StartPoint_X);
		int bagStartY3 = getResources().getDimensionPixelSize(R.dimen.item_icon04IV3_StartPoint_Y);
		int bagEndX3 = getResources().getDimensionPixelSize(R.dimen.item_icon04IV3_EndPoint_X);
		int bagEndY3 = getResources().getDimensionPixelSize(R.dimen.item_icon04IV3_EndPoint_Y);
		// Largest distance, on each axis, between a dropped layer and its home position for the
		// item to be worn again.
		int pasteMargin = getResources().getDimensionPixelSize(R.dimen.DRUG_PASTE_MERGIN);
		int x = (int) event.getX();
		int y = (int) event.getY();
		if (v.getId() == R.id.backgroundPic) {
			// On a press, categories are tested in a fixed order: bag, jacket, dress, pants,
			// shoes, shirt, head. The first matching rectangle wins, so where areas overlap a bag
			// is picked before a jacket.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// 包
				if (bagIndex != -1 && (x >= bagStartX1 && x <= bagEndX1 && y >= bagStartY1 && y <= bagEndY1
						|| x >= bagStartX2 && x <= bagEndX2 && y >= bagStartY2 && y <= bagEndY2
						|| x >= bagStartX3 && x <= bagEndX3 && y >= bagStartY3 && y <= bagEndY3)) {
					// The drag image copies the worn item, with back and front images combined for
					// categories that have both.
					recycleImage(dragView);
					dragView.setImageBitmap(overlayBitmap(loadScaledBitmap(((Item) bagItems.get(bagIndex)).getMImageId(), ((Item) bagItems.get(bagIndex)).getMImageName(), girlWidth, girlHeight), ((Item) bagItems.get(bagIndex)).getDImageId(), ((Item) bagItems.get(bagIndex)).getDImageName(), girlWidth, girlHeight));
					// The offset is measured from headView's corner. All layers share one layout
					// position, so this is also the dragged layer's corner.
					dragOffsetX = x - headView.getLeft();
					dragOffsetY = y - headView.getTop();
					// x minus the offset equals the layer's left edge, so dragView first appears
					// exactly over the layer it replaces.
					dragView.setLayoutParams(new AbsoluteLayout.LayoutParams(girlWidth, girlHeight, x - dragOffsetX, y - dragOffsetY));
					// The worn layers are hidden while their copy is dragged.
					bagView.setVisibility(View.INVISIBLE);
					bagBackView.setVisibility(View.INVISIBLE);
					// dragType codes match itemFlag's categories: 1 head, 2 shirt, 3 pants, 4 bag,
					// 5 dress, 6 jacket, 7 shoes. 0 means no drag.
					dragType = 4;
					// Picking up the bag redraws the character body.
					refreshCharacter();
					return true;
				}
				// 外衣
				if (jacketIndex != -1 && x >= jacketStartX && x <= jacketEndX && y >= jacketStartY && y <= jacketEndY) {
					recycleImage(dragView);
					dragView.setImageBitmap(overlayBitmap(loadScaledBitmap(((Item) jacketItems.get(jacketIndex)).getMImageId(), ((Item) jacketItems.get(jacketIndex)).getMImageName(), girlWidth, girlHeight), ((Item) jacketItems.get(jacketIndex)).getDImageId(), ((Item) jacketItems.get(jacketIndex)).getDImageName(), girlWidth, girlHeight));
					dragOffsetX = x - headView.getLeft();
					dragOffsetY = y - headView.getTop();
					dragView.setLayoutParams(new AbsoluteLayout.LayoutParams(girlWidth, girlHeight, x - dragOffsetX, y - dragOffsetY));
					jacketView.setVisibility(View.INVISIBLE);
					jacketBackView.setVisibility(View.INVISIBLE);
					dragType = 6;
					return true;
				}
				// 连衣裙
				if (dressIndex != -1 && x >= dressStartX && x <= dressEndX && y >= dressStartY && y <= dressEndY) {
					recycleImage(dragView);
					dragView.setImageBitmap(overlayBitmap(loadScaledBitmap(((Item) dressItems.get(dressIndex)).getMImageId(), ((Item) dressItems.get(dressIndex)).getMImageName(), girlWidth, girlHeight), ((Item) dressItems.get(dressIndex)).getDImageId(), ((Item) dressItems.get(dressIndex)).getDImageName(), girlWidth, girlHeight));
					dragOffsetX = x - headView.getLeft();
					dragOffsetY = y - headView.getTop();
					dragView.setLayoutParams(new AbsoluteLayout.LayoutParams(girlWidth, girlHeight, x - dragOffsetX, y - dragOffsetY));
					dressView.setVisibility(View.INVISIBLE);
					dressBackView.setVisibility(View.INVISIBLE);
					dragType = 5;
					return true;
				}
				// 裙裤
				if (pantsIndex != -1 && x >= pantsStartX && x <= pantsEndX && y >= pantsStartY && y <= pantsEndY) {
					recycleImage(dragView);
					dragView.setImageBitmap(loadScaledBitmap(((Item) pantsItems.get(pantsIndex)).getDImageId(), ((Item) pantsItems.get(pantsIndex)).getDImageName(), girlWidth, girlHeight));
					dragOffsetX = x - headView.getLeft();
					dragOffsetY = y - headView.getTop();
					dragView.setLayoutParams(new AbsoluteLayout.LayoutParams(girlWidth, girlHeight, x - dragOffsetX, y - dragOffsetY));
					pantsView.setVisibility(View.INVISIBLE);
					dragType = 3;
					return true;
				}
				// 鞋
				if (shoesIndex != -1 && x >= shoesStartX && x <= shoesEndX && y >= shoesStartY && y <= shoesEndY) {
					recycleImage(dragView);
					dragView.setImageBitmap(loadScaledBitmap(((Item) shoesItems.get(shoesIndex)).getDImageId(), ((Item) shoesItems.get(shoesIndex)).getDImageName(), girlWidth, girlHeight));
					dragOffsetX = x - headView.getLeft();
					dragOffsetY = y - headView.getTop();
					dragView.setLayoutParams(new AbsoluteLayout.LayoutParams(girlWidth, girlHeight, x - dragOffsetX, y - dragOffsetY));
					shoesView.setVisibility(View.INVISIBLE);
					dragType = 7;
					return true;
				}
				// 上衣
				if (shirtIndex != -1 && x >= shirtStartX && x <= shirtEndX && y >= shirtStartY && y <= shirtEndY) {
					recycleImage(dragView);
					dragView.setImageBitmap(loadScaledBitmap(((Item) shirtItems.get(shirtIndex)).getDImageId(), ((Item) shirtItems.get(shirtIndex)).getDImageName(), girlWidth, girlHeight));
					dragOffsetX = x - headView.getLeft();
					dragOffsetY = y - headView.getTop();
					dragView.setLayoutParams(new AbsoluteLayout.LayoutParams(girlWidth, girlHeight, x - dragOffsetX, y - dragOffsetY));
					shirtView.setVisibility(View.INVISIBLE);
					dragType = 2;
					return true;
				}
				// 帽子
				if (headIndex != -1 && x >= headStartX && x <= headEndX && y >= headStartY && y <= headEndY) {
					recycleImage(dragView);
					dragView.setImageBitmap(overlayBitmap(loadScaledBitmap(((Item) headItems.get(headIndex)).getMImageId(), ((Item) headItems.get(headIndex)).getMImageName(), girlWidth, girlHeight), ((Item) headItems.get(headIndex)).getDImageId(), ((Item) headItems.get(headIndex)).getDImageName(), girlWidth, girlHeight));
					dragOffsetX = x - headView.getLeft();
					dragOffsetY = y - headView.getTop();
					dragView.setLayoutParams(new AbsoluteLayout.LayoutParams(girlWidth, girlHeight, x - dragOffsetX, y - dragOffsetY));
					headView.setVisibility(View.INVISIBLE);
					headBackView.setVisibility(View.INVISIBLE);
					dragType = 1;
					// With dragType set to 1, isCharacterOn returns true, so the redraw shows the
					// body used when no head item is worn.
					refreshCharacterImages();
					return true;
				}
			}
			// Moves are ignored unless a worn item was picked up on ACTION_DOWN.
			if (event.getAction() == MotionEvent.ACTION_MOVE && dragType != 0) {
				dragView.setLayoutParams(new AbsoluteLayout.LayoutParams(girlWidth, girlHeight, x - dragOffsetX, y - dragOffsetY));
			}
			if (event.getAction() == MotionEvent.ACTION_UP) {
				// A 0 by 0 layout at the origin hides the drag image without changing its
				// visibility.
				dragView.setLayoutParams(new AbsoluteLayout.LayoutParams(0, 0, 0, 0));
				// 放回原位附近时重新穿上，否则脱掉
				if (dragType == 1) {
					// The item is worn again when the dropped layer's corner is within pasteMargin
					// of girlX and girlTop on both axes. For example, with girlX 100 and margin
					// 30, a left edge of 125 gives 25 and re-wears, while 140 gives 40 and takes
					// the item off.
					if (absValue(x - dragOffsetX - girlX) <= pasteMargin && absValue(y - dragOffsetY - girlTop) <= pasteMargin) {
						headBackView.setVisibility(View.VISIBLE);
						headView.setVisibility(View.VISIBLE);
					} else {
						headIndex = -1;
						headAdapter.notifyDataSetChanged();
					}
				}
				if (dragType == 6) {
					if (absValue(x - dragOffsetX - girlX) <= pasteMargin && absValue(y - dragOffsetY - girlTop) <= pasteMargin) {
						jacketView.setVisibility(View.VISIBLE);
						jacketBackView.setVisibility(View.VISIBLE);
					} else {
						jacketIndex = -1;
						jacketAdapter.notifyDataSetChanged();
					}
				}
				if (dragType == 5) {
					if (absValue(x - dragOffsetX - girlX) <= pasteMargin && absValue(y - dragOffsetY - girlTop) <= pasteMargin) {
						dressView.setVisibility(View.VISIBLE);
						dressBackView.setVisibility(View.VISIBLE);
					} else {
						dressIndex = -1;
						dressAdapter.notifyDataSetChanged();
					}
				}
				if (dragType == 3) {
					if (absValue(x - dragOffsetX - girlX) <= pasteMargin && absValue(y - dragOffsetY - girlTop) <= pasteMargin) {
						pantsView.setVisibility(View.VISIBLE);
					} else {
						pantsIndex = -1;
						pantsAdapter.notifyDataSetChanged();
					}
				}
				if (dragType == 7) {
					if (absValue(x - dragOffsetX - girlX) <= pasteMargin && absValue(y - dragOffsetY - girlTop) <= pasteMargin) {
						shoesView.setVisibility(View.VISIBLE);
					} else {
						shoesIndex = -1;
						shoesAdapter.notifyDataSetChanged();
					}
				}
				if (dragType == 2) {
					if (absValue(x - dragOffsetX - girlX) <= pasteMargin && absValue(y - dragOffsetY - girlTop) <= pasteMargin) {
						shirtView.setVisibility(View.VISIBLE);
					} else {
						shirtIndex = -1;
						shirtAdapter.notifyDataSetChanged();
					}
				}
				if (dragType == 4) {
					// The bag is judged by where the finger lifts, inside the BAGVIEW rectangle,
					// not by the layer's offset.
					if (x >= getResources().getDimensionPixelSize(R.dimen.BAGVIEW_StartPoint_X)
							&& x <= getResources().getDimensionPixelSize(R.dimen.BAGVIEW_EndPoint_X)
							&& y >= getResources().getDimensionPixelSize(R.dimen.BAGVIEW_StartPoint_Y)
							&& y <= getResources().getDimensionPixelSize(R.dimen.BAGVIEW_EndPoint_Y)) {
						refreshCharacter();
						bagView.setVisibility(View.VISIBLE);
						bagBackView.setVisibility(View.VISIBLE);
					} else {
						bagIndex = -1;
						refreshCharacter();
						bagAdapter.notifyDataSetChanged();
					}
				}
				// dragType is cleared before the character is redrawn, so isCharacterOn sees the
				// new head state.
				dragType = 0;
				refreshCharacterImages();
			}
			// Every touch on the background picture is consumed.
			return true;
		}
		// The press point is kept for onItemLongClick, which runs later in the same gesture.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			touchStartX = x;
			touchStartY = y;
		}
		// While a list drag is active, dragView follows the finger with the same per-category
		// offsets onItemLongClick used. The move is consumed, so the list does not scroll.
		if (event.getAction() == MotionEvent.ACTION_MOVE && !isSimpleMode() && dragging) {
			AbsoluteLayout.LayoutParams params;
			if (headList.getVisibility() == View.VISIBLE) {
				params = new AbsoluteLayout.LayoutParams(girlWidth, girlHeight, x + getResources().getDimensionPixelSize(R.dimen.HEAD_DRUG_LAYOUT_X), y - getResources().getDimensionPixelSize(R.dimen.HEAD_DRUG_LAYOUT_Y));
			} else if (shirtList.getVisibility() == View.VISIBLE) {
				params = new AbsoluteLayout.LayoutParams(girlWidth, girlHeight, x + getResources().getDimensionPixelSize(R.dimen.SHUTS_DRUG_LAYOUT_X), y - getResources().getDimensionPixelSize(R.dimen.SHUTS_DRUG_LAYOUT_Y));
			} else if (pantsList.getVisibility() == View.VISIBLE) {
				params = new AbsoluteLayout.LayoutParams(girlWidth, girlHeight, x + getResources().getDimensionPixelSize(R.dimen.PANTS_DRUG_LAYOUT_X), y - getResources().getDimensionPixelSize(R.dimen.PANTS_DRUG_LAYOUT_Y));
			} else if (bagList.getVisibility() == View.VISIBLE) {
				params = new AbsoluteLayout.LayoutParams(girlWidth, girlHeight, x + getResources().getDimensionPixelSize(R.dimen.BAG_DRUG_LAYOUT_X), y - getResources().getDimensionPixelSize(R.dimen.BAG_DRUG_LAYOUT_Y));
			} else if (dressList.getVisibility() == View.VISIBLE) {
				params = new AbsoluteLayout.LayoutParams(girlWidth, girlHeight, x + getResources().getDimensionPixelSize(R.dimen.DRESS_DRUG_LAYOUT_X), y - getResources().getDimensionPixelSize(R.dimen.DRESS_DRUG_LAYOUT_Y));
			} else if (jacketList.getVisibility() == View.VISIBLE) {
				params = new AbsoluteLayout.LayoutParams(girlWidth, girlHeight, x + getResources().getDimensionPixelSize(R.dimen.JACKET_DRUG_LAYOUT_X), y - getResources().getDimensionPixelSize(R.dimen.JACKET_DRUG_LAYOUT_Y));
			} else if (shoesList.getVisibility() == View.VISIBLE) {
				params = new AbsoluteLayout.LayoutParams(girlWidth, girlHeight, x + getResources().getDimensionPixelSize(R.dimen.SHOES_DRUG_LAYOUT_X), y - getResources().getDimensionPixelSize(R.dimen.SHOES_DRUG_LAYOUT_Y));
			} else if (backgroundList.getVisibility() == View.VISIBLE) {
				params = new AbsoluteLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.BACKGROUND_DRUG_WIDTH), getResources().getDimensionPixelSize(R.dimen.BACKGROUND_DRUG_HEIGHT), x + getResources().getDimensionPixelSize(R.dimen.BACKGROUND_DRUG_LAYOUT_X), y - getResources().getDimensionPixelSize(R.dimen.BACKGROUND_DRUG_LAYOUT_Y));
			} else if (roleList.getVisibility() == View.VISIBLE) {
				params = new AbsoluteLayout.LayoutParams(girlWidth, girlHeight, x + getResources().getDimensionPixelSize(R.dimen.DOLL_DRUG_LAYOUT_X), y - getResources().getDimensionPixelSize(R.dimen.DOLL_DRUG_LAYOUT_Y));
			} else if (underwearList.getVisibility() == View.VISIBLE) {
				params = new AbsoluteLayout.LayoutParams(girlWidth, girlHeight, x + getResources().getDimensionPixelSize(R.dimen.UNDERWARE_DRUG_LAYOUT_X), y - getResources().getDimensionPixelSize(R.dimen.UNDERWARE_DRUG_LAYOUT_Y));
			} else {
				params = null;
			}
			if (params != null) {
				dragView.setLayoutParams(params);
			}
			return true;
		}
		// On release, the drag image's top-left must lie within DRUG_PASTE_MERGIN_X of girlX and
		// between DRUG_PASTE_MERGIN_Y above and DRUG_PASTE_MERGIN_Y2 below girlTop. Inside that
		// area the pending item is committed; outside it the adapters are notified so hidden rows
		// reappear.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			dragging = false;
			// 拖到人物位置附近时穿上
			if (dragView.getLeft() >= girlX - getResources().getDimensionPixelSize(R.dimen.DRUG_PASTE_MERGIN_X)
					&& dragView.getLeft() <= girlX + getResources().getDimensionPixelSize(R.dimen.DRUG_PASTE_MERGIN_X)
					&& dragView.getTop() >= girlTop - getResources().getDimensionPixelSize(R.dimen.DRUG_PASTE_MERGIN_Y)
					&& dragView.getTop() <= girlTop + getResources().getDimensionPixelSize(R.dimen.DRUG_PASTE_MERGIN_Y2)
					&& !isSimpleMode()) {
				refreshCurrentList();
			} else if (!isSimpleMode()) {
				headAdapter.notifyDataSetChanged();
				shirtAdapter.notifyDataSetChanged();
				pantsAdapter.notifyDataSetChanged();
				bagAdapter.notifyDataSetChanged();
				dressAdapter.notifyDataSetChanged();
				jacketAdapter.notifyDataSetChanged();
				shoesAdapter.notifyDataSetChanged();
				underwearAdapter.notifyDataSetChanged();
			}
			// The background and character lists commit their pending pick on any release outside
			// simple mode, wherever the image was dropped.
			if (backgroundList.getVisibility() == View.VISIBLE && !isSimpleMode()) {
				refreshBackground();
				backgroundAdapter.notifyDataSetChanged();
			}
			if (roleList.getVisibility() == View.VISIBLE && !isSimpleMode()) {
				refreshCharacterImages();
				roleAdapter.notifyDataSetChanged();
			}
			// The drag image is collapsed again after every list release.
			dragView.setLayoutParams(new AbsoluteLayout.LayoutParams(0, 0, 0, 0));
		}
		// List touches other than drag moves return false, so the ListView still scrolls and
		// reports clicks and long clicks.
		return false;
	}

	// 衣服列表的适配器
	private static class DressItemAdapter extends BaseAdapter
	{
		/**
		 * Serves one clothing list, chosen by itemType: 1 head, 2 bag, 3 dress, 4 jacket, 5 pants,
		 * 6 shirt, 7 shoes, 8 underwear, with 9 giving the character count. Rows read the static
		 * lists and indices of the activity.
		 */
		private final LayoutInflater inflater;
		private final int itemType;

		DressItemAdapter(Context context, int type)
		{
			this.inflater = LayoutInflater.from(context);
			this.itemType = type;
		}

		/**
		 * Items with a resource thumbnail use it directly. Others are decoded from a PNG named
		 * after getSImageName in the app files directory and scaled by density divided by 1.5.
		 */
		private void loadImage(ImageView iv, Item item) {
			if (item.getSImageId() > 0) {
				iv.setImageResource(item.getSImageId());
			} else {
				float ratio = iv.getContext().getResources().getDisplayMetrics().density;
				// Tablets use a fixed ratio of 2.25 instead of the density, which gives a scale of
				// 1.5.
				if (iv.getContext().getResources().getBoolean(R.bool.is_tablet)) {
					ratio = 1.5f * 1.5f;
				}
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inPurgeable = true;
				options.inPreferredConfig = Bitmap.Config.ARGB_8888;
				Bitmap bitmap = BitmapFactory.decodeFile(iv.getContext().getFilesDir() + "/" + item.getSImageName() + ".png", options);
				// For example, density 3.0 gives scale 2.0, so a 100 by 80 thumbnail becomes 200
				// by 160. A missing file gives a null bitmap, and no image.
				float scale = ratio / 1.5f;
				iv.setImageBitmap(bitmap == null ? null : Bitmap.createScaledBitmap(bitmap, Math.round(options.outWidth * scale), Math.round(options.outHeight * scale), true));
			}
		}

		@Override
		public int getCount()
		{
			// The count is the size of the selected static list, so loadClothingData must have run
			// before the list asks for it.
			int size = 0;
			if (itemType == 1) {
				size = headItems.size();
			} else if (itemType == 2) {
				size = bagItems.size();
			} else if (itemType == 3) {
				size = dressItems.size();
			} else if (itemType == 4) {
				size = jacketItems.size();
			} else if (itemType == 5) {
				size = pantsItems.size();
			} else if (itemType == 6) {
				size = shirtItems.size();
			} else if (itemType == 7) {
				size = shoesItems.size();
			} else if (itemType == 8) {
				size = underwearItems.size();
			} else if (itemType == 9) {
				size = roleIconIds.length;
			}
			return size;
		}

		@Override
		public Object getItem(int position)
		{
			// The listeners work with positions only, so no item object or id is needed.
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return 0L;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View view;
			ItemViewHolder holder;
			// Each category inflates or reuses a row, fills its thumbnail, and hides the image of
			// the row whose position equals the worn index, so the worn item shows as an empty
			// slot.
			if (itemType == 1) {
				if (convertView == null) {
					holder = new ItemViewHolder();
					view = this.inflater.inflate(R.layout.dress_item, null);
					holder.imageView = view.findViewById(R.id.img);
					view.setTag(holder);
				} else {
					view = convertView;
					holder = (ItemViewHolder) view.getTag();
				}
				loadImage(holder.imageView, (Item) headItems.get(position));
				if (headIndex == position) {
					holder.imageView.setVisibility(View.INVISIBLE);
				} else {
					holder.imageView.setVisibility(View.VISIBLE);
				}
			} else if (itemType == 2) {
				if (convertView == null) {
					holder = new ItemViewHolder();
					// Bags use the bag_item layout with the bagimg view, which onItemLongClick
					// also looks up.
					view = this.inflater.inflate(R.layout.bag_item, null);
					holder.imageView = view.findViewById(R.id.bagimg);
					view.setTag(holder);
				} else {
					view = convertView;
					holder = (ItemViewHolder) view.getTag();
				}
				loadImage(holder.imageView, (Item) bagItems.get(position));
				if (bagIndex == position) {
					holder.imageView.setVisibility(View.INVISIBLE);
				} else {
					holder.imageView.setVisibility(View.VISIBLE);
				}
			} else if (itemType == 3) {
				if (convertView == null) {
					holder = new ItemViewHolder();
					view = this.inflater.inflate(R.layout.dress_item, null);
					holder.imageView = view.findViewById(R.id.img);
					view.setTag(holder);
				} else {
					view = convertView;
					holder = (ItemViewHolder) view.getTag();
				}
				loadImage(holder.imageView, (Item) dressItems.get(position));
				if (dressIndex == position) {
					holder.imageView.setVisibility(View.INVISIBLE);
				} else {
					holder.imageView.setVisibility(View.VISIBLE);
				}
			} else if (itemType == 4) {
				if (convertView == null) {
					holder = new ItemViewHolder();
					view = this.inflater.inflate(R.layout.dress_item, null);
					holder.imageView = view.findViewById(R.id.img);
					view.setTag(holder);
				} else {
					view = convertView;
					holder = (ItemViewHolder) view.getTag();
				}
				loadImage(holder.imageView, (Item) jacketItems.get(position));
				if (jacketIndex == position) {
					holder.imageView.setVisibility(View.INVISIBLE);
				} else {
					holder.imageView.setVisibility(View.VISIBLE);
				}
			} else if (itemType == 5) {
				if (convertView == null) {
					holder = new ItemViewHolder();
					view = this.inflater.inflate(R.layout.dress_item, null);
					holder.imageView = view.findViewById(R.id.img);
					view.setTag(holder);
				} else {
					view = convertView;
					holder = (ItemViewHolder) view.getTag();
				}
				loadImage(holder.imageView, (Item) pantsItems.get(position));
				if (pantsIndex == position) {
					holder.imageView.setVisibility(View.INVISIBLE);
				} else {
					holder.imageView.setVisibility(View.VISIBLE);
				}
			} else if (itemType == 6) {
				if (convertView == null) {
					holder = new ItemViewHolder();
					view = this.inflater.inflate(R.layout.dress_item, null);
					holder.imageView = view.findViewById(R.id.img);
					view.setTag(holder);
				} else {
					view = convertView;
					holder = (ItemViewHolder) view.getTag();
				}
				loadImage(holder.imageView, (Item) shirtItems.get(position));
				if (shirtIndex == position) {
					holder.imageView.setVisibility(View.INVISIBLE);
				} else {
					holder.imageView.setVisibility(View.VISIBLE);
				}
			} else if (itemType == 7) {
				if (convertView == null) {
					holder = new ItemViewHolder();
					view = this.inflater.inflate(R.layout.dress_item, null);
					holder.imageView = view.findViewById(R.id.img);
					view.setTag(holder);
				} else {
					view = convertView;
					holder = (ItemViewHolder) view.getTag();
				}
				loadImage(holder.imageView, (Item) shoesItems.get(position));
				if (shoesIndex == position) {
					holder.imageView.setVisibility(View.INVISIBLE);
				} else {
					holder.imageView.setVisibility(View.VISIBLE);
				}
			} else if (itemType == 8) {
				if (convertView == null) {
					holder = new ItemViewHolder();
					view = this.inflater.inflate(R.layout.dress_item, null);
					holder.imageView = view.findViewById(R.id.img);
					view.setTag(holder);
				} else {
					view = convertView;
					holder = (ItemViewHolder) view.getTag();
				}
				loadImage(holder.imageView, (Item) underwearItems.get(position));
				if (underwearIndex == position) {
					holder.imageView.setVisibility(View.INVISIBLE);
				} else {
					holder.imageView.setVisibility(View.VISIBLE);
				}
			} else {
				view = convertView;
			}

			return view;
		}
	}

	// 背景列表的适配器
	private static class BackgroundAdapter extends BaseAdapter {
		/**
		 * itemType is always set to 9, and that value only enables the count and drawing
		 * branches. The row count is the length of largeBackgroundIds.
		 */
		private final LayoutInflater inflater;
		private final int itemType;

		BackgroundAdapter(Context context) {
			this.inflater = LayoutInflater.from(context);
			this.itemType = 9;
		}

		@Override
		public int getCount() {
			int size = 0;
			if (itemType == 9) {
				size = largeBackgroundIds.length;
			}
			return size;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0L;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			ItemViewHolder holder;
			if (convertView == null) {
				holder = new ItemViewHolder();
				view = this.inflater.inflate(R.layout.back_item, null);
				holder.imageView = view.findViewById(R.id.backimg);
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (ItemViewHolder) view.getTag();
			}
			if (itemType == 9) {
				// Thumbnails come from smallBackgroundIds at the same position as the full-size
				// wallpaper. The row of the background in use is hidden.
				holder.imageView.setBackgroundResource(smallBackgroundIds[position]);
				if (backgroundIndex == position) {
					holder.imageView.setVisibility(View.INVISIBLE);
				} else {
					holder.imageView.setVisibility(View.VISIBLE);
				}
			}
			return view;
		}
	}

	// 角色列表的适配器
	private static class RoleAdapter extends BaseAdapter {
		/**
		 * Lists the characters, with the same fixed itemType switch as BackgroundAdapter. The row
		 * count is the length of roleIconIds.
		 */
		private final LayoutInflater inflater;
		private final int itemType;

		RoleAdapter(Context context) {
			this.inflater = LayoutInflater.from(context);
			this.itemType = 9;
		}

		@Override
		public int getCount() {
			int size = 0;
			if (itemType == 9) {
				size = roleIconIds.length;
			}
			return size;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0L;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			ItemViewHolder holder;
			if (convertView == null) {
				holder = new ItemViewHolder();
				view = this.inflater.inflate(R.layout.role_item, null);
				holder.imageView = view.findViewById(R.id.roleimg);
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (ItemViewHolder) view.getTag();
			}
			if (itemType == 9) {
				// Each row shows its character from roleBackIds, and the row matching
				// characterIndex is hidden.
				holder.imageView.setBackgroundResource(roleBackIds[position]);
				if (characterIndex == position) {
					holder.imageView.setVisibility(View.INVISIBLE);
				} else {
					holder.imageView.setVisibility(View.VISIBLE);
				}
			}
			return view;
		}
	}

	/**
	 * Plays sound 6 when the hint dialog is confirmed; a timeout does nothing.
	 */
	static class HintCallback implements QuizHintDialog.HintListener {
		final DressUpActivity activity;

		HintCallback(DressUpActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onConfirm() {
			activity.playSound(6);
		}

		@Override
		public void onTimeout() {
		}
	}

	static class QuizAdCallback extends FullScreenContentCallback {
		final DressUpActivity activity;

		QuizAdCallback(DressUpActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onAdClicked() {
		}

		@Override
		public void onAdDismissedFullScreenContent() {
			// The temporary outfit is saved before the quiz screen starts, then the ad reference is
			// cleared so it is not shown again.
			activity.saveTemporaryContact();

			//go to quiz page
			Intent intent = new Intent(activity.getApplicationContext(), QuizActivity.class);
			activity.startActivity(intent);
			activity.finish();
			activity.interstitialAd = null;
		}

		@Override
		public void onAdFailedToShowFullScreenContent(AdError adError) {
			// A failed show only clears the ad, so the user stays on the dress up screen.
			activity.interstitialAd = null;
		}

		@Override
		public void onAdImpression() {
		}

		@Override
		public void onAdShowedFullScreenContent() {
		}
	}

	/**
	 * Same behaviour as the quiz ad callback: closing the ad moves on to the quiz, a failure only
	 * drops the ad.
	 */
	static class QuizFullScreenCallback extends FullScreenContentCallback {
		final DressUpActivity activity;

		QuizFullScreenCallback(DressUpActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onAdClicked() {
		}

		@Override
		public void onAdDismissedFullScreenContent() {
			// The temporary outfit is saved before the dress up screen is finished, and the used ad
			// is released afterwards.
			activity.saveTemporaryContact();

			//go to quiz page
			Intent intent = new Intent(activity.getApplicationContext(), QuizActivity.class);
			activity.startActivity(intent);
			activity.finish();
			activity.interstitialAd = null;
		}

		@Override
		public void onAdFailedToShowFullScreenContent(AdError adError) {
			activity.interstitialAd = null;
		}

		@Override
		public void onAdImpression() {
		}

		@Override
		public void onAdShowedFullScreenContent() {
		}
	}
}
