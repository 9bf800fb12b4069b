/*
 * Wraps AppsFlyer setup and event tracking for the app. init reads the dev key from the manifest
 * meta-data, registers a conversion listener that stores the install's media_source in shared
 * preferences, and starts tracking; setCustomerIdAndTrack then supplies the device ID as the
 * customer user ID. report turns internal event names into AppsFlyer event names. getMediaSource
 * reads the stored media source back and returns an empty string until a conversion has been
 * received.
 */
package com.cyrelia.official.function.statistics.appsflyer;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.sq.sdk.tool.util.SpUtils;
import com.sq.sdk.tool.util.SqLogUtil;
import com.cyrelia.common.data.disk.DeviceInfo;
import com.cyrelia.official.OfficialApplication;

import java.util.HashMap;
import java.util.Map;

public class AppsFlyerHelper {
    // dev_key
    private String mAfDevKey;

    private static AppsFlyerHelper sInstance;


    /**
     * Lazily creates the single instance on the first call.
     */
    public static AppsFlyerHelper getInstance() {
        if (sInstance == null) {
            sInstance = new AppsFlyerHelper();
        }
        return sInstance;
    }


    private AppsFlyerHelper(){
        mAfDevKey = "";
    }


    /**
     * 从AndroidManifest.xml中获取AppsFlyer_Dev_Key
     * @param context
     */
    private void initAfDevKey(Context context){
        ApplicationInfo appInfo = null;
        try {
            appInfo = context.getPackageManager().
                    getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (appInfo != null) {
            // Reads the appsflyer_key meta-data entry from the application tag; a missing entry
            // yields null, which is logged as an error.
            mAfDevKey = appInfo.metaData.getString("appsflyer_key");
            if(TextUtils.isEmpty(mAfDevKey)){
                SqLogUtil.e("请检查AppsFlyer的key设置");
            }
        }
    }


    /**
     * appsFlyer初始化
     *
     * @param application
     */
    public void init(Application application){
        SqLogUtil.d("初始化AppsFlyer");

        // The key must be loaded before AppsFlyerLib.init below, which receives it.
        initAfDevKey(application);

        AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
            public void onInstallConversionDataLoaded(Map<String, String> conversionData) {
                for (Map.Entry<String, String> attr : conversionData.entrySet()) {
                    SqLogUtil.d("onInstallConversionDataLoaded: attrName : " + attr.getKey() + ", value: " + attr.getValue());

                    // Only the media_source attribute is persisted; all other attributes are only
                    // logged.
                    if("media_source".equals(attr.getKey())) {
                        // 广告注册信息 media_source ID
                        saveMediaSource(attr.getValue());
                    }


                }
            }

            public void onInstallConversionFailure(String s) {

            }

            @Override
            public void onAppOpenAttribution(Map<String, String> map) {

            }

            @Override
            public void onAttributionFailure(String s) {

            }
        };

        AppsFlyerLib.getInstance().setDebugLog(true);
        // With this set, the library holds back its reporting until a customer user ID is given,
        // which setCustomerIdAndTrack does.
        AppsFlyerLib.getInstance().waitForCustomerUserId(true);
        AppsFlyerLib.getInstance().init(mAfDevKey, conversionListener, application.getApplicationContext());
        AppsFlyerLib.getInstance().registerConversionListener(application, conversionListener);
// 开始appsflyer统计
        AppsFlyerLib.getInstance().startTracking(application);
    }


    /**
     * 设置设备信息
     */
    public void setCustomerIdAndTrack() {
        // Passes the device identifier from DeviceInfo as the customer user ID, with the
        // application instance as context.
        AppsFlyerLib.getInstance().setCustomerIdAndTrack(DeviceInfo.getDev(), OfficialApplication.sInstance);
    }


    /**
     * AF数据上报
     *
     * @param context
     * @param eventName
     * @param params
     */
    public void report(Context context, String eventName, Map<String, String> params) {
        // 存储params
        Map<String, Object> eventValue = new HashMap<>();


        // Copies the string parameters into an Object-valued map because trackEvent takes
        // Map<String, Object>; null or empty params yield an empty map.
        if (params != null && !params.isEmpty()) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                eventValue.put(entry.getKey(), entry.getValue());
            }
        }

        switch (eventName) {
            case "event_purchased":
                AppsFlyerLib.getInstance().trackEvent(context, "af_purchase", eventValue);
                break;

            case "event_completed_tutorial":
                AppsFlyerLib.getInstance().trackEvent(context, "af_tutorial_completion", eventValue);
                break;

            case "event_initiated_checkout":
                AppsFlyerLib.getInstance().trackEvent(context, "af_initiated_checkout", eventValue);
                break;

            case "event_login":
                AppsFlyerLib.getInstance().trackEvent(context, "af_login", eventValue);
                break;

            case "event_level_achieved":
                AppsFlyerLib.getInstance().trackEvent(context, "af_level_achieved", eventValue);
                break;

            // Unknown names are sent unchanged as custom events, and the error-level log only
            // records the name. For example, event_login becomes af_login, while my_event goes out
            // as my_event.
            default:
                SqLogUtil.e("上报事件" + eventName);
                AppsFlyerLib.getInstance().trackEvent(context, eventName, eventValue);
                break;
        }

    }

    private void saveMediaSource(String value){
        // Stored in the sq_prefs_sea file under the ad_media_source key; a later conversion
        // callback overwrites it.
        SpUtils.getInstance().putString("sq_prefs_sea", "ad_media_source", value);
    }

    public String getMediaSource(){
        return SpUtils.getInstance().getString("sq_prefs_sea", "ad_media_source", "");
    }

}
