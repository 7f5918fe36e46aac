package com.solvivo.jc.entity;

import java.io.Serializable;

/**
 * Worker profile. Counts and codes are Strings.
 */
public class OrderWorker implements Serializable {

	private static final long serialVersionUID = 1L;
	/** 工人编号 */
	public String WorkerCode;
	/** 真实姓名 */
	public String WorkerTrueName;
	/** 手机号码 */
	public String WorkerMobile;
	/** 工种名称 */
	public String WorkerTypeCode;
	/** 限制一天接单的 最大数量 */
	public String GroupCode;
	/** 项目数量 */
	public String ProjectCount;
	/** 当前分配的任务单数量 */
	public String IsHasOrder;
	/** 是否成功 */
	public String isSuccess;
	/** 错误的信息 */
	public String errorMessage;
	/** 头像图片路径 */
	public String LogoUrl;
	/** 性别 */
	public String Sex;
	/** 组长id */
	public String LeaderSolvivoId;
	/** 组长名字 */
	public String LeaderSolvivoName;
	/** 组长电话 */
	public String LeaderMobile;
	/** 组长真名 */
	public String LeaderTrueName;
	/** 工种名字 */
	public String workertypename;
	/** 工种短名字 */
	public String workertypeshortname;
	/** 可认证图片 路径 */
	public String AuthenticationImgUrl;
	/** 出生地 */
	public String OriginPlace;
	/** 入职时间 */
	public String EntryTime;
	/** 证件号 */
	public String IdentityNumber;
	/** 个人简介 */
	public String Description;
	/**
	 * UI state only: marked for deletion and selected in a list. Both start false.
	 */
	public boolean isdelete = false;
	public boolean isselect = false;
}
