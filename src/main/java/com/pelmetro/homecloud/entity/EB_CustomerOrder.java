/*
 * Holds one order entry of a customer: project name, customer code and phone, order time and
 * state, and the zygwid, mainid and contactid identifiers, all as strings. Fields are public and
 * mirrored by getter/setter pairs that store and return values unchanged. The field names are all
 * lowercase, so any name-based mapping must use exactly these spellings.
 */
package com.pelmetro.homecloud.entity;

import java.io.Serializable;

/**
 * Serializable because EB_CustomerDetail, itself Serializable, holds a List of these; a
 * non-serializable element would make serializing the detail fail.
 */
public class EB_CustomerOrder implements Serializable{
    public String projname;
    public String customernewcode;
    public String customerphone;
    /**
     * Time and state are kept as raw strings, with no parsing or validation here.
     */
    public String ordertime;
    public String orderstate;
    public String zygwid;
    public String mainid;
    public String contactid;

    public String getProjname() {
        return projname;
    }

    public void setProjname(String projname) {
        this.projname = projname;
    }

    public String getCustomernewcode() {
        return customernewcode;
    }

    public void setCustomernewcode(String customernewcode) {
        this.customernewcode = customernewcode;
    }

    public String getCustomerphone() {
        return customerphone;
    }

    public void setCustomerphone(String customerphone) {
        this.customerphone = customerphone;
    }

    public String getOrdertime() {
        return ordertime;
    }

    public void setOrdertime(String ordertime) {
        this.ordertime = ordertime;
    }

    public String getOrderstate() {
        return orderstate;
    }

    public void setOrderstate(String orderstate) {
        this.orderstate = orderstate;
    }

    public String getZygwid() {
        return zygwid;
    }

    public void setZygwid(String zygwid) {
        this.zygwid = zygwid;
    }

    public String getMainid() {
        return mainid;
    }

    public void setMainid(String mainid) {
        this.mainid = mainid;
    }

    public String getContactid() {
        return contactid;
    }

    public void setContactid(String contactid) {
        this.contactid = contactid;
    }

    /**
     * Prints all eight fields, showing "null" for any that are unset.
     */
    @Override
    public String toString() {
        return "EB_CustomerOrder{" +
                "projname='" + projname + '\'' +
                ", customernewcode='" + customernewcode + '\'' +
                ", customerphone='" + customerphone + '\'' +
                ", ordertime='" + ordertime + '\'' +
                ", orderstate='" + orderstate + '\'' +
                ", zygwid='" + zygwid + '\'' +
                ", mainid='" + mainid + '\'' +
                ", contactid='" + contactid + '\'' +
                '}';
    }

}
