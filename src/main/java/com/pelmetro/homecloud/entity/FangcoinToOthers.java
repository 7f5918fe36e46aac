package com.pelmetro.homecloud.entity;

import java.io.Serializable;

/**
 * {
 *     "availableQuantity": 可用数量1.00
 *    “fangcointypeId”: 范币类型
 *    “groupname”: 赠予范币的group名字 //再次赠送时群名称
 *    "fangcoinId" :范币ID  //再次赠送时
 *    “toname”: 赠予范币的名字 	 //再次赠送时
 * }
 */
public class FangcoinToOthers implements Serializable{
    public String availableQuantity;
    public String customerId;
    public String fangcoinTypeId;
    public String groupName;
    public String toName;

}
