// Stand-in for the AppsFlyer 4.x SDK (com.appsflyer:af-android-sdk 4.x), not served at this API:
// logs what it is given; tracked events go to SENT, but while waitForCustomerUserId(true) holds
// and no customer id is set they are held back until setCustomerIdAndTrack.
package com.appsflyer;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class AppsFlyerLib {
    private static final String TAG = "AppsFlyerLib";
    /** Sent events as "name {key=value, ...}" (keys sorted), oldest first. */
    public static final List<String> SENT = Collections.synchronizedList(new ArrayList<String>());
    private static AppsFlyerLib sInstance;

    private final List<String> held = new ArrayList<>();
    private boolean waitForCustomerId;
    private String customerId;

    public static synchronized AppsFlyerLib getInstance() {
        if (sInstance == null) {
            sInstance = new AppsFlyerLib();
        }
        return sInstance;
    }

    public void setDebugLog(boolean debug) {
        Log.i(TAG, "setDebugLog " + debug);
    }

    public synchronized void waitForCustomerUserId(boolean wait) {
        Log.i(TAG, "waitForCustomerUserId " + wait);
        waitForCustomerId = wait;
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        Log.i(TAG, "init devKey=" + devKey);
        return this;
    }

    public void registerConversionListener(Context context, AppsFlyerConversionListener listener) {
        Log.i(TAG, "registerConversionListener " + listener);
    }

    public void startTracking(Application application) {
        Log.i(TAG, "startTracking " + application.getPackageName());
    }

    public synchronized void setCustomerIdAndTrack(String id, Context context) {
        Log.i(TAG, "setCustomerIdAndTrack " + id + ", releasing " + held.size() + " held events");
        customerId = id;
        SENT.addAll(held);
        held.clear();
    }

    public synchronized void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        String entry = eventName + " " + new TreeMap<>(eventValues);
        if (waitForCustomerId && customerId == null) {
            Log.i(TAG, "trackEvent held (no customer id): " + entry);
            held.add(entry);
        } else {
            Log.i(TAG, "trackEvent " + entry);
            SENT.add(entry);
        }
    }
}
