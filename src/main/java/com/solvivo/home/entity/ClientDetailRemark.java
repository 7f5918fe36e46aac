/*
 * Serializable pair of Strings; no serialVersionUID is declared, so any field change breaks
 * reading of older serialized copies.
 */
package com.solvivo.home.entity;

import java.io.Serializable;

/**
 * 联系人详情实体类
 */
public class ClientDetailRemark implements Serializable {

	/**
	 * 沟通时间
	 */
	public String remarktime;
	/**
	 * 沟通内容
	 */
	public String remarkcontent;

	@Override
	public String toString() {
		return "ClientDetailRemark [remarktime=" + remarktime
				+ ", remarkcontent=" + remarkcontent + "]";
	}

	
	

	

}
