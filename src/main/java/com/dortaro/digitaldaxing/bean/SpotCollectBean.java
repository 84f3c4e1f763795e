/*
 * One collected spot as a list row, with the name of its scenic area.
 */
package com.dortaro.digitaldaxing.bean;

public class SpotCollectBean {
    public int targetId;
    public String name;
    public String pic;
    public String description;
    public String scenicName;
}
