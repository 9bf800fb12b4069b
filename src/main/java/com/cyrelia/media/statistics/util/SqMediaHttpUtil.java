/*
 * Posts media-statistics requests through SqRequestBean and passes each reply to the caller's
 * callback. eventContorl sends only the OS to the track-control URL. getMediaEventConfig and
 * reportMediaEvent2SQ share a JSON device fingerprint of OS, OS version, brand, model and GAID.
 * reportMediaEvent2SQ adds the event code and value and posts to a URL supplied by the caller.
 */
package com.cyrelia.media.statistics.util;

import android.text.TextUtils;

import com.sq.sdk.tool.util.SqDeviceUtil;
import com.sq.sdk.tool.util.SqLogUtil;
import com.cyrelia.common.data.disk.DevManager;
import com.cyrelia.common.data.disk.SpGaidInfo;
import com.cyrelia.common.data.external.SqSdkCommonDataRam;
import com.cyrelia.common.net.base.HttpCallBack;
import com.cyrelia.common.net.base.JsonRequestBuilder;
import com.cyrelia.common.net.sq.Response;
import com.cyrelia.common.net.sq.SqRequestBean;
import com.cyrelia.media.statistics.SqMediaUrl;

/**
 * 媒体统计http请求工具
 */
public class SqMediaHttpUtil {
    /**
     * tracking event request.
     *
     * @param httpCallBack 回调
     */
    public static void eventContorl(HttpCallBack<Response> httpCallBack) {
        SqLogUtil.i("init track event request");
        // This request uses the form builder, while the other two methods in this class send JSON.
        SqRequestBean.builder()
                .addParam("os", DevManager.getOS()) // 操作系统(android/ios)
                .build().post(SqMediaUrl.getUrlSdkTrackControl(), httpCallBack);
    }

    /**
     * get media event config.
     *
     * @param httpCallBack 请求回调
     */
    public static void getMediaEventConfig(HttpCallBack<Response> httpCallBack) {
        SqLogUtil.i("get media event config");
        // When no GAID info is held, the identifier is sent as an empty string rather than being
        // left out.
        SpGaidInfo info = SqSdkCommonDataRam.getInstance().getGaidInfo();
        String gaid = "";
        if (info != null) {
            gaid = info.getGaid();
        }

        SqRequestBean.jsonBuilder()
                .addParam("os", DevManager.getOS()) // 操作系统(android/ios)
                .addParam("over", SqDeviceUtil.getOver()) // 操作系统版本号(5.0.1等)
                .addParam("brand", SqDeviceUtil.getBrand()) // 手机品牌
                .addParam("mode", SqDeviceUtil.getMode()) // 手机具体型号名
                .addParam("identifier", gaid) // GAID
                .build().post(SqMediaUrl.getUrlSdkMediaReportConfig(), httpCallBack);
    }

    /**
     * report media event to SQ
     *
     * @param url          Url
     * @param eventCode    媒体event
     * @param eventValue   媒体value
     * @param ext          扩展参数, 为空时不上报
     * @param httpCallBack 请求回调
     */
    public static void reportMediaEvent2SQ(
            String url, String eventCode, String eventValue, String ext,
            HttpCallBack<Response> httpCallBack) {

        SqLogUtil.i("get media event report to sq");
        SpGaidInfo info = SqSdkCommonDataRam.getInstance().getGaidInfo();
        String gaid = "";
        if (info != null) {
            gaid = info.getGaid();
        }

        // The builder is kept in a variable so that the optional ext field can be added before
        // build and post.
        JsonRequestBuilder<Response> builder = SqRequestBean.jsonBuilder()
                .addParam("os", DevManager.getOS()) // 操作系统(android/ios)
                .addParam("over", SqDeviceUtil.getOver()) // 操作系统版本号(5.0.1等)
                .addParam("brand", SqDeviceUtil.getBrand()) // 手机品牌
                .addParam("mode", SqDeviceUtil.getMode()) // 手机具体型号名
                .addParam("identifier", gaid) // GAID
                .addParam("event_code", eventCode) // 媒体event
                .addParam("event_value", eventValue); // 媒体value

        // TextUtils.isEmpty is true for both null and "", so in either case the ext key is omitted
        // entirely.
        if (!TextUtils.isEmpty(ext)) {
            builder.addParam("ext", ext) // 扩展参数
                    .build().post(url, httpCallBack);
        } else {
            builder.build().post(url, httpCallBack);
        }
    }

}
