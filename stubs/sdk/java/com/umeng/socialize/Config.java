// Stand-in for the Umeng share SDK class com.umeng.socialize.Config (not served by any registry).
package com.umeng.socialize;

/**
 * Global share settings.
 */
public class Config {
    public static boolean DEBUG = false;
}
