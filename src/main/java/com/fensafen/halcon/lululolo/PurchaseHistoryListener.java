/*
 * Merges the Play Billing product details answer into FrameShopActivity's frame list. It dismisses
 * the spinner shown by loadProducts. On an OK result it gives "free" frames the local free price,
 * copies the title and formatted price from the matching details, and marks a frame bought when
 * any history record lists its product id. It then posts RefreshRunnable to the UI thread so
 * buildPages shows the updated frames; on failure it shows the debug message and returns to the
 * snapshot screen.
 */
package com.fensafen.halcon.lululolo;

import android.widget.Toast;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.PurchaseHistoryRecord;

import java.util.List;

import app.store.FrameData;

class PurchaseHistoryListener implements com.android.billingclient.api.ProductDetailsResponseListener {
    final FrameShopActivity activity;

    PurchaseHistoryListener(FrameShopActivity activity) {
        this.activity = activity; // 外部から受け取る
    }

    @Override
    public void onProductDetailsResponse(com.android.billingclient.api.BillingResult billingResult
            , List purchases) {
        // Dismissed first so both outcomes release the spinner, which cannot be cancelled.
        activity.progressDialog.dismiss();

        if (billingResult.getResponseCode() == 0) {
            for (FrameData frame : (List<FrameData>) activity.productList) {
                if ("free".equals(frame.productId)) {
                    frame.price = activity.getString(R.string.frame_free_price);
                    continue;
                }

                // Frames with no matching details keep their existing title and price.
                ProductDetails purchase = null;
                if (purchases != null) {
                    for (ProductDetails pur : (List<ProductDetails>) purchases) {
                        if (frame.productId.equals(pur.getProductId())) {
                            purchase = pur;
                            break;
                        }
                    }
                }

                if (purchase != null) {
                    frame.title = purchase.getTitle();
                    frame.price = purchase.getOneTimePurchaseOfferDetails().getFormattedPrice();
                }

                for (PurchaseHistoryRecord purHist : (List<PurchaseHistoryRecord>) activity.purchaseHistory) {
                    if (purHist.getProducts().contains(frame.productId)) {
                        // Only a change from 0 to 1 is written through markFrameBought, so several
                        // history records for one product cause a single write.
                        if (frame.buyFlag == 0) {
                            frame.buyFlag = 1;
                            activity.dbHelper.markFrameBought(frame.frameId);
                        }
                    }
                }
            }

            // Page building touches views, so it is handed to the UI thread.
            RefreshRunnable sample = new RefreshRunnable(this);
            activity.runOnUiThread(sample);

        } else {
            Toast.makeText(activity, billingResult.getDebugMessage()
                    , Toast.LENGTH_LONG).show();
            activity.goToSnapShot();
        }
    }
}
