package com.pelmetro.homecloud.entity;

import java.io.Serializable;

/**
 * "fangcoinCollectInfos": [
 * {
 * "totalQuantity": 10.50 范币总数量
 * "groupname": 范币领取人组名
 * "sourcecustomerid": 范币直接来源者customerId
 * "historytotalquantity": 历史累计30
 * "fangcoinid" :范币编号
 * "chargebyself": false 是否本人领取
 * "availablequantity": 可用数量10.50
 * "fangcointypeid": 范币类型 1:日常任务范币 2：会员红包范币 3:会员普通范币
 * "customerid": 范币领取人customerId
 * "state":  范币状态 1：可用冻结 2 : 可用解冻 3 : 不可用冻结 4 : 不可用解冻
 * "source": 1,2,3
 * "frozenquantity": 不可用冻结数量19.50
 * }
 */
public class FangcoinCollectInfos implements Serializable {
    public String totalQuantity;
    public String groupName;
    public String sourceCustomerId;
    public String historyTotalQuantity;
    public String fangcoinId;
    /**
     * The sample key is chargebyself, so this boolean stays false unless the mapping matches.
     */
    public boolean isChargeBySelf;
    public String availableQuantity;
    public String fangcoinTypeId;
    public String customerId;
    public String frozenQuantity;
    public String source;
}
