package com.cyrelia.common.util;

import android.content.Context;

/**
 * Holds the application context for the whole SDK; OfficialApplication sets it.
 */
public class SqApplicationUtils {
    private static final SqApplicationUtils sInstance = new SqApplicationUtils();

    private Context mContext;

    public static SqApplicationUtils getInstance() {
        return sInstance;
    }

    public Context getContext() {
        return mContext;
    }

    public void setContext(Context context) {
        mContext = context.getApplicationContext();
    }
}
