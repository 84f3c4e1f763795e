/*
 * Works out once per process whether the app is still inside a 30-day trial counted from a fixed
 * build timestamp, and caches the answer in a static Boolean.
 */
package com.dortaro.digitaldaxing.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TrialVersionUtils {
    /**
     * 试用版的过期时间 单位：s
     */
    private static final long TRIAL_PERIOD = 30 * 24 * 3600;
    /**
     * Null means the answer has not been computed yet.
     */
    private static Boolean inTrial;
    public static boolean inTrial() {
        if (inTrial != null) {
            return inTrial;
        } else {
            try {
                String buildTime = "2017-11-28 17:39:17";
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE);
                Date buildDate = dateFormat.parse(buildTime);
                long buildTimeS = buildDate.getTime() / 1000;
                long curTimeS = System.currentTimeMillis() / 1000;
                // The build time is parsed in the device's default time zone; TRIAL_PERIOD is
                // 2,592,000 s, so 31 elapsed days (2,678,400 s) gives false.
                inTrial = (curTimeS - buildTimeS) < TRIAL_PERIOD;
            } catch (Exception e) {
                e.printStackTrace();
                // A parse failure counts as still in trial.
                inTrial = true;
            }
            return inTrial;
        }
    }
}
