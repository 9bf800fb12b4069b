/*
 * Google account sign-in over a GoogleSignInClient. init must run before the other calls, because
 * it creates the client. signIn, changeAccount and checkAutoLogin each obtain a sign-in Task and
 * pass it to answer with their own type code, and answer turns the Task's outcome into onSuccess
 * or onFail on the callback.
 */
package com.sq.hwsocial.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.tasks.Task;
import com.sq.hwsocial.platform.api.ILoginCallback;
import com.sq.hwsocial.platform.api.IPlatform;
import com.sq.sdk.tool.util.SqLogUtil;

/**
 * Google account sign-in. A success hands the callback the id token and the account id.
 */
public class GooglePlay implements IPlatform {

    private final String TAG = "【GooglePlay】";
    private final Context mContext;
    /**
     * Null until init runs.
     */
    private GoogleSignInClient mClient;

    public GooglePlay(Context context) {
        mContext = context;
    }

    @Override
    public void init() {
        // The context must be an Activity, or this cast throws ClassCastException.
        mClient = GoogleSignIn.getClient((Activity) mContext);
    }

    @Override
    public void signIn(ILoginCallback callback) {
        answer(mClient.signIn(), ILoginCallback.TYPE_LOGIN, callback);
    }

    @Override
    public void changeAccount(ILoginCallback callback) {
        // The new sign-in starts once sign-out completes, whether or not sign-out succeeded, so it
        // is not answered with the old account.
        mClient.signOut().addOnCompleteListener(task ->
                answer(mClient.signIn(), ILoginCallback.TYPE_CHANGE_ACCOUNT, callback));
    }

    @Override
    public void checkAutoLogin(ILoginCallback callback) {
        // Silent sign-in shows no UI; when it cannot sign in, the failure reaches onFail with the
        // auto-login type.
        answer(mClient.silentSignIn(), ILoginCallback.TYPE_AUTO_LOGIN, callback);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The sign-in answers through its Task, not through an activity result.
    }

    private void answer(Task<GoogleSignInAccount> signIn, int type, ILoginCallback callback) {
        signIn.addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                Bundle bundle = new Bundle();
                // The id token and account id go under the token and open id keys that
                // SocialLoginManager reads for the oauth login.
                bundle.putString(KEY_TOKEN, task.getResult().getIdToken());
                bundle.putString(KEY_OPEN_ID, task.getResult().getId());
                callback.onSuccess(type, "", bundle);
            } else {
                // A failed Task may carry no exception; a fixed message is used then, so onFail
                // always gets text.
                String msg = task.getException() == null ? "google sign in error." : task.getException().getMessage();
                SqLogUtil.e(TAG, "sign in failed: " + msg);
                callback.onFail(type, msg);
            }
        });
    }
}
