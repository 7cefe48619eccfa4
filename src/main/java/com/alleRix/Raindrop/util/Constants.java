/*
 * Holds app-wide string constants in nested static classes, such as the remote wallpaper base URL
 * and the name of the data preference file.
 */
package com.alleRix.Raindrop.util;

public class Constants {
    public static class URL {

        public static final String BASE_URL ="http://wallpaper-lib.example/Iphone_WP_lib";

    }

    public static class RESPONSE {

    }

    public static class ARG {

    }

    public static class PREF_NAME {

        public static final String DATA = "data_pref";
    }

    public static class KEY {

    }
}
