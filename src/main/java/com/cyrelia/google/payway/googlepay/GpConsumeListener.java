package com.cyrelia.google.payway.googlepay;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;
import com.sq.sdk.tool.util.SqLogUtil;

/**
 * Consumes on Play first. On response code OK it then has SqPayHelper deliver saved orders; any
 * other code reports a consumption failure.
 */
class GpConsumeListener implements ConsumeResponseListener {
    final GpOrderListener orderListener;

    GpConsumeListener(GpOrderListener orderListener) {
        this.orderListener = orderListener;
    }

    public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            SqLogUtil.i("gp消耗订单成功");
            this.orderListener.orderCallback.payWay.getSqPayHelper().consumeOrders(new ConsumedOrderListener(this));
        } else {
            if (this.orderListener.orderCallback.payWay.mPayListener != null) {
                this.orderListener.orderCallback.payWay.mPayListener.payFail("消耗失败");
            }

        }
    }
}
