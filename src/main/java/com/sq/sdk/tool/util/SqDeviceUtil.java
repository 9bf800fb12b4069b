/*
 * Reads device facts from the current Resources configuration, the default time zone and Build
 * constants. Locale-based values come from the context's configuration rather than
 * Locale.getDefault().
 */
package com.sq.sdk.tool.util;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

import java.util.Locale;
import java.util.TimeZone;

/**
 * Device facts sent along with requests.
 */
public class SqDeviceUtil {

    public static boolean isScreenOrientationPortrait(Context context) {
        // Only ORIENTATION_PORTRAIT counts, so both landscape and undefined give false.
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /** Time zone id, e.g. "Asia/Shanghai". */
    public static String getCurrentTimeZone() {
        return TimeZone.getDefault().getID();
    }

    public static String getCountry(Context context) {
        // Gives an empty string when the locale has no region.
        return locale(context).getCountry();
    }

    /** Language tag, e.g. "zh-CN". */
    public static String getLocalLanguage(Context context) {
        // toLanguageTag uses a hyphen, as in zh-CN, while Locale.toString would give zh_CN.
        return locale(context).toLanguageTag();
    }

    /** OS version, e.g. "14". */
    public static String getOver() {
        return Build.VERSION.RELEASE;
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getMode() {
        return Build.MODEL;
    }

    public static int getWpixels(Context context) {
        // Width and height come from the current display metrics, which follow the current
        // configuration.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getHpixels(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Configuration.locale is deprecated in favour of getLocales(); this reads the primary locale
     * and the annotation silences the warning.
     */
    @SuppressWarnings("deprecation")
    private static Locale locale(Context context) {
        return context.getResources().getConfiguration().locale;
    }
}
