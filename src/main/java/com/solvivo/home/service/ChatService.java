/*
 * Keeps a WebSocket chat connection alive as a background service and turns each incoming frame
 * into database rows, screen refreshes or status-bar notifications. init asks AgentApi on a worker
 * thread for a ChatMessage carrying the socket URL and key, then posts TRANSIT_OK, TRANSIT_ERROR
 * or TRANSIT_FAIL to MyHandler; TRANSIT_OK calls initConnect, which opens the WebSocketClient. The
 * socket handler's onMessage parses text frames into Chat objects, stores or acknowledges them,
 * and posts a typed Message to MyHandler. MyHandler runs on the main thread and routes each
 * message either to whichever static Current*Activity is showing or to notifi. Disconnects, errors
 * and transit failures go through reConnect, which schedules initConnect or init after a growing
 * delay.
 */
package com.solvivo.home.service;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;

import com.solvivo.home.AgentApp;
import com.solvivo.home.R;
import com.solvivo.home.activity.BaseActivity;
import com.solvivo.home.activity.ChatActivity;
import com.solvivo.home.activity.ChatInstallActivity;
import com.solvivo.home.activity.CustomerRecommendHistoryActivity;
import com.solvivo.home.activity.DialogActivity;
import com.solvivo.home.activity.IndexActivity;
import com.solvivo.home.activity.LoginActivity;
import com.solvivo.home.activity.MainActivity;
import com.solvivo.home.activity.NewMessageBoxActivity;
import com.solvivo.home.activity.TuiJianHouseActivity;
import com.solvivo.telvivel.chatmanager.WebSocketClient;
import com.solvivo.home.chatManager.tools.Chat;
import com.solvivo.home.chatManager.tools.ChatMessage;
import com.solvivo.home.db.ChatFriends;
import com.solvivo.home.db.ChatGroup;
import com.solvivo.home.db.ChatGroupMember;
import com.telvivel.entity.ChatNotificationDB;
import com.solvivo.home.entity.ChatGroupMemberNew;
import com.solvivo.jc.entity.Chat_Group;
import com.solvivo.home.entity.GetLogUrlBySolvivoID;
import com.solvivo.home.entity.UserInfo;
import com.solvivo.home.manager.ChatDbControl;
import com.solvivo.home.manager.ChatDbManager;
import com.solvivo.home.manager.ChatNotificationDbData;
import com.solvivo.home.manager.CustomerRecommendDbManager;
import com.solvivo.home.manager.SettingManager;
import com.solvivo.home.net.AfinalHttpApi;
import com.solvivo.home.net.AgentApi;
import com.solvivo.home.net.Apn;
import com.solvivo.home.net.IAgentRequest;
import com.solvivo.home.net.XmlParserManager;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.home.utils.Utils;
import com.solvivo.home.utils.UtilsLog;
import com.solvivo.home.utils.UtilsVar;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ChatService extends Service {

	private static final String TAGS = "ChatService";
	/**
	 * What codes handled by MyHandler: the TRANSIT_* codes come from init's worker thread,
	 * CHAT_ERROR from the socket's disconnect and error callbacks, and CHAT_SEND_OK from onMessage
	 * when a send receipt arrives.
	 */
	public static final int TRANSIT_OK = 1;
	public static final int TRANSIT_ERROR = 2;
	public static final int TRANSIT_FAIL = 3;
	public static final int SERVICE_CANCEL = 4;
	public static final int ALIVE = 5;
	public static final int CHAT_OK = 10;
	public static final int CHAT_ERROR = 11;
	public static final int CHAT_SEND_OK = 106;

	/**
	 * Codes that onMessage picks per Chat.command before posting to MyHandler; a code with no case
	 * in handleMessage does nothing beyond the isFront recomputation.
	 */
	public static final int COMMAND_MESSAGE = 100;
	public static final int COMMAND_RESP = 101;
	public static final int COMMAND_RESP_FAIL = 102;
	public static final int COMMAND_BARGAINING = 103;
	public static final int MSG_MANAGER = 104;
	public static final int MSG_REFRESH = 105;
	public static final int COMMAND_CALL_AGENT = 108;
	/**
	 * Although this is an instance field and not static, a final int with a constant initializer
	 * is a compile-time constant, so it can still be used as a case label.
	 */
	private final int COMMAND_STATIO_GUISE_CHAT = 109;
	public final int COMMAND_NOTIFICATION_MSG = 110;

	/**
	 * PUSH_TIME names the preferences file read by isPush; TIME holds a "HH:mm—HH:mm" range split
	 * on the dash character, and IS_PUSH defaults to true when absent.
	 */
	public static final String PUSH_TIME = "push_time";
	public static final String TIME = "times";
	public static final String IS_PUSH = "is_push";
	/**
	 * Posted by reConnect at most once per 20 minutes of continuous disconnection, so the user
	 * sees a disconnect tip without repeated prompts.
	 */
	public static final int DIS_CONNNECT_MSG = 107;

	/**
	 * Created while the service is constructed on the main thread, so it binds to the main looper
	 * and every handleMessage call, including those posted from socket and worker threads, runs on
	 * the UI thread.
	 */
	MyHandler handler = new MyHandler();

	/**
	 * Reconnect attempt counter that drives the backoff in reConnect; onConnect and onMessage
	 * reset it to 1, and isPush forces it to 9 so the next ordinary retry waits 60 s.
	 */
	private int count = 1;
	
	/**
	 * True after a failed transit request or ALIVE; makes the next delayed retry in setDelayed go
	 * back through init instead of reusing the old socket URL.
	 */
	boolean isInitFail = false;

	/**
	 * Maps a conversation's user_key to a random PendingIntent request code, so later
	 * notifications from the same conversation reuse one id and replace each other.
	 */
	HashMap<String, Integer> map = new HashMap<String, Integer>();

	private SharedPreferences sharedPreferences;

	public static String groupID;

	/**
	 * Set by init to "h:" plus the account's username; sent in the transit request and the socket
	 * header and put at the start of entrust notification text.
	 */
	public static String userName = "";
	public static String pass = "";
	/**
	 * Compared with chat.user_key to decide whether an open ChatActivity is showing the
	 * conversation a new message belongs to.
	 */
	public static String toUserName;

	public static String url = IAgentRequest.CHAT_URL;

	/**
	 * Static handle to the current socket; each initConnect replaces it, and a heartbeat thread
	 * stops once this no longer matches the client it started with.
	 */
	public static WebSocketClient client;
	private Context context;
	
	/**
	 * Once true, init and initConnect stop the service instead of connecting, so retries still
	 * queued in the handler cannot revive the connection.
	 */
	private boolean isClose = false;

	public static boolean isConnect = false;

	ChatDbManager chatDbManager;
	
	CustomerRecommendDbManager customerRecommendDbManager;

	private ChatDbControl chatDbControl;
	
	/**
	 * Start as bare Activity placeholders, so instanceof checks fail until a real screen of the
	 * expected type is stored here; handleMessage tests the type before most casts.
	 */
	public static Activity CurrentChatActivity = new Activity();
	public static Activity CurrentChatListActivity = new Activity();
	public static Activity CurrentChatHomeActivity = new Activity();
	public static Activity CurrentChatInstallActivity = new Activity();
	public static Activity CurrentChatIndexActivity = new Activity();
	public static Activity CurrentNewMessageBoxActivity = new Activity();
	public static Activity CurrentCustomerRecommendHistoryActivity = new Activity();

	public static BaseActivity baseActivity = null;

	/**
	 * Heartbeat interval in milliseconds: 80 * 1000 = 80,000, so a "t" frame is sent every 80
	 * seconds while connected.
	 */
	public static int alive_time = 80 * 1000;

	/**
	 * Time of the last text frame received, in epoch milliseconds.
	 */
	public static long alive_from = 0;

	public static NotificationManager notifiManager;

	ChatMessage chatMessage;
	/**
	 * Device id read in onCreate; static so init's worker thread can send it in the transit
	 * request.
	 */
	static String imei = "";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The constructor leaves mQueue null, so the duplicate-check queue must be created here
		// before anything calls contain or addToQueue.
		mQueue = new LinkedList<Chat>();
		context = this;
		UtilsLog.e("chat", "service创建");
		count =1;
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		chatDbManager = new ChatDbManager(ChatService.this);
		chatDbControl = new ChatDbControl(ChatService.this);
		customerRecommendDbManager = new  CustomerRecommendDbManager(ChatService.this);
		// Writes the static imei through the instance; getDeviceId needs the phone-state
		// permission.
		this.imei = tm.getDeviceId();
		this.sharedPreferences = getSharedPreferences(PUSH_TIME,
				Context.MODE_PRIVATE);
		this.notifiManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		this.isConnect = false;
		try {
			// init only starts a worker thread, so onCreate goes on immediately and the connection
			// result arrives later through MyHandler.
			init();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// Starts the 20-minute disconnect-tip clock at service creation, so a tip cannot appear
		// until 20 minutes after start.
		disconnectTime = System.currentTimeMillis();
		// Seeds the duplicate-check queue with recent stored chats, so a message re-delivered
		// after a restart is found by contain and skipped.
		List<Chat> l = chatDbManager.getLeate10();
		mQueue.addAll(l);
		registerReceiver();
	}
	
	private GuiseChatBroadcast guiseChatBroadcast;
	/**
	 * Listens on the local broadcast bus for the guise action; whatever arrives is replayed into
	 * the socket handler as if it came from the server.
	 */
	private void registerReceiver(){
		guiseChatBroadcast = new GuiseChatBroadcast();
		IntentFilter intentFilter = new IntentFilter("com.solvivo.home.activity.guise");
		LocalBroadcastManager.getInstance(context).registerReceiver(guiseChatBroadcast, intentFilter);
	}
	
	private void unRegisterReceiver(){
		LocalBroadcastManager.getInstance(context).unregisterReceiver(guiseChatBroadcast);
	}
	
	/**
	 * URL-decodes the "message" extra as UTF-8 and feeds it to connectionHandler.onMessage; does
	 * nothing until initConnect has created that handler.
	 */
	private class GuiseChatBroadcast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			UtilsLog.e(TAGS, "111********************装修帮伪装消息广播*********************");
			String jsonMessage = intent.getStringExtra("message");
			if (connectionHandler == null) {
				return;
			}
			try {
				UtilsLog.e(TAGS, "222********************装修帮伪装消息广播*********************");
				connectionHandler.onMessage(URLDecoder.decode(jsonMessage,
						"utf-8"));
				UtilsLog.e(TAGS, "333********************装修帮伪装消息广播*********************");
			} catch (UnsupportedEncodingException e) {
				UtilsLog.e(TAGS, "伪装消息解码抛出异常" + e.toString());
			}
		}
	}

	/**
	 * Recomputes isFront for every message: true only when the top activity's class name contains
	 * the app's package prefix and the keyguard is not restricting input.
	 */
	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			/** 判断程序是否在前台 ***/
			String foremostActivity = getForemostActivity();
			isFront = false;
			if (foremostActivity.indexOf("com.solvivo.home") > -1) {
				isFront = true;
			}
			// 判断是否锁频
			KeyguardManager mKeyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
			if (mKeyguardManager.inKeyguardRestrictedInputMode()) {
				isFront = false;
			}
			switch (msg.what) {
			case TRANSIT_OK:
				// Records the transit time so setDelayed can reuse the returned socket URL for up
				// to 12 hours, and clears isInitFail before connecting.
				transiTime = System.currentTimeMillis();
				isConnect = false;
				ChatService.this.isInitFail = false;
				initConnect();
				break;
			case TRANSIT_ERROR:
			case TRANSIT_FAIL:
				isConnect = false;
				// Marks the transit as failed so the retry scheduled by reConnect repeats the
				// whole init request rather than reusing a stale URL.
				ChatService.this.isInitFail = true;
				reConnect();
				break;
			// Sent when the server frame is "break" (the account was signed in elsewhere): logs
			// the kick, clears notifications, warns the user, saves login details, then closes the
			// socket and stops the service.
			case SERVICE_CANCEL:
				isConnect = false;
				isClose = true;
				MainActivity.isFirstIn = true;
				logLogin();
				// The session's message notifications go before the kick's own is posted.
				if (notifiManager != null) {
					notifiManager.cancelAll();
				}
				if (isFront) {
					Intent intent = new Intent(ChatService.this,
							DialogActivity.class)
							.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
									| Intent.FLAG_ACTIVITY_SINGLE_TOP);
					// setFlags replaces the NEW_TASK and SINGLE_TOP flags added above, so after
					// the next line the final flags are CLEAR_TOP and NEW_TASK only.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("message",
							"当前帐号被其它终端登陆，这个设备将无法收到新的消息通知，如非本人操作请联系客服");
					startActivity(intent);
				} else {
					// In the background, exits chat and posts a notification that opens
					// LoginActivity; auto-login is turned off so a later init or initConnect stops
					// the service instead of reconnecting.
					AgentApp.getInstance().chatExit();
					Notification noti = new Notification(R.drawable.icon,
							"装修帮", System.currentTimeMillis());
					// notice is called only for its side effects here (wake, sound or vibration
					// defaults, auto-cancel); its quiet-hours result is ignored so the kick notice
					// is always posted.
					notice(noti);
					Intent openintent = new Intent(ChatService.this,
							LoginActivity.class);

					openintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					openintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					PendingIntent pt = PendingIntent.getActivity(
							ChatService.this, 1, openintent, // 将要执行的Activity
							PendingIntent.FLAG_UPDATE_CURRENT);
					// （1）正文标题
					// （2）正文内容提示
					noti.setLatestEventInfo(ChatService.this, "装修帮", "当前帐号被其它终端登陆，这个设备将无法收到新的消息通知，如非本人操作请联系客服",
							pt);
					// Fixed id 1, so a second kick notice replaces the first rather than stacking.
					notifiManager.notify(1, noti);
					AgentApp.getInstance().getSettingManager().changeAutoLogin(false);
				}
				// The account name, password and city are written before onclose, while the user
				// info is still available to read.
				SharedPreferences preferences = getSharedPreferences("register_city",Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = preferences.edit();
				AgentApp.getInstance().getSettingManager().saveLoginInfo(AgentApp.getInstance().getUserInfo().username,
						AgentApp.getInstance().getUserInfo().nomd5password, false);
				editor.putString("city", AgentApp.getInstance().getUserInfo().cityname);
				editor.commit();
				UtilsLog.e("message","handle在此处关闭的");
				ChatService.this.onclose();
				break;
			// Treated like a transit failure: the next retry goes back through init.
			case ALIVE:
				isConnect = false;
				ChatService.this.isInitFail = true;
				reConnect();
				break;
			// Leaves isInitFail as it is, so the retry reconnects to the existing URL if the last
			// transit succeeded less than 12 hours ago.
			case CHAT_ERROR:
				reConnect();
				break;
			// Only logs when a send receipt arrives while the matching chat screen is foremost;
			// the database row was already updated in onMessage.
			case CHAT_SEND_OK:
				// 发送成功且当前在聊天界面
				if (isFront && CurrentChatActivity != null
						&& CurrentChatActivity instanceof ChatActivity && foremostActivity.indexOf("com.solvivo.home.activity.ChatActivity")>-1 && toUserName != null && !"".equals(toUserName)) {
					UtilsLog.e("chat", "发送成功");
				}
				break;
			// Routes chat, media and group-change messages; issinglechat == 2 selects the group
			// path, anything else the one-to-one path.
			case COMMAND_MESSAGE:
				Chat chat = (Chat) msg.obj;
				if (chat != null) {
					UtilsLog.e("ChatService", "————————————————退群，踢人，加群————41————————————");
					// 群聊消息
					if(2 == chat.issinglechat){
					String loginname ;
						// Invite and join events are shown as toast-type rows in the conversation
						// rather than as ordinary chat.
						if("invitegroup".equals(chat.command)
								|| "joingroup".equals(chat.command)){
							chat.command = "toast";
							chat.messagetype = "toast";
						}
						// Kick and exit events also become toast rows; whokit names the member who
						// left, and the outcome depends on whether that member is the signed-in
						// user.
						if("kick".equals(chat.command)
								|| "exitgroup".equals(chat.command)){
							chat.command = "toast";
							chat.messagetype = "toast";
							//进来的时候判断 退群的这个人是不是当前用户
							UtilsLog.e("message", "4788787787878877878"+AgentApp.getInstance().getUserInfo().soufunname+"***"+chat.whokit);
							// When the signed-in user was removed: mark the group exited, close
							// any open group detail and chat screens, and cancel the group's
							// notification, whose id is the parsed groupid that notifi uses for
							// groups.
							if(AgentApp.getInstance().getUserInfo().soufunname.equals(chat.whokit)){
								//将用户所在的群组状态改变
								chatDbControl.exitGroupForce(chat.houseid);
								//退群之后  关闭群详情和聊天界面
								if(CurrentChatInstallActivity != null && CurrentChatInstallActivity instanceof ChatInstallActivity){
									((ChatInstallActivity) CurrentChatInstallActivity).finish();
									Utils.toast((ChatInstallActivity) CurrentChatInstallActivity, "抱歉，您已不是当前群成员！");
								}
								if(CurrentChatActivity != null && CurrentChatActivity instanceof ChatActivity){
									((ChatActivity) CurrentChatActivity).finish();
									Utils.toast((ChatActivity) CurrentChatActivity, "抱歉，您已不是当前群成员！");
								}
								if (notifiManager != null) {
									notifiManager.cancel(Integer.parseInt(chat.groupid));
								}
							}else{
							//被移出的不是当前用户,把此群成员删除
							chatDbManager.deleteChatGroupMemberByGroupIdAndLoginName(chat.houseid,chat.whokit);
							}
							if(isFront){
								if(CurrentNewMessageBoxActivity != null && CurrentNewMessageBoxActivity instanceof NewMessageBoxActivity){
									((NewMessageBoxActivity) CurrentNewMessageBoxActivity).refresh();
								}
							}
						}
						// A kick or exit of the signed-in user stops here; every other message is
						// enriched and stored below.
						if(!AgentApp.getInstance().getUserInfo().soufunname.equals(chat.whokit)){	
							loginname = chat.form;
							// 去掉前缀
							if(loginname.contains(":")){
								UtilsLog.i("ChatService","---loginname:-----"+loginname);
								String[] strs =  loginname.split(":");
								if(strs.length >= 2){
									loginname =  strs[1];
								}else{
									loginname = "";
								}
								}
							//查询发送者是否为群成员
							ChatGroupMember chatgroupmember = chatDbManager.getChatGroupMemberByGroupIdAndLoginname(chat.houseid, loginname);
							//如果群组表中没有群 则去网络上中取
							UtilsLog.e("ChatService", "————————————————meiyou2222guanjia————————————————");
							// An unknown group is fetched from the server first; on failure the
							// raw chat is still stored and notified, and on success the group and
							// members are saved before the chat is enriched.
							if(!chatDbControl.isHasGroup(chat.houseid)){
								UtilsLog.e("ChatService", "————————————————meiyou————————————————");
								HashMap<String, String> params = new HashMap<String, String>();
								params.put("messagename", "ChatInfo");
								params.put("chatno", chat.houseid);
								AfinalHttpApi.getmHttpApi().get(params,new AjaxCallBack<String>(){
									@Override
									public void onFailure(Throwable t, int errorNo, String strMsg) {
										super.onFailure(t, errorNo, strMsg);
										chatDbManager.insert(chat);
										notifi(chat);
									}
									@Override
									public void onSuccess(String t) {
										ArrayList<ChatGroupMemberNew> ChatGroupMemberList = null;
										ChatGroup chatgroupModel = null ;
										UtilsLog.e("ChatService", t);
										if (StringUtils.isNullOrEmpty(t))
											return;
										try {
											// Any parse failure, such as a non-numeric member
											// status, jumps to the catch below, so that chat is
											// neither stored nor shown.
											ChatGroupMemberList = XmlParserManager.getBeanList(t,"memberinfo",ChatGroupMemberNew.class); 
											//查询出群组对应的所有群成员信息
											Chat_Group model = XmlParserManager.getBean(t, Chat_Group.class);
											List<ChatGroupMember> membetList = new ArrayList<ChatGroupMember>();
											for (ChatGroupMemberNew cgn:ChatGroupMemberList) {
												ChatGroupMember chatGroupMember = new ChatGroupMember();
												if(model != null){
													chatGroupMember.groupId = model.chatno;
												}
												chatGroupMember.loginname = cgn.soufunname;
												chatGroupMember.soufunid = cgn.soufunid;
												chatGroupMember.soufunname = cgn.soufunname;
												chatGroupMember.truename = cgn.truename;
												chatGroupMember.logourl = cgn.logourl;
												chatGroupMember.status = Integer.parseInt(cgn.status);
												chatGroupMember.createtime = StringUtils.changeStr2Date(cgn.createtime);
												membetList.add(chatGroupMember);
											}
											if(model != null){
												chatgroupModel = new ChatGroup();
												chatgroupModel.setGroupId(model.chatno);
												chatgroupModel.setGroupName(model.chatname);
												chatgroupModel.setCreateTime(StringUtils.changeStr2Date(model.createtime));
												chatgroupModel.setGroupLimit(model.limit);
												chatgroupModel.setGroupCount(model.currentcount);
												chatgroupModel.setCusloginname(model.yzsoufunname);
												chatgroupModel.setCuslogo(model.yzlogurl);
												chatgroupModel.setCusrealname(model.yzrealname);
											}
											chatDbControl.editGroup(chatgroupModel, membetList);
											
											// Looks up the sender in the freshly saved members to
											// fill in avatar, status and display name, using
											// truename when set and soufunname otherwise.
											ChatGroupMember chatGroupMember = chatDbManager.getChatGroupMemberByGroupIdAndLoginname(chat.houseid, getChatNameString(chat.form));
											if(chatGroupMember != null){
												chat.logoHead =  chatGroupMember.logourl;
												chat.logoHead = chatGroupMember.logourl;
												chat.status = chatGroupMember.status;
												chat.name = StringUtils.isNullOrEmpty(chatGroupMember.truename)?chatGroupMember.soufunname:chatGroupMember.truename;
											}
											chatDbManager.insert(chat);
											// Screen routing, checked in order: message box
											// visible, then a foremost chat screen, then
											// recommendation history, then any live chat screen
											// (refresh plus notify), else notify only.
											if (isFront && CurrentNewMessageBoxActivity != null
													&& CurrentNewMessageBoxActivity instanceof NewMessageBoxActivity) {
												((NewMessageBoxActivity) CurrentNewMessageBoxActivity).refresh();
											} else if (isFront && CurrentChatActivity != null
													&& CurrentChatActivity instanceof ChatActivity && 
													foremostActivity.indexOf("com.solvivo.home.activity.ChatActivity")>-1) {
												UtilsLog.e("message", "11111111111111111");
												// The open chat shows this conversation, so the
												// message is appended; otherwise viewNewMessage gets
												// 0 for issinglechat 0, 2 for 1 and 1 for anything
												// else, so a group message gives 1.
												if (toUserName != null && !"".equals(toUserName)&&chat.user_key.equals(toUserName)) {
													UtilsLog.e("message", "333333333333");
													((ChatActivity) CurrentChatActivity).refresh(chat);
												} else {
													UtilsLog.e("message", "4444444444444444");
													 ((ChatActivity)CurrentChatActivity).viewNewMessage(0==chat.issinglechat?0:(1==chat.issinglechat?2: 1));
												}
											} else if (isFront && CurrentCustomerRecommendHistoryActivity != null && 
													CurrentCustomerRecommendHistoryActivity instanceof CustomerRecommendHistoryActivity) {
												((CustomerRecommendHistoryActivity) CurrentCustomerRecommendHistoryActivity).reloadHistory();
											} else if(CurrentChatActivity instanceof ChatActivity){
												UtilsLog.e("message", "走到聊天页");
												((ChatActivity)CurrentChatActivity).refresh(chat);
												notifi(chat);
											} else {
												notifi(chat);
											}
											((IndexActivity) CurrentChatIndexActivity).refresh();
										}catch (Exception e) {
											UtilsLog.e(TAGS, "群信息处理异常" + e.toString());
											e.printStackTrace();
										}
									}
								},true);
							}else{
							UtilsLog.e("message", "11111111111111111");
							ChatGroupMember chatgroupmember1 = chatDbManager.getChatGroupMemberByGroupIdAndLoginname(chat.houseid, getChatNameString(chat.form));
							if(chatgroupmember1 != null){
								chat.logoHead = chatgroupmember1.logourl;
								chat.status = chatgroupmember1.status;
								chat.name = StringUtils.isNullOrEmpty(chatgroupmember1.truename)?chatgroupmember1.soufunname:chatgroupmember1.truename;
							}
							chatDbManager.insert(chat);
							// The stored group row is read back and passed to addChatGroup after
							// each message.
							ChatGroup chatGroup = chatDbManager.getChatGroupByGroupID(chat.houseid);
							chatDbManager.addChatGroup(chatGroup);
							UtilsLog.e("message", "1111111111111111122222222");
							if (isFront && CurrentNewMessageBoxActivity != null
									&& CurrentNewMessageBoxActivity instanceof NewMessageBoxActivity) {
								((NewMessageBoxActivity) CurrentNewMessageBoxActivity).refresh();
							} else if (isFront && CurrentChatActivity != null
									&& CurrentChatActivity instanceof ChatActivity && 
									foremostActivity.indexOf("com.solvivo.home.activity.ChatActivity")>-1) {
								UtilsLog.e("message", "111111111111111113333333");
								if (toUserName != null && !"".equals(toUserName)&&chat.user_key.equals(toUserName)) {
									UtilsLog.e("message", "333333333333");
									((ChatActivity) CurrentChatActivity).refresh(chat);
								} else {
									UtilsLog.e("message", "4444444444444444");
									((ChatActivity)CurrentChatActivity).viewNewMessage(0==chat.issinglechat?0:(1==chat.issinglechat?2: 1));
								}
							} else if (isFront && CurrentCustomerRecommendHistoryActivity != null && 
									CurrentCustomerRecommendHistoryActivity instanceof CustomerRecommendHistoryActivity) {
								((CustomerRecommendHistoryActivity) CurrentCustomerRecommendHistoryActivity).reloadHistory();
							} else if(CurrentChatActivity instanceof ChatActivity){
								UtilsLog.e("message", "走到聊天页");
								((ChatActivity)CurrentChatActivity).refresh(chat);
								notifi(chat);
							} else {
								notifi(chat);
							}
							if (CurrentChatIndexActivity instanceof IndexActivity)
								((IndexActivity) CurrentChatIndexActivity).refresh();
							}
						}
					}else{
					HashMap<String, String> param = new HashMap<String, String>();
					String loginname = null;
					if(chat.form.contains(":")){
						loginname = chat.form.split(":")[1];
					}else{
						loginname =chat.form; 
					}
					// When isFriendLogo is true, the sender's avatar is fetched from the server
					// before storing; the chat is stored only if the reply parses to a non-null
					// bean.
					if(chatDbManager.isFriendLogo(loginname)){
						param.put("messagename", "GetLogUrlBySolvivoID");
						param.put("soufunname", loginname);
						final String str = loginname;
						AfinalHttpApi.getmHttpApi().get(param, new AjaxCallBack<String>(){
							@Override
							public void onSuccess(String t) {
								super.onSuccess(t);
								try {
									GetLogUrlBySolvivoID fhb = XmlParserManager.getBean(t, GetLogUrlBySolvivoID.class);
									if(fhb != null){
										chat.logoHead = fhb.logourl; 
										chatDbManager.insert(chat);
										ChatFriends fs = new ChatFriends();
										fs.setLogo(fhb.logourl);
										fs.setLoginname(str);
										fs.setType(chat.status);
										// The day is stored as a yyyyMMdd string parsed to int, so
										// the cached avatar rows compare numerically by calendar
										// day.
										fs.setUpdateDate(Integer.parseInt(new SimpleDateFormat("yyyyMMdd").format(new Date())));
										UtilsLog.e("str", new SimpleDateFormat("yyyyMMdd").format(new Date())+"");
										chatDbManager.addChatFriends(fs);
										if (isFront && CurrentNewMessageBoxActivity != null
												&& CurrentNewMessageBoxActivity instanceof NewMessageBoxActivity) {
											((NewMessageBoxActivity) CurrentNewMessageBoxActivity).refresh();
										} else if (isFront && CurrentChatActivity != null
												&& CurrentChatActivity instanceof ChatActivity && 
												foremostActivity.indexOf("com.solvivo.home.activity.ChatActivity")>-1) {
											UtilsLog.e("message", "111111111111111113333333");
											if (toUserName != null && !"".equals(toUserName)&&chat.user_key.equals(toUserName)) {
												UtilsLog.e("message", "333333333333");
												((ChatActivity) CurrentChatActivity).refresh(chat);
												// The conversation is on screen, so its messages are
												// marked through updateState right after the append.
												chatDbManager.updateState(chat.user_key);
											} else {
												UtilsLog.e("message", "4444444444444444");
												 ((ChatActivity)CurrentChatActivity).viewNewMessage(0==chat.issinglechat?0:(1==chat.issinglechat?2: 1));
											}
										} else if (isFront && CurrentCustomerRecommendHistoryActivity != null && 
												CurrentCustomerRecommendHistoryActivity instanceof CustomerRecommendHistoryActivity) {
											((CustomerRecommendHistoryActivity) CurrentCustomerRecommendHistoryActivity).reloadHistory();
										} else if(CurrentChatActivity instanceof ChatActivity){
											UtilsLog.e("message", "走到聊天页");
											((ChatActivity)CurrentChatActivity).refresh(chat);
											notifi(chat);
										} else {
											notifi(chat);
										}
										((IndexActivity) CurrentChatIndexActivity).refresh();
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
								
							}
						},true);
					}else{
						// No fetch needed: the avatar comes from the group member row if there is
						// one, else from the stored friend avatar for the stripped sender name.
						ChatGroupMember chatgroupmember = chatDbManager.getChatGroupMemberByGroupIdAndLoginname(chat.houseid, getChatNameString(chat.form));
						if(chatgroupmember != null){
							chat.logoHead = chatgroupmember.logourl;
						}else{
							chat.logoHead = chatDbManager.getLogoUrl(getChatNameString(chat.form));
						}
						chatDbManager.insert(chat);
						if (isFront && CurrentNewMessageBoxActivity != null
								&& CurrentNewMessageBoxActivity instanceof NewMessageBoxActivity) {
							((NewMessageBoxActivity) CurrentNewMessageBoxActivity).refresh();
						} else if (isFront && CurrentChatActivity != null
								&& CurrentChatActivity instanceof ChatActivity && 
								foremostActivity.indexOf("com.solvivo.home.activity.ChatActivity")>-1) {
							UtilsLog.e("message", "111111111111111113333333");
							if (toUserName != null && !"".equals(toUserName)&&chat.user_key.equals(toUserName)) {
								UtilsLog.e("message", "333333333333");
								((ChatActivity) CurrentChatActivity).refresh(chat);
								chatDbManager.updateState(chat.user_key);
							} else {
								UtilsLog.e("message", "4444444444444444");
								 ((ChatActivity)CurrentChatActivity).viewNewMessage(0==chat.issinglechat?0:(1==chat.issinglechat?2: 1));
							}
						} else if (isFront && CurrentCustomerRecommendHistoryActivity != null && 
								CurrentCustomerRecommendHistoryActivity instanceof CustomerRecommendHistoryActivity) {
							((CustomerRecommendHistoryActivity) CurrentCustomerRecommendHistoryActivity).reloadHistory();
						} else if(CurrentChatActivity instanceof ChatActivity){
							UtilsLog.e("message", "走到聊天页");
							((ChatActivity)CurrentChatActivity).refresh(chat);
							notifi(chat);
						} else {
							notifi(chat);
						}
						if (CurrentChatIndexActivity instanceof IndexActivity)
							((IndexActivity) CurrentChatIndexActivity).refresh();
					}
				  }
				}
				break;
			// Call requests refresh the message box when the app is in front and isStartStatio is
			// false; if isStartStatio is set, or the app is in the background, a notification is
			// posted instead.
			case COMMAND_CALL_AGENT:{
				Chat chatCall = (Chat) msg.obj;
				if(!UtilsVar.isStartStatio){
					if (isFront) {
						if (CurrentNewMessageBoxActivity != null
								&& CurrentNewMessageBoxActivity instanceof NewMessageBoxActivity) {
							((NewMessageBoxActivity) CurrentNewMessageBoxActivity).refresh();
						}
					} else {
						notifi(chatCall);
					}
				}else{
					notifi(chatCall);
				}
				break;
			}
			// Bargaining and entrust messages were stored in onMessage; here they only refresh a
			// visible message box or notify.
			case COMMAND_BARGAINING:
				Chat chat1 = (Chat) msg.obj;
				if (isFront && CurrentNewMessageBoxActivity != null
						&& CurrentNewMessageBoxActivity instanceof NewMessageBoxActivity) {
					UtilsLog.e("message", "222222222");
					((NewMessageBoxActivity) CurrentNewMessageBoxActivity).refresh();
				} else {
					notifi(chat1);
				}
				break;
			case MSG_MANAGER:
				Chat chat2 = (Chat) msg.obj;
				if (isFront && CurrentNewMessageBoxActivity != null
						&& CurrentNewMessageBoxActivity instanceof NewMessageBoxActivity) {
					UtilsLog.e("message", "222222222");
					((NewMessageBoxActivity) CurrentNewMessageBoxActivity).refresh();
				} else {
					notifi(chat2);
				}
				break;
			// Always notifies; "RefreshMsg" matches neither command list in notifi, so it takes
			// the last branch with a random id from 2000 to 2999.
			case MSG_REFRESH:
				Chat chat3 = (Chat)msg.obj;
				UtilsLog.e("message", "MSG_REFRESH");
				notifi(chat3);
				break;
			// Guise messages are stored in onMessage and only appended to an existing chat screen;
			// no notification is posted.
			case COMMAND_STATIO_GUISE_CHAT:
				Chat guiseChat = (Chat)msg.obj;
				if(guiseChat != null && CurrentChatActivity instanceof ChatActivity){
					((ChatActivity)CurrentChatActivity).refresh(guiseChat);
				}
				break;
			case COMMAND_NOTIFICATION_MSG: {
				((IndexActivity) CurrentChatIndexActivity).refresh();
				break;
			}
			// The disconnect tip is shown only when the app is in front and neither the chat
			// screen nor the message box is foremost; the other two branches do nothing.
			case DIS_CONNNECT_MSG:
				if (isFront
						&& foremostActivity
								.indexOf("com.solvivo.home.activity.ChatActivity") < 0 && foremostActivity
						.indexOf("com.solvivo.home.activity.NewMessageBoxActivity") < 0) {
					UtilsLog.e("message", "22222222222");
					AgentApp.getInstance().requestDisconnectTip();
				} else if (isFront && CurrentNewMessageBoxActivity != null
						&& CurrentNewMessageBoxActivity instanceof NewMessageBoxActivity) {

					UtilsLog.e("message", "3333333333333333");

				} else if (isFront && CurrentChatActivity != null
						&& CurrentChatActivity instanceof ChatActivity &&
						foremostActivity.indexOf("com.solvivo.home.activity.ChatActivity")>-1) {
				}
				break;
			}
		}
	}

	/**
	 * Returns the class name of the top activity of the first running task, or "" when the list is
	 * empty; getRunningTasks asks for at most 2 tasks.
	 */
	public String getForemostActivity() {
		ActivityManager am = (ActivityManager) getApplicationContext()
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(2);
		if (taskInfo.isEmpty())
			return "";
		ComponentName componentInfo = taskInfo.get(0).topActivity;
		String activityName = componentInfo.getClassName();
		return activityName;
	}

	private long disconnectTime = 0;

	/**
	 * If the socket was up, the 20-minute disconnect clock restarts; if it was already down for at
	 * least 1,200,000 ms (20 minutes), the disconnect tip is posted and the clock restarts.
	 */
	private void reConnect() {
		if(isConnect){
			disconnectTime = System.currentTimeMillis();
		}else{
			if(System.currentTimeMillis() - disconnectTime >= 1000 * 60 * 20){
				disconnectTime = System.currentTimeMillis();
				Message msg = new Message();
				msg.what = DIS_CONNNECT_MSG;
				handler.sendMessage(msg);
			}
		}
		isConnect = false;
		// The old client is disconnected before a retry is scheduled; a failure while
		// disconnecting is only printed.
		if (client != null) {
			try {
				client.disconnect();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// Inside the isPush window a retry waits 120 s and count jumps to 9; otherwise the delays
		// run 1 s for counts 1 to 3, 10 s for 4 to 8 and 60 s from 9 on, so after a connect:
		// 1,1,1,10,10,10,10,10,60,60… seconds.
		if(isPush()){
			setDelayed(120);
			count = 9;
		}else{
			if (count <= 3) {
				setDelayed(1);
			} else if (count <= 8) {
				setDelayed(10);
			} else if (count > 8) {
				setDelayed(60);
			}
			count++;
		}
	}

	/**
	 * Runs the retry on the main handler after time seconds: reuses the stored socket URL if the
	 * last transit succeeded within 43,200,000 ms (12 hours), else repeats init; transiTime starts
	 * at 0, so a first retry before any TRANSIT_OK goes through init.
	 */
	private void setDelayed(int time) {
		UtilsLog.e("chat", "重连次数=="+count+"\t重连时间=="+time);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if(!isInitFail && System.currentTimeMillis()-transiTime <= 1000 * 3600 * 12){
					initConnect();
				}else{
					init();
				}
			}
		}, time * 1000);
	}

	/**
	 * 通知
	 * */
	private void notifi(Chat chat) {
		// The request code doubles as the notification id, so the same code replaces an earlier
		// notification and a new code adds one.
		int requestID = 0;
		UtilsLog.e("message", "66666666666");
			Notification notification = null;
			PendingIntent contentIntent = null;
			// Conversation-type commands reuse the code stored in map for the user_key, or draw a
			// new one from 100 to 1099 (Math.random() * 1000 + 100, truncated).
			if("chat".equals(chat.command) || "img".equals(chat.command)
					|| "video".equals(chat.command) || "voice".equals(chat.command)
					 || "toast".equals(chat.command) || "decoration_notice".equals(chat.command)){
				if(map.containsKey(chat.user_key)){
					requestID = map.get(chat.user_key);
				}else{
					requestID = (int) (Math.random() * 1000.0 + 100.0);
					map.put(chat.user_key,requestID);
				}
				// For groups the parsed groupid replaces that code, so one group has one
				// notification and the kick path can cancel it by the same number.
				if(chat.issinglechat == 2){//如果是群,用群号当请求码和通知标志
					requestID = Integer.parseInt(chat.groupid);
				}
				UserInfo info = mApp.getUserInfo();
				// When agentname is the user's own real or company name, the sender is labelled as
				// a customer with the last four characters of form; for example form "x:abcd1234"
				// gives "1234".
				if(info.realname.equals(chat.agentname) || info.companyname.equals(chat.agentname)){
					chat.name = "客户："+chat.form.substring(chat.form.length()-4, chat.form.length());
				}
				notification = new Notification(R.drawable.icon, chat.name,System.currentTimeMillis());
				// When notice reports the message box off or quiet hours, nothing is posted and no
				// intent is built.
				if(!notice(notification)){
					return;
				}
				Intent openintent = null;
				// decoration_notice opens a different action per purpose; any other purpose leaves
				// openintent null, and the method returns without posting.
				if("decoration_notice".equals(chat.command)){
					if("zxb_secretary".equals(chat.purpose)){
						openintent = new Intent("com.solvivo.intent.notifincation.refresh.home");
					}
					else if("zxb_workAlert".equals(chat.purpose)){
						openintent = new Intent("com.solvivo.intent.workremind.refresh.home");
					}
				}
				else {
					openintent = new Intent("com.solvivo.intent.chat.refresh.home");
				}
				if(openintent == null){
					return;
				}
				openintent.putExtra("message", chat);
				contentIntent = PendingIntent.getActivity(this, requestID,
						openintent, PendingIntent.FLAG_UPDATE_CURRENT);
				if ("img".equals(chat.command)) {
					notification.setLatestEventInfo(this, "装修帮",
							"["+chat.name + "]发来一张图片", contentIntent);
				} else if ("video".equals(chat.command)) {
					notification.setLatestEventInfo(this, "装修帮",
							"["+chat.name + "]发来一条视频", contentIntent);
				} else if ("voice".equals(chat.command)) {
					notification.setLatestEventInfo(this, "装修帮",
							"["+chat.name + "]发来一段语音", contentIntent);
				} else {
					notification.setLatestEventInfo(this, "装修帮",
							chat.message, contentIntent);
				}
			}else if ("comp_msg".equals(chat.command) || "area_msg".equals(chat.command)
					|| "shop_msg".equals(chat.command) || "solvivo_msg".equals(chat.command)
					|| "short_msg".equals(chat.command)) {
				if ("comp_msg".equals(chat.command)) {
					requestID = 10001;
				}else if ("area_msg".equals(chat.command)) {
					requestID = 10002;
				}else if ("shop_msg".equals(chat.command)) {
					requestID = 10003;
				}else if ("solvivo_msg".equals(chat.command)) {
					requestID = 10004;
				}else if ("short_msg".equals(chat.command)) {
					requestID = 10005;
				}
				notification = new Notification(R.drawable.icon, chat.form, System.currentTimeMillis());
				if(!notice(notification)){
					return;
				}
				Intent openintent = new Intent(this, MainActivity.class);
				// When signed in, the intent reuses the running MainActivity; otherwise it is
				// shaped like a launcher start so the app resets its task on opening.
				if (AgentApp.getInstance().isLoggedIn()) {
					openintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					openintent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					openintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				} else {
					openintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					openintent.setAction(Intent.ACTION_MAIN);
					openintent.addCategory(Intent.CATEGORY_LAUNCHER);
					openintent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					openintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					openintent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				}
				// switchId 119 is the value MainActivity receives for every notification built in
				// this branch and the last one.
				openintent.putExtra("switchId", 119);
				openintent.putExtra("message", chat);
				contentIntent = PendingIntent.getActivity(this, requestID,
						openintent, PendingIntent.FLAG_UPDATE_CURRENT);
				notification.setLatestEventInfo(this, "装修帮", chat.housetitle, contentIntent);
			}else {
				// Every other command gets a fresh code from 2000 to 2999, so these notifications
				// usually stack rather than replace each other.
				requestID = (int) (Math.random() * 1000.0 + 2000.0);
				String purpose = "委托";
				Intent openintent = new Intent(this, MainActivity.class);
				if (AgentApp.getInstance().isLoggedIn()) {
					openintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					openintent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					openintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				} else {
					openintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					openintent.setAction(Intent.ACTION_MAIN);
					openintent.addCategory(Intent.CATEGORY_LAUNCHER);
					openintent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					openintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					openintent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				}
				openintent.putExtra("switchId", 119);
				// Bargaining passes the business id as messageid with msgtype "1" and swaps the
				// default purpose label; the three entrust commands pass housetype and business
				// id.
				if ("bargaining".equals(chat.command)) {
					openintent.putExtra("messageid", chat.business_id);
					openintent.putExtra("msgtype", "1");
					purpose = "议价";
				}else if("cs_entrust".equals(chat.command) || "cz_entrust".equals(chat.command)){
					openintent.putExtra("housetype", chat.housetype);
					openintent.putExtra("delegateandagentid", chat.business_id);
				}else if("qg_entrust".equals(chat.command)){
					openintent.putExtra("housetype", chat.housetype);
					openintent.putExtra("delegateandagentid", chat.business_id);
				}
				
				// The body is userName, the project name, the purpose label, the project info and
				// the sender's name, joined with commas and fixed wording.
				StringBuffer sb = new StringBuffer();
				sb.append(userName);
				sb.append(",");
				sb.append("您收到一条");
				sb.append(chat.projname);
				sb.append("的");
				sb.append(purpose);
				sb.append("信息");
				sb.append(",");
				sb.append(chat.projinfo);
				sb.append(",");
				sb.append(chat.name);
				// 1、状态栏上面的小图标
				// 2、状态栏上的提示文字
				// 3、消息到来的时间
				notification = new Notification(R.drawable.icon, purpose+ "(" +chat.name+ ")" , System.currentTimeMillis());
				if(!notice(notification)){
					return;
				}
				contentIntent = PendingIntent.getActivity(this, requestID,
						openintent, PendingIntent.FLAG_UPDATE_CURRENT); 
				
				// （1）正文标题
				// （2）正文内容提示
				notification.setLatestEventInfo(this, "装修帮", sb.toString(), contentIntent);
			}
			// The id here is the requestID chosen above, which also keyed the PendingIntent.
			notifiManager.notify(requestID, notification);
	}

	/**
	 * mQueue is created in onCreate; until then contain returns false and addToQueue is not
	 * called.
	 */
	public ChatService() {
		super();
		mQueue = null;
	}
	
	/**
	 * Kept so GuiseChatBroadcast can replay local messages through the same parsing path as socket
	 * frames; null until the first initConnect.
	 */
	private WebSocketClient.Handler connectionHandler;
	
	/**
	 * Synchronized so two retries cannot build clients at the same time; needs chatMessage from a
	 * successful init, since its wsurl and publickey are read here.
	 */
	public synchronized void initConnect() {
		if(isClose){
			stopSelf();
		}else if (AgentApp.getInstance().getSettingManager().isAutoLogin() == false
				|| AgentApp.getInstance().getUserInfo() == null) {
			stopSelf();
		} else {
			UserInfo info = AgentApp.getInstance().getUserInfo();
			if (info == null
					|| StringUtils.isNullOrEmpty(info.soufunid)) {
				stopSelf();
			} else {
				// Headers are rebuilt for each connect; if URL-encoding fails, that header is left
				// out and the connect still goes ahead.
				extraHeaders = new ArrayList<BasicNameValuePair>();
				try {
					extraHeaders.add(new BasicNameValuePair("username",URLEncoder.encode(userName, "utf-8")));
				} catch (Exception e2) {
				}
				try {
					extraHeaders.add(new BasicNameValuePair("city",URLEncoder.encode(info.cityname, "utf-8")));
				} catch (Exception e2) {
				}
				extraHeaders.add(new BasicNameValuePair("Sec-WebSocket-Protocol",chatMessage.publickey));
				UtilsLog.e(TAGS, "WebSocketClient连接 ~~~~~~~~~~~~~chatMessage.wsurl="+chatMessage.wsurl);
				// Each call replaces the static client and handler, which ends the old heartbeat
				// because it no longer sees its own client.
				client = new WebSocketClient(URI.create(chatMessage.wsurl),
						connectionHandler = new WebSocketClient.Handler() {
							// A successful connect resets the backoff and starts a heartbeat
							// thread that sends "t" every alive_time ms until the socket drops,
							// the client is replaced, a send throws or the sleep is interrupted.
							@Override
							public void onConnect() {
								count =1;
								isConnect = true;
								UtilsLog.e(TAGS, "Connected!");
								final WebSocketClient heartClient = client;
								// 心跳线程
								new Thread(new Runnable() {
									@Override
									public void run() {
										while(true){
											try {
												Thread.sleep(alive_time);
											} catch (Exception e) {
												UtilsLog.e("sleep", "error"+e.getMessage());
												break;
											}
											try{
												if(isConnect && client == heartClient){
													client.send("t");
													UtilsLog.e("chat", Thread.currentThread()+"t");
												}else{
													UtilsLog.e("chat", Thread.currentThread()+"停止心跳");
													break;
												}
											}catch (Exception e) {
												break;
											}
										}
									}
								}).start();
							}
							

							@Override
							public void onMessage(final String message) {
								UtilsLog.e(TAGS, "服务器收到="+message);
								alive_from = System.currentTimeMillis();
								count =1;
								isConnect = true;
								// A send receipt is "messagekey" plus one separator and the key,
								// e.g. "messagekey=abc" gives "abc"; the stored message is marked
								// sent and a matching pending recommendation gets falg "1".
								if(message.startsWith("messagekey")){
									String messagekey = message.substring("messagekey".length()+1);
									chatDbManager.updateSendSecess(messagekey);
									handler.sendEmptyMessage(CHAT_SEND_OK);
									if(TuiJianHouseActivity.currentChat != null && TuiJianHouseActivity.currentChat.messagekey.equals(messagekey)){
										TuiJianHouseActivity.currentChat.falg = "1";
									}
								}else if("break".equals(message)){
									UtilsLog.e("chat", "服务器断开连接");
									handler.sendEmptyMessage(SERVICE_CANCEL);
								}else{
									// Every other frame must be a JSON object; a parse error or a
									// null field throws into the catch below and the frame is
									// dropped.
									try {
										Message msg = new Message();
										Chat chat = new Chat(new JSONObject(message));
										UtilsLog.e("chat", "返回来的agentname"+chat.agentname);
										UserInfo info = mApp.getUserInfo();
										/** 如果是通知,放在NotifiTable表中 */
											if(chat.command.equals("decoration_notice")){
												ChatNotificationDB cn = new ChatNotificationDB();
												cn.setCommand(chat.command);
												cn.setHousetitle(chat.agentname);
												cn.setIsDel(0);
												cn.setMessage(chat.message);
												cn.setMsgContent(chat.msgContent);
												cn.setPurpose(chat.purpose);
												cn.setSendto(chat.sendto);
												cn.setSoufunid(info.soufunid);
												cn.setCreateTime(new Date());
												cn.setMessagetime(chat.messagetime);
												ChatNotificationDbData cndd = new ChatNotificationDbData(ChatService.this);
												cndd.saveNotification(cn);
												if (CurrentNewMessageBoxActivity != null
														&& CurrentNewMessageBoxActivity instanceof NewMessageBoxActivity) {
													((NewMessageBoxActivity) CurrentNewMessageBoxActivity).refresh();
												}else if (CurrentChatIndexActivity != null&& CurrentChatIndexActivity instanceof IndexActivity) {
													((IndexActivity) CurrentChatIndexActivity).refresh();
												}
												notifi(chat);
											}
										if(info.realname.equals(chat.agentname) || info.companyname.equals(chat.agentname)){
											chat.name = "客户："+chat.form.substring(chat.form.length()-4, chat.form.length());
										}
										if("chat".equals(chat.command) || "img".equals(chat.command)
												|| "video".equals(chat.command) || "voice".equals(chat.command)){
											// Chat and media messages update the call state to
											// "3"; those with housetype "qianke" are also stored
											// by insertQK and update the recommendation records.
											chatDbManager.updateCallStateByChat(chat, "3");
											if("qianke".equals(chat.housetype)){
												chatDbManager.insertQK(chat);
												customerRecommendDbManager.updateRecommendForChat(chat);
											}
										}
										// Duplicates, matched by messageid, are dropped before
										// acknowledging; video signalling and guise frames skip
										// both the duplicate check and the queue.
										if(!"repvideo".equals(chat.command) && !"reqvideo".equals(chat.command)
											&& !"handupvideo".equals(chat.command) && !"guiseChat".equals(chat.command)){
											if(contain(chat)){
												return ;
											}
											addToQueue(chat);
										}
										if (chat != null) {
											msg.obj = chat;
											try{
												// The receipt "messageid=<id>" is sent on a new
												// thread so the socket write is not done on the
												// thread that delivered the frame; chats without a
												// messageid are not acknowledged.
												new Thread(new Runnable(){
													@Override
													public void run() {
														if(!StringUtils.isNullOrEmpty(chat.messageid)){
															client.send("messageid="+chat.messageid);
														}
													}
												}).start();
											}catch(Exception e){
											}
											// Commands with no branch leave msg.what at 0, which
											// handleMessage does not route anywhere.
											if ("chatresp".equals(chat.command)) {
												if("0".equals(chat.state)){
													msg.what = COMMAND_RESP;
												}else{
													msg.what = COMMAND_RESP;
												}
											} else if ("chat".equals(chat.command)) {
												msg.what = COMMAND_MESSAGE;
											} else if ("potential".equals(chat.command)) {
												// 潜客消息，按聊天消息处理
												chat.command = "chat";
												chatDbManager.insertQK(chat);
												if(!StringUtils.isNullOrEmpty(chat.msgContent)){
													customerRecommendDbManager.updateRecommendForChat(chat.msgContent);
												}
												chatDbManager.insert(chat);
												msg.what = COMMAND_MESSAGE;
											} else if (
													   "bargaining".equals(chat.command) ||
													   "cs_entrust".equals(chat.command)  ||
													   "cz_entrust".equals(chat.command) ||
													   "qg_entrust".equals(chat.command)
											) {
												chatDbManager.insert(chat);
												msg.what = COMMAND_BARGAINING;
											} else if("comp_msg".equals(chat.command) || "area_msg".equals(chat.command) 
												|| "shop_msg".equals(chat.command) || "solvivo_msg".equals(chat.command)
												|| "short_msg".equals(chat.command)){
												chatDbManager.insert(chat);
												msg.what = MSG_MANAGER;
											}else if("RefreshMsg".equals(chat.command)){
												msg.what = MSG_REFRESH;
											}else if("img".equals(chat.command)){//图片消息
												chat.messagetype = "imgMessage";
												msg.what = COMMAND_MESSAGE;
											}else if("video".equals(chat.command)){//视频消息
												chat.messagetype = "videoMessage";
												// A video payload may carry extra info after the
												// first ";", e.g. "a.mp4;12,34" leaves message
												// "a.mp4" and videoInfo "12,34".
												if(chat.message.contains(";")){
													int position = chat.message.indexOf(";");
													chat.videoInfo = chat.message.substring(position+1);
													chat.message = chat.message.substring(0,position);
												}
												UtilsLog.e(TAGS, "视频的信息chat的message："+chat.message+"视频的位置信息："+chat.videoInfo);
												msg.what = COMMAND_MESSAGE;
											}else if("callAgent".equals(chat.command)){
												chat.falg = "0";
												new ChatDbManager(ChatService.this).insertCall(chat);
												msg.what = COMMAND_CALL_AGENT;
											}else if("voice".equals(chat.command)){//语音
												chat.falg = "0";
												chat.messagetype = "voiceMessage";
												chat.msgContent = chat.message;
												msg.what = COMMAND_MESSAGE;
											}else if("reqvideo".equals(chat.command)){
												Intent intent = new Intent("com.solvivo.home.activity.statio_request_deal").putExtra("chat", chat);
												sendBroadcast(intent);
												return ;
											}else if("repvideo".equals(chat.command)){
												UtilsLog.e(TAGS, "————————————装修帮收到拒绝或者同意消息——————————————"+chat.message);
												// Only a reply containing the refusal word, while
												// stopStatioRequest is false, is stored and
												// broadcast as a hang-up; every repvideo returns
												// without a handler message.
												if(chat.message.contains("拒绝") && !ChatActivity.stopStatioRequest){
													chatDbManager.insert(chat);
													Intent stopIntent = new Intent("com.solvivo.home.activity.handupvideo");
													sendBroadcast(stopIntent);
													ChatActivity.stopStatioRequest = false;
												}
												return;
											}else if("handupvideo".equals(chat.command)){
												UtilsLog.e(TAGS,"————————————装修帮收到挂断消息——————————————");
												chatDbManager.insert(chat);
												Intent stopIntent = new Intent("com.solvivo.home.activity.handupvideo");
												sendBroadcast(stopIntent);
												return ;
											}else if("guiseChat".equals(chat.command)){//伪装消息
												UtilsLog.e(TAGS, "————————————装修帮伪装对方的消息——————————————");
												chatDbManager.insert(chat);
												msg.what = COMMAND_STATIO_GUISE_CHAT;
											} else if("invitegroup".equals(chat.command)
													|| "kick".equals(chat.command)
													|| "exitgroup".equals(chat.command)
													|| "joingroup".equals(chat.command)){
												UtilsLog.e(TAGS, "————————————退群，踢人，加群——————————————");
												msg.what = COMMAND_MESSAGE;
											}
											handler.sendMessage(msg);
										}
									} catch (Exception e) {
										UtilsLog.e(TAGS, "onMessage方法中出现异常"+e.toString());
										e.printStackTrace();
									}
								}
							}

							@Override
							public void onMessage(byte[] data) {
								UtilsLog.e("chat", "==");
							}

							@Override
							public void onDisconnect(int code, String reason) {
								// Both disconnect and error clear isConnect and post CHAT_ERROR,
								// so a single failure path drives reConnect.
								isConnect = false;
								UtilsLog.e("chat", String
										.format("Disconnected! Code: %d Reason: %s",
												code, reason));
								handler.sendEmptyMessage(CHAT_ERROR);
							}

							@Override
							public void onError(Exception error) {
								isConnect = false;
								UtilsLog.e("chat", "Error!" + error);
								handler.sendEmptyMessage(CHAT_ERROR);
							}

						}, extraHeaders);
				client.connect();
			}
		}
	}

	/**
	 * Same guards as initConnect: a closed service, auto-login off, or no user or user id stops
	 * the service instead of connecting.
	 */
	public void init() {
		if(isClose){
			UtilsLog.e("chat", "1111");
			stopSelf();
		}else if (AgentApp.getInstance().getSettingManager().isAutoLogin() == false
				|| AgentApp.getInstance().getUserInfo() == null) {// 自动登陆关闭或者user_info为null
			UtilsLog.e("chat", "2222");
			stopSelf();
		} else {
			UserInfo info = AgentApp.getInstance().getUserInfo();
			if (info == null
					|| StringUtils.isNullOrEmpty(info.soufunid)) {// 该用户没有登陆
				UtilsLog.e("chat", "333");
				stopSelf();
			} else {
				// The "h:" prefix is added here, before the worker thread reads userName.
				userName = "h:"+info.username;
				// The transit request runs on its own thread because AgentApi.getJson does network
				// I/O; its only output is a handler message telling the main thread what happened.
				new Thread(new Runnable() {
					@Override
					public void run() {
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("imei", ChatService.imei);
						map.put("os", "android");
						map.put("agentid", info.soufunid);
						map.put("username", userName);
						UtilsLog.e("userName", "---------"+userName);
						map.put("password", info.password);
						map.put("city", info.cityname);
						map.put("verifycode", info.verifycode);
						map.put("usertype", "home");
						String s ="";
						try {
							// The installed version name goes out with the request; if the package
							// lookup fails, an empty version is sent.
							PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
							s = packageInfo.versionName;
						} catch (PackageManager.NameNotFoundException e1) {
							e1.printStackTrace();
						}
						map.put("version",s );
						try {
							UtilsLog.e("chat", "中转请求==");
							String val = AgentApi.getJson(map);
							UtilsLog.e("chat", "中转返回=="+val);
							chatMessage = new ChatMessage(val);
							UtilsLog.e(TAGS, "wsutl——————————————————————————————"+chatMessage.wsurl);
							if (chatMessage != null
									&& !StringUtils.isNullOrEmpty(chatMessage.wsurl)) {
								// TRANSIT_OK needs a non-empty wsurl; an empty one posts
								// TRANSIT_FAIL and an exception posts TRANSIT_ERROR, and both lead
								// to reConnect.
								handler.sendEmptyMessage(TRANSIT_OK);
							} else {
								handler.sendEmptyMessage(TRANSIT_FAIL);
							}
						} catch (Exception e) {
							UtilsLog.e("chat", "中转返回失败=="+e.getMessage());
							handler.sendEmptyMessage(TRANSIT_ERROR);
						}
					}
				}).start();
			}
		}
	}

	/**
	 * Epoch milliseconds of the last TRANSIT_OK; setDelayed measures the 12-hour reuse window from
	 * it.
	 */
	private long transiTime = 0;

	@Override
	public void onDestroy() {
		super.onDestroy();
		UtilsLog.e("message", "onDestroy在此处关闭的");
		// isClose is set first so any retry still queued on the handler stops the service instead
		// of reconnecting.
		isClose = true;
		onclose();
		unRegisterReceiver();
	}

	/**
	 * Shared close path for onDestroy and the kick; also sets isClose, so it is permanent for this
	 * service instance.
	 */
	public void onclose() {
		UtilsLog.e("chat", "关闭websocket");
		isClose = true;
		if (client != null) {
			try {
				client.disconnect();
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		stopSelf();
	}

	/**
	 * Starts true and is recomputed by MyHandler on each message; wakeLock also sets it true from
	 * its own thread.
	 */
	private boolean isFront = true;
	private String packageName;

	/**
	 * Returns whether the notification should be shown: false when the message box is off; receive
	 * model 0 always shows; any other model hides from 00:00 to 08:00, both ends exclusive, so
	 * 07:59 hides and 08:00 shows.
	 */
	private boolean notice(Notification notification) {
		wakeLock();
		boolean flag = false;
		SettingManager settingManager = AgentApp.getInstance().getSettingManager();
		if (settingManager.isMsgBoxOn()) {
			if (settingManager.getMsgReceiveModel() == 0) {
				flag = true;
			} else {
				flag = true;
				try {
					Date date = new Date();
					long now = date.getTime();
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					String day = sdf.format(date);
					String str = day + " 00:00:00";
					sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					Date begin = sdf.parse(str);
					str = day + " 08:00:00";
					sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					Date end = sdf.parse(str);
					if (begin.getTime() < now && now < end.getTime()) {
						flag = false;
					} else {
						flag = true;
					}
				} catch (Exception e) {
						
				}
			}
		}

		// Sound and vibration map to DEFAULT_ALL, DEFAULT_SOUND or DEFAULT_VIBRATE; with both off,
		// defaults are left unchanged.
		if (settingManager.isMsgSoundOn()
				&& settingManager.isMsgShakeOn()) {
			notification.defaults = Notification.DEFAULT_ALL;
		} else if (settingManager.isMsgSoundOn()
				&& !settingManager.isMsgShakeOn()) {
			notification.defaults = Notification.DEFAULT_SOUND;
		} else if (!settingManager.isMsgSoundOn()
				&& settingManager.isMsgShakeOn()) {
			notification.defaults = Notification.DEFAULT_VIBRATE;
		}
		// 点击后自动清除
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		return flag;
	}

	/**
	 * On a background thread, if the keyguard is up, it holds a bright, screen-waking,
	 * non-reference-counted wake lock for about 2 seconds and then releases it.
	 */
	private void wakeLock() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// 获取锁屏管理器对象
					KeyguardManager m = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
					// 初始化 mWakeLock 对象
					PowerManager.WakeLock mWakeLock = ((PowerManager) getSystemService(POWER_SERVICE))
							.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
									| PowerManager.ACQUIRE_CAUSES_WAKEUP,
									"agent");

					isFront = true;
					if (m.inKeyguardRestrictedInputMode()) {// 判断是否锁频
						// 打开
						mWakeLock.setReferenceCounted(false);
						mWakeLock.acquire();
					}
					try {
						Thread.sleep(2000l);
					} catch (Exception e) {

					}
					// 关闭
					if (mWakeLock != null) {
						if (mWakeLock.isHeld()) {
							mWakeLock.release();
						}
					}
				} catch (Exception e) {

				}
			}
		}).start();
	}

	/**
	 * Captured once when the service object is constructed; notifi, onMessage and logLogin read
	 * user info through it.
	 */
	private AgentApp mApp = AgentApp.getInstance();

	/**
	 * True when IS_PUSH is true and the current time is strictly inside today's stored range; with
	 * "09:00—18:00", 12:00 gives true. A missing or malformed value throws into the catch and
	 * gives false.
	 */
	private boolean isPush() {
		boolean flag = false;
		try {
			String str = sharedPreferences.getString(TIME, null);
			boolean isFlag = sharedPreferences.getBoolean(IS_PUSH, true);
			String[] strs = str.split("—");
			Date date = new Date();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			str = sdf.format(date);
			String timeTemp = str + " " + strs[0];
			sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			Date begin = sdf.parse(timeTemp);
			timeTemp = str + " " + strs[1];
			sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			Date end = sdf.parse(timeTemp);
			if (isFlag && date.getTime() > begin.getTime()
					&& date.getTime() < end.getTime()) {
				flag = true;
			} else {
				flag = false;
			}
		} catch (Exception e) {

		}
		return flag;
	}

	/**
	 * Only logs; the connection is set up in onCreate, so repeated startService calls do not start
	 * new connections.
	 */
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		UtilsLog.e("chat", "service启动");
	}

	private ActivityManager activityManager;

	/**
	 * True when a running process named after the package reports IMPORTANCE_FOREGROUND; a null
	 * process list gives false.
	 */
	private boolean isAppOnForeground() {
		activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		packageName = getPackageName();
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
				.getRunningAppProcesses();
		if (appProcesses == null)
			return false;
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			if (appProcess.processName.equals(packageName)
					&& appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}
	/**
	 * Recent chats used to spot re-delivered frames by messageid; created in onCreate.
	 */
	private Queue<Chat> mQueue = null ; 
	
	/**
	 * Drops the oldest entry once the queue holds more than 10, so it never grows past 11: at 11
	 * entries, poll leaves 10 and offer brings it back to 11.
	 */
	private void addToQueue(Chat c){
		if(null != mQueue && mQueue.size() > 10){
			mQueue.poll();
		}
		mQueue.offer(c);
	}

	/**
	 * Linear scan by messageid; a chat whose messageid is null never counts as a duplicate,
	 * because equals(null) is false.
	 */
	private boolean contain(Chat chat){
		boolean flag = false ;
		if(null == mQueue || mQueue.size() == 0){
			return flag ;
		}
		Iterator<Chat> item = mQueue.iterator();
		Chat ch = null ;
		while(item.hasNext()){
			ch = item.next();
			if(null != ch.messageid && ch.messageid.equals(chat.messageid)){
				return true ;
			}
		}
		return flag ;
	}
	/**
	 * Returns everything after the first colon, so "a:b:c" gives "b:c", unlike the split in the
	 * group path, which gives "b"; null or colon-free input is returned unchanged.
	 */
	public String getChatNameString(String form){
		String str = form;
		if(str!=null && str.contains(":")){
			try {
				str = str.substring(str.indexOf(":") +1);
			} catch (Exception e) {
				e.printStackTrace();
				str="";
			}
		}
		return str;
	}
	
	
	
	/**
	 * Replaced with a fresh list on each initConnect and passed to the WebSocketClient as extra
	 * handshake headers.
	 */
	List<BasicNameValuePair> extraHeaders = new ArrayList<BasicNameValuePair>();

	/**
	 * Reports the kick with a fire-and-forget GET that carries device headers and the user's ids
	 * in the query; the base URL comes from a system property whose default depends on
	 * UtilsLog.isTest, and any exception is swallowed.
	 */
	public void logLogin() {
		try {
			FinalHttp fh = new FinalHttp();
			fh.addHeader("deviceAgentType", "2");
			fh.addHeader("imei", Apn.imei);
			fh.addHeader("version", UtilsLog.version);
			fh.addHeader("phonetype", Apn.model);
			fh.addHeader("osversion", Apn.osVersion);
			String url = "";
			UserInfo info = mApp.getUserInfo();
			if (UtilsLog.isTest) {
				url = System.getProperty("solvivo.server", "http://kicklog.test.example") + "/KickLog.aspx"
						+ "?soufunid="
						+ info.soufunid + "&soufunname="
						+ info.soufunname +"&messagetype=zxbapp";
			} else {
				url = System.getProperty("solvivo.server", "http://kicklog.example") + "/KickLog.aspx" + "?soufunid="
						+ info.soufunid + "&soufunname="
						+ info.soufunname +"&messagetype=zxbapp";
			}
			fh.get(url, new AjaxCallBack<String>() {
				@Override
				public void onLoading(long count, long current) {
					super.onLoading(count, current);
				}

				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
				}
			});
		} catch (Exception e) {
		}
	}
}
