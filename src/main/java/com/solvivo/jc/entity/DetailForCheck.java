package com.solvivo.jc.entity;

import java.io.Serializable;

/**
 * @包名 com.solvivo.jc.entity
 */

public class DetailForCheck implements Serializable{
	private static final long serialVersionUID = 1L;

	/**
	 * {"ErrorMessage": "",
	 * "OrderId": 6497,
	 * "IsSuccess": 1,
	 * "OrderAmount": 49557.00,
	 * "TrusteeshipProportion": 100,
	 * "TrusteeshipAmount": 49557.00,
	 * "EvidencdID": 23003,
	 * "ChargeName": "17楼18"}
	 */
	public String ErrorMessage;//错误消息
	public String CityName;//城市名称
	public String ContractBusinessName;//合同所属各分公司
	public String YzTrueName;//业主名称
	public String OrderId;//订单id
	public String IsSuccess;//是否成功
	public String OrderAmount;//当期账单金额
	public String TrusteeshipProportion;//当期托管比例
	public String TrusteeshipAmount;//当期托管金额
	/**
	 * The name is spelled EvidencdID and must stay that way to match the sample key.
	 */
	public int EvidencdID;//证据ID（订单ID）
	public String ChargeName;//账单名称

}
