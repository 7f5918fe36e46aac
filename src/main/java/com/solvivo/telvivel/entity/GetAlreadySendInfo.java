package com.solvivo.telvivel.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Answer of the chat interface for the notices already sent: command, result code, message and the notices.
 */
public class GetAlreadySendInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public String command;
	public int ret_code;
	public String msg;
	private List<AlreadySendDetailInfo> data;

	public List<AlreadySendDetailInfo> getData() {
		return data;
	}
}
