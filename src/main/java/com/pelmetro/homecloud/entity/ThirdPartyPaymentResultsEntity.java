/*
 * Middle level of the payment response, holding just one ThirdPartyPaymentItemEntity that stays
 * null until setItem is called.
 */
package com.pelmetro.homecloud.entity;

import java.io.Serializable;

/**  
 * 第三方支付
 */
public class ThirdPartyPaymentResultsEntity implements Serializable{
	private ThirdPartyPaymentItemEntity item;

	public void setItem(ThirdPartyPaymentItemEntity item) {
		this.item = item;
	}

	public ThirdPartyPaymentItemEntity getItem() {
		return item;
	}
	
}
