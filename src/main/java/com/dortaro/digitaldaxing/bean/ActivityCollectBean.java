/*
 * One collected activity as a list row, keyed by targetId, with an enrollment flag.
 */
package com.dortaro.digitaldaxing.bean;

public class ActivityCollectBean {
    public int targetId;
    public String title;
    public String pic;
    public String startDate;
    public String endDate;
    public String address;
    public int isEnroll;
}
