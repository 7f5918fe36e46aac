/*
 * Parses a connection reply into a socket URL, description, public key, ip, port, state and
 * username. Each key is read with getString, so a missing key makes the constructor throw
 * JSONException.
 */
package com.solvivo.home.chatManager.tools;

import java.io.Serializable;

import org.json.JSONObject;

public class ChatMessage implements Serializable{
	private static final long serialVersionUID = 1L;
	public String publickey;//密钥
	public String wsurl;
	public String desc;
	public String ip;
	public String port;
	public String state;
	public String username;
		
	public ChatMessage(String result )throws Exception{
		JSONObject json = new JSONObject(result);
		wsurl = json.getString("wsurl");
		desc = json.getString("desc");
		publickey = json.getString("publickey");
		ip = json.getString("ip");
		port = json.getString("port");
		state = json.getString("state");
		username = json.getString("username");
	}
}
