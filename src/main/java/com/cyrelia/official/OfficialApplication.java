package com.cyrelia.official;

import android.app.Application;

import com.cyrelia.common.util.SqApplicationUtils;
import com.cyrelia.official.function.statistics.appsflyer.AppsFlyerHelper;

/**
 * The app's Application: holds the application context for the SDK and starts AppsFlyer.
 */
public class OfficialApplication extends Application {
    public static OfficialApplication sInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        SqApplicationUtils.getInstance().setContext(this);
        AppsFlyerHelper.getInstance().init(this);
    }
}
