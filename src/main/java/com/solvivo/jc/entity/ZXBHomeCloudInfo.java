/*
 * Describes a nested payload: message and status strings plus a DataInfo. DataInfo carries chart
 * items, list items with current and same-period values, order entries, and store and date-range
 * strings. Every nested class is static, so each can be built and serialized without an outer
 * instance.
 */
package com.solvivo.jc.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class ZXBHomeCloudInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public String message;
    public String status;
    public DataInfo data;

    /**
     * DataInfo and its nested classes declare no serialVersionUID, so the runtime derives one from
     * each class's shape. Changing their fields makes older serialized copies unreadable.
     */
    public static class DataInfo implements Serializable {
        /**
         * Chart values are held as strings, so any arithmetic on chartitemvalue needs a parse
         * first.
         */
        public ArrayList<ChartList> chartitemlist;                  //图表列表数据
        public ArrayList<ColumnItemList> itemlist;                  //列表数据
        public String servicereporturl;                             //服务号地址
        public String orderid;                                      //订单ID
        public String storeid;                                      //门店ID
        public String city;                                         //城市简拼
        public String notice;                                       //重要提示
        public String dtbegin;                                      //云端时间区间始
        public String dtend;                                        //云端时间区间末
        public String lastdays;                                     //剩余天数
        /**
         * Each order entry carries its own orderid and date range, separate from the top-level
         * orderid, dtbegin and dtend above.
         */
        public ArrayList<OrderList> orderinfolist;                  //订单列表数据
        public String storename;                                    //门店名称
        public String cloudname;

        public static class OrderList implements Serializable {
            public String orderid;                                  //订单ID
            public String dtbegin;                                  //云端时间区间始
            public String dtend;                                    //云端时间区间末
            public String cloudname;                                //订单名称
        }
        public static class ChartList implements Serializable {
            public String chartitemvalue;                           //图表项值
            public String chartitemname;                            //图表项名称
        }

        public static class ColumnItemList implements Serializable {
            public String item_lastvalue;                           //同期列表项值
            public String itemvalue;                                //列表项值
            public String item_lastname;                            //同期列表项名称
            public String itemname;                                 //列表项名称
        }
    }


}
