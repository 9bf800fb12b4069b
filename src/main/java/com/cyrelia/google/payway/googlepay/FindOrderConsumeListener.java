/*
 * Turns the Play consume answer for a purchase found through FindOrderSkuDetailListener into a
 * final pay result: after a successful consume, every saved purchase goes to server delivery
 * before the pay way's listener is told.
 */
package com.cyrelia.google.payway.googlepay;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;
import com.sq.sdk.tool.util.SqLogUtil;

/**
 * Consume result after FindOrderSkuDetailListener. On response code OK SqPayHelper delivers the
 * saved purchases and the pay way's current listener gets the outcome; any other code reports a
 * consumption failure.
 */
class FindOrderConsumeListener implements ConsumeResponseListener {
    /**
     * The listener that started this consume; its uuid is logged, and its findOrderCallback leads
     * to the pay way.
     */
    final FindOrderSkuDetailListener skuDetailListener;

    FindOrderConsumeListener(FindOrderSkuDetailListener skuDetailListener) {
        this.skuDetailListener = skuDetailListener;
    }

    public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
        // The pay way is resolved once, but mPayListener is read only when each callback runs, so
        // it reaches whichever listener is set at that moment.
        final GooglePayWay payWay = this.skuDetailListener.findOrderCallback.payWay;
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            SqLogUtil.i("gp消耗订单成功: " + this.skuDetailListener.uuid);
            payWay.getSqPayHelper().consumeOrders(new SqPayHelper.OnConsumeOrderListener() {
                @Override
                public void consumeSuccess(int code) {
                    if (payWay.mPayListener != null) {
                        payWay.mPayListener.paySuccess("支付成功");
                    }
                }

                @Override
                public void consumeFail() {
                    if (payWay.mPayListener != null) {
                        payWay.mPayListener.payFail("支付失败");
                    }
                }

                @Override
                public void consumeNull() {
                    consumeFail();
                }
            });
        } else if (payWay.mPayListener != null) {
            payWay.mPayListener.payFail("消耗失败");
        }
    }
}
