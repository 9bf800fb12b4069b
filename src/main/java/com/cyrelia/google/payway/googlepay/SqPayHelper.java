/*
 * Moves saved Play purchases from the local table to the server one request at a time. saveOrder
 * writes a purchase unless its token is already stored. consumeOrders loads every stored purchase
 * in insertion order, and deliver walks them by index, with each server answer starting the next
 * request and each accepted record deleted before moving on. A singleton holds the application
 * context used for these requests.
 */
package com.cyrelia.google.payway.googlepay;

import android.content.Context;

import com.android.billingclient.api.Purchase;
import com.cyrelia.common.net.base.HttpCallBack;
import com.cyrelia.common.net.sq.Response;
import com.cyrelia.google.api.GooglePayHttpUtil;
import com.cyrelia.google.database.bean.PurchaseBean;
import com.cyrelia.google.database.observer.PurchaseObservable;
import com.sq.sdk.tool.util.SqLogUtil;

import java.util.List;

/**
 * Delivers saved Play purchases to the server. A record stays in the database until the server
 * answers it as delivered (0), already delivered (30078) or not matching its order (10002).
 */
public class SqPayHelper {
    private static final String TAG = "SqPayHelper";
    /**
     * Created from the first context passed in; later contexts are ignored.
     */
    private static SqPayHelper sInstance;

    private final Context mContext;

    private SqPayHelper(Context context) {
        // The application context is kept, so the singleton holds no activity.
        mContext = context.getApplicationContext();
    }

    public static synchronized SqPayHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new SqPayHelper(context);
        }
        return sInstance;
    }

    /**
     * A purchase already saved is being handled by an earlier call: noNeedSave.
     */
    public void saveOrder(String uuid, String price, String currency, Purchase purchase, OnSaveOrderListener listener) {
        // The purchase token is the key; when it is already stored, nothing is written and only
        // noNeedSave is called.
        if (PurchaseObservable.hasPurchase(purchase.getPurchaseToken())) {
            SqLogUtil.i(TAG, "订单已保存: " + purchase.getOrderId());
            listener.noNeedSave();
            return;
        }
        // The new row gets the highest _id, so it is delivered after every record already waiting.
        PurchaseObservable.savePurchase(new PurchaseBean(uuid, price, currency, purchase)).execute();
        listener.saveSuccess();
    }

    /**
     * Delivers the saved purchases oldest first and stops at the first failure. consumeSuccess
     * gets the server state of the last (newest) one.
     */
    public void consumeOrders(OnConsumeOrderListener listener) {
        List<PurchaseBean> beans = PurchaseObservable.queryPurchases();
        if (beans.isEmpty()) {
            // With nothing stored, no request is sent.
            listener.consumeNull();
        } else {
            deliver(beans, 0, listener);
        }
    }

    private void deliver(final List<PurchaseBean> beans, final int index, final OnConsumeOrderListener listener) {
        // index is always valid: consumeOrders starts at 0 only for a non-empty list, and the
        // recursion continues only while index + 1 < size.
        final PurchaseBean bean = beans.get(index);
        final Purchase purchase = bean.getPurchase();
        // The verify string is the JSON of sku, token and orderId built by GpVertifyUtil.
        GooglePayHttpUtil.vertifyAndDiliver(mContext, purchase.getOrderId(), bean.getUuid(), bean.getPrice(), bean.getCurrency(),
                GpVertifyUtil.generateVertifyStr(purchase), new HttpCallBack<Response>() {
                    @Override
                    public void onRequestSuccess(Response response) {
                        int state = response.getState();
                        // States 0, 30078 and 10002 all count as handled; for example, three
                        // records answered 0, 30078 and 0 are all deleted and consumeSuccess gets
                        // 0. Any other state stops here and leaves this record and later ones for
                        // the next call.
                        if (state != 0 && state != 30078 && state != 10002) {
                            SqLogUtil.e(TAG, "发货失败: " + state + " " + response.getMessage());
                            listener.consumeFail();
                            return;
                        }
                        // The record is deleted before the next request, so a later failure does
                        // not send it again.
                        PurchaseObservable.deletePurchase(purchase.getPurchaseToken());
                        if (index + 1 < beans.size()) {
                            // The next request starts only from this callback, so requests never
                            // overlap.
                            deliver(beans, index + 1, listener);
                        } else {
                            listener.consumeSuccess(state);
                        }
                    }

                    @Override
                    public void onRequestError(String error) {
                        SqLogUtil.e(TAG, "发货请求失败: " + error);
                        // After a network error, this record and every later one stay stored and
                        // untried.
                        listener.consumeFail();
                    }
                });
    }

    public interface OnSaveOrderListener {
        void saveSuccess();

        void noNeedSave();
    }

    public interface OnConsumeOrderListener {
        void consumeSuccess(int code);

        void consumeFail();

        void consumeNull();
    }
}
