/*
 * Posts the MyCard order request. It carries the same form fields as the Google Play sPay, with
 * pway set to "mycard" and the extra pdata value vt, and the reply goes to the caller's callback.
 */
package com.cyrelia.mycard.api;

import android.content.Context;

import com.sq.sdk.tool.util.SQContextWrapper;
import com.sq.sdk.tool.util.SqDeviceUtil;
import com.sq.sdk.tool.util.SqLogUtil;
import com.cyrelia.common.data.bean.BelvaZoConfigBean;
import com.cyrelia.common.data.disk.DevManager;
import com.cyrelia.common.data.disk.SpUserInfo;
import com.cyrelia.common.data.external.SqSdkCommonDataRam;
import com.cyrelia.common.net.UrlSqPlatform;
import com.cyrelia.common.net.base.FormRequestBuilder;
import com.cyrelia.common.net.base.HttpCallBack;
import com.cyrelia.common.net.sq.Response;
import com.cyrelia.common.net.sq.SqRequestBean;

/**
 * 充值相关的http请求
 */
@SuppressWarnings("WeakerAccess")
public class OfficialPayHttpUtil {

    /**
     * s支付
     */
    public static void sPay(Context activity, String sOrderId, String vt, final HttpCallBack<Response> httpCallBack) {
        SqLogUtil.i("s pay start");
        SpUserInfo spUserInfo = SqSdkCommonDataRam.getInstance().getUserInfo();
        // Current time in whole seconds as a string, for example 1700000123456 ms becomes
        // "1700000123".
        String time = (System.currentTimeMillis() / 1000) + "";
        BelvaZoConfigBean belvaZoConfigBean = SqSdkCommonDataRam.getInstance().getBelvaZoConfig();
        FormRequestBuilder<Response> formRequestBuilder = SqRequestBean.builder();
        // Common params are off, so pid, gid, dev, os and token have to be listed explicitly
        // below.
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
                .addParam("pway", "mycard")
                .addParam("pdata", vt)
                .build().post(UrlSqPlatform.URL_S_ORDER, httpCallBack);
    }

}
