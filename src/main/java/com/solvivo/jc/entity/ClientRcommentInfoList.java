/*
 * Holds one client comment (rating, text, picture and author fields) plus reply fields such as
 * replycid, replycontent and replycount. All fields are public strings except isopen.
 */
package com.solvivo.jc.entity;

import java.io.Serializable;

/**
 * 客户评论列表的实体类
 * 
 */
public class ClientRcommentInfoList implements Serializable {
	private static final long serialVersionUID = 1L;

	public String ccontent;// 评论的内容
	public String commentid;
	public String createtime;//评论的时间
	public String issigncustomer;
	public String logo;//头像
	public String picurl;//评论图片
	public String realname;
	public String replycid;
	public String replycontent;
	public String replycount;//回复的数量
	public String replydatetime;
	public String replyname;
	public String replysoufunid;
	public String soufunid;
	public String soufunname;
	public String star;//评论的等级
	
	/**
	 * Boxed Boolean initialised to false, so a new instance prints isopen=false rather than null;
	 * it becomes null only if null is assigned.
	 */
	public Boolean isopen = false;

	@Override
	public String toString() {
		return "ClientRcommentInfoList [commentid=" + commentid + ", logo="
				+ logo + ", realname=" + realname + ", star=" + star
				+ ", createtime=" + createtime + ", ccontent=" + ccontent
				+ ", picurl=" + picurl + ", issigncustomer=" + issigncustomer
				+ ", replycount=" + replycount + ", replycid=" + replycid
				+ ", replysoufunid=" + replysoufunid + ", replyname="
				+ replyname + ", replydatetime=" + replydatetime
				+ ", replycontent=" + replycontent + ", isopen=" + isopen + "]";
	}

	
}
