/*
 * Generic holder of a private list of T, read and replaced through getList and setList. Its public
 * fields, including the Total ones, are all Strings, so callers must parse them before any
 * arithmetic.
 */
package com.pelmetro.homecloud.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class QueryResultYiErShouContact<T> implements Serializable {

    private static final long serialVersionUID = 350954527188831321L;

    private ArrayList<T> list;

    public String result;
    public String message;
    public String success;
    public String AID;
    public String Totalpaycount;
    public String Totalsigncount;
    public String Totalcooperatorcount;
    public String Totalsellercount;
    public String Totallockcount;
    public String Totalrecommendcount;
    public String totalCount;

    public ArrayList<T> getList() {
        return list;
    }

    public void setList(ArrayList<T> list) {
        this.list = list;
    }

}
