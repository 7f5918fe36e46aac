/*
 * A city name with its series of dated totals for a line chart.
 */
package com.pelmetro.homecloud.entity;

import java.io.Serializable;
import java.util.List;

public class HomeLineDataInfo implements Serializable {

    public String city;

    public List<HomeDataDetailInfo> dataDetail;
}
