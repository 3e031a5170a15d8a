/* Stand-in for Google Play billing's client helper: IabHelper (no store is reached). */
package com.zalbezo.gp.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Google Play billing. Setup succeeds; the inventory holds only purchases made here and not yet
 * consumed, and the details of the asked skus that the store's catalogue holds (empty unless a test
 * has added products with {@link #addSkuDetails}). A purchase flow answers unpaid (the user
 * cancelled, no purchase), unless a test has set the next purchase with {@link #setNextPurchase};
 * consuming succeeds for a purchase made here.
 */
public class IabHelper {
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

    private static Purchase sNextPurchase = null;
    private static final Map<String, SkuDetails> sCatalogue = new HashMap<String, SkuDetails>();
    private final Map<String, Purchase> owned = new HashMap<String, Purchase>();

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    /**
     * Context and key are ignored, so there is no signature check, unlike IabHelper, which
     * verifies purchases with the key.
     */
    public IabHelper(Context context, String base64PublicKey) {
    }

    /** Test only: the next purchase flow pays and answers with this purchase. */
    public static synchronized void setNextPurchase(Purchase purchase) {
        sNextPurchase = purchase;
    }

    /** Test only: the store sells this product. */
    public static synchronized void addSkuDetails(SkuDetails details) {
        sCatalogue.put(details.getSku(), details);
    }

    /**
     * Answers at once; IabHelper binds the billing service and answers later.
     */
    public void startSetup(OnIabSetupFinishedListener listener) {
        listener.onIabSetupFinished(new IabResult(0, "Setup successful."));
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        queryInventoryAsync(false, null, listener);
    }

    /**
     * No set-up check; IabHelper throws IllegalStateException before setup.
     */
    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus,
                                    QueryInventoryFinishedListener listener) {
        Map<String, SkuDetails> details = new HashMap<String, SkuDetails>();
        synchronized (IabHelper.class) {
            for (String sku : querySkuDetails && moreSkus != null ? moreSkus : new ArrayList<String>()) {
                if (sCatalogue.containsKey(sku)) {
                    details.put(sku, sCatalogue.get(sku));
                }
            }
        }
        listener.onQueryInventoryFinished(new IabResult(0, "Inventory refresh successful."),
                new Inventory(new HashMap<String, Purchase>(owned), details));
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener) {
        Purchase purchase;
        synchronized (IabHelper.class) {
            purchase = sNextPurchase;
            sNextPurchase = null;
        }
        if (purchase == null) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
        } else {
            owned.put(purchase.getSku(), purchase);
            listener.onIabPurchaseFinished(new IabResult(0, "Success"), purchase);
        }
    }

    /** The flow answers at once, so no activity result is the helper's. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
        if (owned.remove(purchase.getSku()) != null) {
            listener.onConsumeFinished(purchase, new IabResult(0, "Successful consume of sku " + purchase.getSku()));
        } else {
            listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED,
                    "Error consuming sku " + purchase.getSku()));
        }
    }

    public void dispose() {
        owned.clear();
    }
}
