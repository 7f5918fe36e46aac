/*
 * Holds the wsurl, desc, publickey, ip, port, state and username strings read from one JSON text.
 */
package com.solvivo.telvivel.chatmanager.tools;

import java.io.Serializable;

import org.json.JSONObject;

public class ChatMessage implements Serializable {

	private static final long serialVersionUID = 1L;

	public String wsurl;
	public String desc;
	public String publickey;
	public String ip;
	public String port;
	public String state;
	public String username;

	/**
	 * Reads with org.json getString directly, so any missing key makes the whole constructor
	 * throw; values are not URL-decoded, unlike Chat.
	 */
	public ChatMessage(String json) throws Exception {
		JSONObject mChatJson = new JSONObject(json);

		wsurl = mChatJson.getString("wsurl");
		desc = mChatJson.getString("desc");
		publickey = mChatJson.getString("publickey");
		ip = mChatJson.getString("ip");
		port = mChatJson.getString("port");
		state = mChatJson.getString("state");
		username = mChatJson.getString("username");
	}

}
