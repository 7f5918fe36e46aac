/*
 * Holds app-wide constants as implicitly public static final interface fields: storage and request
 * keys, chat command and message-type strings, integer request and result codes, local cache
 * paths, database names and server URLs. Each URL field reads the solvivo.server system property
 * once, when the interface is first initialized. For the payment pages, UtilsLog.isdefault chooses
 * the test or the live default host, but a set property replaces both defaults. Values are plain
 * literals, so two constants meant to be told apart must not share a value.
 */
package com.solvivo.home;

import com.solvivo.home.utils.UtilsLog;

public interface AgentConstants {
	String APP_NAME = "Android_home";
	String APP_VERSION = "appversion";
	String ENTRANCE_ZXB = System.getProperty("solvivo.server", "http://m.homeapp.example") + "/appspread.d?m=entrance_zxb";
	String SWEEPERWEIMA_ZXB = System.getProperty("solvivo.server", "http://m.homeapp.example") + "/appspread.d?m=sweeperweima_zxb";


	//============================= Cache相关关键字 =============================//
	String CACHE_DURATION = "$_cache_duration";
	String CACHE_REQUEST = "$_cache_request";
	String CACHE_EXPIRES = "$_cache_expires";
	//============================= Cache相关关键字 =============================//
	String LOGIN = "login";
	String REGISTER = "register";
	String RESET = "reset";

	String LastRefreshTime = "LastRefreshTime";
	String REFRESH_MSG = "RefreshMsg";
	String LastTime_Order = "LastTime_Order";
	String LastTime_Bid = "LastTime_Bid";
	String SOLVIVO_MSG = "solvivo_msg";
	String SHORT_MSG = "short_msg";
	String COMP_MSG = "comp_msg";
	String AREA_MSG = "area_msg";
	String SHOP_MSG = "shop_msg";
	String MESSAGE = "message";
	/**
	 * Its value equals the messagename key that request maps, such as those built in
	 * AddClientActivity, use to name the server operation.
	 */
	String MWSSAGE_NAME = "messagename";

	String AGENT_USER_INFO = "agent_user_info";
	String AGENT_BIND_INFO = "agent_bind_info";
	String CUSTOMER_PASSWORD = "customer_password";
	String FROM="from";

	String COMMONT_CALL = "callAgent";
	String COMMONT_BREAK = "break";
	String COMMONT_QIANKE = "potential";
	String COMMONT_BARGAINING = "bargaining";
	String COMMONT_CZ = "cz_entrust";
	String COMMONT_CS = "cs_entrust";
	String COMMONT_QG = "qg_entrust";
	String COMMONT_CHAT = "chat";
	String COMMONT_GROUP_CHAT = "group_chat";
	String COMMONT_VOICE = "voice";
	String COMMONT_VIDEO = "video";
	String COMMONT_IMG = "img";
	int SELECT_CITY = 1;

	String TAG_CZ = "cz";
	String TAG_CS = "cs";

	String MESSAGE_VIDEO_TYPE = "videoMessage";
	String MESSAGE_IMG_TYPE = "imgMessage";
	String MESSAGE_VOICE_TYPE = "voiceMessage";
	String MESSAGE_IMG__OPTION_FAIL = "fail";

	String CREATEGROUP_COMMAND = "creategroup";
	String JOINGROUP_COMMAND = "joingroup";
	String INVITEGROUP_COMMAND = "invitegroup";
	String EXITGROUP_COMMAND = "exitgroup";
	String KICK_COMMAND = "kick";
	String CLIENT_NOTICE_COMMAND = "client_notice";
	String NOTIFICATION_COMMAND = "decoration_notice";
	String CHAT_TOAST_COMMAND = "toast";
	/**
	 * Intent action strings; a sender and its receiver only match when they use the identical
	 * value.
	 */
	String CHAT_START_STATIO_HOUSE_ACTION = "com.solvivo.home.activity.startvideo";
	String CHAT_STATIO_REQUEST_DEAL_ACTION = "com.solvivo.home.activity.statio_request_deal";
	String CHAT_HANDUPVIDEO_STATIO_HOUSE_ACTION = "com.solvivo.home.activity.handupvideo";
	String CHAT_HOUSE_STATIO_BACK_DATA = "com.solvivo.home.activity.statiobackdata";
	String CHAT_GUISE_INTENT_ACTION = "com.solvivo.home.activity.guise";
	String COMMONT_REQVIDEO = "reqvideo";
	String COMMONT_REPVIDEO = "repvideo";
	String COMMONT_HANDUPVIDEO = "handupvideo";
	String COMMONT_GUISE_CHAT = "guiseChat";
	/**
	 * Both branches read the same property, so UtilsLog.isdefault only changes the fallback host;
	 * the URL ends with an empty city= parameter for a city value to follow, and the next two
	 * fields work the same way.
	 */
	String TIXIAN = UtilsLog.isdefault ? System.getProperty("solvivo.server", "https://payment.test.homeapp.example") + "/m/withdraw.html?From=zxb&city="
			: System.getProperty("solvivo.server", "https://payment.homeapp.example") + "/m/withdraw.html?From=zxb&city=";
	String ADD_YINHANGKA = UtilsLog.isdefault ? System.getProperty("solvivo.server", "https://payment.test.homeapp.example") + "/m/bankcardadd.html?From=zxb&city="
			: System.getProperty("solvivo.server", "https://payment.homeapp.example") + "/m/bankcardadd.html?From=zxb&city=";
	String YINHANGKA_MANAGE = UtilsLog.isdefault ? System.getProperty("solvivo.server", "https://payment.test.homeapp.example") + "/m/bankcardcontrol.html?From=zxb&city="
			: System.getProperty("solvivo.server", "https://payment.homeapp.example") + "/m/bankcardcontrol.html?From=zxb&city=";
	String DefaultMessage2 = "您好，我在本平台收到您的装修需求，为您提供一套装修案例参考，期待您的回复。";
	String DefaultMessage3 = "您好，我是您的施工工长，目前装修施工进度已竣工，请您在资金保障申请中进行竣工确认，以便解冻装修款，谢谢";
	/**
	 * Boxed Integer rather than int, so compare it with equals or unbox it, since == between two
	 * Integer objects compares references.
	 */
	Integer PAGE_SIZE = 20;
	int NORMAL = 0;
	/**
	 * Same value as BACK_HOUSE_INPUT_FACILITY, so the two cannot both be case labels in one
	 * switch.
	 */
	int IMPORT_CUSTOMER = 100;// 导入客户
	int SELECT_DIS_COMERA = 2;// 完工照片
	int SELECT_COMERA = 3;// 竣工照片
	String X = "x";
	String Y = "y";

