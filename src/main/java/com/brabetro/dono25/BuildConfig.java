package com.brabetro.dono25;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.brabetro.dono25";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 16;
    public static final String VERSION_NAME = "1.4.6";
    public static final String RADIOAPPS_ANDROID_API_KEY = "YOUR_RADIOAPPS_ANDROID_API_KEY";
    public static final String RADIOAPPS_ANDROID_AUTOMOTIVE_API_KEY = "YOUR_RADIOAPPS_ANDROID_AUTOMOTIVE_API_KEY";
    public static final String SHAZAM_STREAM_URL = System.getProperty("buildconfig.shazamStreamUrl", "https://live.radio-stream.example/station/shoutcast");
}
