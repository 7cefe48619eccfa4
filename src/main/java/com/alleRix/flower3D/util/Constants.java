/*
 * Groups the app's string constants into nested holder classes; only the URL and preference-name
 * groups define values, a base URL and the data preference file name.
 */
package com.alleRix.flower3D.util;

public class Constants
{
    public static class ARG
    {

    }


    public static class KEY
    {

    }


    public static class URL
    {
        public static final String BASE_URL = "http://wallpaper-lib.example/Iphone_WP_lib";
    }


    /************************ 接收的结果码 *************************/
    public static class RESPONSE
    {

    }


    public static class PREF_NAME
    {
        public static final String DATA = "data_pref";
    }
}
