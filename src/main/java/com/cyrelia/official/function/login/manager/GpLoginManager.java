package com.cyrelia.official.function.login.manager;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.sq.hwsocial.platform.PlatformType;
import com.sq.sdk.tool.util.SqLogUtil;

/**
 * Google login: Google sign-in, then the oauth login, saved as login type 2.
 */
public class GpLoginManager extends SocialLoginManager {

    private Listener mListener;

    /**
     * @param type 0 for the saved (automatic) login, 1 for the login dialog; only logged
     */
    public GpLoginManager(Context context, int type) {
        super(context, "google", 2);
        SqLogUtil.i("GpLoginManager type: " + type);
        mSocialApi.initGp();
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public void signIn() {
        mSocialApi.signIn(PlatformType.GOOGLE_PLAY, mLoginCallback);
    }

    public void onStart() {
        SqLogUtil.i("GpLoginManager onStart");
    }

    /**
     * Signs the Google account out of the app, so the next sign-in starts anew.
     */
    public void clearAccount() {
        GoogleSignIn.getClient((Activity) mContext).signOut();
    }

    @Override
    void onLoginSuccess() {
        mListener.onGpLoginSuccess("");
    }

    @Override
    void onLoginFail(String msg) {
        mListener.onGpLoginFail(msg);
    }

    public interface Listener {
        void onGpLoginSuccess(String msg);

        void onGpLoginFail(String msg);
    }
}
