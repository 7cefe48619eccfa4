/*
 * Groups app-wide string constants in nested holder classes, here a preference file name and the
 * server base URL; KEY, ARG and RESPONSE hold nothing.
 */
package com.alleRix.SpeedDrag.util;

/**
 * AppConstant
 *
 */
public class Constants {

    public static class PREF_NAME {

        /**
         * 网络数据
         */
        public static final String DATA = "data_pref";
    }

    public static class KEY {

    }

    public static class ARG {

    }

    public static class RESPONSE {

    }

    public static class URL {

        /**
         * 服务器域名
         */
        public static final String BASE_URL = "http://wallpapers.example/Iphone_WP_lib";

    }
}
