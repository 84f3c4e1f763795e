/*
 * A user's id, phone, avatar, register date and token; Serializable.
 */
package com.dortaro.digitaldaxing.bean;

import java.io.Serializable;

public class UserBean implements Serializable {
    public int id;
    public String phone;
    public String avatar;
    public String registerDate;
    public String token;
}
