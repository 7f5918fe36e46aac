/*
 * Sets up the process-wide application object: on start it reads screen size, configures the image
 * loader, registers chat callbacks, installs crash handling, refreshes city data and starts
 * locating. Other code reaches it through the static getInstance(), which returns null until
 * onCreate has run. It hands out lazily built, reused managers and caches the logged-in user, both
 * in memory and in a CacheStore keyed by the saved login name. It keeps two separate activity
 * lists that different exit paths finish, and the upgrade Handler turns upgrade-check results into
 * either the update screen or a toast.
 */
package com.solvivo.jc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.multidex.MultiDexApplication;
import android.view.View;

import com.baidu.mapapi.SDKInitializer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.solvivo.chat.activity.ChatAddFriendActivity;
import com.solvivo.chat.activity.ChatNotifySendActivity;
import com.solvivo.chat.activity.ChatUserDetailAgentActivity;
import com.solvivo.chat.activity.TongshiListActivity;
import com.solvivo.chat.command.CommandZAnli;
import com.solvivo.chat.command.CommandZNameCard;
import com.solvivo.chat.command.CommandZNotice;
import com.solvivo.chat.command.CommandZTiXing;
import com.solvivo.chat.manager.ChatInterfacesManager;
import com.solvivo.home.R;
import com.solvivo.jc.db.CityUpdateUtils;
import com.solvivo.jc.entity.Upgrade;
import com.solvivo.jc.entity.UserInfo;
import com.solvivo.jc.exception.CrashHandler;
import com.solvivo.jc.login.ui.LoginActivity;
import com.solvivo.jc.manager.UserManager;
import com.solvivo.jc.manager.DisplayConfig;
import com.solvivo.jc.manager.PrefsManager;
import com.solvivo.jc.manager.ImageManager;
import com.solvivo.jc.manager.UpgradeManager;
import com.solvivo.jc.manager.UserInfoObservable;
import com.solvivo.jc.manager.cache.CacheStore;
import com.solvivo.jc.net.ApiConstants;
import com.solvivo.jc.service.ListenNetStateService;
import com.solvivo.jc.utils.StringUtils;
import com.solvivo.jc.utils.ToastUtils;
import com.solvivo.jc.utils.ToastUtils2;
import com.solvivo.jc.utils.LogUtils;
import com.solvivo.jc.utils.CityHolder;
import com.solvivo.jc.utils.LocationHelper;
import com.solvivo.app.doufang.utils.ImageLoader2;
import com.solvivo.jc.utils.Analytics.EventTracker;
import com.umeng.analytics.MobclickAgent;
import com.calderel.telvivel.chatmanager.tools.TelviVel;
import com.solvivo.chat.comment.bean.ChatUserInfo;
import com.solvivo.chat.comment.bean.ChatUsers;
import com.solvivo.chat.comment.bean.SettingNotityBean;
import com.calderel.telvivel.comment.manage.ChatManager;
import com.calderel.telvivel.entity.TelviVelUserInfo;
import com.calderel.zxchatinterfaces.external.ChatInterFaces;
import com.calderel.zxchatinterfaces.external.ChatInterFacesByCommand;
import com.calderel.zxchatinterfaces.external.ChatInterFacesBySocketAndHttp;
import com.calderel.zxchatinterfaces.external.ChatInterFacesByView;
import com.calderel.zxchatinterfaces.external.ChatInterfacesByActivityStyle;
import com.calderel.zxchatz.command.Command;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class AgentApp extends MultiDexApplication {
	/**
	 * Assigned in onCreate before any lazy getter runs, because the getters pass getInstance()
	 * into the managers they construct.
	 */
	private static AgentApp instance;
	public static int counter;
	private PrefsManager preferenceManager;
	private UserInfoObservable userInfoObservable;
	private UserManager userManager;
	private DisplayConfig accountManager;
	private UpgradeManager upgradeManager;
	/**
	 * In-memory copy of the logged-in user, filled by setUserInfo or loaded lazily from
	 * userInfoCache in getUserInfo2.
	 */
	private UserInfo currentUser;
	/** 保存用户信息 */
	private CacheStore userInfoCache;
	/** 是否正在下载 true表示正在下载 */
	private boolean downloading = false;
	/**
	 * Filled through trackActivity and untrackActivity, which compare by reference and skip
	 * duplicates; logout finishes every entry.
	 */
	private List<Activity> activities = new ArrayList<Activity>();
	/**
	 * Kept apart from activities: registerActivity appends without a duplicate check, and only
	 * finishAllActivities reads this list.
	 */
	private List<Activity> openActivities = new LinkedList<Activity>();

	public void registerActivity(Activity activity) {
		openActivities.add(activity);
	}

	public void finishAllActivities() {
		// Finishing does not remove entries, so the list stays the same size after this loop.
		for (Activity activity : openActivities) {
			activity.finish();
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// 在使用 SDK 各组间之前初始化 context 信息，传入 ApplicationContext
		SDKInitializer.initialize(getApplicationContext());
		// The cast holds because the application context of this process is this object.
		instance = (AgentApp) getApplicationContext();
		screenWidth = getResources().getDisplayMetrics().widthPixels;
		screenHeight = getResources().getDisplayMetrics().heightPixels;
		// Example: a 1080x1920 screen gives max 1920, then capped to 1280, and min 1080; the
		// smaller side is never capped.
		maxScreenDimension = screenWidth > screenHeight ? screenWidth : screenHeight;
		minScreenDimension = screenWidth > screenHeight ? screenHeight : screenWidth;
		if (maxScreenDimension > 1280)
			maxScreenDimension = 1280;

		new EventTracker(this);

		ToastUtils.toastMgr.builder.init(instance);

		// Created before the observer is registered, because UserInfoObserver.update calls
		// setUserInfo, which writes into this store.
		userInfoCache = new CacheStore("userinfo");
		getUserInfoObservable().addObserver(new UserInfoObserver());
		initImageLoader(instance);

		// Reflection errors from chat setup are only printed, so the rest of startup still runs if
		// initChatManager fails.
		try {
			initChatManager();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}

		MobclickAgent.setCatchUncaughtExceptions(true);
		// 初始化异常捕获类
		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(instance);

		// 获取维表数据
		CityUpdateUtils.getCityUpdateUtils(instance).updataCity();
		CityUpdateUtils.getCityUpdateUtils(instance).upDateCityOnNiggt();
		// 定位: 选择案例、案例管理页面读取 CityHolder.location，须先定位
		getCommonUtils().startLocating();
	}

	/**
	 * Built in initImageLoader and also installed as the loader's default options, so display
	 * calls that pass no options get these.
	 */
	public DisplayImageOptions imageOptions;
	public int screenWidth;
	public int screenHeight;
	public int maxScreenDimension;
	/**
	 * All four screen values are set once in onCreate and are not updated afterwards, for example
	 * on rotation.
	 */
	public int minScreenDimension;// 最小的屏幕尺寸

	/**
	 * The loading, empty-URI and failure states all show R.drawable.loading. RGB_565 stores 2
	 * bytes per pixel instead of 4, and IN_SAMPLE_INT scales large images down by an integer
	 * factor while decoding.
	 */
	private void initImageLoader(Context context) {

		imageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.loading) // 设置图片在下载期间显示的图片
				.showImageForEmptyUri(R.drawable.loading)// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.loading) // 设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
				.cacheOnDisc(true)// 设置下载的图片是否缓存在SD卡中
				.bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();// 创建配置过得DisplayImageOption对象

		// Memory cache is 4 * 1024 * 1024 = 4 MiB and holds one size per image URI. The disk cache
		// is 50 MiB with at most 100 files. LIFO order loads the most recently requested image
		// first.
		ImageLoaderConfiguration mConfiguration = new ImageLoaderConfiguration.Builder(context)
				.threadPriority(Thread.NORM_PRIORITY).denyCacheImageMultipleSizesInMemory()
				.memoryCacheSize(4 * 1024 * 1024).tasksProcessingOrder(QueueProcessingType.LIFO)
				.defaultDisplayImageOptions(imageOptions)
				.diskCacheSize(50 * 1024 * 1024) // 50 Mb sd卡(本地)缓存的最大值
				.diskCacheFileCount(100)// 可以缓存的文件数量
				.build();
		// 初始化ImageLoader
		ImageLoader.getInstance().init(mConfiguration);
	}

	/**
	 * Returns null if called before onCreate.
	 */
	public static AgentApp getInstance() {
		return instance;
	}

	/**
	 * Linear scan by reference, so adding the same activity twice leaves one entry.
	 */
	public void trackActivity(Activity activity) {
		for (int i = 0; i < activities.size(); i++) {
			if (activities.get(i) == activity)
				return;
		}
		activities.add(activity);
	}

	/**
	 * Removes the first entry that matches by reference; an activity that is not in the list is
	 * ignored.
	 */
	public void untrackActivity(Activity activity) {
		for (int i = 0; i < activities.size(); i++) {
			if (activities.get(i) == activity) {
				activities.remove(i);
				return;
			}
		}
	}

	/**
	 * Static and created on first use; onCreate triggers this through startLocating.
	 */
	private static LocationHelper commonUtils;

	public LocationHelper getCommonUtils() {
		if (commonUtils == null) {
			commonUtils = new LocationHelper(instance);
		}
		return commonUtils;
	}

	/** 设置用户信息 */
	public void setUserInfo(UserInfo userInfo) {
		currentUser = userInfo;
		userInfoCache.put(getAccountManager().getLoginInfo()[0], userInfo);
	}

	/** 获取登录用户信息 */
	public UserInfo getUserInfo2() {
		if (currentUser == null) {
			String username = getAccountManager().getLoginInfo()[0];
			if (username != null) {
				currentUser = userInfoCache.get(getAccountManager().getLoginInfo()[0]);
			}
		}
		return currentUser;
	}

	/** 清空用户信息 */
	public void clearUserInfoCache() {
		userInfoCache.clear();
	}

	/** 获取数据存储管理器 */
	private ImageManager imageManager;

	/** The shared loader of http images (RemoteImageView). */
	public ImageManager getImageManager() {
		// Each manager getter below creates its object on the first call and returns that same
		// object afterwards.
		if (imageManager == null) {
			imageManager = new ImageManager();
		}
		return imageManager;
	}

	public PrefsManager getPreferenceManager() {
		if (preferenceManager == null) {
			preferenceManager = new PrefsManager(getInstance());
		}
		return preferenceManager;
	}

	/** 获取观察用户信息接口 */
	public UserInfoObservable getUserInfoObservable() {
		if (userInfoObservable == null) {
			userInfoObservable = new UserInfoObservable(getInstance());
		}
		return userInfoObservable;
	}

	public UserManager getUserManager() {
		if (userManager == null) {
			userManager = new UserManager(getInstance());
		}
		return userManager;
	}

	/** 获取账号管理器 */
	public DisplayConfig getAccountManager() {
		if (accountManager == null) {
			accountManager = new DisplayConfig(getInstance());
		}
		return accountManager;
	}

	/**
	 * Set by callers elsewhere; logout resets it to false.
	 */
	public boolean isDownloading() {
		return downloading;
	}

	public void setDownloading(boolean downloading) {
		this.downloading = downloading;
	}

	/** 获取应用更新管理器 */
	public UpgradeManager getUpgradeManager() {
		// Upgrade results come back as Messages on upgradeHandler.
		if (upgradeManager == null) {
			upgradeManager = new UpgradeManager(upgradeHandler);
		}
		return upgradeManager;
	}

	/**
	 * 应用更新检测结果的回调
	 */
	private Handler upgradeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Intent i = new Intent();
			// Only 10001 carries an Upgrade in msg.obj; 10002 and 10004 just show a toast, and any
			// other code does nothing.
			switch (msg.what) {
			case 10001: {
				Upgrade upgrade = (Upgrade) msg.obj;
				// With an empty download address, nothing is started.
				if (!StringUtils.isNullOrEmpty(upgrade.getNewVersionAddress())) {
					i.setClass(getBaseContext(), com.solvivo.jc.activity.UpdateActivity.class);
					i.putExtra("update_url", upgrade.getNewVersionAddress());
					i.putExtra("app_version", upgrade.getNewVersionID());
					i.putExtra("update_describe", upgrade.getNewVersionMessage());
					// Only the exact string "1" adds update_force; any other value leaves the
					// extra absent.
					if (upgrade.getISUpgrade().equals("1")) {
						// 是强制升级
						i.putExtra("update_force", true);
					}
					// Takes the text after the last '/'. For example ".../pkg/app.apk" gives
					// "app.apk"; with no '/', lastIndexOf returns -1, so the whole address is
					// used.
					i.putExtra("apk_name", upgrade.getNewVersionAddress().substring(upgrade.getNewVersionAddress().lastIndexOf('/') + 1));
					// NEW_TASK is required because the activity is started from the application
					// context rather than from an activity.
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
				}
			}
				break;
			case 10002: {
				ToastUtils2.showToast(getBaseContext(), "已经是最新版本啦");
			}
				break;
			case 10004:
				ToastUtils2.showToast(getBaseContext(), "检测失败");
				break;
			}
		};
	};
	/** 退出后的方法 */
	public void logout() {
		clearUserInfoCache();
		// 清除记录的下载状态
		downloading = false;
		ImageLoader2 imageLoader = ImageLoader2.getInstance();
		imageLoader.clear(this);
		for (Activity activity : activities) {
			activity.finish();
		}
	}

	/** 应用退出到登陆 */
	public void exitToLogin()
	{
		// Background work stops first, so the network service and the chat connection are closed
		// before the user state is torn down.
		Intent intent = new Intent(getBaseContext(), ListenNetStateService.class);
		stopService(intent);
		stopChat(getBaseContext());// 关闭聊天

		SharedPreferences sp = getBaseContext().getSharedPreferences("register_city", MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		String strLoginName = "";
		// The login name is read here and requires getUserInfo2 to be non-null; an empty or
		// missing name is saved as "".
		if(!StringUtils.isNullOrEmpty(getUserInfo2().soufunname)){
			strLoginName=getUserInfo2().soufunname;
		}
		// Keeps the login name as the saved login info, so it remains the cache key used by
		// setUserInfo and getUserInfo2.
		getAccountManager().saveLoginInfo(strLoginName, null, false);
		editor.commit();
		logout();
		// Started last, with NEW_TASK for the application context and CLEAR_TOP, after logout has
		// finished the tracked activities.
		Intent i = new Intent(getBaseContext(), LoginActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
	}

	/** 获取当前所有的activity */
	public List<Activity> getActivities() {
		return activities;
	}

	public void startChat(Context context) {
		// The context argument is ignored; the service is always started with the application
		// instance.
		ChatManager.getInstance().startChatService(getInstance());
	}

	public void stopChat(Context context) {
		// Like startChat, this ignores the context argument and uses the application instance.
		ChatManager.getInstance().stopChatService(getInstance());
	}

	public void createChatInterfaces() {
		// Commands are added in a fixed order: notice, reminder, the optional case command, then
		// name card.
		List<Command> commandList = new ArrayList<Command>();
		commandList.add(new CommandZNotice());
		commandList.add(new CommandZTiXing());
		// getIs4s_type must hold a number, or parseInt throws. For example "1" or "2" adds
		// CommandZAnli, while "0" leaves it out.
		boolean isCom4s = Integer.parseInt(getUserInfo2().getIs4s_type()) == 1 || Integer.parseInt(getUserInfo2().getIs4s_type()) == 2 ? true : false;
		if (isCom4s) {
			commandList.add(new CommandZAnli());
		}
		commandList.add(new CommandZNameCard());
		ChatManager.getInstance().CreateInterFaces(commandList);
	}

	/**
	 * Called once from onCreate; it wires every callback group into the ChatManager singleton.
	 */
	public void initChatManager() throws InstantiationException, IllegalAccessException {

		ChatManager.getInstance().init(AgentApp.this);

		ChatManager.getInstance().setActivityStyle(new ChatInterfacesByActivityStyle() {

			@Override
			public boolean IsSetChenJinStyle() {
				return false;
			}

			@Override
			public int getChenJinTextColor() {
				return 0;
			}

			@Override
			public Class getBreakActivity() {
				return LoginActivity.class;
			}

			@Override
			public void jumpChatOrTabActivity(Context context) {

			}

			@Override
			public int getActivityChenJinStyle() {
				return 0;
			}

			@Override
			public Class getChatAddFriendBySearchActivity() {
				return ChatAddFriendActivity.class;
			}

			@Override
			public Class getNotificationActivity() {
				return ChatNotifySendActivity.class;
			}

			@Override
			public Class getTongShiListActivity() {
				return TongshiListActivity.class;
			}

			@Override
			public Class getChatUserDetailActivity() {
				return ChatUserDetailAgentActivity.class;
			}

			@Override
			public String[] getAppActivityPackage() {
				// Maps the package name to itself for the two known packages; any other package
				// falls back to the jc package.
				if ("com.solvivo.jc".equals(AgentApp.this.getApplicationContext().getPackageName())) {
					return new String[] { "com.solvivo.jc" };
				} else if ("com.solvivo.home".equals(AgentApp.this.getApplicationContext().getPackageName())) {
					return new String[] { "com.solvivo.home" };
				} else {
					return new String[] { "com.solvivo.jc" };
				}
			}
		});

		ChatManager.getInstance().setChatInterFaces(new ChatInterFaces() {

			@Override
			public TelviVelUserInfo getUserInfo() {
				// Returns an empty object instead of null when no user is logged in.
				TelviVelUserInfo telviVelUserInfo = new TelviVelUserInfo();
				UserInfo mUserInfo = AgentApp.getInstance().getUserInfo2();
				if (mUserInfo != null) {
					// 获取userinfo字段
					telviVelUserInfo.photourl = getLogoUrl();
					telviVelUserInfo.agentname = mUserInfo.realname;
					telviVelUserInfo.cityname = mUserInfo.cityname;
					telviVelUserInfo.companyname = mUserInfo.companyname;
					telviVelUserInfo.password = mUserInfo.password;
					telviVelUserInfo.soufunid = mUserInfo.soufunid;
					telviVelUserInfo.username = mUserInfo.soufunname;
					telviVelUserInfo.isSendNotification = true;
				}
				return telviVelUserInfo;
			}

			@Override
			public String getAppName() {
				if ("com.solvivo.jc".equals(AgentApp.this.getApplicationContext().getPackageName())) {
					return "建材帮";
				} else if ("com.solvivo.home".equals(AgentApp.this.getApplicationContext().getPackageName())) {
					return "装修帮";
				} else {
					return "装修帮";
				}
			}

			/**
			 * ApplicationContext
			 */
			@Override
			public Context getApplication() {
				return getInstance();
			}
		});

		ChatManager.getInstance().setChatInterFacesByCommand(new ChatInterFacesByCommand() {

			@Override
			public boolean isShouldShowNotification(TelviVel telviVel) {
				// Every incoming chat item is allowed to raise a notification.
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
				return getAccountManager().isLoggedIn();
			}

			@Override
			public void sendChatSocketState(boolean state) {
				if (state) {
					// The same broadcast action is sent in both cases; the "date" extra is "1"
					// when the socket is connected and "0" otherwise.
					sendBroadcast(new Intent("com.solvivo.agent.activity.socketstate").putExtra("date", "1"));
				} else {
					sendBroadcast(new Intent("com.solvivo.agent.activity.socketstate").putExtra("date", "0"));
				}
			}

			@Override
			public void chatSocketBreak() {
				// getUserInfo2 still returns the in-memory user after logout, because logout
				// clears only the cache store, so the login name can still be read here.
				logout();
				getAccountManager().saveLoginInfo(getInstance().getUserInfo2().soufunname, null, false);
			}

			@Override
			public HashMap<String, String> getHttpHeaders() {
				HashMap<String, String> chatHeaders = new HashMap<String, String>();
				chatHeaders.put("version", LogUtils.version);
				chatHeaders.put("connmode", ApiConstants.getConnMode(ApiConstants.context));
				chatHeaders.put("imei", ApiConstants.imei);
				chatHeaders.put("phoneNumber", ApiConstants.phoneNumber);
				chatHeaders.put("posmode", "gps,wifi");
				chatHeaders.put("ispos", ApiConstants.isPos + "");
				chatHeaders.put("iscard", ApiConstants.isCard);
				chatHeaders.put("company", ApiConstants.company);
				chatHeaders.put("deviceAgentType", "2");
				chatHeaders.put("X1", CityHolder.x1);
				chatHeaders.put("Y1", CityHolder.y1);
				String userAgent = "Android_home";
				if (userAgent == null) {
					userAgent = "Android_home";
				} else {
					// Produces "Android_home~" followed by the phone type, "~", and the OS
					// version.
					userAgent = "Android_home" + "~" + ApiConstants.phoneType + "~" + ApiConstants.osVersion;
				}
				chatHeaders.put("User-Agent", userAgent);
				chatHeaders.put("app-name", "Android_home");
				chatHeaders.put("phonetype", ApiConstants.phoneType);
				chatHeaders.put("osversion", ApiConstants.osVersion);
				try {
					if (AgentApp.getInstance().getUserInfo2() != null) {
						UserInfo mUserInfo = AgentApp.getInstance().getUserInfo2();
						if (!StringUtils.isNullOrEmpty(mUserInfo.cityname)) {
							// The city name is URL-encoded as UTF-8, taken from the user if set
							// and otherwise from CityHolder.cityName.
							chatHeaders.put("city", URLEncoder.encode(mUserInfo.cityname, "utf-8"));
						} else {
							chatHeaders.put("city", URLEncoder.encode(CityHolder.cityName, "utf-8"));
						}
						// The sfut header is sent only when the cookie is non-empty.
						if (!StringUtils.isNullOrEmpty(mUserInfo.usersfut_cookie))
							chatHeaders.put("sfut", mUserInfo.usersfut_cookie);

						chatHeaders.put("uuid", mUserInfo.soufunid);
						chatHeaders.put("username", URLEncoder.encode(mUserInfo.soufunname, "utf-8"));
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				return chatHeaders;
			}

			@Override
			public void getTelviVelFromService(TelviVel telviVel) {

			}

			@Override
			public String imUserTypePref() {
				// The prefix follows the package: "j:" for the jc package and "h:" for all others.
				if ("com.solvivo.jc".equals(AgentApp.this.getApplicationContext().getPackageName())) {
					return "j:";
				} else if ("com.solvivo.home".equals(AgentApp.this.getApplicationContext().getPackageName())) {
					return "h:";
				} else {
					return "h:";
				}
			}

			@Override
			public String imUserType() {
				// Follows the same package rule as imUserTypePref, returning "jc" or "home".
				if ("com.solvivo.jc".equals(AgentApp.this.getApplicationContext().getPackageName())) {
					return "jc";
				} else if ("com.solvivo.home".equals(AgentApp.this.getApplicationContext().getPackageName())) {
					return "home";
				} else {
					return "home";
				}
			}

			@Override
			public ChatUserInfo getUserInfo(String userName) {
				return ChatInterfacesManager.getUserInfo(userName);
			}

			@Override
			public ChatUsers getMassUserInfo(String userName) {
				return ChatInterfacesManager.getMassUserInfo(userName);
			}

		});

		// Supplies the loading, error and icon drawables and one title color; getChatListItemTag
		// returns null, so chat list items get no extra view.
		ChatManager.getInstance().setChatInterFacesByView(new ChatInterFacesByView() {

			@Override
			public void createChatActivityGridViewItem(TelviVel telviVel) {
			}

			@Override
			public int getloading_pic() {
				return com.solvivo.home.R.drawable.loading_animation;
			}

			@Override
			public int getloading_error() {
				return com.solvivo.home.R.drawable.loading_error;
			}

			@Override
			public int getChatIcon() {
				return com.solvivo.home.R.drawable.ic_launcher;
			}

			@Override
			public int getSmallIcon() {
				return com.solvivo.home.R.drawable.noti_small;
			}

			@Override
			public int getTitleBarBackgroundColor() {
				return Color.parseColor("#228ce2");
			}

			@Override
			public int getBaseActivityColor() {
				return Color.parseColor("#228ce2");
			}

			@Override
			public View getChatListItemTag(View item, TelviVel telvivel) {
				return null;
			}
		});

		// Adds a single entry to the top of the address list, with a title, an icon and the
		// activity opened when it is tapped.
		ArrayList<HashMap<String, Object>> addListHeaderItem = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> addListHeaderItemMap = new HashMap<String, Object>();
		addListHeaderItemMap.put("title", "同事列表");
		addListHeaderItemMap.put("icon", com.solvivo.home.R.drawable.telvivel_tongshi_icon);
		addListHeaderItemMap.put("jumpActivity", TongshiListActivity.class);
		addListHeaderItem.add(addListHeaderItemMap);
		ChatManager.getInstance().setAddressListHeaderItem(addListHeaderItem);
	}

	/**
	 * 判断消息是否发送失败过
	 * 
	 * @param messageKey
	 *            消息key
	 */
	public boolean isMessageFail(String messageKey) {
		// Delegates to ChatManager, which holds the record of failed messages.
		return ChatManager.getInstance().isFail(messageKey);
	}

	/**
	 * Returns ebs_logo when knowcurrent is 0 and oa_logo when it is 5. It returns "" for any other
	 * value or when no user is logged in.
	 */
	public String getLogoUrl() {
		String photoUrl = "";

		UserInfo userinfo = getInstance().getUserInfo2();
		if (userinfo != null) {
			if (userinfo.knowcurrent == 0) {
				photoUrl = userinfo.ebs_logo;
			} else if (userinfo.knowcurrent == 5) {
				photoUrl = userinfo.oa_logo;
			}

		}
		return photoUrl;
	}

	private void setSettingNotityBean(SettingNotityBean settingNotityBean) {
		// Both private helpers just pass the notification settings bean to and from ChatManager.
		ChatManager.getInstance().setSettingNotityManager(settingNotityBean);
	}

	private SettingNotityBean getSettingNotityBean() {
		return ChatManager.getInstance().getSettingNotityManager();
	}

	/** 用户信息观察者 */
	private class UserInfoObserver implements Observer {
		@Override
		public void update(Observable observable, Object data) {
			UserInfo userinfo = (UserInfo) data;
			setUserInfo(userinfo);
		}
	}

}
