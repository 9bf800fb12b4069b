// Stand-in for Facebook AppEvents (com.facebook.android:facebook-core), whose POM does not resolve
// here: logs each event / purchase and keeps it in LOGGED for tests.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.List;
import java.util.TreeMap;

public class AppEventsLogger {
    /** "name {key=value, ...}" (keys sorted) per event, "purchase amount currency" per purchase. */
    public static final List<String> LOGGED = Collections.synchronizedList(new ArrayList<String>());

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName, Bundle parameters) {
        TreeMap<String, Object> map = new TreeMap<>();
        if (parameters != null) {
            for (String key : parameters.keySet()) {
                map.put(key, parameters.get(key));
            }
        }
        add(eventName + " " + map);
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency) {
        add("purchase " + purchaseAmount + " " + currency);
    }

    private static void add(String entry) {
        Log.i("AppEventsLogger", entry);
        LOGGED.add(entry);
    }
}
