/*
 * Runs the title screen. On creation it loads the layout, wires the buttons, prepares the shop
 * database with a default music-control row, loads a banner ad and an interstitial ad, starts
 * music track 1 and shows a notice once. onClick dispatches by view id: the start buttons store a
 * character id and open dress-up, while the others open the doll list, dialogs, store pages or the
 * point-purchase screen. Music state lives in the shared MusicApplication: startActivity calls
 * disallowBgm for non-VIEW intents, and onPause pauses BGM only while its bgmAllowed flag is set,
 * then sets the flag back to true.
 */
package com.fensafen.halcon.lululolo;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

import app.dialog.HowToDialog;
import app.dialog.StartupNoticeDialog;
import app.dialog.TermsDialog;
import app.shop.ShopDbHelper;

public class TitleViewActivity extends FragmentActivity implements GoogleApiClient.OnConnectionFailedListener, View.OnClickListener {

    /**
     * Kept as fields so onRestart can re-enable them, onDestroy can detach their listeners and
     * onResume can relabel the point-up button.
     */
    private Button fromNewButton = null;
    private Button goonButton = null;
    private Button pointUpButton = null;
    /**
     * Default preferences, assigned in onCreate before setupButtons reads them; they hold SET_SE,
     * KEY_WARNING, KEY_UPDATE and SET_RESTART, while RATE and GIRL_ID sit in the separate
     * "Lululolo" file.
     */
    private SharedPreferences prefs;
    private ShopDbHelper dbHelper;
    /**
     * Stays null until the load callback delivers an ad, and is set back to null on load failure,
     * on dismissal or on a failed show, so a Back press without an ad just finishes.
     */
    private InterstitialAd interstitialAd;

    /** レートを取得 */
    private float getRate() {
        // Reads the "Lululolo" file, not the default preferences; with no stored rate it returns
        // 1, which keeps the point-up button hidden.
        SharedPreferences pref = getSharedPreferences("Lululolo", Context.MODE_PRIVATE);
        return pref.getFloat("RATE", 1f);
    }