	// 添加客户
	int CUSTOMER_SELECT_CITY = 101;
	/**
	 * CUSTOMER_SELECT_CITY through CUSTOMER_SELECT_DIS_CLIENTNAME (101 to 104) reuse the values of
	 * CHOOSE_COMERA, CHOOSE_ALBUM, CODE_SET_PHOTO and CODE_SWITCH_CITY, so such pairs cannot share
	 * one switch either.
	 */
	int CUSTOMER_SELECT_DIS_COMERA = 102;
	int CUSTOMER_SELECT_DIS_PROJNAME = 103;
	int CUSTOMER_SELECT_DIS_CLIENTNAME = 104;
	String MM_VOICE_CACHE_DIR_PATH = "/Solvivo_home/cache/mm_voice_cache";
	String PREFERENCE_DB = "preference_setting.db";
	String PREFERENCE_TABLE = "preference_select";

	String DATABASE_CITY = "soufunhome_city.db";
	int DATABASE_VERSION_CITY = 1;
	String DATABASE_PROVINCE = "soufunhome_province.db";
	int DATABASE_VERSION__PROVINCE = 1;
	String APK_UPDATE_URL = "update_url";
	String APK_APP_SIZE = "app_size";
	String APK_APP_NAME = "app_name";
	String APK_UPDATE_DESCRIBE = "update_describe";
	String APK_HAS_UPDATE = "has_update";
	String APK_APP_OLD_VERSION = "app_old_version";
	String APK_MANUAL_UPDATE = "manual_update";
	String APK_NAME = "apk_name";
	/**
	 * APK_APP_VERSION ("app_version") and APP_VERSION ("appversion") differ only by the underscore
	 * and are distinct keys.
	 */
	String APK_APP_VERSION = "app_version";
	String APK_FORCE_UPDATE = "force_update";
	String UPDATE_APK_PATH = "update_apk_path";
	int CODE_SET_PHOTO = 103;// 设置头像
	int CODE_SWITCH_CITY = 104;// 切换城市
	int CODE_FOR_COMMUNITY = 105;// 装修图片
	int CODE_USER_EDIT = 99;// 修改信息

	/**
	 * These four codes, 1001 to 1004, use values that no other code here uses.
	 */
	int CODE_AUTO_UPDATE = 1001; // 自动更新
	int CODE_FORCE_UPDATE = 1002; // 强制更新
	int CODE_MANUAL_UPDATE = 1003; // 手动更新
	int NET_ERROR = 1004; // 网络异常
	int CODE_HOUSE_MRG_OPERATE = 3000;// 修改房源管理
	int CODE_HOUSE_MRG_OPERATE_RES = 3001;// 修改房源管理
	int CHOOSE_COMERA = 101;// 打开照相机
	int CHOOSE_ALBUM = 102;// 选择相册
	int CHOOSE_CUT = 106;// 裁剪上传
	int GROUP = 2; // 在装聊天:1 ; 装修任务:2 ;
	int BACK_HOUSE_INPUT_FACILITY = 100;// 修改房源设施
	int BACK_HOUSE_INPUT_ROOM_FACILITY = 300;// 修改户型设施
	int BACK_HOUSE_INPUT_PROJNAME = 200;// 修改楼盘
	int BACK_HOUSE_INPUT_TARGET = 400;// 修改目标客户

	String RECORD_NAME = "updateProgress";// 更新本地记录

	String DOWNLOADING = "downloading";// 更新下载过程中

	String KEY_FILE_SIZE = "FileSize";
	String KEY_DOWNLOADED_SIZE = "Downloaded";

	/**
	 * Each path is a full literal rather than being built from ROOT_DIR_PATH or
	 * ROOT_CACHE_DIR_PATH, so renaming the root means editing every path, including
	 * MM_VOICE_CACHE_DIR_PATH above.
	 */
	String MM_PIC_CACHE_DIR_PATH = "/Solvivo_home/cache/mm_pic_cache";
	String MM_PIC_LARGE_CACHE_DIR_PATH = "/Solvivo_home/cache/mm_pic_cache/large";
	String ROOT_DIR_PATH = "/Solvivo_home";
	String ROOT_CACHE_DIR_PATH = "/Solvivo_home/cache";
	String PIC_CACHE_DIR_PATH = "/Solvivo_home/cache/pic_cache";
	String MM_VIDEO_CACHE_DIR_PATH = "/Solvivo_home/cache/mm_video_cache";

	int PIC_SIZE_SMALL = 1;
	int PIC_SIZE_MIDDLE = 2;
	int PIC_SIZE_LARGE = 3;
	String ChatHouseTypeQK_Show = "潜客推荐";
	String ChatHouseTypeYB_Show = "我要装修";
	String ChatHouseTypeQK = "qianke";
	String ChatHouseTypeYB = "yingbiao";
}
