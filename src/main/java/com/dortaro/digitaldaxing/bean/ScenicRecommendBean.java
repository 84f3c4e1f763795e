/*
 * A recommended scenic area reduced to its id and name.
 */
package com.dortaro.digitaldaxing.bean;

public class ScenicRecommendBean {
    public int id;
    public String name;
}
