/*
 * Holds a designer group list response: a String success flag, an error message and GroupInfo
 * entries. Each entry's isselected flag is local selection state that starts false.
 */
package com.solvivo.jc.entity;

import java.io.Serializable;
import java.util.List;

/**
  * @Title: DesignGroupList.java
  * @Package com.solvivo.jc.entity
  * @Description: 设计师分组列表
  */
public class DesignGroupList implements Serializable {
	private static final long serialVersionUID = -8097918287759276205L;
	
	public List<GroupInfo> GroupList;
	
	public String IsSuccess;
	public String ErrorMessage;
	public class GroupInfo implements Serializable {

		private static final long serialVersionUID = 1L;
		public String GroupID;//组ID
		public String GroupName;//组名称
		public boolean isselected;//选中状态
		@Override
		public String toString() {
			// The output is labelled DesignGroupInfo rather than with the class name.
			return "DesignGroupInfo [isselected=" + isselected + ", GroupName="
					+ GroupName + ", GroupID=" + GroupID + "]";
		}
	}

}
