/*
 * Carries one customer list entry as twelve String fields that are both public and reachable
 * through matching getters and setters, so either path reads and writes the same storage. toString
 * lists all twelve.
 */
package com.pelmetro.homecloud.entity;

import java.io.Serializable;

/**
 *@description：客户列表实体
 */
public class ZYGW_CustomerListInfo implements Serializable {

    /**
     * Public and uninitialized, so every field starts null, and no setter checks or trims its
     * input. The class declares no serialVersionUID, so the JVM computes one from its structure,
     * and adding or renaming a field changes it.
     */
    public String KeyID;
    public String CustomerName;
    public String CustomerPhone;
    public String EncryptPhone;
    /**
     * CreateTime is kept as raw text, so any date ordering or arithmetic needs the caller to parse
     * it.
     */
    public String CreateTime;
    /**
     * States and intent are Strings rather than enums, so comparisons must match the exact text
     * and allow for null.
     */
    public String CallState;
    public String CustomerState;
    public String CustomerIntent;
    public String Type;
    public String CustomerID;
    public String cnewcode;
    public String OrderState;

    public String getKeyID() {
        return KeyID;
    }

    public void setKeyID(String keyID) {
        KeyID = keyID;
    }

    public String getCustomerName() {
        return CustomerName;
    }

    public void setCustomerName(String customerName) {
        CustomerName = customerName;
    }

    public String getCustomerPhone() {
        return CustomerPhone;
    }

    public void setCustomerPhone(String customerPhone) {
        CustomerPhone = customerPhone;
    }

    public String getEncryptPhone() {
        return EncryptPhone;
    }

    public void setEncryptPhone(String encryptPhone) {
        EncryptPhone = encryptPhone;
    }

    public String getCreateTime() {
        return CreateTime;
    }

    public void setCreateTime(String createTime) {
        CreateTime = createTime;
    }

    public String getCallState() {
        return CallState;
    }

    public void setCallState(String callState) {
        CallState = callState;
    }

    public String getCustomerState() {
        return CustomerState;
    }

    public void setCustomerState(String customerState) {
        CustomerState = customerState;
    }

    public String getCustomerIntent() {
        return CustomerIntent;
    }

    public void setCustomerIntent(String customerIntent) {
        CustomerIntent = customerIntent;
    }

    public String getType() {
        return Type;
    }

    public void setType(String type) {
        Type = type;
    }

    public String getCustomerID() {
        return CustomerID;
    }

    public void setCustomerID(String customerID) {
        CustomerID = customerID;
    }

    public String getCnewcode() {
        return cnewcode;
    }

    /**
     * Only this setter needs this., because its parameter name matches the field exactly; the
     * other parameters differ from their fields by case and assign directly.
     */
    public void setCnewcode(String cnewcode) {
        this.cnewcode = cnewcode;
    }

    public String getOrderState() {
        return OrderState;
    }

    public void setOrderState(String orderState) {
        OrderState = orderState;
    }

    @Override
    public String toString() {
        // Wraps each value in single quotes without escaping, so a null field prints as the text
        // null; for example, a null KeyID gives KeyID='null', which cannot be told apart from the
        // string "null".
        return "ZYGW_CustomerListInfo{" +
                "KeyID='" + KeyID + '\'' +
                ", CustomerName='" + CustomerName + '\'' +
                ", CustomerPhone='" + CustomerPhone + '\'' +
                ", EncryptPhone='" + EncryptPhone + '\'' +
                ", CreateTime='" + CreateTime + '\'' +
                ", CallState='" + CallState + '\'' +
                ", CustomerState='" + CustomerState + '\'' +
                ", CustomerIntent='" + CustomerIntent + '\'' +
                ", Type='" + Type + '\'' +
                ", CustomerID='" + CustomerID + '\'' +
                ", cnewcode='" + cnewcode + '\'' +
                ", OrderState='" + OrderState + '\'' +
                '}';
    }
}
