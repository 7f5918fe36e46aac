/*
 * Keeps a WebSocket chat connection open for the logged-in user in the background. Each server
 * frame becomes database rows, an acknowledgment, and a UI or system notification. init asks a
 * dispatch API for the socket address and key on a worker thread, then posts a result code to
 * MyHandler. MyHandler either calls initConnect or schedules a retry through reConnect and
 * setDelayed. initConnect builds handshake headers and registers one reused callback object:
 * onConnect starts a heartbeat thread, and onMessage parses, deduplicates, acknowledges, stores
 * and dispatches frames. Connection state lives in static flags and a retry counter; a "break"
 * frame or a validation error shuts the service down.
 */
package com.solvivo.telvivel.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.solvivo.chat.comment.ChatBreak;
import com.solvivo.chat.comment.ChatInit;
import com.solvivo.chat.comment.ChatNotifyManager;
import com.solvivo.chat.comment.ChatYeWuMessage;
import com.solvivo.chat.comment.manage.ChatManager;
import com.solvivo.chat.comment.manage.UtilsLog;
import com.solvivo.chat.comment.manage.net.ChatHttpApi;
import com.solvivo.home.entity.UserInfo;
import com.solvivo.telvivel.chatmanager.WebSocketClient;
import com.solvivo.telvivel.chatmanager.tools.Chat;
import com.solvivo.telvivel.chatmanager.tools.ChatMessage;
import com.solvivo.telvivel.entity.ImChatGroup;
import com.solvivo.telvivel.manager.ChatDbManager;
import com.solvivo.telvivel.manager.ImDbManager;
import com.solvivo.telvivel.utils.StringUtils;
import com.solvivo.telvivel.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import org.apache.http.message.BasicNameValuePair;

/**
 * The int constants are Message.what codes handled by MyHandler; a code with no matching case
 * falls to default and is ignored.
 */
public class TelviVel_ChatService extends Service {
	/**
	 * 调度接口返回成功
	 */
	public static final int TRANSIT_OK = 1;
	/**
	 * 调度接口请求异常
	 */
	public static final int TRANSIT_ERROR = 2;
	/**
	 * 调度接口返回地址为空
	 */
	public static final int TRANSIT_FAIL = 3;
	/**
	 * 服务器返回结束连接
	 */
	public static final int SERVICE_CANCEL = 4;
	/**
	 * 服务器返回结束连接(验证失败)
	 */
	public static final int SERVICE_CANCEL_YANZHENG = 6;
	/**
	 * 服务器返回消息
	 */
	public static final int COMMAND_MESSAGE = 100;
	/**
	 * 服务器返回响应
	 */
	public static final int COMMAND_RESP = 101;
	/**
	 * 服务器返回响应失败
	 */
	public static final int COMMAND_RESP_FAIL = 102;
	/**
	 * 服务器返回议价
	 */
	public static final int COMMAND_BARGAINING = 103;
	/**
	 * 服务器返回管理消息
	 */
	public static final int MSG_MANAGER = 104;
	/**
	 * 服务器返回刷新消息
	 */
	public static final int MSG_REFRESH = 105;
	/**
	 * 服务器返回发送成功
	 */
	public static final int CHAT_SEND_OK = 106;
	/**
	 * 客户端连接断开超过20分钟
	 */
	public static final int DIS_CONNNECT_MSG = 107;
	/**
	 * 电话提醒
	 */
	public static final int COMMAND_CALL_AGENT = 108;
	/** 连接成功 */
	public static final int CHAT_OK = 10;
	/** 连接断开或出错 */
	public static final int CHAT_ERROR = 11;
	/** 客户端计时没有收到信息，重新连接 */
	public static final int ALIVE = 5;

	/**
	 * Static, so the one connection object is shared across the class and visible from outside;
	 * assigned from WebSocketClient.getInstance() in initConnect and disconnected by reConnect and
	 * onclose.
	 */
	public static WebSocketClient client = null;
	// 用户名
	public static String userName = "";
	// 密码
	public static String pass = "";

	// 是否连接
	public static boolean isConnect = false;
	// 心跳间隔(毫秒)
	public static int alive_time = 80000;

	/**
	 * Created with no Looper argument while the service is being constructed, so its messages and
	 * delayed runnables run on the main thread.
	 */
	MyHandler handler = new MyHandler();
	/**
	 * Consecutive retry number used by reConnect to pick a delay; reset to 1 in onCreate, in
	 * onConnect and on every received frame, and incremented after each scheduled retry.
	 */
	private int count = 1;

	/**
	 * Time of the most recently received frame, refreshed in onMessage.
	 */
	public static long alive_from = 0;

	/**
	 * Dispatch result holding wsurl and publickey; written on init's worker thread and read by
	 * initConnect, which MyHandler calls only after TRANSIT_OK.
	 */
	ChatMessage chatMessage;

	/**
	 * Built on the first initConnect and reused afterwards, so its heartbeat generation counter
	 * survives reconnects.
	 */
	private WebSocketClient.Handler connectionHandler;

	private Context context;
	/**
	 * Device id read in onCreate and sent as the "imeinew" handshake header.
	 */
	String imei = "";

