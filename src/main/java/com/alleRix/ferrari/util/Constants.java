/*
 * Groups string constants in nested holder classes: the shared preference file name and the base
 * address used for wallpaper library requests.
 */
package com.alleRix.ferrari.util;

public class Constants {
    public static class PREF_NAME{
        public static final String DATA = "data_pref";
    }
    
    public static class KEY{
        
    }
    
    public static class ARG{
        
    }
    
    public static class URL{
        public static final String BASE_URL = "http://wallpaper-lib.example/Iphone_WP_lib";
    }
    
    public static class RESPONSE{
        
    }
}
