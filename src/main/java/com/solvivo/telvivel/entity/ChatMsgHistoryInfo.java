/*
 * Serializable wrapper pairing a command string with a list of Chat messages.
 */
package com.solvivo.telvivel.entity;

import com.solvivo.telvivel.chatmanager.tools.Chat;

import java.io.Serializable;
import java.util.List;

public class ChatMsgHistoryInfo implements Serializable{
	private static final long serialVersionUID = 1L;
	public String command;
	public List<Chat> message;
	
	@Override
	public String toString() {
		// message must be non-null here, since its toString is called directly.
		return "ChatMsgHistoryInfo {command=" + command 
				+ ", message=" + "{"+message.toString()+"}" + "}";
	}


	
}
