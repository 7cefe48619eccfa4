package com.alleRix.RacingMoto.util;

/**
 * 常量定义类，包含所有与应用程序相关的常量声明或定义。
 */
public class Constants {
    // Class containing the supported URL definitions.
    //后台文件的地址
    public static class URL {
       /**
        * Carries no trailing slash, so any path appended to it must start with a separator.
        */
       public static final String BASE_URL = "http://www.backend.example/Iphone_WP_lib";
    }

    // Class containing the supported intent extra keys.
    public static class KEY {

    }

    // Class containing the supported intent extra arguments.
    public static class ARG {

    }

    // Class containing the supported intent responses.
    public static class RESPONSE {

    }

    // Class containing the supported preference names.
    public static class PREF_NAME {
        // Preference which stores the data.
        public static final String DATA = "data_pref";
    }
}
