/*
 * Packs the login type, token and user id into a Bundle under the BundleConstants keys, with an
 * optional intercept value.
 */
package com.cyrelia.common.util;

import android.os.Bundle;

import com.cyrelia.common.constants.BundleConstants;

/**
 * The login result bundle for the game.
 */
public class SqBundleUtil {

    /**
     * Passes a null intercept, so the resulting bundle holds only the three keys.
     */
    public static Bundle bundle4Cp(String type, String token, String uid) {
        return bundle4Cp(type, token, uid, null);
    }

    /** A null intercept is left out. */
    public static Bundle bundle4Cp(String type, String token, String uid, String intercept) {
        Bundle bundle = new Bundle();
        bundle.putString(BundleConstants.KeyBundle.KEY_PLATFORM_LOGIN_TYPE, type);
        bundle.putString(BundleConstants.KeyBundle.KEY_PLATFORM_TOKEN, token);
        bundle.putString(BundleConstants.KeyBundle.KEY_PLATFORM_USER_ID, uid);
        if (intercept != null) {
            bundle.putString(BundleConstants.KeyBundle.KEY_PLATFORM_LOGIN_INTERCEPT, intercept);
        }
        return bundle;
    }
}
