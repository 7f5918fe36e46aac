/*
 * Holds one order row as private String fields, reachable only through get/set pairs, with no
 * behaviour beyond storing values. Five getters (bizUniqueID, payTime, projectName, bizStateName,
 * onlinePaymentWay) are declared to return Object even though their fields and setters use String,
 * so callers must cast or convert those values. Amounts, counts, dates and state codes are all
 * kept as text, so any arithmetic or comparison needs parsing and a null or empty check first.
 */
package com.pelmetro.homecloud.entity;

import java.io.Serializable;

public class NewOrderDetailsItemEntity implements Serializable {

    /**
     * There is no constructor and no default value, so every field is null until its setter runs.
     */
    private String bizUniqueID;//订单id
    private String uniqueID;
    private String cityName;
    private String createBID;
    /**
     * orderID, uniqueID and bizUniqueID are three separate fields, and none is derived from
     * another.
     */
    private String orderID;
    private String payStatus;
    private String finishState;//是否完成
    private String validState;//是否有效
    private String frozenState;//是否冻结1=冻结9=不冻结
    private String testState;//是否是体验点
    private String freeState;//是否是赠险
    private String addTime;
    private String payTime;
    private String productID;
    private String productName;
    private String packageID;
    private String productType;
    private String productVersion;
    private String projectName;
    private String serviceDateStart;
    private String serviceDateEnd;
    /**
     * countAmount, realityAmount and subOrderCount are text, so a value such as "12.50" must be
     * parsed before summing. Parsing null or "" throws.
     */
    private String countAmount;
    private String realityAmount;
    private String subOrderCount;
    private String bizState;//订单状态
    private String bizStateName;//状态名称
    private String onlinePaymentWay;
    private String closeType;
    private String source;
    private String jdata; //用户状态 "0":代表新客户 1:代表老客户  "":不明的，从接口中取不到数据

    /**
     * Returns the String field typed as Object. Only the String setter writes this private field,
     * so the value is always a String or null and a cast to String cannot fail at run time.
     */
    public Object getBizUniqueID() {
        return bizUniqueID;
    }

    public void setBizUniqueID(String bizUniqueID) {
        this.bizUniqueID = bizUniqueID;
    }

    public String getUniqueID() {
        return uniqueID;
    }

    public void setUniqueID(String uniqueID) {
        this.uniqueID = uniqueID;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getCreateBID() {
        return createBID;
    }

    public void setCreateBID(String createBID) {
        this.createBID = createBID;
    }

    public String getOrderID() {
        return orderID;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    public String getPayStatus() {
        return payStatus;
    }

    public void setPayStatus(String payStatus) {
        this.payStatus = payStatus;
    }

    public String getFinishState() {
        return finishState;
    }

    public void setFinishState(String finishState) {
        this.finishState = finishState;
    }

    public String getValidState() {
        return validState;
    }

    public void setValidState(String validState) {
        this.validState = validState;
    }

    public String getFrozenState() {
        return frozenState;
    }

    public void setFrozenState(String frozenState) {
        this.frozenState = frozenState;
    }

    public String getTestState() {
        return testState;
    }

    public void setTestState(String testState) {
        this.testState = testState;
    }

    public String getFreeState() {
        return freeState;
    }

    public void setFreeState(String freeState) {
        this.freeState = freeState;
    }

    public String getAddTime() {
        return addTime;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }

    /**
     * This getter also returns Object, so unlike addTime, payTime cannot be assigned to a String
     * variable without a cast.
     */
    public Object getPayTime() {
        return payTime;
    }

    public void setPayTime(String payTime) {
        this.payTime = payTime;
    }

    public String getProductID() {
        return productID;
    }

    public void setProductID(String productID) {
        this.productID = productID;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getPackageID() {
        return packageID;
    }

    public void setPackageID(String packageID) {
        this.packageID = packageID;
    }

    public String getProductType() {
        return productType;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public String getProductVersion() {
        return productVersion;
    }

    public void setProductVersion(String productVersion) {
        this.productVersion = productVersion;
    }

    /**
     * The return type is Object here too; String.valueOf on an unset value yields "null" rather
     * than throwing.
     */
    public Object getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public String getServiceDateStart() {
        return serviceDateStart;
    }

    public void setServiceDateStart(String serviceDateStart) {
        this.serviceDateStart = serviceDateStart;
    }

    public String getServiceDateEnd() {
        return serviceDateEnd;
    }

    public void setServiceDateEnd(String serviceDateEnd) {
        this.serviceDateEnd = serviceDateEnd;
    }

    public String getCountAmount() {
        return countAmount;
    }

    public void setCountAmount(String countAmount) {
        this.countAmount = countAmount;
    }

    public String getRealityAmount() {
        return realityAmount;
    }

    public void setRealityAmount(String realityAmount) {
        this.realityAmount = realityAmount;
    }

    public String getSubOrderCount() {
        return subOrderCount;
    }

    public void setSubOrderCount(String subOrderCount) {
        this.subOrderCount = subOrderCount;
    }

    /**
     * bizState and bizStateName are independent fields, and nothing keeps the name in step with
     * the code when only one setter runs.
     */
    public String getBizState() {
        return bizState;
    }

    public void setBizState(String bizState) {
        this.bizState = bizState;
    }

    /**
     * Returns Object like the other four, so code reading the state name must cast it.
     */
    public Object getBizStateName() {
        return bizStateName;
    }

    public void setBizStateName(String bizStateName) {
        this.bizStateName = bizStateName;
    }

    /**
     * The last of the five Object getters; its setter still requires a String.
     */
    public Object getOnlinePaymentWay() {
        return onlinePaymentWay;
    }

    public void setOnlinePaymentWay(String onlinePaymentWay) {
        this.onlinePaymentWay = onlinePaymentWay;
    }

    public String getCloseType() {
        return closeType;
    }

    public void setCloseType(String closeType) {
        this.closeType = closeType;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    /**
     * The getter and setter pass jdata through unchanged. The three values listed at the field are
     * not checked, so any string, or null, can be stored.
     */
    public String getJdata() {
        return jdata;
    }

    public void setJdata(String jdata) {
        this.jdata = jdata;
    }
}
