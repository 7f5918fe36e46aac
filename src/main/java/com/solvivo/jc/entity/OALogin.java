package com.solvivo.jc.entity;

/**
 * OA 跳转登录时带来的数据(json): 邮箱与令牌
 */
public class OALogin {
	private String email;
	private String token;

	public String getEmail() {
		return email;
	}

	public String getToken() {
		return token;
	}
}
