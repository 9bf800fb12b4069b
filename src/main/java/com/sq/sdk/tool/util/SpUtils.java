/*
 * Reads and writes typed values in named private SharedPreferences files through one lazily
 * created instance. Each call looks the file up again by name on the shared application Context,
 * so callers only pass the file name and key.
 */
package com.sq.sdk.tool.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyrelia.common.util.SqApplicationUtils;

/**
 * SharedPreferences by file name and key, on the application context.
 */
public class SpUtils {
    /**
     * Created on first getInstance; the synchronized getter keeps two threads from each building
     * one.
     */
    private static SpUtils sInstance;

    public static synchronized SpUtils getInstance() {
        if (sInstance == null) {
            sInstance = new SpUtils();
        }
        return sInstance;
    }

    /**
     * The file is fetched per call and is private to the app.
     */
    private SharedPreferences sp(String file) {
        return SqApplicationUtils.getInstance().getContext().getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public void putString(String file, String key, String value) {
        // apply makes the new value visible to the next get at once and writes it to disk in the
        // background. The same holds for putLong and putInt.
        sp(file).edit().putString(key, value).apply();
    }

    /** Null when the key is absent. */
    public String getString(String file, String key) {
        return sp(file).getString(key, null);
    }

    public String getString(String file, String key, String defValue) {
        return sp(file).getString(key, defValue);
    }

    public void putLong(String file, String key, long value) {
        sp(file).edit().putLong(key, value).apply();
    }

    /**
     * Returns defValue when the key is absent. SharedPreferences throws ClassCastException if the
     * key holds a value of another type.
     */
    public long getLong(String file, String key, long defValue) {
        return sp(file).getLong(key, defValue);
    }

    public void putInt(String file, String key, int value) {
        sp(file).edit().putInt(key, value).apply();
    }

    public int getInt(String file, String key, int defValue) {
        return sp(file).getInt(key, defValue);
    }
}
