/*
 * Search response: text status and page counts at the top, and data holding a result count and a
 * single hit.
 */
package com.pelmetro.homecloud.entity;

import java.io.Serializable;

/**
 * 	搜索接口返回结果
 *
 */
public class NewSearchResultEntity implements Serializable {

    public String code;
    public String errorCode;
    public String message;
    public String total;
    public String totalPage;
    public BData data;
    /**
     * These are non-static inner classes, so each instance needs an enclosing
     * NewSearchResultEntity and serializes it too.
     */
    public class BData  implements Serializable{
        public String allResultNum;

        public BHit hit;
    }

    public class BHit   implements Serializable{
        public String title;
        public String address;
        public String district;
        public String purpose;
        public String city;
        public String houseurl;
    }

}
