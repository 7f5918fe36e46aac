package com.solvivo.jc.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 跟进阶段列表
 */
public class GenjinstageInfo implements Serializable {
	public String issuccess;
	public String errormessage;
	public List<Genjinstage> genjinstagelist;

	/** 一个跟进阶段: 编号、名称, 以及能否添加跟进 */
	public static class Genjinstage implements Serializable {
		public int stageid;
		public String stagename;
		public String ifAdd;
	}
}
