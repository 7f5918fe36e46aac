/*
 * Generic holder of a private list of T, exposed through getList and setList, plus thirteen public
 * String fields. Allcount and allcount are distinct fields because Java names are case-sensitive.
 * getList returns the list as stored, not a copy.
 */
package com.pelmetro.homecloud.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class QueryResultChannelEBusiness<T> implements Serializable {

    private static final long serialVersionUID = 350954527188843321L;

    private ArrayList<T> list;

    public String result;
    public String message;
    public String success;
    public String daofang;
    public String AID;
    public String Allcount;
    public String allperson;
    public String allcount;
    public String banka;
    public String qianyue;
    public String rengou;
    public String zhuanghuarate;
    public String baomingnum;

    public ArrayList<T> getList() {
        return list;
    }

    public void setList(ArrayList<T> list) {
        this.list = list;
    }

}
