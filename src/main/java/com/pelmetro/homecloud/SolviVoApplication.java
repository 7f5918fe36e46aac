package com.pelmetro.homecloud;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.pelmetro.homecloud.gesturelock.LockPatternUtils;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.multidex.MultiDexApplication;
import android.view.View;
import android.widget.Toast;

import com.calderel.telvivel.chatmanager.tools.TelviVel;
import com.calderel.telvivel.comment.manage.ChatManager;
import com.calderel.telvivel.entity.TelviVelUserInfo;
import com.calderel.zxchatinterfaces.external.ChatInterFaces;
import com.calderel.zxchatinterfaces.external.ChatInterFacesByCommand;
import com.calderel.zxchatinterfaces.external.ChatInterFacesBySocketAndHttp;
import com.calderel.zxchatinterfaces.external.ChatInterFacesByView;
import com.calderel.zxchatinterfaces.external.ChatInterfacesByActivityStyle;
import com.calderel.zxchatz.command.Command;
import com.pelmetro.homecloud.activity.LoginNewActivity;
import com.pelmetro.homecloud.activity.UpdateActivity;
import com.pelmetro.homecloud.entity.Upgrade;
import com.pelmetro.homecloud.entity.Userinfo;
import com.pelmetro.homecloud.manager.AssetsFileManager;
import com.pelmetro.homecloud.manager.RemotePictureManager;
import com.pelmetro.homecloud.manager.SettingManager;
import com.pelmetro.homecloud.manager.UpdateManager;
import com.pelmetro.homecloud.manager.cache.UserInfoCache;
import com.pelmetro.homecloud.utils.GPSInfoProvider;
import com.pelmetro.homecloud.utils.StringUtils;
import com.solvivo.chat.comment.bean.ChatUserInfo;
import com.solvivo.chat.comment.bean.ChatUsers;
import com.telvivel.activity.ChatAddFriendActivity;
import com.telvivel.activity.ChatNotifySendActivity;
import com.telvivel.activity.ChatUserDetailAgentActivity;
import com.telvivel.activity.TongshiListActivity;
import com.telvivel.command.CommandZAnli;
import com.telvivel.command.CommandZNameCard;
import com.telvivel.command.CommandZNotice;
import com.telvivel.command.CommandZTiXing;
import com.telvivel.manager.ChatInterfacesManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * HC 的 Application：当前用户、页面栈、各管理器的入口。
 */
public class SolviVoApplication extends MultiDexApplication {

	private static SolviVoApplication self;

	/** 闪屏直接进入主页时置为 false */
	public static boolean isActive = true;

	public int screenWidth;
	public int screenHeight;

	private static final String USERINFO_KEY = "userinfo";
	/** 登录记录(SharedPreferences)：登录有效期(30天)过了闪屏页清掉它，用户随之退出 */
	private static final String USERINFO_SHARE = "xft_userinfo";

