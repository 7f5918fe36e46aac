/*
 * Response with an int result code, a message, a timestamp and a data block. The block carries a
 * count, a list of order rows and a list of config groups, each group holding id/name options.
 * Every nested class is static and Serializable.
 */
package com.pelmetro.homecloud.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class CustomerListInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public int result;

    public String message;

    public DataInfo data;

    public long timestamp;

    public static class DataInfo implements Serializable {

        public ArrayList<ConfigInfo> configlist;

        /**
         * Held apart from list, so it need not equal list.size().
         */
        public int count;

        public ArrayList<OrderList> list;

        public static class OrderList implements Serializable {
            public int cityid;

            public String cityname;

            public String createtime;

            public String orderid;

            public int ordertype;

            public String phone;

            public int producttype;

            public int revisitcode;

            public String revisitname;

            public int soufunid;

            public String soufunname;

        }

        public static class ConfigInfo implements Serializable {

            public ArrayList<SelectList> list;

            public int selectitemid;

            public String selectname;

            public static class SelectList implements Serializable {
                public int id;

                public String name;

            }
        }

    }
}
