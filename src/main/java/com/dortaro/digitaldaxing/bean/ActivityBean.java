/*
 * An activity's details as plain public fields, from title, dates and place to coordinates and
 * photo album; it and its album entries are Serializable.
 */
package com.dortaro.digitaldaxing.bean;

import java.io.Serializable;
import java.util.List;

public class ActivityBean implements Serializable {
    public int id;
    public String title;
    public String pic;
    public String startDate;
    public String endDate;
    public String address;
    public double lng;
    public double lat;
    public String organizer;
    public String content;
    /** 参与时间段，报名时拼在日期后 */
    public String joinTime;
    /** 每天可报名人数 */
    public int number;
    public int isCollect;
    public List<AlbumBean> albumList;
    /** 开始月份，由 ActivityTimelineAdapter 从 startDate 算出 */
    public int startMonth;
}
