/*
 * Reacts to the bulk-purchase confirmation dialog. OK plays a sound and has the owning quiz
 * fragment buy the stored items for the stored quiz, while NG only plays a sound.
 */
package com.fensafen.halcon.lululolo;

import app.dialog.CustomDialog;

// 一括購入確認ダイアログのリスナ
class BuyAllConfirmListener implements CustomDialog.CustomDialogListener {
    final PurchaseDialogListener parent;

    BuyAllConfirmListener(PurchaseDialogListener parent) {
        this.parent = parent;
    }

    @Override
    public void onOk() {
        parent.fragment.activity.playSound(8);

        parent.fragment.tryBuyItems(parent.items, parent.quizId);
    }

    @Override
    public void onNg() {
        parent.fragment.activity.playSound(2);
    }
}
