/*
 * Serializable response of Status and Message strings plus a Data block for one store: ids, name,
 * period, city, cloud name, notice and report URL, with three lists, ChartItemList of name/value
 * points, ItemList of current and last name/value pairs, and OrderInfoList of other orders, each
 * with its own period.
 */
package com.pelmetro.homecloud.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class ZXBHomeCloudInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    //状态码
    public String Status;

    //信息
    public String Message;

    //数据信息
    public DataInfo Data;


    /**
     * Static nested, so it can be built without an enclosing ZXBHomeCloudInfo.
     */
    public static class DataInfo implements Serializable {

        /**
         * 门店id
         */
        public String StoreID;

        /**
         * 案例id
         */
        public String OrderID;

        /**
         * 门店名称
         */
        public String StoreName;

        /**
         * 统计开始时间
         */
        public String DtBegin;

        /**
         * 统计结束时间
         */
        public String DtEnd;

        /**
         * 所在城市
         */
        public String City;

        /**
         * 云网名称
         */
        public String CloudName;

        /**
         * 公告
         */
        public String Notice;

        /**
         * 折线图项
         */
        public String LastDays;

        /**
         * 查看报告地址
         */
        public String ServiceReportUrl;

        /**
         * 折线图项目数据集合
         */
        public ArrayList<ChartList> ChartItemList;

        /**
         * 条目项目数据集合
         */
        public ArrayList<ColumnItemList> ItemList;

        /**
         * 切换网点集合
         */
        public ArrayList<OrderList> OrderInfoList;

        public static class ColumnItemList implements Serializable {
            public String ItemName;
            public String ItemValue;
            /**
             * The last name and value sit beside the current pair in each item.
             */
            public String Item_LastValue;
            public String Item_LastName;
        }

        public static class ChartList implements Serializable {
            public String ChartItemName;
            public String ChartItemValue;
        }

        /**
         * Each entry repeats the OrderID, CloudName and DtBegin/DtEnd period fields of DataInfo
         * for one listed order.
         */
        public static class OrderList implements Serializable {
            public String OrderID;
            public String CloudName;
            public String DtBegin;
            public String DtEnd;
        }

    }
}
