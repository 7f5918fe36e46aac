package com.calderel.telvivel.comment.manage;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.calderel.telvivel.activity.ChatActivity;
import com.calderel.telvivel.chatmanager.tools.Tools;
import com.calderel.telvivel.comment.ChatConstants;
import com.calderel.telvivel.comment.SettingNotityManager;
import com.calderel.telvivel.comment.manage.net.ChatHttpApi;
import com.calderel.telvivel.comment.ChatInit;
import com.solvivo.telvivel.entity.RemarksNameInfo;
import com.calderel.telvivel.manager.ChatDbManager;
import com.calderel.telvivel.service.TelviVel_ChatService;
import com.calderel.telvivel.utils.TelviVelStringUtils;
import com.calderel.zxchatinterfaces.external.ChatInterFaces;
import com.calderel.zxchatinterfaces.external.ChatInterFacesByCommand;
import com.calderel.zxchatinterfaces.external.ChatInterFacesBySocketAndHttp;
import com.calderel.zxchatinterfaces.external.ChatInterFacesByView;
import com.calderel.zxchatinterfaces.external.ChatInterfacesByActivityStyle;
import com.calderel.zxchatinterfaces.external.TelviVelConfigs;
import com.calderel.zxchatinterfaces.observable.ChatSendCallBackManager;
import com.calderel.zxchatz.command.Command;
import com.calderel.zxchatz.command.CommandRecommendGroup;
import com.calderel.zxchatz.command.CommandTips;
import com.calderel.zxchatz.command.CommandTransMore;
import com.calderel.zxchatz.command.CommandZChat;
import com.calderel.zxchatz.command.CommandZImg;
import com.calderel.zxchatz.command.CommandZMap;
import com.calderel.zxchatz.command.CommandZMiddle;
import com.calderel.zxchatz.command.CommandZVideo;
import com.calderel.zxchatz.command.CommandZVoice;
import com.solvivo.chat.comment.bean.SettingNotityBean;
import com.solvivo.chat.comment.manage.ChatMessageManager;
import com.valdezo.socket.respone.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;

/**
 * The chat library's one entry point for J and HC: the host app's interfaces and the settings made
 * of them, the registered message commands, the chat service and its socket, the chat database and
 * the observers the screens listen to.
 */
public class ChatManager implements ChatConstants {

	public static String imei;
	public static String version = "";
	public static float screenHeight;
	public static float screenWidth;
	public static float density;

	/** The action of ChatActivity's intent filter, opened from a chat notification. */
	public static final String CHAT_INTENT_ACTION = "com.calderel.telvivel.action.CHAT";

	private static ChatManager instance;

	/** The message commands, the built-in ones first, then the host app's (CreateInterFaces). */
	public List<Command> commandList = new ArrayList<Command>();

	private Context context;
	private ChatInterFaces chatInterFaces;
	private ChatInterFacesByCommand chatInterFacesByCommand;
	private ChatInterFacesBySocketAndHttp chatInterFacesBySocketAndHttp;
	private ChatInterFacesByView chatInterFacesByView;
	private ChatInterfacesByActivityStyle activityStyle;
	private final TelviVelConfigs chatConfigs = new TelviVelConfigs();
	private ArrayList<HashMap<String, Object>> addressListHeaderItem = new ArrayList<HashMap<String, Object>>();

	private TelviVel_ChatService chatService;
	private ChatActivity chatActivity;
	private ChatDbManager chatDbManager;
	private ChatSendCallBackManager chatSendCallBackManager;
	private ChatMessageManager chatMsgManager;
	private ChatNetManager chatNetManager;
	private EventBus eBus;

	/** Replies matched by the plain "messagekey=" receipt. */
	String one = "chatsend,deletebuddy,deleteteam";
	/** Replies matched by their own "<command>_ret". */
	String two = "creategroup,invitegroup,modifygroup,groupinfo,groupuserlist,grouplist,addbuddy,getbuddy,getonlinestate,addteam,deletegroup,batchInviteCreate,batchInvite,getgrouplist,getgroupinfo,getgroupuserlist,exitgroup,kick,batchkickV2,joingroup,movetoteam,chat_history,getbuddyV2";

	public static ChatManager getInstance() {
		if (instance == null) {
			instance = new ChatManager();
			// The built-in commands, until the host app adds its own
			instance.CreateInterFaces(null);
		}
		return instance;
	}

