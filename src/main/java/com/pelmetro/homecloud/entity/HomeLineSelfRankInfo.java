/*
 * One company's ranking row, with city, link, name, views, row number and ids, all text.
 */
package com.pelmetro.homecloud.entity;

import java.io.Serializable;

public class HomeLineSelfRankInfo implements Serializable {

    public String city;

    public String url;

    public String companyname;

    public String views;

    public String rownumber;

    public String bid;

    public String companyid;
    /**
     * Starts false on each new instance; nothing here changes it.
     */
    public boolean flag = false;
}
