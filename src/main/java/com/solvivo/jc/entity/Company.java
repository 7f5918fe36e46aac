/*
 * Holds the coms and logos strings as public fields, with a toString printing both.
 */
package com.solvivo.jc.entity;

import java.io.Serializable;

/**
 * 公司的数据实体类
 * 
 */
public class Company implements Serializable {
	private static final long serialVersionUID = 8607236852829449044L;

	public String coms;
	public String logos;

	@Override
	public String toString() {
		return "Company [coms=" + coms + ", logos=" + logos + "]";
	}

}
