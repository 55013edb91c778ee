/*
 * Shows a grid of quizzes and gates starting one behind buying the items it needs. A tap on a quiz
 * with a filled slot either offers to buy the slot's still-available items, or opens the quiz book
 * when none remain. Each item is priced with the activity's discount and summed into totalCost.
 * Buying goes through PurchaseDialogListener and BuyAllConfirmListener back to tryBuyItems, which
 * checks shop points against totalCost before writing each purchase. Starting a quiz passes
 * through a non-cancelable hint dialog and replaces the activity with DressUpActivity.
 */
package com.fensafen.halcon.lululolo;

import android.content.Intent;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import java.util.List;

import app.dialog.AllBuyDialog;
import app.dialog.CustomDialog;
import app.dialog.QuizBookDialog;
import app.dialog.QuizGridAdapter;
import app.dialog.QuizHintDialog;
import app.shop.ShopDbHelper;
import app.store.Item;
import app.store.ItemRepository;
import app.store.QuizData;

public class QuizFragment extends Fragment {
    private QuizData[] quizzes = new QuizData[]{};
    private GridView gridView;
    BaseActivity activity;
    /**
     * Written by handleItemClick and read later by tryBuyItems, so it holds the sum for the last
     * tapped quiz when the confirmation dialogs call back.
     */
    private int totalCost;

    public QuizFragment() {
        // Required empty public constructor
    }

    /**
     * The quiz array and activity arrive only through this constructor. After a rebuild with the
     * no-argument one, activity is null and no adapter is attached.
     */
    public QuizFragment(QuizData[] quizData, BaseActivity activity) {
        this();
        this.quizzes = quizData;
        this.activity = activity;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // データ接続
        if (activity != null) {
            int challenge = activity.getQuizId();
            int baseDate = activity.getBaseDate();
            QuizGridAdapter adapter = new QuizGridAdapter(getActivity(), quizzes, challenge, baseDate);
            if (gridView != null) {
                gridView.setAdapter(adapter);
                gridView.setOnItemClickListener((parent, view, position, id) -> onGridItemClick(parent, view, position, id));
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.quiz_grid, container, false);

        gridView = view.findViewById(R.id.gridView);
        return view;
    }

    // アイテムをタップしたときの処理
    private void onGridItemClick(AdapterView parent, View view, int position, long id) {
        handleItemClick((GridView) parent, view, position, id);
    }

    private void handleItemClick(GridView parent, View view, int position, long id) {
        int quizId = quizzes[position].quizId;
        if (quizId == 0) return;

        // 操作音
        activity.playSound(14);

        // A quiz whose slot is not filled gets an error dialog and nothing else.
        if (!ItemRepository.getInstance(getActivity()).isSlotFilled(quizId)) {
            // 本スロットに何も設定されていない場合
            activity.showOkDialog(getString(R.string.error_quiz), null);
            return;
        }

        // 未購入のアイテムを購入する
        totalCost = 0;
        // totalCost is reset before summing and stays 0 when there is nothing to buy.
        List need = ItemRepository.getInstance(getActivity()).getAvailableSlotItems(quizId);
        if (need != null && need.size() > 0) {
            // 購入
            for (Object item : need) {
                Item i = (Item) item;
                // The discounted price is stored on the item through setExtraDiscount, and buyItem
                // later deducts that same value. For example, prices 30 and 50 give a totalCost of
                // 80.
                i.setExtraDiscount(activity.getDiscountedPrice(i));
                totalCost += i.getExtraDiscount();
            }
            ShopDbHelper dbHelper = new ShopDbHelper(getActivity());
            // pointInfo[0] is the point figure shown in the dialog and later compared with
            // totalCost.
            int[] pointInfo = dbHelper.getShopPointInfo();
            // アイテム購入への問い合わせ
            AllBuyDialog dialog = AllBuyDialog.newInstance()
                    .setItems(need)
                    .setPoint(pointInfo[0])
                    .setListener(new PurchaseDialogListener(QuizFragment.this, need, quizId));
            activity.applyFont(dialog.getView());
            dialog.show(getFragmentManager(), "dialog");
        } else {
            // The drawable is looked up by the name in quizImage. getIdentifier returns 0 when no
            // such drawable exists.
            int resId = activity.getResources().getIdentifier(quizzes[position].quizImage, "drawable", activity.getPackageName());

            QuizBookDialog bookDialog = QuizBookDialog.newInstance()
                    .setBackgroundResource(resId)
                    .setListener(new QuizBookDialog.BookListener() {
                        @Override
                        public void onStart() {
                            activity.playSound(6);

                            showQuizRetryDialog(quizId);
                        }

                        @Override
                        public void onClose() {
                            activity.playSound(2);
                        }
                    });
            activity.applyFont(bookDialog.getView());
            bookDialog.show(getFragmentManager(), "dialog");
        }
    }

    // DBを更新
    final void tryBuyItems(List items, final int quizId) {
        ShopDbHelper dbHelper = new ShopDbHelper(getActivity());
        // The point figure is read again here, so any change since the dialog opened counts. With
        // 100 points and a totalCost of 80, m is 20 and the purchase goes ahead; a totalCost of
        // 120 gives -20 and the shortage dialog.
        int[] pointInfo = dbHelper.getShopPointInfo();
        // 購入資格なし
        int m = pointInfo[0] - totalCost;
        if (m < 0) {
            //購入不可
            activity.playSound(2);
            CustomDialog.CustomDialogListener pointListener = new CustomDialog.CustomDialogListener() {
                @Override
                public void onOk() {
                    activity.playSound(0);
                    activity.openPurchasePoint();
                }

                @Override
                public void onNg() {
                    activity.playSound(2);
                }
            };
            // When the activity's lock is enabled, only the NG button is shown, so the dialog
            // offers no route to buying points.
            if (!activity.isLockEnabled()) {
                int width = getResources().getDimensionPixelSize(R.dimen.ok_button_point_layout_width);
                activity.showDialog(null, pointListener, CustomDialog.CustomDialogType.OK_NG_NORMAL,
                        R.drawable.shop_msg_tarinai,
                        R.drawable.shop_btn_buy_point_container,
                        width);
            } else {
                activity.showDialog(null, pointListener, CustomDialog.CustomDialogType.NG_ONLY,
                        R.drawable.shop_msg_tarinai,
                        0, 0);
            }
        } else {
            // Items are bought one at a time, each in its own transaction. The completion dialog
            // follows the loop whatever the individual results, and its OK leads to the hint
            // dialog.
            for (Object item1 : items) {
                Item item = (Item) item1;
                buyItem(dbHelper, item);
            }
            // 購入完了
            CustomDialog.CustomDialogListener buyListener = new CustomDialog.CustomDialogListener() {
                @Override
                public void onOk() {
                    activity.playSound(6);
                    showQuizRetryDialog(quizId);
                }

                @Override
                public void onNg() {
                    activity.playSound(2);
                }
            };
            //購入完了↑
            activity.showDialog(" ", buyListener, CustomDialog.CustomDialogType.OK_ONLY, R.drawable.quiz_bg_bought02, 0, 0);
        }
    }

    /**
     * Marks one item bought and subtracts its stored discounted price from shop_point in a single
     * transaction. It then updates the repository, logs an analytics event and advances
     * achievements.
     */
    private void buyItem(ShopDbHelper dbHelper, Item item) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            db.beginTransaction();

            String query = "Update item_data Set "
                    + " buy_flag=1"
                    + " WHERE item_id=" + item.getItemId();
            db.execSQL(query);
            // ポイントを減らす
            query = "Update shop_point_info Set "
                    + " shop_point=shop_point-" + item.getExtraDiscount();
            // Both updates share one transaction, so the flag and the deduction commit together.
            db.execSQL(query);

            db.setTransactionSuccessful();

            // メモリ上のアイテム状態も更新
            ItemRepository.getInstance(activity).markCategoryItemPurchased(item.getCategory(), item.getItemId());

            // The event label is the category and the item id joined by a comma, such as "2,15".
            Bundle bundle = new Bundle();
            String label = item.getCategory() + "," + item.getItemId();
            bundle.putString("purchase_after", label);
            ((BaseActivity) getActivity()).getAnalytics().logEvent("quiz", bundle);
        } catch (SQLException e) {
            e.printStackTrace();
            return;
        } finally {
            db.endTransaction();
            db.close();
        }

