package com.cyrelia.platform37;

/**
 * Constants handed to the game in the login result.
 */
public class PlatformConstants {

    /**
     * Values of the login_type key in the login result bundle.
     */
    public static class LoginType {
        public static final String PLATFORM_LOGIN_TYPE_ACCOUNT = "account";
        public static final String PLATFORM_LOGIN_TYPE_CUSTOM = "custom";
        public static final String PLATFORM_LOGIN_TYPE_GP = "gp";
        public static final String PLATFORM_LOGIN_TYPE_FB = "fb";
        public static final String PLATFORM_LOGIN_TYPE_PGS = "pgs";
    }
}
