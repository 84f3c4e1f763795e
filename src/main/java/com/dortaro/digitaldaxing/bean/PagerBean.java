/*
 * One page of items, with a last-page flag and the total row count.
 */
package com.dortaro.digitaldaxing.bean;

import java.util.List;

public class PagerBean<E> {
    public List<E> list;
    public boolean lastPage;
    public int totalRow;
}
