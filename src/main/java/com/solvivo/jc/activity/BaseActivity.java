/*
 * Common base for the app's screens. The constructor grabs the app, HTTP and request-builder
 * singletons. The lifecycle methods register the activity with the app, report to the analytics
 * agent and, on resume, check whether an OA user's session is older than a day. Subclasses pick
 * one of two layout wrappers: setView with BaseLayout, whose header buttons reach onClick, or
 * setBaseView with BaseViewLayout and a toolbar. Each wrapper's helper methods need that call made
 * first. dispatchTouchEvent blocks taps on the loading indicator and can hide the keyboard when
 * the user taps outside the focused field.
 */
package com.solvivo.jc.activity;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.solvivo.home.R;
import com.solvivo.jc.ActivityCallback;
import com.solvivo.jc.AgentApp;
import com.solvivo.jc.net.AfinalHttpApi;
import com.solvivo.jc.utils.DataHelper;
import com.solvivo.jc.utils.LogUtils;
import com.solvivo.jc.utils.RequestBuilder;
import com.solvivo.home.widget.BaseLayout;
import com.solvivo.jc.widget.BaseViewLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.FinalActivity;

/**
 * 公共activity
 * 
 */
public abstract class BaseActivity extends FinalActivity implements
		OnClickListener, ActivityCallback {

	/**
	 * 公共的activity布局
	 */
	protected BaseLayout baseLayout;

	/**
	 * activity
	 */
	protected Context mContext;

	protected RequestBuilder mVersionUtil;

	protected AgentApp mApp;
	protected AfinalHttpApi mHttpApi;

	/**
	 * 点击空白处是否隐藏输入法 默认不隐藏
	 */
	private boolean isShouldHideInput = false;

	// 登陆和Main不做效验
	private String activities = "MainSplashActivity,LoginActivity,OaLoginActivity";

	/**
	 * Only set by setBaseView; setBaseTitle, getToolbar and the UI_ methods dereference it.
	 */
	protected BaseViewLayout baseView;

	public BaseActivity() {
		this.mContext = this;
		this.mApp = AgentApp.getInstance();
		this.mHttpApi = AfinalHttpApi.getInstance();
		this.mVersionUtil = RequestBuilder.getInstance();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		// Only the down event is screened; every other action goes to the window's views first and
		// falls back to onTouchEvent if none consumes it.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();

			if (baseLayout != null && baseLayout.loadpage.isShown()) {
				if (isClickLoading(ev)) {
					// Consuming the down event keeps views under the loading indicator from
					// receiving it while the load page is shown.
					return true;
				}
			}

			// Both conditions must hold, and the flag defaults to false, so a subclass must call
			// isShouldHideInput(true) to get this behaviour.
			if (isShouldHideInput(v, ev) && isShouldHideInput) {

				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
			return super.dispatchTouchEvent(ev);
		}
		if (getWindow().superDispatchTouchEvent(ev)) {
			return true;
		}
		return onTouchEvent(ev);
	}

	private boolean isClickLoading(MotionEvent event) {
		if (baseLayout != null) {
			int[] leftTop = { 0, 0 };
			baseLayout.pb.getLocationInWindow(leftTop); // 获取你要监听的View的位置：left、top、right、bootom
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + baseLayout.pb.getHeight();
			int right = left + baseLayout.pb.getWidth();
			// Edges are excluded by the strict comparisons: with the indicator at (100,200) and 50
			// by 50, a touch at (120,220) is inside, but one at x 100 is not.
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 点击空白处 隐藏键盘
	 * 
	 * @param v
	 * @param event
	 * @return
	 */
	private boolean isShouldHideInput(View v, MotionEvent event) {
		// True only when the focused view is an EditText and the touch falls outside its on-window
		// rectangle; any other focus, including none, gives false.
		if (v != null && (v instanceof EditText)) {
			int[] leftTop = { 0, 0 };
			v.getLocationInWindow(leftTop); // 获取你要监听的View的位置：left、top、right、bootom
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				return false;
			}
			return true;
		}
		return false;
	}

	/**
	 * 设置点击空白处是否隐藏输入法
	 * 
	 * @param isShouldHideInput
	 */
	protected void isShouldHideInput(boolean isShouldHideInput) {
		this.isShouldHideInput = isShouldHideInput;
	}

	/**
	 * 处理onKeyDown事件: 有父Activity时返回键交给父Activity处理
	 * */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is forwarded to the parent activity when this one is embedded in another; returning
		// true stops this activity from handling back itself.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && getParent() != null) {
			getParent().onKeyDown(keyCode, event);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 设置baselayout布局
	 * 
	 * @param lay
	 */
	protected void setView(int lay) {
		// Must be called before setTitle, setLeft1, setRight1 and the load helpers, since all of
		// them dereference baseLayout.
		baseLayout = new BaseLayout(this, lay);
		this.setContentView(baseLayout);
		baseLayout.ll_header_left.setOnClickListener(this);
		baseLayout.ll_header_right.setOnClickListener(this);

	}

	/**
	 * 数据加载中
	 * */
	protected void loadStart() {
		baseLayout.loadStart();
	}

	/**
	 * 数据加载失败
	 * */
	protected void loadFailure(OnClickListener onClickListener) {
		baseLayout.loadFailure();
		// The reload listener is reattached on each failure, so the latest caller's listener wins.
		baseLayout.ll_clickreload.setOnClickListener(onClickListener);
	}

	/**
	 * 数据加载成功
	 * */
	protected void loadSuccess() {
		baseLayout.loadSuccess();
	}

	/**
	 * 数据为空
	 * **/
	protected void loadDataEmpty(String text, final int page) {
		baseLayout.loadDataEmpty(text, page);
	}

	protected void setLoadPage(View view) {
		baseLayout.setLoadPage(view);
	}

	/**
	 * 关闭左边按钮
	 * 
	 * @param b
	 */
	protected void closeLeft(boolean b) {
		if (b)
			baseLayout.ll_header_left.setVisibility(View.GONE);
		else
			baseLayout.ll_header_left.setVisibility(View.VISIBLE);
	}

	/**
	 * 设置按钮
	 * 
	 * @param string
	 */
	protected void setRight1(String string) {
		baseLayout.setRight1(string);
	}

	/**
	 * 去掉title布局
	 * 
	 */
	protected void closeTitle() {
		baseLayout.closeTitle();
	}

	/**
	 * 标题设置
	 * 
	 * @param string
	 */
	protected void setTitle(String string) {
		baseLayout.setTitle(string);
	}

	/**
	 * 左边按钮设置
	 * 
	 * @param string
	 */
	protected void setLeft1(String string) {
		baseLayout.setLeft1(string);

	}

	/**
	 * 
	 * 设置右边可用图片
	 * 
	 */
	protected void setRightDrawable(Drawable drawable) {
		baseLayout.setRightDrawable(drawable);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The constructor sets mContext to this, so super.onCreate runs unless a subclass has
		// reassigned mContext.
		if (mContext == this) {
			super.onCreate(savedInstanceState);
		}
		if (null != mApp) {
			mApp.trackActivity(this);
		}
		LogUtils.i("BaseActivity", this.getClass().getSimpleName());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (null != mApp) {
			mApp.untrackActivity(this);
		}
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(mContext);
		// This is a substring test on the comma-joined list, so any simple name contained in it
		// skips the check; for example, LoginActivity also matches inside OaLoginActivity.
		if (!activities.contains(this.getClass().getSimpleName()))
			OaUserIsValid();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(mContext);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_header_left:// 左边主按钮
			ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
			// Reads the top activity of the top running task only to log its class name, then runs
			// the overridable left-button handler.
			RunningTaskInfo cinfo = manager.getRunningTasks(1).get(0);
			String topName = cinfo.topActivity.getClassName();
			LogUtils.d("test", topName);
			handleHeaderEventlift();
			break;
		case R.id.ll_header_right:// 右边主按钮
			handleHeaderEventRight1(baseLayout.ll_header_right);
			break;
		default:
			break;
		}

	}

	/**
	 * 点击右边主按钮事件处理部分，子类要复写此方法
	 * */
	protected void handleHeaderEventRight1(View view) {
	}

	/**
	 * 点击左边主按钮事件处理部分，子类要复写此方法
	 * */
	protected void handleHeaderEventlift() {
		finish();
	}

	protected Map<String, String> paramFactory(String messageName,
			boolean is_encrypt, String classNameOfT,
			HashMap<String, String> valuesMap, boolean is_mock) {
		return mVersionUtil.build(messageName, is_encrypt, classNameOfT, valuesMap,
				is_mock);
	}

	protected Map<String, String> paramFactoryNew(String classNameOfT,
			HashMap<String, String> valuesMap) {
		return mVersionUtil.buildNewParams(classNameOfT, valuesMap);
	}

	/**
	 * 参数格式化 默认需要加密
	 * 
	 * @param messageName
	 * @param classNameOfT
	 * @param valuesMap
	 * @return
	 */
	protected Map<String, String> paramFactory(String messageName,
			String classNameOfT, HashMap<String, String> valuesMap) {
		// Both is_encrypt and is_mock are passed as true.
		return mVersionUtil.build(messageName, true, classNameOfT, valuesMap, true);
	}

	protected void setBaseView(int lay) {
		baseView = new BaseViewLayout(this, lay);
		setContentView(baseView);
	}

	protected void setBaseView(View inflate) {
		baseView = new BaseViewLayout(this, inflate);
		setContentView(baseView);
	}

	protected void setBaseTitle(String title) {
		baseView.setBaseTitle(title);
		// The toolbar becomes the support action bar, and its navigation icon calls
		// handleHeaderEventlift, so it behaves like the BaseLayout left button.
		setSupportActionBar(baseView.getToolbar());
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		baseView.getToolbar().setNavigationOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						handleHeaderEventlift();
					}
				});
	}

	protected Toolbar getToolbar() {
		return baseView.getToolbar();
	}

	protected void UI_Start() {
		baseView.showLoading();
	}

	protected void UI_Failure(OnClickListener onClickListener) {
		baseView.showFailure();
		baseView.getReloadView().setOnClickListener(onClickListener);
	}

	protected void UI_Success() {
		baseView.showSuccess();
	}

	protected void UI_Empty(String emptyMsg, final int resId) {
		baseView.showEmpty(emptyMsg, resId);
	}

	private void OaUserIsValid() {
		DataHelper shareUtils = new DataHelper(mContext);
		// Only users whose knowcurrent is 5 are checked.
		if (mApp.getUserInfo2() != null
				&& mApp.getUserInfo2().knowcurrent == 5) {// 如果用户的knowcurrent为5
			long time = shareUtils.getLong("solvivo_home", "oavalid");
			// A stored time of zero or less never alerts. Otherwise the alert fires once more than
			// 86400000 ms (24 × 60 × 60 × 1000) have passed since the stored time.
			if (time > 0 && System.currentTimeMillis() - time > 86400000) {// 如果系统时间减去上次记录时间大于一天
				OaUserAlert();// 就弹出警告
			}
		}
	}

	/**
	 * OA用户警告提示,如果用户过期，允许用户关闭当前提示并跳转到登录界面
	 */
	private void OaUserAlert() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder
				.setTitle(getString(R.string.solvivo_dialog_title))
				.setMessage(getString(R.string.oaUserContent))
				.setPositiveButton(getString(R.string.know),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								mApp.exitToLogin();
							}
						}).setCancelable(false);
		builder.show();
	}
}
