/*
 * Latest version code, the forced-update flag and an address.
 */
package com.dortaro.digitaldaxing.bean;

public class VersionInfoBean {
    public int versionCode;
    /** 1 为强制更新 */
    public int compel;
    public String url;
}
