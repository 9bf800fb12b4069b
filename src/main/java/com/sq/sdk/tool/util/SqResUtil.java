/*
 * Turns resource names into ids with getIdentifier in the given or shared context's own package.
 * String lookups can go on to read the text itself.
 */
package com.sq.sdk.tool.util;

import android.content.Context;

import com.cyrelia.common.util.SqApplicationUtils;

/**
 * Finds resource ids by name in the app's package; 0 when there is none.
 */
public class SqResUtil {

    public static int getStringId(String name) {
        // Uses the shared application Context when none is passed.
        return getStringId(name, SqApplicationUtils.getInstance().getContext());
    }

    public static int getStringId(String name, Context context) {
        return getId(name, "string", context);
    }

    public static String getStringByName(String name) {
        // An unknown name yields id 0, and getString(0) throws Resources.NotFoundException.
        return SqApplicationUtils.getInstance().getContext().getString(getStringId(name));
    }

    public static int getLayoutId(String name, Context context) {
        return getId(name, "layout", context);
    }

    public static int getViewId(String name, Context context) {
        return getId(name, "id", context);
    }

    private static int getId(String name, String type, Context context) {
        // The search uses context.getPackageName(), so only resources in the app's own package are
        // found. getIdentifier resolves names at run time, which is slower than R fields.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
