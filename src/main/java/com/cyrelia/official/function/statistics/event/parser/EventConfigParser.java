package com.cyrelia.official.function.statistics.event.parser;

import com.sq.sdk.tool.util.SqLogUtil;
import com.cyrelia.official.function.statistics.event.bean.EventConfig;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Reads the media config data: firebase / facebook switches (1 on), ext_push_url and events.
 */
public class EventConfigParser {

    /**
     * Malformed data gives a config with every switch off, no push URL and no events.
     */
    public EventConfig parse(String data) {
        JSONObject json;
        try {
            json = new JSONObject(data);
        } catch (JSONException e) {
            SqLogUtil.e("event config parse error: " + data);
            json = new JSONObject();
        }
        Map<String, String> events = new HashMap<>();
        JSONObject eventsJson = json.optJSONObject("events");
        if (eventsJson != null) {
            Iterator<String> keys = eventsJson.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                events.put(key, eventsJson.optString(key));
            }
        }
        return new EventConfig(json.optInt("firebase") == 1, json.optInt("facebook") == 1,
                json.optString("ext_push_url"), events);
    }
}
