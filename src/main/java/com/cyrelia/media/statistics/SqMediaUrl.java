/*
 * Builds the media statistics endpoints by putting an m-api or stat-api prefix before the host,
 * which is read from the common config on each call, so a host change applies to the next URL
 * built.
 */
package com.cyrelia.media.statistics;

import com.cyrelia.common.data.external.SqSdkCommonDataRam;

/**
 * 媒体统计地址, built from the platform host of the config.
 */
public class SqMediaUrl {

    private static String host() {
        return SqSdkCommonDataRam.getInstance().getBelvaZoConfig().getHost();
    }

    public static String getUrlSdkTrackControl() {
        return "https://m-api." + host() + "/sdk/trackcontrol";
    }

    public static String getUrlSdkMediaReportConfig() {
        return "https://m-api." + host() + "/media/config";
    }

    public static String getUrlSdkStatistics() {
        return "https://stat-api." + host() + "/sdk/event";
    }
}
