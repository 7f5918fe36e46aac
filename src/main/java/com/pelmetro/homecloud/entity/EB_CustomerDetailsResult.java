/*
 * Wraps a customer-detail response: the Message, Result and TotalCount strings plus one
 * EB_CustomerDetail payload. The fields are public and also have getter/setter pairs, so both
 * paths read and write the same value.
 */
package com.pelmetro.homecloud.entity;

import java.io.Serializable;

public class EB_CustomerDetailsResult implements Serializable {

    public String Message;
    public String Result;
    public String TotalCount;
    /**
     * Stays null until assigned, so check it before dereferencing.
     */
    public EB_CustomerDetail CustomerDetail;

    public String getMessage() {
        return Message;
    }

    public void setMessage(String message) {
        Message = message;
    }

    public String getResult() {
        return Result;
    }

    public void setResult(String result) {
        Result = result;
    }

    public String getTotalCount() {
        return TotalCount;
    }

    public void setTotalCount(String totalCount) {
        TotalCount = totalCount;
    }

    public EB_CustomerDetail getCustomerDetail() {
        return CustomerDetail;
    }

    public void setCustomerDetail(EB_CustomerDetail customerDetail) {
        CustomerDetail = customerDetail;
    }


    /**
     * Nests the detail's own toString, which prints "null" when the detail is absent.
     */
    @Override
    public String toString() {
        return "EB_CustomerDetailsResult{" +
                "Message='" + Message + '\'' +
                ", Result='" + Result + '\'' +
                ", TotalCount='" + TotalCount + '\'' +
                ", CustomerDetail=" + CustomerDetail +
                '}';
    }
}
