package com.pelmetro.homecloud.entity;

import java.io.Serializable;

/**
 * 审核状态的一项：编号与名称
 */
public class AuditStatusItemEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	public String cid;
	public String name;

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
