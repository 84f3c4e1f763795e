/*
 * Builds the app's file paths under the external storage root, once, when the class is first
 * loaded.
 */
package com.dortaro.digitaldaxing;

import android.os.Environment;

import java.io.File;

public class Config {
    /**
     * Computed a single time at class load; every path below is built on it.
     */
    private static final String SDCARD = Environment.getExternalStorageDirectory().getAbsolutePath();

    public static final String APP_FILE_DIR = SDCARD + File.separator + "szdx";
    public static final String CRASH_DIR = APP_FILE_DIR + File.separator + "crash";
    public static final String TUANHE_MAP_DIR = APP_FILE_DIR + File.separator + "map";
}
