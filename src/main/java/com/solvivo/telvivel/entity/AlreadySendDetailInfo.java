/*
 * Plain serializable record of a sent message's detail, with public string fields read and written
 * directly and a toString for logging.
 */
package com.solvivo.telvivel.entity;

import java.io.Serializable;

public class AlreadySendDetailInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public String id;
	public String message;
	public String msgContent;
	public String UserTitle;
	public String LogoUrl;
	public String sendto;
	public String title;
	public String extendS;
	public String messagetime;
	public String state;
	/**
	 * Null fields appear as the text "null" in the concatenated result.
	 */
	public String toString() {
		return "AlreadySendDetailInfo:[id:" + id + " " + "message:"
				+ message + " " + "msgContent:" + msgContent + "UserTitle" + UserTitle + "LogoUrl" 
				+ LogoUrl + "sendto" + sendto + "title" + title + 
				"extendS" + extendS + "messagetime" + messagetime + "]";
	}
}
