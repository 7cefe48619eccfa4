/*
 * Holds app-wide string constants in nested holder classes: a remote wallpaper library base
 * address and a preference file name. KEY, ARG and RESPONSE hold nothing.
 */
package com.alleRix.scary.util;

/**
 * 常量类
 *
 */
public class Constants {

    public static class KEY {

    }

    public static class ARG {

    }

    public static class URL {
        public static final String BASE_URL = "http://www.wallpaper-lib.example/Iphone_WP_lib";
    }


    public static class PREF_NAME {

        public static final String DATA = "data_pref";
    }

    public static class RESPONSE {

    }

}
