package com.solvivo.home.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.solvivo.home.AgentApp;
import com.solvivo.home.net.AfinalHttpApi;
import com.solvivo.home.utils.RequestBuilder;
import com.solvivo.home.utils.VersionUtil;
import com.solvivo.home.widget.BaseLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.FinalActivity;

/**
 * Base of H's screens: the Application and HTTP client, the header frame (setView) with its
 * back button, and the parameter map of an interface request.
 */
public abstract class BaseActivity extends FinalActivity implements OnClickListener {

	protected Context mContext;
	protected Context context;
	protected AgentApp mApp;
	protected AgentApp agentApp;
	protected AfinalHttpApi httpClient;
	protected AfinalHttpApi mHttpApi;
	protected AgentApp app;
	protected AfinalHttpApi http;
	protected AfinalHttpApi mHttp;
	protected AfinalHttpApi httpHelper;
	/** Holds the logged-in user (getUser/getUserInfo). */
	protected AgentApp userManager;
	/** The Application as a Context (mApp). */
	protected Context mAppContext;
	/** The HTTP client under the names some screens use (httpClient). */
	protected AfinalHttpApi mHttpClient;
	protected AfinalHttpApi netHelper;
	protected AfinalHttpApi finalHttp;

	/** The header frame, set by setView. */
	protected BaseLayout baseLayout;

