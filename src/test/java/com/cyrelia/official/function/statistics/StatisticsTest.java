package com.cyrelia.official.function.statistics;

import android.content.Context;

import com.appsflyer.AppsFlyerLib;
import com.cyrelia.media.statistics.event.helper.SdkStatisticHelper;
import com.cyrelia.official.function.statistics.event.bean.EventConfig;
import com.cyrelia.official.function.statistics.event.constants.IReporter;
import com.cyrelia.official.function.statistics.event.media.AppsFlyer;
import com.cyrelia.official.function.statistics.event.media.Facebook;
import com.cyrelia.official.function.statistics.event.media.Firebase;
import com.cyrelia.official.function.statistics.event.reporter.EventHelper;
import com.cyrelia.official.function.statistics.event.reporter.RetentionEventReporter;
import com.cyrelia.platform37.Platform;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.sq.sdk.tool.util.SpUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;
import testsupport.SdkTestBase;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class StatisticsTest extends SdkTestBase {
    /**
     * The Robolectric application, passed to each reporter's getInstance.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    /** Lets the 5 s delay of EventHelper's config fetch pass and waits for the new config. */
    private static void fetchConfig() {
        // The config is compared by reference, so fetchConfig returns once EventHelper has stored
        // a new config object, even one with the same content.
        EventConfig before = EventHelper.eventConfigs;
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        await(() -> EventHelper.eventConfigs != before);
    }

    @Test
    public void eventReachesAppsFlyerAlwaysOthersAsConfigSays() {
        // By the assertions, the first flag turns on Firebase and the second Facebook: (true,
        // false) lets login reach Firebase only, and (false, true) lets level_achieved reach
        // Facebook only.
        BackendServer.setMediaConfig(true, false);
        Recording activity = startMain();
        EventHelper.report("event_login"); // before the config: AppsFlyer only
        fetchConfig();
        EventHelper.report("event_login");
        // Waits until the backend has the second login before switching the config, so that report
        // is routed under the first config.
        await(() -> BackendServer.mediaEvents().size() == 1);
        BackendServer.setMediaConfig(false, true);
        // Calling init again makes EventHelper fetch the config a second time, and fetchConfig
        // then waits for that result.
        Platform.getInstance().init(activity, "YOUR_APP_KEY", activity);
        fetchConfig();
        EventHelper.report("event_level_achieved");
        await(() -> BackendServer.mediaEvents().size() == 2);

        // AppsFlyer has all three events, including the login reported before any config, which
        // never reached the backend's mediaEvents.
        assertEquals(asList("af_login {}", "af_login {}", "af_level_achieved {}"), AppsFlyerLib.SENT);
        assertEquals(asList("login {}"), FirebaseAnalytics.LOGGED);
        assertEquals(asList("fb_mobile_level_achieved {}"), AppEventsLogger.LOGGED);
        assertEquals(asList("event_login", "event_level_achieved"), BackendServer.mediaEvents());
    }

    @Test
    public void reportersMapNamesAndPurchases() {
        Map<String, String> paid = new HashMap<>();
        paid.put("af_revenue", "4.99");
        paid.put("af_currency", "USD");
        Map<String, String> noCurrency = Collections.singletonMap("af_revenue", "1");
        // The same inputs go to all three reporters in the same order, so each recorded list
        // follows the loop's order.
        for (IReporter r : asList(AppsFlyer.getInstance(ctx), Firebase.getInstance(ctx), Facebook.getInstance(ctx))) {
            r.report("event_purchased", paid);
            r.report("event_purchased", noCurrency);
            for (String name : asList("event_completed_tutorial", "event_initiated_checkout", "event_login",
                    "event_level_achieved", "2day_retention")) {
                // A null parameter map is recorded as {}.
                r.report(name, null);
            }
        }
        assertEquals(asList("af_purchase {af_currency=USD, af_revenue=4.99}", "af_purchase {af_revenue=1}",
                "af_tutorial_completion {}", "af_initiated_checkout {}", "af_login {}", "af_level_achieved {}",
                "2day_retention {}"), AppsFlyerLib.SENT);
        assertEquals(asList("ecommerce_purchase {af_currency=USD, af_revenue=4.99}",
                "ecommerce_purchase {af_revenue=1}", "tutorial_complete {}", "begin_checkout {}", "login {}",
                "level_up {}", "2day_retention {}"), FirebaseAnalytics.LOGGED);
        // Facebook logs purchases as amount and currency: without af_currency it logs 0 and null
        // even though af_revenue is "1". It leaves event_login unmapped, and every reporter passes
        // 2day_retention through unchanged.
        assertEquals(asList("purchase 4.99 USD", "purchase 0 null", "fb_mobile_tutorial_completion {}",
                "fb_mobile_initiated_checkout {}", "event_login {}", "fb_mobile_level_achieved {}",
                "2day_retention {}"), AppEventsLogger.LOGGED);
    }

    @Test
    public void retentionDays1And2And6ReportedOnceEachNothingOnInstallDay() {
        BackendServer.setMediaConfig(false, false);
        startMain();
        fetchConfig(); // its success runs reportRetention: the install day, which stores the time
        RetentionEventReporter reporter = RetentionEventReporter.getInstance();
        // Still the install day, so nothing is sent.
        reporter.reportRetention();
        long now = System.currentTimeMillis();
        for (int day = 1; day <= 7; day++) {
            // Moves the stored install time back a whole number of days. Day 1 gives
            // 2day_retention, day 2 gives 3day_retention, day 6 gives 7day_retention, and days 3,
            // 4, 5 and 7 give nothing. Each day is reported twice but appears once.
            SpUtils.getInstance().putLong("sq_prefs_sea", "FIRST_INSTALL_TIME", now - day * 86400000L);
            reporter.reportRetention();
            reporter.reportRetention();
        }
        // Only AppsFlyer is checked, because both media flags are off.
        assertEquals(asList("2day_retention {}", "3day_retention {}", "7day_retention {}"), AppsFlyerLib.SENT);
    }

    @Test
    public void controlledSdkEventDroppedWhileTrackControlOff() {
        BackendServer.setTrackControl(false);
        startMain();
        // Waits for the SDK's log of track control status 0, so the setting is in force before the
        // events are sent.
        await(() -> ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("track control status: 0")));
        // The first argument marks the event as controlled by track control; auto_login below is
        // not.
        SdkStatisticHelper.sendEvent(true, "g_spay_start");
        SdkStatisticHelper.sendEvent(false, "auto_login");
        // The assertion relies on g_spay_start, sent first, having reached the backend by the time
        // auto_login has, if it was sent at all.
        await(() -> BackendServer.events().contains("auto_login"));
        assertFalse(BackendServer.events().contains("g_spay_start"));
        BackendServer.setTrackControl(true);
    }
}
