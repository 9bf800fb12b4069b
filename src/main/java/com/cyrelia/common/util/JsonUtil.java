package com.cyrelia.common.util;

import com.sq.sdk.tool.util.SqLogUtil;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

    /** A null value becomes JSON null, so its key stays in the object. */
    public static JSONObject mapToJson(Map<String, ?> map) {
        JSONObject json = new JSONObject();
        for (Map.Entry<String, ?> e : map.entrySet()) {
            try {
                json.put(e.getKey(), e.getValue() == null ? JSONObject.NULL : e.getValue());
            } catch (JSONException ex) {
                SqLogUtil.e("mapToJson skips " + e.getKey() + ": " + ex.getMessage());
            }
        }
        return json;
    }
}
