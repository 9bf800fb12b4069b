/*
 * Static dispatcher that fans each internal event out to the AppsFlyer, Firebase and Facebook
 * reporters and, optionally, to a server URL. initReporter must run first: it fills the reporter
 * map, keeps the callback and, five seconds later on the UI thread, fetches the event config,
 * whose parsed result goes into eventConfigs. report sends to AppsFlyer first. It then uses
 * eventConfigs to decide whether Firebase, Facebook and the server push also get the event.
 */
package com.cyrelia.official.function.statistics.event.reporter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.sq.sdk.tool.app.SqThreadHelper;
import com.sq.sdk.tool.util.SqLogUtil;
import com.cyrelia.common.net.base.HttpCallBack;
import com.cyrelia.common.net.sq.Response;
import com.cyrelia.media.statistics.util.SqMediaHttpUtil;
import com.cyrelia.official.function.statistics.event.bean.EventConfig;
import com.cyrelia.official.function.statistics.event.constants.IReporter;
import com.cyrelia.official.function.statistics.event.media.AppsFlyer;
import com.cyrelia.official.function.statistics.event.media.Facebook;
import com.cyrelia.official.function.statistics.event.media.Firebase;
import com.cyrelia.official.function.statistics.event.parser.EventConfigParser;

import java.util.HashMap;
import java.util.Map;

public class EventHelper {
    private static final String REPORTOR_FIREBASE = "Firebase";
    private static final String REPORTOR_FACEBOOK = "Facebook";
    private static final String REPORTOR_APPSFLYER = "AppsFlyer";

    /**
     * Keyed by the REPORTOR_ names; null until initReporter runs.
     */
    private static Map<String, IReporter> reporters;

    // 服务器配置的事件集合
    public static EventConfig eventConfigs;

    private static final String TAG = "EventHelper";
    /**
     * Only the most recent callback passed to initReporter is kept and notified.
     */
    private static InitCallBack initCallBack;

    /**
     * 初始化上报渠道
     *
     * @param context
     */
    public static void initReporter(Context context, InitCallBack initCallBack) {
        EventHelper.initCallBack = initCallBack;
        reporters = new HashMap<>();
        reporters.put(REPORTOR_FIREBASE, Firebase.getInstance(context));
        reporters.put(REPORTOR_FACEBOOK, Facebook.getInstance(context));
        reporters.put(REPORTOR_APPSFLYER, AppsFlyer.getInstance(context));

        // 初始化event配置
        initEventConfig();

    }

    /**
     * 事件上报
     *
     * @param eventName
     */
    public static void report(String eventName) {
        // Both shorter overloads end in the three-argument report, with null params and empty
        // extras.
        report(eventName, null);
    }

    /**
     * 事件上报
     *
     * @param eventName
     * @param params
     */
    public static void report(final String eventName, Map<String, String> params) {
        report(eventName, params, "");
    }

    /**
     * 事件上报
     *
     * @param eventName
     * @param params
     * @param extras
     */
    public static void report(final String eventName, Map<String, String> params, String extras) {
        SqLogUtil.i(TAG + "--> event: " + eventName + ", params: " + params);
        try {
            // 走appsFlyer
            reporters.get(REPORTOR_APPSFLYER).report(eventName, params);
            if (eventConfigs.isReportFirebase()) {
                reporters.get(REPORTOR_FIREBASE).report(eventName, params);
            }
            if (eventConfigs.isReportFb()) {
                reporters.get(REPORTOR_FACEBOOK).report(eventName, params);
            }

            // 不为空有上报地址, 按照sq后台返回的上报事件
            String extPushUrl = eventConfigs.getExtPushUrl();

            // The server push happens only when the config carries a non-empty URL. extras is
            // passed along, and the result is only logged, with state 0 meaning success.
            if (!TextUtils.isEmpty(extPushUrl)) {
                SqMediaHttpUtil.reportMediaEvent2SQ(extPushUrl, eventName, extras, "", new HttpCallBack<Response>() {
                    @Override
                    public void onRequestSuccess(Response response) {
                        if (response.getState() == 0) {
                            SqLogUtil.i(TAG + "--> event: " + eventName + "回传sq成功");
                        } else {
                            SqLogUtil.e(TAG + "--> event: " + eventName + "回传sq失败");
                        }
                    }

                    @Override
                    public void onRequestError(String msg) {
                        SqLogUtil.e(TAG + "--> event: " + eventName + "回传sq失败, msg: " + msg);
                    }
                });
            }

        } catch (Exception e) {
            // Any exception from a reporter or from setting up the request lands here, with the
            // same log text as a failed server push.
            SqLogUtil.e(TAG + "--> event: " + eventName + "回传sq失败");
            e.printStackTrace();
        }

    }

    /**
     * 初始化上报配置
     */
    private static void initEventConfig() {
        // event初始化，延迟5S拉取配置
        SqThreadHelper.postUiThreadDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs 5000 ms after initReporter. The callback assigns eventConfigs before
                // notifying, so onInitSucc listeners can already read it.
                SqMediaHttpUtil.getMediaEventConfig(new HttpCallBack<Response>() {
                    @Override
                    public void onRequestSuccess(Response response) {
                        // A non-zero state leaves eventConfigs unchanged and reports failure, as a
                        // network error does.
                        if (response.getState() == 0) {
                            // 有就解析
                            eventConfigs = new EventConfigParser().parse(response.getData());
                            if (initCallBack != null) {
                                initCallBack.onInitSucc();
                            }

                        } else {
                            Log.e(TAG, "错误信息: " + response.getData());
                            if (initCallBack != null) {
                                initCallBack.onInitFail();
                            }

                        }

                    }

                    @Override
                    public void onRequestError(String msg) {
                        Log.e(TAG, "网络错误信息: " + msg);
                        if (initCallBack != null) {
                            initCallBack.onInitFail();
                        }

                    }
                });
            }
        }, 5000);
    }

    public interface InitCallBack {
        void onInitSucc();

        void onInitFail();
    }


}
