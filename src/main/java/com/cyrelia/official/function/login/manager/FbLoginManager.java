package com.cyrelia.official.function.login.manager;

import android.content.Context;

import com.sq.hwsocial.platform.PlatformType;
import com.sq.sdk.tool.util.SqLogUtil;

/**
 * Facebook login: Facebook login (or its saved token), then the oauth login, saved as login type 1.
 */
public class FbLoginManager extends SocialLoginManager {

    private Listener mListener;

    /**
     * @param type 0 for the saved (automatic) login, 1 for the login dialog; only logged
     */
    public FbLoginManager(Context context, int type) {
        super(context, "facebook", 1);
        SqLogUtil.i("FbLoginManager type: " + type);
        mSocialApi.initFb();
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public void signIn() {
        mSocialApi.signIn(PlatformType.FACEBOOK, mLoginCallback);
    }

    public void checkAutoLogin() {
        mSocialApi.autoLogin(PlatformType.FACEBOOK, mLoginCallback);
    }

    @Override
    void onLoginSuccess() {
        mListener.onFbLoginSuccess("");
    }

    @Override
    void onLoginFail(String msg) {
        mListener.onFbLoginFail(msg);
    }

    public interface Listener {
        void onFbLoginSuccess(String msg);

        void onFbLoginFail(String msg);
    }
}
