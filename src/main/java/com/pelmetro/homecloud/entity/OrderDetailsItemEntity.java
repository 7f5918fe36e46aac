/*
 * Holds one order as forty private String fields, each with a get/set pair, plus a toString that
 * prints every field. Most fields are declared alphabetically up to version; paymentState,
 * cancelTime and issyn come later, and productId sits below its own accessors, which Java allows
 * because a field's position in the class body has no effect on access. The class is Serializable
 * with no declared serialVersionUID, so the runtime derives one from the class shape, and adding
 * or removing a field stops older serialized copies from being read.
 */
package com.pelmetro.homecloud.entity;

import java.io.Serializable;

public class OrderDetailsItemEntity  implements Serializable{

    /**
     * There is no constructor and there are no defaults, so every field is null until its setter
     * runs.
     */
    private String buyer;
    /**
     * childCount, clueNum and the other counts are text; parse them before comparing numerically,
     * since "10" sorts before "9" as a string.
     */
    private String childCount;
    /**
     * city and launchCity are independent, and nothing copies one to the other.
     */
    private String city;
    private String clueNum;
    /**
     * companyid, companyname and groupCompany are stored as separate strings, with no link checked
     * between them.
     */
    private String companyid;
    private String companyname;
    private String contactName;
    /**
     * contactName, contactTelePhone and sellerTelephone are stored as given, with no format check,
     * and all of them appear verbatim in toString output.
     */
    private String contactTelePhone;
    private String custId;
    /**
     * customerType is free text alongside jdata, and the two can be set independently.
     */
    private String customerType;
    /**
     * endTime, startTime, orderTime, tradeDate and the serviceDate pair are separate strings, and
     * nothing checks that a start comes before its end.
     */
    private String endTime;
    private String groupCompany;
    private String jdata; //用户状态 "0":代表新客户 1:代表老客户  "":不明的，从接口中取不到数据
    private String launchCity;
    private String orderCode;
    private String orderId;
    /**
     * orderState and paymentState are separate fields, so one can change without the other.
     */
    private String orderState;
    private String orderTime;
    private String orderType;
    /**
     * paymentWay is text, and no list of allowed values is kept here.
     */
    private String paymentWay;
    /**
     * product_code and productId are distinct fields with their own accessors. Bean-style tools
     * see them as the properties product_code and productId, and nothing copies one into the
     * other.
     */
    private String product_code;
    private String productType;
    private String sellerName;
    private String sellerOAUserID;
    private String sellerPassPortID;
    private String sellerTelephone;
    private String serviceDateEnd;
    private String serviceDateStart;
    /**
     * serviceMoney and totalMoney hold amounts as text. For example, "100.00" and "100" are
     * unequal strings even though they are equal in value, so compare parsed numbers.
     */
    private String serviceMoney;
    private String serviceType;
    private String startTime;
    private String thirdid;
    private String totalMoney;
    private String tradeDate;
    private String user;
    private String version;

    /**
     * Each accessor only reads or assigns its field; none trims, validates or copies. A getter
     * therefore returns exactly what the last setter stored, including null or empty strings.
     */
    public String getBuyer() {
        return buyer;
    }

    public void setBuyer(String buyer) {
        this.buyer = buyer;
    }


    public String getChildCount() {
        return childCount;
    }

