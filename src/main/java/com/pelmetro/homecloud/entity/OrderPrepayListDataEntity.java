/*
 * Holds a prepay list with frozen and total amounts behind get/set pairs. It is not Serializable,
 * so Java serialization of an instance throws NotSerializableException.
 */
package com.pelmetro.homecloud.entity;

import java.util.List;

/**
 * 预付款列表
 */

public class OrderPrepayListDataEntity {
    /**
     * Null until setPrePayList runs, so check for null before iterating.
     */
    private List<PrePayListEntity> prePayList;
    /**
     * isFrozen is text while the frozen amounts are numbers, and nothing keeps the two consistent.
     */
    private String isFrozen;//是否有冻结
    /**
     * Amounts are primitive doubles, so an unset amount reads 0.0 and cannot be told apart from a
     * real zero. Doubles also round, for example 0.1 + 0.2 gives 0.30000000000000004.
     */
    private double fangcoinFrozen;//房币冻结数量
    private double redFrozen;//红包冻结数量
    private double runoTotal;//跑跃币总数
    private double runoDueAmount;//支付总过期金额
    private double fangcoinTotal;
    private String customerIdFrozen;

    /**
     * Stores the caller's list reference itself, not a copy, so later changes to that list show
     * through getPrePayList.
     */
    public void setPrePayList(List<PrePayListEntity> prePayList) {
        this.prePayList = prePayList;
    }

    public List<PrePayListEntity> getPrePayList() {
        return prePayList;
    }

    public void setIsFrozen(String isFrozen) {
        this.isFrozen = isFrozen;
    }

    public String getIsFrozen() {
        return isFrozen;
    }

    public void setFangcoinFrozen(double fangcoinFrozen) {
        this.fangcoinFrozen = fangcoinFrozen;
    }

    public double getFangcoinFrozen() {
        return fangcoinFrozen;
    }

    public void setRedFrozen(double redFrozen) {
        this.redFrozen = redFrozen;
    }

    public double getRedFrozen() {
        return redFrozen;
    }

    public void setRunoTotal(double runoTotal) {
        this.runoTotal = runoTotal;
    }

    public double getRunoTotal() {
        return runoTotal;
    }

    public void setRunoDueAmount(double runoDueAmount) {
        this.runoDueAmount = runoDueAmount;
    }

    public double getRunoDueAmount() {
        return runoDueAmount;
    }

    public double getFangcoinTotal() {
        return fangcoinTotal;
    }

    public void setFangcoinTotal(double fangcoinTotal) {
        this.fangcoinTotal = fangcoinTotal;
    }

    public String getCustomerIdFrozen() {
        return customerIdFrozen;
    }

    public void setCustomerIdFrozen(String customerIdFrozen) {
        this.customerIdFrozen = customerIdFrozen;
    }
}
