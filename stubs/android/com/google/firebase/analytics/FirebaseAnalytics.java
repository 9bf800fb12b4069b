// Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics), not served at this API:
// logs each event and keeps it in LOGGED for tests.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;

public final class FirebaseAnalytics {
    /** Logged events as "name {key=value, ...}" (keys sorted), oldest first. */
    public static final List<String> LOGGED = Collections.synchronizedList(new ArrayList<String>());
    private static FirebaseAnalytics sInstance;

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FirebaseAnalytics();
        }
        return sInstance;
    }

    /**
     * Records any name and parameters unchecked; the library first checks event names, for example
     * against its reserved prefixes.
     */
    public void logEvent(String name, Bundle params) {
        TreeMap<String, Object> map = new TreeMap<>();
        if (params != null) {
            for (String key : params.keySet()) {
                map.put(key, params.get(key));
            }
        }
        String entry = name + " " + map;
        Log.i("FirebaseAnalytics", "logEvent " + entry);
        LOGGED.add(entry);
    }

    public static class Event {
        public static final String ECOMMERCE_PURCHASE = "ecommerce_purchase";
        public static final String TUTORIAL_COMPLETE = "tutorial_complete";
        public static final String BEGIN_CHECKOUT = "begin_checkout";
        public static final String LOGIN = "login";
        public static final String LEVEL_UP = "level_up";
    }
}
