/*
 * Signs the player in through SocialApi on the PLAY_GAME_SERVICES platform and sends the returned
 * "token" string to the server through SqChannelHttpUtil. The login(ILoginListener) path stores
 * its listener in a field. It then runs getLoginCallback, requestSqOtherLogin and
 * onPGSRequestSuccess, which save user info and report code 0. The login, checkBind and bind
 * overloads that take IPGSLoginListener run loginToken instead and forward the server Response
 * unchanged. A single lazily built instance keeps the Context, the SocialApi and that listener.
 */
package com.cyrelia.official.function.login.manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;

import com.sq.hwsocial.SocialApi;
import com.sq.hwsocial.platform.PlatformType;
import com.sq.hwsocial.platform.api.ILoginCallback;
import com.sq.sdk.tool.util.SqLogUtil;
import com.sq.sdk.tool.util.SqResUtil;
import com.cyrelia.common.data.disk.SpUserInfo;
import com.cyrelia.common.data.external.SqSdkCommonDataRam;
import com.cyrelia.common.net.base.HttpCallBack;
import com.cyrelia.common.net.sq.Response;
import com.cyrelia.official.function.SqChannelHttpUtil;
import com.cyrelia.official.function.login.manager.base.BaseLoginManager;

/**
 * @describe pgs登录
 */
public class PGSLoginManager extends BaseLoginManager {

    /**
     * Volatile so that the double-checked locking in getInstance hands other threads a fully
     * constructed instance.
     */
    @SuppressLint("StaticFieldLeak")
    private static volatile PGSLoginManager sInstance;
    /**
     * Comes from the first getInstance call. Contexts passed on later calls are ignored.
     */
    private final Context mContext;
    /**
     * Set only by login(ILoginListener). The getLoginCallback callbacks and the onPGSRequest
     * handlers report through it.
     */
    private ILoginListener mPGSLoginListener;
    private final SocialApi mSocialApi;

    /**
     * Builds a new callback on each call. On success it reads "token" from the extra bundle and
     * starts the server login. Failure and cancel both go to mPGSLoginListener.
     */
    public ILoginCallback getLoginCallback() {
        return new ILoginCallback() {
            @Override
            public void onSuccess(int type, String message, Bundle extraData) {
                String token = extraData.getString("token");
                requestSqOtherLogin(token);
            }

            @Override
            public void onFail(int type, String message) {
                mPGSLoginListener.onFail(message);
            }

            @Override
            public void onCancel(int type) {
                try {
                    // The message resource is found by name at runtime. If that lookup or the
                    // listener throws, the exception is swallowed and no result is reported.
                    mPGSLoginListener.onFail(mContext.getResources().getString(SqResUtil.getStringId("str_sy37_login_cancel")));
                } catch (Exception e) {

                }
            }
        };
    }

    /**
     * The constructor runs only inside getInstance, so initPGS runs once per stored instance.
     */
    private PGSLoginManager(Context context) {
        super(context);
        mContext = context;
        mSocialApi = new SocialApi(context);
        mSocialApi.initPGS();
    }

