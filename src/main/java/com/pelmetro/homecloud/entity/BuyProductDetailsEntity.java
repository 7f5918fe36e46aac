/*
 * Holds a purchase's seller and company details alongside package details such as version,
 * specifications, duration and open time. Ids are longs, descriptive values are strings.
 */
package com.pelmetro.homecloud.entity;

import java.io.Serializable;

/**
 * The nested beans are Serializable too, so an instance that holds them can be serialized.
 */
public class BuyProductDetailsEntity implements Serializable{
    public TxqkJsonDataVOBean txqkJsonDataVO;
    public ProductExtraParamBean productExtraParam;




    /**
     * Static nested, so it is built without an enclosing BuyProductDetailsEntity; its long ids
     * default to 0 when unset.
     */
    public static class TxqkJsonDataVOBean implements Serializable {
        public String cityName;
        public String sellerName;
        public long companyID;
        public long deptID;
        public long sellerOAUserID;
        public long companyBid;
        public long deptBid;
        public long agentBid;
        public String sellerTelephone;
        public String companyName;


    }

    public static class ProductExtraParamBean implements Serializable {
        public PackagedetailBean packagedetail;

        /**
         * Reached as productExtraParam.packagedetail; duration and specifications keep their units
         * in separate strings.
         */
        public static class PackagedetailBean implements Serializable {
            public String version;
            public String specifications;
            public String duration;
            public String productName;
            public String openTime;
            public String durationUnit;
            public String more;
            public String specificationsUnit;
        }
    }
}
