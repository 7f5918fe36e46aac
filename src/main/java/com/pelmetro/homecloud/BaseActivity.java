package com.pelmetro.homecloud;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.pelmetro.homecloud.nethome.AfinalHttpApi;
import com.pelmetro.homecloud.utils.UtilsLog;
import com.pelmetro.homecloud.utils.VersionUtil;
import com.pelmetro.homecloud.view.BaseLayout_zxb;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * HC 页面基类：带标题栏的布局、沉浸式状态栏、页面统计与页面栈。
 */
public abstract class BaseActivity extends Activity implements View.OnClickListener {

	/** Application */
	protected static SolviVoApplication mApp;

	protected Context mContext = this;

	/** 网络请求 */
	protected AfinalHttpApi mHttpApi;

	/** 接口参数 */
	protected VersionUtil mVersionUtil;

	/** setView 加载的布局(带标题栏和加载页) */
	protected BaseLayout_zxb baseLayout;

	private View.OnClickListener refreshListener;

	public BaseActivity() {
		mApp = SolviVoApplication.getSelf();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApp.push(this);
		UtilsLog.d("BaseActivity", getClass().getSimpleName());
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(getPageName());
		MobclickAgent.onResume(mContext);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getPageName());
		MobclickAgent.onPause(mContext);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mApp.pull(this);
	}

	/** 统计用的页面名，默认为类名 */
	public String getPageName() {
		return getClass().getSimpleName();
	}

	/**
	 * 加载带标题栏的布局
	 */
	protected void setView(int layoutResId) {
		baseLayout = new BaseLayout_zxb(this, layoutResId);
		setContentView(baseLayout);
		baseLayout.ll_header_left.setOnClickListener(this);
		baseLayout.ll_header_right.setOnClickListener(this);
		mHttpApi = AfinalHttpApi.getmHttpApi();
		mVersionUtil = VersionUtil.getVersionUtilSelf();
	}

	/**
	 * 加载带标题栏的布局，isImmersion 为 true 时状态栏着标题栏的颜色
	 */
	protected void setView(int layoutResId, boolean isImmersion) {
		setView(layoutResId);
		if (isImmersion) {
			setBarStatus(false, 0xFF0875E7);
		}
	}

	/**
	 * 加载不带标题栏的布局(沉浸式页面自己画标题)
	 */
	protected void setImmersionView(int layoutResId) {
		setContentView(layoutResId);
		mHttpApi = AfinalHttpApi.getmHttpApi();
		mVersionUtil = VersionUtil.getVersionUtilSelf();
	}

	protected void setImmersionView(int layoutResId, boolean isImmersion) {
		setImmersionView(layoutResId);
		if (isImmersion) {
			setBarStatus(false, 0xFF0875E7);
		}
	}

	@Override
	public void setTitle(CharSequence title) {
		if (baseLayout != null) {
			baseLayout.setTitle(title == null ? null : title.toString());
		} else {
			super.setTitle(title);
		}
	}

	protected void setTitle(String title) {
		setTitle((CharSequence) title);
	}

	protected void setLeft1(String title) {
		baseLayout.setLeft1(title);
	}

	protected void setLeftDrawable(int resId) {
		baseLayout.tv_header_left.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
	}

	protected void setRight1(String title) {
		baseLayout.setRight1(title);
	}

	protected void setRight1Drawable(int resId) {
		baseLayout.setRightDrawable(getResources().getDrawable(resId));
	}

	/** 第二个右侧图标，在第一个的左边，点击同样走 handleHeaderEventRight1 */
	protected void setRight2Drawable(int resId) {
		baseLayout.tv_header_right.setVisibility(View.VISIBLE);
		baseLayout.tv_header_right.setText("");
		baseLayout.tv_header_right.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
	}

	/** 加载失败页"点击重新加载"的监听 */
	protected void setOnRefreshListener(View.OnClickListener listener) {
		refreshListener = listener;
		if (baseLayout != null) {
			baseLayout.ll_clickreload.setOnClickListener(listener);
		}
	}

	protected void loadStart() {
		baseLayout.loadStart();
	}

	protected void loadFailure() {
		baseLayout.loadFailure();
		if (refreshListener != null) {
			baseLayout.ll_clickreload.setOnClickListener(refreshListener);
		}
	}

	protected void loadSuccess() {
		baseLayout.loadSuccess();
	}

	/** 隐藏错误/空数据提示页（screens' name for loadSuccess） */
	protected void getAllErrorGone() {
		loadSuccess();
	}

	/** 网络错误页 */
	protected void getNetErrorVisible() {
		loadFailure();
	}

	/** 数据请求错误页 */
	protected void getDataErrorVisible() {
		loadFailure();
	}

	/** 数据为空页 */
	protected void getDataNullVisible() {
		baseLayout.loadDataEmpty("暂无数据", 0);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ll_header_left) {
			handleHeaderEventlift();
		} else if (v.getId() == R.id.ll_header_right) {
			handleHeaderEventRight1(baseLayout.ll_header_right);
		}
	}

	/** 标题栏右侧点击 */
	protected void handleHeaderEventRight1(View view) {
	}

	/** 标题栏左侧点击，默认返回 */
	protected void handleHeaderEventlift() {
		finish();
	}

	/** 带切换动画打开页面 */
	public void startActivityForAnima(Intent intent) {
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	/**
	 * @param appVersion 接口版本
	 * @param isGet 是否get
	 * @param method 接口名
	 * @param parameter 参数
	 * @param isJson 是否返回json
	 */
	protected Map<String, String> paramFactory(String appVersion, boolean isGet, String method,
			HashMap<String, String> parameter, boolean isJson) {
		if (mVersionUtil == null) {
			mVersionUtil = VersionUtil.getVersionUtilSelf();
		}
		return mVersionUtil.getMap(appVersion, isGet, method, parameter, isJson);
	}

	/**
	 * 沉浸式
	 */
	public void setBarStatus(boolean isTranslucentStatus, int color) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {// 5.0以上
			return;
		}
		if (!isMiUi() || isUpVersion(6)) {
			Activity activity = this;
			while (activity.getParent() != null) {
				activity = activity.getParent();
			}
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
			ViewGroup childView = (ViewGroup) content.getChildAt(0);
			if (childView != null) {
				childView.setFitsSystemWindows(true);
				childView.setClipToPadding(true);
			}
			Window window = activity.getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			// 设置状态栏颜色及状态栏文字图标颜色
			window.setStatusBarColor(color);
			setMIUIStatusBarLightMode(window, isTranslucentStatus);
			setMeizuStatusBarDarkIcon(window, isTranslucentStatus);
		}
	}

	/** 读系统属性 */
	private static String getSystemProperty(String name) {
		try {
			Class<?> c = Class.forName("android.os.SystemProperties");
			Method get = c.getMethod("get", String.class);
			return (String) get.invoke(null, name);
		} catch (Exception e) {
			try {
				Process p = Runtime.getRuntime().exec("getprop " + name);
				BufferedReader input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
				String line = input.readLine();
				input.close();
				return line;
			} catch (Exception ex) {
				return null;
			}
		}
	}

	/** 是否小米MIUI系统 */
	public static boolean isMiUi() {
		String name = getSystemProperty("ro.miui.ui.version.name");
		return name != null && name.length() > 0;
	}

	/** MIUI版本是否不低于 version，如 "V6" 对 6 */
	public static boolean isUpVersion(int version) {
		String name = getSystemProperty("ro.miui.ui.version.name");
		if (name == null || name.length() < 2) {
			return false;
		}
		try {
			return Integer.parseInt(name.substring(1)) >= version;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/** MIUI 状态栏文字图标深色(dark 为 true)，不是MIUI返回false */
	public static boolean setMIUIStatusBarLightMode(Window window, boolean dark) {
		if (window == null) {
			return false;
		}
		try {
			Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
			Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
			int darkModeFlag = field.getInt(layoutParams);
			Method extraFlagField = window.getClass().getMethod("setExtraFlags", int.class, int.class);
			extraFlagField.invoke(window, dark ? darkModeFlag : 0, darkModeFlag);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** 魅族状态栏文字图标深色(dark 为 true)，不是魅族返回false */
	public static boolean setMeizuStatusBarDarkIcon(Window window, boolean dark) {
		if (window == null) {
			return false;
		}
		try {
			WindowManager.LayoutParams lp = window.getAttributes();
			Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
			Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
			darkFlag.setAccessible(true);
			meizuFlags.setAccessible(true);
			int bit = darkFlag.getInt(null);
			int value = meizuFlags.getInt(lp);
			if (dark) {
				value |= bit;
			} else {
				value &= ~bit;
			}
			meizuFlags.setInt(lp, value);
			window.setAttributes(lp);
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