    /**
     * Only the first caller builds the instance. The synchronized re-check stops two threads from
     * both creating one.
     */
    public static PGSLoginManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (PGSLoginManager.class) {
                if (sInstance == null) {
                    sInstance = new PGSLoginManager(context);
                }
            }
        }
        return sInstance;
    }

    public void login(ILoginListener listener) {
        // Stored before signIn because the sign-in callbacks read this field.
        this.mPGSLoginListener = listener;
        SqLogUtil.e("调用pgs登陆");
        mSocialApi.signIn(PlatformType.PLAY_GAME_SERVICES, getLoginCallback());
    }

    /**
     * Does only the platform sign-in and hands the raw extra bundle back. A cancel becomes
     * onFail("cancel"), so callers see it the same way as a failure with that message.
     */
    public void loginToken(final IPGSLoginTokenListener loginListener) {
        SqLogUtil.e("调用pgs登陆");
        mSocialApi.signIn(PlatformType.PLAY_GAME_SERVICES, new ILoginCallback() {
            @Override
            public void onSuccess(int type, String message, Bundle extraData) {
                loginListener.onSuccess(extraData);
            }

            @Override
            public void onFail(int type, String message) {
                loginListener.onFail(message);
            }

            @Override
            public void onCancel(int type) {
                loginListener.onFail("cancel");
            }
        });
    }

    /**
     * The Response is passed on without checking its state or saving user info, which differs from
     * the requestSqOtherLogin path.
     */
    public void login(final IPGSLoginListener<Response> listener) {
        loginToken(new IPGSLoginTokenListener() {
            @Override
            public void onSuccess(Bundle bundle) {
                String token = getAuthCode(bundle);
                SqChannelHttpUtil.pgsLogin(token, new HttpCallBack<Response>() {
                    @Override
                    public void onRequestSuccess(Response response) {
                        listener.onSuccess(response);
                    }

                    @Override
                    public void onRequestError(String error) {
                        listener.onFail(error);
                    }
                });
            }

            @Override
            public void onFail(String error) {
                listener.onFail(error);
            }
        });
    }

    /**
     * Same flow as login(IPGSLoginListener), but the token goes to pgsCheckBind.
     */
    public void checkBind(final IPGSLoginListener<Response> listener) {
        loginToken(new IPGSLoginTokenListener() {
            @Override
            public void onSuccess(Bundle bundle) {
                String token = getAuthCode(bundle);
                SqChannelHttpUtil.pgsCheckBind(token, new HttpCallBack<Response>() {
                    @Override
                    public void onRequestSuccess(Response response) {
                        listener.onSuccess(response);
                    }

                    @Override
                    public void onRequestError(String error) {
                        listener.onFail(error);
                    }
                });
            }

            @Override
            public void onFail(String error) {
                listener.onFail(error);
            }
        });
    }

    /**
     * Same flow again, with the token sent to pgsBind.
     */
    public void bind(final IPGSLoginListener<Response> listener) {
        loginToken(new IPGSLoginTokenListener() {
            @Override
            public void onSuccess(Bundle bundle) {
                String token = getAuthCode(bundle);
                SqChannelHttpUtil.pgsBind(token, new HttpCallBack<Response>() {
                    @Override
                    public void onRequestSuccess(Response response) {
                        listener.onSuccess(response);
                    }

                    @Override
                    public void onRequestError(String error) {
                        listener.onFail(error);
                    }
                });
            }

            @Override
            public void onFail(String error) {
                listener.onFail(error);
            }
        });
    }

    private String getAuthCode(Bundle bundle) {
        // Uses the same "token" key that getLoginCallback reads. The result is null if the bundle
        // lacks that key.
        return bundle.getString("token");
    }

    private void onPGSRequestSuccess(Response response) {
        // Stops loading before branching, so the indicator started in requestSqOtherLogin is
        // closed on every outcome.
        stopLoading();
        // A state of 0 counts as success. Any other state forwards the server message.
        if (response.getState() == 0) {
            try {
                SpUserInfo userInfo = SqSdkCommonDataRam.getInstance().getUserInfo();
                // Merges the response data into the in-memory user info, tagged with the constant
                // 6. Any exception here is reported as a fixed parse-error message.
                SpUserInfo.save(response.getData(), userInfo, 6);
                mPGSLoginListener.onSuccess(0);
            } catch (Exception e) {
                e.printStackTrace();
                mPGSLoginListener.onFail("GP Login Result Parse Error");
            }
        } else {
            if (mPGSLoginListener != null) {
                mPGSLoginListener.onFail(response.getMessage());
            }
        }
    }

    private void onPGSRequestError(String error) {
        // The error counterpart of onPGSRequestSuccess: it closes the loading indicator and
        // forwards the error text.
        stopLoading();
        if (mPGSLoginListener != null) {
            mPGSLoginListener.onFail(error);
        }
    }

    private void requestSqOtherLogin(String token) {
        SqLogUtil.i("pgs登录成功，准备登录37");
        // Paired with the stopLoading calls in both result handlers.
        loading();
        SqChannelHttpUtil.pgsLogin(token, new HttpCallBack<Response>() {
            @Override
            public void onRequestSuccess(Response response) {
                SqLogUtil.i("登录37 OAUTH_GP requestSqOtherLogin : " + response.getData());
                onPGSRequestSuccess(response);
            }

            @Override
            public void onRequestError(String error) {
                SqLogUtil.e("登录37 onRequestError : " + error);
                onPGSRequestError(error);
            }
        });
    }

    /**
     * In this class onSuccess is only ever called with 0.
     */
    public interface ILoginListener {

        void onSuccess(int code);

        void onFail(String error);
    }

    public interface IPGSLoginListener<T> {
        void onSuccess(T t);

        void onFail(String error);
    }

    public interface IPGSLoginTokenListener {
        void onSuccess(Bundle bundle);

        void onFail(String error);
    }
}
