/*
 * Top level of a balance reply nested three deep: code and message here, data as BalanceInfoEntiy,
 * whose content is BalanceInfoEntiy1 carrying the amounts as strings.
 */
package com.pelmetro.homecloud.entity;

public class BalanceEntiy {


    /**
     * code : 200
     * data : {"message":null,"serverTime":"...","content":{"tips":"仅通话过的账户才有清零风险!","balance":"402.0","balanceForKiting":"0.0","balanceForFreeze":"0.0","balanceForTotal":"0.0","lowestQuantity":"0.0","message":null}}
     * message : 获取账户余额成功
     */

    public String code;
    /**
     * message : null
     * serverTime : ...
     * content : {"tips":"仅通话过的账户才有清零风险!","balance":"402.0","balanceForKiting":"0.0","balanceForFreeze":"0.0","balanceForTotal":"0.0","lowestQuantity":"0.0","message":null}
     */

    public BalanceInfoEntiy data;
    public String message;
}
