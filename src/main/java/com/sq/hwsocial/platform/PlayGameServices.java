/*
 * Signs a player in to Google Play Games Services and returns a server-side access token to an
 * ILoginCallback. init reads the server client id from manifest meta-data, builds the sign-in
 * client and records whether the player is already authenticated. signIn asks for the token
 * directly, or, when the player is not authenticated, runs the interactive login and then calls
 * itself again. changeAccount and checkAutoLogin only preset mType so the callback reports the
 * right request type. All results arrive through task completion listeners.
 */
package com.sq.hwsocial.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.games.GamesSignInClient;
import com.google.android.gms.games.PlayGames;
import com.sq.hwsocial.SocialApi;
import com.sq.hwsocial.platform.api.ILoginCallback;
import com.sq.hwsocial.platform.api.IPlatform;
import com.sq.sdk.tool.util.SqLogUtil;

public class PlayGameServices implements IPlatform {

    /** Bundle key for the server side access token **/
    public static final String TOKEN = "token";

    private final String TAG = "【" + SocialApi.class.getSimpleName() + " " + PlayGameServices.class.getSimpleName() + "】";

    private final Context mContext;

    /**
     * Stays empty if the application info cannot be read, and is then sent as-is to
     * requestServerSideAccess.
     */
    private String gpServerClientId = "";
    /**
     * One-shot request type handed into signIn by changeAccount, checkAutoLogin or the login
     * retry; signIn clears it when it reads it.
     */
    private Integer mType;
    private GamesSignInClient mGamesSignInClient;

    /**
     * Starts false, so a signIn that runs before init's asynchronous check completes goes through
     * login first.
     */
    private boolean isAuthenticated;

    public PlayGameServices(Context context) {
        mContext = context;
    }

    @Override
    public void init() {
        if (null == mGamesSignInClient) {
            // 读取PGS的serverClientId
            ApplicationInfo ai = null;
            try {
                ai = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            if (null != ai) {
                gpServerClientId = ai.metaData.getString("gp_server_client_id");
                if (TextUtils.isEmpty(gpServerClientId)) {
                    SqLogUtil.e(TAG, "请检查GpServerClientId的配置");
                }
            }

            // The context must be an Activity here, or the cast throws ClassCastException.
            mGamesSignInClient = PlayGames.getGamesSignInClient((Activity) mContext);
            // Remember whether the player is already signed in
            mGamesSignInClient.isAuthenticated().addOnCompleteListener(task -> isAuthenticated = task.isSuccessful() && task.getResult().isAuthenticated());
        }
    }

    @Override
    public void signIn(ILoginCallback callback) {
        SqLogUtil.i(TAG, "调用pgs登录");
        // changeAccount and checkAutoLogin set their type before calling in; a plain sign-in has none.
        final int type = null == mType ? ILoginCallback.TYPE_LOGIN : mType;
        // Cleared right away so that a later plain signIn is not reported with a stale type.
        mType = null;
        if (isAuthenticated) {
            requestServerSideAccess(new IRequestPGSToken() {
                @Override
                public void onSuccess(String token) {
                    Bundle bundle = new Bundle();
                    bundle.putString(TOKEN, token);
                    SqLogUtil.i(TAG, "pgs login success");
                    // The account argument is an empty string here; the token travels in the
                    // bundle under TOKEN.
                    callback.onSuccess(type, "", bundle);
                }

                @Override
                public void onError(String error) {
                    SqLogUtil.e(TAG, "pgs login error," + error);
                    callback.onFail(type, error);
                }
            });

        } else {
            login(new ILoginPGS() {
                @Override
                public void onSuccess() {
                    SqLogUtil.i(TAG, "pgs login success， ");
                    // Example: changeAccount sets TYPE_CHANGE_ACCOUNT, signIn consumes it and
                    // login succeeds. Restoring mType here makes the recursive signIn, which now
                    // sees isAuthenticated true, report TYPE_CHANGE_ACCOUNT instead of TYPE_LOGIN.
                    mType = type;
                    signIn(callback);
                }

                @Override
                public void onError() {
                    callback.onFail(type, "login google play services error.");
                }
            });
        }

    }

    @Override
    public void changeAccount(ILoginCallback callback) {
        SqLogUtil.i(TAG,"调用pgs切换账号");
        mType = ILoginCallback.TYPE_CHANGE_ACCOUNT;
        signIn(callback);
    }

    @Override
    public void checkAutoLogin(ILoginCallback callback) {
        SqLogUtil.i(TAG, "调用pgs自动登录");
        mType = ILoginCallback.TYPE_AUTO_LOGIN;
        signIn(callback);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * Calls onSuccess only when the task succeeded and its result reports the player as
     * authenticated. A failed task, or a successful task with an unauthenticated result, logs what
     * is available and calls onError.
     */
    private void login(ILoginPGS pgs) {
        mGamesSignInClient.signIn()
                .addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        // Updated before onSuccess so that the retried signIn takes the token
                        // branch.
                        isAuthenticated = task.getResult().isAuthenticated();
                        if (isAuthenticated) {
                            pgs.onSuccess();
                            return;
                        }
                    }
                    Exception exception = task.getException();
                    if (null != exception) {
                        SqLogUtil.e(TAG, "登录失败:" + exception.getMessage());
                    }
                    SqLogUtil.e(TAG, "登录失败:" + (task.isSuccessful() ? task.getResult() : null));
                    pgs.onError();

                });
    }

    /**
     * The false flag does not force a refresh token. On failure the exception message is passed
     * on, or a fixed message when the task carries no exception.
     */
    private void requestServerSideAccess(IRequestPGSToken token) {
        mGamesSignInClient.requestServerSideAccess(gpServerClientId, false)
                .addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        token.onSuccess(task.getResult());
                        return;
                    }
                    Exception exception = task.getException();
                    if (null == exception) {
                        token.onError("request pgs token error.");
                    } else {
                        token.onError(exception.getMessage());
                    }
                });
    }

    /**
     * Carries the result of login's listener back to signIn.
     */
    interface ILoginPGS {
        void onSuccess();

        void onError();
    }

    /**
     * Carries the result of the token request back to signIn.
     */
    interface IRequestPGSToken {
        void onSuccess(String token);

        void onError(String errorMsg);
    }
}
