// Stand-in for the in-app billing library's BillingProcessor. No store here: it answers unpaid.
// It owns no products, lists no prices, and a purchase ends in the handler's billing error.
// Only a test's own call to addPurchaseForTest makes it own (and report) a purchase.
package com.a.a.a.a;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class c_2 {
    /** BILLING_UNAVAILABLE */
    public static final int BILLING_UNAVAILABLE = 3;
    private static final Map<String, i> owned = new LinkedHashMap<String, i>();
    private final b_2 handler;

    /** IBillingHandler: a() history restored, a(code, e) billing error, a(sku, p) purchased, b() initialized */
    public interface b_2 {
        void a();

        void a(int responseCode, Throwable error);

        void a(String productId, i details);

        void b();
    }

    public static class Listing {
        /** price text */
        public String o;
    }

    /** For tests only: makes the billing stand-in own this purchase until it is consumed. */
    public static void addPurchaseForTest(String productId, String data, String signature) {
        owned.put(productId, new i(productId, data, signature));
    }

    /**
     * Context and license key are ignored, and the handler's b() is never called. The library's
     * BillingProcessor binds to the billing service and reports its initialization.
     */
    public c_2(Context context, String licenseKey, b_2 handler) {
        this.handler = handler;
    }

    /** listOwnedProducts */
    public List<String> e() {
        return new ArrayList<String>(owned.keySet());
    }

    /** getPurchaseTransactionDetails */
    public i e(String productId) {
        return owned.get(productId);
    }

    /** getPurchaseListingDetails: no store, so no listing */
    public Listing d(String productId) {
        return null;
    }

    /** consumePurchase */
    public boolean c(String productId) {
        return owned.remove(productId) != null;
    }

    /** purchase */
    public boolean a(Activity activity, String productId) {
        i purchase = owned.get(productId);
        if (purchase == null) {
            handler.a(BILLING_UNAVAILABLE, new IllegalStateException("Billing is not available"));
            return false;
        }
        handler.a(productId, purchase);
        return true;
    }

    /** handleActivityResult: the stand-in starts no purchase activity */
    public boolean a(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /** release: no service connection to close */
    public void c() {
    }
}
