/*
 * Holds a group query result: a success flag, an error message and a list of member rows. Each row
 * carries a group id and name plus a member's numeric id, account name and real name. Both text
 * getters fall back to another value when the stored one is null or empty. Callers can therefore
 * get a usable text without checking first, except that the real-name fallback can itself be null.
 */
package com.pelmetro.homecloud.entity;

import com.pelmetro.homecloud.utils.StringUtils;

import java.io.Serializable;
import java.util.List;

/**
 * 群组信息
 */
public class GroupInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private int issuccess;
	private String errormessage;
	private List<GroupInfoItem> groupinfolist;

	public int getIssuccess() {
		return issuccess;
	}

	public void setIssuccess(int issuccess) {
		this.issuccess = issuccess;
	}

	/**
	 * Setting the message to an empty string acts the same as leaving it null, because the check
	 * treats both cases alike.
	 */
	public String getErrormessage() {
		//错误信息为null或空字符串时返回 请求失败
		return !StringUtils.isNullOrEmpty(errormessage) ? errormessage : "请求失败";
	}

	public void setErrormessage(String errormessage) {
		this.errormessage = errormessage;
	}

	public List<GroupInfoItem> getGroupinfolist() {
		return groupinfolist;
	}

	public void setGroupinfolist(List<GroupInfoItem> groupinfolist) {
		this.groupinfolist = groupinfolist;
	}



	/**
	 * Non-static inner class: each item holds a hidden reference to its enclosing GroupInfo, so an
	 * item can only be created from an existing GroupInfo. Serializing an item also writes out
	 * that outer object.
	 */
	public class GroupInfoItem implements Serializable{

		private static final long serialVersionUID = 1L;

		private int groupid;
		private String groupname;
		private long membersoufunid;
		private String membersoufunname;
		private String membertruename;

		public int getGroupid() {
			return groupid;
		}

		public void setGroupid(int groupid) {
			this.groupid = groupid;
		}

		public String getGroupname() {
			return groupname;
		}

		public void setGroupname(String groupname) {
			this.groupname = groupname;
		}

		public long getMembersoufunid() {
			return membersoufunid;
		}

		public void setMembersoufunid(long membersoufunid) {
			this.membersoufunid = membersoufunid;
		}



		public String getMembersoufunname() {
			return membersoufunname;
		}

		public void setMembersoufunname(String membersoufunname) {
			this.membersoufunname = membersoufunname;
		}

		/**
		 * For example, with no real name and an account name of "abc", this returns "abc". If the
		 * account name is also null, null comes back.
		 */
		public String getMembertruename() {
			//真实姓名为null或空字符串时返回通行证用户名
			return !StringUtils.isNullOrEmpty(membertruename) ? membertruename : membersoufunname;
		}

		public void setMembertruename(String membertruename) {
			this.membertruename = membertruename;
		}


	}
}
