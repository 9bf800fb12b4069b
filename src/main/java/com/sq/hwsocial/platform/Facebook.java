/*
 * Signs the user in with Facebook behind the IPlatform interface and reports each result to an
 * ILoginCallback, tagged with the type of the call that started it. init must run before signIn or
 * changeAccount, because only init sets mLoginManager. Both of those go through logIn, which casts
 * mContext to Activity, so the context given must be an Activity. checkAutoLogin instead answers
 * from the saved access token. A success passes the Bundle from toBundle, holding the token and
 * the user id.
 */
package com.sq.hwsocial.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.sq.hwsocial.platform.api.ILoginCallback;
import com.sq.hwsocial.platform.api.IPlatform;
import com.sq.sdk.tool.util.SqLogUtil;

/**
 * Facebook login. A success hands the callback the access token and the user id.
 */
public class Facebook implements IPlatform {

    private final String TAG = "【Facebook】";
    private final Context mContext;
    private LoginManager mLoginManager;

    public Facebook(Context context) {
        mContext = context;
    }

    @Override
    public void init() {
        mLoginManager = LoginManager.getInstance();
    }

    @Override
    public void signIn(ILoginCallback callback) {
        logIn(ILoginCallback.TYPE_LOGIN, callback);
    }

    @Override
    public void changeAccount(ILoginCallback callback) {
        // Logging out first drops the current Facebook login, so the login that follows can pick
        // another account.
        mLoginManager.logOut();
        logIn(ILoginCallback.TYPE_CHANGE_ACCOUNT, callback);
    }

    /**
     * Reuses the saved access token; answered on a later main-loop turn, as a sign-in is.
     */
    @Override
    public void checkAutoLogin(ILoginCallback callback) {
        // The token is read now, before the post, so the answer reflects the login as it stood
        // when this was called.
        final AccessToken token = AccessToken.getCurrentAccessToken();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (token != null) {
                callback.onSuccess(ILoginCallback.TYPE_AUTO_LOGIN, "", toBundle(token));
            } else {
                callback.onFail(ILoginCallback.TYPE_AUTO_LOGIN, "no saved facebook login.");
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The login answers through its callback, not through an activity result.
    }

    private void logIn(final int type, final ILoginCallback callback) {
        mLoginManager.logIn((Activity) mContext, new LoginManager.Callback() {
            @Override
            public void onSuccess(AccessToken token) {
                callback.onSuccess(type, "", toBundle(token));
            }

            @Override
            public void onError(String message) {
                SqLogUtil.e(TAG, "login failed: " + message);
                callback.onFail(type, message);
            }
        });
    }

    private Bundle toBundle(AccessToken token) {
        Bundle bundle = new Bundle();
        // KEY_TOKEN and KEY_OPEN_ID come from IPlatform, so callers read this bundle through the
        // interface's key names.
        bundle.putString(KEY_TOKEN, token.getToken());
        bundle.putString(KEY_OPEN_ID, token.getUserId());
        return bundle;
    }
}
