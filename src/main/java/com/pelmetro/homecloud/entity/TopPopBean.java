/*
 * Pairs an int picture id with the display text of one item.
 */
package com.pelmetro.homecloud.entity;

public class TopPopBean {
    private static final long serialVersionUID = 6548951L;
    public int picid;

    public String itemText;
}
