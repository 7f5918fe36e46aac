package com.calderel.telvivel;

import android.content.Context;
import android.view.View;

import com.calderel.telvivel.chatmanager.tools.TelviVel;
import com.calderel.telvivel.comment.manage.ChatManager;
import com.calderel.telvivel.entity.TelviVelUserInfo;
import com.calderel.zxchatinterfaces.external.ChatInterFaces;
import com.calderel.zxchatinterfaces.external.ChatInterFacesByCommand;
import com.calderel.zxchatinterfaces.external.ChatInterFacesBySocketAndHttp;
import com.calderel.zxchatinterfaces.external.ChatInterFacesByView;
import com.solvivo.chat.comment.bean.ChatUserInfo;
import com.solvivo.chat.comment.bean.ChatUsers;

import java.util.HashMap;

/**
 * Gives ChatManager a signed-in user the way J's AgentApp.initChatManager does (its IM prefix "j:").
 */
public class ChatTestHost {

	public static void install(final Context app, final String username) {
		ChatManager.getInstance().init(app);
		ChatManager.getInstance().setChatInterFaces(new ChatInterFaces() {
			@Override
			public TelviVelUserInfo getUserInfo() {
				TelviVelUserInfo info = new TelviVelUserInfo();
				info.username = username;
				info.agentname = "演示店长";
				info.soufunid = "20002";
				info.cityname = "北京";
				info.password = "jpass123";
				return info;
			}

			@Override
			public String getAppName() {
				return "建材帮";
			}

			@Override
			public Context getApplication() {
				return app;
			}
		});
		ChatManager.getInstance().setChatInterFacesByCommand(new ChatInterFacesByCommand() {
			@Override
			public boolean isShouldShowNotification(TelviVel telviVel) {
				return true;
			}

			@Override
			public String[] getChatCommandOther() {
				return new String[] { "anli" };
			}
		});
		ChatManager.getInstance().setChatInterFacesBySocketAndHttp(new ChatInterFacesBySocketAndHttp() {
			@Override
			public boolean getUserLoginState() {
				return true;
			}

			@Override
			public void sendChatSocketState(boolean state) {
			}

			@Override
			public void chatSocketBreak() {
			}

			@Override
			public HashMap<String, String> getHttpHeaders() {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("username", username);
				return headers;
			}

			@Override
			public void getTelviVelFromService(TelviVel telviVel) {
			}

			@Override
			public String imUserTypePref() {
				return "j:";
			}

			@Override
			public String imUserType() {
				return "jc";
			}

			@Override
			public ChatUserInfo getUserInfo(String userName) {
				return null;
			}

			@Override
			public ChatUsers getMassUserInfo(String userName) {
				return null;
			}
		});
		ChatManager.getInstance().setChatInterFacesByView(new ChatInterFacesByView() {
			@Override
			public void createChatActivityGridViewItem(TelviVel telviVel) {
			}

			@Override
			public int getloading_pic() {
				return 0;
			}

			@Override
			public int getloading_error() {
				return 0;
			}

			@Override
			public int getChatIcon() {
				return 0;
			}

			@Override
			public int getSmallIcon() {
				return 0;
			}

			@Override
			public int getTitleBarBackgroundColor() {
				return 0;
			}

			@Override
			public int getBaseActivityColor() {
				return 0;
			}

			@Override
			public View getChatListItemTag(View item, TelviVel telvivel) {
				return null;
			}
		});
	}
}
