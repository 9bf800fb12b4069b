/*
 * Login dialog whose buttons start one of the login paths or, on page 3, the bind. Each path shows
 * the loading dialog, calls the server or a platform manager, and ends in succeed or fail. HTTP
 * paths go through DataCallBack, which turns non-zero states and JSON errors into fail and stores
 * the user data on success. succeed reports result code 0 with a bundle of login type, token and
 * user id, and fail reports 1 with no bundle. The Google and Facebook managers are created on
 * first use and receive forwarded activity results.
 */
package com.cyrelia.official.function.login.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.sq.sdk.tool.ui.SqToast;
import com.sq.sdk.tool.util.SqLogUtil;
import com.sq.sdk.tool.util.SqResUtil;
import com.cyrelia.common.api.SqResultListener;
import com.cyrelia.common.data.disk.SpUserInfo;
import com.cyrelia.common.data.external.SqSdkCommonDataRam;
import com.cyrelia.common.net.base.HttpCallBack;
import com.cyrelia.common.net.sq.Response;
import com.cyrelia.common.ui.dialog.LoadingDialogManager;
import com.cyrelia.common.util.SqBundleUtil;
import com.cyrelia.function.SqSdkHttpUtil;
import com.cyrelia.official.function.SqChannelHttpUtil;
import com.cyrelia.official.function.data.disk.account.CustomInfoBean;
import com.cyrelia.official.function.login.manager.FbLoginManager;
import com.cyrelia.official.function.login.manager.GpLoginManager;
import com.cyrelia.platform37.PlatformConstants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The login dialog. Pages 0 and 2 log in by account (login or register), fast account, Google or
 * Facebook; page 3 binds a username and password to the fast account. Every result goes to the
 * listener; a success also closes the dialog.
 */
public class SqLoginDialog extends DialogFragment {

    /**
     * Must be set before any button is pressed, because succeed and fail call it without a null
     * check.
     */
    private SqResultListener mListener;
    /**
     * Created on the first Google press; onActivityResult forwards results to it only after that.
     */
    private GpLoginManager mGpLoginManager;
    private FbLoginManager mFbLoginManager;
    private EditText mEtAccount;
    private EditText mEtPassword;

    public void setListener(SqResultListener listener) {
        mListener = listener;
    }

    /**
     * androidx DialogFragment has no showAllowingStateLoss.
     */
    public void showAllowingStateLoss(FragmentManager manager, String tag) {
        // commitAllowingStateLoss lets the dialog be added even after the host has saved its
        // state; if that state is later restored, the add is lost.
        manager.beginTransaction().add(this, tag).commitAllowingStateLoss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A login (or the forced bind) must end in a result.
        setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(SqResUtil.getLayoutId("sq_login_dialog", requireContext()), container, false);
        mEtAccount = view.findViewById(SqResUtil.getViewId("sq_et_account", requireContext()));
        mEtPassword = view.findViewById(SqResUtil.getViewId("sq_et_password", requireContext()));
        // Page type 3 in the arguments selects the bind page; no arguments, or any other value,
        // shows the login buttons.
        boolean bindPage = getArguments() != null && getArguments().getInt("KEY_PAGE_TYPE") == 3;
        SqLogUtil.i("SqLoginDialog bind page: " + bindPage);
        // Each named button must exist in the layout, because button() calls setVisibility on the
        // view it finds without a null check.
        button(view, "sq_btn_login", !bindPage, v -> accountLogin(false));
        button(view, "sq_btn_register", !bindPage, v -> accountLogin(true));
        button(view, "sq_btn_fast", !bindPage, v -> fastRegister());
        button(view, "sq_btn_google", !bindPage, v -> googleLogin());
        button(view, "sq_btn_facebook", !bindPage, v -> facebookLogin());
        button(view, "sq_btn_bind", bindPage, v -> bindUname());
        return view;
    }

