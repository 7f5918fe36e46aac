/*
 * Serializable row of 18 public String fields, with no methods.
 */
package com.solvivo.home.entity;

import java.io.Serializable;

public class CustomerManage implements Serializable {
	private static final long serialVersionUID = 1L;

	public String createtime;
	public String ownername;
	public String ownersoufunid;
	public String ownerphone;
	public String estatename;
	public String estateid;
	public String orderstate;
	public String orderstatename;
	public String genjinstate;// 跟进状态
	public String orderid;
	public String colortype;
	public String qiangtime;
	public String title;
	public String signcontacttime;
	/**
	 * isinfook and isingroup hold flags as text, so test them with Boolean.parseBoolean, which
	 * gives false for null or anything but "true".
	 */
	public String isinfook;// 客户资料是否完整 true代表完整，false代表不完整
	public String groupid;// 群聊id
	public String isingroup;// 是否属于群聊
	public String soufunname;//搜房名

}
