/*
 * Turns a raw response body into the request's result type T.
 */
package com.cyrelia.common.net.base;

public interface IResponseParser<T> {
    T parse(String result);
}
