package com.fensafen.halcon.lululolo;

import android.content.Intent;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

class DressUpActivity$QuizAdCallback extends FullScreenContentCallback {
		final DressUpActivity activity;

		DressUpActivity$QuizAdCallback(DressUpActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onAdClicked() {
		}

		@Override
		public void onAdDismissedFullScreenContent() {
			// Quiz state is prepared before the quiz screen starts, then the ad reference is
			// cleared so it is not shown again.
			activity.prepareForQuiz();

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
