/*
 * One news item with a summary, a picture and the address of its detail page.
 */
package com.dortaro.digitaldaxing.bean;

import java.io.Serializable;

public class NewsBean implements Serializable {
    public int id;
    public String title;
    public String description;
    public String pic;
    public String detailUrl;
}
