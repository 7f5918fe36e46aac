/*
 * Serializable value holding a url, a content string and a room id, all three set together by the
 * constructor.
 */
package com.solvivo.home.entity;

import java.io.Serializable;

/**
 * @category 切换房态
 * 
 */
public class Room implements Serializable {

	private static final long serialVersionUID = 1l;
	public String url;
	public String content;
	public String roomId;

	public Room(String url, String content, String roomId) {
		this.url = url;
		this.content = content;
		this.roomId = roomId;
	}

}