    private void button(View root, String name, boolean shown, View.OnClickListener listener) {
        View button = root.findViewById(SqResUtil.getViewId(name, requireContext()));
        // Hidden buttons still get their listener, but GONE views cannot be clicked.
        button.setVisibility(shown ? View.VISIBLE : View.GONE);
        button.setOnClickListener(listener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to each manager that has been created, whatever its request code.
        super.onActivityResult(requestCode, resultCode, data);
        if (mGpLoginManager != null) {
            mGpLoginManager.onActivityResult(requestCode, resultCode, data);
        }
        if (mFbLoginManager != null) {
            mFbLoginManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Account login or register gives ptoken / puid, which the oauth login turns into the SDK login;
     * the account and password are kept for the next automatic login (type 3).
     */
    private void accountLogin(boolean register) {
        // The account is trimmed but the password is kept exactly as typed.
        final String name = mEtAccount.getText().toString().trim();
        final String pwd = mEtPassword.getText().toString();
        DataCallBack callBack = new DataCallBack() {
            @Override
            void onData(String data) throws JSONException {
                JSONObject object = new JSONObject(data);
                // Second step: the puid and ptoken from the first answer go to the oauth login; a
                // missing field is sent as an empty string because optString returns that.
                SqSdkHttpUtil.oauthLogin("self", "appid", object.optString("puid"), object.optString("ptoken"),
                        "refresh_token", new DataCallBack() {
                            @Override
                            void onData(String data) throws JSONException {
                                SpUserInfo info = SqSdkCommonDataRam.getInstance().getUserInfo();
                                // The user data is saved with login type 3 before the account and
                                // password are kept for the next automatic login.
                                SpUserInfo.save(data, info, 3);
                                info.setSqAccount(name, pwd);
                                succeed(PlatformConstants.LoginType.PLATFORM_LOGIN_TYPE_ACCOUNT);
                            }
                        });
            }
        };
        // The loading dialog appears before either request and is hidden by succeed or fail.
        loading();
        if (register) {
            SqChannelHttpUtil.registerSq(callBack, name, pwd);
        } else {
            SqChannelHttpUtil.loginSq(callBack, name, pwd);
        }
    }

    /**
     * A new fast account (type 4); its name and password are kept for the next automatic login.
     */
    private void fastRegister() {
        loading();
        SqChannelHttpUtil.fReg(new DataCallBack() {
            @Override
            void onData(String data) throws JSONException {
                // The user data is saved as type 4 before the fast credentials are read from the
                // same answer.
                SpUserInfo.save(data, SqSdkCommonDataRam.getInstance().getUserInfo(), 4);
                // Starting from empty fields means an answer without uname leaves an empty name,
                // which CustomInfoBean.load treats as no saved account.
                CustomInfoBean info = new CustomInfoBean("", "");
                CustomInfoBean.fromJson(data, info);
                CustomInfoBean.save(info);
                succeed(PlatformConstants.LoginType.PLATFORM_LOGIN_TYPE_CUSTOM);
            }
        });
    }

    /**
     * Page 3: the fast account logs in with the bound name and password from now on.
     */
    private void bindUname() {
        final String name = mEtAccount.getText().toString().trim();
        final String pwd = mEtPassword.getText().toString();
        loading();
        SqSdkHttpUtil.bindUname(name, pwd, new DataCallBack() {
            @Override
            void onData(String data) {
                // The bound name and password replace the stored fast credentials only after a
                // state 0 answer.
                CustomInfoBean.save(new CustomInfoBean(name, pwd));
                succeed(PlatformConstants.LoginType.PLATFORM_LOGIN_TYPE_CUSTOM);
            }
        });
    }

    private void googleLogin() {
        if (mGpLoginManager == null) {
            mGpLoginManager = new GpLoginManager(requireActivity(), 1);
            mGpLoginManager.setListener(new GpLoginManager.Listener() {
                @Override
                public void onGpLoginSuccess(String msg) {
                    succeed(PlatformConstants.LoginType.PLATFORM_LOGIN_TYPE_GP);
                }

                @Override
                public void onGpLoginFail(String msg) {
                    fail(msg);
                }
            });
        }
        // signIn runs on every press; the listener is attached only once, when the manager is
        // created.
        mGpLoginManager.signIn();
    }

    private void facebookLogin() {
        if (mFbLoginManager == null) {
            mFbLoginManager = new FbLoginManager(requireActivity(), 1);
            mFbLoginManager.setListener(new FbLoginManager.Listener() {
                @Override
                public void onFbLoginSuccess(String msg) {
                    succeed(PlatformConstants.LoginType.PLATFORM_LOGIN_TYPE_FB);
                }

                @Override
                public void onFbLoginFail(String msg) {
                    // An empty message from Facebook is replaced by the localized default failure
                    // string.
                    fail(TextUtils.isEmpty(msg) ? SqResUtil.getStringByName("str_sy37_login_fb_fail") : msg);
                }
            });
        }
        mFbLoginManager.signIn();
    }

    private void loading() {
        // requireActivity throws if the dialog is no longer attached to an activity.
        LoadingDialogManager.getInstance().showLoading(requireActivity());
    }

    private void succeed(String loginType) {
        LoadingDialogManager.getInstance().hideLoading();
        SpUserInfo info = SqSdkCommonDataRam.getInstance().getUserInfo();
        // Result code 0, with a bundle built from the user info that the login path just saved.
        mListener.onResult(1, 0, SqBundleUtil.bundle4Cp(loginType, info.getToken(), info.getUserId()));
        // The dialog closes only on success; after a failure it stays open for another try.
        dismissAllowingStateLoss();
    }

    private void fail(String msg) {
        LoadingDialogManager.getInstance().hideLoading();
        // An empty message shows no toast, but the listener is still told.
        if (!TextUtils.isEmpty(msg)) {
            SqToast.show(msg);
        }
        // The listener hears every failure, so it can get several failures before a success.
        mListener.onResult(1, 1, null);
    }

    /**
     * Hands the data of a state 0 answer to onData; any other answer or error fails the login.
     */
    private abstract class DataCallBack implements HttpCallBack<Response> {
        /**
         * Runs only for a state 0 answer; a JSONException thrown here becomes fail with the
         * exception's message.
         */
        abstract void onData(String data) throws JSONException;

        @Override
        public void onRequestSuccess(Response response) {
            if (response.getState() != 0) {
                fail(response.getMessage());
                return;
            }
            try {
                onData(response.getData());
            } catch (JSONException e) {
                fail(e.getMessage());
            }
        }

        @Override
        public void onRequestError(String msg) {
            fail(msg);
        }
    }
}
