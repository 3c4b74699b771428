package com.allalin.twixlreader;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.imo.stmp";
    public static final String BUILD_TYPE = "release";
    public static final String VERSION_NAME = "3.6";
    public static final int VERSION_CODE = 300060000;
    public static final boolean IS_SCANNED_APP = false;
    public static final String APP_BUILD_TYPE = "android-standalone";

}
