/*
 * Holds a construction node's standards, warning text, content, pictures, position strings posx
 * and posy, operator, order and state data, plus an int success flag and an error message.
 */
package com.solvivo.jc.entity;

import java.io.Serializable;

public class ConstructionSchemeInfo implements Serializable{
	public String auditexecstandard;
	public String constructionexecstandard;//施工执行标准
	public String constructionname;
	public  String constructionupstandard;//验收执行标准
	public String constructionwarntext;//施工提醒说明
	public String content;
	public String errormessage;
	public int genjinid;
	public int issuccess;
	public String nodename;
	public int opersoufunid;
	public String opersoufunname;
	public String orderid;
	public String pics;
	public String postion;
	public String posx;
	public String posy;
	public String statename;
}
