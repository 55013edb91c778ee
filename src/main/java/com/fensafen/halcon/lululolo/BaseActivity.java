package com.fensafen.halcon.lululolo;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.text.NumberFormat;

import app.dialog.CustomDialog;
import app.shop.ShopDbHelper;
import app.store.DateRateUpdater;
import app.store.Item;

/**
 * Base of every screen but the title: sound, fonts, images, settings, dialogs and the state the
 * shop and quiz screens share. Settings live in the default preferences (SET_*), game state in
 * the "Lululolo" preferences.
 */
public class BaseActivity extends FragmentActivity {
    private static final String GAME_PREFS = "Lululolo";
    private static final int MAX_HEARTS = 5;
    private static final int MAX_CHALLENGES = 3;
    /** The default shop: items of shop 0 are the free ones. */
    private static final int DEFAULT_SHOP_ID = 1;

    /** The result a shop-flow screen leaves for ShopActivity.onActivityResult. */
    private static int result = RESULT_CANCELED;
    private static int shopId = DEFAULT_SHOP_ID;
    /** Gallery position to return to after a purchase; -1 for none. */
    private static int itemIndex = -1;
    private static int screenType;
    private static Typeface font;

    /** The default preferences (SET_BGM, SET_SE, SET_SHOW, SET_SIMPLE, SET_LOCK, SET_PASSWORD, SET_RESTART). */
    protected SharedPreferences preferences;
    /** Set once this screen has shown its interstitial; showAdsIfDue then shows no other. */
    protected boolean adsSuspended;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
    }

    private SharedPreferences gamePrefs() {
        return getSharedPreferences(GAME_PREFS, Context.MODE_PRIVATE);
    }

    // ---- sound and look ----

    public void playSound(int seNo) {
        if (preferences.getBoolean("SET_SE", true)) {
            ((MusicApplication) getApplication()).playSe(seNo);
        }
    }

    /** Plays this screen's BGM track, resuming it when it is already the current one. */
    protected void startAudio(int trackNo) {
        MusicApplication application = (MusicApplication) getApplication();
        application.switchTrack(trackNo);
        application.playBgm();
    }

    protected void applyFontToWindow() {
        applyFont(getWindow().getDecorView());
    }

    /** Sets the app font on view and every TextView under it; null is ignored. */
    public void applyFont(View view) {
        if (font == null) {
            font = Typeface.create(getString(R.string.base_font_family), Typeface.NORMAL);
        }
        if (view instanceof TextView) {
            ((TextView) view).setTypeface(font);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                applyFont(group.getChildAt(i));
            }
        }
    }

    /** Asks for the legacy menu key where the platform still has the flag. */
    protected void enableMenuKey(Window window) {
        try {
            window.addFlags(WindowManager.LayoutParams.class.getField("FLAG_NEEDS_MENU_KEY").getInt(null));
        } catch (ReflectiveOperationException e) {
            // not on this platform
        }
    }

    /** Takes the image off the view; resource drawables share their bitmaps, so none is recycled. */
    protected void recycleImage(ImageView view) {
        if (view != null) {
            view.setImageDrawable(null);
        }
    }

    // ---- images ----

    /**
     * The drawable resId, or getFilesDir()/name.png when resId is 0, scaled to w x h; null when
     * neither is there.
     */
    public Bitmap loadScaledBitmap(int resId, String name, int w, int h) {
        Bitmap bitmap = null;
        File file = name == null ? null : new File(getFilesDir(), name + ".png");
        if (resId != 0) {
            bitmap = BitmapFactory.decodeResource(getResources(), resId);
        } else if (file != null && file.exists()) {
            bitmap = BitmapFactory.decodeFile(file.getPath());
        }
        if (bitmap == null || (bitmap.getWidth() == w && bitmap.getHeight() == h)) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, w, h, true);
    }

    /**
     * Draws the image (as loadScaledBitmap finds it) over base, on a new w x h bitmap when base is
     * null; base comes back unchanged when there is no image.
     */
    public Bitmap overlayBitmap(Bitmap base, int resId, String name, int w, int h) {
        Bitmap image = loadScaledBitmap(resId, name, w, h);
        if (image == null) {
            return base;
        }
        Bitmap result = base == null ? Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
                : base.isMutable() ? base : base.copy(Bitmap.Config.ARGB_8888, true);
        new Canvas(result).drawBitmap(image, 0, 0, null);
        return result;
    }

    /** Shows the item's small image: its drawable, or its file in the app's files. */
    public void loadItemImage(ImageView view, Item item) {
        if (item.getSImageId() > 0) {
            view.setImageBitmap(BitmapFactory.decodeResource(getResources(), item.getSImageId()));
        } else {
            view.setImageBitmap(BitmapFactory.decodeFile(getFilesDir() + "/" + item.getSImageName() + ".png"));
        }
    }

    // ---- settings and state ----

    /** The child lock: the point shop can't be reached. */
    public boolean isLockEnabled() {
        return preferences.getBoolean("SET_LOCK", false);
    }

    protected boolean isSimpleMode() {
        return preferences.getBoolean("SET_SIMPLE", false);
    }

    /** Whether the shop opens directly, without the showcase. */
    protected boolean isShowEnabled() {
        return preferences.getBoolean("SET_SHOW", false);
    }

    public String getGirlId() {
        return gamePrefs().getString("GIRL_ID", null);
    }

    protected void setGirlId(String girlId) {
        gamePrefs().edit().putString("GIRL_ID", girlId).apply();
    }

    /** BASE_DATE (yyyyMMdd) from the server; until it is set, today in JST as DateRateUpdater computes it. */
    public int getBaseDate() {
        int baseDate = gamePrefs().getInt("BASE_DATE", 0);
        if (baseDate != 0) {
            return baseDate;
        }
        return DateRateUpdater.today();
    }

    /** How many rewarded ads a day may show. */
    protected int getAdsCount() {
        return gamePrefs().getInt("ADS_COUNT", 0);
    }

    protected boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    // ---- dialogs ----

    public void showOkDialog(String message, CustomDialog.CustomDialogListener listener) {
        showDialog(message, listener, CustomDialog.CustomDialogType.OK_ONLY, 0, 0, 0);
    }

    /** backgroundRes, okRes and okWidth of 0 keep the layout's own. */
    public void showDialog(String message, CustomDialog.CustomDialogListener listener,
                           CustomDialog.CustomDialogType type, int backgroundRes, int okRes, int okWidth) {
        CustomDialog dialog = CustomDialog.newInstance(message, type, backgroundRes, okRes, okWidth);
        dialog.setListener(listener);
        dialog.show(dialogManager(), "dialog");
    }

    protected FragmentManager dialogManager() {
        return getSupportFragmentManager();
    }

    protected void showToast(String message, int gravity) {
        Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
        toast.setGravity(gravity, 0, 0);
        toast.show();
    }

    // ---- navigation ----

    protected void openHelp() {
        startActivity(new Intent(this, HelpActivity.class));
    }

    public void openPurchasePoint() {
        startActivity(new Intent(this, PurchasePointActivity.class));
    }

    // ---- shop ----

    protected void showPoints(TextView view) {
        view.setText(NumberFormat.getNumberInstance().format(new ShopDbHelper(this).getShopPoint()));
    }

    /** The price on the base date: during the item's sale, less its discount rate (truncated). */
    public int getDiscountedPrice(Item item) {
        int baseDate = getBaseDate();
        if (item.getSaleFrom() != 0 && item.getSaleFrom() <= baseDate && item.getSaleTo() >= baseDate) {
            return (int) ((double) item.getPrice() * ((100 - item.getDiscountRate()) / 100.0));
        }
        return item.getPrice();
    }

    protected CharSequence strikeThrough(String text) {
        SpannableString span = new SpannableString(text);
        span.setSpan(new StrikethroughSpan(), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    /** The catch line of agitate pattern 1, 2, ...; "" for a pattern without one. */
    protected String getTiltStatement(int pattern) {
        String[] statements = getResources().getStringArray(R.array.tilt_statements);
        return pattern >= 1 && pattern <= statements.length ? statements[pattern - 1] : "";
    }

    /** The member level from MemberFlag: 0 for a plain user, who sees no members' items. */
    protected int getBuyAuth() {
        return new ShopDbHelper(this).getShopPointInfo()[2];
    }

    protected int getShopId() {
        return shopId;
    }

    protected void resetShopId() {
        shopId = DEFAULT_SHOP_ID;
    }

    protected int getItemIndex() {
        return itemIndex;
    }

    protected void setItemIndex(int index) {
        itemIndex = index;
    }

    protected int getResult() {
        return result;
    }

    protected void setResultCode(int resultCode) {
        result = resultCode;
    }

    /**
     * After a purchase: the shop refreshes its gallery (RESULT_FIRST_USER), or goes back to the
     * dress-up screen when no unbought item is left (RESULT_OK).
     */
    protected void setPurchasedItems(int unbought) {
        setResultCode(unbought == 0 ? RESULT_OK : RESULT_FIRST_USER);
    }

    /** Sets up the header of a shop-flow screen of the given type. */
    protected void initHeader(int type) {
        setScreenType(type);
    }

    protected void setScreenType(int type) {
        screenType = type;
    }

    // ---- quiz ----

    /** The quiz being played; 0 outside quiz mode. */
    public int getQuizId() {
        return gamePrefs().getInt("QUIZ_ID", 0);
    }

    public void setQuizId(int quizId) {
        gamePrefs().edit().putInt("QUIZ_ID", quizId).apply();
    }

    /** Answers left for the current quiz. */
    protected int getChallenge() {
        return gamePrefs().getInt("CHALLENGE", MAX_CHALLENGES);
    }

    protected void decrementChallenge() {
        gamePrefs().edit().putInt("CHALLENGE", Math.max(0, getChallenge() - 1)).apply();
    }

    public void resetChallenge() {
        gamePrefs().edit().putInt("CHALLENGE", MAX_CHALLENGES).apply();
    }

    /** Hearts left for hints, 0 to 5. */
    protected int getHeart() {
        return gamePrefs().getInt("HEART", MAX_HEARTS);
    }

    protected void decrementHeart() {
        gamePrefs().edit().putInt("HEART", Math.max(0, getHeart() - 1)).apply();
    }

    protected void refillHearts() {
        gamePrefs().edit().putInt("HEART", MAX_HEARTS).apply();
    }

    /** Shows one interstitial per screen, unless this screen already showed it. */
    protected void showAdsIfDue() {
        if (adsSuspended) {
            return;
        }
        adsSuspended = true;
        InterstitialAd.load(this, "YOUR_INTERSTITIAL_AD_UNIT_ID", new AdRequest.Builder().build(),
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        if (!isFinishing()) {
                            ad.show(BaseActivity.this);
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError error) {
                    }
                });
    }

    // ---- upload and analytics ----

    /** The number the upload server gave the last picture sent. */
    protected String getUploadNo() {
        return gamePrefs().getString("UPLOAD_NO", "");
    }

    protected void setUploadNo(String uploadNo) {
        gamePrefs().edit().putString("UPLOAD_NO", uploadNo).apply();
    }

    public FirebaseAnalytics getAnalytics() {
        return FirebaseAnalytics.getInstance(this);
    }
}
