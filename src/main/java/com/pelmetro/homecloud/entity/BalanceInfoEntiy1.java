/*
 * Innermost balance part; amounts arrive as decimal strings like 402.0 and need parsing before
 * arithmetic.
 */
package com.pelmetro.homecloud.entity;

public class BalanceInfoEntiy1 {
    public String tips;
    public String balance;
    public String balanceForKiting;
    public String balanceForFreeze;
    public String balanceForTotal;
    public String lowestQuantity;
    public String message;
}
