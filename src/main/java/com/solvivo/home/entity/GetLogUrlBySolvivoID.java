/*
 * Serializable holder for a single logourl string.
 */
package com.solvivo.home.entity;

import java.io.Serializable;

/*
 * 根据userid(soufunid),查询对应的logurl用于显示聊天头像
 */
public class GetLogUrlBySolvivoID implements Serializable {
	private static final long serialVersionUID = 1L;
	public String logourl;
}
