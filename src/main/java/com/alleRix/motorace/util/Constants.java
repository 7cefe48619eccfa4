/*
 * Groups app-wide constants in nested static classes; only the server base address and the name of
 * a preference file are defined, and the other groups are empty.
 */
package com.alleRix.motorace.util;

/**
 * 常量类
 */
public class Constants {
    /**
     * 通用的一些参数
     */
    public static class ARG {
    }

    /**
     * URL网址
     */
    public static class URL {
        public static final String BASE_URL = "http://www.wallpaper-server.example/Iphone_WP_lib"; // 服务器地址
    }

    /**
     * RESPONSE
     */
    public static class RESPONSE {

    }

    /**
     * 保存的文件名
     */
    public static class PREF_NAME {
        /**
         * Name of a SharedPreferences file for general app data.
         */
        public static final String DATA = "data_pref";
    }

    /**
     * 用于SharePreference的KEY
     */
    public static class KEY {
    }
}
