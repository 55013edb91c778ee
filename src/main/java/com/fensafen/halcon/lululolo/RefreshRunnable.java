/*
 * Runs buildPages on the listener's shop activity, once product details have been merged into the
 * frames.
 */
package com.fensafen.halcon.lululolo;

class RefreshRunnable implements Runnable {
    final PurchaseHistoryListener listener;

    RefreshRunnable(PurchaseHistoryListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        // 属性の buildPages を参照
        listener.activity.buildPages();
    }
}
