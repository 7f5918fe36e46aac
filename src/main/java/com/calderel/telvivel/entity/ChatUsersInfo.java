package com.calderel.telvivel.entity;

import java.io.Serializable;

public class ChatUsersInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	public String userid;
	public String username;
	public String imusername;
	public String nickname;
	public String userimageurl;
}
