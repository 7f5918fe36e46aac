package com.calderel.telvivel.entity;

import java.io.Serializable;

public class SolviVoIMTempContact implements Serializable {

	private static final long serialVersionUID = 1L;
	public String contactGroupName;
	public String logoUrl;
	public String nickName;
	public String remark;
	public String userName;
	public String imuserName;
	public String timestamp;
}
