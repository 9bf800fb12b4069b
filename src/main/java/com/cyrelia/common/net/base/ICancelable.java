/*
 * One call to stop an operation that has already started.
 */
package com.cyrelia.common.net.base;

public interface ICancelable {
    void cancel();
}
