/*
 * Runs the frame purchase shop. onCreate loads interstitial and banner ads; with no network it
 * shows a dialog that leads back to SnapShotActivity and stops there. Otherwise it wires the views
 * and connects a Play Billing client; once setup finishes, it stores the in-app purchase history
 * and executes a StartupCheckTask that was given loadProducts. loadProducts fills productList from
 * ShopDbHelper, shows a spinner and queries product details, and PurchaseHistoryListener merges
 * that answer with the history before building pages via RefreshRunnable. That listener reads
 * productList, purchaseHistory, dbHelper and progressDialog directly, so all four must be set
 * first.
 */
package com.fensafen.halcon.lululolo;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.dialog.CustomDialog;
import app.shop.ShopDbHelper;
import app.store.FrameData;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.fensafen.halcon.lululolo.widget.ViewPagerIndicator;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import shop.FrameShopPageFragment;

public class FrameShopActivity extends BaseActivity implements View.OnClickListener, com.android.billingclient.api.PurchasesUpdatedListener{
	/**
	 * Raw list of FrameData, set by loadProducts and read by buildPages and
	 * PurchaseHistoryListener.
	 */
	List                  productList ;
	/**
	 * Raw list of purchase history records, written in the history callback before
	 * StartupCheckTask is executed.
	 */
	List                  purchaseHistory;
	ShopDbHelper          dbHelper    ;
	/**
	 * Shown by loadProducts and dismissed by PurchaseHistoryListener when the product details
	 * arrive.
	 */
	ProgressDialog        progressDialog=null;
	private InterstitialAd interstitialAd;
	/**
	 * Stays null when onCreate returns early for lack of network, which is why onDestroy checks
	 * it.
	 */
	public BillingClient billingClient;
	private static final DecimalFormat PAGE_FORMAT = new DecimalFormat("000");
	//ページ用
	private ViewPager pager;
	private ViewPagerIndicator pageIndicator;
	private TextView pageCountView;
	private int pageCount;

	/**
	 * Formats the zero-based position as a three-digit one-based label, so position 0 of 2 pages
	 * gives "001/002"; pageCount is only set by buildPages.
	 */
	private void updatePageLabel(int position) {
		pageCountView.setText(PAGE_FORMAT.format(position + 1) + "/" + PAGE_FORMAT.format(pageCount));
	}

	/**
	 * Opens SnapShotActivity with this class name in the "className" extra and finishes. It is
	 * used by back, the offline dialog and failed product queries.
	 */
	final void goToSnapShot(){
		Intent intent = new Intent(getApplicationContext(), SnapShotActivity.class);
		intent.putExtra("className", getComponentName().getClassName());
		startActivity(intent);
		finish();
	}
	/**
	 * Each frame's productId becomes one "inapp" entry in a single details query; the spinner
	 * cannot be cancelled, so the user waits until PurchaseHistoryListener dismisses it.
	 */
	private void loadProducts(Boolean synced) {
		productList = dbHelper.getAvailableFrames(getBaseDate());

		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("Please Wait...");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setCancelable(false);
		progressDialog.show();

		List<QueryProductDetailsParams.Product> productListParam = new ArrayList<>();
		for (int i = 0; i < productList.size(); i++) {
			productListParam.add(
					QueryProductDetailsParams.Product.newBuilder().setProductId(((FrameData) productList.get(i)).productId).setProductType("inapp").build()
			);
		}

		// List.copyOf makes an unmodifiable copy of the product list for the query.
		QueryProductDetailsParams queryParams = QueryProductDetailsParams.newBuilder().setProductList(List.copyOf(productListParam)).build();

		// The answer arrives in PurchaseHistoryListener, which also iterates purchaseHistory, so
		// the history query in onCreate must have completed first.
		billingClient.queryProductDetailsAsync(queryParams,new PurchaseHistoryListener(this));
	}
	final void buildPages() {
		List<Fragment> fragmentList = new ArrayList<>();
		// Rounds up: 8 frames give ceil(8/6.0)=2 pages holding 6 and 2.
		pageCount = (int) Math.ceil(productList.size() / 6.0);
		int itemIndex = 0;
		for (int i = 0; i < pageCount; i++) {
			List<FrameData> pageItems = new ArrayList<>();
			for (int j = 0; j < 6; j++) {
				// itemIndex still advances past the end on the last page; this check keeps it from
				// reading beyond productList.
				if (itemIndex < productList.size()) {
					pageItems.add((FrameData) productList.get(itemIndex));
				}
				itemIndex++;
			}
			FrameData[] pageArr = pageItems.toArray(new FrameData[0]);
			FrameShopPageFragment frag = new FrameShopPageFragment(pageArr, this);
			fragmentList.add(frag);
		}

		FrameShopPagerAdapter pagerAdapter = new FrameShopPagerAdapter(getSupportFragmentManager(), fragmentList);
		pager.setAdapter(pagerAdapter);

		// Indicator and label are reset to the first page each time the adapter is set.
		pageIndicator.setIndicatorResId(R.drawable.indicator_frame_stateful);
		pageIndicator.setCount(pageCount);
		pageIndicator.setCurrentPosition(0);
		updatePageLabel(0);
	}

