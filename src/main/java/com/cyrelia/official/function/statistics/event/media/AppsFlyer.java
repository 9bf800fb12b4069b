/*
 * Singleton reporter that forwards every event to AppsFlyerHelper with the application context.
 */
package com.cyrelia.official.function.statistics.event.media;

import android.content.Context;

import com.cyrelia.official.function.statistics.appsflyer.AppsFlyerHelper;
import com.cyrelia.official.function.statistics.event.constants.IReporter;

import java.util.Map;

/**
 * Reporter for AppsFlyer; the name mapping lives in AppsFlyerHelper.report.
 */
public class AppsFlyer implements IReporter {
    private static AppsFlyer sInstance;
    private final Context mContext;

    /**
     * Synchronized so concurrent first calls create one instance; the context of any later call is
     * ignored.
     */
    public static synchronized IReporter getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AppsFlyer(context);
        }
        return sInstance;
    }

    private AppsFlyer(Context context) {
        // Only the application context is kept, so the long-lived singleton holds no activity.
        mContext = context.getApplicationContext();
    }

    @Override
    public void report(String eventName, Map<String, String> params) {
        AppsFlyerHelper.getInstance().report(mContext, eventName, params);
    }
}
