/*
 * Serializable per-city summary. It holds signed, intended and potential user counts as Strings,
 * alongside datasource and usertype, and toString prints all six fields.
 */
package com.solvivo.home.entity;

import java.io.Serializable;

/**
 * 城市经理点击后反馈的数据信息
 * 
 * 
 */
public class ManagerBeanShouye implements Serializable {
    private static final long serialVersionUID = 1L;
    public String cityname, signusercount, intendusercount,
            potentialusercount, datasource, usertype;

    @Override
    public String toString() {
        return "ManagerBeanShouye [cityname=" + cityname + ", signusercount="
                + signusercount + ", intendusercount=" + intendusercount
                + ", potentialusercount=" + potentialusercount
                + ", datasource=" + datasource + ", usertype=" + usertype + "]";
    }

}
