/*
 * Sells point packs through Play Billing and credits them to the local point store. onCreate works
 * out each pack's points and bonus from the stored rate. It then builds the screen with the buy
 * buttons disabled and, if the network is up, connects the billing client. A successful connection
 * runs queryProductDetails, whose result puts store prices on the buttons and enables them. A buy
 * tap checks the point cap, looks the product up again and launches the billing flow;
 * onPurchasesUpdated consumes each purchase, and onPurchaseResult records its points and refreshes
 * the balance. The product ids serve as keys of pointPrices and basePrices, as button tags and as
 * query ids, so they must match in all four places.
 */
package com.fensafen.halcon.lululolo;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import app.dialog.CustomDialog;
import app.shop.ShopDbHelper;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PurchasePointActivity extends BaseActivity implements
		PurchasesUpdatedListener, OnClickListener {
	/**
	 * One buy button per pack; each carries its product id as its view tag, and onClick uses that
	 * tag as the key into pointPrices and as the id to query.
	 */
	private Button		buyButton1		= null;
	private Button		buyButton2		= null;
	private Button		buyButton3		= null;
	private Button		buyButton4		= null;
	private Button		buyButton5		= null;
	private TextView	nowPointLabel	= null;
	/**
	 * Product id to the Integer points credited for that pack; filled in onCreate before initViews
	 * reads it.
	 */
	private HashMap		pointPrices		= null;
	/**
	 * Product id to the points above the pack's nominal amount, that is the credited points minus
	 * 100, 300, 500, 1000 or 2000; shown as the bonus in each label.
	 */
	private HashMap		basePrices		= null;

	/**
	 * Built only after the network check in onCreate passes, so it stays null when the screen
	 * closes on the no-network dialog.
	 */
	private BillingClient						billingClient;
	private PurchasesUpdatedListener						purchaseListener		= new PurchasesUpdatedListener() {
		@Override
		public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {

		}
	};

	/**
	 * Created by queryProductDetails and dismissed by onProductDetailsResult or
	 * onPurchasesUpdated.
	 */
	private ProgressDialog						progressDialog	= null;
	private ShopDbHelper				pointStore;

	private SignageDialog		signageDialog;

	/**
	 * Synchronized so that records for several purchases are written one at a time.
	 */
	private synchronized void savePurchasedPoints(Purchase purchase) {
		ShopDbHelper pointStore = new ShopDbHelper(getApplicationContext());
		// The amount comes from pointPrices under the purchase's first product id, so it is the
		// value worked out from the rate in this activity's onCreate.
		pointStore.recordPurchasePoints((Integer)pointPrices.get(purchase.getProducts().get(0)), purchase.getOrderId());
	}

	/**
	 * Wires the buttons to onClick and shows the bonus rate, the current balance and each pack's
	 * label from pointPrices and basePrices, so it must run after onCreate fills those maps.
	 */
	private void initViews() {
		pointStore = new ShopDbHelper(getApplicationContext());
		NumberFormat numFormat = NumberFormat.getNumberInstance();
		Button button = (Button)findViewById(R.id.returnExplainBtn);
		button.setOnClickListener(this);
		TextView nowRate = (TextView)findViewById(R.id.nowRate);
		SharedPreferences shopPreference = getSharedPreferences(
				"Lululolo", MODE_PRIVATE);
		// The rate defaults to 1.0 when none is stored, and at exactly 1.0 the rate line is
		// hidden.
		float rate = shopPreference.getFloat("RATE", 1.0f);

		nowRate.setText(getString(R.string.label_point3, String.valueOf(rate)));
		if (rate == 1.0f)
			nowRate.setVisibility(View.INVISIBLE);
		buyButton1 = (Button)findViewById(R.id.buyButton1);
		buyButton1.setOnClickListener(this);
		// Buttons start disabled and are enabled only once store prices arrive in
		// onProductDetailsResult.
		buyButton1.setEnabled(false);
		buyButton1.setTag("lululolo_item0001");
		TextView buyPoints = (TextView)findViewById(R.id.buyLabel1);
		// Each label shows the credited points and the bonus under the same id as the button's
		// tag, so the tag and both map keys must stay in step.
		buyPoints.setText(getString(R.string.label_point, numFormat.format(pointPrices.get("lululolo_item0001")), numFormat.format(basePrices.get("lululolo_item0001"))));
		buyButton2 = (Button)findViewById(R.id.buyButton2);
		buyButton2.setOnClickListener(this);
		buyButton2.setEnabled(false);
		buyButton2.setTag("lululolo_item0002");
		buyPoints = (TextView)findViewById(R.id.buyLabel2);
		buyPoints.setText(getString(R.string.label_point, numFormat.format(pointPrices.get("lululolo_item0002")), numFormat.format(basePrices.get("lululolo_item0002"))));
		buyButton3 = (Button)findViewById(R.id.buyButton3);
		buyButton3.setOnClickListener(this);
		buyButton3.setEnabled(false);
		buyButton3.setTag("lululolo_item0003");
		buyPoints = (TextView)findViewById(R.id.buyLabel3);
		buyPoints.setText(getString(R.string.label_point, numFormat.format(pointPrices.get("lululolo_item0003")), numFormat.format(basePrices.get("lululolo_item0003"))));
		buyButton4 = (Button)findViewById(R.id.buyButton4);
		buyButton4.setOnClickListener(this);
		buyButton4.setEnabled(false);
		// The fourth and fifth buttons map to item0005 and item0006; no item0004 is used anywhere
		// here.
		buyButton4.setTag("lululolo_item0005");
		buyPoints = (TextView)findViewById(R.id.buyLabel4);
		buyPoints.setText(getString(R.string.label_point, numFormat.format(pointPrices.get("lululolo_item0005")), numFormat.format(basePrices.get("lululolo_item0005"))));
		buyButton5 = (Button)findViewById(R.id.buyButton5);
		buyButton5.setOnClickListener(this);
		buyButton5.setEnabled(false);
		buyButton5.setTag("lululolo_item0006");
		buyPoints = (TextView)findViewById(R.id.buyLabel5);
		// Numbers use the default locale's grouping, so item0006 at rate 1.0 reads 2,400 points
		// with a 400 bonus in an English locale.
		buyPoints.setText(getString(R.string.label_point, numFormat.format(pointPrices.get("lululolo_item0006")), numFormat.format(basePrices.get("lululolo_item0006"))));
		button = (Button)findViewById(R.id.signageButton);
		button.setOnClickListener(this);

		nowPointLabel = (TextView)findViewById(R.id.now_point);
		nowPointLabel.setText(numFormat.format(pointStore.getShopPoint()));
		// The signage dialog's close button is routed to this activity's onClick under
		// R.id.closeButton.
		signageDialog = new SignageDialog(this);
		signageDialog.findViewById(R.id.closeButton).setOnClickListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SharedPreferences shopPreference = getSharedPreferences(
				"Lululolo", MODE_PRIVATE);
		// Each pack's points are floor((nominal + nominal × bonus share) × rate). At rate 1.0 this
		// gives 100, 315, 535, 1150 and 2400, with bonuses 0, 15, 35, 150 and 400. At rate 1.5 the
		// first two give 150 (bonus 50) and floor(472.5) = 472 (bonus 172).
		float rate = shopPreference.getFloat("RATE", 1.0f);
		pointPrices = new HashMap();
		basePrices = new HashMap();
		int price;
		price = (int) Math.floor(100 * rate);
		pointPrices.put("lululolo_item0001", Integer.valueOf(price));
		basePrices.put("lululolo_item0001", Integer.valueOf(price - 100));
		price = (int) Math.floor((300 + (300 * 0.05d)) * rate);
		pointPrices.put("lululolo_item0002", Integer.valueOf(price));
		basePrices.put("lululolo_item0002", Integer.valueOf(price - 300));
		price = (int) Math.floor((500 + (500 * 0.07d)) * rate);
		pointPrices.put("lululolo_item0003", Integer.valueOf(price));
		basePrices.put("lululolo_item0003", Integer.valueOf(price - 500));
		price = (int) Math.floor((1000 + (1000 * 0.15d)) * rate);
		pointPrices.put("lululolo_item0005", Integer.valueOf(price));
		basePrices.put("lululolo_item0005", Integer.valueOf(price - 1000));
		price = (int) Math.floor((2000 + (2000 * 0.20d)) * rate);
		pointPrices.put("lululolo_item0006", Integer.valueOf(price));
		basePrices.put("lululolo_item0006", Integer.valueOf(price - 2000));
		// The maps are filled before setContentView and initViews because the labels read them.
		setContentView(R.layout.purchase_point);
		enableMenuKey(getWindow());
		initViews();
		// With no network, a non-cancelable OK dialog closes the screen. The method returns before
		// the billing client, the banner ad and the font are set up, so billingClient stays null.
		if(!isNetworkAvailable()) {
			CustomDialog dialog = CustomDialog.newInstance(getString(R.string.networkwarningInfo), CustomDialog.CustomDialogType.OK_ONLY, 0, 0, 0);
			dialog.setListener(new CustomDialog.CustomDialogListener() {
				@Override
				public void onOk() {
					playSound(2);
					finish();
				}

				@Override
				public void onNg() {
					playSound(3);
				}
			});
			dialog.disableCancel();
			dialog.show(getSupportFragmentManager(), "dialog");
			return;
		}
		// Purchase results come back to this activity's onPurchasesUpdated, and pending one-time
		// purchases are allowed.
		this.billingClient = BillingClient.newBuilder(this)
				.setListener(this)
				.enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
				.build();

		BillingClient finalBillingClient = this.billingClient;

		finalBillingClient.startConnection(new BillingClientStateListener() {
			@Override
			public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
				// Code 0 is BillingResponseCode.OK; on any other result no prices are queried and
				// the buy buttons stay disabled.
				if(billingResult.getResponseCode()==0){
					queryProductDetails();
				}
			}

			@Override
			public void onBillingServiceDisconnected() {

			}
		});

		AdRequest adRequest = new AdRequest.Builder().build();
		AdView adView = (AdView)findViewById(R.id.ad_imobile);
		adView.loadAd(adRequest);
		applyFontToWindow();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// billingClient is null when onCreate returned early on the network check.
		if (billingClient != null) {
			billingClient.endConnection();
		}
		signageDialog.unregisterHomeReceiver();
	}

	private void clearPendingPurchase() {

	}

	//消費の結果（成否）
	private void onPurchaseResult(Purchase purchases, @NonNull BillingResult billingResult, @NonNull String purchaseToken) {
		// Runs when consumeAsync finishes for one purchase. Only on success are the points
		// recorded, the balance label reloaded from the store and a centered toast shown with the
		// pack's points; a failed consume records nothing.
		int responseCode = billingResult.getResponseCode();
		if (responseCode == 0) {
			savePurchasedPoints(purchases);
			playSound(8);
			NumberFormat numFormat = NumberFormat.getNumberInstance();
			nowPointLabel.setText(numFormat.format(pointStore.getShopPoint()));
			Toast toast = Toast.makeText(this, getString(R.string.purchased_points, numFormat.format(pointPrices.get(purchases.getProducts().get(0)))), Toast.LENGTH_LONG);

			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
		else {
			Toast.makeText(this, "Error purchasing: " + billingResult.getDebugMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	//商品情報の取得結果（ProductDetailsなどの具体的な中身）
	private void onProductDetailsResult(@NonNull BillingResult billingResult, @Nullable List<ProductDetails> productDetails) {
		// Puts the store's localized price on each button by matching the product id, skipping
		// null entries and ids that are not among the five. Only on success is the spinner
		// dismissed and buying enabled.
		int	billingResponseCode	= billingResult.getResponseCode();
		if (billingResponseCode == 0) {
			for (ProductDetails details : productDetails) {
				if (details != null) {
					String productId = details.getProductId();
					if ("lululolo_item0001".equals(productId)) {
						buyButton1.setText(details.getOneTimePurchaseOfferDetails().getFormattedPrice());
						continue;
					}
					if ("lululolo_item0002".equals(productId)) {
						buyButton2.setText(details.getOneTimePurchaseOfferDetails().getFormattedPrice());
						continue;
					}
					if ("lululolo_item0003".equals(productId)) {
						buyButton3.setText(details.getOneTimePurchaseOfferDetails().getFormattedPrice());
						continue;
					}
					if ("lululolo_item0005".equals(productId)) {
						buyButton4.setText(details.getOneTimePurchaseOfferDetails().getFormattedPrice());
						continue;
					}
					if ("lululolo_item0006".equals(productId)) {
						buyButton5.setText(details.getOneTimePurchaseOfferDetails().getFormattedPrice());
					}
				}
			}
			progressDialog.dismiss();
			setBuyButtonsDisabled(false);
		}
	}

	/**
	 * The flag means disabled, so passing false enables all five buttons.
	 */
	private void setBuyButtonsDisabled(boolean disabled) {
		buyButton1.setEnabled(!disabled);
		buyButton2.setEnabled(!disabled);
		buyButton3.setEnabled(!disabled);
		buyButton4.setEnabled(!disabled);
		buyButton5.setEnabled(!disabled);
	}

	/**
	 * Shows a non-cancelable spinner and disables buying, then asks for all five in-app products
	 * in one request. The result is handled in onProductDetailsResult.
	 */
	private void queryProductDetails() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("Please Wait...");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setCancelable(false);
		progressDialog.show();
		setBuyButtonsDisabled(true);
		List<QueryProductDetailsParams.Product> queryProduct =  new ArrayList<>();
		queryProduct.add(QueryProductDetailsParams.Product.newBuilder().setProductId("lululolo_item0001").setProductType("inapp").build());
		queryProduct.add(QueryProductDetailsParams.Product.newBuilder().setProductId("lululolo_item0002").setProductType("inapp").build());
		queryProduct.add(QueryProductDetailsParams.Product.newBuilder().setProductId("lululolo_item0003").setProductType("inapp").build());
		queryProduct.add(QueryProductDetailsParams.Product.newBuilder().setProductId("lululolo_item0005").setProductType("inapp").build());
		queryProduct.add(QueryProductDetailsParams.Product.newBuilder().setProductId("lululolo_item0006").setProductType("inapp").build());
		QueryProductDetailsParams f = QueryProductDetailsParams.newBuilder().setProductList(List.copyOf(queryProduct)).build();
		billingClient.queryProductDetailsAsync(f, (billingResult, productDetails) -> {
			onProductDetailsResult(billingResult,productDetails);
		});
	}

	@Override
	public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
		// Called by the billing client after launchBillingFlow. Each purchase is consumed so the
		// pack can be bought again, and points are credited only in the consume callback, once
		// consumption succeeds. On an error or a null list a short toast shows the debug message;
		// in every case the spinner is closed and the buttons are enabled again.
		int	responseCode	= billingResult.getResponseCode();
		if (responseCode == 0 && purchases != null) {
			for(Purchase purchase : purchases) {
				String purchaseToken = purchase.getPurchaseToken();

				ConsumeParams consumeParams =
						ConsumeParams.newBuilder()
								.setPurchaseToken(purchaseToken)
								.build();

				BillingClient finalBillingClient = billingClient;
				// The lambda captures this iteration's purchase, so onPurchaseResult credits that
				// purchase's product.
				finalBillingClient.consumeAsync(consumeParams, (billingResult1, s) -> {
					onPurchaseResult(purchase, billingResult1, s);
				});

			}

		}
		else {
			Toast.makeText(this, "Error purchasing: " + billingResult.getDebugMessage(), Toast.LENGTH_SHORT).show();
		}
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		setBuyButtonsDisabled(false);
	}

	@Override
	public void onClick(View v) {
		// Dispatches by view id. Close hides the signage dialog and return ends the screen. The
		// five buy buttons share one path keyed by their tag, and signage opens the dialog.
		switch (v.getId()) {
		case R.id.closeButton:
			playSound(2);
			signageDialog.dismiss();
			break;
		case R.id.returnExplainBtn:
			playSound(2);
			finish();
			break;
		case R.id.buyButton1:
		case R.id.buyButton2:
		case R.id.buyButton3:
		case R.id.buyButton4:
		case R.id.buyButton5:
			// Blocks a purchase that would push the balance past 9,999,999. With 9,998,000 points,
			// item0006 at rate 1.0 adds 2400 for 10,000,400, so the limit dialog shows instead.
			int checkPoint = ((Integer)pointPrices.get(v.getTag())).intValue() + pointStore.getShopPoint();
			if (checkPoint > 9999999){
				playSound(9);
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(R.string.limit_points);
				builder.setPositiveButton(android.R.string.ok, null);
				builder.show();
				return;
			}
			else {
				playSound(0);
				clearPendingPurchase();
				// Buying stays disabled until onPurchasesUpdated enables the buttons again.
				setBuyButtonsDisabled(true);
				List<QueryProductDetailsParams.Product> queryProduct =  new ArrayList<>();
				// Queries only the tapped product so the billing flow gets fresh ProductDetails
				// for it.
				queryProduct.add(QueryProductDetailsParams.Product.newBuilder().setProductId((String)v.getTag()).setProductType("inapp").build());
				QueryProductDetailsParams f = QueryProductDetailsParams.newBuilder().setProductList(List.copyOf(queryProduct)).build();
				billingClient.queryProductDetailsAsync(f, new ProductDetailsResponseListener() {
					@Override
					public void onProductDetailsResponse(@NonNull BillingResult billingResult, @NonNull List<ProductDetails> productDetailsList) {
						if(billingResult.getResponseCode() == 0) {
							final ProductDetails productDetails = productDetailsList.get(0);
							String offerToken = productDetails.getSubscriptionOfferDetails().get(0).getOfferToken();

							List<BillingFlowParams.ProductDetailsParams> productDetailsParams =
									List.of(BillingFlowParams.ProductDetailsParams.newBuilder()
											.setProductDetails(productDetails)
											.setOfferToken(offerToken)
											.build());

							BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
									.setProductDetailsParamsList(productDetailsParams)
									.build();

							// The outcome arrives in onPurchasesUpdated, not here.
							billingClient.launchBillingFlow(PurchasePointActivity.this, billingFlowParams);
						}
						else {
							Toast.makeText(PurchasePointActivity.this, "Error purchasing: " + billingResult.getDebugMessage(), Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
			break;
		case R.id.signageButton:
			playSound(0);
			signageDialog.show();
			break;
		}
	}
}
