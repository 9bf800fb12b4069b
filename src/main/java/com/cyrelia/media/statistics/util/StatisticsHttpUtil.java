/*
 * Reports one SDK event, together with device metrics, to the statistics URL as a fire-and-forget
 * request. The server reply is only logged and never reaches the caller.
 */
package com.cyrelia.media.statistics.util;

import com.sq.sdk.tool.app.SqThreadHelper;
import com.sq.sdk.tool.util.MD5Util;
import com.sq.sdk.tool.util.SqDeviceUtil;
import com.sq.sdk.tool.util.SqLogUtil;
import com.sq.sdk.tool.util.TimeUtil;
import com.cyrelia.common.data.disk.DevManager;
import com.cyrelia.common.net.base.HttpCallBack;
import com.cyrelia.common.net.sq.Response;
import com.cyrelia.common.net.sq.SqRequestBean;
import com.cyrelia.media.statistics.SqMediaUrl;

/**
 * 统计http请求
 */

public class StatisticsHttpUtil {
    /**
     * 上报事件
     *
     * @param event 事件名
     * @param uid   帐号id
     * @param uname 帐号名
     */
    public static void submitSdkEvent(final String event, String uid, String uname) {
        SqLogUtil.i("submit Sdk Event");
        // The session id is the MD5 of the dev string joined with the current second, for example
        // MD5("abc" + "1700000000"). Calls made in the same second on the same device therefore
        // share one id.
        String sessionId = MD5Util.encode(DevManager.getDev() + (System.currentTimeMillis() / 1000));
        SqRequestBean.builder()
                .addParam("appid", "oversea")
                .addParam("session_id", sessionId)
                .addParam("event", event)
                .addParam("cdate", TimeUtil.getCurrentTime())
                .addParam("report_time", TimeUtil.getCurrentTime())
                .addParam("wpi", SqDeviceUtil.getWpixels(SqThreadHelper.getContext()) + "")
                .addParam("hpi", SqDeviceUtil.getHpixels(SqThreadHelper.getContext()) + "")
                .addParam("mode", SqDeviceUtil.getMode())
                .addParam("os", DevManager.getOS())
                .addParam("uid", uid)
                .addParam("uname", uname)
                .addParam("over", SqDeviceUtil.getOver())
                .addParam("brand", SqDeviceUtil.getBrand())
                .addParam("dpgn", SqThreadHelper.getContext().getPackageName())
                .build().post(SqMediaUrl.getUrlSdkStatistics(), new HttpCallBack<Response>() {
            @Override
            public void onRequestSuccess(Response response) {
                // Only state 1 counts as success. Any other state, like a transport error, is just
                // logged, with no retry.
                if (response.getState() == 1) {
                    SqLogUtil.i("上报事件" + event + "成功");
                } else {
                    SqLogUtil.i("上报事件: " + event + "失败");
                }
            }

            @Override
            public void onRequestError(String error) {
                SqLogUtil.i("上报事件: " + event + "失败");
            }
        });
    }
}
