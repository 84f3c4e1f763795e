/*
 * A place's name and picture with its season and off-season times.
 */
package com.dortaro.digitaldaxing.bean;

public class OperateTimeBean {
    public String name;
    public String pic;
    public String seasonTime;
    public String offSeasonTime;
}
