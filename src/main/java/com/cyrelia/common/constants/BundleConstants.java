package com.cyrelia.common.constants;

/**
 * @ClassName BundleConstants
 * @Description Bundle传值使用的key
 */
public class BundleConstants {
    //用户信息相关的key
    public static class KeyBundle {
        /**
         * 用户id
         */
        public static String KEY_PLATFORM_USER_ID = "user_id";

        /**
         * 用户token
         */
        public static String KEY_PLATFORM_TOKEN = "token";

        /**
         * 登录类型
         */
        public static String KEY_PLATFORM_LOGIN_TYPE = "login_type";


        /**
         * 登录拦截字段
         */
        public static String KEY_PLATFORM_LOGIN_INTERCEPT = "login_intercept";

    }


}
