package com.calderel.zxchatinterfaces.external;

import com.calderel.telvivel.chatmanager.tools.TelviVel;
import com.solvivo.chat.comment.bean.ChatUserInfo;
import com.solvivo.chat.comment.bean.ChatUsers;

import java.util.HashMap;

/**
 * What the host app supplies to the chat socket and the chat HTTP calls.
 */
public interface ChatInterFacesBySocketAndHttp {

	boolean getUserLoginState();

	void sendChatSocketState(boolean state);

	void chatSocketBreak();

	HashMap<String, String> getHttpHeaders();

	void getTelviVelFromService(TelviVel telviVel);

	String imUserTypePref();

	String imUserType();

	ChatUserInfo getUserInfo(String userName);

	ChatUsers getMassUserInfo(String userName);
}
