package com.cyrelia.common.net.base;

/**
 * Result of a BaseRequestBean post, delivered on the main thread.
 */
public interface HttpCallBack<T> {
    void onRequestSuccess(T t);

    void onRequestError(String msg);
}
