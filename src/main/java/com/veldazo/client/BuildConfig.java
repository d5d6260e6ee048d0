package com.veldazo.client;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public final static boolean DEBUG = Boolean.parseBoolean(null);
    public final static String APPLICATION_ID = "com.veldazo.client";
    public final static String BUILD_TYPE = "release";
    public final static String FLAVOR = "";
    public final static int VERSION_CODE = 35;
    public final static String VERSION_NAME = "1.2.1.2";
    // Fields from build type: release
    public final static String GIT_SHA = "f81e8e5";

    public final static String LICENSE = "";

    public final static String FILENAME_TASKS_DONE= "done.txt";
}