	HashMap<String, Integer> map = new HashMap<String, Integer>();
	ChatDbManager chatDbManager;
	/**
	 * Once true, init and initConnect stop the service instead of connecting, so pending delayed
	 * retries end the service rather than reopening the socket.
	 */
	private boolean isClose = false;

	/**
	 * True after the dispatch call failed; setDelayed then reruns init instead of reconnecting
	 * with the cached address.
	 */
	boolean isInitFail = false;

	/**
	 * Recently seen messages, used only to drop frames whose messageid was already handled; seeded
	 * in onCreate from chatDbManager.getLeate10().
	 */
	private Queue<Chat> mQueue = null;

	private static final int COMMAND_QP = 110;
	private static final int COMMAND_STATIO_GUISE_CHAT = 109;

	private static final int NEW_HOUSE = 111;

	private static final int SELL_STATE_BRIDAL_CHAMBER = 112;
	/**密码修改--通知**/
	private static final int COMMONT_MOD_PASS = 113;
	/**经纪人通知**/
	private static final int COMMONT_NOTICE = 114;
	
	/**
	 * Posted when the server reports a send failure, so observers can show an error.
	 */
	private static final int NOT_IM_SEND_ERROR_MSG = 1001;

	/**
	 * Returning null means the service can only be started, not bound.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mQueue = new LinkedList<Chat>();
		context = TelviVel_ChatService.this;
		count = 1;
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		imei = tm.getDeviceId();
		chatDbManager = new ChatDbManager(this);
		isConnect = false;
		// A failure in init is printed and not rethrown, so onCreate still seeds the duplicate
		// queue.
		try {
			init();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Baseline for the twenty-minute disconnect check in reConnect.
		disconnectTime = System.currentTimeMillis();
		List<Chat> l = chatDbManager.getLeate10();
		mQueue.addAll(l);
	}

	/**
	 * Polls the oldest entry only when the size is already above 10. A queue of 10 therefore grows
	 * to 11, and one of 11 drops to 10 and then returns to 11, so the cap is 11 entries.
	 */
	private void addToQueue(Chat chat) {
		if (mQueue != null && mQueue.size() > 10) {
			mQueue.poll();
		}
		mQueue.offer(chat);
	}

	/**
	 * A linear scan by messageid that skips entries with a null id. A chat whose own messageid is
	 * null never matches, because equals(null) is false, so it is never treated as a duplicate.
	 */
	private boolean contain(Chat chat) {
		boolean contain = false;
		if (mQueue == null || mQueue.size() == 0) {
			return contain;
		}
		for (Chat c : mQueue) {
			if (!(c.messageid == null))
				if (c.messageid.equals(chat.messageid)) {
					contain = true;
					break;
				}
		}
		return contain;
	}

	/**
	 * Time of the last successful dispatch; setDelayed reuses the cached address only within
	 * 43200000 ms, which is 12 hours.
	 */
	private long transiTime = 0;
	/**
	 * Start of the current disconnected period, used to post DIS_CONNNECT_MSG.
	 */
	private long disconnectTime = 0;
	/**
	 * Chooses which back-off table reConnect uses; with its initial false value the else table
	 * applies.
	 */
	private Boolean Reconnect = false;

	/**
	 * 重新连接
	 */
	private void reConnect() {
		// A call made while connected marks the start of an outage. While already disconnected,
		// the message is posted once 1,200,000 ms (20 minutes) have passed. The clock then
		// restarts, so the message repeats at most every 20 minutes.
		if (isConnect) {
			disconnectTime = System.currentTimeMillis();
		} else {
			// 超过20分钟
			if ((System.currentTimeMillis() - disconnectTime) >= 1000 * 60 * 20) {
				disconnectTime = System.currentTimeMillis();
				Message msg = new Message();
				msg.what = DIS_CONNNECT_MSG;
				handler.sendMessage(msg);
			}
		}
		// The old client is disconnected before a retry is scheduled, so a late callback from it
		// does not overlap the new attempt.
		isConnect = false;
		if (client != null)
			try {
				client.disconnect();
			} catch (Exception e) {
				e.printStackTrace();
			}
		// With Reconnect true, attempts 1 to 3 wait 1 s, 4 to 8 wait 10 s and later ones 60 s.
		// Otherwise attempts 1 to 3 wait 1 s, 4 to 13 wait 10 s, attempt 14 waits 600 s, 15 to 18
		// wait 30 s, and each later one 600 s.
		if (Reconnect) {
			if (count <= 3) {
				setDelayed(1);
			} else if (count <= 8) {
				setDelayed(10);
			} else if (count > 8) {
				setDelayed(60);
			}
			count++;
		} else {
			if (count <= 3) {
				setDelayed(1);
			} else if (count <= 13) {
				setDelayed(10);
			} else if (count <= 14) {
				setDelayed(10 * 60);
			} else if (count <= 18) {
				setDelayed(30);
			} else if (count > 18) {
				setDelayed(10 * 60);
			}
			count++;
		}
	}

