/*
 * One record of thirteen public String fields under a fixed serialVersionUID; flags such as isHot
 * and numbers such as price and showDays are all text.
 */
package com.pelmetro.homecloud.entity;

import java.io.Serializable;

public class PageInfoEntity implements Serializable {

    private static final long serialVersionUID = 1L;
    public String id;
    public String channel;
    public String name;
    public String webid;
    public String date;
    public String webname;
    public String isHot;
    public String price;
    public String selfState;
    public String otherState;
    public String showDays;
    public String flag;
    public String firstLetter;
}
