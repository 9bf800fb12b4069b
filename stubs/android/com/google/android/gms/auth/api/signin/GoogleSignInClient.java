// Stand-in for Google Sign-In's GoogleSignInClient (own shape: signIn answers a Task instead of an
// activity result), over the real Task API of play-services-tasks.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class GoogleSignInClient {

    GoogleSignInClient() {
    }

    /** Signs the device's account in to the app with a new id token. */
    public Task<GoogleSignInAccount> signIn() {
        String id = GoogleSignIn.sDeviceAccountId;
        if (id == null) {
            return Tasks.forException(new IllegalStateException("no Google account on this device"));
        }
        GoogleSignIn.sSignedIn = new GoogleSignInAccount(id, UUID.randomUUID().toString());
        return Tasks.forResult(GoogleSignIn.sSignedIn);
    }

    /** The account already signed in to the app, without any UI. */
    public Task<GoogleSignInAccount> silentSignIn() {
        GoogleSignInAccount account = GoogleSignIn.sSignedIn;
        return account != null ? Tasks.forResult(account)
                : Tasks.forException(new IllegalStateException("sign in required"));
    }

    public Task<Void> signOut() {
        GoogleSignIn.sSignedIn = null;
        return Tasks.forResult(null);
    }
}
