package com.cyrelia.common.data.disk;

import android.text.TextUtils;

import com.sq.sdk.tool.util.SpUtils;

import java.util.UUID;

/**
 * Device id of the old rule: a random id made once and kept in SharedPreferences. IMEI and MAC
 * are not readable without permissions, so they are "".
 */
public class DeviceInfo {
    private static final String FILE = "sq_device_info";

    public static String getDev() {
        return storedId("dev");
    }

    public static String getImei() {
        return "";
    }

    public static String getMac() {
        return "";
    }

    /** The id under key, made and stored on first use. */
    static synchronized String storedId(String key) {
        SpUtils sp = SpUtils.getInstance();
        String id = sp.getString(FILE, key);
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString();
            sp.putString(FILE, key, id);
        }
        return id;
    }
}
