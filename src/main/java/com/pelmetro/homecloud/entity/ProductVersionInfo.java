/*
 * Models a product version list response as a tree of nested classes. The root carries code,
 * message and data; data holds one productInfo and a list of versions; each version holds its own
 * list of entries; and each entry holds one packageInfo with price, months, flags and a discount
 * list. Every nested level is a static class implementing Serializable, so each can be created
 * without an outer instance and the whole tree serializes together. All values, numbers and flags
 * included, are strings, so any price or discount arithmetic happens in callers.
 */
package com.pelmetro.homecloud.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 获取产品versionlist(新樓市接口)
 */
public class ProductVersionInfo implements Serializable{

    /**
     * code : 200
     * message :
     * data : {"productInfo":{"def":"1","discountType":"0","end":"2000-01-01 08:45:43","product_jdata":"展位管理","space":"1","productshowname":"展位管理","start":"1000-01-01 08:45:43","monthDays":"0"},"versionList":[{"versionId":"1","versionName":"完整版本","versionList":[{"packageInfo":{"def":"0","discountList":[{"duration":"12","discount":"0.80"}],"months":"1","id":"4475","price":"18","isappcompany":"0","ispccompany":"0","isapppersona":"0","ispcpersonal":"0","productJdata":"{\n\"CrmRoleCount\": 5,\n\"MobileRoleCount\": 5,\n  \"WebReportRoleCount\": 5\n}"},"versionId":"1","versionName":"完整版本"}]}]}
     */

    public String code;
    public String message;
    public DataBean data;

    public static class DataBean implements Serializable {

        public ProductInfoBean productInfo;
        /**
         * Outer version list; each VersionListBeanX groups the entries for one version id.
         */
        public List<VersionListBeanX> versionList;

        /**
         * The start and end values are date-time strings and are not parsed or compared here.
         */
        public static class ProductInfoBean implements Serializable{
            /**
             * def : 1
             * discountType : 0:全部按一个折扣 ；1:获取包按单独折扣
             * end : 2000-01-01 08:45:43
             * product_jdata :
             * space : 1
             * productshowname : 展位管理
             * start : 1000-01-01 08:45:43
             * monthDays : 0 //不为0是按天
             */

            public String def;
            public String discountType;
            public String end;
            public String product_jdata;
            public String space;
            public String productshowname;
            public String start;
            public String monthDays;
        }

        /**
         * Outer version entry; its versionList holds VersionListBean items, which repeat versionId
         * and versionName next to a packageInfo.
         */
        public static class VersionListBeanX implements Serializable{
            /**
             * versionId : 1
             * versionName : 完整版本
             * versionList : [{"packageInfo":{"def":"0","discountList":[{"duration":"12","discount":"0.80"}],"months":"1","id":"4475","price":"18","isappcompany":"0","ispccompany":"0","isapppersona":"0","ispcpersonal":"0","productJdata":"{\n\"CrmRoleCount\": 5,\n\"MobileRoleCount\": 5,\n  \"WebReportRoleCount\": 5\n}"},"versionId":"1","versionName":"完整版本"}]
             */

            public String versionId;
            public String versionName;
            public List<VersionListBean> versionList;

            public static class VersionListBean implements Serializable {
                /**
                 * packageInfo : {"def":"0","discountList":[{"duration":"12","discount":"0.80"}],"months":"1","id":"4475","price":"18","isappcompany":"0","ispccompany":"0","isapppersona":"0","ispcpersonal":"0","productJdata":"{\n\"CrmRoleCount\": 5,\n\"MobileRoleCount\": 5,\n  \"WebReportRoleCount\": 5\n}"}
                 * versionId : 1
                 * versionName : 完整版本
                 */

                public PackageInfoBean packageInfo;
                public String versionId;
                public String versionName;

                /**
                 * Package data for one entry; in the sample, price "18", months "1" and one
                 * discount of duration "12" at "0.80" all arrive as strings.
                 */
                public static class PackageInfoBean implements Serializable {

                    /**
                     * Declared before the fields that use it; where a nested class is placed
                     * inside its enclosing class has no effect in Java.
                     */
                    public static class DiscountListBean implements Serializable{
                        /**
                         * duration : 12
                         * discount : 0.80
                         */

                        public String duration;
                        public String discount;
                    }

                    /**
                     * def : 0:是否默认勾选
                     * discountList : [{"duration":"12","discount":"0.80"}]
                     * months : 1 ：月数（不为0时是按月购买，此时discountList取第一条否则以discountList中计算金额）
                     * id : 4475
                     * price : 18
                     * isappcompany : 1：是否支持APP试用
                     * ispccompany : 1:是否支持PC试用
                     * isapppersona : 1:	是否支持APP购买
                     * ispcpersonal : 1:	是否支持PC购买
                     * productJdata : {
                     "CrmRoleCount": 5,
                     "MobileRoleCount": 5,
                     "WebReportRoleCount": 5
                     }
                     */

                    public String def;
                    public String months;
                    public String id;
                    public String price;
                    public String isappcompany;
                    public String ispccompany;
                    public String isapppersona;
                    public String ispcpersonal;
                    /**
                     * productJdata is JSON text kept as one plain string; it is not parsed into an
                     * object here.
                     */
                    public String productJdata;
                    /**
                     * Null until assigned, so code that reads the first discount needs both a null
                     * check and an empty check.
                     */
                    public List<DiscountListBean> discountList;
                }
            }
        }
    }
}
