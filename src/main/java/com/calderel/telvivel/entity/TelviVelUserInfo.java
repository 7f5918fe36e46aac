package com.calderel.telvivel.entity;

import java.io.Serializable;

/**
 * The signed-in user as the host app hands it to the chat (ChatInterFaces.getUserInfo()).
 */
public class TelviVelUserInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public String photourl;
	public String agentname;
	public String cityname;
	public String companyname;
	public String password;
	public String soufunid;
	public String username;
	public String mobilecode;
	public String validate;
	public boolean isSendNotification;
}
