/*
 * Holds the shared constants of the chat module: feature switches, HTTP result and update codes,
 * server URLs, command names exchanged with the IM server, broadcast intent actions, cache
 * directory paths, and preference file and key names. Other classes read them by name; for
 * example, ChatBreak.exitFromServer puts its request name under MWSSAGE_NAME. The URL fields built
 * with System.getProperty are evaluated once, when the interface is initialized, so setting the
 * "solvivo.server" property afterwards does not change them.
 */
package com.solvivo.chat.comment;

public interface ChatConstants {

	public static final String NotifySend_SecretKey = "YOUR_NOTIFY_SECRET_KEY";
	public static final String ENCODE = "UTF-8";

	/**
	 * 为项目添加日志的值，记得改为false
	 */
	public static final boolean isLog = false;
	public static final boolean deault = false;
	/**
	 * These switches are constant booleans, all true, so any code guarded by them is fixed at
	 * build time rather than chosen at run time.
	 */
	public static final boolean isShowNotice = true;
	public static final boolean isShowTixing = true;
	public static final boolean isShowSystemMessage = true;
	public static final boolean isSendCase = true;

	/**
	 * Two type codes are named, NORMAL = 0 and GROUP = 2; the value 1 has no name here, so checks
	 * should compare against these constants rather than against literal numbers.
	 */
	public static final int NORMAL = 0, GROUP = 2;

	/**
	 * 一些常量
	 */
	public static final int CODE_HTTP_START = 100; // 开始
	public static final int CODE_HTTP_SUCCESS = 101; // 正常执行结束
	public static final int CODE_HTTP_FAIL = 102; // 返回值错误

	public static final int CODE_AUTO_UPDATE = 1001; // 自动更新
	public static final int CODE_FORCE_UPDATE = 1002; // 强制更新
	public static final int CODE_MANUAL_UPDATE = 1003; // 手动更新
	public static final int NET_ERROR = 1004;

	/**
	 * URL Address
	 */
	public static final String URL_IM_BASE = "im.example/zxbapp/";
	public static final String URL_IM_HTTP_SCHEME = "http";
	public static final String URL_IM_HTTPS_SCHEME = "https";
	/**
	 * When the "solvivo.server" system property is set, it replaces the default host for this URL
	 * and for the two upload URLs below, so all three then share one host; when it is unset, each
	 * keeps its own default. NOTIFYURL always equals URL_CHAT_HOST plus
	 * URL_CHAT_HISTORY_REMARKS_HOST_PATH, because both use the same property, default and path.
	 */
	public static final String NOTIFYURL = System.getProperty("solvivo.server", "http://chat.example") + "/ClientInterface";
	public static final String IMG_UPLOAD_URL = System.getProperty("solvivo.server", "http://upload.example") + "/http/ChatPhoto";
	public static final String UPLOAD_URL = System.getProperty("solvivo.server", "http://upload.example") + "/http/ChatVideo";

	public static final String appName = "装修帮";

	/**
	 * message type
	 */
	public static final String MESSAGE = "message";

	/**
	 * Type names for picture, voice and video messages; MESSAGE_IMG__OPTION_FAIL is a plain "fail"
	 * marker, not a type name.
	 */
	public static final String MESSAGE_IMG_TYPE = "imgMessage";
	public static final String MESSAGE_VOICE_TYPE = "voiceMessage";
	public static final String MESSAGE_VIDEO_TYPE = "videoMessage";
	public static final String MESSAGE_IMG__OPTION_FAIL = "fail";

	/**
	 * 我的好友的分组名称
	 */
	public static final String GROUPNAME_MYFRIEND = "我的好友";

	/**
	 * intent
	 */
	public static final String REFRESH_IM_GROUP_INTENT_ACTION = "com.solvivo.agent.im.group";

	public static final String REFRESH_CUSTOMERLIST_ACTIVITY_ACTION = "com.solvivo.agent.activity.customerlistactivity";
	public static final String CHANGE_USERINFO_FINISH_CHATACTIVITY = "com.solvivo.agent.activity.chatactivity.finiah";
	public static final String GONE_RIGHT_INTENT_ACTION = "com.solvivo.agent.main.goneright";
	/**
	 * 通知前台，socket连接断开
	 */
	public static final String CHANGE_SOCKET_STATE_ACTION = "com.solvivo.agent.activity.socketstate";
	/**
	 * finish聊天人员选择页面
	 */
	public static final String FINISH_GROUP_LIST_ACTIVITY_ACTION = "com.solvivo.agent.activity.qchatlistactivity";

