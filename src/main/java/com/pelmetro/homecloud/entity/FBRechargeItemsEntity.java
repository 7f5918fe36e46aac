/*
 * Holds one recharge payment item as strings: the payment side's trade number, the merchant's own
 * order number, channel, mode, trade state, recharge serial number and a custom parameter. Private
 * fields are reached only through setter/getter pairs that store and return values unchanged.
 * Nothing validates trade_state or links the two order numbers. FBrechargeResultsEntity wraps one
 * instance as its item.
 */
package com.pelmetro.homecloud.entity;

import java.io.Serializable;

/**
 * Serializable because FBrechargeResultsEntity holds one and is Serializable itself.
 */
public class FBRechargeItemsEntity implements Serializable{
    /**
     * trade_no	钱能支付订单号
     */
    private String trade_no;
    /**
     * out_trade_no	商家的订单号
     */
    private String out_trade_no;
    /**
     * pay_channel	支付渠道
     */
    private String pay_channel;
    /**
     * pay_mode	支付方式
     */
    private String pay_mode;
    /**
     * trade_state	交易状态
     */
    private String trade_state;
    /**
     * payin_no	充值流水号
     */
    private String payin_no;
    /**
     * trade_param	自定义参数
     */
    private String trade_param;

    /**
     * The accessor names keep the fields' underscores, so bean introspection reports properties
     * such as trade_no rather than tradeNo.
     */
    public void setTrade_no(String trade_no) {
        this.trade_no = trade_no;
    }

    public String getTrade_no() {
        return trade_no;
    }

    public void setOut_trade_no(String out_trade_no) {
        this.out_trade_no = out_trade_no;
    }

    public String getOut_trade_no() {
        return out_trade_no;
    }

    public void setPay_channel(String pay_channel) {
        this.pay_channel = pay_channel;
    }

    public String getPay_channel() {
        return pay_channel;
    }

    public void setPay_mode(String pay_mode) {
        this.pay_mode = pay_mode;
    }

    public String getPay_mode() {
        return pay_mode;
    }

    public void setTrade_state(String trade_state) {
        this.trade_state = trade_state;
    }

    public String getTrade_state() {
        return trade_state;
    }

    public void setPayin_no(String payin_no) {
        this.payin_no = payin_no;
    }

    public String getPayin_no() {
        return payin_no;
    }

    public void setTrade_param(String trade_param) {
        this.trade_param = trade_param;
    }

    public String getTrade_param() {
        return trade_param;
    }

}
