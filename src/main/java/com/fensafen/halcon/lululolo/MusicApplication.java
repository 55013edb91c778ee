/*
 * Application-wide holder for sound, created once per process and reached through the static
 * getInstance, which returns null until onCreate has run. onCreate prepares six MediaPlayer
 * background tracks and loads every effect of soundResIds into one SoundPool. Screens then switch,
 * resume or pause the current track by index and play effects by index. The BGM and SE on/off
 * switches live in the default SharedPreferences under SET_BGM and SET_SE, both defaulting to
 * true, and the BGM switch is read again on every playBgm or changeTrack call. onCreate also
 * registers a receiver that zeroes BASE_DATE in the "Lululolo" preferences, and starts the Mobile
 * Ads SDK.
 */
package com.fensafen.halcon.lululolo;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.preference.PreferenceManager;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MusicApplication extends Application {

    /**
     * Position in this array is the number passed to playSe: for example playSe(4) plays click2.
     * The 22 entries make the valid range 0 to 21.
     */
    private static final int[] soundResIds = {
            R.raw.candy_girl2_15,
            R.raw.mary_ange2_07,
            R.raw.candy_girl2_18,
            R.raw.candy_girl2_04,
            R.raw.click2,
            R.raw.candy_girl2_07,
            R.raw.voice_lulu,
            R.raw.candy_girl2_11,
            R.raw.mary_ange2_13,
            R.raw.onepoint22,
            R.raw.item_on,
            R.raw.matchstick,
            R.raw.camera,
            R.raw.mary_ange2_09,
            R.raw.covertap,
            R.raw.mary_ange2_14,
            R.raw.system10,
            R.raw.se_situation_selected,
            R.raw.puzzle,
            R.raw.soundlogo36,
            R.raw.puzzle_ok_2,
            R.raw.puzzle_ok
    };

    /**
     * Indexed by track number: 0 village05, 1 song_short_mini, 2 village10, 3 bgm04_mini, 4 clear,
     * 5 bgm_fast_mini. It stays null until onCreate fills it.
     */
    private MediaPlayer bgmPlayers[];
    private SoundPool soundPool;
    /**
     * Holds the sample ids that SoundPool.load returned, at the same positions as soundResIds.
     */
    private final int soundIds[] = new int[soundResIds.length];
    /**
     * Starts at 0, so a first playBgm before any switch starts village05.
     */
    private int currentTrack = 0;
    private static MusicApplication instance = null;

    public static MusicApplication getInstance(){
        return instance;
    }

    /**
     * 受信時にBASE_DATEをリセットするBroadcastReceiver
     */
    public class HomeButtonReceive extends BroadcastReceiver {

        /**
         * Set by onCreate before registration; onReceive needs it to reach the application's
         * preferences.
         */
        MusicApplication app;
        @Override
        public void onReceive(Context context, Intent intent) {
            // BASE_DATE lives in the "Lululolo" file, which is separate from the default
            // preferences that hold SET_BGM and SET_SE.
            SharedPreferences settings = app.getSharedPreferences("Lululolo", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putInt("BASE_DATE", 0);
            editor.apply();
        }
    }

    /**
     * BGMの許可フラグ
     */
    boolean bgmAllowed = true;

    /**
     * BGMを切り替えるときのメソッド
     * すでにBGMがかかっていたらそれを止める、ただし同じ曲すでに再生中の場合は何もしない
     * @param trackNo
     */
    public void switchTrack(int trackNo) {
        // Returning early leaves the same track playing without a restart; changeTrack, by
        // contrast, always rewinds to the start.
        if(this.currentTrack == trackNo) return;

        // すでにBGMがかかっていたらそれを止める
        if(this.bgmPlayers[this.currentTrack].isPlaying())
            this.bgmPlayers[this.currentTrack].pause();

        // playBgm resumes the new track from wherever it was last paused, not from its beginning,
        // and only when SET_BGM is on.
        this.currentTrack = trackNo;

        // 次のBGMを鳴らす
        playBgm();
    }

    @Override
    protected void attachBaseContext(Context base){
        super.attachBaseContext(base);
    }

    /**
     * 現在のBGMの設定状況をSharePreferenceに問い合わせする
     * @return
     */
    public boolean isBgmEnabled() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // When the key has never been written, BGM counts as enabled.
        return sp.getBoolean("SET_BGM", true);
    }

    /**
     * BGMをスタート（再開）させる
     */
    public void playBgm() {
        // Guards calls made before onCreate has built the players.
        if(this.bgmPlayers == null) return;

        // When BGM is disabled, this pauses a playing track instead, so calling playBgm right
        // after setBgmEnabled(false) silences it.
        if(isBgmEnabled()) {
            this.bgmPlayers[this.currentTrack].start();
        } else {
            if(this.bgmPlayers[this.currentTrack].isPlaying()) {
                this.bgmPlayers[this.currentTrack].pause();
            }
        }
    }

    /**
     * BGMをポーズさせる
     */
    public void pauseBgm() {
        if(this.bgmPlayers!=null && this.bgmPlayers[this.currentTrack].isPlaying()) {
            this.bgmPlayers[this.currentTrack].pause();
        }
    }

    /**
     * SEの設定を読み出す（結果は使っていない）
     */
    public void checkSeEnabled(boolean enable) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        sp.getBoolean("SET_SE", true);

    }

    /**
     * SEを鳴らす
     * 繰り返しの設定はここでは使っていない
     * @param seNo
     */
    public void playSe(int seNo) {
        // Left and right volume 1.0, priority 0, loop 0 so the effect plays once, rate 1.0. seNo
        // indexes soundIds and must be 0 to 21.
        this.soundPool.play(this.soundIds[seNo], 1.0f, 1.0f, 0, 0, 1.0f);
    }

    void disallowBgm(){
        bgmAllowed = false;
    }

    void allowBgm() {
        bgmAllowed = true;
    }

    /**
     * BGMのオン・オフ
     */
    public void setBgmEnabled(boolean enabled) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // apply updates the in-memory preferences at once and writes to disk later, so the next
        // isBgmEnabled already sees the new value.
        sp.edit().putBoolean("SET_BGM", enabled).apply();
    }

    /**
     * SEのオン・オフ
     * @param enabled
     */
    public void setSeEnabled(boolean enabled) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        sp.edit().putBoolean("SET_SE", enabled).apply();
    }

    /**
     * 現在のトラックと次にかかるトラックが違う場合、今かかっているのを止めて指定のトラックに変える
     * @param trackNo
     */
    public void changeTrack(int trackNo) {

        // The old track is paused only when the track number changes; when it is the same, the
        // rewind below restarts it.
        if(this.currentTrack != trackNo) {
            // すでにトラックがかかっていたらそれを止める
            if(this.bgmPlayers[this.currentTrack].isPlaying())
                this.bgmPlayers[this.currentTrack].pause();
        }
        // currentTrack changes even while BGM is disabled, so a later playBgm starts this new
        // track rather than the old one.
        this.currentTrack = trackNo;

        // 次のトラックを鳴らす
        if(isBgmEnabled()) {
            // Rewinding to 0 makes the track always start from its beginning, unlike switchTrack.
            this.bgmPlayers[this.currentTrack].seekTo(0);
            this.bgmPlayers[this.currentTrack].start();
        }
    }

    /**
     * BGM・SEのリソースを読み込み、広告SDKを初期化する
     */
    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // The Home key closes the system dialogs; HomeButtonReceive then resets BASE_DATE
        HomeButtonReceive homeButtonReceive = new HomeButtonReceive();
        homeButtonReceive.app = this;
        registerReceiver(homeButtonReceive, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

        // BGMはここでループをセッティングする
        this.bgmPlayers = new MediaPlayer[6];
        // MediaPlayer.create returns an already prepared player, so start can be called directly
        // later. Tracks 1 and 4 play once and stop at their end; the others loop.
        this.bgmPlayers[1] = MediaPlayer.create(this.getApplicationContext(), R.raw.song_short_mini);	// short track
        this.bgmPlayers[1].setLooping(false);
        this.bgmPlayers[0] = MediaPlayer.create(this.getApplicationContext(), R.raw.village05);	// loop
        this.bgmPlayers[0].setLooping(true);
        this.bgmPlayers[2] = MediaPlayer.create(getApplicationContext(), R.raw.village10);	// loop
        this.bgmPlayers[2].setLooping(true);
        this.bgmPlayers[3] = MediaPlayer.create(getApplicationContext(), R.raw.bgm04_mini);	// loop
        this.bgmPlayers[3].setLooping(true);
        this.bgmPlayers[4] = MediaPlayer.create(getApplicationContext(), R.raw.clear);	// ゲームクリア
        this.bgmPlayers[4].setLooping(false);
        this.bgmPlayers[5] = MediaPlayer.create(getApplicationContext(), R.raw.bgm_fast_mini);	// loop
        this.bgmPlayers[5].setLooping(true);

        //SharedPreferenceを呼んでSEボタンの設定状況を問い合わせ
        boolean isSeEnabled = false;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        isSeEnabled = sp.getBoolean("SET_SE", true);

        // 読み出した値を書き戻してデフォルト値を保存する
        sp.edit().putBoolean("SET_SE", isSeEnabled).apply();

        // The maximum stream count equals the number of effects (22), so all of them can sound at
        // the same time.
        this.soundPool = new SoundPool(soundResIds.length, AudioManager.STREAM_MUSIC, 0);
        for(int i=0;i<soundResIds.length;i++) {
            // SoundPool.load works asynchronously, so a playSe that arrives before its sample has
            // finished loading may stay silent.
            this.soundIds[i] = this.soundPool.load(this.getApplicationContext(), soundResIds[i], 1);
        }
        // The completion listener is empty, so nothing waits for the ads SDK to finish
        // initialising.
        MobileAds.initialize(
                MusicApplication.this,
                new OnInitializationCompleteListener() {
                    @Override
                    public void onInitializationComplete(InitializationStatus initializationStatus) {
                    }
                }
        );
    }

    /**
     * AppのDestroyタイミングでリソース開放をする
     * ただどのタイミングでかかるか不明瞭、またまったく呼ばれない場合もあるのでここでのリソース開放がうまくいくとは限らない
     */
    @Override
    public void onTerminate() {
        super.onTerminate();

        // Each player is stopped and then released; after release a player cannot be used again.
        if(bgmPlayers != null) {
            for(MediaPlayer mp : bgmPlayers) {
                mp.stop();
                mp.release();
            }
        }

        if(soundPool != null) {
            soundPool.release();
        }
    }
}
