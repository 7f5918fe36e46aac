/*
 * Response with a message, an integer result, a timestamp and a data block holding a count and a
 * list of company entries. Each entry has ids, names, city, logo and phone; the nested classes are
 * static.
 */
package com.pelmetro.homecloud.entity;

import java.io.Serializable;
import java.util.List;

public class CompanyDFInfo implements Serializable{

    public String message;
    public int result;
    public String timestamp;
    public DataBean data;

    public static class DataBean {

        public int count;
        public List<ListBean> list;

        public static class ListBean {

            public String companyid;
            public String companyname;
            public String cityid;
            public String cityname;
            public String imsoufunname;
            public String logo;
            public String tel400;
        }
    }
}
