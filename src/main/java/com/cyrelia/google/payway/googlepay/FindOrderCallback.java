/*
 * Handles the backend lookup for an unacknowledged purchase that had no stored order uuid. On
 * state 0 it stores the returned uuid under the purchase's SKU and the paid value under PAID, then
 * calls completeNormalOrder, which reads that uuid back from the same preferences file.
 */
package com.cyrelia.google.payway.googlepay;

import com.android.billingclient.api.Purchase;
import com.sq.sdk.tool.util.SqLogUtil;
import com.cyrelia.common.net.base.HttpCallBack;
import com.cyrelia.common.net.sq.Response;

import org.json.JSONException;
import org.json.JSONObject;

class FindOrderCallback implements HttpCallBack<Response> {
    final GooglePayWay payWay;
    final Purchase purchase;

    FindOrderCallback(GooglePayWay payWay, Purchase purchase) {
        this.payWay = payWay;
        this.purchase = purchase;
    }

    public void onRequestSuccess(Response response) {
        // A non-zero state or a JSON parse error ends here without calling the pay listener.
        if (response.getState() == 0) {
            try {
                JSONObject jsonObject = new JSONObject(response.getData());
                String uuid = jsonObject.optString("uuid");
                String paid = jsonObject.optString("paid");
                this.payWay.mSpUtils.putString(GooglePayWay.SP_FILE_NAME, this.purchase.getSku(), uuid);
                this.payWay.mSpUtils.putString(GooglePayWay.SP_FILE_NAME, "PAID", paid);
                this.payWay.completeNormalOrder(this.purchase);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * A request error is only logged, and the pay listener is not called.
     */
    public void onRequestError(String error) {
        SqLogUtil.e("请求后端返回订单号失败:" + error);
    }
}
