/*
 * Returns the application Context held by the SqApplicationUtils singleton.
 */
package com.sq.sdk.tool.util;

import android.content.Context;

import com.cyrelia.common.util.SqApplicationUtils;

public class SQContextWrapper {

    public static Context getApplicationContext() {
        return SqApplicationUtils.getInstance().getContext();
    }
}
