/*
 * A named route with its picture and the names of the spots along it.
 */
package com.dortaro.digitaldaxing.bean;

import java.util.List;

public class RouteBean {
    public String name;
    public String pic;
    public List<String> spotNames;
}
