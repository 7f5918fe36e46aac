/*
 * Plain record of one follow-up entry with nine String fields. pics and flags such as iscandel are
 * raw text, and toString prints every field.
 */
package com.solvivo.home.entity;

/**
 * 跟进记录
 * 
 * 
 */
public class GenjinInfo {
	public String genjinid, title, content, createtime, pics, iscandel,
			sendertype, sendername, sendpostion;

	@Override
	public String toString() {
		return "GenjinInfo [genjinid=" + genjinid + ", title=" + title
				+ ", content=" + content + ", createtime=" + createtime
				+ ", pics=" + pics + ", iscandel=" + iscandel + ", sendertype="
				+ sendertype + ", sendername=" + sendername + ", sendpostion="
				+ sendpostion + "]";
	}
}
