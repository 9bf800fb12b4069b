/*
 * Contract for one reporting channel: event name plus string parameters.
 */
package com.cyrelia.official.function.statistics.event.constants;

import java.util.Map;

/**
 * 事件上报渠道
 */
public interface IReporter {
    void report(String eventName, Map<String, String> params);
}
