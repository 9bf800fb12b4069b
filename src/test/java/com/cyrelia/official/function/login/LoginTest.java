/*
 * Each test starts the demo activity, calls login or changeAccount, and works the dialogs through
 * view ids looked up in the shown fragments. It then reads the result the activity records in slot
 * 1. Names from nanoTime keep accounts new on each run. The helpers wait for views and results and
 * clear results after reading, so one call's outcome is never taken for the next. Test hooks on
 * GoogleSignIn, LoginManager and PlayGames choose which outside account is signed in.
 */
package com.cyrelia.official.function.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.games.PlayGames;
import com.cyrelia.official.function.login.dialog.SqLoginDialog;
import com.cyrelia.official.function.login.event.SqEvent;
import com.sq.hwsocial.SocialApi;
import com.sq.hwsocial.platform.PlatformType;
import com.sq.hwsocial.platform.api.ILoginCallback;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import testsupport.SdkTestBase;

/**
 * Platform.login() / changeAccount() from the demo's buttons, through the login dialog, the saved
 * logins and the PGS session, against the backend stand-in.
 */
public class LoginTest extends SdkTestBase {

    @Test
    public void accountRegisterWrongPasswordLoginThenSavedLogin() {
        Recording a = startMain();
        String name = "u" + System.nanoTime();
        // No saved login yet, so login opens the dialog.
        a.login(null);
        // Registering logs in at once; ok checks the account login type and returns the uid.
        String uid = ok(dialog(a, "sq_btn_register", name, "pw1"), "account");

        // changeAccount shows the dialog even though a login is saved.
        a.changeAccount(null);
        // A wrong password gives code 1. The retry with pw1 returns the uid from registration.
        assertEquals(1, dialog(a, "sq_btn_login", name, "bad")[1]);
        assertEquals(uid, ok(dialog(a, "sq_btn_login", name, "pw1"), "account"));

        a.login(null);
        // With a saved login, login succeeds without the form, as the null login button confirms.
        assertEquals(uid, ok(result(a), "account"));
        assertNull(view(a, "sq_btn_login"));
    }

    @Test
    public void fastAccountIsAskedToBindThenLogsInWithTheBoundName() {
        Recording a = startMain();
        a.login(null);
        // Fast login needs no name, and its login type is custom.
        String uid = ok(dialog(a, "sq_btn_fast", null, null), "custom");

        a.login(null);
        // The saved fast account is offered the bind button instead of the login form.
        await(() -> view(a, "sq_btn_bind") != null);
        assertNull(view(a, "sq_btn_login"));
        // Binding to a new name keeps the same uid.
        assertEquals(uid, ok(dialog(a, "sq_btn_bind", "b" + System.nanoTime(), "pw2"), "custom"));

        a.login(null);
        assertEquals(uid, ok(result(a), "custom"));
        // Once bound, the saved login goes through with no bind step.
        assertNull(view(a, "sq_btn_bind"));
    }

    @Test
    public void googleAndFacebookNeedAnAccountAndComeBackSilently() {
        Recording a = startMain();
        a.login(null);
        // With no Google or Facebook account signed in, both buttons fail with code 1.
        assertEquals(1, dialog(a, "sq_btn_google", null, null)[1]);
        assertEquals(1, dialog(a, "sq_btn_facebook", null, null)[1]);

        // Chooses the signed-in Google account; nanoTime makes it new.
        GoogleSignIn.setSignedInAccount("g" + System.nanoTime());
        String gUid = ok(dialog(a, "sq_btn_google", null, null), "gp");
        a.login(null);
        // The saved gp login comes back without the dialog.
        assertEquals(gUid, ok(result(a), "gp"));

        LoginManager.setSignedInAccount("f" + System.nanoTime());
        // changeAccount opens the dialog again, so Facebook can replace Google.
        a.changeAccount(null);
        String fUid = ok(dialog(a, "sq_btn_facebook", null, null), "fb");
        // The saved login reuses the app's Facebook token: another user on the device changes nothing
        LoginManager.setSignedInAccount("other" + System.nanoTime());
        a.login(null);
        assertEquals(fUid, ok(result(a), "fb"));
    }

