/*
 * Mutable holder; unset strings stay null and thumbResId stays 0.
 */
package com.dortaro.umeng;

/**
 * 分享参数
 */
public class ShareBean {
    public String title;
    public String desc;
    public String url;
    /** 缩略图资源 id */
    public int thumbResId;
}
