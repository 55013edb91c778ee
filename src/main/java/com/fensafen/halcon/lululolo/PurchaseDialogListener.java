/*
 * Handles the three buttons of the buy-all dialog for one quiz. OK opens a second confirmation
 * dialog backed by BuyAllConfirmListener, which reads this object's fragment, items and quizId. NG
 * only plays a sound, and the point button opens point purchase on the fragment's activity.
 */
package com.fensafen.halcon.lululolo;

import android.content.res.Resources;

import java.util.List;

import app.dialog.AllBuyDialog;
import app.dialog.CustomDialog;

// 購入ダイアログイベントリスナ
class PurchaseDialogListener implements AllBuyDialog.AllBuyListener {
    final List items;
    final QuizFragment fragment;
    final int quizId;

    PurchaseDialogListener(QuizFragment fragment, List items, int quizId) {
        this.fragment = fragment;
        this.items = items;
        this.quizId = quizId;
    }

    @Override
    public void onOk() {
        // 購入
        fragment.activity.playSound(8);
        //購入ダイアログ↑
        Resources r = fragment.activity.getResources();
        int width = r.getDimensionPixelSize(R.dimen.btn_buy_full_layout_width);
        // The confirmation dialog has no message text and uses the full-item drawables. Its button
        // container width comes from a dimension resource.
        fragment.activity.showDialog(null, new BuyAllConfirmListener(this),
                CustomDialog.CustomDialogType.OK_NG_SMALL,
                R.drawable.quiz_bg_buy_full_item,
                R.drawable.quiz_btn_buy_full_item_container,
                width);
    }

    @Override
    public void onNg() {
        // 購入しない
        fragment.activity.playSound(2);
    }

    @Override
    public void onBuyPoint() {
        // ポイント購入
        fragment.activity.playSound(0);
        fragment.activity.openPurchasePoint();
    }
}
