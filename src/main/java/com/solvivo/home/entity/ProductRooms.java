/*
 * Holds roomid, roomname, totalcount and totalmoney as Strings. toString prints all four.
 */
package com.solvivo.home.entity;

import java.io.Serializable;

/**
 * è®¢å•æˆ¿é—´ä¿¡æ¯
 * 
 */
public class ProductRooms implements Serializable {
	public String roomid;
	public String roomname;
	/**
	 * The count and money values are text; parse them before use.
	 */
	public String totalcount;
	public String totalmoney;

	@Override
	public String toString() {
		return "ProductRooms [roomid=" + roomid + ", roomname=" + roomname
				+ ", totalcount=" + totalcount + ", totalmoney=" + totalmoney
				+ "]";
	}

}