	public BaseActivity() {
		this.mContext = this;
		this.context = this;
		this.mApp = AgentApp.getInstance();
		this.agentApp = mApp;
		this.httpClient = AfinalHttpApi.getInstance();
		this.mHttpApi = httpClient;
		this.app = mApp;
		this.http = httpClient;
		this.mHttp = httpClient;
		this.httpHelper = httpClient;
		this.userManager = mApp;
		this.mAppContext = mApp;
		this.mHttpClient = httpClient;
		this.netHelper = httpClient;
		this.finalHttp = httpClient;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (mApp != null) {
			mApp.registerActivity(this);
		} else { // J's Application (H's screens that J opens): J's list, which J's logout closes
			com.solvivo.jc.AgentApp.getInstance().trackActivity(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		if (mApp != null) {
			mApp.unregisterActivity(this);
		} else {
			com.solvivo.jc.AgentApp.getInstance().untrackActivity(this);
		}
		super.onDestroy();
	}

	/** Puts the layout under the header bar; the header's left button goes back. */
	protected void setView(int layoutId) {
		baseLayout = new BaseLayout(this, layoutId);
		setContentView(baseLayout);
		baseLayout.ll_header_left.setOnClickListener(this);
		baseLayout.ll_header_right.setOnClickListener(this);
	}

	/** Puts the layout under the header bar (setView). */
	protected void setLayoutView(int layoutId) {
		setView(layoutId);
	}

	/** Binds the header frame's buttons to this screen (after setView). */
	protected void initBaseViews() {
		if (baseLayout != null) {
			baseLayout.ll_header_left.setOnClickListener(this);
			baseLayout.ll_header_right.setOnClickListener(this);
		}
	}

	/** Shows or hides the header's back button (showBackButton). */
	protected void setBackButtonVisible(boolean visible) {
		showBackButton(visible);
	}

	protected void setHeaderTitle(String title) {
		baseLayout.setTitle(title);
	}

	/** The header's title; null hides it. */
	protected void setTitle(String title) {
		baseLayout.setTitle(title);
	}

	/** The header's left button text; null hides the button. */
	protected void setLeft1(String text) {
		baseLayout.setLeft1(text);
	}

	/** Shows the header's left (back) button with this text; screens with their own header override it. */
	public void showHeaderBar(String leftText) {
		setLeft1(leftText);
	}

	/** The header's right button text; null hides the button. */
	protected void setRight1(String text) {
		baseLayout.setRight1(text);
	}

	/** Hides the header bar. */
	protected void closeTitle() {
		baseLayout.closeTitle();
	}

	/** The screen's own header view (in its layout) stands in for the header bar, which is hidden. */
	protected void setHeaderView(View header) {
		closeTitle();
		header.setVisibility(View.VISIBLE);
	}

	/** Shows or hides the header's back button (when the screen has the header frame). */
	protected void showBackButton(boolean show) {
		if (baseLayout != null) {
			baseLayout.ll_header_left.setVisibility(show ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		if (baseLayout != null && v == baseLayout.ll_header_left) {
			onHeaderLeftClick();
		} else if (baseLayout != null && v == baseLayout.ll_header_right) {
			handleHeaderEventRight1(v);
		}
	}

	/** A click on the header's back button; closes the screen unless a screen overrides it. */
	protected void onHeaderLeftClick() {
		finish();
	}

	/** A click on the header's right button; screens with one override this. */
	protected void handleHeaderEventRight1(View view) {
	}

	/** The loading page shows its spinner (data loading). */
	protected void loadStart() {
		baseLayout.loadStart();
	}

	/** The loading page offers a retry; a click on it runs the listener. */
	protected void loadFailure(OnClickListener onClickListener) {
		baseLayout.loadFailure();
		baseLayout.ll_clickreload.setOnClickListener(onClickListener);
	}

	/** A toast of the text for the duration (Toast.LENGTH_SHORT/LONG). */
	protected void showToast(String text, int duration) {
		com.solvivo.home.utils.Utils.toast(mContext, text, duration);
	}

	/** The content shows (loadSuccess); screens with their own loading views override it. */
	protected void showContentView() {
		loadSuccess();
	}

	/** The data came: the loading page goes. */
	protected void loadSuccess() {
		baseLayout.loadSuccess();
	}

	/** No data: the loading page shows the text (and the image id unless 0). */
	protected void loadDataEmpty(String text, int id) {
		baseLayout.loadDataEmpty(text, id);
	}

	/** The loading page starts below the view (e.g. a tab bar that stays usable). */
	protected void setLoadPage(View view) {
		baseLayout.setLoadPage(view);
	}

	/** The screen's own title layout: the loading page starts below it (setLoadPage). */
	protected void setTitleLayout(View titleLayout) {
		setLoadPage(titleLayout);
	}

	/** Whether a tap outside the focused text field hides the soft keyboard (isShouldHideInput). */
	private boolean hideInputOnTouch;

	/** Sets whether a tap outside the focused text field hides the soft keyboard. */
	protected void isShouldHideInput(boolean isShouldHideInput) {
		this.hideInputOnTouch = isShouldHideInput;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (hideInputOnTouch && ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (v instanceof EditText) {
				int[] leftTop = { 0, 0 };
				v.getLocationInWindow(leftTop);
				boolean inside = ev.getRawX() > leftTop[0] && ev.getRawX() < leftTop[0] + v.getWidth()
						&& ev.getRawY() > leftTop[1] && ev.getRawY() < leftTop[1] + v.getHeight();
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (!inside && imm != null) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/** Redraws the screen's content; screens that keep state in views override this. */
	protected void refreshView() {
		getWindow().getDecorView().invalidate();
	}

	/** The parameters of an encrypted interface request (the short form of buildRequestUrl). */
	protected Map<String, String> buildRequestUrl(String version, String messageName, Map<String, String> values) {
		return buildRequestUrl(version, true, messageName, values, false);
	}

	/** The parameters of an interface request (VersionUtil.getMap). */
	protected Map<String, String> buildRequestUrl(String version, boolean isEncrypt, String messageName,
			Map<String, String> values, boolean isMock) {
		return VersionUtil.getVersionUtilSelf().getMap(version, isEncrypt, messageName,
				values == null ? null : new HashMap<String, String>(values), isMock);
	}

	/** The parameters of an interface request (RequestBuilder.buildUrl). */
	protected Map<String, String> buildUrl(String version, boolean isEncrypt, String messageName,
			HashMap<String, String> values, boolean isMock) {
		return RequestBuilder.getInstance().buildUrl(version, isEncrypt, messageName, values, isMock);
	}

	/** The parameters of an interface request (the same as buildUrl). */
	protected Map<String, String> getUrl(String version, boolean isEncrypt, String messageName,
			HashMap<String, String> values, boolean isMock) {
		return buildUrl(version, isEncrypt, messageName, values, isMock);
	}

	/** The parameters of an interface request (the same as buildUrl). */
	protected Map<String, String> buildRequestParams(String version, boolean isEncrypt, String messageName,
			HashMap<String, String> values, boolean isMock) {
		return buildUrl(version, isEncrypt, messageName, values, isMock);
	}

	/** The parameters of an encrypted interface request (buildRequestUrl). */
	protected Map<String, String> buildRequest(String version, String messageName, HashMap<String, String> values) {
		return buildRequestUrl(version, messageName, values);
	}

	/** The parameters of an interface request (buildUrl). */
	protected Map<String, String> buildRequest(String version, boolean isEncrypt, String messageName,
			HashMap<String, String> values, boolean isMock) {
		return buildUrl(version, isEncrypt, messageName, values, isMock);
	}

	/** The parameters of an encrypted interface request (buildRequestUrl). */
	protected Map<String, String> buildRequestParams(String version, String messageName, HashMap<String, String> values) {
		return buildRequestUrl(version, messageName, values);
	}

	/** The header's left (back) button text (setLeft1). */
	protected void setLeftButton(String text) {
		setLeft1(text);
	}

	/** The header's right (action) button text (setRight1). */
	protected void setActionText(String text) {
		setRight1(text);
	}

	/** Shows or hides the header's right button. */
	protected void setRightVisible(boolean visible) {
		baseLayout.ll_header_right.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/** Puts the layout under the header bar (setView). */
	protected void setMainView(int layoutId) {
		setView(layoutId);
	}

	/** The screen's own search bar stands in for the header: the title goes, the loading page starts below the bar. */
	protected void setupSearchBar(View searchBar) {
		closeTitle();
		setLoadPage(searchBar);
	}

	/** The loading page offers a retry (loadFailure). */
	protected void onLoadFailure(OnClickListener onClickListener) {
		loadFailure(onClickListener);
	}

	/** A toast of the text for the duration (showToast). */
	protected void showMessage(String text, int duration) {
		showToast(text, duration);
	}
}
