/*
 * Describes one selectable preference option: an id, a class name, a parent id and a selection
 * flag that defaults to false.
 */
package com.solvivo.jc.entity;

import java.io.Serializable;

public class PreferenceContent implements Serializable{

	public String Id;
	
	public String ClassName;
	
	public String Pid;
	
	public boolean isSelect = false;
	
	public PreferenceContent() {
	}
	public PreferenceContent(String id, String className, String pid,Boolean isSelect) {
		Id = id;
		ClassName = className;
		Pid = pid;
		// A null isSelect argument is unboxed here and throws NullPointerException.
		this.isSelect = isSelect;
	}
}
