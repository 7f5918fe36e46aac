/*
 * Models an order response: code, message, success flag, error code, total counts, and a data
 * object with the order's id, number and state.
 */
package com.pelmetro.homecloud.entity;

import java.io.Serializable;

public class ProductOderBean implements Serializable {

    /**
     * code : 200
     * message :
     * success : true
     * errorCode : 0000
     * data : {"orderID":"4","orderNumber":"2817785","orderState":"3"}
     * total : 1
     * totalPage : 1
     */

    public String code;
    public String message;
    public boolean success;
    public String errorCode;
    public DataBean data;
    public String total;
    public String totalPage;

    /**
     * Static nested, so it can be created on its own; all three order values are strings.
     */
    public static class DataBean implements Serializable {
        /**
         * orderID : 4
         * orderNumber : 2817785
         * orderState : 3
         */
        public String orderID;
        public String orderNumber;
        public String orderState;
    }
}
