/*
 * Receives the result of the Play purchase that OrderCallback starts. A completed purchase is
 * passed to handlePayPurchase. A purchase error or a lost billing connection is logged as a
 * statistics event and reported to the pay listener as a failure.
 */
package com.cyrelia.google.payway.googlepay;

import com.android.billingclient.api.Purchase;
import com.cyrelia.media.statistics.event.helper.SdkStatisticHelper;

class GpOrderListener implements GooglePayHelper.IOrderListener {
    final OrderCallback orderCallback;

    GpOrderListener(OrderCallback orderCallback) {
        this.orderCallback = orderCallback;
    }

    public void onSuccess(Purchase purchase) {
        SdkStatisticHelper.sendEvent(true, "g_order_gp_succ");
        this.orderCallback.payWay.handlePayPurchase(purchase);
    }

    public void onFail(String errorMsg) {
        SdkStatisticHelper.sendEvent(true, "g_order_gp_fail");
        this.orderCallback.payWay.mPayListener.payFail(errorMsg);
    }

    public void onConnectedFail() {
        SdkStatisticHelper.sendEvent(true, "g_order_gp_fail");
        this.orderCallback.payWay.mPayListener.payFail("gp支付链接失败");
    }
}
