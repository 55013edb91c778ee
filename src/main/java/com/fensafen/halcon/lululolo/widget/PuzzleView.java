/*
 * Runs a timed drag-and-drop jigsaw on a custom view. init builds the board from a stored image
 * and starts loading an interstitial ad. startGame starts looping music, scatters the pieces and
 * starts a one-second timer, and touch events then select, drag and snap pieces through
 * PuzzleBoard. The running flag gates input and music syncing, and seconds is shared between the
 * timer thread and the touch handler. A game ends when every piece is placed, which may save a
 * best time in shared preferences, or when the counter reaches 999; both show ClearDialog, whose
 * OK leads to DressUpActivity, after the ad if one loaded.
 */
package com.fensafen.halcon.lululolo.widget;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.fensafen.halcon.lululolo.BaseActivity;
import com.fensafen.halcon.lululolo.DressUpActivity;
import com.fensafen.halcon.lululolo.MusicApplication;
import com.fensafen.halcon.lululolo.R;
import app.shop.ShopDbHelper;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class PuzzleView extends View {
    /**
     * Built once in setPuzzleSize; stays null in edit mode or when the stored image file is
     * missing.
     */
    private PuzzleBoard puzzleBoard;
    /**
     * Created anew by each startTimer call and cancelled by stopAndRelease; null until the first
     * game starts.
     */
    private Timer timer;
    /**
     * True from startGame until the puzzle is solved; while false, touches move nothing and
     * syncMusic and pauseMusic return early.
     */
    private boolean running;
    /**
     * Fallback position and size for the elapsed-time text, kept only when setPuzzleSize does not
     * run, as in the layout editor.
     */
    private int timeX = 545;
    private int timeY = 265;
    private int timeTextSize = 60;
    private volatile String timeText = "";
    private MediaPlayer music;
    private Typeface typeface;
    /**
     * Elapsed whole seconds, incremented on the timer thread and read on the UI thread when the
     * puzzle is solved to score the run.
     */
    private volatile int seconds = 0;
    /**
     * Set asynchronously by the load callback in init; null until loaded, after a load failure, or
     * after a failed show.
     */
    private InterstitialAd interstitialAd;

    public PuzzleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // Skipping setup in the layout editor leaves puzzleBoard null, and onDraw guards against
        // that with the same check.
        if (!isInEditMode()) {
            running = false;
            setPuzzleSize(context);
        }

        // Loading starts at construction, so by the time the clear dialog's OK is pressed the
        // field holds either the loaded ad or null.
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(context, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", adRequest,
                new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(InterstitialAd ad) {
                    interstitialAd = ad;
                }

                @Override
                public void onAdFailedToLoad(LoadAdError adError) {
                    interstitialAd = null;
                }
            });
    }

    private void startTimer() {
        // The no-argument Handler binds to the calling thread's looper, so startTimer must run on
        // the UI thread for the posted invalidate to redraw there.
        Handler handler = new Handler();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's background thread; the width-3 format right-aligns the
                // count, so 7 becomes "  7" and the text does not shift as digits are added.
                timeText = String.format("%1$3d", ++seconds);
                // invalidate is posted to the UI thread instead of being called here because this
                // code runs on the Timer thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        invalidate();
                    }
                });
                // At 999 seconds the game times out: cancel stops only this task, and the dialog
                // is shown, on the UI thread, with cleared false, whose OK goes straight to
                // DressUpActivity with no ad.
                if (seconds >= 999) {
                    cancel();
                    new ShopDbHelper(getContext()).updateAchievementProgress(5, true);

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The view's context is assumed to be a BaseActivity, which supplies
                            // playSound and the fragment manager for the dialog.
                            final BaseActivity activity = (BaseActivity) getContext();
                            activity.playSound(19);
                            ClearDialog.newInstance()
                                    .setCleared(false)
                                    .setListener(new ClearDialog.ClearListener() {
                                        @Override
                                        public void onClear() {
                                            activity.playSound(16);
                                            Intent intent = new Intent(activity, DressUpActivity.class);
                                            activity.startActivity(intent);
                                            activity.finish();
                                        }
                                    })
                                    .show(activity.getSupportFragmentManager(), "dialog");
                        }
                    });
                }
            }
        };

        timer = new Timer();
        // Delay 0 and period 1000 ms make the first tick fire at once, so the display reads 1
        // right after the start and then rises once per second.
        timer.schedule(timerTask, 0, 1000);
    }

    /**
     * Centres the board inside the outer area, reads where the time text goes, and cuts the board
     * from lululolo.png in the app's private files.
     */
    private void setPuzzleSize(Context context) {
        float outerWidth = context.getResources().getDimensionPixelSize(R.dimen.outer_width);
        float outerHeight = context.getResources().getDimensionPixelSize(R.dimen.outer_height);

        float boardWidth  = context.getResources().getDimensionPixelSize(R.dimen.GIRL_WIDTH_HALF_SCREEN);
        float boardHeight = context.getResources().getDimensionPixelSize(R.dimen.GIRL_HEIGHT_HALF_SCREEN);

        // The cast applies to the difference and integer division then halves it: outer 1001 and
        // board 600 give 401 / 2 = 200.
        int originX = (int) (outerWidth  - boardWidth)  / 2;
        int originY = (int) (outerHeight - boardHeight) / 2;

        timeX = context.getResources().getDimensionPixelSize(R.dimen.time_x);
        timeY = context.getResources().getDimensionPixelSize(R.dimen.time_y);
        timeTextSize = context.getResources().getDimensionPixelSize(R.dimen.time_textSize);

        try (FileInputStream in = context.openFileInput("lululolo.png")) {
            puzzleBoard = new PuzzleBoard(originX, originY, boardWidth, boardHeight, BitmapFactory.decodeStream(in), context);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Music is nulled after release and cancelling an already cancelled Timer has no further
     * effect, so repeated calls do nothing more.
     */
    public void stopAndRelease() {
        if (music != null) {
            music.stop();
            music.release();
            music = null;
        }

        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Makes the game track follow the app's BGM setting, playing when enabled and pausing when
     * not, and pauses the application's own BGM either way so only the game track can be heard.
     * Does nothing before startGame or after the puzzle is solved.
     */
    public void syncMusic() {
        if (running && music != null) {
            BaseActivity activity = (BaseActivity) getContext();
            MusicApplication application = (MusicApplication) activity.getApplication();
            if (application.isBgmEnabled()) {
                if (!music.isPlaying()) {
                    music.start();
                }
            } else {
                if (music.isPlaying()) {
                    music.pause();
                }
            }
            application.pauseBgm();
        }
    }

    /**
     * Pauses only a playing track with BGM enabled; with BGM disabled, syncMusic has already kept
     * it paused.
     */
    public void pauseMusic() {
        if (running && music != null) {
            BaseActivity activity = (BaseActivity) getContext();
            MusicApplication application = (MusicApplication) activity.getApplication();
            if (application.isBgmEnabled() && music.isPlaying()) {
                music.pause();
            }
        }
    }

    /**
     * Order matters: music must exist and running must be true before syncMusic, which checks
     * both, and the pieces are scattered before the timer starts counting.
     */
    public void startGame() {
        music = MediaPlayer.create(getContext(), R.raw.bgm01_halftime);
        music.setLooping(true);

        // On completion the player is reset and replaced by a bgm01 player that reuses this same
        // listener, and syncMusic then starts or pauses the new player by the BGM setting.
        music.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                music.reset();
                music = MediaPlayer.create(getContext(), R.raw.bgm01);
                music.setOnCompletionListener(this);
                syncMusic();
            }
        });

        running = true;

        syncMusic();

        // Moves all twenty pieces off the board and clears their placed flags.
        puzzleBoard.shufflePieces();
        Toast.makeText(getContext(), "スタート！", Toast.LENGTH_LONG).show();

        startTimer();

        invalidate(); /* 再描画 */
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The board is drawn first and the time text last, so the counter stays above any piece
        // dragged over it.
        if (!isInEditMode()) {
            puzzleBoard.drawBoard(canvas);

            Paint textPaint = new Paint();
            textPaint.setTextSize(timeTextSize);
            textPaint.setAntiAlias(true);
            textPaint.setTypeface(typeface);
            textPaint.setColor(Color.parseColor("#ed1e79"));
            canvas.drawText(timeText, timeX, timeY, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The action is not masked, so only single-pointer DOWN, MOVE and UP match the cases
        // below; any other action just triggers the redraw.
        int action = event.getAction();
        int touchX = (int) event.getX();
        int touchY = (int) event.getY();

        switch (action) {
            /* タッチされたとき */
            case MotionEvent.ACTION_DOWN:
                if (running) {
                    // findPieceAt returns null when the touch misses every loose piece, and MOVE
                    // then has nothing to drag.
                    puzzleBoard.selectedPiece = puzzleBoard.findPieceAt(touchX, touchY);
                }
                break;

            /* タッチしたまま動かされたとき */
            case MotionEvent.ACTION_MOVE:
                if (running) {
                    puzzleBoard.dragPiece(touchX, touchY);
                }
                break;

            /* タッチを離したとき */
            case MotionEvent.ACTION_UP:
                if (running) {
                    BaseActivity activity = (BaseActivity) getContext();

                    // snapToSlot returns true only for a piece close enough to its cell and not
                    // yet placed, so the sound plays once per piece.
                    if (puzzleBoard.snapToSlot()) {
                        activity.playSound(18);
                    }

                    if (puzzleBoard.isSolved()) {
                        // Stopping the timer here freezes seconds at the solve time used below.
                        stopAndRelease();
                        new ShopDbHelper(getContext()).updateAchievementProgress(5, true);

                        SharedPreferences sharedPreferences = getContext().getSharedPreferences("Lululolo", Context.MODE_PRIVATE);
                        // 0 means no best time is stored, so the first solve always becomes the
                        // best; with 120 stored, 95 seconds saves 95 while 130 keeps 120.
                        int bestTime = sharedPreferences.getInt("BEST_TIME", 0);

                        if (bestTime == 0 || seconds < bestTime) {
                            activity.playSound(21);
                            sharedPreferences.edit().putInt("BEST_TIME", seconds).apply();
                        } else {
                            activity.playSound(20);
                        }

                        // The dialog receives the previous best, not the newly saved one, so it
                        // can repeat the same comparison to pick its record background.
                        ClearDialog.newInstance()
                                .setCleared(true)
                                .setClearTime(seconds)
                                .setBestTime(bestTime)
                                .setListener(new ClearDialog.ClearListener() {
                                    @Override
                                    public void onClear() {
                                        // With a loaded ad, leaving for DressUpActivity waits
                                        // until the ad is dismissed or fails to show; without
                                        // one, it happens at once.
                                        if (interstitialAd != null) {
                                            interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                                @Override
                                                public void onAdClicked() {
                                                }

                                                @Override
                                                public void onAdDismissedFullScreenContent() {
                                                    Intent intent = new Intent(activity, DressUpActivity.class);
                                                    activity.startActivity(intent);
                                                    activity.finish();
                                                }

                                                @Override
                                                public void onAdFailedToShowFullScreenContent(AdError adError) {
                                                    interstitialAd = null;
                                                    onAdDismissedFullScreenContent();
                                                }

                                                @Override
                                                public void onAdImpression() {
                                                }

                                                @Override
                                                public void onAdShowedFullScreenContent() {
                                                }
                                            });

                                            interstitialAd.show(activity);
                                        } else {
                                            Intent intent = new Intent(activity, DressUpActivity.class);
                                            activity.startActivity(intent);
                                            activity.finish();
                                        }
                                    }
                                })
                                .show(activity.getSupportFragmentManager(), "dialog");

                        // Cleared after the dialog is shown so later touches on this view are
                        // ignored.
                        running = false;
                    }
                }

                // Runs on every ACTION_UP, even when not running, so a finished drag never leaves
                // a piece selected.
                puzzleBoard.selectedPiece = null;
                break;
        }

        invalidate(); /* 画面を再描画 */

        // Returning true claims the gesture so the view keeps receiving the MOVE and UP events
        // that follow DOWN.
        return true;
    }

    @Override
    public boolean performClick() {
        super.performClick();
        return true;
    }
}
