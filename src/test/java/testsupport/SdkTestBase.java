package testsupport;

import static org.junit.Assert.fail;

import android.os.Bundle;
import android.os.Looper;

import com.sq.seasdk.demo.MainActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * Robolectric base for the SDK's tests: the backend stand-in runs on this machine, and each test
 * starts with the SDK's process-wide state as a new process would have it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {

    /** Classes whose static state lives as long as the process; emptied before each test. */
    private static final String[] STATIC_STATE = {
            "com.cyrelia.platform37.Platform",
            "com.cyrelia.common.data.external.SqSdkCommonDataRam",
            "com.sq.sdk.tool.util.SpUtils",
            "com.cyrelia.common.ui.dialog.LoadingDialogManager",
            "com.cyrelia.official.function.login.manager.PGSLoginManager",
            "com.cyrelia.google.payway.googlepay.GooglePayHelper",
            "com.cyrelia.google.payway.googlepay.SqPayHelper",
            "com.cyrelia.official.function.statistics.event.reporter.EventHelper",
            "com.cyrelia.official.function.statistics.event.reporter.RetentionEventReporter",
            "com.cyrelia.official.function.statistics.appsflyer.AppsFlyerHelper",
            "com.cyrelia.official.function.statistics.event.media.Firebase",
            "com.cyrelia.official.function.statistics.event.media.Facebook",
            "com.cyrelia.official.function.statistics.event.media.AppsFlyer",
            "com.cyrelia.media.statistics.event.helper.SdkStatisticHelper",
            "com.cyrelia.common.net.UrlSqPlatform",
            "com.cyrelia.common.data.disk.DevManager",
            "org.greenrobot.eventbus.EventBus",
    };

    /** Stand-ins, whose every static starts empty: nobody signed in, nothing for sale or owned. */
    private static final String[] STAND_INS = {
            "com.android.billingclient.api.BillingClient",
            "com.google.android.gms.games.PlayGames",
            "com.google.android.gms.auth.api.signin.GoogleSignIn",
            "com.facebook.AccessToken",
            "com.facebook.login.LoginManager",
            "com.facebook.appevents.AppEventsLogger",
            "com.google.firebase.analytics.FirebaseAnalytics",
            "com.appsflyer.AppsFlyerLib",
    };

    @Before
    public void resetProcessState() throws Exception {
        BackendServer.start();
        BackendServer.reset();
        for (String name : STATIC_STATE) {
            clearStatics(Class.forName(name), false);
        }
        for (String name : STAND_INS) {
            clearStatics(Class.forName(name), true);
        }
    }

    /**
     * Empties static collections and nulls singletons; with all, also Strings and primitives.
     * Constants stay.
     */
    private static void clearStatics(Class<?> type, boolean all) throws IllegalAccessException {
        for (Field field : type.getDeclaredFields()) {
            int mod = field.getModifiers();
            if (!Modifier.isStatic(mod)) {
                continue;
            }
            field.setAccessible(true);
            Object value = field.get(null);
            if (value instanceof Map) {
                ((Map<?, ?>) value).clear();
            } else if (value instanceof Collection) {
                ((Collection<?>) value).clear();
            } else if (Modifier.isFinal(mod) || (!all && value instanceof String)) {
                continue;
            } else if (field.getType() == boolean.class) {
                field.setBoolean(null, false);
            } else if (field.getType().isPrimitive()) {
                field.set(null, (byte) 0);
            } else {
                field.set(null, null);
            }
        }
    }

    /** Runs the main looper (where HTTP and Play callbacks land) until the condition holds. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            ShadowLooper.idleMainLooper();
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /** MainActivity as the app runs it, recording every onResult; waits for the init result. */
    public static Recording startMain() {
        Recording activity = Robolectric.buildActivity(Recording.class).setup().get();
        await(() -> activity.last(0) != null);
        return activity;
    }

    public static class Recording extends MainActivity {
        /** Each result as {requestCode, resultCode, data}. */
        public final List<Object[]> results = new ArrayList<>();

        @Override
        public void onResult(int requestCode, int resultCode, Bundle data) {
            results.add(new Object[]{requestCode, resultCode, data});
            super.onResult(requestCode, resultCode, data);
        }

        /** The newest result for the request code, or null. */
        public Object[] last(int requestCode) {
            for (int i = results.size() - 1; i >= 0; i--) {
                if ((int) results.get(i)[0] == requestCode) {
                    return results.get(i);
                }
            }
            return null;
        }
    }
}
