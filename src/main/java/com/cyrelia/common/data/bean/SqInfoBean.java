/*
 * Holds the SDK version string that SqRequestBean sends as sversion.
 */
package com.cyrelia.common.data.bean;

public class SqInfoBean {
    public String sdkVersion = "1.0.0";
}
