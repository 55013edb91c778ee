package com.fensafen.halcon.lululolo;

import android.content.Intent;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

/**
 * Same behaviour as the quiz ad callback: closing the ad moves on to the quiz, a failure only
 * drops the ad.
 */
class DressUpActivity$QuizFullScreenCallback extends FullScreenContentCallback {
		final DressUpActivity activity;

		DressUpActivity$QuizFullScreenCallback(DressUpActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onAdClicked() {
		}

		@Override
		public void onAdDismissedFullScreenContent() {
			// Quiz preparation runs before the dress up screen is finished, and the used ad is
			// released afterwards.
			activity.prepareForQuiz();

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
