package com.dortaro.digitaldaxing.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A scenic area's full details: place, coordinates, text, the user's collect flag, photo album and
 * spots, all Serializable together with its album and spot beans.
 */
public class ScenicAreaBean implements Serializable {
    public int id;
    public String name;
    public String pic;
    public String description;
    public String address;
    public double lng;
    public double lat;
    public String organizer;
    public String content;
    /** 路线背景图 */
    public String linePic;
    public int isCollect;
    public List<AlbumBean> albumList;
    public List<RelativeSpotBean> spotList;
}
