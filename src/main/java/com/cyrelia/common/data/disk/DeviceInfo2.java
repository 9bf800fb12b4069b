package com.cyrelia.common.data.disk;

/**
 * Device id of the new rule, kept apart from DeviceInfo's.
 */
public class DeviceInfo2 {
    private static final DeviceInfo2 sInstance = new DeviceInfo2();

    public static DeviceInfo2 getInstance() {
        return sInstance;
    }

    public String getDev() {
        return DeviceInfo.storedId("dev2");
    }
}
