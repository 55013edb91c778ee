/*
 * Previews one shop item on the character. The item (IMAGE_ID) and its category number (TYPE_ID)
 * come from the intent, and the saved outfit comes from ShopDbHelper.getCharacterImages. The
 * item's images go into the layer matching typeId, and the other layers show the saved pieces. The
 * purchase buttons send the same intent on to PurchaseActivity and close this screen.
 */
package com.fensafen.halcon.lululolo;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import app.shop.ShopDbHelper;
import app.store.Item;

import java.util.List;

public class TryOnActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Must arrive through the intent: onCreate dereferences it for the ear flag, analytics and the
	 * substituted layer.
	 */
	private Item imageItem = null;
	/**
	 * With the default -1 no category matches, so every layer comes from the saved outfit.
	 */
	private int typeId = -1;
	private Button pointButton = null;
	private TextView liraText;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.purchaseBtn:
			case R.id.purchase:

				playSound(0);

				// Reuses the incoming intent retargeted to PurchaseActivity, so any other extras
				// it carried travel along too.
				Intent intent = getIntent();
				intent.setClassName(getPackageName(), PurchaseActivity.class.getName());
				intent.putExtra("IMAGE_ID", imageItem);
				intent.putExtra("TYPE_ID", typeId);
				startActivityForResult(intent, 0);
				finish();
			break;

			case R.id.backButton:

				playSound(2);
				finish();
			break;

			case R.id.pointBtn:
				playSound(0);
				openPurchasePoint();
				break;

			default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		//get value
		Intent intent = getIntent();
		imageItem = (Item) intent.getSerializableExtra("IMAGE_ID");
		typeId = intent.getIntExtra("TYPE_ID", -1);

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		// Both half-screen sizes are the target dimensions for every layer bitmap.
		int girlWidthHalf = this.getResources().getDimensionPixelSize(R.dimen.GIRL_WIDTH_HALF_SCREEN);
		int girlHeightHalf = this.getResources().getDimensionPixelSize(R.dimen.GIRL_HEIGHT_HALF_SCREEN);

		setContentView(R.layout.tryon);
		enableMenuKey(getWindow());

		ImageView imageShop = findViewById(R.id.imageShop3);
		imageShop.setOnClickListener(this);

		ImageView girlPic = findViewById(R.id.girlPic);
		ImageView face = findViewById(R.id.face);
		ImageView accessorieBack = findViewById(R.id.accessorie_back);
		ImageView underItem = findViewById(R.id.underItem);
		ImageView hairstyleBack = findViewById(R.id.hairstyle_back);
		ImageView hairstyleForeground = findViewById(R.id.hairstyle_foregrand);
		ImageView accessorie = findViewById(R.id.accessorie);
		ImageView jacket = findViewById(R.id.jacket);
		ImageView jacketBack = findViewById(R.id.jacket_back);
		ImageView dress = findViewById(R.id.dress);
		ImageView dressBack = findViewById(R.id.dress_back);
		ImageView shirt = findViewById(R.id.shirt);
		ImageView bottoms = findViewById(R.id.bottoms);
		ImageView shoes = findViewById(R.id.shoes);

		// Database phase
		ShopDbHelper dbHelper = new ShopDbHelper(getApplicationContext());
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// Element 0 is an int[] of image ids and element 1 a parallel String[] of names. From
		// their use below, slot 0 is the body, 15 the face, 1 and 2 the front and back hair, 3 the
		// shirt, 4 the bottoms, 5 and 13 the accessory, 6 and 11 the dress, 7 and 12 the jacket, 8
		// the shoes and 9 the under item.
		List result = dbHelper.getCharacterImages(db, imageItem.getEarFlag(), typeId);
		int[] imageIds = (int[]) result.get(0);
		String[] imageNames = (String[]) result.get(1);

		// Body and face are always drawn, with no image name.
		girlPic.setImageBitmap(loadScaledBitmap(imageIds[0], null, girlWidthHalf, girlHeightHalf));
		face.setImageBitmap(loadScaledBitmap(imageIds[15], null, girlWidthHalf, girlHeightHalf));

		// hair style
		if (typeId == 1) {
			hairstyleBack.setImageBitmap(loadScaledBitmap(imageItem.getMImageId(), imageItem.getMImageName(), girlWidthHalf, girlHeightHalf));
			hairstyleForeground.setImageBitmap(loadScaledBitmap(imageItem.getDImageId(), imageItem.getDImageName(), girlWidthHalf, girlHeightHalf));

		}else{
			// hairstyle
			if(imageIds[1] >= 0){
				recycleImage(hairstyleForeground);
				hairstyleForeground.setImageBitmap(loadScaledBitmap(imageIds[1], imageNames[1], girlWidthHalf, girlHeightHalf));
			}

			if(imageIds[2] >= 0 && typeId != 1) {
				recycleImage(hairstyleBack);
				hairstyleBack.setImageBitmap(loadScaledBitmap(imageIds[2], imageNames[2], girlWidthHalf, girlHeightHalf));
			}
		}

		// Shirt
		if (typeId == 2) {
			shirt.setImageBitmap(loadScaledBitmap(imageItem.getDImageId(), imageItem.getDImageName(), girlWidthHalf, girlHeightHalf));

		}else if ((typeId != 5) && (imageIds[3] >= 0)) {
			recycleImage(shirt);
			shirt.setImageBitmap(loadScaledBitmap(imageIds[3], imageNames[3], girlWidthHalf, girlHeightHalf));
		}
		// Trousers
		if (typeId == 3) {
			bottoms.setImageBitmap(loadScaledBitmap(imageItem.getDImageId(), imageItem.getDImageName(), girlWidthHalf, girlHeightHalf));
		} else if ((typeId != 5) && (imageIds[4] >= 0)) {
			recycleImage(bottoms);
			bottoms.setImageBitmap(loadScaledBitmap(imageIds[4], imageNames[4], girlWidthHalf, girlHeightHalf));
		}
		// Accessories
		if (typeId == 4) {
			accessorie.setImageBitmap(loadScaledBitmap(imageItem.getDImageId(), imageItem.getDImageName(), girlWidthHalf, girlHeightHalf));
			accessorieBack.setImageBitmap(loadScaledBitmap(imageItem.getMImageId(), imageItem.getMImageName(), girlWidthHalf, girlHeightHalf));
		} else if (imageIds[5] >= 0) {
			recycleImage(accessorie);
			accessorie.setImageBitmap(loadScaledBitmap(imageIds[5], imageNames[5], girlWidthHalf, girlHeightHalf));
			recycleImage(accessorieBack);
			accessorieBack.setImageBitmap(loadScaledBitmap(imageIds[13], imageNames[13], girlWidthHalf, girlHeightHalf));
		}
		// Dress
		if (typeId == 5) {
			dress.setImageBitmap(loadScaledBitmap(imageItem.getDImageId(), imageItem.getDImageName(), girlWidthHalf, girlHeightHalf));
			dressBack.setImageBitmap(loadScaledBitmap(imageItem.getMImageId(), imageItem.getMImageName(), girlWidthHalf, girlHeightHalf));
		}else if(typeId != 2 && typeId != 3){
			if(imageIds[6] >= 0) {
				recycleImage(dress);
				dress.setImageBitmap(loadScaledBitmap(imageIds[6], imageNames[6], girlWidthHalf, girlHeightHalf));
				recycleImage(dressBack);
				dressBack.setImageBitmap(loadScaledBitmap(imageIds[11], imageNames[11], girlWidthHalf, girlHeightHalf));
			}
		}
		// Jacket
		if (typeId == 6) {
			jacket.setImageBitmap(loadScaledBitmap(imageItem.getDImageId(), imageItem.getDImageName(), girlWidthHalf, girlHeightHalf));
			jacketBack.setImageBitmap(loadScaledBitmap(imageItem.getMImageId(), imageItem.getMImageName(), girlWidthHalf, girlHeightHalf));
		}else if(imageIds[7] >= 0){
			recycleImage(jacket);
			jacket.setImageBitmap(loadScaledBitmap(imageIds[7], imageNames[7], girlWidthHalf, girlHeightHalf));
			recycleImage(jacketBack);
			jacketBack.setImageBitmap(loadScaledBitmap(imageIds[12], imageNames[12], girlWidthHalf, girlHeightHalf));
		}
		// Shoes
		if (typeId == 7) {
			shoes.setImageBitmap(loadScaledBitmap(imageItem.getDImageId(), imageItem.getDImageName(), girlWidthHalf, girlHeightHalf));
		}else if(imageIds[8] >= 0){
			recycleImage(shoes);
			shoes.setImageBitmap(loadScaledBitmap(imageIds[8], imageNames[8], girlWidthHalf, girlHeightHalf));
		}
		// Under item
		if (typeId == 8) {
			underItem.setImageBitmap(loadScaledBitmap(imageItem.getDImageId(), imageItem.getDImageName(), girlWidthHalf, girlHeightHalf));
		}else if(imageIds[9] >= 0){
			recycleImage(underItem);
			underItem.setImageBitmap(loadScaledBitmap(imageIds[9], imageNames[9], girlWidthHalf, girlHeightHalf));
		}

		pointButton = findViewById(R.id.pointBtn);
		pointButton.setOnClickListener(this);

		Button purchase = findViewById(R.id.purchaseBtn);
		purchase.setOnClickListener(this);

		Button back = findViewById(R.id.backButton);
		back.setOnClickListener(this);

		initHeader(1);

		ImageView membersCard = findViewById(R.id.members_card);
		// The members card stays visible unless getBuyAuth returns 0.
		if(getBuyAuth() == 0){
			membersCard.setVisibility(View.INVISIBLE);
		}

		liraText = findViewById(R.id.liraText);

		Bundle params = new Bundle();
		// The parameter value is the category and the item id joined by a comma.
		params.putString("tryon", imageItem.getCategory() + "," + imageItem.getItemId());
		getAnalytics().logEvent("shopping", params);

		AdRequest adRequest = new AdRequest.Builder().build();
		AdView adView = findViewById(R.id.ad_imobile);
		adView.loadAd(adRequest);

        applyFontToWindow();
	}

	@Override
	protected void onResume() {
		// Audio track 2 is started before super.onResume.
		startAudio(2);
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// onStart runs after onCreate, so pointButton and liraText are assigned here; the point
		// button is disabled while the lock is on.
		pointButton.setEnabled(!isLockEnabled());
		showPoints(liraText);
	}

}
