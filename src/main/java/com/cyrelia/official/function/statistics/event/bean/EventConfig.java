/*
 * Immutable holder for the event report config that EventConfigParser builds: two channel
 * switches, an extra push URL and a map of event strings.
 */
package com.cyrelia.official.function.statistics.event.bean;

import java.util.Map;

/**
 * 服务器下发的事件上报配置
 */
public class EventConfig {
    private final boolean reportFirebase;
    private final boolean reportFb;
    private final String extPushUrl;
    /**
     * Event key to string value from the config's events object; the map is stored and returned as
     * given, without a copy.
     */
    private final Map<String, String> events;

    public EventConfig(boolean reportFirebase, boolean reportFb, String extPushUrl, Map<String, String> events) {
        this.reportFirebase = reportFirebase;
        this.reportFb = reportFb;
        this.extPushUrl = extPushUrl;
        this.events = events;
    }

    public boolean isReportFirebase() {
        return reportFirebase;
    }

    public boolean isReportFb() {
        return reportFb;
    }

    public String getExtPushUrl() {
        return extPushUrl;
    }

    public Map<String, String> getEvents() {
        return events;
    }
}
