package com.pelmetro.homecloud.entity;

/**
 * 24小时pv拿移动平台
 *
 */
public class PupvWap {

    /**
     *      "app_pv": "10077",
     "date": "20150319"*/

    public String app_pv; //  APP_PV

    public String date; //  日期

}
