/*
 * One date of an activity with its enrollment count and flag.
 */
package com.dortaro.digitaldaxing.bean;

public class ActivityDateBean {
    public String date;
    /** 该日期已报名人数 */
    public int enrollNum;
    public int isEnroll;
}