    public void setChildCount(String childCount) {
        this.childCount = childCount;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getClueNum() {
        return clueNum;
    }

    public void setClueNum(String clueNum) {
        this.clueNum = clueNum;
    }

    public String getCompanyid() {
        return companyid;
    }

    public void setCompanyid(String companyid) {
        this.companyid = companyid;
    }

    public String getCompanyname() {
        return companyname;
    }

    public void setCompanyname(String companyname) {
        this.companyname = companyname;
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getContactTelePhone() {
        return contactTelePhone;
    }

    public void setContactTelePhone(String contactTelePhone) {
        this.contactTelePhone = contactTelePhone;
    }

    public String getCustId() {
        return custId;
    }

    public void setCustId(String custId) {
        this.custId = custId;
    }

    public String getCustomerType() {
        return customerType;
    }

    public void setCustomerType(String customerType) {
        this.customerType = customerType;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getGroupCompany() {
        return groupCompany;
    }

    public void setGroupCompany(String groupCompany) {
        this.groupCompany = groupCompany;
    }

    /**
     * Returns jdata unchanged. The codes listed at the field are not enforced, so callers must
     * also handle null and values outside them.
     */
    public String  getJdata() {
        return jdata;
    }

    /**
     * setJdata accepts any string; storing "2" here is not rejected.
     */
    public void setJdata(String jdata) {
        this.jdata = jdata;
    }

    public String getLaunchCity() {
        return launchCity;
    }

    public void setLaunchCity(String launchCity) {
        this.launchCity = launchCity;
    }

    public String getOrderCode() {
        return orderCode;
    }

    public void setOrderCode(String orderCode) {
        this.orderCode = orderCode;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderState() {
        return orderState;
    }

    public void setOrderState(String orderState) {
        this.orderState = orderState;
    }

    public String getOrderTime() {
        return orderTime;
    }

    public void setOrderTime(String orderTime) {
        this.orderTime = orderTime;
    }

    public String getOrderType() {
        return orderType;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public String getPaymentWay() {
        return paymentWay;
    }

    public void setPaymentWay(String paymentWay) {
        this.paymentWay = paymentWay;
    }

    public String getProduct_code() {
        return product_code;
    }

    public void setProduct_code(String product_code) {
        this.product_code = product_code;
    }

    public String getProductType() {
        return productType;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public String getSellerName() {
        return sellerName;
    }

    public void setSellerName(String sellerName) {
        this.sellerName = sellerName;
    }

    public String getSellerOAUserID() {
        return sellerOAUserID;
    }

    public void setSellerOAUserID(String sellerOAUserID) {
        this.sellerOAUserID = sellerOAUserID;
    }

    public String getSellerPassPortID() {
        return sellerPassPortID;
    }

    public void setSellerPassPortID(String sellerPassPortID) {
        this.sellerPassPortID = sellerPassPortID;
    }

    public String getSellerTelephone() {
        return sellerTelephone;
    }

    public void setSellerTelephone(String sellerTelephone) {
        this.sellerTelephone = sellerTelephone;
    }

    public String getServiceDateEnd() {
        return serviceDateEnd;
    }

    public void setServiceDateEnd(String serviceDateEnd) {
        this.serviceDateEnd = serviceDateEnd;
    }

    public String getServiceDateStart() {
        return serviceDateStart;
    }

    public void setServiceDateStart(String serviceDateStart) {
        this.serviceDateStart = serviceDateStart;
    }

    public String getServiceMoney() {
        return serviceMoney;
    }

    public void setServiceMoney(String serviceMoney) {
        this.serviceMoney = serviceMoney;
    }

    public String getServiceType() {
        return serviceType;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getThirdid() {
        return thirdid;
    }

    public void setThirdid(String thirdid) {
        this.thirdid = thirdid;
    }

    public String getTotalMoney() {
        return totalMoney;
    }

    public void setTotalMoney(String totalMoney) {
        this.totalMoney = totalMoney;
    }

    public String getTradeDate() {
        return tradeDate;
    }

    public void setTradeDate(String tradeDate) {
        this.tradeDate = tradeDate;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }


    /**
     * These are declared after the accessors of the first group; toString lists these three, then
     * productId, after version.
     */
    private String paymentState ;// 订单是否支付
    private String cancelTime   ;//订单取消时间
    private String issyn ;

    public String getPaymentState() {
        return paymentState;
    }

    public void setPaymentState(String paymentState) {
        this.paymentState = paymentState;
    }

    public String getCancelTime() {
        return cancelTime;
    }

    /**
     * Stores the value as given; it does not change orderState or paymentState.
     */
    public void setCancelTime(String cancelTime) {
        this.cancelTime = cancelTime;
    }

    public String getIssyn() {
        return issyn;
    }

    public void setIssyn(String issyn) {
        this.issyn = issyn;
    }

    /**
     * These accessors come before the field they use; moving the field declaration changes
     * nothing.
     */
    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    private String productId;


    /**
     * Hand-written: lists all forty fields in declaration order, each in single quotes, so a new
     * field shows up only if it is added here too. Unset fields print as 'null', which cannot be
     * told apart from the text "null". For an object with only orderId set to "7", the output
     * contains ", orderId='7'" and 'null' everywhere else.
     */
    @Override
    public String toString() {
        return "OrderDetailsItemEntity{" +
                "buyer='" + buyer + '\'' +
                ", childCount='" + childCount + '\'' +
                ", city='" + city + '\'' +
                ", clueNum='" + clueNum + '\'' +
                ", companyid='" + companyid + '\'' +
                ", companyname='" + companyname + '\'' +
                ", contactName='" + contactName + '\'' +
                ", contactTelePhone='" + contactTelePhone + '\'' +
                ", custId='" + custId + '\'' +
                ", customerType='" + customerType + '\'' +
                ", endTime='" + endTime + '\'' +
                ", groupCompany='" + groupCompany + '\'' +
                ", jdata='" + jdata + '\'' +
                ", launchCity='" + launchCity + '\'' +
                ", orderCode='" + orderCode + '\'' +
                ", orderId='" + orderId + '\'' +
                ", orderState='" + orderState + '\'' +
                ", orderTime='" + orderTime + '\'' +
                ", orderType='" + orderType + '\'' +
                ", paymentWay='" + paymentWay + '\'' +
                ", product_code='" + product_code + '\'' +
                ", productType='" + productType + '\'' +
                ", sellerName='" + sellerName + '\'' +
                ", sellerOAUserID='" + sellerOAUserID + '\'' +
                ", sellerPassPortID='" + sellerPassPortID + '\'' +
                ", sellerTelephone='" + sellerTelephone + '\'' +
                ", serviceDateEnd='" + serviceDateEnd + '\'' +
                ", serviceDateStart='" + serviceDateStart + '\'' +
                ", serviceMoney='" + serviceMoney + '\'' +
                ", serviceType='" + serviceType + '\'' +
                ", startTime='" + startTime + '\'' +
                ", thirdid='" + thirdid + '\'' +
                ", totalMoney='" + totalMoney + '\'' +
                ", tradeDate='" + tradeDate + '\'' +
                ", user='" + user + '\'' +
                ", version='" + version + '\'' +
                ", paymentState='" + paymentState + '\'' +
                ", cancelTime='" + cancelTime + '\'' +
                ", issyn='" + issyn + '\'' +
                ", productId='" + productId + '\'' +
                '}';
    }
}
