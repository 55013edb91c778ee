/*
 * Shows the quizzes for the current base date as swipeable pages of nine slots each. setupPages
 * reads the quiz list from the shop store and splits it into QuizFragment pages, padding the last
 * page with empty QuizData. It then installs the pages in the pager, and scrolling updates the dot
 * indicator and the page label. onResume rebuilds the pages when the stored quiz count changes.
 * onStart shows index 1 of the store's point info on the medal button, which opens the exchange
 * screen.
 */
package com.fensafen.halcon.lululolo;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.fensafen.halcon.lululolo.widget.ViewPagerIndicator;

import app.shop.ShopDbHelper;
import app.store.QuizData;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class QuizActivity extends BaseActivity implements OnClickListener {
	private ViewPager			pager;
	private ViewPagerIndicator	indicator;
	private Button				medalButton;
	private TextView			pageCountLabel;
	/**
	 * Page count from the last setupPages run, read by the label and the indicator.
	 */
	private int					pageCount;
	private List				quizItems;
	private static final DecimalFormat	pageNumberFormat	= new DecimalFormat("000");
	private InterstitialAd		interstitialAd;

	/**
	 * Serves the fixed list of page fragments built by setupPages.
	 */
	private static class PagePagerAdapter extends FragmentPagerAdapter {
		private final List pages;

		PagePagerAdapter(FragmentManager fm, List list) {
			super(fm);
			pages = list;
		}

		@Override
		public int getCount() {
			return pages.size();
		}

		@Override
		public Fragment getItem(int position) {
			return (Fragment) pages.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Item ids come from each page object's hashCode rather than its position.
			return pages.get(position).hashCode();
		}
	}

	private ShopDbHelper		pointStore;

	/**
	 * Shows a one-based position and the total, both zero-padded to three digits, so position 0 of
	 * 3 pages reads 001/003.
	 */
	private void updatePageLabel(int position) {
		pageCountLabel.setText(pageNumberFormat.format(position + 1) + "/"
				+ pageNumberFormat.format(pageCount));
	}

	/**
	 * Rounds the page count up and pads the last page. 20 quizzes give ceil(20 / 9.0) = 3 pages
	 * with 27 slots, the final 7 filled by empty QuizData. No quizzes give no pages.
	 */
	private void setupPages() {
		quizItems = pointStore.getQuizzes(getBaseDate());
		List list = new ArrayList();
		int slot = 9;
		pageCount = (int) Math.ceil(quizItems.size() / (double)slot);
		int quizIndex = 0;
		for (int i = 0; i < pageCount; i++) {
			List itemList = new ArrayList();
			for (int j = 0; j < slot; j++) {
				if (quizIndex >= quizItems.size())
					itemList.add(new QuizData());
				else
					itemList.add(quizItems.get(quizIndex));
				quizIndex++;
			}
			QuizData[] stockItems = (QuizData[]) itemList
					.toArray(new QuizData[0]);
			// Each page receives its nine items as an array, plus this activity.
			list.add(new QuizFragment(stockItems, this));
		}
		PagePagerAdapter adapter = new PagePagerAdapter(getSupportFragmentManager(), list);
		pager.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backButton:
			playSound(2);
			Intent intent = new Intent(getApplicationContext(), DressUpActivity.class);
			intent.putExtra("className", getComponentName().getClassName());
			startActivity(intent);
			finish();
			break;
		case R.id.appcBtn:
			// Shows the interstitial only if one has loaded; with none, the tap does nothing.
			if(interstitialAd!=null){
				interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
					@Override
					public void onAdDismissedFullScreenContent() {

					}

					@Override
					public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
						interstitialAd = null;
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
			break;
		case R.id.helpBtn:
			playSound(5);
			openHelp();
			break;
		case R.id.medalButton:
			playSound(0);
			intent = new Intent(getApplicationContext(), ExchangeActivity.class);
			startActivity(intent);
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quiz);

		pointStore = new ShopDbHelper(getApplicationContext());
		medalButton = findViewById(R.id.medalButton);
		medalButton.setOnClickListener(this);
		pageCountLabel = findViewById(R.id.pageCount);
		Button button = findViewById(R.id.backButton);
		button.setOnClickListener(this);
		button = findViewById(R.id.appcBtn);
		button.setOnClickListener(this);
		button = findViewById(R.id.helpBtn);
		button.setOnClickListener(this);

		indicator = findViewById(R.id.indicator);
		pager = findViewById(R.id.pager);
		// The indicator and the label follow onPageScrolled, so they change whenever a scroll
		// reports a position rather than only on selection.
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				indicator.setCurrentPosition(position);
				updatePageLabel(position);
			}

			@Override
			public void onPageSelected(int position) {

			}
		});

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
		AdView adView = findViewById(R.id.ad_imobile);
		adView.loadAd(adRequest);

		// Pages must exist before the indicator gets its count, and both the indicator and the
		// label start at the first page.
		setupPages();
		indicator.setCount(pageCount);
		indicator.setCurrentPosition(0);
		updatePageLabel(0);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(getApplicationContext(), DressUpActivity.class);
			intent.putExtra("className", getComponentName().getClassName());
			startActivity(intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads the quizzes only to compare counts. A change in size rebuilds the pages, but a
		// change in content at the same size does not.
		if (pointStore.getQuizzes(getBaseDate()).size() != quizItems.size()) {
			setupPages();
			indicator.setCount(pageCount);
		}
		startAudio(0);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The medal button shows index 1 of the point info array. It is refreshed on every start,
		// including after a return from the exchange screen.
		int pointInfo[] = pointStore.getShopPointInfo();
		medalButton.setText(String.valueOf(pointInfo[1]));
	}
}
