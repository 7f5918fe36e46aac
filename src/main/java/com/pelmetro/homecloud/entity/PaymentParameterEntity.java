/*
 * Collects the parameters of a payment submission: channel, order number, transaction amount, two
 * deduction amounts, the customer id linked to a voucher, and the amount due. All fields are
 * private strings behind plain getters and setters that store values as given, without validation.
 * No amount is derived from another here; callers set each one themselves.
 */
package com.pelmetro.homecloud.entity;

import java.io.Serializable;

/**
 * 提交支付实体
 *
 *
 */
public class PaymentParameterEntity implements Serializable {

    /**
     * 秒杀支付方式  fastPay
     */
    private String payChannel;

    /**
     * 支付单号
     */
    private String customerOrderRuno;

    /**
     * 支付金额
     */
    private String transactionAmount;

    /**
     *
     * 添币金额
     */
    private String  fbDeductAmount;

    /**
     *   抵用券分享客户ID
     */
    private String   fbFromCustomerId;


    /**
     * 扣除的抵用券金额
     */
    private String   redpackDeductAmount;

    /**
     *应支付金额
     */
    private String    dueAmount ;


   /**
    * Explicit no-argument constructor; every field starts as null until its setter runs.
    */
   public  PaymentParameterEntity(){}

    /**
     * Amounts are strings, so a deduction that was never set reads as null rather than zero.
     */
    public String getFbDeductAmount() {
        return fbDeductAmount;
    }


    public void setFbDeductAmount(String fbDeductAmount) {
        this.fbDeductAmount = fbDeductAmount;
    }
    
    


    public String getPayChannel() {
        return payChannel;
    }

    public void setPayChannel(String payChannel) {
        this.payChannel = payChannel;
    }

    public String getCustomerOrderRuno() {
        return customerOrderRuno;
    }

    public void setCustomerOrderRuno(String customerOrderRuno) {
        this.customerOrderRuno = customerOrderRuno;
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

    public  String getFbFromCustomerId(){
        return  fbFromCustomerId;
    }



    public  void setFbFromCustomerId(String  fbFromCustomerId){
        this.fbFromCustomerId =  fbFromCustomerId;
    }


    public String  getDueAmount(){
        return   dueAmount;
    }


    public  void  setDueAmount(String  dueAmount){
        this.dueAmount = dueAmount;
    }

}
