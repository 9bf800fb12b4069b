package com.cyrelia.official.function.data.disk.account;

import android.text.TextUtils;

import com.sq.sdk.tool.util.SpUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Name and password of the fast-registered (custom) account, kept in SharedPreferences.
 */
public class CustomInfoBean {

    private static final String FILE = "sq_custom_info";
    private static final String KEY_NAME = "name";
    private static final String KEY_PWD = "pwd";

    private String name;
    private String pwd;

    public CustomInfoBean(String name, String pwd) {
        this.name = name;
        this.pwd = pwd;
    }

    public String getName() {
        return name;
    }

    public String getPwd() {
        return pwd;
    }

    /**
     * The saved account, or null when none was saved.
     */
    public static CustomInfoBean load() {
        SpUtils sp = SpUtils.getInstance();
        String name = sp.getString(FILE, KEY_NAME);
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        return new CustomInfoBean(name, sp.getString(FILE, KEY_PWD, ""));
    }

    public static void save(CustomInfoBean info) {
        SpUtils.getInstance().putString(FILE, KEY_NAME, info.name);
        SpUtils.getInstance().putString(FILE, KEY_PWD, info.pwd);
    }

    /**
     * Takes uname / upwd from the server's data where present; other fields of info stay.
     */
    public static void fromJson(String json, CustomInfoBean info) throws JSONException {
        JSONObject object = new JSONObject(json);
        info.name = object.optString("uname", info.name);
        info.pwd = object.optString("upwd", info.pwd);
    }
}
