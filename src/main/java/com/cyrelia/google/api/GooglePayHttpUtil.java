/*
 * Builds and posts the HTTP requests of the Google Play payment flow, handing each server reply
 * only to the caller's HttpCallBack, since no method returns a value. Partner, game, device and
 * token values are read from the shared SqSdkCommonDataRam singleton at call time. findOrder turns
 * a Play Billing Purchase into a JSON request, vertifyAndDiliver posts a verify string with uuid,
 * amount and currency, and sPay posts a form tagged with pway "googlepay".
 */
package com.cyrelia.google.api;

import android.content.Context;

import com.android.billingclient.api.Purchase;
import com.sq.sdk.tool.util.SQContextWrapper;
import com.sq.sdk.tool.util.SqDeviceUtil;
import com.sq.sdk.tool.util.SqLogUtil;
import com.cyrelia.common.data.bean.SqInfoBean;
import com.cyrelia.common.data.bean.BelvaZoConfigBean;
import com.cyrelia.common.data.disk.DevManager;
import com.cyrelia.common.data.disk.SpUserInfo;
import com.cyrelia.common.data.external.SqSdkCommonDataRam;
import com.cyrelia.common.net.UrlSqPlatform;
import com.cyrelia.common.net.base.FormRequestBuilder;
import com.cyrelia.common.net.base.HttpCallBack;
import com.cyrelia.common.net.sq.Response;
import com.cyrelia.common.net.sq.SqRequestBean;
import com.cyrelia.google.payway.googlepay.GpVertifyUtil;

/**
 * 谷歌支付相关的http请求方法
 */
public class GooglePayHttpUtil {

    /**
     * orderGen is appended directly to URL_VERTIFY_PAY, so it becomes the tail of the endpoint
     * path rather than a body parameter.
     */
    public static void vertifyAndDiliver(final Context activity, String orderGen, String uuid, String paid, String cny, String verifyStr, final HttpCallBack<Response> listener) {
        SqLogUtil.i("vertifyAndDiliver");
        // Uses the form builder and leaves useCommonParams at the builder's default, unlike sPay
        // below, which turns it off.
        SqRequestBean.builder()
                .addParam("verify", verifyStr)
                .addParam("uuid", uuid)
                .addParam("money", paid)
                .addParam("currency", cny)
                .build().post(UrlSqPlatform.URL_VERTIFY_PAY + orderGen, listener);
    }

    public static void sPay(Context activity, String sOrderId, final HttpCallBack<Response> httpCallBack) {
        SqLogUtil.i("s pay start");
        // The stored user info must be non-null here, because getToken is called on it without a
        // check.
        SpUserInfo spUserInfo = SqSdkCommonDataRam.getInstance().getUserInfo();
        // Current time in whole seconds as a string, for example 1700000123456 ms / 1000 gives
        // "1700000123".
        String time = (System.currentTimeMillis() / 1000) + "";
        BelvaZoConfigBean belvaZoConfigBean = SqSdkCommonDataRam.getInstance().getBelvaZoConfig();
        FormRequestBuilder<Response> formRequestBuilder = SqRequestBean.builder();
        // Turning common params off means only the fields listed below are sent, which is why pid,
        // gid, dev, os and token are added by hand.
        formRequestBuilder.useCommonParams(false);
        formRequestBuilder
                .addParam("pid", belvaZoConfigBean.getPartner())
                .addParam("gid", belvaZoConfigBean.getGameId())
                .addParam("dev", DevManager.getDev())
                .addParam("os", DevManager.getOS())
                .addParam("time", time)
                .addParam("timezone", SqDeviceUtil.getCurrentTimeZone())
                .addParam("country", SqDeviceUtil.getCountry(SQContextWrapper.getApplicationContext()))
                .addParam("token", spUserInfo.getToken())
                .addParam("locale", SqDeviceUtil.getLocalLanguage(activity))
                .addParam("moid", sOrderId) //sq生产的订单号
                .addParam("pway", "googlepay")
                .build().post(UrlSqPlatform.URL_S_ORDER, httpCallBack);
    }

    /**
     * Unlike sPay, findOrder sends a JSON body, and its "time" is the purchase's own timestamp in
     * milliseconds from Play Billing, not the current time in seconds.
     */
    public static void findOrder(Context activity, Purchase purchase, final HttpCallBack<Response> httpRequestCallBack) {
        SqLogUtil.e("提供订单参数和玩家信息到后端,开始请求返回uuid和paid");
        BelvaZoConfigBean belvaZoConfig = SqSdkCommonDataRam.getInstance().getBelvaZoConfig();
        SqInfoBean sqInfoBean = SqSdkCommonDataRam.getInstance().getSqInfo();
        SpUserInfo userinfo = SqSdkCommonDataRam.getInstance().getUserInfo();
        // The verify value is derived from the whole Purchase by
        // GpVertifyUtil.generateVertifyStrFindOrder.
        SqRequestBean.jsonBuilder()
                .addParam("pid", belvaZoConfig.getPartner())
                .addParam("gid", belvaZoConfig.getGameId())
                .addParam("locale", SqDeviceUtil.getLocalLanguage(activity))
                .addParam("timezone", SqDeviceUtil.getCurrentTimeZone())
                .addParam("pway", "googlepay")
                .addParam("sversion", sqInfoBean.sdkVersion)
                .addParam("dev", DevManager.getDev())
                .addParam("token", userinfo.getToken())
                .addParam("time", String.valueOf(purchase.getPurchaseTime()))
                .addParam("verify", GpVertifyUtil.generateVertifyStrFindOrder(purchase))
                .build().post(UrlSqPlatform.URL_SDK_FINDORDER, httpRequestCallBack);

    }

}
