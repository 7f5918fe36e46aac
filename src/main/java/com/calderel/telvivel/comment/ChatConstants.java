/*
 * Shared chat constants: setting keys, cache directory paths, broadcast actions, intent extra
 * names, server URLs and protocol command names. Interface fields are implicitly public, static
 * and final, so every value here is fixed once the interface initializes. The URLs built with
 * `System.getProperty` read "solvivo.server" only at that moment.
 */
package com.calderel.telvivel.comment;

public interface ChatConstants {
	public boolean deault = false;
	/**
	 * Names of the notify and prompt-tone settings; a value stored under an old name is not found
	 * if one of these strings changes.
	 */
	public String SP_CHAT_NOTIFY_SETTING = "sp_chat_notify_set";
	public String SP_CHAT_NOTIFY_SETTING_OPEN = "open";
	public String SP_CHAT_NOTIFY_SETTING_SOUND = "sound";
	public String SP_CHAT_NOTIFY_SETTING_VIBRATE = "vibrate";
	public String SP_CHAT_PROMPT_SETTING_SOUND = "prompttone";
	public String SP_CHAT_NOTIFY_SETTING_WAKELOCK = "wakelock";

	/**
	 * Number of items per page.
	 */
	public int PAGE_SIZE = 20;
	/**
	 * Derived paths build on this, so `ROOT_CACHE_DIR_PATH` is "/Chat_imsdk/cache" and the next
	 * line gives "/Chat_imsdk/cache/mm_pic_cache". Paths written as full literals further down do
	 * not follow a change here.
	 */
	public String ROOT_DIR_PATH = "/Chat_imsdk";
	public String ROOT_CACHE_DIR_PATH = ROOT_DIR_PATH + "/cache";

	public String MM_PIC_CACHE_DIR_PATH = ROOT_CACHE_DIR_PATH + "/mm_pic_cache";
	// 首次进入activity时，异步获取用户信息时的intent标记
	public String SYNCH_USERS_ACTIVITY_ACTION = "com.solvivo.agent.activity.synchusers";
	// 聊天界面回退时刷新RecentChat数据标记
	public String REFRESH_IM_GROUP_INTENT_ACTION = "com.solvivo.agent.im.group";

	/**
	 * Action strings for broadcast intents; senders and receivers must use the identical string.
	 */
	public String CHANGE_SOCKET_STATE_ACTION = "com.solvivo.agent.activity.socketstate";

	// 聊天界面结束的标记
	public String CHANGE_USERINFO_FINISH_CHATACTIVITY = "com.solvivo.agent.activity.chatactivity.finiah";

	/**
	 * `INTENT_FROMACTIVITY` is an extra key, and the next two values say which screen opened the
	 * chat.
	 */
	public String INTENT_FROMACTIVITY = "fromActivity";
	public String INTENT_FROMACTIVITY_GROUPDETAIL = "群聊天信息";
	public String INTENT_FROMACTIVITY_FRIENDSLIST = "联系人列表";
	public String INTENT_AGENTNAME = "agentName";
	public String INTENT_ONLINE = "onLine";

	public static final String ENCODE = "UTF-8";

	/**
	 * A full literal, not built from `ROOT_DIR_PATH`.
	 */
	public static final String PIC_CACHE_DIR_PATH = "/Chat_imsdk/cache/pic_cache";

	public static final String BOOT_LOG_PATH = "/Chat_imsdk/log_cache";

	/**
	 * Resolves to "/Chat_imsdk/cache/mm_pic_cache/large".
	 */
	public static final String MM_PIC_LARGE_CACHE_DIR_PATH = MM_PIC_CACHE_DIR_PATH + "/large";

	/**
	 * Resolves to "/Chat_imsdk/cache/ChatOA".
	 */
	public static final String MM_PIC_SAVE_DIR_PATH = ROOT_CACHE_DIR_PATH + "/ChatOA";

	public static final String MM_PIC_CACHE_PATH = "/Chat_imsdk/pic_cache/mm_pic_cache";

	public static final String ROOT_PIC_PATH = "/Chat_imsdk/pic_cache";

	public static final String ROOT_VIDEO_PATH = "/Chat_imsdk/video_cache";

	public static final String MM_VIDEO_CACHE_PATH = "/Chat_imsdk/video_cache/mm_voice_cache";

	/**
	 * Resolves to "/Chat_imsdk/cache/mm_voice_cache"; the next line likewise gives
	 * ".../cache/mm_video_cache".
	 */
	public static final String MM_VOICE_CACHE_DIR_PATH = ROOT_CACHE_DIR_PATH + "/mm_voice_cache";

	public static final String MM_VIDEO_CACHE_DIR_PATH = ROOT_CACHE_DIR_PATH + "/mm_video_cache";

	// 看楼团群组没有默认为 我的好友
	public static final String GROUPNAME_MYFRIEND = "我的好友";

	/**
	 * Although not declared final, this interface field is implicitly final, so it stays true at
	 * runtime.
	 */
	public static boolean isLog = true;
	public static final boolean isLogCatch = true;

	public static final Boolean isCanScroll = false;

