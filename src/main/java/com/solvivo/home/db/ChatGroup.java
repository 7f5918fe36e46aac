/*
 * Plain bean for one chat group row, holding ids, display text, size fields kept as text, two Date
 * timestamps and an int iscomplete, each behind a getter and setter that stores values with no
 * checks.
 */
package com.solvivo.home.db;

import java.util.Date;

import net.tsz.afinal.annotation.sqlite.Table;

/**
 * The table name comes from this afinal annotation, not from the class name, so renaming the class
 * keeps the same table.
 */
@Table(name="chat_group")
public class ChatGroup {
	/**
	 * An int row key kept apart from the text groupId; an object never given one reads 0, the int
	 * default.
	 */
	private int id;             //表id
	private String groupId;
	private String groupName;
	private String groupLogo;
	/**
	 * Limit and count are text, so parse them before comparing: as strings, "10".compareTo("9") is
	 * negative.
	 */
	private String groupLimit;
	private String groupCount;
	/**
	 * The setters keep the caller's Date object itself, so changing that Date afterwards changes
	 * this bean too.
	 */
	private Date createTime;
	private Date updateTime;
	private String cusloginname;
	private String cuslogo;
	private String cusrealname;
	private int iscomplete;

	public int getIscomplete() {
		return iscomplete;
	}

	public void setIscomplete(int iscomplete) {
		this.iscomplete = iscomplete;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getGroupLogo() {
		return groupLogo;
	}

	public void setGroupLogo(String groupLogo) {
		this.groupLogo = groupLogo;
	}

	public String getGroupLimit() {
		return groupLimit;
	}

	public void setGroupLimit(String groupLimit) {
		this.groupLimit = groupLimit;
	}

	public String getGroupCount() {
		return groupCount;
	}

	public void setGroupCount(String groupCount) {
		this.groupCount = groupCount;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public Date getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}

	public String getCusloginname() {
		return cusloginname;
	}

	public void setCusloginname(String cusloginname) {
		this.cusloginname = cusloginname;
	}

	public String getCuslogo() {
		return cuslogo;
	}

	public void setCuslogo(String cuslogo) {
		this.cuslogo = cuslogo;
	}

	public String getCusrealname() {
		return cusrealname;
	}

	public void setCusrealname(String cusrealname) {
		this.cusrealname = cusrealname;
	}

	@Override
	public String toString() {
		return "ChatGroup [id=" + id + ", groupId=" + groupId + ", groupName="
				+ groupName + ", groupLogo=" + groupLogo + ", groupLimit="
				+ groupLimit + ", groupCount=" + groupCount + ", createTime="
				+ createTime + ", updateTime=" + updateTime + ", cusloginname="
				+ cusloginname + ", cuslogo=" + cuslogo + ", cusrealname="
				+ cusrealname + "]";
	}

	
}
