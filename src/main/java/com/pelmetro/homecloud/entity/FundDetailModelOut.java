/*
 * Plain holder for one fund-detail row. All fields are public strings, including Money, so nothing
 * is parsed; it does not implement Serializable.
 */
package com.pelmetro.homecloud.entity;

public class FundDetailModelOut {
    public String ID;
    public String AID;
    public String CreateTime;
    public String Money;
    public String CName;
    public String TypeStr;
    public String PayObject;
    public String Phone;
}
