package com.cyrelia.media.statistics.event.helper;

import com.sq.sdk.tool.util.SqLogUtil;
import com.cyrelia.common.data.disk.SpUserInfo;
import com.cyrelia.common.data.external.SqSdkCommonDataRam;
import com.cyrelia.common.net.base.HttpCallBack;
import com.cyrelia.common.net.sq.Response;
import com.cyrelia.media.statistics.util.SqMediaHttpUtil;
import com.cyrelia.media.statistics.util.StatisticsHttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK 事件上报; controlled events go only while the server's track control allows them.
 */
public class SdkStatisticHelper {
    private static final String TAG = "SdkStatisticHelper";

    // Null until the answer: until then (and after a failed request) controlled events go, as
    // status 1 is the server's default; pay init sends some before the answer can arrive.
    private static volatile Boolean sTrackEnable;

    /**
     * 拉取事件上报开关, one request per call and no retry.
     */
    public static void initTrackControl() {
        SqMediaHttpUtil.eventContorl(new HttpCallBack<Response>() {
            @Override
            public void onRequestSuccess(Response response) {
                if (response.getState() != 0) {
                    SqLogUtil.e(TAG, "track control error: " + response.getMessage());
                    return;
                }
                try {
                    int status = new JSONObject(response.getData()).optInt("status", 1);
                    sTrackEnable = status == 1;
                    SqLogUtil.i(TAG, "track control status: " + status);
                } catch (JSONException e) {
                    SqLogUtil.e(TAG, "track control data error: " + response.getData());
                }
            }

            @Override
            public void onRequestError(String msg) {
                SqLogUtil.e(TAG, "track control request error: " + msg);
            }
        });
    }

    /**
     * 上报SDK事件
     *
     * @param controlled 受开关控制
     * @param name       事件名
     */
    public static void sendEvent(boolean controlled, String name) {
        if (controlled && Boolean.FALSE.equals(sTrackEnable)) {
            SqLogUtil.i(TAG, "track control off, drop event: " + name);
            return;
        }
        SpUserInfo info = SqSdkCommonDataRam.getInstance().getUserInfo();
        StatisticsHttpUtil.submitSdkEvent(name, info.getUserId(), info.getDisName());
    }
}
