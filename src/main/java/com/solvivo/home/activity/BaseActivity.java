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

	/** The header frame, set by setView. */
	protected BaseLayout baseLayout;

	public BaseActivity() {
		this.mContext = this;
		this.context = this;
		this.mApp = AgentApp.getInstance();
		this.agentApp = mApp;
		this.httpClient = AfinalHttpApi.getInstance();
		this.mHttpApi = httpClient;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApp.registerActivity(this);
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
		mApp.unregisterActivity(this);
		super.onDestroy();
	}

	/** Puts the layout under the header bar; the header's left button goes back. */
	protected void setView(int layoutId) {
		baseLayout = new BaseLayout(this, layoutId);
		setContentView(baseLayout);
		baseLayout.ll_header_left.setOnClickListener(this);
		baseLayout.ll_header_right.setOnClickListener(this);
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
}
