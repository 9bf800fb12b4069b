/*
 * Sends the SDK's login, account-binding and order requests through SqRequestBean form builders,
 * so each carries the common params and the sign. Token and app key come from SqSdkCommonDataRam,
 * and results go straight to the caller's HttpCallBack as a Response.
 */
package com.cyrelia.function;

import com.sq.sdk.tool.util.SqLogUtil;
import com.cyrelia.common.data.bean.SqPayBean;
import com.cyrelia.common.data.disk.SpUserInfo;
import com.cyrelia.common.data.external.SqSdkCommonDataRam;
import com.cyrelia.common.net.UrlSqPlatform;
import com.cyrelia.common.net.base.HttpCallBack;
import com.cyrelia.common.net.sq.Response;
import com.cyrelia.common.net.sq.SqRequestBean;
import com.cyrelia.common.util.SqPwdAesUtil;

/**
 * SDK login and order requests.
 */
public class SqSdkHttpUtil {

    /**
     * Exchanges a platform login (otype "self", "google", "facebook") for the SDK's uid and token.
     */
    public static void oauthLogin(String otype, String appid, String puid, String ptoken, String refreshToken,
                                  HttpCallBack<Response> callBack) {
        SqLogUtil.i("oauth login: " + otype);
        // puid, ptoken and refresh_token are sent as given, and a null value stays in the param
        // map rather than being dropped.
        SqRequestBean.builder()
                .addParam("otype", otype)
                .addParam("appid", appid)
                .addParam("puid", puid)
                .addParam("ptoken", ptoken)
                .addParam("refresh_token", refreshToken)
                .build().post(UrlSqPlatform.URL_S_OAUTH, callBack);
    }

    /**
     * Binds a username and password to the logged-in (fast) account.
     */
    public static void bindUname(String uname, String pwd, HttpCallBack<Response> callBack) {
        // The token is the stored one, which is null until a login has saved it. The password is
        // AES-encrypted with the app key and is sent as "" if that encryption fails.
        SqRequestBean.builder()
                .addParam("token", SqSdkCommonDataRam.getInstance().getUserInfo().getToken())
                .addParam("uname", uname)
                .addParam("upwd", SqPwdAesUtil.aesEncrypt(pwd, SqSdkCommonDataRam.getInstance().getAppKey()))
                .build().post(UrlSqPlatform.URL_S_ACCOUNT_BIND, callBack);
    }

    /**
     * M-layer order; the answer carries moid and uuid.
     */
    public static void mPayOrder(SqPayBean bean, HttpCallBack<Response> callBack) {
        // The user's token is read once, before the request is built.
        SpUserInfo info = SqSdkCommonDataRam.getInstance().getUserInfo();
        // Every order field goes out under a name starting with d. Numbers become text through +
        // "": roleId 42L gives "42", roleLevel 5 gives "5", money 9.99f gives "9.99".
        SqRequestBean.builder()
                .addParam("token", info.getToken())
                .addParam("doid", bean.getOrderId())
                .addParam("dsid", bean.getServerId())
                .addParam("dsname", bean.getServerName())
                .addParam("drid", bean.getRoleId() + "")
                .addParam("drname", bean.getRoleName())
                .addParam("drlevel", bean.getRoleLevel() + "")
                .addParam("dpid", bean.getProductId())
                .addParam("dpname", bean.getProductName())
                .addParam("dmoney", bean.getMoney() + "")
                .addParam("dcurrency", bean.getCurrencyName())
                .addParam("dext", bean.getExtend())
                .build().post(UrlSqPlatform.M_PAY_ORDER, callBack);
    }
}
