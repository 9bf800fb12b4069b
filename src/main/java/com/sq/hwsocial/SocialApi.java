/*
 * Routes login requests to one of three social sign-in platforms, chosen by PlatformType. Each
 * platform object is created by its own init method and held in a field. signIn, changeAccount and
 * autoLogin dispatch on the type and skip any platform whose field is still null, so the matching
 * init call must come first. onActivityResult passes the activity result to whichever platforms
 * exist.
 */
package com.sq.hwsocial;

import android.content.Context;
import android.content.Intent;

import com.sq.hwsocial.platform.Facebook;
import com.sq.hwsocial.platform.GooglePlay;
import com.sq.hwsocial.platform.PlatformType;
import com.sq.hwsocial.platform.PlayGameServices;
import com.sq.hwsocial.platform.api.ILoginCallback;
import com.sq.sdk.tool.util.SqLogUtil;

public class SocialApi {

    private final String TAG = "【" + SocialApi.class.getSimpleName() + "】";
    /**
     * Shared by every platform this class creates; PlayGameServices casts it to Activity, so it
     * must be one when initPGS is called.
     */
    private Context mContext;
    private GooglePlay mGp;
    private Facebook mFb;
    private PlayGameServices mPGS;

    public SocialApi(Context context) {
        mContext = context;
    }

    public void initGp() {
        // Guarded so that a second call keeps the existing GooglePlay instance; initPGS and initFb
        // have no such guard and replace their instance on every call.
        if (null == mGp) {
            SqLogUtil.i(TAG, "SocialApi init gp");
            mGp = new GooglePlay(mContext);
            mGp.init();
        } else {
            SqLogUtil.w(TAG, "SocialApi don't need init again");
        }
    }

    public void initPGS() {
        SqLogUtil.i("【验证登录】SocialApi init pgs");
        mPGS = new PlayGameServices(mContext);
        mPGS.init();
    }

    public void initFb() {
        SqLogUtil.i(TAG, "SocialApi init fb");
        mFb = new Facebook(mContext);
        mFb.init();
    }

    /**
     * If the requested platform was never initialised, no branch matches and the callback is never
     * invoked.
     */
    public void signIn(PlatformType type, ILoginCallback callback) {
        if (type == PlatformType.GOOGLE_PLAY && null != mGp) {
            SqLogUtil.i(TAG, "SocialApi googlePlay signIn");
            mGp.signIn(callback);
        } else if (type == PlatformType.FACEBOOK && null != mFb) {
            SqLogUtil.i(TAG, "SocialApi facebook signIn");
            mFb.signIn(callback);
        } else if (type == PlatformType.PLAY_GAME_SERVICES && null != mPGS) {
            SqLogUtil.i("【验证登录】SocialApi pgs signIn");
            mPGS.signIn(callback);
        }
    }

    public void changeAccount(PlatformType type, ILoginCallback callback) {
        if (type == PlatformType.GOOGLE_PLAY && null != mGp) {
            SqLogUtil.i(TAG, "SocialApi googlePlay changeAccount");
            mGp.changeAccount(callback);
        } else if (type == PlatformType.FACEBOOK && null != mFb) {
            SqLogUtil.i(TAG, "SocialApi facebook changeAccount");
            mFb.changeAccount(callback);
        } else if (type == PlatformType.PLAY_GAME_SERVICES && null != mPGS) {
            SqLogUtil.i("【验证登录】SocialApi pgs changeAccount");
            mPGS.changeAccount(callback);
        }
    }

    /**
     * Every initialised platform receives the same result, Google Play first, then Facebook, then
     * Play Game Services; none is skipped based on requestCode here.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (null != mGp) {
            mGp.onActivityResult(requestCode, resultCode, data);
        }
        if (null != mFb) {
            mFb.onActivityResult(requestCode, resultCode, data);
        }
        if (null != mPGS) {
            mPGS.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Same dispatch as signIn, but calls each platform's checkAutoLogin.
     */
    public void autoLogin(PlatformType type, ILoginCallback callback) {
        if (type == PlatformType.GOOGLE_PLAY && null != mGp) {
            SqLogUtil.i(TAG, "SocialApi googlePlay autoLogin");
            mGp.checkAutoLogin(callback);
        } else if (type == PlatformType.FACEBOOK && null != mFb) {
            SqLogUtil.i(TAG, "SocialApi facebook autoLogin");
            mFb.checkAutoLogin(callback);
        } else if (type == PlatformType.PLAY_GAME_SERVICES && null != mPGS) {
            SqLogUtil.i("【验证登录】SocialApi pgs autoLogin");
            mPGS.checkAutoLogin(callback);
        }
    }
}
