/*
 * Handles the response of an account oauth request for SqLoginManager. On success it saves the
 * returned data into the given SpUserInfo, stops loading, shows success tips and reports an
 * account-type bundle with the token and uid. A thrown exception or a request error reports
 * request 1 with result 1 and no bundle.
 */
package com.cyrelia.official.function.login.manager;

import com.cyrelia.common.data.disk.SpUserInfo;
import com.cyrelia.common.net.base.HttpCallBack;
import com.cyrelia.common.net.sq.Response;
import com.cyrelia.common.util.SqBundleUtil;
import com.cyrelia.platform37.PlatformConstants;

class AccountOauthCallBack implements HttpCallBack<Response> {

    private final SqLoginManager loginManager;
    private final SpUserInfo info;

    AccountOauthCallBack(SqLoginManager loginManager, SpUserInfo info) {
        this.loginManager = loginManager;
        this.info = info;
    }

    @Override
    public void onRequestSuccess(Response response) {
        try {
            SpUserInfo.saveFromJson(response.getData(), info);
            loginManager.stopLoading();
            loginManager.onAccountLoginSuccess();
            // Reports through mSqResultListener directly, so unlike the successes inside
            // SqLoginManager no PGS bind check runs here.
            loginManager.mSqResultListener.onResult(1,
                    0,
                    SqBundleUtil.bundle4Cp(
                            PlatformConstants.LoginType.PLATFORM_LOGIN_TYPE_ACCOUNT,
                            info.getToken(),
                            info.getUserId()));
        } catch (Exception e) {
            e.printStackTrace();
            loginManager.onTipsSuccess();
            loginManager.mSqResultListener.onResult(1, 1, null);
        }
    }

    @Override
    public void onRequestError(String msg) {
        loginManager.onAccountLoginError();
        loginManager.mSqResultListener.onResult(1, 1, null);
    }
}
