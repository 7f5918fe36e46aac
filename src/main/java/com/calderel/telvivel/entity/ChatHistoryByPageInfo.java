package com.calderel.telvivel.entity;

import java.io.Serializable;

public class ChatHistoryByPageInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	public int ret_code;
	public java.util.ArrayList<com.calderel.telvivel.chatmanager.tools.TelviVel> data;
}
