package com.calderel.telvivel.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.calderel.telvivel.chatmanager.tools.TelviVel;
import com.calderel.telvivel.comment.ChatInit;
import com.calderel.telvivel.comment.manage.ChatManager;
import com.calderel.telvivel.comment.manage.TelviVelUtilsLog;
import com.calderel.telvivel.comment.manage.net.ChatHttpApi;
import com.calderel.telvivel.manager.ChatDbManager;
import com.calderel.telvivel.manager.ImDbManager;
import com.calderel.telvivel.utils.TelviVelStringUtils;
import com.calderel.zxchatz.command.Command;
import com.calderel.zxchatz.command.CommandControl;
import com.solvivo.telvivel.chatmanager.WebSocketClient;
import com.solvivo.telvivel.chatmanager.tools.ChatMessage;

import org.apache.http.message.BasicNameValuePair;

import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The chat of J and HC: asks the chat dispatch ("login" on the chat host) for the socket address
 * and key, keeps the WebSocket open (heartbeat "t", reconnect on loss), and hands every message
 * to its command: stored in the chat database, passed to the screens' observers, notified.
 */
public class TelviVel_ChatService extends Service {

	/** 心跳间隔 */
	public static int alive_time = 80000;
	/** 重连间隔 */
	public static int reconnect_time = 5000;

	/** The socket; null until the dispatch answered. */
	public ChatSocketClient client;
	private ChatMessage chatMessage;
	private ChatDbManager chatDbManager;
	private boolean isClose = false;
	private final Handler handler = new Handler(Looper.getMainLooper());

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		ChatManager.getInstance().setChatService(this);
		chatDbManager = new ChatDbManager(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (client == null || !client.getConnectState()) {
			init();
		}
		return START_STICKY;
	}