	/**
	 * 初始化IM：屏幕、设备号、版本、数据库
	 */
	public void init(Context ctx) {
		this.context = ctx.getApplicationContext();
		DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
		density = dm.density;
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		try {
			TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
			imei = tm.getDeviceId();
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			version = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		chatDbManager = new ChatDbManager(context);
		// the app starts afresh: the built-in commands and no header rows until the host app adds its own
		CreateInterFaces(null);
		addressListHeaderItem = new ArrayList<HashMap<String, Object>>();
	}

	/** The application context (from init, else from the host app's interface). */
	public Context getContext() {
		if (context == null && chatInterFaces != null) {
			context = chatInterFaces.getApplication();
		}
		return context;
	}

	/**
	 * The built-in commands plus the host app's own ones.
	 */
	public void CreateInterFaces(List<Command> commands) {
		List<Command> list = new ArrayList<Command>();
		list.add(new CommandZChat());
		list.add(new CommandZImg());
		list.add(new CommandZVoice());
		list.add(new CommandZVideo());
		list.add(new CommandZMap());
		list.add(new CommandZMiddle());
		list.add(new CommandTips());
		list.add(new CommandTransMore());
		list.add(new CommandRecommendGroup());
		if (commands != null) {
			list.addAll(commands);
		}
		commandList = list;
	}

	// ------------------------------------------------------------ host app interfaces

	public void setChatInterFaces(ChatInterFaces chatInterFaces) {
		this.chatInterFaces = chatInterFaces;
		if (context == null && chatInterFaces != null) {
			context = chatInterFaces.getApplication();
		}
	}

	public ChatInterFaces getChatInterFaces() {
		return chatInterFaces;
	}

	public void setChatInterFacesByCommand(ChatInterFacesByCommand chatInterFacesByCommand) {
		this.chatInterFacesByCommand = chatInterFacesByCommand;
	}

	public ChatInterFacesByCommand getChatInterFacesByCommand() {
		return chatInterFacesByCommand;
	}

	public void setChatInterFacesBySocketAndHttp(ChatInterFacesBySocketAndHttp chatInterFacesBySocketAndHttp) {
		this.chatInterFacesBySocketAndHttp = chatInterFacesBySocketAndHttp;
	}

	public ChatInterFacesBySocketAndHttp getChatInterFacesBySocketAndHttp() {
		return chatInterFacesBySocketAndHttp;
	}

	public void setChatInterFacesByView(ChatInterFacesByView chatInterFacesByView) {
		this.chatInterFacesByView = chatInterFacesByView;
	}

	public ChatInterFacesByView getChatInterFacesByView() {
		return chatInterFacesByView;
	}

	public void setActivityStyle(ChatInterfacesByActivityStyle activityStyle) {
		this.activityStyle = activityStyle;
	}

	public ChatInterfacesByActivityStyle getActivityStyle() {
		return activityStyle;
	}

	/**
	 * The settings the chat reads, taken afresh from the host app's interfaces.
	 */
	public TelviVelConfigs getChatConfigs() {
		if (chatInterFaces != null) {
			chatConfigs.setAppName(chatInterFaces.getAppName());
			chatConfigs.setTelviVelUserInfo(chatInterFaces.getUserInfo());
		}
		if (activityStyle != null) {
			chatConfigs.setIsChenJinStyle(activityStyle.IsSetChenJinStyle())
					.setChenJinTextColor(activityStyle.getChenJinTextColor())
					.setActivityChenJinStyle(activityStyle.getActivityChenJinStyle())
					.setBreakActivity(activityStyle.getBreakActivity())
					.setChatAddFriendBySearchActivity(activityStyle.getChatAddFriendBySearchActivity())
					.setNotificationActivity(activityStyle.getNotificationActivity())
					.setTongShiListActivity(activityStyle.getTongShiListActivity())
					.setChatUserDetailActivity(activityStyle.getChatUserDetailActivity())
					.setAppActivityPackage(activityStyle.getAppActivityPackage());
		}
		if (chatInterFacesByView != null) {
			chatConfigs.setLoading_pic(chatInterFacesByView.getloading_pic())
					.setLoading_error(chatInterFacesByView.getloading_error())
					.setChatIcon(chatInterFacesByView.getChatIcon())
					.setSmallIcon(chatInterFacesByView.getSmallIcon())
					.setTitleBarBackgroundColor(chatInterFacesByView.getTitleBarBackgroundColor())
					.setBaseActivityColor(chatInterFacesByView.getBaseActivityColor());
		}
		if (chatInterFacesBySocketAndHttp != null) {
			chatConfigs.setHttpHeaders(chatInterFacesBySocketAndHttp.getHttpHeaders())
					.setImUserType(chatInterFacesBySocketAndHttp.imUserType())
					.setImUserTypePref(chatInterFacesBySocketAndHttp.imUserTypePref());
		}
		if (chatInterFacesByCommand != null) {
			chatConfigs.setChatCommandOther(chatInterFacesByCommand.getChatCommandOther());
		}
		if (chatConfigs.getChatIntentAction() == null) {
			// The action a chat notification opens ChatActivity with (ChatActivity's intent filter)
			chatConfigs.setChatIntentAction(CHAT_INTENT_ACTION);
		}
		return chatConfigs;
	}

	public void setAddressListHeaderItem(ArrayList<HashMap<String, Object>> addressListHeaderItem) {
		this.addressListHeaderItem = addressListHeaderItem;
	}

	public ArrayList<HashMap<String, Object>> getAddressListHeaderItem() {
		return addressListHeaderItem;
	}

	// ------------------------------------------------------------ service and socket

	public void startChatService(Context ctx) {
		if (context == null) {
			context = ctx.getApplicationContext();
		}
		ctx.startService(new Intent(ctx, TelviVel_ChatService.class));
	}

	public void stopChatService(Context ctx) {
		ctx.stopService(new Intent(ctx, TelviVel_ChatService.class));
	}

	public void setChatService(TelviVel_ChatService chatService) {
		this.chatService = chatService;
	}

	public TelviVel_ChatService getChatService() {
		return chatService;
	}

	/**
	 * Sends one message over the chat socket; false when the socket is not connected.
	 */
	public boolean sendSocketMessage(String json, String command) {
		if (chatService == null || chatService.client == null || !chatService.client.getConnectState()) {
			return false;
		}
		try {
			chatService.client.send(json);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public boolean sendSocketMessage(HashMap<String, String> map, String command) {
		return sendSocketMessage(Tools.getJsonForMap(map), command);
	}

	public boolean sendSocketMessage(HashMap<String, String> map) {
		return sendSocketMessage(map, map.get("command"));
	}

	public EventBus geteBus() {
		if (null == eBus) {
			eBus = new EventBus(one, two);
		}
		return eBus;
	}

	// ------------------------------------------------------------ managers

	public ChatDbManager getChatDbManager() {
		if (chatDbManager == null) {
			chatDbManager = new ChatDbManager(getContext());
		}
		return chatDbManager;
	}

	public boolean isFail(String messageKey) {
		return getChatDbManager().isFail(messageKey);
	}

	public ChatSendCallBackManager getChatSendCallBackManager() {
		if (chatSendCallBackManager == null) {
			chatSendCallBackManager = new ChatSendCallBackManager(getContext());
		}
		return chatSendCallBackManager;
	}

	public ChatMessageManager getChatMsgManager() {
		if (null == chatMsgManager)
			chatMsgManager = new ChatMessageManager();
		return chatMsgManager;
	}

	/** Socket state for the chat lists: 0 connecting, 1 connected, 2 failed. */
	public ChatNetManager getChatNetManager() {
		if (null == chatNetManager)
			chatNetManager = new ChatNetManager();
		return chatNetManager;
	}

	public ChatActivity getChatActivity() {
		return chatActivity;
	}

	public void setChatActivity(ChatActivity chatActivity) {
		this.chatActivity = chatActivity;
	}

	public SettingNotityBean getSettingNotityManager() {
		return SettingNotityManager.getInstance().getSettingNotityManager();
	}

	public void setSettingNotityManager(SettingNotityBean settingNotityBean) {
		SettingNotityManager.getInstance().setSettingNotityManager(settingNotityBean);
	}

	/**
	 * Sets the remark name of a contact on the chat server (command setRemark; an empty remark
	 * clears it and is sent as "NULL").
	 */
	public RemarksNameInfo setRemarkName(String imUserName, String remarkName) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("command", "setRemark");
		map.put("friend", imUserName);
		boolean empty = TelviVelStringUtils.isNullOrEmpty(remarkName);
		map.put("remark", empty ? "NULL" : remarkName);
		map.put("sign", TelviVelStringUtils.getMD5Str("command=setRemark" + "friend=" + imUserName + "remark="
				+ (empty ? "" : remarkName) + ChatInit.publickey + "SIGN_KEY_PLACEHOLDER"));
		map.put("im_username", ChatInit.getImusername());
		return ChatHttpApi.getRemarksUpdateInfo(map);
	}

	/** Observable of the socket state (an Integer). */
	public static class ChatNetManager extends Observable {
		@Override
		public void notifyObservers(Object data) {
			setChanged();
			super.notifyObservers(data);
		}
	}
}
