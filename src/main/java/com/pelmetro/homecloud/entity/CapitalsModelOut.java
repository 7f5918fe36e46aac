/*
 * Holds account fund figures, balance, frozen, marketing, refund and fee amounts, plus a discount
 * time range, as strings. Public fields and getter/setter pairs reach the same values.
 */
package com.pelmetro.homecloud.entity;

import java.io.Serializable;

public class CapitalsModelOut implements Serializable{

	/**
	 * Fixed serialization id, so serialized copies stay readable while it is unchanged.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * 账户余额
	 */
	public String zhkyye;
	/**
	 * 总冻结资金
	 */
	public String zjcze;
	/**
	 * 营销费用
	 */
	public String yxf;
	/**
	 * 营销账户总资金
	 */
	public String yxzczj;
	/**
	 * 退房金额
	 */
	public String tfje;
	/**
	 * 退房保证金
	 */
	public String tfbzj;
	/**
	 * 交易手续费
	 */
	public String jysf;
	
    public String DiscountBTime;
    public String DiscountETime;
	
	/**
	 * Nine getter and setter pairs, one per field, starting with zjcze rather than zhkyye.
	 */
	public String getZjcze() {
		return zjcze;
	}
	public void setZjcze(String zjcze) {
		this.zjcze = zjcze;
	}
	public String getZhkyye() {
		return zhkyye;
	}
	public void setZhkyye(String zhkyye) {
		this.zhkyye = zhkyye;
	}
	public String getYxf() {
		return yxf;
	}
	public void setYxf(String yxf) {
		this.yxf = yxf;
	}
	public String getYxzczj() {
		return yxzczj;
	}
	public void setYxzczj(String yxzczj) {
		this.yxzczj = yxzczj;
	}
	public String getTfje() {
		return tfje;
	}
	public void setTfje(String tfje) {
		this.tfje = tfje;
	}
	public String getTfbzj() {
		return tfbzj;
	}
	public void setTfbzj(String tfbzj) {
		this.tfbzj = tfbzj;
	}
	public String getJysf() {
		return jysf;
	}
	public void setJysf(String jysf) {
		this.jysf = jysf;
	}
	public String getDiscountBTime() {
		return DiscountBTime;
	}
	/**
	 * The parameter discountBTime differs from the field DiscountBTime only in case, so the bare
	 * assignment sets the field.
	 */
	public void setDiscountBTime(String discountBTime) {
		DiscountBTime = discountBTime;
	}
	public String getDiscountETime() {
		return DiscountETime;
	}
	public void setDiscountETime(String discountETime) {
		DiscountETime = discountETime;
	}
	
}
