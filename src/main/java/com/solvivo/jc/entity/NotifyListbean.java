/*
 * One notice's title, content and creation time as strings; toString prints all three for logging.
 */
package com.solvivo.jc.entity;

import java.io.Serializable;

public class NotifyListbean implements Serializable{
	private static final long myConstruSiteUID = -64367698184264237L;
	/* 通告通知的标题 */
	public String title;
	/* 通告通知的内容 */
	public String content;
	/* 时间 */
	public String createtime;
	
	
	
	
	@Override
	public String toString() {
		return "NotifyListbean [title=" + title + ", content=" + content
				+ ", createtime=" + createtime + "]";
	}
	
	
}
