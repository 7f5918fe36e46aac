/*
 * Describes a preference group with an id, a class name and a parent id; the three-argument
 * constructor leaves list null until it is assigned.
 */
package com.solvivo.jc.entity;

import java.io.Serializable;
import java.util.List;

public class PreferenceType implements Serializable{

	public String Id;

	public String ClassName;

	public String Pid;
	public List<PreferenceContent> list;
	
	public PreferenceType() {}
	public PreferenceType(String id, String className, String pid) {
		Id = id;
		ClassName = className;
		Pid = pid;
	}

}
