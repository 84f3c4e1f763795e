/*
 * A spot listed under a scenic area: id, name, picture and description.
 */
package com.dortaro.digitaldaxing.bean;

import java.io.Serializable;

public class RelativeSpotBean implements Serializable {
    public int id;
    public String name;
    public String pic;
    public String description;
}
