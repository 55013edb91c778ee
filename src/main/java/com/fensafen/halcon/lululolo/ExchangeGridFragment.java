/*
 * Shows exchange items in a grid and lets the user take one through a confirmation dialog.
 * onCreateView stores the GridView, and onActivityCreated then attaches an adapter over the items
 * array. A tap opens ExchangeDialog. Confirming sets the item's buy flag in memory, writes
 * buy_flag=1 to item_data, updates the shared ItemRepository and shows a completion dialog whose
 * OK redraws the grid. No points are deducted on this path.
 */
package com.fensafen.halcon.lululolo;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import app.dialog.CustomDialog;
import app.dialog.ExchangeDialog;
import app.dialog.ExchangeGridAdapter;
import app.shop.ShopDbHelper;
import app.store.Item;
import app.store.ItemRepository;

public class ExchangeGridFragment extends Fragment {

    private ExchangeGridAdapter adapter;
    private GridView gridView;
    /**
     * Starts empty so that a fragment rebuilt through the no-argument constructor holds an array
     * rather than null.
     */
    private Item[] items = new Item[]{};
    private int displayMode;
    private BaseActivity activity;

    public ExchangeGridFragment() {
        // Required empty public constructor
    }

    /**
     * Items, host activity and display mode arrive only here. With the no-argument constructor,
     * activity stays null and onActivityCreated builds no adapter.
     */
    public ExchangeGridFragment(Item[] items, BaseActivity activity, int displayMode) {
        this();
        this.items = items;
        this.activity = activity;
        this.displayMode = displayMode;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // データ接続
        if (activity != null) {
            // The adapter is handed the same array that confirmPurchase later changes by position.
            adapter = new ExchangeGridAdapter(getActivity(), items, displayMode);
            adapter.setListener(position -> confirmPurchase(position));
            if (gridView != null) gridView.setAdapter(adapter);
        }
    }

    // 購入ダイアログ→購入→購入完了
    private void confirmPurchase(final int position) {
        ExchangeDialog.ExchangeDialogListener buyListener = new ExchangeDialog.ExchangeDialogListener() {
            @Override
            public void onConfirm() {
                // The in-memory flag is set before the database write, so it stays set even if
                // markItemBought catches an SQLException.
                items[position].setBuyFlag(1);
                markItemBought(items[position]);
                activity.playSound(1);
                //購入完了↑
                activity.showDialog(" ", new CustomDialog.CustomDialogListener() {
                    @Override
                    public void onOk() {
                        activity.playSound(0);
                        // Re-supplying the array and notifying the adapter makes the grid show the
                        // newly set buy flag.
                        adapter.setItems(items);
                        adapter.notifyDataSetChanged();
                        gridView.invalidate();
                    }

                    @Override
                    public void onNg() {
                        activity.playSound(2);
                    }
                }, CustomDialog.CustomDialogType.OK_ONLY, R.drawable.exchange_bg03, 0, 0);
            }

            @Override
            public void onCancel() {
                activity.playSound(2);
            }
        };
        ExchangeDialog.newInstance()
                .setListener(buyListener)
                .setItem(items[position])
                .show(getFragmentManager(), "dialog");
    }

    // DBを更新
    private void markItemBought(Item item) {
        // Each call opens its own helper and writable database, and closes the database in
        // finally.
        ShopDbHelper dbHelper = new ShopDbHelper(getActivity());
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            db.beginTransaction();

            String query = "Update item_data Set "
                    + " buy_flag=1"
                    + " WHERE item_id=" + item.getItemId();
            db.execSQL(query);

            // The repository update sits after setTransactionSuccessful inside the try, so it runs
            // only when execSQL did not throw.
            db.setTransactionSuccessful();

            // メモリ上のアイテム状態も更新
            ItemRepository.getInstance(getActivity()).markCategoryItemPurchased(item.getCategory(), item.getItemId());
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            db.close();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.quiz_grid, container, false);
        gridView = view.findViewById(R.id.gridView);
        return view;
    }
}
