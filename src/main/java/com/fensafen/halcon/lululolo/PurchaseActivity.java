/*
 * Screen for buying one shop item with points. onCreate reads the Item (extra "IMAGE_ID") and the
 * category id (extra "TYPE_ID"), and finishes at once if there is no item. It then shows the
 * price, reduced by the discount rate while the base date falls in the item's sale window, along
 * with the point balance loaded from ShopDbHelper, and logs a "shopping" analytics event. On Buy,
 * onClick compares the balance with the price. When points fall short it opens a dialog that can
 * lead to the point shop; otherwise purchaseItem records the purchase and deducts the points, and
 * the screen switches to a purchased message with an OK button.
 */
package com.fensafen.halcon.lululolo;

import android.content.Intent;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.dialog.CustomDialog;
import app.shop.ShopDbHelper;
import app.store.Item;
import app.store.ItemRepository;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.text.NumberFormat;

public class PurchaseActivity extends BaseActivity implements View.OnClickListener {
    private ShopDbHelper dbHelper;
    /**
     * The point balance, read from the database once in onCreate and used for the affordability
     * check.
     */
    private int point;
    /**
     * The effective price: the list price, replaced by the sale price inside the sale window, and
     * used both for display and for the balance check.
     */
    private int price;
    private Item item = null;	// バンドルから受け取ったアイテム
    /**
     * Stays -1 when the intent carries no TYPE_ID.
     */
    private int typeId = -1; // バンドルから受け取ったtypeId

    /**
     * Uses the default locale's grouping, e.g. 12000 becomes "12,000" in an English locale.
     */
    private final NumberFormat priceFormat = NumberFormat.getNumberInstance();

    private LinearLayout priceLayout;
    private LinearLayout pointLayout;

