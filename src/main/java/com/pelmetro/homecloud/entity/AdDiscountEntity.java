/*
 * Models a rebate reply whose field names mirror the keys in the sample below: a numeric Result, a
 * Message and a DataBean with two int values and a Bid string. All fields are private and reached
 * only through getters and setters.
 */
package com.pelmetro.homecloud.entity;

public class AdDiscountEntity {

    /**
     * Data : {"LeijiDiscount":20000,"IsOcDisCount":1}
     * Result : 1
     * Message : 获取返点信息成功
     */

    private DataBean Data;
    private int Result;
    private String Message;

    public DataBean getData() {
        return Data;
    }

    public void setData(DataBean Data) {
        this.Data = Data;
    }

    public int getResult() {
        return Result;
    }

    public void setResult(int Result) {
        this.Result = Result;
    }

    public String getMessage() {
        return Message;
    }

    public void setMessage(String Message) {
        this.Message = Message;
    }

    /**
     * Static nested, so it can be built without an AdDiscountEntity; Bid is absent from the sample
     * and stays null when not set.
     */
    public static class DataBean {
        /**
         * LeijiDiscount : 20000
         * IsOcDisCount : 1
         */

        private int LeijiDiscount;
        private int IsOcDisCount;
        private String Bid;

        public int getLeijiDiscount() {
            return LeijiDiscount;
        }

        public void setLeijiDiscount(int LeijiDiscount) {
            this.LeijiDiscount = LeijiDiscount;
        }

        public int getIsOcDisCount() {
            return IsOcDisCount;
        }

        public void setIsOcDisCount(int IsOcDisCount) {
            this.IsOcDisCount = IsOcDisCount;
        }

        public String getBid() {
            return Bid;
        }

        public void setBid(String Bid) {
            this.Bid = Bid;
        }
    }
}
