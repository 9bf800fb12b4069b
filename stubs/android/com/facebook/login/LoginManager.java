// Stand-in for the Facebook Login SDK's LoginManager (com.facebook:facebook-login): own minimal shape,
// the login answers a callback on the main looper. No Facebook account is signed in on the device
// unless a test sets one with setSignedInAccount.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;

import java.util.UUID;

public class LoginManager {

    private static final LoginManager INSTANCE = new LoginManager();
    private static volatile String sDeviceUserId;

    public interface Callback {
        void onSuccess(AccessToken token);

        void onError(String message);
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /** Test hook: the Facebook user signed in on this device (null = none). */
    public static void setSignedInAccount(String userId) {
        sDeviceUserId = userId;
    }

    /** Logs the device's user in to the app with a new access token. */
    public void logIn(Activity activity, final Callback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            String userId = sDeviceUserId;
            if (userId == null) {
                callback.onError("no Facebook account on this device");
                return;
            }
            AccessToken token = new AccessToken(UUID.randomUUID().toString(), userId);
            AccessToken.setCurrentAccessToken(token);
            callback.onSuccess(token);
        });
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
