/*
 * Holds a sign-in result: a string success flag and error message plus a list of ConstuctItem
 * records.
 */
package com.solvivo.jc.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 工地信息签到的实体类
 * 
 */
public class ConstructSign implements Serializable{
	private static final long serialVersionUID = 1L;
	
	public String ErrorMessage;
	public String IsSuccess;
	public List<ConstuctItem> list;

}
