/*
 * IReporter implementation that forwards internal events to Firebase Analytics. getInstance
 * creates one FirebaseAnalytics handle from the application context. report sends every param as a
 * string in a Bundle, under either a Firebase standard event name or the original name.
 */
package com.cyrelia.official.function.statistics.event.media;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.cyrelia.official.function.statistics.event.constants.IReporter;

import java.util.Map;

public class Firebase implements IReporter {
    private static Firebase sInstance;
    private FirebaseAnalytics mFirebaseAnalytics;

    public static synchronized IReporter getInstance(Context context){
        if(sInstance == null){
            sInstance = new Firebase(context);
        }

        return sInstance;
    }

    private Firebase(Context context){
        init(context);
    }

    protected void init(Context context){
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context.getApplicationContext());
    }

    @Override
    public void report(String eventName, Map<String, String> params) {

        Bundle bundle = new Bundle();

        // All values go in as strings, so numeric fields such as revenue reach Firebase as text;
        // null or empty params send an empty bundle.
        if(params != null && !params.isEmpty()){
            for (Map.Entry<String, String> entry : params.entrySet()) {
                bundle.putString(entry.getKey(), entry.getValue());
            }
        }

        // Five internal names map to Firebase standard events; for example, event_level_achieved
        // becomes LEVEL_UP.
        switch (eventName) {
            case "event_purchased": {
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.ECOMMERCE_PURCHASE, bundle);
                break;
            }

            case "event_completed_tutorial": {
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.TUTORIAL_COMPLETE, bundle);
                break;
            }

            case "event_initiated_checkout": {
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.BEGIN_CHECKOUT, bundle);
                break;
            }

            case "event_login": {
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.LOGIN, bundle);
                break;
            }

            case "event_level_achieved": {
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.LEVEL_UP, bundle);
                break;
            }

            default: {
                // Other names are passed through unchanged, and Firebase applies its own rules on
                // event names, such as length and allowed characters.
                mFirebaseAnalytics.logEvent(eventName, bundle);
            }
        }

    }

}