    private void setupButtons() {
        boolean seEnabled = prefs.getBoolean("SET_SE", true);

        // SETTINGエリアの初期化
        final MusicApplication musicApp = (MusicApplication) getApplication();
        CheckBox bgmSetting = findViewById(R.id.bgmSetting);
        // The non-short-circuit OR of two booleans checks the box when either flag is on, e.g. SE
        // on and BGM off shows it checked.
        bgmSetting.setChecked(seEnabled | musicApp.isBgmEnabled());
        bgmSetting.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The click sound is played before the flags change, so whether it sounds still
                // depends on the SET_SE preference, not on the new state.
                playSe(0);

                // One checkbox drives both SE and BGM together.
                musicApp.setSeEnabled(isChecked);
                musicApp.setBgmEnabled(isChecked);
                musicApp.playBgm();
            }
        });

        // 各ボタン取得
        Button loloStart = findViewById(R.id.loloStart);
        loloStart.setOnClickListener(this);
        Button luluStart = findViewById(R.id.luluStart);
        luluStart.setOnClickListener(this);
        Button recommend = findViewById(R.id.recommend);
        recommend.setOnClickListener(this);

        fromNewButton = findViewById(R.id.fromNewBtn);
        fromNewButton.setOnClickListener(this);
        Button recommendLululolo = findViewById(R.id.recommendLululolo);
        recommendLululolo.setOnClickListener(this);

        goonButton = findViewById(R.id.goonBtn);
        goonButton.setOnClickListener(this);
        Button howto = findViewById(R.id.howto);
        howto.setOnClickListener(this);
        Button kiyakuButton = findViewById(R.id.kiyaku);
        kiyakuButton.setOnClickListener(this);
        Button invites = findViewById(R.id.invites);
        // Hidden at startup but still listening; its onClick case only plays sound 5.
        invites.setVisibility(View.INVISIBLE);
        invites.setOnClickListener(this);
        pointUpButton = findViewById(R.id.pointup);
        pointUpButton.setOnClickListener(this);

    }

    /** 音楽制御テーブルに行がなければ初期値を挿入する */
    private void ensureMusicStatus() {
        // Inserts the row ('1','1') only when the table is empty, so repeated launches never add a
        // second row. Try-with-resources closes the cursor and then the database, and any
        // exception is printed and swallowed, so onCreate carries on without the row.
        final String[] keys = new String[] { "musicstatus" };
        try (SQLiteDatabase db = dbHelper.getWritableDatabase()) {
            try (Cursor cursor = db.query("musiccontroller", keys, null, null, null, null, null)) {
                if (cursor.getCount() == 0) {
                    String sqlStr = "insert  into musiccontroller values" + " ( '1','1')";
                    db.execSQL(sqlStr);
                } else {
                    cursor.moveToFirst();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void playSe(int soundNo) {
        // Checked on every call, so a change to SET_SE takes effect on the next sound.
        boolean play = prefs.getBoolean("SET_SE", true);
        if (play) {
            MusicApplication application = (MusicApplication) getApplication();
            application.playSe(soundNo);
        }
    }

    /**
     * apply() updates the in-memory preferences at once and writes to disk in the background, so
     * the value is readable before the next screen starts.
     */
    private void saveGirlId(String girlId) {
        SharedPreferences coordinatePref = getSharedPreferences("Lululolo", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = coordinatePref.edit();
        edit.putString("GIRL_ID", girlId);
        edit.apply();
    }

    private void initDatabase() {
        // The helper is kept in a field because ensureMusicStatus and the KEY_UPDATE block in
        // onCreate use it; this method must run before either of them.
        dbHelper = new ShopDbHelper(getApplicationContext());
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Calls onCreate on the open database directly, not only through the helper's first-open
        // path.
        dbHelper.onCreate(db);
        try {
            try (Cursor cursor = db.query("contacts", new String[]{"_userId"}, null, null, null, null, null)) {
                if ((cursor != null) && (cursor.getCount() != 0))
                    cursor.moveToFirst();
            }
            db.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private void goToDressUp() {
        Intent intent = new Intent(getApplicationContext(), DressUpActivity.class);
        // Finishes after starting so the title screen does not stay on the back stack.
        intent.putExtra("NewPeopleFlg", true);
        startActivity(intent);
        finish();
    }

    @Override
    public void finish() {
        // 割り込みフラグをクリア
        Thread.interrupted();
        super.finish();
    }

    // ボタン押下時の処理
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.loloStart: {
                playSe(6);
                saveGirlId("char_lolo");
                goToDressUp();
            }
            break;

            case R.id.luluStart: {
                playSe(6);
                saveGirlId("char_lulu");
                goToDressUp();
            }
            break;

            // Behaves like luluStart and stores "char_lulu".
            case R.id.fromNewBtn: {
                playSe(6);
                saveGirlId("char_lulu");
                goToDressUp();
            }
            break;

            case R.id.recommend: {
                // ACTION_VIEW intents skip disallowBgm in the overridden startActivity, so leaving
                // for the store lets onPause pause the music.
                Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.example.recommend.first");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
            break;

            case R.id.recommendLululolo: {
                Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.example.recommend.second");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
            break;

            case R.id.goonBtn: {
                playSe(0);
                // The button is disabled before the new screen starts so a second tap cannot open
                // another list; onRestart enables it again.
                synchronized (this) {
                    goonButton.setEnabled(false);
                    startActivity(new Intent(getApplicationContext(), DollListActivity.class));
                    finish();
                }
            }
            break;

            case R.id.howto: {
                playSe(5);
                FragmentManager fragmentManager = getSupportFragmentManager();
                HowToDialog dialog = HowToDialog.newInstance();
                dialog.show(fragmentManager, "howto");
            }
            break;

            case R.id.kiyaku: {
                playSe(5);
                FragmentManager fragmentManager = getSupportFragmentManager();
                TermsDialog dialog = TermsDialog.newInstance();
                dialog.show(fragmentManager, "policy");
            }
            break;

            case R.id.invites:
                playSe(5);

            break;

            case R.id.pointup:
                    // The title stays open; on return, onResume refreshes the point-up label from
                    // the stored rate.
                    startActivity(new Intent(getApplicationContext(), PurchasePointActivity.class));
                break;
        }
    }

    @Override
    public void onConnectionFailed( ConnectionResult result) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        //　ActionBarを非表示
        ActionBar bar = getActionBar();
        if (bar != null) {
            bar.hide();
        }

        // Must be set before setupButtons and the later preference checks, which read this field.
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        setContentView(R.layout.main);
        setupButtons();

        initDatabase();

        ensureMusicStatus();

        // One request object serves both the banner and the interstitial load.
        AdRequest adRequest = new AdRequest.Builder().build();

        AdView adView = findViewById(R.id.ad_imobile);
        adView.loadAd(adRequest);
        // Loading is asynchronous, so interstitialAd may still be null when Back is pressed.
        InterstitialAd.load(this, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd iAd) {
                        interstitialAd = iAd;
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        interstitialAd = null;
                    }
                });

        // 音楽の再生
        MusicApplication application = (MusicApplication) getApplication();
        application.switchTrack(1);

        // KEY_WARNING defaults to false, so the notice shows on first launch; storing true right
        // after makes later launches skip it.
        boolean firstBoot = prefs.getBoolean("KEY_WARNING" , false);

        if(firstBoot == false){
            // 表示
            FragmentManager fragmentManager = getSupportFragmentManager();
            StartupNoticeDialog dialog = StartupNoticeDialog.newInstance();
            dialog.show(fragmentManager, "dialog");
            // 表示済みフラグを保存
            prefs.edit().putBoolean("KEY_WARNING" , true).apply();
        }

        boolean update = prefs.getBoolean("KEY_UPDATE" , false);

        // When KEY_UPDATE is set, achievements are rebuilt from purchases and 700 points are
        // recorded, then the flag is cleared so the grant happens once for each time the flag is
        // set.
        if(update == true){
            dbHelper.updateAchievementsFromPurchases();
            dbHelper.recordPurchasePoints(700, "ios_release_present");
            // フラグをfalse
            prefs.edit().putBoolean("KEY_UPDATE", false).apply();
        }
    }

    @Override
    public void onDestroy() {
        // Only these two buttons have their listeners detached here.
        fromNewButton.setOnClickListener(null);
        goonButton.setOnClickListener(null);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // super is called for every key; for Back the method returns false after handling it.
        boolean ret = super.onKeyDown(keyCode, event);
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            MusicApplication application = (MusicApplication) getApplication();
            // Allowing BGM here makes the onPause that follows the exit pause the music.
            application.allowBgm();

            if (interstitialAd != null) {
                // On dismissal the callback pauses BGM and finishes. If the show fails, the field
                // is cleared and the screen stays open, so the next Back finishes directly.
                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdClicked() {}

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        ((MusicApplication) getApplication()).pauseBgm();
                        finish();

                        interstitialAd = null;
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {

                        interstitialAd = null;
                    }

                    @Override
                    public void onAdImpression() {}

                    @Override
                    public void onAdShowedFullScreenContent() {}

                });
                interstitialAd.show(this);
            } else {
                finish();
            }
            return false;
        }
        return ret;
    }

    @Override
    protected void onPause() {
        super.onPause();
        MusicApplication application = (MusicApplication) getApplication();
        // Pauses only while BGM is allowed, then re-allows it so the next pause pauses again
        // unless another in-app startActivity disallows it first.
        if (((MusicApplication) getApplication()).bgmAllowed) {
            application.pauseBgm();
        }
        ((MusicApplication) getApplication()).bgmAllowed = true;
        application.checkSeEnabled(false);
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Re-enables the navigation buttons when the user comes back to this screen.
        fromNewButton.setEnabled(true);
        goonButton.setEnabled(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // SET_RESTART defaults to false, so music resumes unless that flag is set.
        if(prefs.getBoolean("SET_RESTART", false) == false) {
            // 音楽の再生
            MusicApplication application = (MusicApplication) getApplication();
            application.playBgm();
            application.checkSeEnabled(true);

        }
        // A rate of 1.5, for example, shows the button with "1.5" formatted into R.string.pointup;
        // a rate of 1 or less hides it.
        if (getRate() > 1) {
            pointUpButton.setVisibility(View.VISIBLE);
            pointUpButton.setText(getString(R.string.pointup, String.valueOf(getRate())));
        }else{
            pointUpButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void startActivity(Intent intent) {
        // Only in-app navigation disallows BGM; VIEW intents that open external pages leave it
        // allowed, so onPause pauses the music.
        if (!Intent.ACTION_VIEW.equals(intent.getAction())){
            MusicApplication application = (MusicApplication) getApplication();
            application.disallowBgm();
        }
        super.startActivity(intent);
    }
}
