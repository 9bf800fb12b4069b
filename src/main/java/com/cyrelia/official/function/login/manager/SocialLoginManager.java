/*
 * Connects a social platform sign-in to the server's oauth login. Each subclass passes its otype
 * and login type code and implements the two outcome hooks. mLoginCallback receives the platform's
 * answer; a success goes on to oauthLogin with the open id and token from the bundle, and the
 * server's reply ends in onLoginSuccess or onLoginFail. Activity results are handed to the
 * SocialApi through onActivityResult.
 */
package com.cyrelia.official.function.login.manager;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.sq.hwsocial.SocialApi;
import com.sq.hwsocial.platform.api.ILoginCallback;
import com.sq.hwsocial.platform.api.IPlatform;
import com.sq.sdk.tool.util.SqLogUtil;
import com.sq.sdk.tool.util.SqResUtil;
import com.cyrelia.common.data.disk.SpUserInfo;
import com.cyrelia.common.data.external.SqSdkCommonDataRam;
import com.cyrelia.common.net.base.HttpCallBack;
import com.cyrelia.common.net.sq.Response;
import com.cyrelia.function.SqSdkHttpUtil;
import com.cyrelia.official.function.login.manager.base.BaseLoginManager;

/**
 * Shared part of the Google and Facebook logins: the platform sign-in, then the oauth login with its
 * open id and token, saved under the platform's login type code.
 */
abstract class SocialLoginManager extends BaseLoginManager {

    /**
     * Built from the same context as the manager; each subclass initializes the platform it needs
     * on it in its constructor, before any sign-in.
     */
    protected final SocialApi mSocialApi;
    private final String mOtype;
    /**
     * Code passed to SpUserInfo.save on success: the subclasses give 1 for Facebook and 2 for
     * Google.
     */
    private final int mLoginType;

    SocialLoginManager(Context context, String otype, int loginType) {
        super(context);
        mSocialApi = new SocialApi(context);
        mOtype = otype;
        mLoginType = loginType;
    }

    abstract void onLoginSuccess();

    abstract void onLoginFail(String msg);

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mSocialApi.onActivityResult(requestCode, resultCode, data);
    }

    final ILoginCallback mLoginCallback = new ILoginCallback() {
        @Override
        public void onSuccess(int type, String message, Bundle extraData) {
            // Reads the open id and token from the keys the platform put in the bundle; a missing
            // key gives null, which is passed on as is.
            oauthLogin(extraData.getString(IPlatform.KEY_OPEN_ID), extraData.getString(IPlatform.KEY_TOKEN));
        }

        @Override
        public void onFail(int type, String message) {
            onLoginFail(message);
        }

        @Override
        public void onCancel(int type) {
            // A cancel is reported as a failure with the localized cancel text, so listeners only
            // ever see success or failure.
            onLoginFail(SqResUtil.getStringByName("str_sy37_login_cancel"));
        }
    };

    private void oauthLogin(String openId, String token) {
        SqLogUtil.i(mOtype + " sign in ok, oauth login");
        // Each branch of the callback calls stopLoading first, so the indicator shown here is
        // closed on every outcome.
        loading();
        SqSdkHttpUtil.oauthLogin(mOtype, "appid", openId, token, "refresh_token", new HttpCallBack<Response>() {
            @Override
            public void onRequestSuccess(Response response) {
                stopLoading();
                // State 0 is the only success; only then is the user saved under mLoginType.
                if (response.getState() == 0) {
                    try {
                        SpUserInfo.save(response.getData(), SqSdkCommonDataRam.getInstance().getUserInfo(), mLoginType);
                        onLoginSuccess();
                        // Returning here keeps the success path from reaching the failure call
                        // below.
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Reached on a nonzero state, or when saving threw, with the server's message in
                // both cases.
                onLoginFail(response.getMessage());
            }

            @Override
            public void onRequestError(String msg) {
                stopLoading();
                onLoginFail(msg);
            }
        });
    }
}
