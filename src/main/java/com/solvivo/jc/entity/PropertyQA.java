package com.solvivo.jc.entity;

import java.io.Serializable;

/**
 * Question-and-answer entry; counts and dates are kept as strings, so callers parse them
 * themselves.
 */
public class PropertyQA implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 分类 */
	public String classid;
	/** 总数 */
	public String allcount;
	/** 问题所在标题 */
	public String title;
	/** 状态 */
	public String state;
	/** 问题 */
	public String askcount;
	/** askuserid */
	public String askuserid;
	/** askuser    */
	public String askuser;
	/** 问题id */
	public String askid;
	/** 新房楼盘 */
	public String newcode;
	/** 来源 */
	public String source;
	/** 标题  */
	public String asktitle;
	/** 问题创建时间  */
	public String askdate;
	/** 回答 */
	public String answercount;
	/** 问题连接  */
	public String askurl;
	/** 评论内容  */
	public String content;
	/** 类型 */
	public String tags;
	/** 悬赏  */
	public String xuanshang;
	/** 评论发表时间  */
	public String timeuse;
	/** 接口  */
	public String interfacename;
	/** 城市名*/
	public String cityname;
	/** 当前APP总回复数量 */
	public String answercountforapp;
	/** 类别名称 */
	public String classname;

}
