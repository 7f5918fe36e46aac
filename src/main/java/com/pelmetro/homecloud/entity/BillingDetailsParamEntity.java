/*
 * Holds billing query parameters, including a time range, page index and page size, all as
 * strings.
 */
package com.pelmetro.homecloud.entity;

public class BillingDetailsParamEntity {
    public String starttime;
    public String endtime;
    public String fangcoinid;
    public String pageindex;
    public String pagesize;
    public String inouttype;
    public String isincludefrozeninfo;
}
