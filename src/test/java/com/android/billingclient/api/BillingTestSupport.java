package com.android.billingclient.api;

/**
 * Test-only seam for the Play Billing stand-in (stubs/com/android/billingclient/api). By default
 * every purchase flow ends not paid (USER_CANCELED, no purchases). A test that wants a purchase to
 * end paid calls {@code BillingTestSupport.setPaid(true)} before launching the flow, and
 * {@code BillingTestSupport.reset()} in its @After, since the setting is static.
 * It lies in the stand-in's package because the switch is package-private: main code and the
 * stubs can't set it.
 */
public final class BillingTestSupport {

    private BillingTestSupport() {
    }

    /** true: purchase flows end paid (OK, one Purchase per product); false: not paid. */
    public static void setPaid(boolean paid) {
        BillingClient.testPurchasesPaid = paid;
    }

    /** Back to the default: purchase flows end not paid. */
    public static void reset() {
        setPaid(false);
    }
}
