package com.calderel.telvivel.entity;

import java.io.Serializable;

public class LogEntity implements Serializable {

	private static final long serialVersionUID = 1L;
	public String logType;
	public long logTime;
	public String userName;
	public String operator;
	public String command;
	public String message;
	public String messageId;
	public String messageKey;
	public String result;
	public boolean netState;
	public boolean serviceState;
	public boolean connectionState;
}
