/*
 * Runs the Google Play payment channel. init connects billing and replays pending purchases
 * through queryPurchases, handleMultiPurchases and handleOnePurchase, settling each one with
 * completeOrder. pay also replays pending purchases, then creates a backend order, and the new
 * purchase returns through OrderCallback and GpOrderListener to handlePayPurchase and
 * completeNormalOrder. Every step shares the pay_sku preferences, which map each SKU to its order
 * uuid and keep one PAID value. init must run before pay, because the helpers are created there.
 */
package com.cyrelia.google.payway.googlepay;

import android.app.Activity;
import android.content.Intent;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.sq.sdk.tool.app.SqThreadHelper;
import com.sq.sdk.tool.util.SpUtils;
import com.sq.sdk.tool.util.SqLogUtil;
import com.cyrelia.common.data.bean.OrderBean;
import com.cyrelia.common.data.bean.SqPayBean;
import com.cyrelia.common.net.base.HttpCallBack;
import com.cyrelia.common.net.sq.Response;
import com.cyrelia.common.pay_api.BasePayWay;
import com.cyrelia.common.ui.dialog.LoadingDialogManager;
import com.cyrelia.google.api.GooglePayHttpUtil;
import com.cyrelia.google.database.bean.PurchaseBean;
import com.cyrelia.google.database.observer.PurchaseObservable;
import com.cyrelia.media.statistics.event.helper.SdkStatisticHelper;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GooglePayWay extends BasePayWay {
    private final String TAG = "GooglePayWay";

    /**
     * Inside this file the keys are SKUs, each mapped to an order uuid, plus one PAID entry that
     * each new lookup overwrites.
     */
    public static final String SP_FILE_NAME = "pay_sku";//sp对象的文件名
    /**
     * Assigned in init; pay and all purchase callbacks dereference it, so they depend on init
     * having run.
     */
    GooglePayHelper mHelper;
    private SqPayHelper mSqPayHelper;
    private Activity mContext;
    SpUtils mSpUtils;
    /**
     * Recreated on each pay call to post results to the UI thread; it stays null until the first
     * pay, so most callbacks check it before use.
     */
    BasePayWay.PayListener mPayListener;

    public GooglePayWay() {
        mSpUtils = SpUtils.getInstance();
    }

    /**
     * Does nothing; pending purchases are handled through queryPurchases, which init and pay call.
     */
    @Override
    public void queryInventoryAndDiliver() {

    }

    /**
     * Drives the walk over the purchase list one purchase at a time. With three purchases, success
     * at index 0 handles index 1, then index 2, and success at index 2 calls
     * finishCallback.onSuccess. The first failure calls finishCallback.onFail, and the remaining
     * purchases are not handled.
     */
    HandleOnePurchaseCallback handleOnePurchaseCallback = new HandleOnePurchaseCallback() {
        @Override
        public void onSuccess(List<Purchase> purchases, int index, HandleMultiPurchaseCallback finishCallback) {
            // The shared cursor moves before the bound check, so it always holds the index handled
            // next.
            handleMultiPurchasesIndex = index + 1;
            if (handleMultiPurchasesIndex < purchases.size()) {
                handleOnePurchase(purchases, handleMultiPurchasesIndex, purchases.get(handleMultiPurchasesIndex), handleOnePurchaseCallback, finishCallback);
            } else {
                finishCallback.onSuccess();
            }
        }

        @Override
        public void onFail(HandleMultiPurchaseCallback finishCallback) {
            finishCallback.onFail();
        }
    };

    @Override
    public void init(final Activity context, InitListener initListener) {
        // Wraps the caller's listener so that both outcomes reach it on the UI thread, whichever
        // thread the billing or query callbacks run on.
        final InitListener initListenerWrapper = new InitListener() {
            @Override
            public void initSuccess() {
                SqThreadHelper.postRunInUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SqLogUtil.d("GoolePayWay初始化成功");
                        initListener.initSuccess();
                    }
                });
            }

            @Override
            public void initFail(final String errMsg) {
                SqThreadHelper.postRunInUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SqLogUtil.d("GoolePayWay初始化失败");
                        initListener.initFail(errMsg);
                    }
                });
            }
        };
        super.init(context, initListenerWrapper);
        mContext = context;
        // Both helpers must exist before the connection starts, because the query run on success
        // uses them.
        mSqPayHelper = SqPayHelper.getInstance(mContext);
        mHelper = GooglePayHelper.getInstance(mContext);
        // Init succeeds only after the pending-purchase replay finishes; a working connection with
        // a failed replay still reports initFail.
        Runnable startOk = new Runnable() {
            @Override
            public void run() {
                queryPurchases(initListenerWrapper);
            }
        };

        mHelper.startServiceConnection(startOk, new GooglePayHelper.IServiceConnectionListener() {
            @Override
            public void onConnectedFail() {
                SdkStatisticHelper.sendEvent(true, "g_init_connect_fail");
                initListenerWrapper.initFail("初始化链接失败");
            }
        });
    }

    @Override
    public void pay(SqPayBean sqPayBean, final OrderBean orderBean, final PayListener payListener) {
        // Replaced on each call, so every later result, including results from purchase callbacks,
        // goes to the most recent caller, posted on the UI thread.
        mPayListener = new PayListener() {
            @Override
            public void paySuccess(final String msg) {
                SqThreadHelper.postRunInUiThread(new Runnable() {
                    @Override
                    public void run() {
                        payListener.paySuccess(msg);
                    }
                });
            }

            @Override
            public void payFail(final String msg) {
                SqThreadHelper.postRunInUiThread(new Runnable() {
                    @Override
                    public void run() {
                        payListener.payFail(msg);
                    }
                });
            }
        };

        SdkStatisticHelper.sendEvent(true, "g_spay_start");
        // The dialog stays up until OrderCallback receives the backend response.
        LoadingDialogManager.getInstance().showLoading(mContext);
        // Pending purchases are replayed first, and the new order waits until that replay reports
        // back.
        queryPurchases(new InitListener() {
            @Override
            public void initSuccess() {
                handleSpay(orderBean);
            }

            @Override
            public void initFail(String msg) {
                //无论成败都要下单
                handleSpay(orderBean);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Creates the backend order for this OrderBean; OrderCallback continues the flow with the
     * response.
     */
    private void handleSpay(OrderBean orderBean) {
        GooglePayHttpUtil.sPay(mContext, orderBean.getMOrderId(), new OrderCallback(this, orderBean));
    }

    /**
     * Handles a purchase returned by the Play flow. PURCHASED and UNSPECIFIED_STATE both count as
     * paid, an acknowledged purchase is ignored without calling the listener, and any other state,
     * such as PENDING, reports failure. When no uuid is stored for the SKU, the backend is asked
     * for one through FindOrderCallback, which then calls completeNormalOrder itself.
     */
    final void handlePayPurchase(Purchase purchase) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED ||
                purchase.getPurchaseState() == Purchase.PurchaseState.UNSPECIFIED_STATE) {
            if (!purchase.isAcknowledged()) {
                SqLogUtil.i("未消耗订单: " + purchase);
                if (mSpUtils.getString(SP_FILE_NAME, purchase.getSku()) == null) {
                    GooglePayHttpUtil.findOrder(mContext, purchase, new FindOrderCallback(this, purchase));
                } else {
                    completeNormalOrder(purchase);
                }
            }
        } else if (mPayListener != null) {
            mPayListener.payFail("支付失败");
        }
    }

    /**
     * Queries Play purchases once the helper has a connection and reports through initListener. It
     * succeeds on a null or empty list, or when every pending purchase was settled. It fails on a
     * non-OK response code, a failed replay or a lost connection.
     */
    private void queryPurchases(final InitListener initListener) {
        Runnable queryOk = new Runnable() {
            @Override
            public void run() {
                SdkStatisticHelper.sendEvent(true, "g_init_query_product");
                Purchase.PurchasesResult purchasesResult = mHelper.queryPurchases();
                int resultCode = purchasesResult.getBillingResult().getResponseCode();
                if (resultCode == BillingClient.BillingResponseCode.OK) {
                    List<Purchase> purchases = purchasesResult.getPurchasesList();
                    // A null or empty list skips the walk, which also keeps handleMultiPurchases
                    // from reading element 0 of an empty list.
                    if (purchases != null && purchases.size() > 0) {
                        SdkStatisticHelper.sendEvent(true, "g_init_query_not_empty");
                        handleMultiPurchases(purchases, new HandleMultiPurchaseCallback() {
                            @Override
                            public void onSuccess() {
                                SdkStatisticHelper.sendEvent(true, "g_init_succ");
                                SqLogUtil.i("补单成功，gp支付初始化成功");
                                initListener.initSuccess();
                            }

                            @Override
                            public void onFail() {
                                SdkStatisticHelper.sendEvent(true, "g_init_fail");
                                SqLogUtil.i("补单失败，gp支付初始化失败");
                                initListener.initFail("补单失败");
                            }
                        });
                    } else {
                        SdkStatisticHelper.sendEvent(true, "g_init_query_empty");
                        SqLogUtil.i("无需补单，初始化成功");
                        initListener.initSuccess();
                    }
                } else {
                    SdkStatisticHelper.sendEvent(true, "g_init_query_fail");
                    initListener.initFail("调用GP初始化失败");
                }
            }
        };

        // If the helper reports a connection failure, initFail is sent and the query is not run.
        mHelper.safeExecuteRequest(queryOk, new GooglePayHelper.IServiceConnectionListener() {
            @Override
            public void onConnectedFail() {
                SdkStatisticHelper.sendEvent(true, "g_init_connect_fail");
                initListener.initFail("查询商品并消耗时链接失败");
            }
        });
    }

    /**
     * onSuccess carries the list and the current index so the walk can move on; onFail carries
     * only the final callback, because the walk stops at the first failure.
     */
    interface HandleOnePurchaseCallback {
        void onSuccess(List<Purchase> purchases, int index, HandleMultiPurchaseCallback finishCallback);

        void onFail(HandleMultiPurchaseCallback finishCallback);
    }

    /**
     * The final outcome of the whole walk over the purchase list.
     */
    interface HandleMultiPurchaseCallback {
        void onSuccess();

        void onFail();
    }

    /**
     * Cursor shared by handleMultiPurchases and handleOnePurchaseCallback; each new walk resets it
     * to 0.
     */
    private int handleMultiPurchasesIndex = 0;

    /**
     * The list must not be empty, as queryPurchases ensures, because element 0 is read without a
     * check.
     */
    private void handleMultiPurchases(List<Purchase> purchases, HandleMultiPurchaseCallback callback) {
        handleMultiPurchasesIndex = 0;
        handleOnePurchase(purchases, handleMultiPurchasesIndex, purchases.get(handleMultiPurchasesIndex), handleOnePurchaseCallback, callback);
    }

    /**
     * Settles one purchase and reports to callback. If a uuid is stored for the SKU, completeOrder
     * runs directly; if not, findOrder asks the backend first. A purchase in any other state is
     * skipped but reported as success, so the walk continues.
     */
    private void handleOnePurchase(final List<Purchase> purchases, final int index, final Purchase purchase, final HandleOnePurchaseCallback callback, final HandleMultiPurchaseCallback multiPurchaseCallback) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED ||
                purchase.getPurchaseState() == Purchase.PurchaseState.UNSPECIFIED_STATE) {
            final String sku = purchase.getSku();
            SqLogUtil.i("查询到的订单有: " + sku + ", 调用发货消耗掉，订单状态：" + purchase.getPurchaseState());
            final String uuid = mSpUtils.getString(SP_FILE_NAME, sku);
            if (uuid == null) {//如果uuid为null，而该订单未消耗，则一定是该订单没有成功下到37。
                SqLogUtil.i("本地订单号为空，走findOrder");
                SdkStatisticHelper.sendEvent(true, "g_find_order");
                // On state 0 the returned uuid and paid value are stored before completeOrder
                // runs, because completeOrder reads the uuid back from preferences.
                GooglePayHttpUtil.findOrder(mContext, purchase, new HttpCallBack<Response>() {
                    @Override
                    public void onRequestSuccess(Response response) {
                        if (response.getState() == 0) {
                            try {
                                SdkStatisticHelper.sendEvent(true, "g_find_order_succ");
                                JSONObject jsonObject = new JSONObject(response.getData());
                                String uuid = jsonObject.optString("uuid");
                                String paid = jsonObject.optString("paid");
                                mSpUtils.putString(GooglePayWay.SP_FILE_NAME, sku, uuid);
                                mSpUtils.putString(GooglePayWay.SP_FILE_NAME, "PAID", paid);
                                completeOrder(purchase, new InitFlagListener() {
                                    @Override
                                    public void callbackSuccess() {
                                        SqLogUtil.e("补单成功");
                                        callback.onSuccess(purchases, index, multiPurchaseCallback);
                                    }

                                    @Override
                                    public void callbackFail(String msg) {
                                        SqLogUtil.e("37补单失败: " + msg);
                                        callback.onFail(multiPurchaseCallback);
                                    }
                                });
                            } catch (JSONException e) {
                                e.printStackTrace();
                                callback.onFail(multiPurchaseCallback);
                            }
                        } else if (response.getState() == 30078 || response.getState() == 30004 || response.getState() == 20000) {
                            SqLogUtil.e("findOrder返回订单状态" + response.getState() + "，将在后面流程跳过消耗");
                            SdkStatisticHelper.sendEvent(true, "g_find_order_special");
                            completeOrder(purchase, new InitFlagListener() {
                                @Override
                                public void callbackSuccess() {
                                    SqLogUtil.e("补单成功");
                                    callback.onSuccess(purchases, index, multiPurchaseCallback);
                                }

                                @Override
                                public void callbackFail(String msg) {
                                    callback.onFail(multiPurchaseCallback);
                                }
                            });
                        } else {
                            SqLogUtil.e("findOrder失败了。状态码为: " + response.getState());
                            SdkStatisticHelper.sendEvent(true, "g_find_order_fail");
                            callback.onFail(multiPurchaseCallback);
                        }
                    }

                    @Override
                    public void onRequestError(String error) {
                        callback.onFail(multiPurchaseCallback);
                    }
                });
            } else {
                SqLogUtil.i("本地订单号不为空，走正常补单");
                completeOrder(purchase, new InitFlagListener() {
                    @Override
                    public void callbackSuccess() {
                        SqLogUtil.e("补单成功");
                        callback.onSuccess(purchases, index, multiPurchaseCallback);
                    }

                    @Override
                    public void callbackFail(String msg) {
                        callback.onFail(multiPurchaseCallback);
                    }
                });
            }
        } else {
            // Pending and any other state are left for a later query without stopping the walk.
            SqLogUtil.e("订单状态Pending,暂不处理,但回调成功");
            SdkStatisticHelper.sendEvent(true, "g_order_pending");
            callback.onSuccess(purchases, index, multiPurchaseCallback);
        }
    }

    /**
     * Finishes a purchase from the pay flow. It reads the SKU's uuid, fetches price and currency,
     * saves the order through SqPayHelper and then asks it to deliver saved orders. It consumes
     * the purchase on Play unless the delivery code is 30078 or 10002 or the purchase is already
     * acknowledged. In each case the outcome goes to mPayListener.
     */
    final void completeNormalOrder(Purchase purchase) {
        // Read once before the async calls, so saving and consuming use the same uuid.
        final String uuid = mSpUtils.getString(SP_FILE_NAME, purchase.getSku());
        mHelper.querySkuDetails(purchase.getSku(), new GooglePayHelper.IQuerySkuDetailListener() {
            @Override
            public void onSuccess(String price, String priceCurrencyCode) {
                mSqPayHelper.saveOrder(uuid, price, priceCurrencyCode, purchase, new SqPayHelper.OnSaveOrderListener() {
                    @Override
                    public void saveSuccess() {
                        mSqPayHelper.consumeOrders(new SqPayHelper.OnConsumeOrderListener() {
                            @Override
                            public void consumeSuccess(int code) {
                                // When the listener is null, this branch skips the Play
                                // consumption as well as the report.
                                if (mPayListener != null) {
                                    SqLogUtil.e("37发货成功，准备调起GP消耗");
                                    // These two codes are reported as paid, and the Play purchase
                                    // is left unconsumed.
                                    if (code == 30078 || code == 10002) {
                                        SqLogUtil.e("后端验证失败，错误码" + code + "，正常流程不走消耗");
                                        mPayListener.paySuccess("支付成功");
                                    } else {
                                        if (purchase.isAcknowledged()) {
                                            SqLogUtil.i("該商品已經消耗了");
                                            if (mPayListener != null) {
                                                mPayListener.paySuccess("支付成功");
                                            }
                                        } else {
                                            mHelper.consumePurchase(purchase, uuid, new ConsumeResponseListener() {
                                                @Override
                                                public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                                                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                                        SqLogUtil.e("37已发货成功，调起GP消耗已完成");
                                                        if (mPayListener != null) {
                                                            mPayListener.paySuccess("支付成功");
                                                        }
                                                    } else if (mPayListener != null) {
                                                        mPayListener.payFail("消耗失败");
                                                    }
                                                }
                                            });
                                        }
                                    }
                                }
                            }

                            @Override
                            public void consumeFail() {
                                if (mPayListener != null) {
                                    mPayListener.payFail("支付失败");
                                }

                            }

                            @Override
                            public void consumeNull() {
                                if (mPayListener != null) {
                                    mPayListener.paySuccess("不需要消耗");
                                }
                            }
                        });
                    }

                    @Override
                    public void noNeedSave() {
                    }
                });
            }
        });
    }

    /**
     * Replay counterpart of completeNormalOrder. It records the purchase as a PurchaseBean instead
     * of calling saveOrder, has SqPayHelper deliver, and then applies the same code and
     * acknowledgement rules before consuming on Play. The result goes to initFlagListener, which
     * either continues or stops the walk.
     */
    private void completeOrder(final Purchase purchase, final InitFlagListener initFlagListener) {
        SdkStatisticHelper.sendEvent(true, "g_sq_complete_order");
        final String uuid = mSpUtils.getString(SP_FILE_NAME, purchase.getSku());

        mHelper.querySkuDetails(purchase.getSku(), new GooglePayHelper.IQuerySkuDetailListener() {
            @Override
            public void onSuccess(String price, String priceCurrencyCode) {
                PurchaseBean purchaseBean = new PurchaseBean(uuid, price, priceCurrencyCode, purchase);
                PurchaseObservable.savePurchase(purchaseBean).execute();
                mSqPayHelper.consumeOrders(new SqPayHelper.OnConsumeOrderListener() {
                    @Override
                    public void consumeSuccess(int code) {
                        SdkStatisticHelper.sendEvent(true, "g_sq_complete_order_succ");
                        SqLogUtil.e("37发货成功，准备调起GP消耗: " + code);
                        if (code == 30078 || code == 10002) {
                            SqLogUtil.e("后端验证失败，错误码" + code + "，补单不走消耗");
                            initFlagListener.callbackSuccess();
                        } else {
                            // An acknowledged purchase counts as done without a consume call.
                            if (purchase.isAcknowledged()) {
                                initFlagListener.callbackSuccess();
                                SqLogUtil.i("該商品已經消耗了，不重複消耗");
                            } else {
                                mHelper.consumePurchase(purchase, uuid, new ConsumeResponseListener() {
                                    @Override
                                    public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                            initFlagListener.callbackSuccess();
                                            SqLogUtil.e("调用GP消耗成功");
                                        } else {
                                            initFlagListener.callbackFail("已发货调用GP消耗失败");
                                        }
                                    }
                                });
                            }
                        }
                    }

                    // A delivery failure fails this purchase and so stops the walk.
                    @Override
                    public void consumeFail() {
                        SdkStatisticHelper.sendEvent(true, "g_sq_complete_order_fail");
                        initFlagListener.callbackFail("未发货商品失败");
                    }

                    @Override
                    public void consumeNull() {
                        SdkStatisticHelper.sendEvent(true, "g_sq_complete_order_succ");
                        initFlagListener.callbackSuccess();
                    }
                });
            }
        });
    }

    /**
     * GpConsumeListener uses this to reach the SqPayHelper assigned in init.
     */
    SqPayHelper getSqPayHelper() {
        return mSqPayHelper;
    }
}
