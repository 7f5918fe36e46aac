/*
 * City list response: message and code strings plus a Data wrapper whose own data field lists City
 * entries, each with a short name and a city name.
 */
package com.pelmetro.homecloud.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 电话送红包中的解析的城市Entity类
 */

@SuppressWarnings("serial")
public class XFCityEntity implements Serializable {
    public String message;

    public String code;

    public Data data;

    public class Data implements Serializable {

        public List<City> data;

    }


    public class City implements Serializable {

        /**
         * 汉语拼音,英文名字
         */
        public String shortName;

        /**
         * 城市名称
         */
        public String cityName;

    }

}
