package com.cyrelia.common.data.disk;

import com.sq.sdk.tool.util.SpUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The logged-in user (uid, token, display name, login type) and the last account name and
 * password, kept in SharedPreferences. Login type 0 means none.
 */
public class SpUserInfo {
    private static final String FILE = "sq_user_info";

    private final SpUtils mSp = SpUtils.getInstance();
    private String mUserId;
    private String mToken;
    private String mDisName;
    private int mLoginType;
    private String mAccount;
    private String mPwd;

    public SpUserInfo() {
        mUserId = mSp.getString(FILE, "uid");
        mToken = mSp.getString(FILE, "token");
        mDisName = mSp.getString(FILE, "dname");
        mLoginType = mSp.getInt(FILE, "login_type", 0);
        mAccount = mSp.getString(FILE, "account");
        mPwd = mSp.getString(FILE, "pwd");
    }

    /** Reads uid, token and dname from the server's login data and sets the login type. */
    public static void save(String json, SpUserInfo info, int loginTypeCode) throws JSONException {
        saveFromJson(json, info);
        info.setLoginType(loginTypeCode);
    }

    /** Reads uid, token and dname; uid and token must be there. Nothing changes on bad data. */
    public static void saveFromJson(String json, SpUserInfo info) throws JSONException {
        JSONObject object = new JSONObject(json);
        String uid = object.getString("uid");
        String token = object.getString("token");
        info.mUserId = uid;
        info.mToken = token;
        info.mDisName = object.optString("dname");
        info.mSp.putString(FILE, "uid", info.mUserId);
        info.mSp.putString(FILE, "token", info.mToken);
        info.mSp.putString(FILE, "dname", info.mDisName);
    }

    public String getUserId() {
        return mUserId;
    }

    public String getToken() {
        return mToken;
    }

    public String getDisName() {
        return mDisName;
    }

    public int getLoginType() {
        return mLoginType;
    }

    public void setLoginType(int loginType) {
        mLoginType = loginType;
        mSp.putInt(FILE, "login_type", loginType);
    }

    public String getSqCurrentAccount() {
        return mAccount;
    }

    public String getSqCurrentPwd() {
        return mPwd;
    }

    public void setSqAccount(String account, String pwd) {
        mAccount = account;
        mPwd = pwd;
        mSp.putString(FILE, "account", account);
        mSp.putString(FILE, "pwd", pwd);
    }
}
