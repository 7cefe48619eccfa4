/*
 * Groups app-wide string constants into nested static holder classes: a preference file name and a
 * base network address. The KEY, RESPONSE and ARG holders currently hold no members.
 */
package com.alleRix.porscheCar.util;

public class Constants {
    /**
     * 应用数据在Preference中的名称集
     */
    public static class PREF_NAME {
        public static final String DATA = "data_pref";
    }

    /**
     * 应用网络请求地址集
     */
    public static class URL {
        public static final String BASE_URL = "http://www.wallpaper-lib.example/Iphone_WP_lib";
    }

    /**
     * intent参数传递KEY值集
     */
    public static class KEY {

    }

    /**
     * 网络返回参数结果集
     */
    public static class RESPONSE {

    }

    /**
     * 部分Activity需要传入参数的KEY集
     */
    public static class ARG {

    }
}
