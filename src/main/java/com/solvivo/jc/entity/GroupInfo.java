/*
 * Group-member response with private fields behind getters and setters. Two of the getters return
 * a fallback instead of the raw field: getErrormessage returns a fixed failure text, and
 * GroupInfoItem.getMembertruename returns the member's soufun name. The stored fields stay
 * unchanged, so serialization and the fields themselves still hold the values that were set.
 */
package com.solvivo.jc.entity;

import com.solvivo.jc.utils.StringUtils;

import java.io.Serializable;
import java.util.List;

/**
 * 群信息bean类
 * 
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
	 * The fixed text is used whenever StringUtils.isEmpty judges the stored message empty.
	 * Example: after setErrormessage with such a value, this getter returns the fixed text while
	 * the field keeps what was set.
	 */
	public String getErrormessage() {
		return StringUtils.isEmpty(errormessage) ? "请求失败" : errormessage;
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

	public class GroupInfoItem implements Serializable {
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
		 * Example: if membertruename is judged empty and membersoufunname is "abc", the getter
		 * returns "abc". If both are empty, the soufun name is returned exactly as stored.
		 */
		public String getMembertruename() {
			return StringUtils.isEmpty(membertruename) ? membersoufunname : membertruename;
		}

		public void setMembertruename(String membertruename) {
			this.membertruename = membertruename;
		}
	}
}
