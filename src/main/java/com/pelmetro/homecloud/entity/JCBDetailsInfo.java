/*
 * Detail response with status, order type, city, customer and product fields, plus a list of
 * key-value pairs for display.
 */
package com.pelmetro.homecloud.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class JCBDetailsInfo implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * The success flag is text, not a boolean, so compare its string value.
     */
    public String isSuccess;
    public String ordertype;
    public String cityname;
    public String message;
    public String cityid;
    public String isoutcall;//是否在黑名单中
    public ArrayList<ProductInfoList> productInfoList;
    public String isFollow;//配置是否展示  看看有么有下次跟进时间 有展示下次跟进时间	是否可点击	否表示不可点击
    public String productTypeName;
    public String trueName;
    public String area;
    public String estateName;
    public String phone;
    public String solvivoName;


    /**
     * Each entry is one key and value, read in the order the list holds them.
     */
    public static class ProductInfoList implements Serializable {
        public String key;
        public String value;
    }
}
