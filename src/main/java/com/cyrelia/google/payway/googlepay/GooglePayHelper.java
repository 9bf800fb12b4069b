/*
 * Keeps one Play BillingClient per process and sends every request through safeExecuteRequest,
 * which connects first when the client is not ready. orderGP records its listener, looks up the
 * product and caches its SkuDetails, then launches the purchase flow from the last activity given
 * to getInstance. The purchase result comes back through the PurchasesUpdatedListener set in the
 * constructor and goes to that recorded listener. consumePurchase takes the same connect-then-run
 * path and turns a failed connection into a SERVICE_DISCONNECTED consume answer.
 */
package com.cyrelia.google.payway.googlepay;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.sq.sdk.tool.util.SqLogUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Wraps the Play BillingClient: connection, owned purchases, product lookup, the purchase flow
 * and consumption. Callbacks arrive on the main thread.
 */
public class GooglePayHelper {
    private static final String TAG = "GooglePayHelper";
    /**
     * Created once; the client inside it is built from the application context, so it is not tied
     * to any activity.
     */
    private static GooglePayHelper sInstance;

    private final BillingClient mBillingClient;
    /**
     * Set only when getInstance receives an Activity and null until then; launchBillingFlow in
     * orderGP starts the flow from it.
     */
    private Activity mActivity;
    /**
     * The listener of the latest orderGP; it gets the purchase flow result, and a failed product
     * lookup while that order goes on.
     */
    private IOrderListener mOrderListener;
    /**
     * Keyed by sku and filled by querySkuDetails, so orderGP can pass the SkuDetails object to the
     * billing flow; each successful lookup overwrites its entry, and entries are never removed.
     */
    private final Map<String, SkuDetails> mSkuDetails = new HashMap<>();

    private GooglePayHelper(Context context) {
        mBillingClient = BillingClient.newBuilder(context.getApplicationContext())
                .setListener(new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                        // The field is read once, so all branches below report to the same
                        // listener.
                        IOrderListener listener = mOrderListener;
                        if (listener == null) {
                            SqLogUtil.w(TAG, "no order waits for this purchase result");
                        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                                && purchases != null && !purchases.isEmpty()) {
                            // Only the first purchase in the list is reported; an update carrying
                            // two purchases calls onSuccess once, with the first.
                            listener.onSuccess(purchases.get(0));
                        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                            listener.onFail("用户取消支付");
                        } else {
                            // Every other case ends here, including an OK code with a null or
                            // empty list, and the code and debug message are passed on.
                            listener.onFail("支付失败: " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
                        }
                    }
                })
                .enablePendingPurchases()
                .build();
    }

    /**
     * The activity passed last is the one the purchase flow starts from.
     */
    public static synchronized GooglePayHelper getInstance(Context context) {
        if (sInstance == null) {
            // Built only from the first context; later calls update mActivity only.
            sInstance = new GooglePayHelper(context);
        }
        if (context instanceof Activity) {
            sInstance.mActivity = (Activity) context;
        }
        return sInstance;
    }

    public void startServiceConnection(final Runnable ok, final IServiceConnectionListener listener) {
        // Each call registers a new state listener, and the setup result is reported to it.
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    ok.run();
                } else {
                    SqLogUtil.e(TAG, "connect failed: " + billingResult.getResponseCode());
                    // On failure the request in ok never runs; only listener is told.
                    listener.onConnectedFail();
                }
            }
        });
    }

    /**
     * Runs the request now when connected, else after connecting.
     */
    public void safeExecuteRequest(Runnable request, IServiceConnectionListener listener) {
        // isReady is false before the first connection and after a disconnect, and in both cases
        // the request waits for a new connection.
        if (mBillingClient.isReady()) {
            request.run();
        } else {
            startServiceConnection(request, listener);
        }
    }

    public Purchase.PurchasesResult queryPurchases() {
        // Returns only in-app (INAPP) purchases; subscriptions are not queried.
        return mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
    }

    /**
     * Price and currency of the product. A product not for sale ends the current order (if any)
     * through its listener's onFail; the listener given here is not called then.
     */
    public void querySkuDetails(final String sku, final IQuerySkuDetailListener listener) {
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(Collections.singletonList(sku))
                .setType(BillingClient.SkuType.INAPP)
                .build();
        mBillingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                // A non-OK code, a null list, or a list without the requested sku all fall through
                // to the failure path below.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                    for (SkuDetails details : skuDetailsList) {
                        if (sku.equals(details.getSku())) {
                            // The details are cached before onSuccess so the caller can read them
                            // from mSkuDetails inside its callback.
                            mSkuDetails.put(sku, details);
                            listener.onSuccess(details.getPrice(), details.getPriceCurrencyCode());
                            return;
                        }
                    }
                }
                SqLogUtil.e(TAG, "商品查询失败: " + sku + ", code " + billingResult.getResponseCode());
                // The failure goes to the listener of the latest orderGP, not to the listener
                // passed here, and nobody is told when no order is pending.
                if (mOrderListener != null) {
                    mOrderListener.onFail("商品查询失败: " + sku);
                }
            }
        });
    }

    /**
     * Looks the product up, then starts the Play purchase flow from the current activity; the
     * result goes to listener.
     */
    public void orderGP(final String sku, final IOrderListener listener) {
        // Stored before connecting so both the purchase result and a failed lookup can reach it; a
        // later orderGP replaces it.
        mOrderListener = listener;
        safeExecuteRequest(new Runnable() {
            @Override
            public void run() {
                querySkuDetails(sku, new IQuerySkuDetailListener() {
                    @Override
                    public void onSuccess(String price, String currency) {
                        // The details were put in the map just before onSuccess ran, so get(sku)
                        // returns them.
                        BillingFlowParams params = BillingFlowParams.newBuilder().setSkuDetails(mSkuDetails.get(sku)).build();
                        // launchBillingFlow only opens the Play screen; the purchase outcome
                        // arrives later in onPurchasesUpdated.
                        BillingResult result = mBillingClient.launchBillingFlow(mActivity, params);
                        // Only a failure to open the flow is reported here.
                        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                            listener.onFail("拉起支付失败: " + result.getResponseCode() + " " + result.getDebugMessage());
                        }
                    }
                });
            }
        }, new IServiceConnectionListener() {
            @Override
            public void onConnectedFail() {
                listener.onConnectedFail();
            }
        });
    }

    /**
     * Consumes the purchase on Play. The local record is dropped by SqPayHelper on delivery, not
     * here.
     */
    public void consumePurchase(final Purchase purchase, String uuid, final ConsumeResponseListener listener) {
        SqLogUtil.i(TAG, "consume " + purchase.getOrderId() + ", uuid " + uuid);
        // A consume identifies the purchase only by its token, so the params can be built before
        // connecting.
        final ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
        safeExecuteRequest(new Runnable() {
            @Override
            public void run() {
                mBillingClient.consumeAsync(params, listener);
            }
        }, new IServiceConnectionListener() {
            @Override
            public void onConnectedFail() {
                // A failed connection is reported through the same consume listener as a
                // SERVICE_DISCONNECTED result with the purchase token, so callers handle a single
                // path.
                listener.onConsumeResponse(BillingResult.newBuilder()
                        .setResponseCode(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED).build(), purchase.getPurchaseToken());
            }
        });
    }

    public interface IServiceConnectionListener {
        void onConnectedFail();
    }

    public interface IQuerySkuDetailListener {
        void onSuccess(String price, String currency);
    }

    public interface IOrderListener {
        void onSuccess(Purchase purchase);

        void onFail(String msg);

        void onConnectedFail();
    }
}