	public static final String COMMONT_MOD_PASS = "modPassAndNoticeUser";

	/**
	 * commond
	 */
	public static final String COMMONT_BREAK = "break";
	/**
	 * Each of these message commands has a group counterpart with a "group_" prefix, e.g. "img"
	 * and "group_img", "chat" and "group_chat".
	 */
	public static final String COMMONT_IMG = "img";
	public static final String COMMONT_VOICE = "voice";
	public static final String COMMONT_VIDEO = "video";
	public static final String COMMONT_GROUP_IMG = "group_img";
	public static final String COMMONT_GROUP_HOUSE = "group_house";
	public static final String COMMONT_GROUP_VOICE = "group_voice";
	public static final String COMMONT_GROUP_VIDEO = "group_video";
	public static final String COMMONT_GROUP_CHAT = "group_chat";
	public static final String COMMONT_GROUP_CARD = "group_card";
	public static final String COMMONT_NOTICE = "agent_notice";
	public static final String COMMONT_NOTICE_HOME = "decoration_notice";
	public static final String COMMONT_NOTICE_TIXING = "notice";
	public static final String COMMONT_CHAT = "chat";
	public static final String COMMONT_HOUSE = "house";
	public static final String COMMONT_CARD = "card";
	public static final String COMMONT_GUISE_CHAT = "guiseChat";

	/**
	 * These hold the same strings as COMMONT_FRIEND_ADD and COMMONT_FRIEND_DELETE, so either name
	 * matches the same command.
	 */
	public static final String COMMAND_ADDFRIENDS = "addbuddy";
	public static final String COMMAND_DELETEBUDDY = "deletebuddy";

	/**
	 * Request and reply names pair by the suffix "_ret": the reply to "getbuddyV2" is
	 * "getbuddyV2_ret" and the reply to "kick" is "kick_ret". Code that matches a reply must use
	 * the _RET constant, because the request name alone never equals it.
	 */
	public static final String COMMONT_FRIEND_LIST = "getbuddyV2";
	public static final String COMMONT_FRIEND_LIST_RET = "getbuddyV2_ret";
	public static final String COMMONT_FRIEND_ADD = "addbuddy";
	public static final String COMMONT_FRIEND_DELETE = "deletebuddy";
	public static final String COMMONT_FRIEND_MOVE = "movetoteam";
	public static final String COMMONT_TEAM_ADD = "addteam";
	public static final String COMMONT_TEAM_DELETE = "deleteteam";
	public static final String COMMONT_FRIEND_ONLINE = "getonlinestate";
	public static final String COMMONT_GROUP_LIST = "getgrouplist";
	public static final String COMMONT_GROUP_INFO = "getgroupinfo";
	public static final String COMMONT_GROUP_USER_LIST = "groupuserlist";
	public static final String COMMONT_GROUP_CREAT = "creategroup";
	public static final String COMMONT_GROUP_INVITE = "invitegroup";
	public static final String COMMONT_GROUP_MODIFY = "modifygroup";
	public static final String COMMONT_GROUP_KICK = "kick";
	public static final String COMMONT_GROUP_EXITE = "exitgroup";
	public static final String COMMONT_GROUP_INVITE_CREAT = "batchInviteCreate";
	public static final String COMMONT_GROUP_INVITE_BATCH = "batchInvite";
	public static final String COMMONT_FRIEND_ADD_RET = "addbuddy_ret";
	public static final String COMMONT_FRIEND_DELETE_RET = "deletebuddy_ret";
	public static final String COMMONT_FRIEND_MOVE_RET = "movetoteam_ret";
	public static final String COMMONT_TEAM_ADD_RET = "addteam_ret";
	public static final String COMMONT_TEAM_DELETE_RET = "deleteteam_ret";
	public static final String COMMONT_FRIEND_ONLINE_RET = "getonlinestate_ret";
	public static final String COMMONT_GROUP_LIST_RET = "getgrouplist_ret";
	public static final String COMMONT_GROUP_INFO_RET = "getgroupinfo_ret";
	public static final String COMMONT_GROUP_USER_LIST_RET = "groupuserlist_ret";
	public static final String COMMONT_GROUP_CREAT_RET = "creategroup_ret";
	public static final String COMMONT_GROUP_INVITE_RET = "invitegroup_ret";
	public static final String COMMONT_GROUP_MODIFY_RET = "modifygroup_ret";
	public static final String COMMONT_GROUP_DELETE_RET = "deletegroup_ret";
	public static final String COMMONT_GROUP_KICK_RET = "kick_ret";
	public static final String COMMONT_GROUP_EXITE_RET = "exitgroup_ret";
	public static final String COMMONT_GROUP_INVITE_CREAT_RET = "batchInviteCreate_ret";
	public static final String COMMONT_GROUP_INVITE_BATCH_RET = "batchInvite_ret";