	/**
	 * Host and path without a scheme; a scheme constant from the next two lines is put in front.
	 */
	public String URL_IM_BASE = "trains.example/zxbapp/";
	public String URL_IM_HTTPS_SCHEME = "https";
	public String URL_IM_HTTP_SCHEME = "http";
	/**
	 * Three quick-reply phrases separated by '|'. Splitting them with `String.split` needs an
	 * escaped "\\|", since a bare '|' is regex alternation.
	 */
	public String CHAT_SPEED_CONTENT = "您好，现在方便么？|可以留下您的联系方式么？|您的心理价位是多少？喜欢几居呢？";

	/**
	 * When "solvivo.server" is set, its value replaces the default host, but "/http/ChatPhoto" is
	 * still appended. The same property drives the other upload URL, the log URL, `URL_CHAT_HOST`
	 * and `NOTIFYURL`, so setting it points all of them at one host.
	 */
	public String IMG_UPLOAD_URL = System.getProperty("solvivo.server", URL_IM_HTTP_SCHEME
			+ "://upload.example") + "/http/ChatPhoto";

	public String UPLOAD_URL = System.getProperty("solvivo.server", URL_IM_HTTP_SCHEME
			+ "://upload.example") + "/http/ChatVideo";
	/**
	 * Upload kind codes: pictures and voice share 1, video is 2.
	 */
	public static final int UPLOAD_PIC_VOICE = 1;
	public static final int UPLOAD_VIDEO = 2;

	public String URL_SUBMIT_LOG_DB_URL = System.getProperty("solvivo.server", "http://chat.example") + "/ClientInterface";

	/**
	 * Type markers for text, image, video and voice messages.
	 */
	public String MESSAGE = "message";

	/**
	 * 收到图片后
	 */
	public String MESSAGE_IMG_TYPE = "imgMessage";

	/**
	 * 收到图片后发送词条命令的状态
	 */
	public String MESSAGE_IMG__OPTION_FAIL = "fail";

	/**
	 * 收到视频后
	 */
	public String MESSAGE_VIDEO_TYPE = "videoMessage";

	/**
	 * 收到语音后
	 */
	public String MESSAGE_VOICE_TYPE = "voiceMessage";
	/**
	 * 收到群消息的反馈
	 */
	public static final String COMMONT_GROUP_EXITE_RET = "exitgroup_ret";
	/**
	 * Protocol command names. Many commands have a matching name ending in "_ret" for the server's
	 * reply, such as "joingroup" and "joingroup_ret".
	 */
	public static final String COMMONT_GROUP_JOIN_RET = "joingroup_ret";
	public static final String COMMONT_GROUP_JOIN = "joingroup";
	public static final String COMMONT_GROUP_VOICE = "group_voice";
	public static final String COMMONT_GROUP_VIDEO = "group_video";
	public static final String COMMONT_GROUP_IMG = "group_img";
	public static final String COMMONT_GROUP_CHAT = "group_chat";

	/**
	 * 小图通知消息
	 */
	public static final String COMMONT_NOTICE = "agent_notice";

	/**
	 * 心跳
	 */
	public static final String COMMONT_PORTRAIT = "portrait";

	/**
	 * 聊天
	 */

	public static final String COMMONT_CHAT = "chat";

	/**
	 * 图片推送
	 */
	public static final String COMMONT_IMG = "img";

	/**
	 * 语音推送
	 */
	public static final String COMMONT_VOICE = "voice";

	/**
	 * 视频推送
	 */
	public static final String COMMONT_VIDEO = "video";

	/**
	 * 地图推送
	 */
	public static final String COMMONT_MAP = "location";

	/**
	 * Buddy commands; add and delete each pair with a "_ret" reply name.
	 */
	public static final String COMMONT_FRIEND_ADD = "addbuddy";

	/**
	 * 添加订阅用户返回结果
	 */
	public static final String COMMONT_FRIEND_ADD_RET = "addbuddy_ret";

	/**
	 * 删除订阅用户
	 */
	public static final String COMMONT_FRIEND_DELETE = "deletebuddy";

	/**
	 * 删除订阅用户返回结果
	 */
	public static final String COMMONT_FRIEND_DELETE_RET = "deletebuddy_ret";

	public static final String COMMONT_PORTRAIT_RET = "portrait_ret";

	/**
	 * 获取订阅用户列表 （包含标记）
	 */
	public static final String COMMONT_FRIEND_LIST = "getbuddyV2";

	/**
	 * 获取在线状态
	 */
	public static final String COMMONT_FRIEND_ONLINE = "getonlinestate";

	/**
	 * 讲好友转移到群组
	 */
	public static final String COMMONT_FRIEND_MOVE = "movetoteam";

	/**
	 * 讲好友转移到群组返回结果
	 */
	public static final String COMMONT_FRIEND_MOVE_RET = "movetoteam_ret";

	/**
	 * 群组创建
	 */
	public static final String COMMONT_GROUP_CREAT = "creategroup";

	/**
	 * 群组创建返回
	 */
	public static final String COMMONT_GROUP_CREAT_RET = "creategroup_ret";

	public static final String COMMONT_GROUP_DELETE_RET = "deletegroup_ret";

