/*
 * Drives SDK login for a FragmentActivity. login first asks PGSLoginManager whether a fresh login
 * is needed; otherwise the saved login type picks an automatic account, custom, Fb or Gp sign-in,
 * and when none applies or one fails the SqLoginDialog is shown. Every result reported inside this
 * class passes through mSelfResultListener, which runs a PGS bind check on a success before the
 * caller's listener sees it. isAutoLogin and isGpAutoLogin record which sign-in is pending so
 * onActivityResult reaches the right manager or the dialog. The host forwards onStart,
 * onActivityResult and onDestroyed; the last one also unregisters from EventBus.
 */
package com.cyrelia.official.function.login.manager;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.sq.sdk.tool.util.SqLogUtil;
import com.sq.sdk.tool.util.SqResUtil;
import com.cyrelia.common.api.SqResultListener;
import com.cyrelia.common.constants.BundleConstants;
import com.cyrelia.common.data.disk.SpUserInfo;
import com.cyrelia.common.data.external.SqSdkCommonDataRam;
import com.cyrelia.common.net.base.HttpCallBack;
import com.cyrelia.common.net.sq.Response;
import com.cyrelia.common.ui.dialog.TipDialog;
import com.cyrelia.common.util.SqBundleUtil;
import com.cyrelia.function.SqSdkHttpUtil;
import com.cyrelia.media.statistics.event.helper.SdkStatisticHelper;
import com.cyrelia.official.function.SqChannelHttpUtil;
import com.cyrelia.official.function.data.disk.account.CustomInfoBean;
import com.cyrelia.official.function.login.dialog.SqLoginDialog;
import com.cyrelia.official.function.login.event.SqEvent;
import com.cyrelia.official.function.login.manager.base.BaseLoginManager;
import com.cyrelia.official.function.login.manager.base.LoginTypeUtils;
import com.cyrelia.platform37.Platform;
import com.cyrelia.platform37.PlatformConstants;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class SqLoginManager extends BaseLoginManager {
    private FragmentActivity mFragmentActivity;
    private SqLoginDialog mSqLoginDialog;
    /**
     * Package-private so AccountOauthCallBack can report straight to the caller, which skips the
     * PGS bind check in mSelfResultListener.
     */
    SqResultListener mSqResultListener;

    private GpLoginManager mGpLoginManager;
    private FbLoginManager mFbLoginManager;
    /**
     * True while an automatic sign-in started by checkAutoLogin is pending. While it is set,
     * onActivityResult feeds the Gp or Fb manager instead of the dialog, and the failure paths
     * here clear it before opening a dialog.
     */
    private boolean isAutoLogin = false;
    /**
     * Chooses which manager onActivityResult feeds while isAutoLogin is set: true for Gp, false
     * for Fb. It is set in checkAutoLogin before the sign-in starts.
     */
    private boolean isGpAutoLogin = false;

    public SqLoginManager(Context context, SqResultListener listener) {
        super(context);
        mFragmentActivity = (FragmentActivity) context;
        mSqResultListener = listener;
        // Registered on the default bus so onEventMainThread receives SqEvent posts, until
        // onDestroyed.
        EventBus.getDefault().register(this);
    }


    /**
     * Only a response whose data holds should_login=false counts as already logged in: the data is
     * saved with code 6 and success is reported through mSelfResultListener. A missing key, a true
     * value, unparsable data or a failed request all fall through to the normal flow.
     */
    public void login() {
        PGSLoginManager.getInstance(mContext).login(new PGSLoginManager.IPGSLoginListener<Response>() {
            @Override
            public void onSuccess(Response response) {
                String data = response.getData();
                try {
                    JSONObject object = new JSONObject(data);
                    if (object.has("should_login")) {
                        if (!object.getBoolean("should_login")) {
                            SpUserInfo sp = SqSdkCommonDataRam.getInstance().getUserInfo();
                            SpUserInfo.save(response.getData(), sp, 6);
                            String token = sp.getToken();
                            String uid = sp.getUserId();
                            String loginType = LoginTypeUtils.getLoginTypeFromCode(sp.getLoginType());
                            mSelfResultListener.onResult(1, 0,
                                    SqBundleUtil.bundle4Cp(loginType, token, uid));
                            // Returning here keeps the PGS success from also starting the normal
                            // login below.
                            return;
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                pgsTokenError("");
            }

            @Override
            public void onFail(String msg) {
                pgsTokenError(msg);
            }
        });

    }

    private void pgsTokenError(String msg) {
        _login();
    }

    private void _login() {
        // checkAutoLogin starts the matching sign-in as a side effect, so true means a flow is
        // already running and no dialog is needed; false opens dialog page 0.
        isAutoLogin = checkAutoLogin();
        if (isAutoLogin) {
            SdkStatisticHelper.sendEvent(false, "auto_login");
            SqLogUtil.i("auto login");
        } else {
            SqLogUtil.i("just login");
            showDialog(0);
        }
    }

    /**
     * Maps the saved login type code to a sign-in: 3 account, 4 custom, 1 Fb, 2 Gp; any other code
     * returns false. isGpAutoLogin is set before each sign-in starts so an activity result
     * arriving during it reaches the right manager.
     */
    private boolean checkAutoLogin() {
        SqSdkCommonDataRam ram = SqSdkCommonDataRam.getInstance();
        SpUserInfo info = ram.getUserInfo();

        if (info.getLoginType() == 3) {
            autoAccountLogin(info);
            return true;
        } else if (info.getLoginType() == 4) {
            autoCustomLogin();
            return true;
        } else if (info.getLoginType() == 1) {
            isGpAutoLogin = false;
            authFbLogin();
            return true;
        } else if (info.getLoginType() == 2) {
            isGpAutoLogin = true;
            authGpLogin();
            return true;
        }
        return false;
    }

    private void autoCustomLogin() {
        SqLogUtil.i("autoCustomLogin");
        // 获取以前CP登录的账户密码
        final CustomInfoBean info = CustomInfoBean.load();
        // Without stored credentials the custom sign-in cannot run, so failure is reported and the
        // dialog opens on page 0.
        if (info == null) {
            SqLogUtil.e("autoCustomLogin err : local CustomInfoBean is null...");
            mSelfResultListener.onResult(1, 1, null);
            autoLoginFailRetry();
            return;
        }
        loading();
        SqChannelHttpUtil.login(new HttpCallBack<Response>() {
            @Override
            public void onRequestSuccess(Response response) {
                SqLogUtil.i("auto_CustomLogin : " + response.getState());
                if (response.getState() == 0) {
                    try {
                        SqSdkCommonDataRam ram = SqSdkCommonDataRam.getInstance();
                        SpUserInfo spUserInfo = ram.getUserInfo();
                        SpUserInfo.save(response.getData(), spUserInfo, 4);
                        JSONObject object = new JSONObject(response.getData());
                        // Starts empty, so a response lacking isbinduname goes to the success
                        // branch.
                        String isbinduname = "";
                        if (object.has("isbinduname")) {
                            isbinduname = object.getString("isbinduname");
                        }
                        // Only the string "0" forces binding. The refreshed custom info is stored
                        // and dialog page 3 opens instead of success being reported to the caller.
                        if ("0".equals(isbinduname)) {
                            // 强制绑定帐号
                            CustomInfoBean.fromJson(response.getData(), info);
                            CustomInfoBean.save(info);
                            isAutoLogin = false;
                            showDialog(3);
                        } else {
                            onTipsSuccess();
                            mSelfResultListener.onResult(1, 0,
                                    SqBundleUtil.bundle4Cp(PlatformConstants.LoginType.PLATFORM_LOGIN_TYPE_CUSTOM,
                                            spUserInfo.getToken(), spUserInfo.getUserId()));
                        }
                        stopLoading();
                        // Returning skips the shared failure reporting below.
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                        SqLogUtil.e("autoCustomLogin err : " + e.toString());
                    }
                } else {
                    onTipsFail(response.getMessage());
                }
                // Reached on a non-zero state or on an exception while handling the data. Both
                // report failure and reopen page 0.
                mSelfResultListener.onResult(1, 1, null);
                stopLoading();
                autoLoginFailRetry();
            }

            @Override
            public void onRequestError(String msg) {
                stopLoading();
                mSelfResultListener.onResult(1, 1, null);
                onTipsFail(msg);
                autoLoginFailRetry();
            }
        }, info.getName(), info.getPwd());
    }

    /**
     * 只用于自动登录, 手动登录无需把登录结果返回给cp
     */
    private void authGpLogin() {
        SqLogUtil.i("authGpLogin");
        // One GpLoginManager is kept and reused, so onStart, onActivityResult and clearAccount all
        // reach the instance that started sign-in.
        if (mGpLoginManager == null) {
            mGpLoginManager = new GpLoginManager(mContext, 0);
        }
        mGpLoginManager.setListener(new GpLoginManager.Listener() {
            @Override
            public void onGpLoginSuccess(String msg) {
                onTipsSuccess();
                SqSdkCommonDataRam ram = SqSdkCommonDataRam.getInstance();
                SpUserInfo info = ram.getUserInfo();
                // Goes through mSelfResultListener, so a Gp success still passes the PGS bind
                // check.
                mSelfResultListener.onResult(1, 0,
                        SqBundleUtil.bundle4Cp(PlatformConstants.LoginType.PLATFORM_LOGIN_TYPE_GP,
                                info.getToken(), info.getUserId()));
            }

            @Override
            public void onGpLoginFail(String msg) {
                onTipsFail(msg);
                mSelfResultListener.onResult(1, 1, null);
                autoLoginFailRetry();
            }
        });
        mGpLoginManager.signIn();
    }

    public void onStart() {
        // Forwards the lifecycle call only when the saved login type is 2. The Gp manager is
        // created on demand with the same arguments as in authGpLogin.
        if (SqSdkCommonDataRam.getInstance().getUserInfo().getLoginType() == 2) {
            SqLogUtil.i("【SqLoginManager】 gp onStart");
            if (mGpLoginManager == null) {
                mGpLoginManager = new GpLoginManager(mContext, 0);
            }
            mGpLoginManager.onStart();
        }
    }

    /**
     * 只用于自动登录, 手动登录无需把登录结果返回给cp
     */
    private void authFbLogin() {
        SqLogUtil.i("authFbLogin");
        // Unlike the Gp manager, a new FbLoginManager is made on each call; onActivityResult
        // forwards to the latest one.
        mFbLoginManager = new FbLoginManager(mContext, 0);
        mFbLoginManager.setListener(new FbLoginManager.Listener() {
            @Override
            public void onFbLoginSuccess(String msg) {
                onTipsSuccess();
                SqSdkCommonDataRam ram = SqSdkCommonDataRam.getInstance();
                SpUserInfo info = ram.getUserInfo();
                mSelfResultListener.onResult(1, 0,
                        SqBundleUtil.bundle4Cp(PlatformConstants.LoginType.PLATFORM_LOGIN_TYPE_FB,
                                info.getToken(), info.getUserId()));
            }

            @Override
            public void onFbLoginFail(String msg) {
                // A resource string is the default message; a non-empty message from the Fb
                // manager replaces it.
                String failMessage = SqResUtil.getStringByName("str_sy37_login_fb_fail");
                if (!TextUtils.isEmpty(msg)) {
                    failMessage = msg;
                }
                onTipsFail(failMessage);
                mSelfResultListener.onResult(1, 1, null);
                autoLoginFailRetry();
            }
        });
        mFbLoginManager.checkAutoLogin();
    }


    /**
     * Builds a fresh SqLoginDialog on the given page and replaces the stored reference, so
     * onActivityResult and onDestroyed act on the latest one. Nothing is shown once the activity
     * is finishing, and showAllowingStateLoss lets the dialog appear even after state is saved.
     * Dialog results go through mSelfResultListener.
     */
    public void showDialog(int pageType) {
        try {
            if (!mFragmentActivity.isFinishing()) {
                mSqLoginDialog = new SqLoginDialog();
                Bundle bundle = new Bundle();
                bundle.putInt("KEY_PAGE_TYPE", pageType);
                mSqLoginDialog.setArguments(bundle);
                mSqLoginDialog.setListener(mSelfResultListener);
                mSqLoginDialog.showAllowingStateLoss(mFragmentActivity.getSupportFragmentManager(), mSqLoginDialog.getClass().getSimpleName());
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }


    /**
     * A posted SqEvent of type 0 makes Platform switch account on the main thread; other types are
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SqEvent data) {
        if (data.type == 0) {
            Platform.getInstance().changeAccount();
        }
    }

    private void autoAccountLogin(final SpUserInfo info) {
        SqLogUtil.i("autoAccountLogin: " + info.getSqCurrentAccount());
        loading();
        SqLogUtil.i("isAutoLogin 重新置位为false");

        // Two requests run in sequence: loginSq with the saved account and password, then
        // oauthLogin with the ptoken and puid from its data. The outer callback returns once the
        // second request is sent, so only the inner callback reports its outcome.
        SqChannelHttpUtil.loginSq(new HttpCallBack<Response>() {

            @Override
            public void onRequestSuccess(Response response) {
                SqLogUtil.i("autoAccountLogin ： " + response.getState());
                if (response.getState() == 0) {
                    try {
                        JSONObject object = new JSONObject(response.getData());
                        // optString yields an empty string for a missing key, so the oauth request
                        // is still sent instead of throwing here.
                        String ptoken = object.optString("ptoken");
                        String puid = object.optString("puid");
                        SqSdkHttpUtil.oauthLogin("self", "appid", puid, ptoken, "refresh_token", new HttpCallBack<Response>() {

                            @Override
                            public void onRequestSuccess(Response response) {
                                if (response.getState() == 0) {
                                    try {
                                        SpUserInfo.saveFromJson(response.getData(), info);
                                        stopLoading();
                                        onTipsSuccess();
                                        mSelfResultListener.onResult(1, 0,
                                                SqBundleUtil.bundle4Cp(PlatformConstants.LoginType.PLATFORM_LOGIN_TYPE_ACCOUNT, info.getToken(), info.getUserId()));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        onAutoAccountLoginFail(response.getMessage());
                                    }
                                } else {
                                    onAutoAccountLoginFail(response.getMessage());
                                }
                            }

                            @Override
                            public void onRequestError(String msg) {
                                onAutoAccountLoginFail(msg);
                            }

                        });
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    onTipsFail(response.getMessage());
                }

                // Reached on a non-zero state from loginSq or on a parse failure. Loading stops,
                // failure is reported and page 0 reopens.
                stopLoading();
                mSelfResultListener.onResult(1, 1, null);
                autoLoginFailRetry();
            }


            @Override
            public void onRequestError(String msg) {
                stopLoading();
                // A network error here opens page 2 instead of going through autoLoginFailRetry,
                // and like it clears isAutoLogin so later activity results go to the dialog.
                isAutoLogin = false;
                showDialog(2);
                onTipsFail(msg);
                mSelfResultListener.onResult(1, 1, null);
            }

        }, info.getSqCurrentAccount(), info.getSqCurrentPwd());
    }

    /**
     * Shared failure path of the oauth step, for a non-zero state, an exception while saving or a
     * request error.
     */
    private void onAutoAccountLoginFail(String message) {
        stopLoading();
        onTipsFail(message);
        mSelfResultListener.onResult(1, 1, null);
        autoLoginFailRetry();
    }

    /**
     * isAutoLogin is cleared before page 0 opens, so later activity results go to the dialog
     * instead of to Gp or Fb.
     */
    private void autoLoginFailRetry() {
        isAutoLogin = false;
        showDialog(0);
    }

    /**
     * Also clears isAutoLogin. Only the Gp manager has an account to clear here, and nothing is
     * cleared when it was never created.
     */
    public void clearAccount() {
        isAutoLogin = false;
        if (mGpLoginManager != null) {
            SqLogUtil.e("清除帐号");
            mGpLoginManager.clearAccount();
        } else {
            SqLogUtil.e("GpLoginManager == null");
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        SqLogUtil.e("【SqLoginManager】onActivityResult, isAutoLogin: " + isAutoLogin);
        // A pending auto sign-in consumes just one activity result: both flags reset afterwards,
        // so the next result goes to the dialog. With no auto sign-in and no dialog, the result is
        // dropped.
        if (isAutoLogin) {
            if (isGpAutoLogin) {
                SqLogUtil.i("【SqLoginManager】 gp onActivityResult");
                if (mGpLoginManager != null) {
                    mGpLoginManager.onActivityResult(requestCode, resultCode, data);
                }
            } else {
                SqLogUtil.i("【SqLoginManager】 fb onActivityResult");
                if (mFbLoginManager != null) {
                    mFbLoginManager.onActivityResult(requestCode, resultCode, data);
                }
            }
            isAutoLogin = false;
            isGpAutoLogin = false;
        } else {
            if (mSqLoginDialog != null) {
                mSqLoginDialog.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    public void onDestroyed() {
        if (mSqLoginDialog != null) {
            mSqLoginDialog.dismissAllowingStateLoss();
        }
        mSqLoginDialog = null;
        // Pairs with the register call in the constructor.
        EventBus.getDefault().unregister(this);
    }

    public void onStop() {
    }

    /**
     * A bundle with a non-empty login type other than PGS and no intercept value is held back, and
     * the PGS bind check runs instead. loginSuccess then reports again with an "intercept" value
     * in the bundle, which lets the result reach the caller. For example, a Gp success carries
     * type Gp and no intercept, so it triggers checkBindAndBindPGS, and the follow-up bundle
     * reaches mSqResultListener. Null bundles, as failures send, pass straight through.
     */
    private final SqResultListener mSelfResultListener = new SqResultListener() {
        @Override
        public void onResult(int request, int result, Bundle data) {
            if (data != null) {
                String type = data.getString(BundleConstants.KeyBundle.KEY_PLATFORM_LOGIN_TYPE);
                String intercept = data.getString(BundleConstants.KeyBundle.KEY_PLATFORM_LOGIN_INTERCEPT);
                if (!TextUtils.isEmpty(type) &&
                        !PlatformConstants.LoginType.PLATFORM_LOGIN_TYPE_PGS.equalsIgnoreCase(type)
                        && TextUtils.isEmpty(intercept)) {
                    //check pgs bind
                    checkBindAndBindPGS();
                    return;
                }
            }
            mSqResultListener.onResult(request, result, data);
        }
    };

    /**
     * Asks PGSLoginManager whether the account is bound; is_bind and is_self decide the next step.
     * Unparsable data or a failed request still complete the login through loginSuccess.
     */
    private void checkBindAndBindPGS() {
        PGSLoginManager.getInstance(mContext).checkBind(new PGSLoginManager.IPGSLoginListener<Response>() {

            @Override
            public void onSuccess(Response response) {
                String data = response.getData();
                try {
                    JSONObject object = new JSONObject(data);
                    boolean isBind = object.getBoolean("is_bind");
                    boolean isSelf = object.getBoolean("is_self");
                    showPGSBind(isBind, isSelf);
                } catch (JSONException e) {
                    e.printStackTrace();
                    loginSuccess(true);
                }
            }

            @Override
            public void onFail(String msg) {
                loginSuccess(true);
            }
        });
    }

    /**
     * Not bound binds silently; bound to this account skips binding; bound elsewhere asks the user
     * with a tip dialog. Every branch ends in loginSuccess, either directly or after bindPGS.
     */
    private void showPGSBind(boolean isBind, boolean isSelf) {
        if (!isBind) {
            SqLogUtil.i("pgs - 静默绑定 .");
            bindPGS();
        } else {
            if (isSelf) {
                SqLogUtil.i("pgs - 绑定自己,跳过");
                loginSuccess(true);
            } else {
                String title = mContext.getString(SqResUtil.getStringId("str_sy37_pgs_bind_title", mContext));
                String content = mContext.getString(SqResUtil.getStringId("str_sy37_pgs_bind_text", mContext));
                String cancel = mContext.getString(SqResUtil.getStringId("str_sy37_pgs_bind_cancel", mContext));
                String sure = mContext.getString(SqResUtil.getStringId("str_sy37_pgs_bind_sure", mContext));
                TipDialog.showTipDialog(mContext, title,
                        content, cancel, sure, new TipDialog.TipButtonListener() {
                            @Override
                            public void onSureButtonClick(DialogFragment fragment) {
                                SqLogUtil.i("pgs - 点击绑定");
                                bindPGS();
                                fragment.dismissAllowingStateLoss();
                            }

                            @Override
                            public void onCancel(DialogFragment fragment) {
                                SqLogUtil.i("pgs - 点击取消");
                                loginSuccess(true);
                                fragment.dismissAllowingStateLoss();
                            }
                        });
            }
        }
    }

    /**
     * A failed bind is only logged; login still completes as a success.
     */
    private void bindPGS() {
        PGSLoginManager.getInstance(mContext).bind(new PGSLoginManager.IPGSLoginListener<Response>() {
            @Override
            public void onSuccess(Response response) {
                SqLogUtil.i("pgs - 绑定成功:" + response.getData());
                loginSuccess(true);
            }

            @Override
            public void onFail(String msg) {
                SqLogUtil.e("pgs - 绑定失败:" + msg);
                loginSuccess(true);
            }
        });
    }


    /**
     * Rebuilds the success bundle from the user info in SqSdkCommonDataRam, so it relies on the
     * earlier sign-in having saved the token, uid and login type there.
     */
    private void loginSuccess(boolean isIntercept) {
        SqSdkCommonDataRam ram = SqSdkCommonDataRam.getInstance();
        SpUserInfo info = ram.getUserInfo();

        String token = info.getToken();
        String uid = info.getUserId();
        String loginType = LoginTypeUtils.getLoginTypeFromCode(info.getLoginType());
        // isIntercept is true at every call in this class, so this bundle always carries
        // "intercept".
        mSelfResultListener.onResult(1, 0,
                SqBundleUtil.bundle4Cp(loginType, token, uid, isIntercept ? "intercept" : null));

    }

    // 供 AccountOauthCallBack 调用
    void onAccountLoginSuccess() {
        onTipsSuccess();
    }

    // 供 AccountOauthCallBack 调用
    void onAccountLoginError() {
        stopLoading();
    }
}
