/*
 * One of the user's enrollments, pairing the activity's title, dates, place and daily limit with
 * the time and headcount of this enrollment.
 */
package com.dortaro.digitaldaxing.bean;

public class ApplyBean {
    public String createTime;
    public String pic;
    public String title;
    public String startDate;
    public String endDate;
    public String address;
    /** 每天可报名人数 */
    public int number;
    public String joinTime;
    /** 本次报名人数 */
    public int num;
    /** 由 MyApplyAdapter 按 endDate 设置 */
    public boolean isPastDue;
}
