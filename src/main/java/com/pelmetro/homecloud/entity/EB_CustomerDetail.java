/*
 * Holds one customer's detail record from a response: sixteen string fields for identity, contact,
 * intent and state, a nested EB_CustomerPicture, and lists of EB_CallLogList and EB_CustomerOrder
 * entries. EB_CustomerDetailsResult carries one of these as its payload. The setters store the
 * references they are given and the getters return them as they are, so any list passed in is
 * shared with the caller. Five fields (CustomerID, IsShowRealPhone, EditBasicUrl, EditIntentUrl,
 * OrderStateNew) are private with getters only, so only reflective field access can give them a
 * value.
 */
package com.pelmetro.homecloud.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Implements Serializable, so Java serialization succeeds only if every object reachable from its
 * fields is serializable too: EB_CustomerPicture, EB_CustomerOrder, EB_CallLogList and the
 * concrete List implementations used.
 */
public class  EB_CustomerDetail implements Serializable {
    /**
     * KeyID has a setter while CustomerID, declared further down, does not; nothing in the class
     * ties the two values together.
     */
    private String KeyID;
    private String CustomerName;
    private String CustomerPhone;
    private String CustomerSource;
    private String CustomerNo;
    private String CustomerIntent;
    private String IntentProjname;
    private String IntentArea;
    private String IntentHuxing;
    private String Type;
    private String CustomerState;
    private String CallState;
    /**
     * EncryptPhone and CustomerPhone are independent strings, and nothing here derives one from
     * the other.
     */
    private String EncryptPhone;
    private String OrderState;
    /**
     * Both counts are kept as received strings, and nothing compares them with the sizes of
     * CallLogList or CustomerOrder.
     */
    private String CallLogCount;
    private String CustomerOrderCount;

    private EB_CustomerPicture CustomerPicture;
    /**
     * Both lists stay null until set, so callers iterating them need a null check.
     */
    private List<EB_CallLogList> CallLogList;
    private List<EB_CustomerOrder> CustomerOrder;

    //是否显示真实号码
    private String IsShowRealPhone;

    //该接口返回，则表示具备修改客户基础信息的权限
    private String EditBasicUrl;
    //该接口返回，则表示具备修改客户的意向信息的权限
    private String EditIntentUrl;
    //跟进中...报备成功、未报备
    private String OrderStateNew;

    /**
     * This method reads a field that is declared below it, which Java allows inside method bodies,
     * so moving the declaration changes nothing.
     */
    public String getCustomerID() {
        return CustomerID;
    }


    /**
     * The field has no setter, so tests or callers cannot assign it through the public API.
     */
    private String CustomerID;

    /**
     * Both edit URLs are null unless the source data supplied them; the existing comments make a
     * non-null value the permission signal.
     */
    public String getEditBasicUrl() {
        return EditBasicUrl;
    }

    public String getEditIntentUrl() {
        return EditIntentUrl;
    }

    public String getIsShowRealPhone() {
        return IsShowRealPhone;
    }

    public String getOrderStateNew() {
        return OrderStateNew;
    }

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

    public String getCustomerSource() {
        return CustomerSource;
    }

    public void setCustomerSource(String customerSource) {
        CustomerSource = customerSource;
    }

    public String getCustomerNo() {
        return CustomerNo;
    }

    public void setCustomerNo(String customerNo) {
        CustomerNo = customerNo;
    }

    public String getCustomerIntent() {
        return CustomerIntent;
    }

    public void setCustomerIntent(String customerIntent) {
        CustomerIntent = customerIntent;
    }

    public String getIntentProjname() {
        return IntentProjname;
    }

    public void setIntentProjname(String intentProjname) {
        IntentProjname = intentProjname;
    }

    public String getIntentArea() {
        return IntentArea;
    }

    public void setIntentArea(String intentArea) {
        IntentArea = intentArea;
    }

    public String getIntentHuxing() {
        return IntentHuxing;
    }

    public void setIntentHuxing(String intentHuxing) {
        IntentHuxing = intentHuxing;
    }

    public String getType() {
        return Type;
    }

    public void setType(String type) {
        Type = type;
    }

    public String getCustomerState() {
        return CustomerState;
    }

    public void setCustomerState(String customerState) {
        CustomerState = customerState;
    }

    public String getCallState() {
        return CallState;
    }

    public void setCallState(String callState) {
        CallState = callState;
    }

    public String getEncryptPhone() {
        return EncryptPhone;
    }

    public void setEncryptPhone(String encryptPhone) {
        EncryptPhone = encryptPhone;
    }

    public String getOrderState() {
        return OrderState;
    }

    public void setOrderState(String orderState) {
        OrderState = orderState;
    }

    public String getCallLogCount() {
        return CallLogCount;
    }

    public void setCallLogCount(String callLogCount) {
        CallLogCount = callLogCount;
    }

    public String getCustomerOrderCount() {
        return CustomerOrderCount;
    }

    public void setCustomerOrderCount(String customerOrderCount) {
        CustomerOrderCount = customerOrderCount;
    }

    /**
     * Returns null when no picture was supplied.
     */
    public EB_CustomerPicture getCustomerPicture() {
        return CustomerPicture;
    }

    public void setCustomerPicture(EB_CustomerPicture customerPicture) {
        CustomerPicture = customerPicture;
    }

    public List<EB_CallLogList> getCallLogList() {
        return CallLogList;
    }

    public void setCallLogList(List<EB_CallLogList> callLogList) {
        CallLogList = callLogList;
    }

    public List<EB_CustomerOrder> getCustomerOrder() {
        return CustomerOrder;
    }

    public void setCustomerOrder(List<EB_CustomerOrder> customerOrder) {
        CustomerOrder = customerOrder;
    }

    /**
     * The output covers the sixteen string fields and the three nested values, but not the five
     * getter-only fields. Unset fields print as "null", and the lists print through their own
     * toString.
     */
    @Override
    public String toString() {
        return "EB_CustomerDetail{" +
                "KeyID='" + KeyID + '\'' +
                ", CustomerName='" + CustomerName + '\'' +
                ", CustomerPhone='" + CustomerPhone + '\'' +
                ", CustomerSource='" + CustomerSource + '\'' +
                ", CustomerNo='" + CustomerNo + '\'' +
                ", CustomerIntent='" + CustomerIntent + '\'' +
                ", IntentProjname='" + IntentProjname + '\'' +
                ", IntentArea='" + IntentArea + '\'' +
                ", IntentHuxing='" + IntentHuxing + '\'' +
                ", Type='" + Type + '\'' +
                ", CustomerState='" + CustomerState + '\'' +
                ", CallState='" + CallState + '\'' +
                ", EncryptPhone='" + EncryptPhone + '\'' +
                ", OrderState='" + OrderState + '\'' +
                ", CallLogCount='" + CallLogCount + '\'' +
                ", CustomerOrderCount='" + CustomerOrderCount + '\'' +
                ", CustomerPicture=" + CustomerPicture +
                ", CallLogList=" + CallLogList +
                ", CustomerOrder=" + CustomerOrder +
                '}';
    }
}
