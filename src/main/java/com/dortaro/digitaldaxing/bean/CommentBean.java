/*
 * One comment on a target given by type and targetId.
 */
package com.dortaro.digitaldaxing.bean;

public class CommentBean {
    public int type;
    public int targetId;
    public String userPhone;
    public String content;
    public String createTime;
}
