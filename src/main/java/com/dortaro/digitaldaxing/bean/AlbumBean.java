/*
 * One album picture address, Serializable like the beans that hold album lists.
 */
package com.dortaro.digitaldaxing.bean;

import java.io.Serializable;

public class AlbumBean implements Serializable {
    public String pic;
}
