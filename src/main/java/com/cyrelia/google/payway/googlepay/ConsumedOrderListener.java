/*
 * Passes the result of SqPayHelper delivering saved orders, which runs after Play consumption
 * succeeds, to the pay listener of the GooglePayWay reached through the listener chain.
 */
package com.cyrelia.google.payway.googlepay;

class ConsumedOrderListener implements SqPayHelper.OnConsumeOrderListener {
    final GpConsumeListener consumeListener;

    ConsumedOrderListener(GpConsumeListener consumeListener) {
        this.consumeListener = consumeListener;
    }

    /**
     * The delivery code is ignored and any success reports payment success; the listener is
     * null-checked because GooglePayWay sets it only in pay().
     */
    public void consumeSuccess(int code) {
        if (this.consumeListener.orderListener.orderCallback.payWay.mPayListener != null) {
            this.consumeListener.orderListener.orderCallback.payWay.mPayListener.paySuccess("支付成功");
        }

    }

    public void consumeFail() {
        if (this.consumeListener.orderListener.orderCallback.payWay.mPayListener != null) {
            this.consumeListener.orderListener.orderCallback.payWay.mPayListener.payFail("支付失败");
        }

    }

    /**
     * An empty delivery result is reported the same way as a failure.
     */
    public void consumeNull() {
        if (this.consumeListener.orderListener.orderCallback.payWay.mPayListener != null) {
            this.consumeListener.orderListener.orderCallback.payWay.mPayListener.payFail("支付失败");
        }

    }
}
