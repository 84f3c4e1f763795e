/*
 * One collected scenic area as a list row, keyed by targetId.
 */
package com.dortaro.digitaldaxing.bean;

public class ScenicCollectBean {
    public int targetId;
    public String name;
    public String pic;
    public String description;
    public String address;
}
