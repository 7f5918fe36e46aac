/*
 * Pairs an item id with its picture count; both are strings, so callers parse Count before
 * comparing it numerically.
 */
package com.solvivo.jc.entity;

import java.io.Serializable;

public class OrderItem implements Serializable {
	private static final long serialVersionUID = 1L;
	/* 项目id（SubAuthId）*/
	/*
	 * 30030: 素材上传
	 * 30671： 发起结算
	 * 30670 ：完工
	 * 30858： 对客回单
	 */
	public String ID;
	/* 项目图片个数*/
	public String Count;
	
	
	@Override
	public String toString() {
		return "OrderItem [ID=" + ID + ", Count=" + Count + "]";
	}
	
	
}