    private Button pointButton = null;
    private Button returnButton = null;
    private Button okButton = null;
    private Button buyButton = null;
    private TextView liraText;
    private TextView messageText = null;


    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs after onCreate and again whenever the screen comes back, so the button
        // state and the balance text are redone after a visit to the point shop.
        pointButton.setEnabled(!isLockEnabled());
        showPoints(liraText);
    }

    /**
     * アイテムの購入メソッド
     */
    private void purchaseItem() {
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            // Both updates share one transaction: setTransactionSuccessful is reached only when
            // both execSQL calls succeed; otherwise endTransaction rolls them back.
            db.beginTransaction();
            // アイテムの購入状態を更新
            db.execSQL("Update item_data Set  buy_flag=1 WHERE item_id=" + item.getItemId());
            // ポイント消費
            db.execSQL("Update shop_point_info Set  shop_point="+(point-price));
            db.setTransactionSuccessful();

            // 購入済み商品を登録
            ItemRepository.getInstance(getApplicationContext()).markCategoryItemPurchased(typeId, item.getItemId());

        } catch (SQLException sqle) {
            // On SQLException the method returns after the finally block, so the achievement
            // updates and the button check below are skipped.
            sqle.printStackTrace();
            return;

        } finally {
            // Ending the transaction commits only if it was marked successful; the database is
            // closed after every attempt.
            db.endTransaction();
            db.close();
        }

        // 業績達成条件チェック
        dbHelper.updateAchievementProgress(6, true);
        // Achievement 6 and the achievement tied to this item's category are both updated after a
        // purchase that succeeded.
        dbHelper.updateAchievementByCategory(typeId, true);

        // When no unbought items remain, the point button is hidden, since there is nothing left
        // to buy points for.
        int count = dbHelper.countUnboughtItems();
        setPurchasedItems(count);
        if(count == 0 )
            pointButton.setVisibility(View.INVISIBLE);

    }

    @Override
    protected void onResume() {
        super.startAudio(2);
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        dbHelper = new ShopDbHelper(getApplicationContext());

        // Intentからアイテムを受け取る
        final Intent intent = getIntent();
        // The whole serialized Item travels under the key "IMAGE_ID".
        this.item = (Item)(intent.getSerializableExtra("IMAGE_ID"));
        // Finishing before setContentView leaves every view field unset, so nothing below runs
        // without an item.
        if(this.item == null) {
            finish();
            return;
        }
        this.typeId = intent.getIntExtra("TYPE_ID", -1);

        // 画面サイズを取得
        final DisplayMetrics metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // リソースセット
        setContentView(R.layout.purchase);
        enableMenuKey(getWindow());
        applyFontToWindow();

        liraText = findViewById(R.id.liraText);

        ImageView membersCardImg = findViewById(R.id.members_card);

        // The members card image shows only when getBuyAuth returns a non-zero value.
        if(getBuyAuth() == 0) {
            membersCardImg.setVisibility(View.INVISIBLE);
        }

        ImageView bonusImg = findViewById(R.id.buyItem);
        loadItemImage(bonusImg, item);


        priceLayout = findViewById(R.id.priceLayout);
        pointLayout = findViewById(R.id.pointLayout);

        this.price = this.item.getPrice();

        // 価格設定(通常価格)
        TextView priceText = findViewById(R.id.item_price);
        priceText.setText(priceFormat.format(price));

        // 現在ポイントの表示
        TextView tv = findViewById(R.id.point);
        // The balance is read from the shop database and drawn through showPoints.
        this.point = this.dbHelper.getShopPoint();
        showPoints(tv);

        messageText = findViewById(R.id.tv_message1);

        // ボタンイベント
        findViewById(R.id.backButton).setOnClickListener(this);
        pointButton = findViewById(R.id.pointBtn);
        pointButton.setOnClickListener(this);
        returnButton = findViewById(R.id.returnBtn);
        returnButton.setOnClickListener(this);
        okButton = findViewById(R.id.okBtn);
        okButton.setOnClickListener(this);
        buyButton = findViewById(R.id.buyBtn);
        buyButton.setOnClickListener(this);

        final Bundle params = new Bundle();

        setScreenType(1);

        // セール期間中は割引価格を表示する
        if(item.getSaleFrom() != 0 &&
                item.getSaleFrom() <= getBaseDate() &&
                item.getSaleTo() >= getBaseDate() ){

            // A sale applies only when saleFrom is non-zero and the base date lies in the
            // inclusive window from saleFrom to saleTo. The cast truncates: a price of 1000 at 30
            // gives 700, and 999 at 15 gives 849.15, which becomes 849.
            price = (int) ((double)item.getPrice() * ((100 - item.getDiscountRate()) / 100.0));
            priceText.setText(priceFormat.format(price));
        }

        // The event parameter is "category,itemId" and is logged before any purchase; a matching
        // "purchase_after" event is logged once a purchase goes through.
        params.putString("purchase_before", item.getCategory()+ ","+ item.getItemId());
        getAnalytics().logEvent("shopping", params);

        // 広告エリア
        AdRequest adRequest = new AdRequest.Builder().build();
        AdView adView = findViewById(R.id.ad_imobile);
        adView.loadAd(adRequest);

        applyFontToWindow();
    }

    /**
     * クリックイベントの一括処理
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.pointBtn: {
                playSound(0);
                goToPointShop();
                break;
            }

            case R.id.backButton:
            case R.id.okBtn:
            case R.id.returnBtn: {
                playSound(2);
                finish();
                break;
            }

            case R.id.buyBtn: {
                // A balance equal to the price is enough: 300 points for a price of 300 gives 0,
                // which is not negative, so the purchase goes ahead.
                if ((point - this.price) < 0) {
                    // ポイントが足りない
                    playSound(2);

                    CustomDialog.CustomDialogListener listener = new CustomDialog.CustomDialogListener() {
                        @Override
                        public void onOk() {
                            playSound(0);
                            goToPointShop();
                        }

                        @Override
                        public void onNg() {
                            playSound(2);
                        }
                    };
                    CustomDialog.CustomDialogType type = CustomDialog.CustomDialogType.OK_NG_NORMAL;
                    int bgResId = R.drawable.shop_msg_tarinai;
                    int okBgId = R.drawable.shop_btn_buy_point_container;
                    int okBgWidthPx = getResources().getDimensionPixelSize(R.dimen.ok_button_point_layout_width);

                    // With the lock enabled the dialog offers only the NG button, so the OK
                    // background and its width are cleared to 0.
                    if(isLockEnabled()){
                        type = CustomDialog.CustomDialogType.NG_ONLY;
                        bgResId = R.drawable.shop_msg_tarinai;
                        okBgId = 0;
                        okBgWidthPx = 0;
                    }

                    showDialog(
                            null,
                            listener,
                            type,
                            bgResId,
                            okBgId,
                            okBgWidthPx
                    );

                } else {
                    // ポイントが足りているので購入処理
                    playSound(8);

                    // After the purchase, the price, point, return and buy views are hidden and
                    // only OK remains, so a second purchase cannot start from this screen.
                    purchaseItem();	// アイテムを購入
                    priceLayout.setVisibility(View.INVISIBLE);
                    pointLayout.setVisibility(View.INVISIBLE);
                    returnButton.setVisibility(View.INVISIBLE);
                    buyButton.setVisibility(View.INVISIBLE);
                    okButton.setVisibility(View.VISIBLE);

                    String strMessage = getResources().getString(R.string.purchased);
                    messageText.setVisibility(View.VISIBLE);
                    messageText.setText(strMessage);

                    final Bundle params = new Bundle();
                    params.putString("purchase_after", this.item.getCategory()+ ","+ this.item.getItemId());
                    getAnalytics().logEvent("shopping", params);

                    // Redraws the balance text in liraText.
                    showPoints(this.liraText);

                }
                break;
            }
        }
    }

    /**
     * Every route to the point shop on this screen goes through this one method.
     */
    private void goToPointShop() {
        openPurchasePoint();
    }
}
