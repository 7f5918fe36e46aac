/*
 * Paged colleague response: OutCode and OutMessage hold the status, the page counters are ints,
 * and the list holds inner records of five name and picture Strings. The list field has the same
 * name as its element type, and toString prints it under the label TongshiBeans.
 */
package com.solvivo.jc.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 同事列表实体类
 * 
 */
public class MyColleaguesList implements Serializable {
	private static final long serialVersionUID = 1L;
	public String OutCode;
	public String OutMessage;

	public int PageIndex;
	public int PageSize;
	public int PageCount;
	public List<IM_ColleagueInfoList> IM_ColleagueInfoList;

	@Override
	public String toString() {
		return "MyColleaguesList [OutCode=" + OutCode + ", OutMessage="
				+ OutMessage + ", PageIndex=" + PageIndex + ", PageSize="
				+ PageSize + ", PageCount=" + PageCount + ", TongshiBeans="
				+ IM_ColleagueInfoList + "]";
	}



	public class IM_ColleagueInfoList implements Serializable {
		public String NickName;
		public String IMUserName;
		public String HeadPic;
		public String ShowName;
		public String UserName;
	}
}
