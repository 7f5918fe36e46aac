/*
 * Public String flags and messages only; yes/no values such as issuccess are text and are compared
 * as strings.
 */
package com.pelmetro.homecloud.entity;

import java.io.Serializable;

public class OrderLogicInfo implements Serializable{
    public String ifpayzhang;
    public String errormessage;
    public String issuccess;
    public String SignStr;
    public String zhangstr;
    public String iscanmaterial;
    public String iscanshensu;
    public String isshenhe;
    public String shensutoastcontent;
    public String ismycompany;
    public String shensuid;
    public String companyid;
    public String construct;
    public String iscanmaterialtoast;
    public String zxbid;
    public String ifcanaskzxb;
    public String zxbstatus;
    public String zxbSign;
    public String zxbvoidid;

    /**
     * The only field with an initializer: a new instance reads "0" here while every other field is
     * null.
     */
    public String iscanaddpay = "0";
}
