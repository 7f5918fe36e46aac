package com.pelmetro.homecloud.entity;

/**
 * message may be null, as the sample shows.
 */
public class BalanceInfoEntiy {
    public String message;
    public String serverTime;
    /**
     * tips : 仅通话过的账户才有清零风险!
     * balance : 402.0
     * balanceForKiting : 0.0
     * balanceForFreeze : 0.0
     * balanceForTotal : 0.0
     * lowestQuantity : 0.0
     * message : null
     */

    public BalanceInfoEntiy1 content;
}
