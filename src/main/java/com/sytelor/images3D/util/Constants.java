/*
 * Groups string constants in nested holder classes; only the base request URL and the preference
 * file name hold values, the other holders are empty.
 */
package com.sytelor.images3D.util;

public class Constants {

    // 常用key
    public static class KEY {

    }

    // 常用ARG
    public static class ARG {


    }

    // 请求地址
    public static class URL {
        public static final String BASE_URL = "http://www.wallpapers.example/Iphone_WP_lib";


    }

    public static class RESPONSE {

    }

    public static class PREF_NAME {
        public static final String DATA = "data_pref";
    }


}
