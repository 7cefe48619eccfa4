/*
 * Groups fixed strings in nested holder classes: a preferences file name and a base URL, with the
 * key, argument and response holders left empty.
 */
package com.alleRix.Midnight.util;

public class Constants {
    public static class KEY{}
    public static class ARG{}

    public static class PREF_NAME{
        public static final String DATA = "data_pref";
    }

    public static class URL{
        public static final String BASE_URL = "http://www.wplib.example/Iphone_WP_lib";
    }


    public static class RESPONSE{

    }


}
