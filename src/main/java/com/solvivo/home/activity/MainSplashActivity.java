/*
 * Serves as the launch screen: it resets MainActivity.allowFinish, sets up the chat manager and
 * stores the screen size. It then fades in the logo for two seconds and routes the user when the
 * animation ends. A missing saved version, or one that differs from the installed versionName,
 * opens IntroductActivity. Otherwise a logged-in user with user info goes to MainActivity and the
 * chat services start, and anyone else goes to LoginActivity. The saved version is only read here,
 * and the back key is swallowed so the splash cannot be dismissed.
 */
package com.solvivo.home.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.solvivo.chat.comment.manage.ChatManager;
import com.solvivo.home.AgentApp;
import com.solvivo.home.R;
import com.solvivo.home.manager.LoginManager;
import com.solvivo.home.service.ContactZxbService;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.home.utils.LogUtils;
import com.solvivo.home.utils.AppSettings;
import com.solvivo.telvivel.service.SynchImService;
import com.solvivo.telvivel.service.TelviVel_ChatService;
import com.solvivo.telvivel.utils.Utils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.onlineconfig.OnlineConfigAgent;

public class MainSplashActivity extends BaseActivity {
	private SharedPreferences versionPrefs;
	/**
	 * Starts empty rather than null so currentVersion.equals(...) can still run if the package
	 * lookup throws.
	 */
	private String currentVersion = "";
	private String savedVersion;
	public final static int MODE_FIRST_RUN = 1;
	public final static int MODE_UPDATE = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		// The static flag lasts for the whole process, so a previous exit would otherwise leave
		// MainActivity's finish() unblocked.
		MainActivity.allowFinish = false;
		ChatManager.getInstance().init(this);
		/**
		 * 初始化系统环境
		 */
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		AppSettings.screenWidth = dm.widthPixels;
		AppSettings.screenHeight = dm.heightPixels;
		/**
		 * 从SharePreferences中提取上次保存的版本信息
		 * */
		versionPrefs = mContext.getSharedPreferences("appversion", MODE_PRIVATE);
		// Null when nothing has been saved yet, which the routing check treats as a first run.
		savedVersion = versionPrefs.getString("appversion", null);
		/** 生成当前版本信息 */
		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			currentVersion = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		ImageView imgView = (ImageView) findViewById(R.id.iv_logo);
		/*************************************************************************
		 * 渐变展示启动屏
		 ************************************************************************/
		AlphaAnimation fadeIn = new AlphaAnimation(0.1f, 1.0f);
		// Alpha goes from 0.1 to 1.0 over 2000 ms, and routing waits for onAnimationEnd.
		fadeIn.setDuration(2000);
		fadeIn.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				AgentApp.getInstance().getShareManager().init();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// For example, saved "1.0" against installed "1.1" opens the intro, and matching
				// values fall through to the login check.
				if (StringUtils.isNullOrEmpty(savedVersion) || !currentVersion.equals(savedVersion)) {
					// 首次安装或版本有更新
					LogUtils.info("message", "版本" + savedVersion + "....." + currentVersion);
					startActivity(new Intent(mContext, IntroductActivity.class));
					// Finishing the splash keeps the back key in the next screen from returning
					// here.
					finish();
				} else {
					if (mApp.getLoginManager().isLoggedIn() && mApp.getUserInfo() != null) {
						startActivity(new Intent(mContext, MainActivity.class));
						startService(new Intent(mContext, TelviVel_ChatService.class));
						// The chat service is started every time, while SynchImService is started
						// only if it is not already running.
						if (!Utils.isServiceRunning(mContext, SynchImService.class.getName()))
							startService(new Intent(mContext, SynchImService.class));
					} else {
						startActivity(new Intent(mContext, LoginActivity.class));
					}
					finish();

				}

			}
		});
		imgView.startAnimation(fadeIn);
		initScreenWidth();
		startService(new Intent(this, ContactZxbService.class));
	}

	private void reportSession() {
		MobclickAgent.setSessionContinueMillis(1000);
		OnlineConfigAgent.getInstance().updateOnlineConfig(mContext);
	}

	private void initScreenWidth() {
		// Falls back to the display metrics when the width reads 0, and then to 640 if that is
		// also 0.
		LoginManager.screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		if (LoginManager.screenWidth == 0) {
			DisplayMetrics localDisplayMetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(localDisplayMetrics);
			LoginManager.screenWidth = localDisplayMetrics.widthPixels;
		}
		if (LoginManager.screenWidth == 0) {
			LoginManager.screenWidth = 640;
		}
	}

	// 屏蔽启动页返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key, so the user has to wait for the animation to route
		// them.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
