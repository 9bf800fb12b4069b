/*
 * Sends account, role and PGS login requests and delivers each reply to the caller's callback. The
 * password flows encrypt the password with AES keyed by the app key before it is sent. The three
 * PGS calls start from getBaseRequestBean, which returns an unbuilt JSON builder preloaded with
 * identity fields, and each adds auth_code before posting.
 */
package com.cyrelia.official.function;

import android.content.Context;

import com.sq.sdk.tool.util.SQContextWrapper;
import com.sq.sdk.tool.util.SqDeviceUtil;
import com.sq.sdk.tool.util.SqLogUtil;
import com.cyrelia.common.data.bean.RoleInfoBean;
import com.cyrelia.common.data.bean.BelvaZoConfigBean;
import com.cyrelia.common.data.disk.DevManager;
import com.cyrelia.common.data.disk.SpUserInfo;
import com.cyrelia.common.data.external.SqSdkCommonDataRam;
import com.cyrelia.common.net.UrlSqPlatform;
import com.cyrelia.common.net.base.HttpCallBack;
import com.cyrelia.common.net.base.JsonRequestBuilder;
import com.cyrelia.common.net.sq.Response;
import com.cyrelia.common.net.sq.SqRequestBean;
import com.cyrelia.common.util.SqPwdAesUtil;
import com.cyrelia.official.function.login.manager.base.LoginTypeUtils;

import java.util.HashMap;

/**
 * 运营http请求
 */
@SuppressWarnings("WeakerAccess")
public class SqChannelHttpUtil {

    /**
     * 激活
     */
    public static void activePlatform(final Context activity, final HttpCallBack<Response> listener) {
        SqLogUtil.i("platform active requestBean new");
        // No parameters are added, so the request carries only what the builder itself supplies.
        SqRequestBean
                .builder()
                .build()
                .post(UrlSqPlatform.URL_S_INIT_NEW, listener);
    }

    /**
     * 提交角色信息
     */
    public static void submitRoleInfo(final Context activity, final RoleInfoBean roleInfoBean, final HttpCallBack<Response> httpCallBack) {
        SqLogUtil.i("submit role info");
        SpUserInfo spUserInfo = SqSdkCommonDataRam.getInstance().getUserInfo();

        // Numeric role fields are turned into strings by concatenation with "", while drbalance is
        // passed through unchanged.
        SqRequestBean.builder()
                .addParam("dsid", roleInfoBean.getServerId())
                .addParam("dsname", roleInfoBean.getServerName())
                .addParam("token", spUserInfo.getToken())
                .addParam("dviplevel", roleInfoBean.getVipLevel() + "")
                .addParam("drid", roleInfoBean.getRoleId())
                .addParam("drctime", roleInfoBean.getRoleCreateTime() + "")
                .addParam("drlevelmtime", roleInfoBean.getRoleLevelUpTime() + "")
                .addParam("drname", roleInfoBean.getRoleName())
                .addParam("drlevel", roleInfoBean.getRoleLevel() + "")
                .addParam("dpname", roleInfoBean.getPartyName())
                .addParam("drbalance", roleInfoBean.getRoleBalance())
                .build().post(UrlSqPlatform.ENTER, httpCallBack);
    }

    /**
     * 注册
     */
    public static void registerSq(final HttpCallBack<Response> listener, String uname, String upass) {
        // The parameter is replaced by its AES ciphertext keyed with the app key, so only the
        // encrypted value goes into the form.
        upass = SqPwdAesUtil.aesEncrypt(upass, SqSdkCommonDataRam.getInstance().getAppKey());
        HashMap<String, String> allParams = new HashMap<>();
        allParams.put("uname", uname);
        allParams.put("upwd", upass);
        allParams.put("os", DevManager.getOS());
        // scut "0" and os are sent by registerSq and loginSq but not by login.
        allParams.put("scut", "0");
        SqRequestBean.builder()
                .addParams(allParams)
                .build().post(UrlSqPlatform.SQ_REG, listener);
    }

    /**
     * 登录
     */
    public static void login(final HttpCallBack<Response> listener, String uname, String upass) {
        // Encrypts the same way as registerSq, but the form holds only uname and upwd.
        upass = SqPwdAesUtil.aesEncrypt(upass, SqSdkCommonDataRam.getInstance().getAppKey());
        HashMap<String, String> allParams = new HashMap<>();
        allParams.put("uname", uname);
        allParams.put("upwd", upass);
        SqRequestBean.builder()
                .addParams(allParams)
                .build().post(UrlSqPlatform.LOGIN, listener);
    }

