/*
 * Carries the same fund fields as CapitalsModelOut without accessors or a fixed serialization id,
 * plus order budget, total, refund amounts and a percent, all strings.
 */
package com.pelmetro.homecloud.entity;

import java.io.Serializable;

public class CapitalsModelOut_NEW implements Serializable {
    /**
     * 账户余额
     */
    public String zhkyye;
    /**
     * 总冻结资金
     */
    public String zjcze;
    /**
     * 营销费用保证余额
     */
    public String yxf;
    /**
     * 营销账户总资金
     */
    public String yxzczj;
    /**
     * 退房金额
     */
    public String tfje;
    /**
     * 退房保证金
     */
    public String tfbzj;
    /**
     * 交易手续费
     */
    public String jysf;

    public String DiscountBTime;
    public String DiscountETime;
    public String OrderAmount;//预算金额
    /**
     * Stored as text like every other field here.
     */
    public String percent;
    public String OrderTotalAmount;//总预算金额
    public String OrderRefundAmount;//退费金额
}
