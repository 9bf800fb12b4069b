/*
 * Chooses device identifiers from one of two sources by a static switch, and reports an OS code
 * from a package-manager feature check. While the switch is false, its default, getDev, getImei
 * and getMac read DeviceInfo. Once it is set true, getDev reads the DeviceInfo2 singleton and the
 * other two return empty strings.
 */
package com.cyrelia.common.data.disk;

import android.content.Context;

import com.cyrelia.common.util.SqApplicationUtils;

public class DevManager {

    /**
     * 是否启用新的设备ID规则
     */
    private static boolean isUseNewDevRule = false;

    /**
     * 设置是否使用新的设备ID规则
     * @param isUseNewDevRule
     */
    public static void setUseNewDevRule(boolean isUseNewDevRule) {
        DevManager.isUseNewDevRule = isUseNewDevRule;
    }


    public static String getDev() {
        if (isUseNewDevRule){
            return DeviceInfo2.getInstance().getDev();
        }
        return DeviceInfo.getDev();
    }

    public static String getImei() {
        if (isUseNewDevRule){
            return "";
        }
        return DeviceInfo.getImei();
    }

    public static String getMac() {
        if (isUseNewDevRule){
            return "";
        }
        return DeviceInfo.getMac();
    }

    /**
     * Any exception from the feature lookup is printed and treated as false.
     */
    public static boolean isPC(Context context) {
        try {
            return context.getPackageManager().hasSystemFeature("com.google.android.play.feature.HPE_EXPERIENCE");
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns "5" when isPC finds the feature for the context from SqApplicationUtils, otherwise
     * "1".
     */
    public static String getOS() {
        if (isPC(SqApplicationUtils.getInstance().getContext())) {
            return "5";
        } else {
            return "1";
        }
    }

}
