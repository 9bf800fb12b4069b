package com.cyrelia.common.net.sq;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A server answer {"state":int,"msg":"...","data":{...}}. A body that is not JSON gives state -1
 * with the parse error as message.
 */
public class Response {
    private int mState;
    private String mMessage;
    private String mData;

    public Response(String body) {
        try {
            JSONObject json = new JSONObject(body);
            mState = json.optInt("state", -1);
            mMessage = json.optString("msg");
            mData = json.optString("data");
        } catch (JSONException e) {
            mState = -1;
            mMessage = e.getMessage();
            mData = "";
        }
    }

    public int getState() {
        return mState;
    }

    public String getMessage() {
        return mMessage;
    }

    /** The "data" object as JSON text. */
    public String getData() {
        return mData;
    }
}
