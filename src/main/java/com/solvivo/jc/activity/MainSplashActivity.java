/*
 * Shows a splash logo that fades in over three seconds, then routes the user. When the fade
 * starts, the user manager is cleared and a tools database is initialised. When it ends, a missing
 * or changed stored app version opens the intro screen. Otherwise a stored login or an OA login
 * flag of "1" opens the main screen, and anything else opens login. Location updates started in
 * onCreate write coordinates to CityHolder, and the back key is ignored.
 */
package com.solvivo.jc.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.solvivo.home.R;
import com.solvivo.jc.AgentApp;
import com.solvivo.jc.entity.LocationInfo;
import com.solvivo.jc.login.ui.LoginActivity;
import com.solvivo.jc.manager.DisplayConfig;
import com.solvivo.jc.manager.ToolsDatabaseManager;
import com.solvivo.jc.utils.StringUtils;
import com.solvivo.jc.utils.DataHelper;
import com.solvivo.jc.utils.LogUtils;
import com.solvivo.jc.utils.CityHolder;
import com.solvivo.jc.utils.LocationHelper;

/**
 * 闪屏界面
 * 
 * 
 */
public class MainSplashActivity extends BaseActivity implements
		LocationHelper.LocationListener {
	public static final int MODE_FIRST = 1;
	public static final int MODE_SECOND = 2;	
	private SharedPreferences versionPrefs;
	private String savedAppVersion;
	private String currentVersion = "";
	/**
	 * Read through DataHelper in onCreate; "1" sends the user to the main screen, where the flag
	 * is reset to "0".
	 */
	private String oaLoginFlag = "0";
	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		DataHelper share = new DataHelper(this);
		oaLoginFlag = share.getString("solvivo_home", "isOaLogin");
		mApp.getCommonUtils().addLocationListener(this);
		mApp.getCommonUtils().startLocating();
		/* 获取SharedPreferences */
		versionPrefs = mContext.getSharedPreferences("appversion", MODE_PRIVATE);
		savedAppVersion = versionPrefs.getString("appversion", null);
		/* 获取软件当前版本 */
		try {
			// If the lookup fails, currentVersion stays empty and cannot equal a non-empty saved
			// version, so the intro screen opens.
			currentVersion = getPackageManager().getPackageInfo(getPackageName(),
					0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		ImageView iv = (ImageView)findViewById(R.id.iv_logo);
		// The logo depends on the package name; any other package keeps the layout's image.
		if("com.solvivo.jc".equals(getPackageName())){
			iv.setImageResource(R.drawable.big_logo_jcb);
		}else if("com.solvivo.home".equals(getPackageName())){
			iv.setImageResource(R.drawable.big_logo_zxb);
		}
		AlphaAnimation fadeIn = new AlphaAnimation(0.1f, 1.0f);
		fadeIn.setDuration(3000);
		fadeIn.setAnimationListener(new Animation.AnimationListener() {

			// animation的开始
			@Override
			public void onAnimationStart(Animation animation) {
				AgentApp.getInstance().getUserManager().clear();
				new ToolsDatabaseManager(getApplicationContext(), null).init();
			}

			// animation的结束
			@Override
			public void onAnimationEnd(Animation animation) {
				// The version check comes first, so after an upgrade the intro screen opens even
				// for a logged-in user.
				if (StringUtils.isEmpty(savedAppVersion)
						|| ! (currentVersion.equals(savedAppVersion))) {
					{
						LogUtils.info("message", "版本" + savedAppVersion + "....."
								+ currentVersion);
						startActivity(new Intent(mContext,
								IntroductActivity.class));
						finish();
					}
				} else if (mApp.getAccountManager().isLoggedIn()
						&& mApp.getUserInfo2() != null || oaLoginFlag.equals("1")) {
					if (oaLoginFlag.equals("1")) {
						// An OA entry is used once: the saved login is overwritten with nulls, the
						// flag is set back to "0", and the current time is stored under oavalid.
						mApp.getAccountManager().saveLoginInfo(null,null,false);
						DataHelper shareUtils = new DataHelper(mContext);
						shareUtils.putString("solvivo_home",	"isOaLogin", "0");
						shareUtils.putLong("solvivo_home",	"oavalid", System.currentTimeMillis());
					}
					startActivity(new Intent(mContext,
							MainActivity.class));
					finish();
				} else {
					startActivity(new Intent(mContext,
							LoginActivity.class));
					finish();
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
		iv.startAnimation(fadeIn);
	}


	/**
	 * 获取屏幕分辨率
	 */
	private void setScreenWidth() {
		DisplayConfig.screenWidth = getWindowManager().getDefaultDisplay()
				.getWidth();
		if (DisplayConfig.screenWidth == 0) {
			DisplayMetrics metric = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metric);
			DisplayConfig.screenWidth = metric.widthPixels;
		}
		if (DisplayConfig.screenWidth == 0) {
			DisplayConfig.screenWidth = 640;
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Consuming the back key keeps the user from leaving the splash before it routes.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onLocationReceived(LocationInfo locationInfo) {
		// Coordinates are stored as strings in static fields.
		CityHolder.longitude = String.valueOf(locationInfo.getLongitude());
		CityHolder.latitude = String.valueOf(locationInfo.getLatitude());
	}

	@Override
	public void onLocationFailed() {
	}
}
