/*
 * Serializable case record whose sixteen fields are all public strings with no accessors, so
 * values such as price and weekhit need parsing before any arithmetic.
 */
package com.pelmetro.homecloud.entity;

import java.io.Serializable;

public class ZXBMyCaseBean implements Serializable {
    private static final long serialVersionUID = 1L;

    public String area;
    public String caseroomname;
    public String caseno;
    public String yusuan;
    public String shareurl;
    public String weekhit;
    public String realestate;
    public String casename;
    public String citypy;
    public String picurl;
    public String isrefresh;
    public String lastmodifiedtime;
    public String casestyle;
    public String cityid;
    public String cityname;
    public String price;
}
