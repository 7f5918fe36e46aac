/*
 * Mutable bean describing a chat group together with the customer fields cusloginname, cuslogo and
 * cusrealname, exposed through plain getters and setters that apply no checks. Only the default
 * constructor exists, so id and iscomplete start at 0 and every reference field starts null until
 * a setter runs.
 */
package com.solvivo.telvivel.entity;

import java.util.Date;

public class ChatGroup {
	
	
	/**
	 * The int id sits beside the string groupId; both are kept, and neither setter ties one to the
	 * other.
	 */
	private int id;
	private String groupId;
	private String groupName;
	private String groupLogo;
	/**
	 * groupLimit and groupCount are held as strings, so a caller comparing them numerically has to
	 * parse them first.
	 */
	private String groupLimit;
	private String groupCount;
	private Date createTime; 
	private Date updateTime; 
	private String cusloginname;
	private String cuslogo;
	private String cusrealname;
	private int iscomplete;//	0是返回2条网络数据，1是全部数据
	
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
	/**
	 * The setter keeps the given Date reference itself, so later changes to that Date object show
	 * through createTime; setUpdateTime behaves the same way.
	 */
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
