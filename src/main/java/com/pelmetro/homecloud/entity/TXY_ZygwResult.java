package com.pelmetro.homecloud.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 置业顾问列表的返回：Status 为 "100" 时 ListInfos 为顾问列表
 */
public class TXY_ZygwResult implements Serializable {
	private static final long serialVersionUID = 1L;
	public String Status;
	public List<TXY_ZygwListInfo> ListInfos;

	public String getStatus() {
		return Status;
	}

	public List<TXY_ZygwListInfo> getListInfos() {
		return ListInfos;
	}
}
