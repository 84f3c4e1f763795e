/*
 * Links an iBeacon serial number to a spot's id and name.
 */
package com.dortaro.digitaldaxing.bean;

public class IBeaconBean {
    /** iBeacon 设备序列号 */
    public String sn;
    public int spId;
    public String spotName;
}