        // Achievement 6 advances for every item bought, followed by the item's category
        // achievement. An SQLException above returns before either update.
        final int achivementIdAll = 6;
        dbHelper.updateAchievementProgress(achivementIdAll, true);

        dbHelper.updateAchievementByCategory(item.getCategory(), true);
    }

    /**
     * Logs the quiz id, resets the challenge and stores quizId on the activity. It then starts
     * DressUpActivity and finishes the current activity.
     */
    private void startQuiz(int quizId) {
        // アクセス解析
        Bundle bundle = new Bundle();
        bundle.putString("challenge", String.valueOf(quizId));
        // アクセス解析
        ((BaseActivity) getActivity()).getAnalytics().logEvent("quiz", bundle);

        activity.resetChallenge();
        activity.setQuizId(quizId);
        startActivity(new Intent(getActivity(), DressUpActivity.class));
        getActivity().finish();
    }

    /**
     * Confirming and timing out both start the quiz; the only difference is the confirm sound.
     */
    private void showQuizRetryDialog(final int quizId) {
        QuizHintDialog.HintListener hintListener = new QuizHintDialog.HintListener() {
            @Override
            public void onConfirm() {
                //スタート
                activity.playSound(6);
                startQuiz(quizId);
            }

            @Override
            public void onTimeout() {
                startQuiz(quizId);
            }
        };
        QuizHintDialog hintDialog = QuizHintDialog.newInstance(quizId).setListener(hintListener);
        hintDialog.show(getFragmentManager(), "dialog");
        // Set after show, this makes the hint dialog non-cancelable, so back presses and outside
        // taps do not dismiss it.
        hintDialog.setCancelable(false);
    }

}
