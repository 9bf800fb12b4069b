/*
 * IReporter implementation that forwards internal events to the Facebook AppEventsLogger.
 * getInstance builds one logger from the application context. report copies the params into a
 * Bundle of strings and maps event names to Facebook standard events; purchases are logged through
 * logPurchase instead.
 */
package com.cyrelia.official.function.statistics.event.media;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.appevents.AppEventsLogger;
import com.cyrelia.official.function.statistics.event.constants.IReporter;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.Map;

public class Facebook implements IReporter {
    private static Facebook sInstance;
    private AppEventsLogger mLogger;

    public static synchronized IReporter getInstance(Context context){
        if(sInstance == null){
            sInstance = new Facebook(context);
        }

        return sInstance;
    }

    private Facebook(Context context){
        init(context);
    }

    protected void init(Context context){
        // Using the application context keeps the singleton from holding an Activity.
        mLogger = AppEventsLogger.newLogger(context.getApplicationContext());

    }

    @Override
    public void report(String eventName, Map<String, String> params) {
        Bundle bundle = new Bundle();
        if(params != null && !params.isEmpty()){
            for (Map.Entry<String, String> entry : params.entrySet()) {
                bundle.putString(entry.getKey(), entry.getValue());
            }
        }

        switch (eventName) {
            case "event_purchased": {
                // Purchases need both af_revenue and af_currency. For example, af_revenue 4.99
                // with af_currency USD logs a 4.99 USD purchase. The bundle is not sent for
                // purchases.
                if(params != null && !TextUtils.isEmpty(params.get("af_revenue")) && !TextUtils.isEmpty(params.get("af_currency"))){
                    // An unrecognised currency code makes Currency.getInstance throw
                    // IllegalArgumentException, which is not caught here and reaches the caller.
                    Currency currency = Currency.getInstance(params.get("af_currency"));
                    if(currency != null){
                        try {
                            Double afValue = Double.valueOf(params.get("af_revenue"));
                            mLogger.logPurchase(BigDecimal.valueOf(afValue), currency);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }

                    }

                }else {
                    // When either value is missing, a zero-value purchase is logged with no
                    // currency.
                    mLogger.logPurchase(BigDecimal.valueOf(0), null);
                }

                break;
            }

            case "event_completed_tutorial": {
                mLogger.logEvent("fb_mobile_tutorial_completion", bundle);
                break;
            }

            case "event_initiated_checkout": {
                mLogger.logEvent("fb_mobile_initiated_checkout", bundle);
                break;
            }

            case "event_level_achieved": {
                mLogger.logEvent("fb_mobile_level_achieved", bundle);
                break;
            }

            default: {
                // Unmatched names, including event_login, are logged as custom events under the
                // same name.
                mLogger.logEvent(eventName, bundle);
            }
        }

    }


}
