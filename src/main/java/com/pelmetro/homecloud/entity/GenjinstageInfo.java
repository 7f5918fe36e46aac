package com.pelmetro.homecloud.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 跟进阶段列表的返回
 */
public class GenjinstageInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public List<Genjinstage> genjinstagelist;

	/** 一个跟进阶段：编号、名称，ifAdd 为 "1" 时可填量房时间 */
	public static class Genjinstage implements Serializable {
		private static final long serialVersionUID = 1L;
		public String stageid;
		public String stagename;
		public String ifAdd;
	}
}
