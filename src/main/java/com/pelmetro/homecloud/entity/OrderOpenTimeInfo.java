package com.pelmetro.homecloud.entity;

import java.io.Serializable;

public class OrderOpenTimeInfo implements Serializable{
    public DataBean data;
    public String message;
    public String result;
    public String timestamp;

    /**
     * Static nested class that is Serializable, so the outer object can be serialized with data set.
     */
    public static class DataBean implements Serializable {
        public String opentime;
        public String reason;
        public String productcategoryid;
        /**
         * Purchase flag kept as text; compare it by value.
         */
        public String iscanbuy;
        public String productcategoryname;
    }
}
