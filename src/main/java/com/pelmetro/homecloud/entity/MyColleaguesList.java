/*
 * Paged colleague list response: an outcome code and message, page index, size and count, and a
 * list of colleague entries with user, display and avatar fields.
 */
package com.pelmetro.homecloud.entity;

import java.io.Serializable;
import java.util.List;

public class MyColleaguesList implements Serializable{
	
	private static final long serialVersionUID = 1L;
	public String OutCode;
	
	public String OutMessage;
	
	public int PageIndex;	
	public int PageSize;	
	public int PageCount;
	public List<IM_ColleagueInfoList> IM_ColleagueInfoList;
	
	public class  IM_ColleagueInfoList implements Serializable
	{
		public String UserName;
		public String IMUserName;
		public String NickName;
		public String HeadPic;
		public String ShowName;
	}
	/**
	 * Prints the paging fields and the list under the label TongshiBeans. The inner class has no
	 * toString, so entries show as class name and hash, and a null list prints as "null".
	 */
	@Override
	public String toString() {
		return "MyColleaguesList [OutCode=" + OutCode + ", OutMessage="
				+ OutMessage + ", PageIndex=" + PageIndex + ", PageSize="
				+ PageSize + ", PageCount=" + PageCount + ", TongshiBeans="
				+ IM_ColleagueInfoList + "]";
	}
	
}
