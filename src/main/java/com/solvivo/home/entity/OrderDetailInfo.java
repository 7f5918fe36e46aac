/*
 * Holds name, money and content strings plus an isup flag. toString leaves isup out.
 */
package com.solvivo.home.entity;

import java.io.Serializable;

/**
 * è¿”å›çš„æ”¯ä»˜definfo
 * 
 */
public class OrderDetailInfo implements Serializable{
	private static final long serialVersionUID = 1565654L;
	public String name;
	public String money;
	public String content;
	/**
	 * isup is a boxed Boolean that starts at false, so it is null only if set to null; unboxing a
	 * null would throw.
	 */
	public Boolean isup=false;

	@Override
	public String toString() {
		return "OrderDetailInfo [name=" + name + ", money=" + money
				+ ", content=" + content + "]";
	}

}