	/**
	 * 请求聊天调度接口获取socket地址
	 */
	public void init() {
		if (isClose || TelviVelStringUtils.isNullOrEmpty(ChatInit.getUserInfo().username)) {
			stopSelf();
			return;
		}
		ChatManager.getInstance().getChatNetManager().notifyObservers(0);
		new Thread(new Runnable() {
			@Override
			public void run() {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("command", "login");
				map.put("os", "android");
				map.put("imei", ChatManager.imei);
				map.put("agentid", ChatInit.getUserInfo().soufunid);
				map.put("username", ChatInit.getImusername());
				map.put("password", ChatInit.getUserInfo().password);
				map.put("city", ChatInit.getUserInfo().cityname);
				map.put("usertype", ChatInit.getUserType());
				map.put("nickname", ChatInit.getNickname());
				map.put("version", ChatManager.version);
				final ChatMessage result = ChatHttpApi.getChatMessage(map);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (result == null || TelviVelStringUtils.isNullOrEmpty(result.wsurl)) {
							TelviVelUtilsLog.e("chat", "聊天-请求聊天调度接口失败");
							ChatManager.getInstance().getChatNetManager().notifyObservers(2);
							reConnect();
						} else {
							chatMessage = result;
							ChatInit.publickey = result.publickey;
							initConnect();
						}
					}
				});
			}
		}).start();
	}

	/**
	 * 连接socket
	 */
	private synchronized void initConnect() {
		if (isClose) {
			return;
		}
		List<BasicNameValuePair> extraHeaders = new ArrayList<BasicNameValuePair>();
		try {
			extraHeaders.add(new BasicNameValuePair("username", URLEncoder.encode(ChatInit.getImusername(), "utf-8")));
			if (ChatInit.getUserInfo().cityname != null) {
				extraHeaders.add(new BasicNameValuePair("city", URLEncoder.encode(ChatInit.getUserInfo().cityname, "utf-8")));
			}
			// 设备号，同一手机上的聊天服务（如H中H自己的和J的）算一个设备
			extraHeaders.add(new BasicNameValuePair("imeinew", ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).getDeviceId()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (!TelviVelStringUtils.isNullOrEmpty(chatMessage.publickey)) {
			extraHeaders.add(new BasicNameValuePair("Sec-WebSocket-Protocol", chatMessage.publickey));
		}
		if (client == null) {
			client = new ChatSocketClient();
		}
		client.setParams(URI.create(chatMessage.wsurl), new SocketHandler(), extraHeaders);
		client.connect();
	}

	private void reConnect() {
		if (isClose) {
			return;
		}
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!isClose && (client == null || !client.getConnectState())) {
					init();
				}
			}
		}, reconnect_time);
	}

	/**
	 * One message from the socket: a send receipt, a reply to a request, or a chat to store.
	 */
	void dealMessage(String message) {
		if (message.startsWith("messagekey")) {
			String messagekey = message.substring("messagekey".length() + 1);
			if (messagekey.startsWith("-")) {
				chatDbManager.updateSendFail(messagekey.substring(1));
			} else {
				chatDbManager.updateSendSecess(messagekey);
				ChatManager.getInstance().geteBus().startRegister(messagekey, message, "command");
			}
			return;
		}
		if ("break".equals(message)) {
			isClose = true;
			ChatManager.getInstance().getChatInterFaces().chatSocketBreak();
			stopSelf();
			return;
		}
		TelviVel chat;
		try {
			chat = new TelviVel(message);
		} catch (Exception e) {
			TelviVelUtilsLog.e("chat", "聊天-消息解析失败: " + message);
			return;
		}
		ChatManager.getInstance().geteBus().startRegister(chat.messagekey, message, chat.command);
		if (!TelviVelStringUtils.isNullOrEmpty(chat.messageid)) {
			// 回执
			client.send("messageid=" + chat.messageid);
		}
		Command command = CommandControl.getCommandEntityByCommand(chat);
		if (command == null) {
			return;
		}
		command.mContext = getApplicationContext();
		// 命令所用的库（新建的群及其成员存入聊天数据库）
		command.imDbManager = new ImDbManager(this);
		command.chatDbManager = chatDbManager;
		final TelviVel c = command.getChatFromService(chat);
		if (c == null) {
			return;
		}
		if (command.isInsert()) {
			chatDbManager.insertToIM(c, command.isInsertChatListTable(c), true);
		}
		final Command cmd = command;
		handler.post(new Runnable() {
			@Override
			public void run() {
				ChatManager.getInstance().getChatMsgManager().notifyObservers(c);
				if (ChatManager.getInstance().getChatActivity() != null) {
					cmd.notifyForeground(c);
				} else {
					cmd.notifyCommand(c);
				}
			}
		});
	}

	private class SocketHandler implements WebSocketClient.Handler {
		private volatile boolean isStopThread = false;

		@Override
		public void onStopThread() {
			isStopThread = true;
		}

		@Override
		public void onConnect() {
			TelviVelUtilsLog.e("chat", "聊天-socket连接成功");
			handler.post(new Runnable() {
				@Override
				public void run() {
					ChatManager.getInstance().getChatNetManager().notifyObservers(1);
					if (ChatManager.getInstance().getChatInterFacesBySocketAndHttp() != null) {
						ChatManager.getInstance().getChatInterFaces().sendChatSocketState(true);
					}
				}
			});
			// 心跳线程
			new Thread(new Runnable() {
				@Override
				public void run() {
					while (!isStopThread && client != null && client.getConnectState()) {
						try {
							Thread.sleep(alive_time);
							if (client.getHandler() != SocketHandler.this) {
								return;
							}
							if (client.getConnectState()) {
								client.send("t");
							}
						} catch (Exception e) {
							return;
						}
					}
				}
			}).start();
		}

		@Override
		public void onMessage(String message) {
			TelviVelUtilsLog.e("chat", "服务器收到=" + message);
			dealMessage(message);
		}

		@Override
		public void onMessage(byte[] data) {
		}

		@Override
		public void onDisconnect(int code, String reason) {
			TelviVelUtilsLog.e("chat", "聊天-socket断开 " + reason);
			handler.post(new Runnable() {
				@Override
				public void run() {
					ChatManager.getInstance().getChatNetManager().notifyObservers(2);
					if (ChatManager.getInstance().getChatInterFacesBySocketAndHttp() != null) {
						ChatManager.getInstance().getChatInterFaces().sendChatSocketState(false);
					}
					reConnect();
				}
			});
		}

		@Override
		public void onError(Exception error) {
			TelviVelUtilsLog.e("chat", "聊天-socket异常 " + error);
		}

		@Override
		public void onErrorYZ(String errorMessage) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					isClose = true;
					ChatManager.getInstance().getChatInterFaces().chatSocketBreak();
					stopSelf();
				}
			});
		}
	}

	@Override
	public void onDestroy() {
		isClose = true;
		if (client != null) {
			client.disconnect();
		}
		if (ChatManager.getInstance().getChatService() == this) {
			ChatManager.getInstance().setChatService(null);
		}
		super.onDestroy();
	}

	/** The chat socket (Java-WebSocket through the chat's WebSocketClient). */
	public static class ChatSocketClient extends WebSocketClient {
		public boolean getConnectState() {
			return isConnected();
		}
	}
}
