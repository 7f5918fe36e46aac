/*
 * Account balance response: a code and message around a data block. That block carries a server
 * time and a content block with balance, total, low-balance threshold, risk and frozen amounts,
 * and tips.
 */
package com.pelmetro.homecloud.entity;

import java.io.Serializable;

public class ManageaccountEntity implements Serializable {
    public String code;//	200	错误码，200：成功；500：失败；
    public String message;//		返回描述
    /**
     * The nested type and this field are both named data, which is legal Java. Where the name is
     * ambiguous, refer to the type as ManageaccountEntity.data.
     */
    public data data;

    public static class data implements Serializable {
        public String message;
        public String serverTime;//	请求时间，用于分页
        public content content;


        public static class content implements Serializable {
            public String balance;//	账户余额
            public String balanceForTotal;//		总计币数
            public String lowestQuantity;//		余额不足提醒值
            public String balanceForKiting;//	余额风险
            public String balanceForFreeze;//	暂不可用；
            public String tips;//	提示信息

        }
    }
}
