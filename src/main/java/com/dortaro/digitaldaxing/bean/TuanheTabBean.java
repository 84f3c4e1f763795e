/*
 * One tab with its server id and type name, as TuanheTabDao stores it.
 */
package com.dortaro.digitaldaxing.bean;

public class TuanheTabBean {
    public int id;
    public String typeName;
}
