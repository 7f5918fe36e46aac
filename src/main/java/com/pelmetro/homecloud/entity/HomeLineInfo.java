/*
 * Response envelope for line-chart data, with a code and message text.
 */
package com.pelmetro.homecloud.entity;

import java.io.Serializable;

public class HomeLineInfo implements Serializable {

    public HomeLineDataInfo data;

    public String code;

    public String msg;

}
