/*
 * Holds one payment record as private string fields, amounts included, so any arithmetic or
 * comparison needs parsing first. Getter and setter pairs copy values straight in and out with no
 * validation, so null and blank strings pass through unchanged.
 */
package com.pelmetro.homecloud.entity;

import java.io.Serializable;

public class DirectPaymentDataEntity implements Serializable {
    private String customerOrderRuno;
    private String customerId;
    private String paidStatus;
    private String paidTime;
    /**
     * Amounts are text; for example, the value 12.50 stays as characters until a caller converts
     * it.
     */
    private String transactionAmount;
    private String redpackDeductAmount;//红包支付金额
    private String fbDeductAmount;
    private String dueAmount;

    private String batchRunno;
    private String frozenBanlanceAmount;
    private String frozenCreditsAmount;
    private String frozenFbAmount;
    private String frozenRbAmount;
    private String frozenSfbAmount;

    public String getCustomerOrderRuno() {
        return customerOrderRuno;
    }

    public void setCustomerOrderRuno(String customerOrderRuno) {
        this.customerOrderRuno = customerOrderRuno;
    }

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    /**
     * Status is free text here, and no set of allowed values is enforced.
     */
    public String getPaidStatus() {
        return paidStatus;
    }

    public void setPaidStatus(String paidStatus) {
        this.paidStatus = paidStatus;
    }

    /**
     * Time stays a string, in whatever format the caller stores.
     */
    public String getPaidTime() {
        return paidTime;
    }

    public void setPaidTime(String paidTime) {
        this.paidTime = paidTime;
    }

    public String getTransactionAmount() {
        return transactionAmount;
    }

    public void setTransactionAmount(String transactionAmount) {
        this.transactionAmount = transactionAmount;
    }

    public String getRedpackDeductAmount() {
        return redpackDeductAmount;
    }

    public void setRedpackDeductAmount(String redpackDeductAmount) {
        this.redpackDeductAmount = redpackDeductAmount;
    }

    public String getFbDeductAmount() {
        return fbDeductAmount;
    }

    public void setFbDeductAmount(String fbDeductAmount) {
        this.fbDeductAmount = fbDeductAmount;
    }

    public String getDueAmount() {
        return dueAmount;
    }

    public void setDueAmount(String dueAmount) {
        this.dueAmount = dueAmount;
    }
}
