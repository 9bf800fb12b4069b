package com.cyrelia.official.function.login.manager.base;

import com.cyrelia.platform37.PlatformConstants;

/**
 * Maps the stored login type code (1 Facebook, 2 Google Play, 3 account, 4 custom, 6 PGS) to names.
 */
public class LoginTypeUtils {

    /**
     * The login type handed to the game; "" for an unknown code.
     */
    public static String getLoginTypeFromCode(int code) {
        switch (code) {
            case 1:
                return PlatformConstants.LoginType.PLATFORM_LOGIN_TYPE_FB;
            case 2:
                return PlatformConstants.LoginType.PLATFORM_LOGIN_TYPE_GP;
            case 3:
                return PlatformConstants.LoginType.PLATFORM_LOGIN_TYPE_ACCOUNT;
            case 4:
                return PlatformConstants.LoginType.PLATFORM_LOGIN_TYPE_CUSTOM;
            case 6:
                return PlatformConstants.LoginType.PLATFORM_LOGIN_TYPE_PGS;
            default:
                return "";
        }
    }

    /**
     * The server's name for the login type (the oauth otype where there is one); "" for an unknown code.
     */
    public static String getLoginEnumFromCode(int code) {
        switch (code) {
            case 1:
                return "facebook";
            case 2:
                return "google";
            case 3:
                return "self";
            case 4:
                return "custom";
            case 6:
                return "pgs";
            default:
                return "";
        }
    }
}
