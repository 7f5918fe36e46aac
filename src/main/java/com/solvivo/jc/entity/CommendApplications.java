/*
 * Holds one recommended app's description, int logoId, name, packageName and url as public fields.
 */
package com.solvivo.jc.entity;

import java.io.Serializable;

/**
 * 推荐应用实体类
 * 
 */
public class CommendApplications implements Serializable{
	public String des;
	public int logoId;
	public String name;
	public String packageName;
	public String url;
}
