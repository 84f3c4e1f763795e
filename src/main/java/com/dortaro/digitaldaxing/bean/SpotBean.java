/*
 * A spot's details: text, panorama page address, the pictures in oldPic and newPic, a collect flag
 * and a photo album.
 */
package com.dortaro.digitaldaxing.bean;

import java.io.Serializable;
import java.util.List;

public class SpotBean implements Serializable {
    public int id;
    public String name;
    public String description;
    public String address;
    public String content;
    /** 全景页面地址 */
    public String url;
    public String oldPic;
    public String newPic;
    public int isCollect;
    public List<AlbumBean> albumList;
}