    @Test
    public void pgsPlayerIsBoundToTheLoginAndThenLogsInByItself() {
        // A PGS player is signed in before start, so its session exists at the first login.
        PlayGames.setSignedInPlayer("p" + System.nanoTime());
        Recording a = startMain();
        String name = "u" + System.nanoTime();
        a.login(null);
        // Not bound yet: bound silently to this account
        String uid = ok(dialog(a, "sq_btn_register", name, "pw"), "account");
        a.login(null);
        // The next login goes through the PGS player, with login type pgs and the same uid.
        assertEquals(uid, ok(result(a), "pgs"));

        // Bound to this account: nothing asked
        a.changeAccount(null);
        assertEquals(uid, ok(dialog(a, "sq_btn_login", name, "pw"), "account"));
        // The tip dialog is not shown, because the player already belongs to this account.
        assertNull(view(a, TIP_SURE));

        // Bound to another account: the user is asked, and binding moves the player
        a.changeAccount(null);
        // Fast login creates a different account while the player is bound to the first.
        press(a, "sq_btn_fast");
        // Confirming the tip moves the player to the new account.
        press(a, TIP_SURE);
        String other = ok(result(a), "custom");
        assertNotEquals(uid, other);
        a.login(null);
        // PGS login now gives the new uid.
        assertEquals(other, ok(result(a), "pgs"));
    }

    @Test
    public void anotherInitReleasesTheLoginManagerItReplaces() {
        // Two inits in a row; only the manager from the second may answer the event.
        startMain();
        Recording a = startMain();
        EventBus.getDefault().post(new SqEvent()); // type 0: switch account
        await(() -> view(a, "sq_btn_login") != null);
        // Exactly one SqLoginDialog shows the replaced manager did not also open one.
        assertEquals(1, a.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof SqLoginDialog).count());
    }

    @Test
    public void playGamesAnswersWithTheTypeOfTheCall() {
        PlayGames.setSignedInPlayer("p" + System.nanoTime());
        // SocialApi is used directly on a bare Activity, without the SDK's dialog.
        SocialApi api = new SocialApi(Robolectric.buildActivity(Activity.class).get());
        api.initPGS();
        List<Integer> types = new ArrayList<>();
        // Only onSuccess records anything, so a failure leaves the list short and the await keeps
        // waiting.
        ILoginCallback callback = new ILoginCallback() {
            @Override
            public void onSuccess(int type, String message, Bundle extraData) {
                types.add(type);
            }

            @Override
            public void onFail(int type, String message) {
            }

            @Override
            public void onCancel(int type) {
            }
        };
        // The first goes through the Play Games sign-in before asking for the token
        api.autoLogin(PlatformType.PLAY_GAME_SERVICES, callback);
        await(() -> types.size() == 1);
        // Each call waits for its answer before the next starts, so the list order follows the
        // call order.
        api.changeAccount(PlatformType.PLAY_GAME_SERVICES, callback);
        await(() -> types.size() == 2);
        api.signIn(PlatformType.PLAY_GAME_SERVICES, callback);
        await(() -> types.size() == 3);
        assertEquals(Arrays.asList(ILoginCallback.TYPE_AUTO_LOGIN, ILoginCallback.TYPE_CHANGE_ACCOUNT,
                ILoginCallback.TYPE_LOGIN), types);
    }

    /**
     * Id name of the tip dialog's confirm button.
     */
    private static final String TIP_SURE = "sq_tip_sure";

    /** Types name and password (unless null) into the login dialog, presses the button, waits for the result. */
    private static Object[] dialog(Recording a, String button, String name, String pwd) {
        // With a null name nothing is typed, as for the fast, Google and Facebook buttons.
        if (name != null) {
            // The dialog may not be showing yet, so wait for the account field first.
            await(() -> view(a, "sq_et_account") != null);
            ((EditText) view(a, "sq_et_account")).setText(name);
            ((EditText) view(a, "sq_et_password")).setText(pwd);
        }
        press(a, button);
        return result(a);
    }

    private static void press(Recording a, String idName) {
        await(() -> view(a, idName) != null);
        view(a, idName).performClick();
    }

    /** Waits for the next login result, and forgets it. */
    private static Object[] result(Recording a) {
        // Element 1 of the slot 1 result is the code and element 2 the data Bundle.
        await(() -> a.last(1) != null);
        Object[] r = a.last(1);
        // Clearing lets the next result call wait for a new answer instead of returning this one.
        a.results.clear();
        return r;
    }

    /** Checks a success of that login type; returns its uid. */
    private static String ok(Object[] result, String loginType) {
        // Code 0 means success.
        assertEquals(0, result[1]);
        Bundle data = (Bundle) result[2];
        assertEquals(loginType, data.getString("login_type"));
        assertNotNull(data.getString("token"));
        assertNotNull(data.getString("user_id"));
        return data.getString("user_id");
    }

    /** A shown view of a fragment (the login dialog, the tip dialog) by id name, or null. */
    private static View view(Recording a, String idName) {
        // The id name is resolved at run time in the activity's package.
        int id = a.getResources().getIdentifier(idName, "id", a.getPackageName());
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            View v = f.getView() == null ? null : f.getView().findViewById(id);
            // isShown needs the view and all its ancestors to be visible and attached. So hidden
            // parts, such as the login form while bind is shown, read as null.
            if (v != null && v.isShown()) {
                return v;
            }
        }
        return null;
    }
}
