package com.sdk.sq.net;

/**
 * Result of one HttpUtil request, delivered on the main thread.
 */
public interface HttpRequestCallBack {
    void onRequestSuccess(String result);

    void onRequestError(String message);
}