	/**
	 * 群组邀请
	 */
	public static final String COMMONT_GROUP_INVITE = "invitegroup";

	/**
	 * 群组邀请返回
	 */
	public static final String COMMONT_GROUP_INVITE_RET = "invitegroup_ret";

	/**
	 * Path fragments appended to a host such as `URL_CHAT_HOST`.
	 */
	public static final String URL_CHAT_HISTORY_REMARKS_HOST_PATH = "/ClientInterface";

	/**
	 * 看楼团前缀
	 */
	public static final String URL_CHAT_ZHONGZHUAN_HOST_PATH = "/HttpConnection";

	/**
	 * 看楼团前缀
	 */
	public static final String URL_APP_SDK_SERVELT_PATH = "/AppSdkServelt";

	public static final String URL_CHAT_GROUPFLAG_HOST_PATH = "/Interface";

	/**
	 * 批量获取用户信息
	 */
	public static final String URL_CHAT_MASSUSERS_INFO_HOST_PATH = "/GetUserInfoByUsername.api";

	/**
	 * 解析
	 */
	public String URL_CHAT_HOST = System.getProperty("solvivo.server", "http://chat.example");

	/**
	 * Built from `URL_CHAT_HOST` at initialization, so it follows the "solvivo.server" property
	 * too.
	 */
	public String URL_CHAT_PARSE_URL = URL_CHAT_HOST
			+ "/OpenInterface";

	public String URL_CHAT_PARSE_COMMAND = "parserHtml";

	/**
	 * 群组推荐--文案通知
	 */
	public static final String COMMONT_REPLY_NOTICE = "replyNotice";

	/**
	 * 群组推荐--文案通知
	 */
	public static final String COMMONT_REPLY_NOTICE_RET = "replyNotice_ret";

	public static final String COMMONT_GROUP_BATCHCHAT = "group_batchchat";

	/**
	 * Group and history command names, compared as exact, case-sensitive strings.
	 */
	public static final String COMMONT_RECENTCHATHISTORY = "getRecentChatHistory";

	public static final String COMMONT_GROUP_MAP = "group_location";

	public static final String COMMONT_GROUP_USER_LIST = "getgroupuserlistv2";

	public static final String COMMONT_GROUP_USER_LIST_RET = "getgroupuserlistv2_ret";

	public static final String COMMONT_GROUP_LIST = "getgrouplist";

	public static final String COMMONT_GROUP_INFO = "getgroupinfo";

	public static final String COMMONT_GROUP_MODIFY = "modifygroup";

	public static final String COMMONT_GROUP_MODIFY_RET = "modifygroup_ret";

	public static final String COMMONT_GROUP_EXITE = "exitgroup";

	/**
	 * 踢人功能
	 */
	public static final String COMMONT_GROUP_KICK = "kick";

	public static final String COMMONT_GROUP_KICK_RET = "kick_ret";

	/**
	 * 群发
	 */
	public static final String COMMONT_BATCHCHAT = "batchchat";

	/**
	 * 群邀请优化接口
	 */
	public static final String COMMONT_GROUP_INVITE_CREAT = "batchInviteCreate";

	/**
	 * 群邀请优化接口
	 */
	public static final String COMMONT_GROUP_INVITE_CREAT_RET = "batchInviteCreate_ret";

	public static final String COMMONT_GROUP_INVITE_BATCH = "batchInvite";

	/**
	 * 群邀请优化接口
	 */
	public static final String COMMONT_GROUP_INVITE_BATCH_RET = "batchInvite_ret";

	public static final String COMMONT_REPORT = "report";

	public static final String COMMONT_REPORT_RET = "report_ret";

	/**
	 * Names for a server-side kick and a connection break.
	 */
	public static final String COMMONT_SYSKICK = "sysKickOutV2";

	public static final String COMMONT_BREAK = "break";

	/**
	 * 提交日志
	 */
	public static final String SUBMIT_LOG = "log";

	/**
	 * 提交日志返回
	 */
	public static final String SUBMIT_LOG_RET = "submitLog_ret";


	public static final String COMMONT_GROUP_FLAG = "setGroupFlag";

	public static final String COMMONT_GROUP_FLAG_RET = "setGroupFlag_ret";

	/**
	 * Batch kick request and reply names.
	 */
	public static final String COMMONT_GROUP_BATCH_KICK = "batchkickV2";

	public static final String COMMONT_GROUP_BATCH_KICK_RET = "batchkickV2_ret";


	public static final String ALREADYSENDNOTIFY_COMMAND = "getNotification";


	public static final String NotifySend_SecretKey = "YOUR_NOTIFY_SECRET_KEY";

	/**
	 * Uses the same "solvivo.server" override as `URL_CHAT_HOST`, with the same default host and
	 * the "/ClientInterface" path.
	 */
	public static final String NOTIFYURL = System.getProperty("solvivo.server", "http://chat.example") + "/ClientInterface";

	public static final String COMMONT_FORBIDDEN = "forbidden";


	/**
	 * The last command name; like the others, it must match the server's spelling exactly.
	 */
	public static final String COMMONT_MOD_PASS = "modPassAndNoticeUser";
}