	public static final String CHAT_GUISE_INTENT_ACTION = "com.solvivo.home.activity.guise";
	public static final String CHAT_START_STATIO_HOUSE_ACTION = "com.solvivo.home.activity.startvideo";
	public static final String CHAT_HANDUPVIDEO_STATIO_HOUSE_ACTION = "com.solvivo.home.activity.handupvideo";
	public static final String CHAT_HOUSE_STATIO_BACK_DATA = "com.solvivo.home.activity.statiobackdata";
	public static final String CHAT_STATIO_REQUEST_DEAL_ACTION = "com.solvivo.home.activity.statio_request_deal";
	public static final String CHAT_TOAST_COMMAND = "toast";
	public static final String ALREADYSENDNOTIFY_COMMAND = "getNotification";

	/**
	 * Several of these repeat values defined above: INVITEGROUP_COMMAND equals
	 * COMMONT_GROUP_INVITE, EXITGROUP_COMMAND equals COMMONT_GROUP_EXITE, CREATEGROUP_COMMAND
	 * equals COMMONT_GROUP_CREAT, KICK_COMMAND equals COMMONT_GROUP_KICK, and NOTIFICATION_COMMAND
	 * equals COMMONT_NOTICE_HOME. Changing one without its twin makes the two diverge.
	 */
	public static final String JOINGROUP_COMMAND = "joingroup";
	public static final String INVITEGROUP_COMMAND = "invitegroup";
	public static final String EXITGROUP_COMMAND = "exitgroup";
	public static final String CREATEGROUP_COMMAND = "creategroup";
	public static final String KICK_COMMAND = "kick";
	public static final String NOTIFICATION_COMMAND = "decoration_notice";

	/**
	 * 缓存
	 */
	public static final String CACHE_EXPIRES = "$_cache_expires";
	public static final String CACHE_DURATION = "$_cache_duration";
	public static final String CACHE_REQUEST = "$_cache_request";

	/**
	 * Every path starts with "/" and lies under ROOT_DIR_PATH; none includes a storage root, so
	 * each is relative to whatever base directory a caller puts in front of it.
	 */
	public static final String MM_PIC_CACHE_DIR_PATH = "/Solvivo_home/cache/mm_pic_cache";
	/**
	 * Large pictures sit in a subdirectory of MM_PIC_CACHE_DIR_PATH, so removing that directory
	 * recursively removes them too.
	 */
	public static final String MM_PIC_LARGE_CACHE_DIR_PATH = "/Solvivo_home/cache/mm_pic_cache/large";
	public static final String MM_PIC_SAVE_DIR_PATH = "/Solvivo_home/cache/搜房OA";
	public static final String MM_VOICE_CACHE_DIR_PATH = "/Solvivo_home/cache/mm_voice_cache";
	public static final String MM_VIDEO_CACHE_DIR_PATH = "/Solvivo_home/cache/mm_video_cache";
	public static final String MM_PIC_CACHE_PATH = "/Solvivo_home/pic_cache/mm_pic_cache";
	public static final String MM_VIDEO_CACHE_PATH = "/Solvivo_home/video_cache/mm_voice_cache";
	public static final String ROOT_CACHE_DIR_PATH = "/Solvivo_home/cache";
	public static final String ROOT_PIC_PATH = "/Solvivo_home/pic_cache";
	public static final String ROOT_VIDEO_PATH = "/Solvivo_home/video_cache";
	public static final String PIC_CACHE_DIR_PATH = "/Solvivo_home/cache/pic_cache";
	public static final String ROOT_DIR_PATH = "/Solvivo_home";

