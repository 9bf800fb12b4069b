package com.cyrelia.platform37;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.appsflyer.AppsFlyerLib;
import com.cyrelia.common.data.external.SqSdkCommonDataRam;
import com.cyrelia.common.net.UrlSqPlatform;
import com.cyrelia.official.function.login.activity.CustomerWebActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;
import java.util.Map;

import backend.BackendServer;
import testsupport.SdkTestBase;

public class PlatformTest extends SdkTestBase {

    @Test
    public void initSucceedsWithTheGameKeyAndFailsWithAWrongOne() {
        Recording activity = startMain();
        // startMain has already waited for this init result, which used MainActivity's own key.
        assertEquals(0, activity.last(0)[1]);

        // Cleared so that last(0) can only find the result of the second init.
        activity.results.clear();
        Platform.getInstance().init(activity, "WRONG_KEY", activity);
        await(() -> activity.last(0) != null);
        assertEquals(1, activity.last(0)[1]);
    }

    @Test
    public void roleInfoOfEachTypeReachesTheServer() {
        Recording activity = startMain();
        loginFast(activity);
        // The user id keys the backend's record of role reports.
        String uid = SqSdkCommonDataRam.getInstance().getUserInfo().getUserId();
        // A login is also reported to AppsFlyer.
        assertTrue(AppsFlyerLib.SENT.contains("af_login {}"));
        activity.submitRoleInfoTypeCreate(null);
        await(() -> BackendServer.lastRole(uid) != null);
        // Type 1 sends an upgrade report and type 2 a submit report. Each pass waits until the
        // backend's last role map is a different object from the one taken before it.
        for (int type = 1; type <= 2; type++) {
            Map<String, String> before = BackendServer.lastRole(uid);
            if (type == 1) {
                activity.submitRoleInfoUpgrade(null);
            } else {
                activity.submitRoleInfoTypeSubmit(null);
            }
            await(() -> BackendServer.lastRole(uid) != before);
        }
        // The values checked are from the last report, the submit.
        assertEquals("59", BackendServer.lastRole(uid).get("drlevel"));
        assertEquals("001", BackendServer.lastRole(uid).get("drid"));
        // Of the create, upgrade and submit reports, exactly one puts af_level_achieved into
        // AppsFlyer's list.
        assertEquals(1, java.util.Collections.frequency(AppsFlyerLib.SENT, "af_level_achieved {}"));
    }

    @Test
    public void payWithoutALoginIsRefusedByTheServer() {
        Recording activity = startMain();
        activity.pay(null);
        await(() -> activity.last(2) != null);
        assertEquals(1, activity.last(2)[1]);
        // The failure must also show in the log, under the prefix the SDK writes there.
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.startsWith("m层下单失败")));
    }

    @Test
    public void customerServicePageFollowsTheOrientationAndTheActivationsUrls() {
        // In portrait, the URL from the backend's URL map under customer_service_v is opened.
        BackendServer.setUrlMap(Collections.singletonMap("customer_service_v", "https://m-api.localhost:18443/cs"));
        Recording activity = startMain();
        activity.webClick(null);
        assertEquals("https://m-api.localhost:18443/cs", startedUrl(activity));

        // In landscape, the fixed UrlSqPlatform.CUSTOMER_SERVICE is opened instead of the mapped
        // URL.
        RuntimeEnvironment.setQualifiers("+land");
        activity.webClick(null);
        assertEquals(UrlSqPlatform.CUSTOMER_SERVICE, startedUrl(activity));
    }

    @Test
    public void actionWebOpensTheTypedUrl() {
        Recording activity = startMain();
        // The EditText with id getui_notification_icon2 is the field actionWebClick reads its URL
        // from.
        EditText url = activity.findViewById(com.tg.ysczgm.gp.R.id.getui_notification_icon2);
        url.setText("https://m-api.localhost:18443/action");
        activity.actionWebClick(null);
        // peek leaves the intent queued, so startedUrl can still take it on the next line.
        Intent intent = shadowOf(activity).peekNextStartedActivity();
        assertEquals("https://m-api.localhost:18443/action", startedUrl(activity));
        // Builds the started page from that intent; its WebView is the first child of the content
        // view.
        ViewGroup page = Robolectric.buildActivity(CustomerWebActivity.class, intent).setup().get()
                .findViewById(android.R.id.content);
        assertEquals("https://m-api.localhost:18443/action", shadowOf((WebView) page.getChildAt(0)).getLastLoadedUrl());
    }

    @Test
    public void changeAccountEndsInANewLogin() {
        Recording activity = startMain();
        loginFast(activity);
        String first = SqSdkCommonDataRam.getInstance().getUserInfo().getUserId();
        // Cleared so that last(1) is the result of the new login only.
        activity.results.clear();
        activity.changeAccount(null);
        loginFast(activity);
        // The login data Bundle carries user_id, which must differ from the first account's.
        Bundle data = (Bundle) activity.last(1)[2];
        assertTrue(!first.equals(data.getString("user_id")));
    }

    @Test(expected = NullPointerException.class)
    public void crashTestThrows() {
        startMain().crashTest(null);
    }

    private static String startedUrl(Recording activity) {
        // Takes the intent off the queue and checks that it targets CustomerWebActivity before
        // reading its url extra.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(CustomerWebActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getStringExtra("url");
    }

    /** Opens the login dialog (unless it is up) and takes a fast account from it. */
    static void loginFast(Recording activity) {
        // After changeAccount the dialog may already be up, so login is only called when the
        // button is absent.
        if (find(activity, "sq_btn_fast") == null) {
            activity.login(null);
            await(() -> find(activity, "sq_btn_fast") != null);
        }
        // Drops earlier login results, so the wait below ends on this click's result.
        activity.results.removeIf(r -> (int) r[0] == 1);
        find(activity, "sq_btn_fast").performClick();
        await(() -> activity.last(1) != null);
        assertEquals(0, activity.last(1)[1]);
        assertNotNull(activity.last(1)[2]);
    }

    private static View find(Recording activity, String idName) {
        // The id is looked up by name in the app's own package at run time.
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        // A DialogFragment's controls live in its dialog window, not in getView(), so both places
        // are searched; null means the view is not yet shown, and the await keeps waiting.
        for (androidx.fragment.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f.getView() != null && f.getView().findViewById(id) != null) {
                return f.getView().findViewById(id);
            }
            if (f instanceof androidx.fragment.app.DialogFragment
                    && ((androidx.fragment.app.DialogFragment) f).getDialog() != null) {
                View v = ((androidx.fragment.app.DialogFragment) f).getDialog().findViewById(id);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }
}
