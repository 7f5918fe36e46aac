/*
 * Carries the details of one payment request as string values: identity and status, payee, type
 * and amount, attached document references, agreement dates and invoice type. Every data field is
 * public and also has a getter and setter, so code may use either and both reach the same storage.
 * No accessor validates or converts anything, so a value set is kept exactly as given, null
 * included. The class implements Serializable with a fixed version id, so instances can be passed
 * whole where Java serialization is used.
 */
package com.pelmetro.homecloud.entity;

import java.io.Serializable;

/**
 * 付款详情信息_out
 * <p/>
 */
public class PayDetailModelOut implements Serializable {
    /**
     * Fixed rather than computed, so adding or removing fields does not by itself make earlier
     * serialized instances unreadable.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 付款申请id
     */
    public String PayId;

    /**
     * The PayObject accessors come before the field's declaration; in Java the order of members
     * inside a class does not affect methods.
     */
    public String getPayObject() {
        return PayObject;
    }

    public void setPayObject(String PayObject) {
        // The parameter has the same name as the field, so the this. prefix is what makes this
        // assign the field; without it the parameter would be assigned to itself.
        this.PayObject = PayObject;
    }

    /**
     * 付款对象：收款客户
     */
    public String PayObject;
    /**
     * 付款单状态
     */
    public String PayStatus;
    /**
     * 拒绝原因
     */
    public String DeclineNote;
    /**
     * 申请时间
     */
    public String AddTime;
    /**
     * 付款类型 2010经纪人返佣/2011转款/3010广告费用/3020服务费/4010买卖合同返佣/4020租房合同返佣
     */
    public String PayType;
    /**
     * 金额
     */
    public String PayMoney;
    /**
     * 备注
     */
    public String Remark;
    /**
     * 委托确认书
     */
    public String EnsureLetter;


    /**
     * 协议起始时间
     */
    public String AgreementBtime;

    /**
     * 协议截止时间
     */
    public String AgreementEtime;
    /**
     * 租房合同协议号码
     */
    public String agreementCode;

    /**
     * The agreement start and end times are plain strings, so nothing here checks that the start
     * comes before the end.
     */
    public String getAgreementBtime() {
        return AgreementBtime;
    }

    public void setAgreementBtime(String agreementBtime) {
        AgreementBtime = agreementBtime;
    }

    public String getAgreementEtime() {
        return AgreementEtime;
    }

    public void setAgreementEtime(String agreementEtime) {
        AgreementEtime = agreementEtime;
    }

    public String getAgreementCode() {
        return agreementCode;
    }

    public void setAgreementCode(String agreementCode) {
        // Same shadowing as setPayObject: the parameter matches the lowercase field name, so this.
        // is required.
        this.agreementCode = agreementCode;
    }

    /**
     * 收款人
     */
    public String PayCName;
    /**
     * 附件：合同
     */
    public String AgreementUrl;
    /**
     * 成交协议
     */
    public String DealCertificate;
    /**
     * 付款凭证
     */
    public String PayCertificate;
    /**
     * 发票凭证
     */
    public String Invoice;

    /**
     * 开发票类型；全额发票|返点发票
     */
    public String IssueType;

    /**
     * From here on, as in the agreement-time setters, parameter names differ from the capitalized
     * fields, so assignment needs no this.
     */
    public String getPayId() {
        return PayId;
    }

    public void setPayId(String payId) {
        PayId = payId;
    }

    public String getPayStatus() {
        return PayStatus;
    }

    public void setPayStatus(String payStatus) {
        PayStatus = payStatus;
    }

    public String getDeclineNote() {
        return DeclineNote;
    }

    public void setDeclineNote(String declineNote) {
        DeclineNote = declineNote;
    }

    public String getAddTime() {
        return AddTime;
    }

    public void setAddTime(String addTime) {
        AddTime = addTime;
    }

    public String getPayType() {
        return PayType;
    }

    public void setPayType(String payType) {
        PayType = payType;
    }

    /**
     * The amount is a string, not a number, so formatting and any parsing are left to callers.
     */
    public String getPayMoney() {
        return PayMoney;
    }

    public void setPayMoney(String payMoney) {
        PayMoney = payMoney;
    }

    public String getPayCName() {
        return PayCName;
    }

    public void setPayCName(String payCName) {
        PayCName = payCName;
    }

    public String getRemark() {
        return Remark;
    }

    public void setRemark(String remark) {
        Remark = remark;
    }

    public String getEnsureLetter() {
        return EnsureLetter;
    }

    public void setEnsureLetter(String ensureLetter) {
        EnsureLetter = ensureLetter;
    }

    public String getAgreementUrl() {
        return AgreementUrl;
    }

    public void setAgreementUrl(String agreementUrl) {
        AgreementUrl = agreementUrl;
    }

    public String getDealCertificate() {
        return DealCertificate;
    }

    public void setDealCertificate(String dealCertificate) {
        DealCertificate = dealCertificate;
    }

    public String getPayCertificate() {
        return PayCertificate;
    }

    public void setPayCertificate(String payCertificate) {
        PayCertificate = payCertificate;
    }

    public String getInvoice() {
        return Invoice;
    }

    public void setInvoice(String invoice) {
        Invoice = invoice;
    }

    public String getIssueType() {
        return IssueType;
    }

    public void setIssueType(String issueType) {
        IssueType = issueType;
    }


}
