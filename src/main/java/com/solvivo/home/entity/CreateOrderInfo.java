/*
 * Holds five String fields for one ordered good, each printed by toString; the class does not
 * implement Serializable, so it cannot be passed where a Serializable is required.
 */
package com.solvivo.home.entity;

/**
 * 创建订单的entity
 */
public class CreateOrderInfo {
	private static final long serialVersionUID = 5654L;

	public String goodName;
	public String goodKind;
	public String goodPrice;
	public String goodCount;
	public String goodPayTotal;

	@Override
	public String toString() {
		return "CreateOrderInfo [goodName=" + goodName + ", goodKind="
				+ goodKind + ", goodPrice=" + goodPrice + ", goodCount="
				+ goodCount + ", goodPayTotal=" + goodPayTotal + "]";
	}

}
