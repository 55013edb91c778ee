/*
 * Shows one page of shop frames as a three-column grid that FrameShopAdapter builds over the
 * frames array given to the constructor. Tapping an item opens a FrameShopDialog for frames[num].
 * On confirm, a frame whose productId is "free" is marked owned, both in memory and in the
 * database, and the grid is redrawn. Any other frame goes to purchase, which asks Play Billing for
 * its product details and launches the billing flow on the activity's billingClient.
 */
package shop;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.fensafen.halcon.lululolo.FrameShopActivity;

import java.util.List;

import app.dialog.FrameShopAdapter;
import app.dialog.FrameShopDialog;
import app.shop.ShopDbHelper;
import app.store.FrameData;

/**
 * One page of the frame shop: its frames in a grid; a frame's button opens FrameShopDialog, and
 * confirming it starts the purchase through the activity's billing client, or takes the free frame set.
 */
public class FrameShopPageFragment extends Fragment {
    /**
     * Starts as an empty array rather than null, so the no-argument constructor still leaves a
     * usable field.
     */
    private FrameData[] frames = new FrameData[]{};
    /**
     * Supplies the billingClient used by purchase, and is the host activity passed to
     * launchBillingFlow.
     */
    private FrameShopActivity activity;

    public FrameShopPageFragment() {
        // Required empty public constructor
    }

    /**
     * Calls this() first, then keeps the page's frames and the activity whose billing client buys
     * them.
     */
    public FrameShopPageFragment(FrameData[] frames, FrameShopActivity activity) {
        this();
        this.frames = frames;
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        GridView gridView = new GridView(getContext());
        gridView.setNumColumns(3);
        FrameShopAdapter adapter = new FrameShopAdapter(getContext(), frames);
        // The adapter reports the tapped position num, which indexes the same frames array the
        // adapter shows, both here and inside the dialog callbacks; the dialog goes on the parent
        // fragment manager under the tag "dialog".
        adapter.setListener(num -> FrameShopDialog.newInstance().setItem(frames[num]).setListener(new FrameShopDialog.FrameShopDialogListener() {
            @Override
            public void onConfirm() {
                if ("free".equals(frames[num].productId)) {
                    // The free frame set is no billing product: confirming it takes it.
                    frames[num].buyFlag = 1;
                    // try-with-resources closes the helper as soon as the single write is done.
                    try (ShopDbHelper db = new ShopDbHelper(getContext())) {
                        db.markFrameBought(frames[num].frameId);
                    }
                    // buyFlag was changed on the FrameData object that the adapter's array also
                    // holds, so a redraw shows the frame as owned.
                    adapter.notifyDataSetChanged();
                } else {
                    purchase(frames[num]);
                }
            }

            @Override
            public void onCancel() {
            }
        }).show(getParentFragmentManager(), "dialog"));
        gridView.setAdapter(adapter);
        return gridView;
    }

    /**
     * Queries frame.productId as a one-time "inapp" product, and builds the flow from the first
     * details returned.
     */
    private void purchase(FrameData frame) {
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder().setProductList(List.of(
                QueryProductDetailsParams.Product.newBuilder().setProductId(frame.productId).setProductType("inapp").build())).build();
        activity.billingClient.queryProductDetailsAsync(params, (billingResult, productDetailsList) -> {
            // Response code 0 is the billing OK code; on any other code or an empty list, nothing
            // happens and no flow opens.
            if (billingResult.getResponseCode() == 0 && !productDetailsList.isEmpty()) {
                BillingFlowParams flowParams = BillingFlowParams.newBuilder().setProductDetailsParamsList(List.of(
                        BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetailsList.get(0)).build())).build();
                activity.billingClient.launchBillingFlow(activity, flowParams);
            }
        });
    }
}
