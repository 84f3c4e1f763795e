/*
 * Sets up app-wide services at process start and exposes the running Application through a static
 * getter. The static block sets share platform keys at class load, before onCreate. onCreate then
 * stores the instance, installs the crash handler, starts sharing and SpotRecommendController, and
 * prepares the app directory.
 */
package com.dortaro.digitaldaxing;

import android.app.Application;

import com.dortaro.digitaldaxing.ui.controller.SpotRecommendController;
import com.dortaro.digitaldaxing.utils.CrashHandler;
import com.dortaro.umeng.ShareUtils;

import java.io.File;
import java.io.IOException;

public class App extends Application {
    private static App mApp;

    static {
        ShareUtils.configPlatformKey();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mApp = this;
        CrashHandler.init(this, Config.CRASH_DIR);
        ShareUtils.initShare(this);
        SpotRecommendController.getInstance().init(this);
        setNoMediaDir();
    }

    /**
     * Returns null until onCreate has run.
     */
    public static App getInstance() {
        return mApp;
    }

    /**
     * Creates Config.APP_FILE_DIR if needed and puts an empty .nomedia file in it, which tells the
     * Android media scanner to skip the directory; if the directory can't be made, nothing else
     * happens.
     */
    private void setNoMediaDir() {
        File appDir = new File(Config.APP_FILE_DIR);
        if (appDir.exists() || appDir.mkdirs()) {
            File noMedia = new File(appDir, ".nomedia");
            if (!noMedia.exists()) {
                try {
                    noMedia.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
