/*
 * Groups app-wide string constants into nested holder classes; only the preference file name and
 * the base web address hold values.
 */
package com.alleRix.Bugatti.util;

public class Constants {
    public static class KEY {

    }

    public static class ARG {

    }

    public static class PREF_NAME {





        /**
         * * 配置参数
         */
        public static final String DATA = "data_pref";


    }

    public static class URL {
        public static final String BASE_URL = "http://www.wallpapers.example/Iphone_WP_lib";
    }

    public static class RESPONSE {


    }
}
