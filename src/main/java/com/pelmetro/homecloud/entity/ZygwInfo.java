package com.pelmetro.homecloud.entity;

/**
 *@description：楼盘信息实体
 */
public class ZygwInfo {

    /**
     * 楼盘ID
     */
    public String newcode ;
    /**
     * 城市名字
     */
    public String cityname;

    /**
     * 楼盘名字
     */
    public String projname;
}
