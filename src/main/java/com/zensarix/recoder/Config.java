/*
 * Holds the recorder's address and port that other classes connect to, the name of the shared
 * preferences file, and the default for automatic alarm downloads; HOST, StreamType and that
 * default are mutable statics.
 */
package com.zensarix.recoder;

public class Config {
    public final static String LOCAL_ACTION_FILE_CACHE_LARGE = "intent.action.FILE_CACHE_LARGE";

    public final static String SURVEIL_DEVICE_AP_NAME_START_WITH = "WIFI_AP";

    public final static String SURVEIL_DEVICE_AP_NAME_END_WITH = "";

    public static String HOST = "192.168.42.100";

    public static final int PORT = 5677;

    //保存本地配置
    public static final String SHARE_PREFERENCE_NAME = "local_shared_preference";

    public static int StreamType;

    public static boolean AUTO_DOWNLAOD_DEFALT_VALUE = false;
}
