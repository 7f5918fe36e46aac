package com.pelmetro.homecloud;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.pelmetro.homecloud.gesturelock.LockPatternUtils;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.multidex.MultiDexApplication;
import android.widget.Toast;

import com.calderel.telvivel.comment.manage.ChatManager;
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

import java.util.ArrayList;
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

	/** 设置当前用户，同时存到磁盘缓存并记下登录；null 表示退出 */
	public void setUserInfo(Userinfo userInfo) {
		this.userInfo = userInfo;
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

	/** 开启聊天 */
	public void startChatService(Context context) {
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
}
