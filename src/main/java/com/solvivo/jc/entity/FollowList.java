package com.solvivo.jc.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("serial")
public class FollowList implements Serializable {

	public String orderid, createtime, opername, oplog, pics, content, operrealname;
	public String area, addressinfo, postion, followurl;
	public String operlogourl;
	public int followstateid;
	public String followstatename;
	//操作人身份类型名称 会员中心，客户经理，施工管家，设计师，工长，品控监理	BusinessCode
	public String operidentityname;
	//操作人身份ID 会员中心 = 1,客户经理 = 2,施工管家 = 3,设计师 = 4,工长 = 5,品控监理 = 6	int
	public int operidentityid;
	//客户跟进状态，未确认，已确认
	public int cr_confirmtype;
	public String cr_confirmtypename;
	public int cr_statusid;
	public String cr_statusname;
	/**
	 * 0 hides the red dot and 1 shows it.
	 */
	public int isred;//是否显示红点 //0:不显示 1:显示红点
	public int operid;
	/**
	 * 1 is inspection follow-up and 0 is anything else.
	 */
	public int pagesource;//1:巡检跟进 0:其他
	public int ishasgood;//是否点赞
	public int goodnum;//点赞数目
	public int FreshFlowers;//鲜花
	public int commentnum;

	//扩展字段
	public boolean isSelected = false;//标记是否已点击评论
	public boolean isShow = false;
	/**
	 * Starts as an empty list, never null, so comments can be appended right away.
	 */
	public List<FollowComment.FollowCommentItem> wholeCommentList = new ArrayList<>();
	public int followid;

}
