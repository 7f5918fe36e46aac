package com.calderel.telvivel.comment;

import com.calderel.telvivel.comment.manage.ChatManager;
import com.calderel.telvivel.entity.TelviVelUserInfo;

/**
 * The signed-in chat user, as the host app's interfaces give it to ChatManager.
 */
public class ChatInit {

	/** The public key the chat dispatch ("login") returned; signs the chat HTTP requests. */
	public static String publickey = null;

	public static TelviVelUserInfo getUserInfo() {
		TelviVelUserInfo info = ChatManager.getInstance().getChatConfigs().getTelviVelUserInfo();
		if (info == null) {
			info = new TelviVelUserInfo();
		}
		return info;
	}

	/** The IM user name: the app's prefix (e.g. "j:") and the user name. */
	public static String getImusername() {
		String pref = ChatManager.getInstance().getChatConfigs().getImUserTypePref();
		return (pref == null ? "" : pref) + getUserInfo().username;
	}

	public static String getNickname() {
		return getUserInfo().agentname;
	}

	public static String getUserType() {
		return ChatManager.getInstance().getChatConfigs().getImUserType();
	}

	public static String getPhoto() {
		return getUserInfo().photourl;
	}
}
