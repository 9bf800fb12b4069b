/*
 * Holds the SDK's endpoint addresses as public static strings, set in two layers. updateUrlHost
 * writes every field from URL_M_INIT to OAUTH_PGS_CHECK_BIND by joining a fixed subdomain, the
 * host and a path. updateUrlWhenActive stores a JSON object of overrides in ONLINE_URL_MAP, and
 * update then copies non-empty overrides over seven endpoint fields and the three customer service
 * addresses. Endpoint fields stay null until updateUrlHost runs, so it must come first. A later
 * updateUrlHost call replaces overridden values again until update is reached through one of the
 * two updateUrlWhen methods.
 */
package com.cyrelia.common.net;

import android.text.TextUtils;

import com.sq.sdk.tool.util.SqLogUtil;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class UrlSqPlatform {

    /**
     * These customer service defaults are never changed by updateUrlHost, only by a non-empty
     * override in update.
     */
    public static String CUSTOMER_SERVICE_V2 = "https://service.example/service/home";

    public static String CUSTOMER_SERVICE = "http://huodong.example/huodong/oversea/service-h.html";

    public static String CUSTOMER_SERVICE_V = "http://huodong.example/huodong/oversea/service-v.html";

    public static String URL_M_INIT;
    public static String ENTER;
    public static String AUTO_ASSIGN;
    public static String URL_S_INIT_NEW;
    public static String URL_S_OAUTH;
    public static String URL_VERIFY_PTOKEN;
    public static String URL_S_ORDER;
    public static String URL_VERTIFY_PAY;
    public static String M_PAY_ORDER;
    public static String REG_FAST;
    public static String LOGIN;
    public static String SQ_LOGIN;
    public static String SQ_REG;
    public static String URL_S_OAUTH_BIND;
    public static String URL_S_ACCOUNT_BIND;
    public static String REG;
    public static String UAGREE;
    public static String URL_SDK_FINDORDER;
    public static String OAUTH_PGS_LOGIN;
    public static String OAUTH_PGS_BIND;
    public static String OAUTH_PGS_CHECK_BIND;

    /**
     * Keeps every key ever received; put replaces same-named keys but nothing is removed, so
     * overrides from an earlier call stay in effect.
     */
    private static HashMap<String, String> ONLINE_URL_MAP = new HashMap<>();

    /**
     * 使用在线上报接口返回的地址
     *
     * @param onlineUrlCon 在线的URL内容
     */
    public static void updateUrlWhenActive(String onlineUrlCon) {
        // Invalid JSON makes the constructor throw before any key is stored; the exception is
        // printed and update still runs with what the map already held.
        try {
            JSONObject onlineUrlJo = new JSONObject(onlineUrlCon);
            Iterator<String> urlsKeys = onlineUrlJo.keys();
            while (urlsKeys.hasNext()) {
                String key = urlsKeys.next();
                // optString turns each value into text, so a non-string JSON value is stored in
                // its string form.
                String value = onlineUrlJo.optString(key);
                ONLINE_URL_MAP.put(key,value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        update();
    }


    /**
     * Reapplies the overrides stored by earlier updateUrlWhenActive calls; the passed string is
     * not read.
     */
    public static void updateUrlWhenLogin(String onlineUrlCon) {
        update();
    }

    private static void update() {
        // Each line keeps the field's current value when the override is missing or empty, because
        // the fallback getter returns that same field; with no "autoassign" key, AUTO_ASSIGN stays
        // the host-built address, or null if updateUrlHost has not run.
        AUTO_ASSIGN = TextUtils.isEmpty(ONLINE_URL_MAP.get("autoassign")) ? getAutoAssign() : ONLINE_URL_MAP.get("autoassign");
        ENTER = TextUtils.isEmpty(ONLINE_URL_MAP.get("enter")) ? getENTER() : ONLINE_URL_MAP.get("enter");
        REG_FAST = TextUtils.isEmpty(ONLINE_URL_MAP.get("freg")) ? getRegFast() : ONLINE_URL_MAP.get("freg");
        LOGIN = TextUtils.isEmpty(ONLINE_URL_MAP.get("login")) ? getLOGIN() : ONLINE_URL_MAP.get("login");
        M_PAY_ORDER = TextUtils.isEmpty(ONLINE_URL_MAP.get("order")) ? getMPayOrder() : ONLINE_URL_MAP.get("order");
        REG = TextUtils.isEmpty(ONLINE_URL_MAP.get("reg")) ? getREG() : ONLINE_URL_MAP.get("reg");
        UAGREE = TextUtils.isEmpty(ONLINE_URL_MAP.get("uagree")) ? getUAGREE() : ONLINE_URL_MAP.get("uagree");

        // CUSTOMER_SERVICE
        CUSTOMER_SERVICE = TextUtils.isEmpty(ONLINE_URL_MAP.get("customer_service")) ? CUSTOMER_SERVICE : ONLINE_URL_MAP.get("customer_service");
        CUSTOMER_SERVICE_V = TextUtils.isEmpty(ONLINE_URL_MAP.get("customer_service_v")) ? CUSTOMER_SERVICE_V : ONLINE_URL_MAP.get("customer_service_v");
        CUSTOMER_SERVICE_V2 = TextUtils.isEmpty(ONLINE_URL_MAP.get("customer_service_v2")) ? CUSTOMER_SERVICE_V2 : ONLINE_URL_MAP.get("customer_service_v2");
    }

    public static void updateUrlHost(String host) {
        SqLogUtil.e("当前接口URL的域名:" + host);
        updateUrlMInit(host);
        updateENTER(host);
        updateMPayOrder(host);
        updateUrlSInitNew(host);
        updateAutoAssign(host);
        updateUrlSOauth(host);
        updateUrlVerifyPtoken(host);
        updateUrlSOrder(host);
        updateUrlVertifyPay(host);
        updateRegFast(host);
        updateLOGIN(host);
        updateSqLogin(host);
        updateSqReg(host);
        updateREG(host);
        updateUrlSAccountBind(host);
        updateUrlSOauthBind(host);
        updateUAGREE(host);
        updateUrlSdkFindorder(host);
        updateOauthPGSLogin(host);
        updateOauthPGSBind(host);
        updateOauthPGSCheckBind(host);

    }

    /**
     * A null or empty argument leaves UAGREE as it was; updateUAGREE or a non-empty "uagree"
     * override can replace it later.
     */
    public static void updateUAgreeUrl(String uAgreeUrl) {
        UAGREE = TextUtils.isEmpty(uAgreeUrl) ? UAGREE : uAgreeUrl;
    }

    /**
     * 激活接口
     */
    public static String getUrlMInit() {
        return URL_M_INIT;
    }

    /**
     * URL_M_INIT and URL_S_INIT_NEW share this path on different subdomains, and update has no
     * override key for either.
     */
    public static void updateUrlMInit(String host) {
        URL_M_INIT = "https://m-api." + host + "/sdk/active/";
    }

    public static String getENTER() {
        return ENTER;
    }

    public static void updateENTER(String host) {
        ENTER = "https://m-api." + host + "/sdk/enter";
    }

    public static String getMPayOrder() {
        return M_PAY_ORDER;
    }

    /**
     * Uses mpay-api, while URL_S_ORDER uses spay-api for the same path; the "order" override
     * replaces only M_PAY_ORDER.
     */
    public static void updateMPayOrder(String host) {
        M_PAY_ORDER = "https://mpay-api." + host + "/sdk/order";
    }

    /**
     * 初始化
     */
    public static String getUrlSInitNew() {
        return URL_S_INIT_NEW;
    }

    public static void updateUrlSInitNew(String host) {
        URL_S_INIT_NEW = "https://s-api." + host + "/sdk/active/";
    }

    /**
     * 自动分配Uid
     */

    public static String getAutoAssign() {
        return AUTO_ASSIGN;
    }

    public static void updateAutoAssign(String host) {
        AUTO_ASSIGN = "https://s-api." + host + "/sdk/autoassign";
    }


    /**
     * 第三方登录
     *
     */
    public static String getUrlSOauth() {
        return URL_S_OAUTH;
    }

    public static void updateUrlSOauth(String host) {
        URL_S_OAUTH = "https://s-api." + host + "/oauth/login";
    }


    /**
     * ptoken校验
     */
    public static String getUrlVerifyPtoken() {
        return URL_VERIFY_PTOKEN;
    }

    public static void updateUrlVerifyPtoken(String host) {
        URL_VERIFY_PTOKEN = "https://pvt-api." + host + "/verify/ptoken";
    }


    /**
     * 下单接口
     */

    public static String getUrlSOrder() {
        return URL_S_ORDER;
    }

    public static void updateUrlSOrder(String host) {
        URL_S_ORDER = "https://spay-api." + host + "/sdk/order";
    }

    /**
     * 返回google支付回调url
     */
    public static String getUrlVertifyPay() {
        return URL_VERTIFY_PAY;
    }

    public static void updateUrlVertifyPay(String host) {
        URL_VERTIFY_PAY = "https://spay-api." + host + "/sdk/orderCallback/googlepay/";
    }


    /**
     * 快速注册
     */

    public static String getRegFast() {
        return REG_FAST;
    }

    public static void updateRegFast(String host) {
        REG_FAST = "https://s-api." + host + "/sdk/freg/";
    }

    /**
     * SDK登录
     */
    public static String getLOGIN() {
        return LOGIN;
    }

    public static void updateLOGIN(String host) {
        LOGIN = "https://s-api." + host + "/sdk/login/";
    }

    /**
     * SQ登录
     */
    public static String getSqLogin() {
        return SQ_LOGIN;
    }

    public static void updateSqLogin(String host) {
        SQ_LOGIN = "https://s-api." + host + "/channel/userveLogin";
    }

    /**
     * SQ注册
     */
    public static String getSqReg() {
        return SQ_REG;
    }

    public static void updateSqReg(String host) {
        SQ_REG = "https://s-api." + host + "/channel/userveReg";
    }

    /**
     * 注册
     */
    public static String getREG() {
        return REG;
    }

    public static void updateREG(String host) {
        REG = "https://s-api." + host + "/sdk/reg";
    }

    /**
     * 绑定用户名
     */
    public static String getUrlSAccountBind() {
        return URL_S_ACCOUNT_BIND;
    }

    public static void updateUrlSAccountBind(String host) {
        URL_S_ACCOUNT_BIND = "https://s-api." + host + "/sdk/binduname";
    }

    /**
     * 第三方绑定
     */
    public static String getUrlSOauthBind() {
        return URL_S_OAUTH_BIND;
    }

    public static void updateUrlSOauthBind(String host) {
        URL_S_OAUTH_BIND = "https://s-api." + host + "/oauth/bind";
    }

    public static String getUAGREE() {
        return UAGREE;
    }

    public static void updateUAGREE(String host) {
        // Language and version are fixed in the path; updateUAgreeUrl or an "uagree" override can
        // swap the whole address.
        UAGREE = "https://s-api." + host + "/sdk/uagree/zh-CN/1.0.2";
    }

    public static String getUrlSdkFindorder() {
        return URL_SDK_FINDORDER;
    }

    public static void updateUrlSdkFindorder(String host) {
        URL_SDK_FINDORDER = "https://spay-api." + host + "/sdk/findOrder";
    }


    /**
     * The three PGS fields have no getters and no override key in update.
     */
    public static void updateOauthPGSLogin(String host) {
        OAUTH_PGS_LOGIN = "https://s-api." + host + "/pgs/login";
    }

    public static void updateOauthPGSBind(String host) {
        OAUTH_PGS_BIND = "https://s-api." + host + "/pgs/bind";
    }

    public static void updateOauthPGSCheckBind(String host) {
        OAUTH_PGS_CHECK_BIND = "https://s-api." + host + "/pgs/check_bind";
    }
}