	@Override
	public void onPurchasesUpdated(com.android.billingclient.api.BillingResult billingResult, List purchases) {
		// Response code 0 means OK in Play Billing. An error toast appears only when the code is
		// not OK and a purchase list is present, and successful updates are not handled here.
		if(billingResult.getResponseCode() != 0){
			if(purchases !=null){
				Toast.makeText(this,  "Error purchasing: "+billingResult.getDebugMessage()
						,Toast.LENGTH_SHORT).show();
			}
		}
	}
	@SuppressLint("NonConstantResourceId")
	@Override
	public void onClick(View view) {
		// Any id other than the three buttons throws IllegalStateException.
		switch (view.getId()) {
			case R.id.backButton:
				playSound(2);
				goToSnapShot();
				break;
			case R.id.helpBtn:
				playSound(5);
				openHelp();
				break;

			case R.id.appcBtn:
				// The interstitial is shown only if one has finished loading; a failure to show
				// clears the reference so later taps skip it.
				if(interstitialAd !=null){
					interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback(){
						@Override
						public void onAdClicked() {
							// Called when a click is recorded for an ad.
						}
						@Override
						public void onAdDismissedFullScreenContent() {
							// Called when ad is dismissed.
						}
						@Override
						public void onAdFailedToShowFullScreenContent(AdError adError) {
							// Called when ad fails to show.
							interstitialAd = null;
						}

						@Override
						public void onAdImpression() {
							// Called when an impression is recorded for an ad.
						}
						@Override
						public void onAdShowedFullScreenContent() {
							// Called when ad is shown.
						}
					});
					interstitialAd.show(this);
				}
				break;
			default:
				throw new IllegalStateException("Unexpected value: " + view.getId());
		}

	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frame_shop);
		// The same request object is used for both the interstitial and the banner.
		AdRequest adRequest = new AdRequest.Builder().build();
		InterstitialAd.load(this
				, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"
				, adRequest, new InterstitialAdLoadCallback(){
					@Override
					public void onAdLoaded(InterstitialAd interstitialAd) {
						FrameShopActivity.this.interstitialAd=interstitialAd;
					}
					@Override
					public void onAdFailedToLoad(LoadAdError loadAdError) {
						// Inside the callback this name refers to the activity field, so a failed
						// load leaves it null.
						interstitialAd = null;
					}
				});
		((AdView)findViewById(R.id.ad_imobile)).loadAd(adRequest);
		// Offline, the user can only confirm and go back; the early return skips the whole shop
		// setup, the billing client and applyFontToWindow.
		if(!isNetworkAvailable()){
			CustomDialog dialog = CustomDialog.newInstance(
					getString(R.string.networkwarningInfo)
					, CustomDialog.CustomDialogType.OK_ONLY, 0, 0, 0);
			dialog.setListener(new CustomDialog.CustomDialogListener() {
				@Override
				public void onOk() {
					goToSnapShot();
				}

				@Override
				public void onNg() {}
			});
			dialog.disableCancel();
			dialog.show(getSupportFragmentManager(), "dialog");
			return;
		}else {

			dbHelper=new ShopDbHelper(getApplicationContext());
			pageCountView = findViewById(R.id.pageCount);
			Button backBtn = findViewById(R.id.backButton);
			backBtn.setOnClickListener(this);
			Button appcBtn = findViewById(R.id.appcBtn);
			appcBtn.setOnClickListener(this);
			Button helpBtn=findViewById(R.id.helpBtn);
			helpBtn.setOnClickListener(this);

			pageIndicator = findViewById(R.id.indicator);
			ViewPager viewPager = findViewById(R.id.pager);
			// Kept in a field because buildPages sets the adapter later, from a callback.
			pager = viewPager;
			viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageScrollStateChanged(int state) {
				}
				@Override
				public void onPageSelected(int position) {
				}
				@Override
				public void onPageScrolled(int position, float offset, int offsetPixels) {
					// Updates the indicator and label while scrolling, keyed on the leftmost
					// visible page.
					pageIndicator.setCurrentPosition(position);
					updatePageLabel(position);
				}
			});

			// Created now but executed only after the purchase history arrives, so loadProducts
			// runs with purchaseHistory already filled.
			StartupCheckTask startupCheckTask = new StartupCheckTask(this::loadProducts
					, getBaseDate()
					,this );

			// Captured so the nested history listener can set the field and reach runOnUiThread.
			FrameShopActivity shopActivity=this;
			billingClient =BillingClient.newBuilder(this)
					.enablePendingPurchases()
					.setListener(this)
					.build();
			billingClient.startConnection(new com.android.billingclient.api.BillingClientStateListener() {
				@Override
				public void onBillingServiceDisconnected() {

				}
				@Override
				public void onBillingSetupFinished(com.android.billingclient.api.BillingResult billingResult) {
					com.android.billingclient.api.QueryPurchaseHistoryParams queryParams = com.android.billingclient.api.QueryPurchaseHistoryParams.newBuilder()
							.setProductType("inapp")
							.build();

					billingClient.queryPurchaseHistoryAsync(queryParams
							, new com.android.billingclient.api.PurchaseHistoryResponseListener() {
								@Override
								public void onPurchaseHistoryResponse(com.android.billingclient.api.BillingResult billingResult, List list) {
									shopActivity.purchaseHistory=list;
									// The task is started through runOnUiThread, so it begins on
									// the main thread whichever thread delivers the history.
									shopActivity.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											startupCheckTask.execute();
										}
									});
								}
							});

				}
			});

		}
		applyFontToWindow();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Ends the billing connection only when it was created on the online path.
		if (billingClient != null) {
			billingClient.endConnection();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		if(keyCode == KeyEvent.KEYCODE_BACK){
			goToSnapShot();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		// Pauses the background music whenever this screen comes to the front.
		super.onResume();
		((MusicApplication)getApplication()).pauseBgm();
	}

	// 購入商品用のアダプター
	private static class FrameShopPagerAdapter extends FragmentPagerAdapter {
		private final List<Fragment> pages;
		FrameShopPagerAdapter(FragmentManager fm, List<Fragment> pages) {
			super(fm);
			this.pages = pages;
		}
		/**
		 * Page count and pages come straight from the list built in buildPages.
		 */
		@Override public int getCount() { return pages.size(); }
		@Override public Fragment getItem(int pos) { return pages.get(pos); }
	}

}
