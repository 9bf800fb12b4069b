// Stand-in for Google Sign-In (play-services-auth): own minimal shape for com.sq.hwsocial.platform.GooglePlay.
// No Google account is on the device unless a test sets one with setSignedInAccount.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;

public final class GoogleSignIn {

    /** The account on the device, and the account signed in to this app (null = none). */
    static volatile String sDeviceAccountId;
    static volatile GoogleSignInAccount sSignedIn;

    private GoogleSignIn() {
    }

    /** Test hook: the Google account signed in on this device (null = none). */
    public static void setSignedInAccount(String accountId) {
        sDeviceAccountId = accountId;
    }

    public static GoogleSignInClient getClient(Activity activity) {
        return new GoogleSignInClient();
    }
}
