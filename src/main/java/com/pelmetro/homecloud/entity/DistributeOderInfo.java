/*
 * Response with an int result, a message, a long timestamp and a data block. The block holds
 * counts and IDs as longs, a list of order rows, and config groups whose entries are id/name
 * pairs. The outer class implements Serializable, while the nested static classes do not.
 */
package com.pelmetro.homecloud.entity;

import java.io.Serializable;
import java.util.List;

public class DistributeOderInfo implements Serializable {


    public int result;

    public String message;

    public DataBean data;

    public long timestamp;

    public static class DataBean {
        /**
         * Held apart from list, so it need not equal list.size().
         */
        public long count;

        public long isdependdesigner;

        public long companyid;

        public List<ConfiglistBean> configlist;
        public List<ListBeanX> list;

        public static class ListBeanX {

            public long soufunid;
            public String soufunname;
            public long producttype;
            public String servicename;
            public String estatename;
            public String phone;
            public double area;
            public long revisitcode;
            public String revisitname;
            public long cityid;
            public String cityname;
            public String orderid;

            public String createtime;

            public long statusid;

            public String statusname;

            public long complementphone;
            public long estateid;

            /**
             * ordertype is a long code whose values are not defined in this class.
             */
            public long ordertype;

            public String truename;
            public String versionname;

        }

        public static class ConfiglistBean {

            public long selectitemid;

            public String selectname;

            public List<ListBean> list;

            public static class ListBean {

                public long id;

                public String name;

            }
        }
    }
}
