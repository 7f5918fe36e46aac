/*
 * Holds one row of a customer list: ID, name, phones, seller, creation time, call state, customer
 * state and order state, all as strings. Fields are public, and most have getter/setter pairs as
 * well. IsShowRealPhone and OrderStateNew have getters only, so code has to assign those fields
 * directly. Several field names match EB_CustomerDetail, but nothing here converts between the two
 * types.
 */
package com.pelmetro.homecloud.entity;

/**
 * Unlike EB_CustomerDetail, this type does not implement Serializable, so putting it into a
 * serialized object graph throws NotSerializableException.
 */
public class EB_CustomerListInfo {

    public String CustomerID;
    public String CustomerName;
    public String EncryptPhone;
    public String SellerName;
    /**
     * CreateTime is a raw string; nothing here parses it, so ordering by it compares text.
     */
    public String CreateTime;
    public String CallState;
    public String CustomerState;
    public String KeyID;
    public String CustomerPhone;
    public String OrderState;
    /**
     * Public with only a getter; there is no setIsShowRealPhone.
     */
    public String IsShowRealPhone;
    //跟进中...报备成功
    public String OrderStateNew;

    public String getIsShowRealPhone() {
        return IsShowRealPhone;
    }

    public String getCustomerID() {
        return CustomerID;
    }

    public void setCustomerID(String customerID) {
        CustomerID = customerID;
    }

    public String getCustomerName() {
        return CustomerName;
    }

    public void setCustomerName(String customerName) {
        CustomerName = customerName;
    }

    public String getEncryptPhone() {
        return EncryptPhone;
    }

    public void setEncryptPhone(String encryptPhone) {
        EncryptPhone = encryptPhone;
    }

    public String getSellerName() {
        return SellerName;
    }

    public void setSellerName(String sellerName) {
        SellerName = sellerName;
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

    public String getKeyID() {
        return KeyID;
    }

    public void setKeyID(String keyID) {
        KeyID = keyID;
    }

    public String getCustomerPhone() {
        return CustomerPhone;
    }

    public void setCustomerPhone(String customerPhone) {
        CustomerPhone = customerPhone;
    }

    public String getOrderState() {
        return OrderState;
    }

    /**
     * No matching setter exists; OrderStateNew is only written through the public field.
     */
    public String getOrderStateNew() {
        return OrderStateNew;
    }

    public void setOrderState(String orderState) {
        OrderState = orderState;
    }


    /**
     * Prints the ten fields up to OrderState; IsShowRealPhone and OrderStateNew are not included.
     */
    @Override
    public String toString() {
        return "EB_CustomerListInfo{" +
                "CustomerID='" + CustomerID + '\'' +
                ", CustomerName='" + CustomerName + '\'' +
                ", EncryptPhone='" + EncryptPhone + '\'' +
                ", SellerName='" + SellerName + '\'' +
                ", CreateTime='" + CreateTime + '\'' +
                ", CallState='" + CallState + '\'' +
                ", CustomerState='" + CustomerState + '\'' +
                ", KeyID='" + KeyID + '\'' +
                ", CustomerPhone='" + CustomerPhone + '\'' +
                ", OrderState='" + OrderState + '\'' +
                '}';
    }
}
