/*
 * Handles the backend response to order creation. On state 0 it stores the order uuid under the
 * product id and the paid value under PAID, then launches the Play purchase for that product with
 * a GpOrderListener. Later steps read the uuid back using the purchase's SKU as the key, so it is
 * found only when the product id equals that SKU.
 */
package com.cyrelia.google.payway.googlepay;

import com.sq.sdk.tool.util.SqLogUtil;
import com.cyrelia.common.data.bean.OrderBean;
import com.cyrelia.common.net.base.HttpCallBack;
import com.cyrelia.common.net.sq.Response;
import com.cyrelia.common.ui.dialog.LoadingDialogManager;
import com.cyrelia.media.statistics.event.helper.SdkStatisticHelper;

import org.json.JSONException;
import org.json.JSONObject;

class OrderCallback implements HttpCallBack<Response> {
    final GooglePayWay payWay;
    final OrderBean orderBean;

    OrderCallback(GooglePayWay payWay, OrderBean orderBean) {
        this.payWay = payWay;
        this.orderBean = orderBean;
    }

    public void onRequestSuccess(Response response) {
        // The loading dialog shown in pay() is hidden first, whatever the outcome.
        LoadingDialogManager.getInstance().hideLoading();
        if (response.getState() != 0) {
            SdkStatisticHelper.sendEvent(true, "g_spay_fail");
            this.payWay.mPayListener.payFail("s层下单出错: " + response.getMessage());
        } else {
            SdkStatisticHelper.sendEvent(true, "37_order_success");
            // Stored before the Play flow starts, so the uuid is in place when the purchase comes
            // back.
            this.payWay.mSpUtils.putString(GooglePayWay.SP_FILE_NAME, this.orderBean.getProductId(), this.orderBean.getUuid());

            try {
                JSONObject jsonObject = new JSONObject(response.getData());
                String paid = jsonObject.optString("paid");
                this.payWay.mSpUtils.putString(GooglePayWay.SP_FILE_NAME, "PAID", paid);
            } catch (JSONException e) {
                // A malformed body only skips storing paid; the Play purchase still launches.
                e.printStackTrace();
            }

            SqLogUtil.d("解析返回数据: " + response.getData());
            SdkStatisticHelper.sendEvent(true, "gp_order");
            this.payWay.mHelper.orderGP(this.orderBean.getProductId(), new GpOrderListener(this));
        }
    }

    /**
     * A request error ends the pay attempt without opening Play.
     */
    public void onRequestError(String error) {
        LoadingDialogManager.getInstance().hideLoading();
        this.payWay.mPayListener.payFail("s层下单出错: " + error);
    }
}
