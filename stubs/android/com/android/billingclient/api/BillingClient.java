// Stand-in for Google Play Billing 3.x (com.android.billingclient:billing): BillingClient.
// Called members only. One "store" per process: the connection comes up, no product is for sale and
// no purchase is owned, unless a test's own call (the *ForTest hooks) sets a product, makes the next
// purchase flow pay, adds an owned purchase or makes consumption fail. Callbacks run on the main looper.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingClient {

    public @interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_UNAVAILABLE = 4;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface SkuType {
        String INAPP = "inapp";
    }

    private static final Map<String, SkuDetails> sProducts = new HashMap<>();
    private static final List<Purchase> sOwned = new ArrayList<>();
    private static boolean sPayNextFlow;
    private static boolean sConsumeFails;
    private static int sOrderSeq;

    /** Test hook: puts a product on sale. */
    public static synchronized void setProductForTest(String sku, String price, String currency) {
        sProducts.put(sku, new SkuDetails(sku, price, currency));
    }

    /** Test hook: the next launchBillingFlow ends in a paid purchase (otherwise the user cancels). */
    public static synchronized void payNextFlowForTest() {
        sPayNextFlow = true;
    }

    /** Test hook: the device owns an unconsumed purchase of sku. */
    public static synchronized Purchase addOwnedPurchaseForTest(String sku) {
        Purchase purchase = newPurchase(sku);
        sOwned.add(purchase);
        return purchase;
    }

    /** Test hook: consumeAsync answers ERROR while set. */
    public static synchronized void setConsumeFailsForTest(boolean fails) {
        sConsumeFails = fails;
    }

    private static Purchase newPurchase(String sku) {
        try {
            JSONObject json = new JSONObject()
                    .put("orderId", "GPA.0000-" + (++sOrderSeq) + "-" + System.nanoTime())
                    .put("productId", sku)
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", 0)
                    .put("purchaseToken", UUID.randomUUID().toString())
                    .put("acknowledged", false);
            return new Purchase(json.toString(), "");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static BillingResult result(int code, String msg) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(msg).build();
    }

    private final Handler mMain = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener mListener;
    private volatile boolean mReady;

    private BillingClient(PurchasesUpdatedListener listener) {
        mListener = listener;
    }

    public static Builder newBuilder(Context context) {
        // The context is ignored here; the real newBuilder keeps it, and the real build() rejects
        // a null one.
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener mListener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            mListener = listener;
            return this;
        }

        /**
         * A no-op here. The real build() throws unless enablePendingPurchases was called, so
         * leaving this call out would pass here but fail against Play Billing.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            // Builds even with a null listener, which the real builder rejects with an
            // IllegalArgumentException.
            return new BillingClient(mListener);
        }
    }

    public void startConnection(final BillingClientStateListener listener) {
        // Always reports OK on the next main-looper turn. The real client binds to the Play Store
        // service and can report errors or a disconnection.
        mMain.post(() -> {
            mReady = true;
            listener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
        });
    }

    public boolean isReady() {
        return mReady;
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!mReady) {
            return new Purchase.PurchasesResult(result(BillingResponseCode.SERVICE_DISCONNECTED, "not connected"), null);
        }
        synchronized (BillingClient.class) {
            return new Purchase.PurchasesResult(result(BillingResponseCode.OK, ""), new ArrayList<>(sOwned));
        }
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        final List<SkuDetails> found = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (String sku : params.getSkusList()) {
                if (sProducts.containsKey(sku)) {
                    found.add(sProducts.get(sku));
                }
            }
        }
        final int code = mReady ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED;
        mMain.post(() -> listener.onSkuDetailsResponse(result(code, ""), found));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!mReady) {
            return result(BillingResponseCode.SERVICE_DISCONNECTED, "not connected");
        }
        final String sku = params.mSkuDetails == null ? null : params.mSkuDetails.getSku();
        final Purchase purchase;
        synchronized (BillingClient.class) {
            if (sku == null || !sProducts.containsKey(sku)) {
                return result(BillingResponseCode.ITEM_UNAVAILABLE, "item unavailable");
            }
            for (Purchase owned : sOwned) {
                if (owned.getSku().equals(sku)) {
                    return result(BillingResponseCode.ITEM_ALREADY_OWNED, "item already owned");
                }
            }
            purchase = sPayNextFlow ? newPurchase(sku) : null;
            sPayNextFlow = false;
            if (purchase != null) {
                sOwned.add(purchase);
            }
        }
        mMain.post(() -> {
            if (purchase != null) {
                mListener.onPurchasesUpdated(result(BillingResponseCode.OK, ""), Collections.singletonList(purchase));
            } else {
                mListener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED, "no payment made"), null);
            }
        });
        return result(BillingResponseCode.OK, "");
    }

    public void consumeAsync(ConsumeParams params, final ConsumeResponseListener listener) {
        final String token = params.getPurchaseToken();
        int code = BillingResponseCode.ITEM_NOT_OWNED;
        synchronized (BillingClient.class) {
            if (!mReady) {
                code = BillingResponseCode.SERVICE_DISCONNECTED;
            } else if (sConsumeFails) {
                code = BillingResponseCode.ERROR;
            } else {
                for (Iterator<Purchase> it = sOwned.iterator(); it.hasNext(); ) {
                    if (it.next().getPurchaseToken().equals(token)) {
                        it.remove();
                        code = BillingResponseCode.OK;
                        break;
                    }
                }
            }
        }
        final BillingResult result = result(code, "");
        mMain.post(() -> listener.onConsumeResponse(result, token));
    }
}