	private Userinfo userInfo;
	private UserInfoCache userInfoCache;
	private SettingManager settingManager;
	private UpdateManager updateManager;
	private AssetsFileManager assetsFileManager;
	private RemotePictureManager remotePictureManager;
	private GPSInfoProvider location;
	private Upgrade upgrade;
	private LockPatternUtils mLockPatternUtils;
	private Object cooperationPeriodDate;
	/** 是否正在下载 true表示正在下载 */
	private boolean downloading = false;
	/** 打开着的页面 */
	private List<Activity> activitys = new ArrayList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		self = this;
		screenWidth = getResources().getDisplayMetrics().widthPixels;
		screenHeight = getResources().getDisplayMetrics().heightPixels;
		userInfoCache = new UserInfoCache(USERINFO_KEY);
		// HC's screens show pictures through Universal Image Loader's singleton, as H's AgentApp sets it up.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		// 聊天：HC 的用户和 HC 的聊天页面(com.telvivel)，如 J 的 AgentApp.initChatManager
		HcChat chat = new HcChat();
		ChatManager.getInstance().init(this);
		ChatManager.getInstance().setActivityStyle(chat);
		ChatManager.getInstance().setChatInterFaces(chat);
		ChatManager.getInstance().setChatInterFacesByCommand(chat);
		ChatManager.getInstance().setChatInterFacesBySocketAndHttp(chat);
		ChatManager.getInstance().setChatInterFacesByView(chat);
	}

	public static SolviVoApplication getSelf() {
		return self;
	}

	/** 手势密码(旧登录页 LoginActivity 用) */
	public LockPatternUtils getmLockPatternUtils() {
		if (mLockPatternUtils == null) {
			mLockPatternUtils = new LockPatternUtils(this);
		}
		return mLockPatternUtils;
	}

	public void setDisplay(int width, int height) {
		screenWidth = width;
		screenHeight = height;
	}

	public int getHeight() {
		return screenHeight;
	}

	/** 设置当前用户，同时存到磁盘缓存并记下登录(xft_userinfo 与 isAutoLogin)；null 表示退出 */
	public void setUserInfo(Userinfo userInfo) {
		this.userInfo = userInfo;
		getSettingManager().saveLoginInfo(userInfo == null ? null : userInfo.PassportUserName, userInfo != null);
		if (userInfo == null) {
			userInfoCache.remove(USERINFO_KEY);
		} else {
			userInfoCache.put(USERINFO_KEY, userInfo);
		}
		getSharedPreferences(USERINFO_SHARE, MODE_PRIVATE).edit().putBoolean("login", userInfo != null).commit();
	}

	/** 当前用户，未登录(或登录记录已清掉)为 null */
	public Userinfo getUserInfo() {
		if (!getSharedPreferences(USERINFO_SHARE, MODE_PRIVATE).getBoolean("login", false)) {
			return null;
		}
		if (userInfo == null) {
			userInfo = userInfoCache.get(USERINFO_KEY);
		}
		return userInfo;
	}

	/** 当前用户头像 */
	public String getUserLogo() {
		Userinfo info = getUserInfo();
		return info == null ? null : info.PassportAvartar;
	}

	public SettingManager getSettingManager() {
		if (settingManager == null) {
			settingManager = new SettingManager(this);
		}
		return settingManager;
	}

	public AssetsFileManager getAssetsFileManager() {
		if (assetsFileManager == null) {
			assetsFileManager = new AssetsFileManager(this);
		}
		return assetsFileManager;
	}

	public RemotePictureManager getRemoteResourceManager() {
		if (remotePictureManager == null) {
			remotePictureManager = new RemotePictureManager(this);
		}
		return remotePictureManager;
	}

	public GPSInfoProvider getLocation() {
		if (location == null) {
			location = new GPSInfoProvider(this);
		}
		return location;
	}

	public UpdateManager getUpdateManager() {
		if (updateManager == null) {
			updateManager = new UpdateManager(upgradeHandler);
		}
		return updateManager;
	}

	public Upgrade getUpgrade() {
		return upgrade;
	}

	public void setUpgrade(Upgrade upgrade) {
		this.upgrade = upgrade;
	}

	public Object getCooperationPeriodDate() {
		return cooperationPeriodDate;
	}

	public void setCooperationPeriodDate(Object cooperationPeriodDate) {
		this.cooperationPeriodDate = cooperationPeriodDate;
	}

	public boolean isDownloading() {
		return downloading;
	}

	public void setDownloading(boolean downloading) {
		this.downloading = downloading;
	}

	/**
	 * 检查更新结果：有新版本时打开更新页面
	 */
	private Handler upgradeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case UpdateManager.UPDATE_NEW: {
				Upgrade upgrade = (Upgrade) msg.obj;
				setUpgrade(upgrade);
				if (!StringUtils.isNullOrEmpty(upgrade.getNewVersionAddress())) {
					Intent i = new Intent(getBaseContext(), UpdateActivity.class);
					i.putExtra(UpdateManager.APK_UPDATE_URL, upgrade.getNewVersionAddress());
					i.putExtra(UpdateManager.APK_UPDATE_VERSION, upgrade.getNewVersionID());
					i.putExtra(UpdateManager.APK_UPDATE_DESCRIBE, upgrade.getNewVersionMessage());
					if ("1".equals(upgrade.getIsUpgrade())) {
						// 强制升级
						i.putExtra(UpdateManager.UPDATE_FORCE, true);
					}
					i.putExtra(UpdateManager.APK_NAME, upgrade.getNewVersionAddress()
							.substring(upgrade.getNewVersionAddress().lastIndexOf('/') + 1));
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
				}
			}
				break;
			case UpdateManager.UPDATE_NO:
				Toast.makeText(getBaseContext(), "已经是最新版本啦", Toast.LENGTH_SHORT).show();
				break;
			case UpdateManager.UPDATE_ERROR:
				Toast.makeText(getBaseContext(), "检测失败", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	/** 页面入栈 */
	public void push(Activity activity) {
		if (!activitys.contains(activity)) {
			activitys.add(activity);
		}
	}

	/** 页面出栈 */
	public void pull(Activity activity) {
		activitys.remove(activity);
	}

	public List<Activity> getActivitys() {
		return activitys;
	}

	/** 开启聊天：登录后加上 HC 的消息类型(通知、提醒、名片，4S 用户还有案例)；无人登录时不开 */
	public void startChatService(Context context) {
		if (getUserInfo() == null) {
			return;
		}
		List<Command> commands = new ArrayList<Command>();
		commands.add(new CommandZNotice());
		commands.add(new CommandZTiXing());
		if ("1".equals(getUserInfo().is4s_type) || "2".equals(getUserInfo().is4s_type)) {
			commands.add(new CommandZAnli());
		}
		commands.add(new CommandZNameCard());
		ChatManager.getInstance().CreateInterFaces(commands);
		ChatManager.getInstance().startChatService(context);
	}

	/** 关闭聊天 */
	public void stopChatService(Context context) {
		ChatManager.getInstance().stopChatService(context);
	}

	/** 退出登录：关闭聊天，清除用户，关闭所有页面 */
	public void exitApp() {
		stopChatService(this);
		setUserInfo(null);
		downloading = false;
		for (Activity activity : new ArrayList<Activity>(activitys)) {
			activity.finish();
		}
		activitys.clear();
	}

	/** 聊天的接口：当前用户(getUserInfo)、HC 的聊天页面、图标和颜色 */
	private class HcChat implements ChatInterFaces, ChatInterFacesByCommand, ChatInterFacesBySocketAndHttp,
			ChatInterFacesByView, ChatInterfacesByActivityStyle {

		@Override
		public TelviVelUserInfo getUserInfo() {
			TelviVelUserInfo info = new TelviVelUserInfo();
			Userinfo user = SolviVoApplication.this.getUserInfo();
			if (user != null) {
				info.photourl = user.PassportAvartar;
				info.agentname = user.PassportNickname;
				info.cityname = user.BCity;
				info.password = user.password;
				info.soufunid = user.PassportID;
				info.username = user.PassportUserName;
				info.isSendNotification = true;
			}
			return info;
		}

		@Override
		public String getAppName() {
			return getString(R.string.app_name);
		}

		@Override
		public Context getApplication() {
			return SolviVoApplication.this;
		}

		@Override
		public boolean isShouldShowNotification(TelviVel telviVel) {
			return true;
		}

		@Override
		public String[] getChatCommandOther() {
			return new String[] { "anli" };
		}

		@Override
		public boolean getUserLoginState() {
			return SolviVoApplication.this.getUserInfo() != null;
		}

		@Override
		public void sendChatSocketState(boolean state) {
		}

		/** 在别处登录：退出登录 */
		@Override
		public void chatSocketBreak() {
			setUserInfo(null);
		}

		@Override
		public HashMap<String, String> getHttpHeaders() {
			HashMap<String, String> headers = new HashMap<String, String>();
			Userinfo user = SolviVoApplication.this.getUserInfo();
			if (user != null) {
				headers.put("username", user.PassportUserName);
				headers.put("sfut", user.SfutCookie);
			}
			return headers;
		}

		@Override
		public void getTelviVelFromService(TelviVel telviVel) {
		}

		@Override
		public String imUserTypePref() {
			return "h:";
		}

		@Override
		public String imUserType() {
			return "home";
		}

		@Override
		public ChatUserInfo getUserInfo(String userName) {
			return ChatInterfacesManager.getUserInfo(userName);
		}

		@Override
		public ChatUsers getMassUserInfo(String userName) {
			return ChatInterfacesManager.getMassUserInfo(userName);
		}

		@Override
		public void createChatActivityGridViewItem(TelviVel telviVel) {
		}

		@Override
		public int getloading_pic() {
			return R.drawable.loading_animation;
		}

		@Override
		public int getloading_error() {
			return R.drawable.loading_error;
		}

		@Override
		public int getChatIcon() {
			return R.drawable.ic_launcher;
		}

		@Override
		public int getSmallIcon() {
			return R.drawable.noti_small;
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
			return LoginNewActivity.class;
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
			return new String[] { "com.pelmetro.homecloud" };
		}
	}
}
