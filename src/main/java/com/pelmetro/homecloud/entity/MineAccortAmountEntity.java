package com.pelmetro.homecloud.entity;

import java.io.Serializable;

/**
 * 我的账户金额实体类
 */
public class MineAccortAmountEntity implements Serializable {

	private static final long serialVersionUID = 1L;
	public String fangcoinId;//	房金ID
	public String customerId;//	C端账户ID
	public String fangcoinTypeId;//	房金类型ID
	public String totalQuantity;//	累积总量
	public String availableQuantity;//	房金可用量（当前可用量）
	public String frozenQuantity;//	房金冻结数量
	public String createtime;//	创建时间
	public String updatetime;//	修改时间
	public String isChargeBySelf;//	是否自主充值（1：是  0:否）
	/**
	 * source and groupName are string codes matching the numbered lists.
	 */
	public String source;//	组别（1：经纪人，2：金服，3：电商，4：数安，5：通服）
	public String sourceCustomerId;//	组别对应C端账户ID
	public String sourceName;//	分组名
	public String groupName;//	充值方（1:个人充值，2:供应商充值，3:代理商充值，4:经纪人充值）
	public String historyTotalQuantity;//	历史累计充值量

}
