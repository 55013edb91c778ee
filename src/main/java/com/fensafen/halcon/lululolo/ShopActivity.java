/*
 * Runs the shop screen: a grid of category tiles enabled from per-category item counts in the shop
 * database, a gallery of the chosen category's items with regular and sale prices, and buttons
 * that open the purchase or try-on screen for the selected item or go back to the dress-up screen.
 * Ad consent is requested on creation, and once ads may be shown the Mobile Ads SDK is initialised
 * and a rewarded ad is loaded; watching it to the end adds a shop bonus and refreshes the points
 * display. selectedType links the two views: -1 while the grid shows, the tapped tile's category
 * while the gallery shows, and it filters the item list on a tap and again when a child screen
 * returns.
 */
package com.fensafen.halcon.lululolo;

import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.fensafen.halcon.lululolo.widget.CustomGallery;

import com.google.android.ump.FormError;
import app.shop.ShopDbHelper;
import app.store.Item;
import app.store.ItemRepository;
import app.dialog.CustomDialog;
import app.dialog.ShopGalleryAdapter;

import java.text.NumberFormat;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class ShopActivity extends BaseActivity
		implements
			View.OnClickListener, AdapterView.OnItemSelectedListener
{
	private ConsentManager consentManager;
	private Button backButton = null;
	private Button pointButton = null;
	private Button tryOnButton = null;
	private Button purchaseButton = null;
	private Button goItemButton = null;
	private LinearLayout typeLayout = null;
	private LinearLayout selectLayout = null;
	/**
	 * The nine category tiles, looked up in onCreate by the ids item1 to item9; each tile's tag
	 * string holds its category number, which need not match its position.
	 */
	private ImageView[] itemImages = null;
	/**
	 * -1 while the category grid is shown; otherwise the category of the tapped tile, used again
	 * in onActivityResult to rebuild the same filtered list.
	 */
	private int selectedType = -1;
	private CustomGallery gallery = null;
	/**
	 * Created on the first tile tap and reused afterwards, with only its item list replaced;
	 * released in onDestroy.
	 */
	private ShopGalleryAdapter galleryAdapter = null;
	/**
	 * These four pixel sizes are read from dimension resources in onCreate and passed to the
	 * gallery adapter when it is created.
	 */
	private int itemWidth = 0;
	private int itemHeight = 0;
	private int soldoutWidth = 0;
	private int soldoutHeight = 0;
	private TextView tileStatement;
	/**
	 * Formats prices with the default locale's number style, including grouping separators.
	 */
	private final NumberFormat priceFormat = NumberFormat.getNumberInstance();
	private ShopDbHelper shopDb;
	private LinearLayout priceLayout;
	private TextView itemPrice;
	private TextView salePriceRate;
	private TextView salePrice;
	private TextView liraText;
	private ImageView shopAssistantImage;
	private Button pointGetButton = null;
	/**
	 * Holds a loaded rewarded ad, or null before loading finishes, after a load or show failure,
	 * and after the ad is dismissed.
	 */
	private RewardedAd rewardedAd;
	/**
	 * True from the start of RewardedAd.load until either load callback runs, so showRewardedAd
	 * does not start a second request while one is pending.
	 */
	boolean adLoading;
	/**
	 * Makes initAds go on only once per activity, although both onCreate and the consent callback
	 * may call it.
	 */
	private final AtomicBoolean rewardLoading = new AtomicBoolean(false);

	/**
	 * Handler for the point-get button; the user confirms before the rewarded ad is shown.
	 */
	private void onPointGetClicked(View view)
	{
		showPointConfirm();
	}

	private void showPointConfirm()
	{
		// OK plays a sound and shows the rewarded ad; NG only plays a sound.
		CustomDialog.CustomDialogListener listener=new CustomDialog.CustomDialogListener(){
			@Override
			public void onOk()
			{
				playSound(4);
				showRewardedAd();
			}

			@Override
			public void onNg()
			{
				playSound(16);
			}
		};
		showDialog(getString(R.string.ads_point_confirm),listener,CustomDialog.CustomDialogType.OK_NG_NORMAL,R.drawable.bg_alert_m,0,0);
	}

	// カテゴリごとの商品数を数える
	private int[] countItemsByCategory()
	{
		// Slot n-1 counts category n; categories missing from the result stay 0, and after an
		// SQLException the all-zero array is returned, so onCreate disables every visible tile.
		int[] outCnt={0,0,0,0,0,0,0,0,0};
		try {
			SQLiteDatabase db = shopDb.getReadableDatabase();
			 // The first part puts every item with a nonzero buy_authority under category 9; the
			 // UNION adds one row per category of items with rare_point 0, filtered by this shop
			 // and by buy_date up to the base date.
			 String sql="select 9 as item_category, count(*) cnt from item_data" +
				" where shop_id = " + getShopId() +
				" and buy_date <= " + getBaseDate() +
				" and buy_authority != 0 ";
			//通常ショップ
			if(getBuyAuth()==0){
				sql+=" union select item_category, count(*) cnt from item_data" +
				" where shop_id = " + getShopId() +
				" and buy_date <= " + getBaseDate() +
				" and rare_point = 0" +
				" and buy_authority = " + getBuyAuth() +
				" group by item_category";
			}else{
				//カスタムショップ
				sql+=" union select item_category, count(*) cnt from item_data" +
				" where shop_id = " + getShopId() +
				" and buy_date <= " + getBaseDate() +
				" and rare_point = 0" +
				" group by item_category";
			}
			Cursor cur = db.rawQuery(sql, null);
			// 行数カウント
			cur.moveToLast();
			int count = cur.getCount();
			cur.moveToFirst();
			for (int j = 0; j < count; j++) {
				// Category n is stored at index n-1, so categories must be 1 to 9; for example, a
				// row (3, 5) sets outCnt[2] to 5.
				outCnt[cur.getInt(0)-1]=cur.getInt(1);
				cur.moveToNext();
			}
			cur.close();
			db.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return outCnt;
	}	

	private void showCategoryView()
	{
		// Brings the category grid back; called by the goItem button and by the Back key while the
		// gallery is shown, and it leaves the price layout hidden.
		typeLayout.setVisibility(View.VISIBLE);
		selectLayout.setVisibility(View.INVISIBLE);
		gallery.setVisibility(View.INVISIBLE);
		priceLayout.setVisibility(View.VISIBLE);
		shopAssistantImage.setVisibility(View.VISIBLE);
		priceLayout.setVisibility(View.INVISIBLE);
		selectedType = -1;
	}

	private void initAds()
	{
		// getAndSet returns false only on the first call; every later call returns here at once.
		if (rewardLoading.getAndSet(true))
		{
			return;
		}
		// Initialize the Google Mobile Ads SDK.
		MobileAds.initialize(ShopActivity.this, new OnInitializationCompleteListener()
		{
			public void onInitializationComplete(@NonNull InitializationStatus initializationStatus)
			{
			}
		});
		// The rewarded ad is requested right after initialize is called, because the completion
		// listener does nothing.
		loadRewardedAd();
	}

	/**
	 * Opens the dress-up screen with this class's name in the className extra, finishes this
	 * screen and marks the result canceled, the same steps as the Back key outside the gallery.
	 */
	private void goBack(View view)
	{
		playSound(0);
		Intent intent = new Intent(getApplicationContext(), DressUpActivity.class);
		intent.putExtra("className", getComponentName().getClassName());
		startActivity(intent);
		finish();
		setResultCode(RESULT_CANCELED);
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
	}
	
	private void onPointClicked(View view)
	{
		playSound(0);
		adsSuspended = false;
		openPurchasePoint();
	}
	
	private void onConsentUpdated(FormError error)
	{
		// Error may be present, but ignore it.
		if (error != null)
		{
			Log.w("MainActivity", String.format("%s: %s", error.getErrorCode(), error.getMessage()));
		}
		// Initialize the Mobile Ads SDK if consent has been obtained.
		if (consentManager.canShowAds())
		{
			initAds();
		}
		// If the entry point to change consent is only accessible in the app's
		// settings, then be sure to enable the settings option here if the form
		// is unavailable.
		if (consentManager.isPrivacyOptionsRequired())
		{
			// Makes Android rebuild the options menu the next time it is prepared.
			invalidateOptionsMenu();
		}
	}
	
	// リワード広告のロード
	private void loadRewardedAd()
	{
		// A load runs only when no ad is held; the dismiss and failure callbacks set rewardedAd
		// back to null so the next call (after a dismissal, or the next point request after a
		// failure) loads again.
		if (rewardedAd == null)
		{
			// Set before the request so that showRewardedAd will not start another load while this
			// one is pending.
			adLoading = true;
			RewardedAd.load(this, "ca-app-pub-0000000000000000/0000000000", new AdRequest.Builder().build(),
					new RewardedAdLoadCallback()
					{
						@Override
						public void onAdLoaded(@NonNull RewardedAd ad)
						{
							// The ad is kept until showRewardedAd uses it; adLoading is cleared in
							// both callbacks.
							rewardedAd = ad;
							Log.d("MainActivity", "onAdLoaded");
							adLoading = false;
						}

						@Override
						public void onAdFailedToLoad(@NonNull LoadAdError loadAdError)
						{
							Log.d("MainActivity", loadAdError.getMessage());
							rewardedAd = null;
							adLoading = false;
						}
					});
		}
	}

	/**
	 * Shown when the selected item's buy flag is 1, for both purchase and try-on.
	 */
	private void showPurchaseError(){
		showOkDialog(getString(R.string.purchased_err),null);

	}	



	// リワード広告の表示
	private void showRewardedAd()
	{
		// The ad may still be loading or may have failed; one that failed is loaded again, and the
		// toast tells the user to wait instead of showing nothing.
		if (rewardedAd == null)
		{
			Log.d("TAG", "The rewarded ad wasn't ready yet.");
			if (!adLoading && consentManager.canShowAds())
			{
				loadRewardedAd();
			}
			Toast.makeText(this, R.string.cmPlayPreparing, Toast.LENGTH_LONG).show();
			return;
		}

		// The callback is attached before show; dismissal clears the ad and loads a new one at
		// once if consent still allows, while a show failure only clears it, so the next point
		// request loads one.
		rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback()
		{
			@Override
			public void onAdDismissedFullScreenContent()
			{
				rewardedAd = null;
				Log.d("MainActivity", "onAdDismissedFullScreenContent");
				if (consentManager.canShowAds())
				{
					loadRewardedAd();
				}
			}

			@Override
			public void onAdFailedToShowFullScreenContent(AdError adError)
			{
				Log.d("MainActivity", "onAdFailedToShowFullScreenContent");
				rewardedAd = null;
			}

			@Override
			public void onAdShowedFullScreenContent()
			{
				Log.d("MainActivity", "onAdShowedFullScreenContent");
			}
		});
		// On reward: add the shop bonus, refresh the points text, record the showing for the base
		// date, then show the point-get button only while shopDb.canShowAds still allows another
		// ad.
		rewardedAd.show(this, new OnUserEarnedRewardListener()
		{
			@Override
			public void onUserEarnedReward(@NonNull RewardItem rewardItem)
			{
				Log.d("TAG", "The user earned the reward.");
				shopDb.addShopBonus();
				showPoints(liraText);
				shopDb.recordAdsShown(getBaseDate());
				if (shopDb.canShowAds(getBaseDate(), getAdsCount()))
				{
					pointGetButton.setVisibility(View.VISIBLE);
				}
				else
				{
					pointGetButton.setVisibility(View.INVISIBLE);
				}
			}
		});
	}

	/**
	 * Branches on getResult() rather than on the resultCode argument, and the request code is
	 * never checked.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		super.onActivityResult(requestCode, resultCode, intent);
		final int result=getResult();
		if (result == RESULT_FIRST_USER)
		{
			// The saved gallery position is read before the list is replaced, so the same item is
			// selected again once the refreshed list for the same category is in place.
			final int index = getItemIndex();
			// Now displays the most recently set list
			gallery.getCustomAdapter().setItems(ItemRepository.getInstance(getApplicationContext()).getFilteredItems(selectedType, getShopId(), getBaseDate(), getBuyAuth()));
			gallery.getCustomAdapter().notifyDataSetChanged();
			gallery.setSelection(index);
			// The result and the saved index are reset so the next return starts from a clean
			// state.
			setResultCode(RESULT_CANCELED);
			setItemIndex(-1);

		}
		else if (result == RESULT_OK)
		{
			Intent dressUpIntent = new Intent(getApplicationContext(), DressUpActivity.class);
			dressUpIntent.putExtra("className", getComponentName().getClassName());
			startActivity(dressUpIntent);
			finish();
			setResultCode(RESULT_CANCELED);
		}
	}

	@Override
	public void onClick(View view)
	{
		// Category tiles are recognised by their resource entry name (item1 to item9); all other
		// views are told apart by id.
		String keyId = getResources().getResourceEntryName(view.getId());
		if (keyId.startsWith("item"))
		{
			playSound(0);
			// The tile tag is the category; for example, a tag "3" sets selectedType to 3 and
			// lists category 3 items.
			selectedType = Integer.parseInt((String) view.getTag());
			typeLayout.setVisibility(View.INVISIBLE);
			selectLayout.setVisibility(View.VISIBLE);
			gallery.setVisibility(View.VISIBLE);
			priceLayout.setVisibility(View.VISIBLE);
			shopAssistantImage.setVisibility(View.INVISIBLE);
			final List<Item> itemsList = ItemRepository.getInstance(getApplicationContext()).getFilteredItems(selectedType, getShopId(), getBaseDate(), getBuyAuth());
			if (galleryAdapter == null)
			{
				this.galleryAdapter = new ShopGalleryAdapter(this.getApplicationContext(), itemWidth, itemHeight, soldoutWidth, soldoutHeight, itemsList, getBaseDate());
				gallery.setAdapter(galleryAdapter);
			}
			gallery.getCustomAdapter().setItems(itemsList);
			gallery.getCustomAdapter().notifyDataSetChanged();
			gallery.setSelection(0);
			// Called directly so that the price and statement views show the first item at once;
			// onItemSelected reads the gallery, not its arguments, so the null arguments are fine.
			onItemSelected(null, null, 0, 0);
		}
		else
		{
			switch (view.getId())
			{
			case R.id.purchase:
				// An item with buy flag 1 gets the error dialog; otherwise its position is saved
				// for onActivityResult and the item and category are passed to PurchaseActivity.
				Item item=(Item)gallery.getSelectedItem();
				if (item.getBuyFlag()==1)
				{
					playSound(3);
					showPurchaseError();
					break;
				}
				adsSuspended = false;
				playSound(0);
				setItemIndex(gallery.getSelectedItemPosition());
				Intent intent = new Intent(ShopActivity.this.getApplication(), PurchaseActivity.class);
				intent.putExtra("IMAGE_ID", item);
				intent.putExtra("TYPE_ID", selectedType);
				startActivityForResult(intent, 0);
				break;
			// Same checks and extras as purchase, but opens TryOnActivity.
			case R.id.tryOn:
				Item tryOnItem =(Item)gallery.getSelectedItem();
				if (((Item)gallery.getSelectedItem()).getBuyFlag()==1)
				{
					playSound(3);
					showPurchaseError();
					break;
				}	
				adsSuspended = false;
				playSound(0);
				setItemIndex(gallery.getSelectedItemPosition());
				Intent tryOnIntent = new Intent(ShopActivity.this.getApplication(), TryOnActivity.class);
				tryOnIntent.putExtra("IMAGE_ID", tryOnItem);
				tryOnIntent.putExtra("TYPE_ID", selectedType);
				startActivityForResult(tryOnIntent, 0);
				break;
			case R.id.goItem:
				playSound(2);
				showCategoryView();
			}
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		shopDb = new ShopDbHelper(this.getApplicationContext());
		itemWidth = getResources().getDimensionPixelSize(R.dimen.gallery_item_width);
		itemHeight = getResources().getDimensionPixelSize(R.dimen.gallery_item_height);
		soldoutWidth = getResources().getDimensionPixelSize(R.dimen.gallery_soldout_width);
		soldoutHeight = getResources().getDimensionPixelSize(R.dimen.gallery_soldout_height);
		// The result starts as canceled, so onActivityResult does nothing until a child screen
		// sets another result.
		setResultCode(RESULT_CANCELED);
		setContentView(R.layout.shop);
		enableMenuKey(getWindow());
		applyFontToWindow();
		resetShopId();
		liraText=findViewById(R.id.liraText);
		typeLayout = findViewById(R.id.ll_types);
		// Counts are read before the tiles are wired, because they decide which tiles are enabled.
		final int[] cntCategory=countItemsByCategory();
		itemImages = new ImageView[9];
		for (int i = 0; i < 9; i++)
		{
			final int resourceId = getResources().getIdentifier("item" + (i + 1), "id", getPackageName());
			itemImages[i] = findViewById(resourceId);
			final int categoryId = Integer.parseInt((String)itemImages[i].getTag());
			// カテゴリ9は隠す
			if(categoryId==9){
				itemImages[i].setVisibility(View.INVISIBLE);
				continue;
			}
			// Tiles for a category with no items are disabled and get no listener; for example, if
			// cntCategory[0] is 0, the category 1 tile cannot be tapped.
			if(cntCategory[categoryId-1]==0)
			{
				itemImages[i].setEnabled(false);
			}
			else
			{
				itemImages[i].setEnabled(true);
				itemImages[i].setOnClickListener(this);
			}
		}
		ImageView card = findViewById(R.id.members_card);
		// The members card is shown only when the buy authority is nonzero.
		if (getBuyAuth() == 0)
		{
			card.setVisibility(View.INVISIBLE);
		}
		selectLayout = findViewById(R.id.ll_select);
		selectLayout.setVisibility(View.INVISIBLE);
		this.tryOnButton = findViewById(R.id.tryOn);
		this.tryOnButton.setOnClickListener(this);
		this.purchaseButton = findViewById(R.id.purchase);
		this.purchaseButton.setOnClickListener(this);
		this.goItemButton = findViewById(R.id.goItem);
		this.goItemButton.setOnClickListener(this);
		this.backButton=findViewById(R.id.backButton);
		backButton.setOnClickListener(view -> goBack(view));
		this.pointButton=findViewById(R.id.pointBtn);
		pointButton.setOnClickListener(view -> onPointClicked(view));
		gallery = findViewById(R.id.gallery);
		gallery.setVisibility(View.INVISIBLE);
		gallery.setClickable(true);
		gallery.setOnItemSelectedListener(this);
		tileStatement = findViewById(R.id.tile_statemant);
		tileStatement.setText("");
		tileStatement.setVisibility(View.INVISIBLE);
		priceLayout= findViewById(R.id.priceLayout);
		priceLayout.setVisibility(View.INVISIBLE);
		itemPrice= findViewById(R.id.item_price);
		itemPrice.setText("");
		salePriceRate= findViewById(R.id.sale_price_rate);
		salePriceRate.setText("");
		salePrice= findViewById(R.id.sale_price);
		salePrice.setText("");
		shopAssistantImage = findViewById(R.id.imgShopAssistant);
		// Request the consent information.
		consentManager = new ConsentManager(this);
		consentManager.requestConsentInfo(error -> onConsentUpdated(error));
		// Initialize the Mobile Ads SDK if you have already collected user consent
		if (consentManager.canShowAds())
		{
			initAds();
		}
		// Create an ad request.
		AdRequest adRequest = new AdRequest.Builder().build();
		// Start loading ads here...
		AdView adView = findViewById(R.id.ad_imobile);
		adView.loadAd(adRequest);
		this.pointGetButton = findViewById(R.id.pointGetBtn);
		this.pointGetButton.setOnClickListener(view -> onPointGetClicked(view));
		applyFontToWindow();
	}
	
	@Override
	public void onDestroy()
	{
		// Detaches listeners, clears the tile images and releases the adapter before the activity
		// is torn down.
		this.gallery.releaseCamera();
		this.gallery.setOnTouchListener(null);
		this.backButton.setOnClickListener(null);
		this.pointButton.setOnClickListener(null);
		for (int i = 0; i < 9; i++)
		{
			this.itemImages[i].setOnClickListener(null);
			this.itemImages[i].setImageDrawable(null); // 画像を解放してメモリを減らす
		}
		this.tryOnButton.setOnClickListener(null);
		this.purchaseButton.setOnClickListener(null);
		this.goItemButton.setOnClickListener(null);
		if (this.galleryAdapter != null)
		{
			this.galleryAdapter.release();
		}
		super.onDestroy();
		this.galleryAdapter = null;
		System.gc();
	}
	
	public void onItemSelected(AdapterView parent, View view, int position, long id)
	{
		// The item is taken from the gallery's selection rather than from position, which is what
		// lets onClick call this with null arguments.
		Item item = (Item)gallery.getSelectedItem();
		if (item.getAgitatePattern() > 0)
		{
			tileStatement.setVisibility(View.VISIBLE);
			tileStatement.setText(getTiltStatement(item.getAgitatePattern()));
		}
		else
		{
			tileStatement.setVisibility(View.INVISIBLE);
		}
		// By default the regular price appears in salePrice and the other two fields are cleared.
		salePrice.setText(priceFormat.format(item.getPrice()));
		itemPrice.setText("");
		salePriceRate.setText("");
		//セール中
		if(item.getSaleFrom()!=0&&item.getSaleFrom()<=getBaseDate()&&item.getSaleTo()>=getBaseDate()){
			// In a sale itemPrice shows the usual price struck through, beside the rate and the
			// sale price; outside one both stay cleared.
			itemPrice.setText(priceFormat.format(item.getPrice()));
			//通常価格のstrick表示
			itemPrice.setText(strikeThrough(itemPrice.getText().toString()), TextView.BufferType.SPANNABLE);
			// The rate is shown as, for example, "30% OFF" for a rate of 30.
			salePriceRate.setText(item.getDiscountRate()+"% OFF");
			salePrice.setText(priceFormat.format(getDiscountedPrice(item)));
		}
	}

	public void onNothingSelected(AdapterView parent)
	{
	}
	
	@Override
	protected void onResume()
	{
		// Same check as after a reward, so the button's visibility matches the stored ad count
		// each time the screen resumes.
		if (shopDb.canShowAds(getBaseDate(), getAdsCount()))
		{
			pointGetButton.setVisibility(View.VISIBLE);
		}
		else
		{
			pointGetButton.setVisibility(View.INVISIBLE);
		}
		startAudio(2);
		super.onResume();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// The points button is disabled while the lock is enabled, and the points text is
		// refreshed on every start.
		pointButton.setEnabled(!isLockEnabled());
		showPoints(liraText);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// Back while the gallery is shown returns to the category grid and returns false;
			// otherwise it goes to the dress-up screen and the key still reaches super.
			if (this.selectLayout.getVisibility() == View.VISIBLE)
			{
				showCategoryView();
				return false;
			}
			else
			{
				Intent intent = new Intent(getApplicationContext(), DressUpActivity.class);
				intent.putExtra("className", getComponentName().getClassName());
				startActivity(intent);
				finish();
				setResultCode(RESULT_CANCELED);
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
