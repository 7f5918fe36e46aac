/*
 * Stores one record of thirteen String fields, public and also reachable through get/set pairs,
 * and prints them all in toString. It does not implement Serializable, so Java serialization of an
 * instance throws NotSerializableException.
 */
package com.pelmetro.homecloud.entity;

public class OperationDetailEntity {

    /**
     * The public fields let callers bypass the accessors; a direct write and a setter call have
     * the same effect because the setters only assign.
     */
    public String fangcoinInoutId;
    public String fangcoinId;
    public String status;
    public String groupName;
    public String fangcoinTypeId;
    /**
     * fangcoinQuantity and createtime are text, so quantities and times need parsing before any
     * arithmetic or ordering.
     */
    public String fangcoinQuantity;
    public String customerId;
    public String createtime;
    public String outOrderId;
    public String orderDescription;
    public String sourceCustomerId;
    public String serialNumber;
    public String type;


    public String getFangcoinInoutId() {
        return fangcoinInoutId;
    }

    public void setFangcoinInoutId(String fangcoinInoutId) {
        this.fangcoinInoutId = fangcoinInoutId;
    }

    public String getFangcoinId() {
        return fangcoinId;
    }

    public void setFangcoinId(String fangcoinId) {
        this.fangcoinId = fangcoinId;
    }

    /**
     * status and type are free text, and no value is checked when set.
     */
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getFangcoinTypeId() {
        return fangcoinTypeId;
    }

    public void setFangcoinTypeId(String fangcoinTypeId) {
        this.fangcoinTypeId = fangcoinTypeId;
    }

    public String getFangcoinQuantity() {
        return fangcoinQuantity;
    }

    public void setFangcoinQuantity(String fangcoinQuantity) {
        this.fangcoinQuantity = fangcoinQuantity;
    }

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public String getOutOrderId() {
        return outOrderId;
    }

    public void setOutOrderId(String outOrderId) {
        this.outOrderId = outOrderId;
    }

    public String getOrderDescription() {
        return orderDescription;
    }

    public void setOrderDescription(String orderDescription) {
        this.orderDescription = orderDescription;
    }

    public String getSourceCustomerId() {
        return sourceCustomerId;
    }

    public void setSourceCustomerId(String sourceCustomerId) {
        this.sourceCustomerId = sourceCustomerId;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Builds one line listing all thirteen fields in declaration order, each wrapped in single
     * quotes. An unset field prints as 'null', which looks the same as the text "null". For
     * example, with only type set to "1", the result ends with ", type='1'}" and every other value
     * reads 'null'.
     */
    @Override
    public String toString() {
        return "OperationDetailEntity{" +
                "fangcoinInoutId='" + fangcoinInoutId + '\'' +
                ", fangcoinId='" + fangcoinId + '\'' +
                ", status='" + status + '\'' +
                ", groupName='" + groupName + '\'' +
                ", fangcoinTypeId='" + fangcoinTypeId + '\'' +
                ", fangcoinQuantity='" + fangcoinQuantity + '\'' +
                ", customerId='" + customerId + '\'' +
                ", createtime='" + createtime + '\'' +
                ", outOrderId='" + outOrderId + '\'' +
                ", orderDescription='" + orderDescription + '\'' +
                ", sourceCustomerId='" + sourceCustomerId + '\'' +
                ", serialNumber='" + serialNumber + '\'' +
                ", type='" + type + '\'' +
                '}';
    }
}