	public static final int PAGE_SIZE = 20;
	/**
	 * Picture size levels: 1 is small, 2 middle and 3 large, so a larger number means a larger
	 * picture.
	 */
	public static final int PIC_SIZE_SMALL = 1;
	public static final int PIC_SIZE_MIDDLE = 2;
	public static final int PIC_SIZE_LARGE = 3;

	/**
	 * 判断是否更新或者更新是否失败
	 */
	public static final String RECORD_NAME = "updateProgress";
	/**
	 * Keys for update details stored next to RECORD_NAME; APK_FORCE_UPDATE and APK_MANUAL_UPDATE
	 * match by name the CODE_FORCE_UPDATE and CODE_MANUAL_UPDATE codes above.
	 */
	public static final String APK_FORCE_UPDATE = "force_update";
	public static final String APK_MANUAL_UPDATE = "manual_update";
	public static final String APK_HAS_UPDATE = "has_update";
	public static final String APK_UPDATE_URL = "update_url";
	public static final String APK_UPDATE_DESCRIBE = "update_describe";
	public static final String APK_APP_OLD_VERSION = "app_old_version";
	public static final String APK_APP_VERSION = "app_version";
	public static final String APK_APP_SIZE = "app_size";
	public static final String APK_APP_NAME = "app_name";

	public static final String CHANGE_YIQIANG_FANGYUAN_LIST_PROJNAME = "com.solvivo.agent.activity.qiangfangyuansecondactivity.changeproname";
	public static final String CHANGE_DATE_INTENT_ACTION = "com.solvivo.agent.activity.changedate";
	public static final String CHANGE_AGENT_INTENT_ACTION = "com.solvivo.agent.activity.changeagent";
	public static final String CHAT_INTNET_ACTION = "com.solvivo.intent.chat.refreshs";
	public static final String CHAT_INTNET_TONGZHI = "com.solvivo.intent.notifincation.details.home";
	public static final String CHAT_INTNET_SYSTEMMESSAGE = "com.solvivo.intent.notifincation.refresh.home";
	public static final String CHAT_INTNET_TIXING = "com.solvivo.intent.workremind.refresh.home";
	/**
	 * Uses the same property and default as the host of NOTIFYURL; the two path constants below
	 * are meant to be appended to it, e.g. the host plus "/HttpConnection".
	 */
	public static final String URL_CHAT_HOST = System.getProperty("solvivo.server", "http://chat.example");
	public static final String URL_CHAT_HISTORY_REMARKS_HOST_PATH = "/ClientInterface";
	public static final String URL_CHAT_ZHONGZHUAN_HOST_PATH = "/HttpConnection";
	public static final String INTENT_AGENTINFO = "agentInfo";
	public static final String INTENT_ONLINE = "onLine";
	public static final String INTENT_AGENTNAME = "agentName";
	/**
	 * Request key that names the server operation; ChatBreak sends "HttpDisconnect" under it.
	 */
	public static final String MWSSAGE_NAME = "messagename";
	/**
	 * Drawable resource id taken from com.solvivo.home.R, not from the R class of this chat
	 * package.
	 */
	public static final int zx_chaticon = com.solvivo.home.R.drawable.icon;
	/**
	 * Five quick-reply phrases joined by "|"; splitting on that character gives five entries, and
	 * a regex split must escape it, because a bare "|" in a regex matches the empty string.
	 */
	public static final String CHAT_SPEED_CONTENT ="您好，现在方便么？|可以留下您的联系方式么？|我等的花儿都谢了|改日再聊吧，拜拜喽~~|看看肿么样？";
	
	/**
	 * 聊天设置
	 */
	public static final String SP_CHAT_NOTIFY_SETTING = "sp_chat_notify_set";
	/**
	 * Keys inside the SP_CHAT_NOTIFY_SETTING preference file for the notification on/off, wake
	 * lock, sound and vibration settings.
	 */
	public static final String SP_CHAT_NOTIFY_SETTING_OPEN = "open";
	public static final String SP_CHAT_NOTIFY_SETTING_WAKELOCK = "wakelock";
	public static final String SP_CHAT_NOTIFY_SETTING_SOUND = "sound";
	public static final String SP_CHAT_NOTIFY_SETTING_VIBRATE = "vibrate";
}
