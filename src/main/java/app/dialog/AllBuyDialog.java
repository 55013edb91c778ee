/*
 * Shows a confirmation for buying a list of items at once. It sums each item's getExtraDiscount
 * value into a total, lists the items in a grid through StoreItemAdapter, and shows the caller's
 * point value beside the total. Items, point and listener are set through the chained setters
 * before showing. Each of the three buttons calls its matching listener method when a listener is
 * set and then dismisses. When the host activity reports its lock as enabled, the buy-point button
 * is hidden instead.
 */
package app.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.TextView;

import app.store.Item;

import com.fensafen.halcon.lululolo.BaseActivity;
import com.fensafen.halcon.lululolo.R;

import java.text.NumberFormat;
import java.util.List;
import java.util.Objects;

public class AllBuyDialog extends BaseDialogFragment {
    private AllBuyListener listener;
    private List<Item> items;
    /**
     * Displayed in pointText and takes no part in the total.
     */
    private int point;

    public interface AllBuyListener {
        void onBuyPoint();

        void onNg();

        void onOk();
    }

    public static AllBuyDialog newInstance() {
        AllBuyDialog allBuyDialog = new AllBuyDialog();
        allBuyDialog.setArguments(new Bundle());
        return allBuyDialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        NumberFormat numberInstance = NumberFormat.getNumberInstance();
        Dialog dialog = new Dialog(getActivity());
        Objects.requireNonNull(dialog.getWindow()).requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.all_buy_dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // For items with values 300 and 200 the total shown is 500; an empty list shows 0 and an
        // empty grid.
        int totalPrice = 0;
        // items must be set through setItems before the dialog is created. A dialog the system
        // re-creates (as on rotation) has lost them and its listener, so it closes instead.
        if (items == null) {
            dismiss();
            return dialog;
        }
        for (Item item : items) {
            totalPrice += item.getExtraDiscount();
            // One analytics event is logged per item, carrying the item's category and id joined
            // by a comma, so the number of events equals the list size.
            Bundle eventParams = new Bundle();
            eventParams.putString("purchase_before", item.getCategory() + "," + item.getItemId());
            ((BaseActivity) getActivity()).getAnalytics().logEvent("quiz", eventParams);
        }
        ((TextView) dialog.findViewById(R.id.allPoint)).setText(numberInstance.format(totalPrice));
        ((GridView) dialog.findViewById(R.id.gridView)).setAdapter(new StoreItemAdapter(getActivity(), this.items));
        ((TextView) dialog.findViewById(R.id.pointText)).setText(numberInstance.format(this.point));
        dialog.findViewById(R.id.ngButton_s).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onNg();
                }
                dismiss();
            }
        });
        dialog.findViewById(R.id.okButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onOk();
                }
                dismiss();
            }
        });
        // Hidden with INVISIBLE rather than GONE, so the button still takes its space in the
        // layout and gets no click handler.
        if (((BaseActivity) getActivity()).isLockEnabled()) {
            dialog.findViewById(R.id.buy_point).setVisibility(View.INVISIBLE);
        } else {
            dialog.findViewById(R.id.buy_point).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onBuyPoint();
                    }
                    dismiss();
                }
            });
        }
        return dialog;
    }

    /**
     * The list is kept by reference and read when the dialog is created, not at the time it is
     * set.
     */
    public AllBuyDialog setItems(List<Item> items) {
        this.items = items;
        return this;
    }

    public AllBuyDialog setListener(AllBuyListener allBuyListener) {
        this.listener = allBuyListener;
        return this;
    }

    public AllBuyDialog setPoint(int point) {
        this.point = point;
        return this;
    }
}