	/**
	 * The delay is in seconds and multiplied by 1000 for postDelayed. When it fires, the socket is
	 * reopened directly only if dispatch last succeeded within 12 hours; otherwise the whole
	 * dispatch step is repeated.
	 */
	private void setDelayed(final int time) {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!isInitFail && (System.currentTimeMillis() - transiTime) <= 43200000) {
					initConnect();
				} else {
					init();
				}
			}
		}, time * 1000);
	}

	/**
	 * 连接socket
	 */
	public synchronized void initConnect() {
		// Stops the service when it has been closed or no user with a non-empty soufunid is logged
		// in.
		if (isClose) {
			stopSelf();
			return;
		} else if (ChatInit.getUserInfo() == null) {
			stopSelf();
			return;
		}
		final UserInfo info = ChatInit.getUserInfo();
		if (info == null || StringUtils.isNullOrEmpty(info.soufunid)) {
			stopSelf();
			return;
		}
		// Headers are rebuilt on every attempt so the current city, key and user name are sent.
		extraHeaders = new ArrayList<BasicNameValuePair>();
		extraHeaders.add(new BasicNameValuePair("imeinew", imei));
		try {
			// Any exception here, for example from a null cityname, is swallowed, and the city
			// header is simply left out.
			extraHeaders.add(new BasicNameValuePair("city", URLEncoder.encode(info.cityname, "utf-8")));
		} catch (Exception e) {
		}
		// The dispatch public key is sent as the subprotocol header, so chatMessage must already
		// be set by a successful init.
		extraHeaders.add(new BasicNameValuePair("Sec-WebSocket-Protocol", chatMessage.publickey));
		UtilsLog.e("mailwrite", "validate" + "====================");
		try {
			extraHeaders.add(new BasicNameValuePair("username", URLEncoder.encode(userName, "utf-8")));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		// The singleton is reconfigured through setParams below instead of a new client being
		// created.
		client = WebSocketClient.getInstance();
		if (connectionHandler == null)
			connectionHandler = new WebSocketClient.Handler() {
				// Once set by onStopThread it is not cleared in this class, so every heartbeat
				// loop returns at its next check.
				private boolean isStopThread = false;
				// Each onConnect takes a new generation number; an older heartbeat thread sees the
				// mismatch and exits, so only the newest connection keeps sending. volatile makes
				// the increment visible to those threads.
				private volatile int heartbeatGen = 0;
				@Override
				public void onStopThread(
						) {
					isStopThread = true;
				}

				@Override
				public void onConnect() {
					// Resets the back-off counter and broadcasts socket state "1" to listeners.
					Log.e("mailwrite", "onconnect");
					count = 1;
					isConnect = true;
					sendBroadcast(new Intent("com.solvivo.agent.activity.socketstate").putExtra("date", "1"));
					// 心跳线程
					final int gen = ++heartbeatGen;
					// Sends "t" and then sleeps alive_time (80000 ms, or 80 s) in a loop. It exits
					// on the stop flag, a newer generation, a lost connection or an interrupted
					// sleep. An exception from send ends the thread silently.
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								while (true) {
									if (isStopThread)
										return;
									if (gen != heartbeatGen)
										return;
									if (!isConnect) {
										return;
									}
									client.send("t");
									try {
										Thread.sleep(alive_time);
									} catch (Exception e) {
										return;
									}
								}
							} catch (Exception e) {
							}
						}
					}).start();

				}

				@Override
				public void onMessage(String message) {
					// Any frame counts as proof of life, so the counter and connected flag are
					// reset before parsing.
					UtilsLog.e("ChatService", "服务器收到=" + message);
					Log.e("mailwrite", "服务器收到=" + message);
					alive_from = System.currentTimeMillis();
					count = 1;
					isConnect = true;
					// Receipts take the text after "messagekey" plus one separator character as
					// the key, since "messagekey".length() + 1 is 11. A key beginning with "-"
					// marks the send as failed in the database; any other key marks it sent and is
					// forwarded to the event bus.
					if (message.startsWith("messagekey")) {
						String messagekey = message.substring("messagekey".length() + 1);
						if (messagekey.startsWith("-")) {
							messagekey = message.substring("messagekey".length() + 1);
							chatDbManager.updateSendFail(messagekey);
							handler.sendEmptyMessage(NOT_IM_SEND_ERROR_MSG);
						} else {
							chatDbManager.updateSendSecess(messagekey);
							handler.sendEmptyMessage(CHAT_SEND_OK);
							ChatManager.getInstance().geteBus().startRegister(messagekey,message,"command");
						}
					} else if ("break".equals(message)) {
						// The server ended the session; SERVICE_CANCEL closes the service without
						// reconnecting.
						handler.sendEmptyMessage(SERVICE_CANCEL);
					} else {
						final Chat chat;
						try {
							Message msg = new Message();
							// A frame the Chat constructor cannot parse throws to the outer catch
							// and is dropped without an acknowledgment.
							chat = new Chat(message);
							// Every parsed frame reaches the event bus before any filtering below.
							ChatManager.getInstance().geteBus().startRegister(chat.messagekey,message,chat.command);
							// 修改密码通知
							if("modPassAndNoticeUser".equals(chat.command)){
								handler.sendEmptyMessage(COMMONT_MOD_PASS);
								return ;
							}
							
							// 业务消息已处理，只回执messageid
							if (ChatYeWuMessage.isyewuHandler(chat, info, getApplicationContext())) {
								if (chat != null && !StringUtils.isNullOrEmpty(chat.messageid)) {
									new Thread(new Runnable() {
										public void run() {
											client.send("messageid=" + chat.messageid);
										}
									}).start();
								}
								return;
							} else if ("movetoteam_ret".equals(chat.command)) {
								// 移出到黑名单

							}else{
								// Other commands, except movetoteam_ret, are deduplicated. A
								// repeated messageid is dropped before acknowledgment, so
								// redelivered frames are not stored twice.
								if (contain(chat))
									return;

								addToQueue(chat);
							}

							if (chat == null)
								return;

							msg.obj = chat;

							
							// Acknowledges with "messageid=<id>" on a separate thread so the
							// server can stop redelivering.
							if (!StringUtils.isNullOrEmpty(chat.messageid)) {
								new Thread(new Runnable() {
									public void run() {
										client.send("messageid=" + chat.messageid);
									}
								}).start();
							}
							/** 聊天信息 * */
							if ("chatresp".equals(chat.command)) {
								if ("0".equals(chat.state)) {
									msg.what = COMMAND_RESP;
								} else {
									msg.what = COMMAND_RESP;
								}
							} else if ("chat".equals(chat.command)) {

								// Call reminders are neither stored nor given a what code, so no
								// notification is raised, but the live-viewing check below still
								// runs.
								if (!"callAgent".equals(chat.housetype)) {
									// 电话提醒信息，不插入数据库
									chatDbManager.insert(chat);
									msg.what = COMMAND_MESSAGE;
								}
								UtilsLog.e("tt", chat.housetype + "----------------" + chat.business_id);

								if (chat.message.contains("暂不支持直播看房功能")) {
									UtilsLog.e("juhe", "xxxxxxxxxx");
									sendBroadcast(new Intent("com.solvivo.home.activity.statio_request_deal").putExtra("chat", chat));
								}

							} else if ("notice".equals(chat.command) || "decoration_notice".equals(chat.command)) {
								chatDbManager.insert(chat);
								msg.what = COMMAND_MESSAGE;
							} else if ("img".equals(chat.command)) {
								chat.messagetype = "imgMessage";
								chatDbManager.insert(chat);
								msg.what = COMMAND_MESSAGE;
							} else if ("video".equals(chat.command)) {
								chat.messagetype = "videoMessage";
								// Splits at the first ";": "a.mp4;10s" becomes message "a.mp4" and
								// videoInfo "10s".
								if (chat.message.contains(";")) {
									int position = chat.message.indexOf(";");
									chat.videoInfo = chat.message.substring(position + 1);
									chat.message = chat.message.substring(0, position);
								}
								chatDbManager.insert(chat);
								msg.what = COMMAND_MESSAGE;
							} else if ("voice".equals(chat.command)) {
								// Voice messages are stored with falg "0" and the raw message
								// copied into msgContent.
								chat.falg = "0";
								chat.messagetype = "voiceMessage";
								chat.msgContent = chat.message;
								chatDbManager.insert(chat);
								msg.what = COMMAND_MESSAGE;
							} else if ("group_chat".equals(chat.command)) {

								// 群聊消息
								UtilsLog.e("tt", chat.command + "---CHAT----service-------" + chat.user_key);
								chatDbManager.insert(chat);
								msg.what = COMMAND_MESSAGE;

							} else if ("group_img".equals(chat.command)) {

								// 群聊消息
								UtilsLog.e("tt", chat.command + "----IMG---service-------" + chat.user_key);
								chatDbManager.insert(chat);
								msg.what = COMMAND_MESSAGE;

							} else if ("group_voice".equals(chat.command)) {

								// 群聊消息
								UtilsLog.e("tt", chat.command + "----VOIC---service-------" + chat.user_key);
								chat.falg = "0";
								chat.msgContent = chat.message;
								chatDbManager.insert(chat);
								msg.what = COMMAND_MESSAGE;

							} else if ("group_video".equals(chat.command)) {

								// 群聊消息
								UtilsLog.e("tt", chat.command + "-----VIDEO--service-------" + chat.user_key);
								if (chat.message.contains(";")) {
									int position = chat.message.indexOf(";");
									chat.videoInfo = chat.message.substring(position + 1);
									chat.message = chat.message.substring(0, position);
								}
								chatDbManager.insert(chat);
								msg.what = COMMAND_MESSAGE;

							} else if ("addbuddy_ret".equals(chat.command)) {
								// The message is "x,status" and is stored only when status is "1";
								// a message without a comma throws at deleteInfo[1] and is
								// dropped. The first field of msgContent is the other user's id
								// and the optional second field is a display name.
								chat.isComMsg = 1;
								chat.type = "agent";
								String[] deleteInfo = chat.message.split(",");

								// When sender and recipient are the same, the text is written from
								// the current user's side, and the conversation key, sender and
								// recipient name are switched to the other user from msgContent.
								if (chat.form.equals(chat.sendto)) {
									if (chat.msgContent.split(",").length > 1
											&& !StringUtils.isNullOrEmpty(chat.msgContent.split(",")[1])) {
										chat.message = "你已添加了" + StringUtils.deleteMH(chat.msgContent.split(",")[1])
												+ "为好友，你们现在可以聊天啦。 ";
									} else {
										chat.message = "你已添加了" + StringUtils.deleteMH(chat.msgContent.split(",")[0])
												+ "为好友，你们现在可以聊天啦。 ";
									}
									chat.user_key = chat.form + "_" + chat.msgContent.split(",")[0] + "chat_";
									chat.form = chat.msgContent.split(",")[0];
									chat.tousername = chat.msgContent.split(",")[0];

								} else {
									if (!StringUtils.isNullOrEmpty(chat.agentname)) {
										chat.message = StringUtils.deleteMH(chat.agentname) + "刚添加你为好友，赶快给他(她)发个消息吧。";
									} else {
										chat.message = StringUtils.deleteMH(chat.form) + "刚添加你为好友，赶快给他(她)发个消息吧。";
									}

									// The conversation key has the form "<id>_<id>chat_", here
									// with the other user's id first.
									chat.user_key = chat.msgContent.split(",")[0] + "_" + chat.form + "chat_";
								}

								if ("1".equals(deleteInfo[1])) {

									chatDbManager.insert(chat);
									msg.what = COMMAND_MESSAGE;
								} else {
									return;
								}

							} else if ("batchInvite_ret".equals(chat.command)) {// 邀请成员返回
								// msgContent lists members separated by ";", each as
								// "id,name,status", and only status "1" counts. For
								// "a,Ann,1;b,,1;c,Cy,0;d,Di,1", i=0 adds "Ann" and i=1 adds
								// deleteMH("b"). i=2 is skipped by its status and i=3 by i<3, so
								// the text reads "…Ann,<b>等4人加入了群聊", counting every entry.
								try {
									String members = "";
									String[] member = chat.msgContent.split(";");
									for (int i = 0; i < member.length; i++) {
										String[] mInfo = member[i].split(",");
										if ("1".equals(mInfo[2])) {
											if (member.length > 1 && i < 3) {
												if (!StringUtils.isNullOrEmpty(mInfo[1])) {
													if (StringUtils.isNullOrEmpty(members)) {
														members = mInfo[1];
													} else {

														members += "," + mInfo[1];
													}
												} else {
													if (StringUtils.isNullOrEmpty(members)) {
														members = StringUtils.deleteMH(mInfo[0]);
													} else {
														members += "," + StringUtils.deleteMH(mInfo[0]);
													}
												}
												// Starts SynchImService when the member list
												// contains the current user name and that service is
												// not already running.
												if (chat.msgContent.contains(userName)
														&& !Utils.isServiceRunning(context, SynchImService.class.getName()))
													TelviVel_ChatService.this.startService(new Intent(TelviVel_ChatService.this, SynchImService.class));
											} else if (member.length == 1) {
												if (chat.msgContent.contains(userName)
														&& !Utils.isServiceRunning(context, SynchImService.class.getName()))
													TelviVel_ChatService.this.startService(new Intent(TelviVel_ChatService.this, SynchImService.class));
												if (!StringUtils.isNullOrEmpty(mInfo[1])) {
													members = StringUtils.deleteMH(mInfo[1]);
												} else {
													members = StringUtils.deleteMH(mInfo[0]);
												}
											}
										}
									}

									chat.isComMsg = 1;
									// The group id arrives in message and is kept in houseid,
									// which forms the group conversation key.
									chat.houseid = chat.message;
									chat.user_key = ChatInit.getImusername() + "_" + chat.houseid+"chat_";
									if (chat.form.equals(ChatInit.getImusername())) {
										if (member.length < 4) {
											chat.message = "你邀请" + members + "加入了群聊";
										} else {
											chat.message = "你邀请" + members + "等" + member.length + "人加入了群聊";
										}
									} else {
										if (member.length < 4) {
											if (!StringUtils.isNullOrEmpty(chat.agentname)) {
												chat.message = chat.agentname + "邀请" + members + "加入了群聊";
											} else {
												chat.message = StringUtils.deleteMH(chat.form) + "邀请" + members + "加入了群聊";
											}
										} else {

											if (!StringUtils.isNullOrEmpty(chat.agentname)) {
												chat.message = chat.agentname + "邀请" + members + "等" + member.length + "人加入了群聊";
											} else {
												chat.message = StringUtils.deleteMH(chat.form) + "邀请" + members + "等" + member.length
														+ "人加入了群聊";
											}
										}
									}

									// startService on a service that is already running only
									// delivers another start request.
									if (chat.msgContent.contains(userName)) {
										startService(new Intent(TelviVel_ChatService.this, SynchImService.class));
									}
									// With no named members nothing is stored and what stays 0.
									if (StringUtils.isNullOrEmpty(members)) {
										return;
									}
									chatDbManager.insert(chat);
									msg.what = COMMAND_MESSAGE;
								} catch (Exception e) {
									UtilsLog.e("service", "----service---Exception------" + e);
								}
							} else if ("batchInviteCreate_ret".equals(chat.command)) {// 创建返回
								try {
									// The message is "?,status,groupId"; only status "1" produces
									// a row. With no named members the text becomes "你创建了群聊". A
									// malformed frame is dropped silently by the empty catch.
									String[] inviteInfo = chat.message.split(",");
									if ("1".equals(inviteInfo[1])) {
										String members = "";
										String[] member = chat.msgContent.split(";");
										for (int i = 0; i < member.length; i++) {
											String[] mInfo = member[i].split(",");
											if ("1".equals(mInfo[2])) {
												if (member.length > 1 && i < 3) {
													if (!StringUtils.isNullOrEmpty(mInfo[1])) {
														if (StringUtils.isNullOrEmpty(members)) {
															members = mInfo[1];
														} else {

															members += "," + mInfo[1];
														}
													} else {
														if (StringUtils.isNullOrEmpty(members)) {
															members = StringUtils.deleteMH(mInfo[0]);
														} else {
															members += "," + StringUtils.deleteMH(mInfo[0]);
														}
													}
												} else if (member.length == 1) {
													if (!StringUtils.isNullOrEmpty(mInfo[1])) {
														members = mInfo[1];
													} else {
														members = StringUtils.deleteMH(mInfo[0]);
													}
												}
											}
										}

										chat.isComMsg = 1;
										chat.houseid = inviteInfo[2];
										chat.user_key = userName + "_" + chat.houseid+"chat_";

										if (chat.form.equals(userName)) {
											if (member.length < 4) {
												chat.message = "你邀请" + members + "加入了群聊";
											} else {
												chat.message = "你邀请" + members + "等" + member.length + "人加入了群聊";
											}
										} else {
											if (member.length < 4) {
												if (!StringUtils.isNullOrEmpty(chat.agentname)) {
													chat.message = chat.agentname + "邀请" + members + "加入了群聊";
												} else {
													chat.message = StringUtils.deleteMH(chat.form) + "邀请" + members + "加入了群聊";
												}
											} else {

												if (!StringUtils.isNullOrEmpty(chat.agentname)) {
													chat.message = chat.agentname + "邀请" + members + "等" + member.length + "人加入了群聊";
												} else {
													chat.message = StringUtils.deleteMH(chat.form) + "邀请" + members + "等" + member.length
															+ "人加入了群聊";
												}
											}
										}

										if (StringUtils.isNullOrEmpty(members)) {
											chat.message = "你创建了群聊";
										}
										
										chatDbManager.insert(chat);
										msg.what = COMMAND_MESSAGE;
									}
								} catch (Exception e) {
								}
							} else if ("kick_ret".equals(chat.command)) {
								UtilsLog.e("exite", "--------KICK------");
								// The message is "groupId,status" and must have status "1";
								// msgContent is "memberId,name", and the name is shown when
								// present.
								String[] removeMemberInfo = chat.message.split(",");
								if (!"1".equals(removeMemberInfo[1])) {
									return;
								}
								// message 群id,状态
								chat.isComMsg = 1;
								chat.houseid = removeMemberInfo[0];
								chat.user_key = userName + "_" + chat.houseid+"chat_";
								String[] member = chat.msgContent.split(",");

								if (chat.form.equals(userName)) {
									if (member.length > 1 && !StringUtils.isNullOrEmpty(member[1])) {
										chat.message = "你将" + member[1] + "移出群聊";
									} else {
										chat.message = "你将" + member[0] + "移出群聊";
									}

								} else {
									if (member.length > 1 && !StringUtils.isNullOrEmpty(member[1])) {
										if (!StringUtils.isNullOrEmpty(chat.agentname)) {
											chat.message = chat.agentname + "将" + member[1] + "移出群聊";
										} else {
											chat.message = StringUtils.deleteMH(chat.form) + "将" + member[1] + "移出群聊";
										}

									} else {
										if (!StringUtils.isNullOrEmpty(chat.agentname)) {
											chat.message = chat.agentname + "将" + member[0] + "移出群聊";
										} else {
											chat.message = StringUtils.deleteMH(chat.form) + "将" + member[0] + "移出群聊";
										}
									}
								}
								// The local member count is decremented only when someone other
								// than the current user did the removal. A missing group or a
								// non-numeric count is swallowed, so the notice is still stored.
								try {
									ImChatGroup imChatGroup = imDbManager.getChatGroupByID(chat.houseid);
									if (!userName.equals(chat.form)) {
										imDbManager.updateChatGroupCount(String.valueOf(Integer.valueOf(imChatGroup.count) - 1),
												chat.houseid);
									}
									imDbManager.deleteMemeberFromChatGroup(chat.houseid, member[0]);
								} catch (Exception e) {
								}

								try {
									chatDbManager.insert(chat);
									msg.what = COMMAND_MESSAGE;
								} catch (Exception e) {
								}

							} else if ("exitgroup_ret".equals(chat.command)) {// 成员退出群

								// 群成员退出
								UtilsLog.e("exite", "------ChatConstants.COMMONT_GROUP_EXITE_RET------");
								// Status "1" and "2" both count as a member leaving; any other
								// status drops the frame.
								String[] removeMemberInfo = chat.message.split(",");
								if (!"1".equals(removeMemberInfo[1]) && !"2".equals(removeMemberInfo[1])) {
									return;
								}
								// message 群id,状态
								chat.isComMsg = 1;
								chat.houseid = removeMemberInfo[0];
								chat.user_key = userName + "_" + chat.houseid+"chat_";
								if (chat.form.equals(userName)) {
									chat.message = "你已退出群聊";
								} else {
									if (!StringUtils.isNullOrEmpty(chat.agentname)) {
										chat.message = chat.agentname + "已退出群聊";
									} else {
										chat.message = StringUtils.deleteMH(chat.form) + "已退出群聊";
									}

								}

								try {
									ImChatGroup imChatGroup = imDbManager.getChatGroupByID(chat.houseid);
									imDbManager.updateChatGroupCount(String.valueOf(Integer.valueOf(imChatGroup.count) - 1), chat.houseid);
									imDbManager.deleteMemeberFromChatGroup(chat.houseid, chat.form);
								} catch (Exception e) {
								}

								try {
									// The current user's own exit is stored with state "0".
									if (userName.equals(chat.form)) {
										chat.state = "0";
									}
									chatDbManager.insert(chat);
									msg.what = COMMAND_MESSAGE;
								} catch (Exception e) {
								}

							} else if ("deletegroup_ret".equals(chat.command)) {// 解散群返回

								// message 群id
								String[] deleteInfo = chat.message.split(",");
								chat.houseid = deleteInfo[0];
								chat.user_key = userName + "_" + chat.houseid+"chat_";
								UtilsLog.e("exite", "-------COMMONT_GROUP_DELETE_RET-------" + chat.user_key);
								chat.message = "该群已解散";
								chatDbManager.insert(chat);
								chatDbManager.updateState(chat.user_key);
								msg.what = COMMAND_MESSAGE;

							} else if ("modifygroup_ret".equals(chat.command)) {// 修改群名称返回

								// message 群id
								String[] modifyInfo = chat.message.split(",");

								chat.isComMsg = 1;
								chat.houseid = modifyInfo[0];
								chat.user_key = userName + "_" + chat.message.split(",")[0]+"chat_";
								if (!StringUtils.isNullOrEmpty(chat.agentname)) {
									chat.message = chat.agentname + "修改群名称为" + chat.msgContent;
								} else {
									chat.message = StringUtils.deleteMH(chat.form) + "修改群名称为" + chat.msgContent;
								}

								// 更改数据库群信息
								imDbManager.updateQunName(chat.msgContent, chat.houseid);
								// 插入本地消息
								chatDbManager.insert(chat);
								msg.what = COMMAND_MESSAGE;
							} else if ("card".equals(chat.command)) {// 名片
								chatDbManager.insert(chat);
								msg.what = COMMAND_MESSAGE;
							} else if ("group_card".equals(chat.command)) {// 群名片
								chatDbManager.insert(chat);
								msg.what = COMMAND_MESSAGE;
							} else if ("house".equals(chat.command)) {// 房源
								chatDbManager.insert(chat);
								msg.what = COMMAND_MESSAGE;
							} else if ("group_house".equals(chat.command)) {// 群房源
								chatDbManager.insert(chat);
								msg.what = COMMAND_MESSAGE;
							}
							else if ("movetoteam_ret".equals(chat.command)) {// 移出到黑名单
								// The blacklist result is stored only for "黑名单" with status "1" or
								// "2", and no what code is set, so no notification follows.
								String[] state = chat.message.split(",");
								if ("黑名单".equals(state[0])) {
									if ("1".equals(state[1]) || "2".equals(state[1])) {
										chat.isComMsg = 1;
										chat.msgContent = chat.msgContent;
										chat.user_key = userName + "_" + chat.msgContent+"chat_";
										chat.form = chat.msgContent;
										chat.sendto = userName;
										chat.tousername = chat.msgContent;
										chat.message = "你已将" + chat.msgContent + "设置为黑名单";
										chatDbManager.insert(chat);
									}
								}
							} else if ("agent_notice".equals(chat.command)) { // 经纪人通知
								msg.what = COMMONT_NOTICE;
							}
							// Posted even when what is 0; MyHandler ignores that code.
							handler.sendMessage(msg);

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

				@Override
				public void onDisconnect(int code, String reason) {
					// CHAT_ERROR makes MyHandler call reConnect on the main thread.
					Log.e("mailwrite", "onDisconnect");
					UtilsLog.e("mailwrite", "聊天-socket断开onDisconnect-client为" + (client == null ? null : client.hashCode()));
					isConnect = false;
					handler.sendEmptyMessage(CHAT_ERROR);
				}

				@Override
				public void onError(Exception error) {
					Log.e("mailwrite", error.toString());
					isConnect = false;
					handler.sendEmptyMessage(CHAT_ERROR);
				}

				@Override
				public void onMessage(byte[] data) {
				}

				@Override
				public void onErrorYZ(String errorMessage) {
					Log.e("mailwrite", "onErrorYZ");
					isConnect = false;
					handler.sendEmptyMessage(SERVICE_CANCEL_YANZHENG);
				}
			};
		client.setParams(URI.create(chatMessage.wsurl), connectionHandler, extraHeaders);
		
		// The outcome arrives later through connectionHandler callbacks, not as a return value.
		client.connect();
		Log.e("mailwrite", "链接");
	}

	/**
	 * Replaced with a new list on every initConnect.
	 */
	List<BasicNameValuePair> extraHeaders = new ArrayList<BasicNameValuePair>();

	/**
	 * Created in init and used by the kick, exit and rename branches to update local group data.
	 */
	private ImDbManager imDbManager;

	/**
	 * 请求聊天调度接口获取socket地址
	 */
	public void init() {
		UtilsLog.e("mailwrite", "聊天-请求聊天调度接口获取socket连接地址");
		if (isClose) {
			stopSelf();
			return;
		} else if (ChatInit.getUserInfo() == null) {
			stopSelf();
			return;
		}
		UserInfo info = ChatInit.getUserInfo();
		if (info == null || StringUtils.isNullOrEmpty(info.soufunid)) {
			stopSelf();
			return;
		}
		imDbManager = new ImDbManager(this);
		userName = ChatInit.getImusername();
		new Thread(new Runnable() {
			@Override
			public void run() {

				try {
					chatMessage = ChatHttpApi.getChatMessage(ChatInit.getChatZhongzhuan());
					UtilsLog.e("mailwrite", "调度接口返回" + "====================" + chatMessage.toString());
					UtilsLog.e("mailwrite", "调度中转请求参数" + "====================" + ChatInit.getChatZhongzhuan().toString());

					if (chatMessage == null || StringUtils.isNullOrEmpty(chatMessage.wsurl)) {
						UtilsLog.e("mailwrite", "聊天-请求聊天调度接口失败-url为空");
						handler.sendEmptyMessage(TRANSIT_FAIL);
					} else {
						UtilsLog.e("mailwrite", "聊天-请求聊天调度接口成功-url为" + chatMessage.wsurl);
						// The key is also stored in ChatInit, where other code can read it.
						ChatInit.publickey = chatMessage.publickey;
						UtilsLog.e("mailwrite", "publickey:" + ChatInit.publickey);
						handler.sendEmptyMessage(TRANSIT_OK);
					}
				} catch (Exception e) {
					UtilsLog.e("chat", "中转返回失败==" + e.getMessage());
					UtilsLog.e("mailwrite", "聊天-请求聊天调度接口失败");
					handler.sendEmptyMessage(TRANSIT_ERROR);
				}
			}
		}).start();

	}

	/**
	 * Every connection state change and retry decision is made here on the main thread, which
	 * keeps reConnect and initConnect from running concurrently with each other.
	 */
	class MyHandler extends Handler {
		String Text = "";

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// If the chat screen is refreshing, observers get the message. Notices also go to
			// observers while the notification screen is refreshing. Everything else becomes a
			// system notification.
			case COMMAND_MESSAGE:
				Log.e("mailwrite", "COMMAND_MESSAGE");
				Chat onchat = (Chat) msg.obj;
				if (onchat != null) {
					// 本地通知聊天消息
					if (ChatInit.isRefreshChatView()) {
						ChatManager.getInstance().getChatMsgManager().notifyObservers(onchat);
					} else if(ChatInit.isRefreshNotifyView() && "notice".equals(onchat.command)) {
						ChatManager.getInstance().getChatMsgManager().notifyObservers(onchat);
					}
					else {
						ChatNotifyManager.getInstance(getApplicationContext()).chatNotify(onchat);
					}
				}
				break;

			case CHAT_ERROR:// 连接中断，需要重新连接
				reConnect();
				break;
			case NOT_IM_SEND_ERROR_MSG:
				// Observers receive a placeholder Chat whose command marks the send error.
				Chat send_error_chat = new Chat();
				send_error_chat.command = "NOT_IM_SEND_ERROR_MSG";
				ChatManager.getInstance().getChatMsgManager().notifyObservers(send_error_chat);
				break;
			// isInitFail makes the next retry rerun dispatch instead of reusing the address.
			case TRANSIT_FAIL:// 连接失败
				isConnect = false;
				// 连接中转失败
				isInitFail = true;
				reConnect();
				break;
			// Records the time for the 12-hour window and connects immediately, without back-off.
			case TRANSIT_OK:// 中转成功,
				transiTime = System.currentTimeMillis();
				isConnect = false;
				// 连接socket
				isInitFail = false;
				initConnect();
				break;
			case TRANSIT_ERROR:// 调度接口请求异常
				isConnect = false;
				// 重连
				isInitFail = true;
				reConnect();
				break;
			// isClose blocks later connection attempts before the socket is closed and the service
			// stopped.
			case SERVICE_CANCEL:
			case SERVICE_CANCEL_YANZHENG:
				isConnect = false;
				isClose = true;
				ChatBreak.chatMessageBreak(getApplicationContext());
				UtilsLog.e("message", "handle在此处关闭的");
				onclose();
				break;
			case ALIVE:
				isConnect = false;
				// 重连
				isInitFail = true;
				reConnect();
				break;
			default:
				break;
			}

		}
	}

	/**
	 * Sets isClose first, so any delayed retry still pending stops the service instead of
	 * reconnecting.
	 */
	public void onDestroy() {
		super.onDestroy();
		UtilsLog.e("mailwrite", "聊天-service关闭");
		isClose = true;
		onclose();
	}

	/**
	 * Broadcasts socket state "0" only when a client exists, then disconnects it and stops the
	 * service.
	 */
	public void onclose() {
		UtilsLog.e("mailwrite", "聊天-socket关闭-client为" + (client == null ? null : client.hashCode()));
		isClose = true;
		if (client != null) {
			try {
				sendBroadcast(new Intent("com.solvivo.agent.activity.socketstate").putExtra("date", "0"));
				client.disconnect();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		this.stopSelf();
	}

	/**
	 * A deprecated start callback that only logs; all setup happens in onCreate.
	 */
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		UtilsLog.e("mailwrite", "聊天中转service启动");
	}

}
