/*
 * One organisation entry: id, name, type, a string sub-organisation flag and a local isSelect
 * flag. Equality and hashing use only OrgId and OrgType, so collections treat entries that match
 * on both as one item.
 */
package com.solvivo.chat.comment.bean;

import java.io.Serializable;

public class ChatOrgArchInfo implements Serializable{

	// 部门编号
	public String OrgId;
	
	// 部门名称
	public String OrgName;
	
	// 部门类型
	public String OrgType;
	
	// 是否有子部门
	public String HasSubOrgs;
	
	
	//布尔值，是否被选中
	public boolean isSelect=false;

	@Override
	public String toString() {
		return "ChatOrgArchInfo [OrgId=" + OrgId + ", OrgName=" + OrgName
				+ ", OrgType=" + OrgType + ", HasSubOrgs=" + HasSubOrgs
				+ ", isSelect=" + isSelect + "]";
	}

	private static final long serialVersionUID = 1L;

	
	/**
	 * isSelect and OrgName are left out, so toggling selection on an entry already in a hash set
	 * does not move it to another bucket.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((OrgId == null) ? 0 : OrgId.hashCode());
		result = prime * result + ((OrgType == null) ? 0 : OrgType.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ChatOrgArchInfo other = (ChatOrgArchInfo) obj;
		// Two null OrgIds count as equal; the same rule holds for OrgType below.
		if (OrgId == null) {
			if (other.OrgId != null)
				return false;
		} else if (!OrgId.equals(other.OrgId))
			return false;
		if (OrgType == null) {
			if (other.OrgType != null)
				return false;
		} else if (!OrgType.equals(other.OrgType))
			return false;
		return true;
	}
}
