/*
 * Paged order-list response: an error message, a success flag, counts and page numbers, plus a
 * list of order rows. Each row is a non-static inner class, so it keeps a reference to its
 * enclosing bean. Both levels override toString to print their fields.
 */
package com.pelmetro.homecloud.entity;

import java.io.Serializable;
import java.util.List;

public class CustomersListBean implements Serializable {

    public String errormessage;
    public String issuccess;

    public int count;
    public int page;
    public int PageSize;
    public int PageCount;

    /**
     * toString embeds this list by string concatenation, so a null list prints as null.
     */
    public List<Orderlist> orderlist;

    @Override
    public String toString() {
        return "CustomersListBean [errormessage=" + errormessage + ", issuccess=" + issuccess + ", count=" + count
                + ", page=" + page + ", PageSize=" + PageSize + ", PageCount=" + PageCount + ", orderlist=" + orderlist
                + "]";
    }

    /**
     * Inner rather than static, so creating one needs an enclosing CustomersListBean instance; the
     * explicit no-arg constructor below does not change that.
     */
    public class Orderlist implements Serializable {
        public String orderid;
        public String yzsoufunid;
        public String yzsoufunname;
        public String yzownername;
        public String yzphone;
        public int userrankid;
        public String userrankname;
        public int orderstateid;
        public String orderstatename;
        public int orderstateisred;
        public int ishasdingjin;
        public String createtime;
        public String estatename;
        public String buildingno;
        public String unitno;
        public String roomno;
        public double area;
        public int isqianyue;
        public String groupid;
        public int isingroup;
        public String groupname;
        public int iscantransfer;
        public String ToastContent;

        public Orderlist() {
        }

        @Override
        public String toString() {
            // Lists every declared field except the two channel-type fields that follow.
            return "Orderlist [orderid=" + orderid + ", yzsoufunid=" + yzsoufunid + ", yzsoufunname=" + yzsoufunname
                    + ", yzownername=" + yzownername + ", yzphone=" + yzphone + ", userrankid=" + userrankid
                    + ", userrankname=" + userrankname + ", orderstateid=" + orderstateid + ", orderstatename="
                    + orderstatename + ", orderstateisred=" + orderstateisred + ", ishasdingjin=" + ishasdingjin
                    + ", createtime=" + createtime + ", estatename=" + estatename + ", buildingno=" + buildingno
                    + ", unitno=" + unitno + ", roomno=" + roomno + ", area=" + area + ", isqianyue=" + isqianyue
                    + ", groupid=" + groupid + ", isingroup=" + isingroup + ", groupname=" + groupname
                    + ", iscantransfer=" + iscantransfer + ", ToastContent=" + ToastContent + "]";
        }

        /**
         * 默认线上订单
         */
        public int mainchanneltype = 1;

        /**
         * Also defaults to 1; both channel types are set by field initializers whenever an
         * Orderlist is constructed.
         */
        public int subchanneltype = 1;

    }
}
