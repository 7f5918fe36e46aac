/*
 * Wraps the same two String fields as IsNewVersionXml inside a nested Root object. The field Root
 * has the same name as its type, which Java allows.
 */
package com.solvivo.jc.entity;

import java.io.Serializable;

/**
 * 
 * 是否为新版本需要更新的实体类
 */
public class IsNewVersionInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public class Root implements Serializable {
		private static final long serialVersionUID = 1L;
		public String trainserrlogout;
		public String trainserrmsgandroidios;
		
	}
	public Root Root;
}
