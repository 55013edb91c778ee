/*
 * Hosts the puzzle game screen and returns the player to the dress-up screen. onCreate loads an
 * interstitial ad. If the ad is ready when the back key is pressed it is shown first, and the
 * return waits until the ad is dismissed or fails to show. The start button pauses the background
 * music and starts the puzzle view, and onPause and onResume keep the view's music in step with
 * the activity.
 */
package com.fensafen.halcon.lululolo;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.fensafen.halcon.lululolo.widget.PuzzleView;

public class PuzzleActivity extends BaseActivity implements OnClickListener {
	private Button				startButton;
	private PuzzleView			puzzleView;
	/**
	 * Null until the load callback delivers an ad, and null again after a failed load or once the
	 * ad has been dismissed or has failed to show.
	 */
	private InterstitialAd		interstitialAd;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backButton:
			// The back button releases the puzzle view before leaving and, unlike the back key,
			// never shows the interstitial.
			puzzleView.stopAndRelease();
			playSound(2);
			Intent intent = new Intent(getApplicationContext(), DressUpActivity.class);
			intent.putExtra("className", getComponentName().getClassName());
			startActivity(intent);
			finish();
			break;
		case R.id.startBtn:
			playSound(6);
			((MusicApplication)getApplication()).pauseBgm();
			puzzleView.startGame();
			// Start is disabled once pressed, so the game cannot be started again from this
			// button.
			startButton.setEnabled(false);
			break;
		case R.id.helpBtn:
			playSound(5);
			openHelp();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.puzzle);
		AdRequest adRequest = new AdRequest.Builder().build();
		InterstitialAd.load(this, "ca-app-pub-0000000000000000/0000000000", adRequest, new InterstitialAdLoadCallback() {
			@Override
			public void onAdLoaded(@NonNull InterstitialAd ad) {
				interstitialAd = ad;
			}

			@Override
			public void onAdFailedToLoad(@NonNull LoadAdError adError) {
				interstitialAd =  null;
			}
		});
		Button button = findViewById(R.id.backButton);
		button.setOnClickListener(this);
		startButton = findViewById(R.id.startBtn);
		startButton.setOnClickListener(this);
		button = findViewById(R.id.helpBtn);
		button.setOnClickListener(this);

		puzzleView = findViewById(R.id.PuzzleView01);

		AdView adView = findViewById(R.id.ad_imobile);
		adView.loadAd(adRequest);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The puzzle view is released before any ad or navigation, and the default key handling
		// still runs afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			puzzleView.stopAndRelease();
			if(interstitialAd!=null){
				interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
					@Override
					public void onAdDismissedFullScreenContent() {
						playSound(2);
						Intent intent = new Intent(getApplicationContext(), DressUpActivity.class);
						intent.putExtra("className", getComponentName().getClassName());
						startActivity(intent);
						finish();
						interstitialAd = null;
					}

					@Override
					public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
						interstitialAd = null;
						// Failing to show falls through to the dismissal path, so the player still
						// leaves the screen.
						onAdDismissedFullScreenContent();
					}

					@Override
					public void onAdShowedFullScreenContent() {

					}

					@Override
					public void onAdClicked() {

					}

					@Override
					public void onAdImpression() {

					}
				});
				interstitialAd.show(this);
			}
			else {
				playSound(2);
				Intent intent = new Intent(getApplicationContext(), DressUpActivity.class);
				intent.putExtra("className", getComponentName().getClassName());
				startActivity(intent);
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		puzzleView.pauseMusic();
		super.onPause();
	}

	@Override
	protected void onResume() {
		// Audio starts before super.onResume, and the puzzle view syncs its music after it.
		startAudio(0);
		super.onResume();
		puzzleView.syncMusic();
	}

}
