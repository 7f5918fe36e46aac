/*
 * Holds one follow-up entry with its operator, content, pictures, title, state and time. The
 * annotation hides the warning about the missing serialVersionUID, so Java derives the version
 * from the class shape.
 */
package com.solvivo.jc.entity;

import java.io.Serializable;

@SuppressWarnings("serial")
public class DocumentaryFollowDetail implements Serializable {
	public int issuccess;
	public String errormessage;
	public int operid;
	public String operrealname, operidentityname, operlogourl, content, pics;
	public String followtitile;
	public String followstatename;
	public String createtime;
	/**
	 * Starts at -1, outside the 0/1 range, so a value that was never assigned can be told apart.
	 */
	public int isred = -1;//是否显示红点 //0:不显示 1:显示红点

	@Override
	public String toString() {
		return "DocumentaryFollowDetail [issucceuss=" + issuccess + ", errormessage=" + errormessage + ", followtitile="
				+ followtitile + ", followstatename=" + followstatename + ", createtime=" + createtime + ", operid="
				+ operid + ", operrealname=" + operrealname + ", operidentityname=" + operidentityname
				+ ", operlogourl=" + operlogourl + ", content=" + content + ", pics=" + pics + "]";
	}
}