    /**
     * SQ登录
     */
    public static void loginSq(final HttpCallBack<Response> listener, String uname, String upass) {
        upass = SqPwdAesUtil.aesEncrypt(upass, SqSdkCommonDataRam.getInstance().getAppKey());
        HashMap<String, String> allParams = new HashMap<>();
        allParams.put("uname", uname);
        allParams.put("upwd", upass);
        allParams.put("os", DevManager.getOS());
        allParams.put("scut", "0");
        SqRequestBean.builder()
                .addParams(allParams)
                .build().post(UrlSqPlatform.SQ_LOGIN, listener);
    }

    /**
     * 快速注册
     */
    public static void fReg(final HttpCallBack<Response> fRegCallback) {
        // Fast registration posts an empty form, like activePlatform, with only the builder's own
        // content.
        SqRequestBean
                .builder()
                .build()
                .post(UrlSqPlatform.REG_FAST, fRegCallback);
    }

    /**
     * pgs 自动登录
     *
     * @param authCodeStr pgs code
     * @param httpCb      网络请求回调
     */
    public static void pgsLogin(String authCodeStr, final HttpCallBack<Response> httpCb) {
        SqLogUtil.i("【PGS】自动登录");
        getBaseRequestBean()
                .addParam("auth_code", authCodeStr) // pgs的code
                .build().post(UrlSqPlatform.OAUTH_PGS_LOGIN, httpCb);
    }

    /**
     * pgs绑定检查
     *
     * @param authCodeStr pgs code
     * @param httpCb      网络请求回调
     */
    public static void pgsCheckBind(String authCodeStr, final HttpCallBack<Response> httpCb) {
        SqLogUtil.i("【PGS】绑定检查");
        getBaseRequestBean()
                .addParam("auth_code", authCodeStr) // pgs的code
                .build().post(UrlSqPlatform.OAUTH_PGS_CHECK_BIND, httpCb);
    }

    /**
     * pgs绑定
     *
     * @param authCodeStr pgs code
     * @param httpCb      网络请求回调
     */
    public static void pgsBind(String authCodeStr, final HttpCallBack<Response> httpCb) {
        // The stored login-type code is mapped through LoginTypeUtils and sent as login_type. User
        // info must be non-null here, since it is dereferenced directly.
        String lg = LoginTypeUtils.getLoginEnumFromCode(SqSdkCommonDataRam.getInstance().getUserInfo().getLoginType());
        SqLogUtil.i("【PGS】绑定");
        getBaseRequestBean()
                .addParam("auth_code", authCodeStr) // pgs的code
                .addParam("login_type", lg) // 主帐号类型
                .build().post(UrlSqPlatform.OAUTH_PGS_BIND, httpCb);
    }

    /**
     * 基础的请求参数requestBean
     *
     * @return JsonRequestBuilder<Response>
     */
    private static JsonRequestBuilder<Response> getBaseRequestBean() {
        // Shared starting point for the PGS requests. It is returned unbuilt so each caller can
        // add its own fields before build and post.
        SpUserInfo spUserInfo = SqSdkCommonDataRam.getInstance().getUserInfo();
        BelvaZoConfigBean belvaZoConfigBean = SqSdkCommonDataRam.getInstance().getBelvaZoConfig();
        // Current time in whole seconds as a string, the same as in the sPay methods.
        String time = (System.currentTimeMillis() / 1000) + "";
        // A null token is sent as "" here, while the other methods pass getToken through as it is.
        return SqRequestBean.jsonBuilder()
                .addParam("pid", belvaZoConfigBean.getPartner())
                .addParam("gid", belvaZoConfigBean.getGameId())
                .addParam("dev", DevManager.getDev())
                .addParam("os", DevManager.getOS())
                .addParam("time", time)
                .addParam("timezone", SqDeviceUtil.getCurrentTimeZone())
                .addParam("country", SqDeviceUtil.getCountry(SQContextWrapper.getApplicationContext()))
                .addParam("token", spUserInfo.getToken() != null ? spUserInfo.getToken() : "");
    }
}
