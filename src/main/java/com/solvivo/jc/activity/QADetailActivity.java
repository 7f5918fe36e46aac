/*
 * Shows one question by its ask id together with the current user's answer, and lets the user post
 * an answer of at least six characters. loadAskDetail fills the question and answer sections, or
 * closes the screen when the response has neither. submitAnswer posts the text and, on code "100",
 * sets answerSubmitted and reloads so the answer section replaces the input bar. Both back routes
 * return answerSubmitted under "is_answer" with result code 133. Keyboard show and hide are
 * inferred from root height changes and passed through ResizeHandler, which stores and restores
 * the draft.
 */
package com.solvivo.jc.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.jc.entity.MyAnswer;
import com.solvivo.jc.entity.SubmitAnswer;
import com.solvivo.jc.net.ApiConstants;
import com.solvivo.jc.net.JsonParser2;
import com.solvivo.jc.utils.Analytics;
import com.solvivo.jc.utils.StringUtils;
import com.solvivo.jc.utils.ToastUtils2;
import com.solvivo.jc.utils.LogUtils;
import com.solvivo.jc.widget.ResizeLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * 提问详情
 */
public class QADetailActivity extends BaseActivity {
	/**
	 * Message what-code for resize events; arg1 then carries 1 for keyboard hidden or 2 for shown.
	 */
	private static final int MSG_RESIZE = 1;
	// 输入法监听 状态
	private static final int CHANGE_KEYBOARD_SHOWN = 2, CHANGE_KEYBOARD_HIDDEN = 1;

	@ViewInject(id = R.id.rl_tip)
	private RelativeLayout tipLayout;
	@ViewInject(id = R.id.iv_tip)
	private ImageView tipIcon;
	@ViewInject(id = R.id.tv_tip)
	private TextView tipText;
	@ViewInject(id = R.id.rl_pageloading)
	private RelativeLayout loadingLayout;
	@ViewInject(id = R.id.iv_clickReloadLayer)
	private ImageView reloadButton;
	@ViewInject(id = R.id.pb_progress)
	private ProgressBar loadingProgress;

	@ViewInject(id = R.id.tv_name)
	private TextView nameText;
	@ViewInject(id = R.id.tv_q)
	private TextView questionText;
	@ViewInject(id = R.id.tv_ask)
	private TextView askInfoText;
	@ViewInject(id = R.id.tv_a)
	private TextView answerText;
	@ViewInject(id = R.id.tv_time)
	private TextView answerTimeText;

	@ViewInject(id = R.id.iv_cancel)
	private ImageView cancelButton;
	@ViewInject(id = R.id.iv_sure)
	private ImageView sureButton;

	@ViewInject(id = R.id.et)
	private EditText answerEdit;
	@ViewInject(id = R.id.ll_a)
	private LinearLayout answerLayout;
	@ViewInject(id = R.id.ll)
	private LinearLayout contentLayout;
	@ViewInject(id = R.id.rl_et)
	private RelativeLayout inputLayout;

	@ViewInject(id = R.id.rl_root)
	private ResizeLayout rootLayout;

	/**
	 * Read from the intent and sent with both the detail and the submit request.
	 */
	private String askId;
	private String askUserName;
	private String answerContent;
	/**
	 * Height of the root layout measured once after the first layout pass; 0 until then and used
	 * as the keyboard-hidden reference.
	 */
	private int rootHeight;
	/**
	 * 0 until a submission returns code "100", then 1; returned to the caller as "is_answer".
	 */
	private int answerSubmitted = 0;

	/**
	 * Created during construction on the main thread, so its messages are handled on the main
	 * looper.
	 */
	private ResizeHandler resizeHandler = new ResizeHandler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.qadetail);
		setLeft1("返回");

		askId = getIntent().getStringExtra("askid");
		askUserName = getIntent().getStringExtra("askusername");
		// The name must be present because its length is read; for example a 10-character name
		// becomes its first 8 characters plus "...的提问".
		setTitle(askUserName.length() > 8 ? askUserName.substring(0, 8) + "...的提问" : askUserName + "的提问");

		cancelButton.setOnClickListener(this);
		sureButton.setOnClickListener(this);
		reloadButton.setOnClickListener(this);
		answerEdit.setOnClickListener(this);
		// 强制清空之前的内容
		answerEdit.setText("");

		loadAskDetail();

		// Posted so it runs after layout; read directly in onCreate the height would still be 0.
		rootLayout.post(new Runnable() {
			@Override
			public void run() {
				rootHeight = rootLayout.getHeight();
				LogUtils.log("打印", "height" + rootHeight);

			}
		});
		// Replaces the header back action so it returns the same result as the hardware back key.
		baseLayout.ll_header_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("is_answer", answerSubmitted);
				setResult(133, intent);
				finish();
			}
		});

		rootLayout.setOnResizeListener(new ResizeLayout.OnResizeListener() {

			@Override
			public void onResize(int w, int h, int oldw, int oldh) {

				// Resizes before the reference height is known are ignored.
				if (rootHeight == 0) {
					return;
				}
				int change;
				// Any height other than the reference counts as keyboard shown; for example,
				// reference 1800 and h 1000 gives 2, and back to 1800 gives 1.
				if (rootHeight != h) {
					change = 2;
				} else {
					change = 1;
				}
				LogUtils.log("打印", "change" + change);
				LogUtils.log("打印", "h" + h);
				LogUtils.log("打印", "oldh" + oldh);

				// View changes are queued on the handler instead of being made inside the resize
				// callback.
				Message msg = new Message();
				msg.what = MSG_RESIZE;
				msg.arg1 = change;

				resizeHandler.sendMessage(msg);

			}

		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 让光标别在进入页面时闪动
		answerEdit.setCursorVisible(false);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 如果点击了返回按钮，则将答题状态回传
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.putExtra("is_answer", answerSubmitted);
			setResult(133, intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.et:
			// Enables the cursor and focus, then opens the soft keyboard directly.
			answerEdit.setCursorVisible(true);
			answerEdit.setFocusableInTouchMode(true);
			answerEdit.requestFocus();
			InputMethodManager inputManager = (InputMethodManager) answerEdit.getContext().getSystemService(
					Context.INPUT_METHOD_SERVICE);
			inputManager.showSoftInput(answerEdit, 0);
			Analytics.EventTracker.trackEvent(LogUtils.eventPrefix + "-" + LogUtils.appVersion + "-待解决问题详情页", "点击", "输入框");
			break;
		case R.id.iv_clickReloadLayer:
			loadAskDetail();
			break;
		case R.id.iv_sure:
			Analytics.EventTracker.trackEvent(LogUtils.eventPrefix + "-" + LogUtils.appVersion + "-待解决问题详情页", "点击", "发送“√”");
			answerContent = answerEdit.getText().toString();
			// Counts characters, so a 5-character answer is rejected with a toast and 6 are sent.
			if (answerContent.length() < 6) {
				ToastUtils2.showToast(mContext, "回答不能少于6个字哟");
			} else {
				submitAnswer();
			}
			break;
		case R.id.iv_cancel:
			// Clears only the field; answerContent keeps its value until the next hide or send.
			answerEdit.getText().clear();
			break;
		}
	}

	private void submitAnswer() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("messagename", "SubmitAnswer");
		map.put("answeruserid", mApp.getUserInfo2().soufunid);
		map.put("content", answerContent);
		map.put("askid", askId);
		map.put("channelusername", "zhuangxiubang");
		// The check code is a hash of a fixed prefix joined to askId, so it differs per question.
		map.put("vcode", StringUtils.hash("YOUR_VCODE_SECRET" + askId));
		map.put("source", "4");
		map.put("ip", ApiConstants.IP);

		mHttpApi.request(map, new AjaxCallBack<String>() {
			// Created in onStart and dismissed on success or failure; the null checks cover a
			// callback that arrives before onStart.
			private Dialog loadingDialog;

			@Override
			public void onSuccess(String t) {
				handleSuccess(t);
			}

			@Override
			public void onStart() {
				super.onStart();
				loadingDialog = ToastUtils2.showLoadingDialog(mContext, "正在提交...");
			}

			public void handleSuccess(String t) {
				super.onSuccess(t);
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}

				if (t != null) {
					try {
						SubmitAnswer sa = JsonParser2.parse(t, SubmitAnswer.class);
						// Only "100" counts as success; any other code shows the server message
						// and keeps the typed answer.
						if ("100".equals(sa.code)) {
							answerSubmitted = 1;
							ToastUtils2.showToast(mContext, sa.message);
							loadAskDetail();
						} else {
							ToastUtils2.showToast(mContext, sa.message);
						}
					} catch (Exception e) {
						// A parse failure shows the error layer with its reload button.
						e.printStackTrace();
						showError();
					}

				} else {
					showError();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
				showError();
			}
		}, true);
	}

	public void loadAskDetail() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("messagename", "GetAskDetailForSolviVoBang");
		map.put("UserID", mApp.getUserInfo2().soufunid);
		map.put("askid", askId);

		mHttpApi.request(map, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				handleSuccess(t);
			}

			@Override
			public void onStart() {
				super.onStart();
				showLoading();
			}

			public void handleSuccess(String t) {
				super.onSuccess(t);
				hideLoading();

				// The same response is parsed three ways: as a top-level object for its message,
				// as the "ask" list and as the "myanswer" list.
				MyAnswer my = null;
				ArrayList<MyAnswer> ask = null;
				ArrayList<MyAnswer> answer = null;
				if (t != null) {

					try {
						my = JsonParser2.parse(t, MyAnswer.class);
						ask = JsonParser2.parseList(t, "ask", MyAnswer.class);
						answer = JsonParser2.parseList(t, "myanswer", MyAnswer.class);
					} catch (Exception e) {
						e.printStackTrace();
					}

					if (ask != null) {
						// Only the first question is shown; an empty server name falls back to the
						// name from the intent.
						nameText.setText(StringUtils.isNullOrEmpty(ask.get(0).askusername) ? askUserName + ":" : ask.get(0).askusername + "：");
						questionText.setText(ask.get(0).title);
						// Renders the date followed by the answer count in orange.
						askInfoText.setText(Html.fromHtml(ask.get(0).askdate + "\t\t\t<font color=\"#ff6600\">"
								+ ask.get(0).answercount + "</font>人回答"));
					} else {
						contentLayout.setVisibility(View.GONE);
					}

					// Once the user has an answer, it is shown and the input bar is hidden.
					if (answer != null) {
						contentLayout.setVisibility(View.VISIBLE);
						answerLayout.setVisibility(View.VISIBLE);
						inputLayout.setVisibility(View.GONE);
						answerText.setText(answer.get(0).content);
						answerTimeText.setText(answer.get(0).date);
					} else {
						answerLayout.setVisibility(View.GONE);
					}

					// With neither section in the response, any server message is toasted and the
					// screen closes.
					if (ask == null && answer == null) {
						if (my != null && !StringUtils.isNullOrEmpty(my.message)) {
							ToastUtils2.showToast(mContext, my.message);
						}
						finish();
					}

				} else {
					showError();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				showError();
			}
		}, true);
	}

	/**
	 * showLoading, hideLoading, showEmpty and showError switch between the tip layout and the
	 * loading layer; exceptions are swallowed.
	 */
	protected void showLoading() {
		try {
			tipLayout.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.VISIBLE);

			reloadButton.setVisibility(View.GONE);
			loadingProgress.setVisibility(View.VISIBLE);
		} catch (Exception e) {

		}
	}

	protected void hideLoading() {
		try {
			tipLayout.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.GONE);

			reloadButton.setVisibility(View.GONE);
			loadingProgress.setVisibility(View.GONE);
		} catch (Exception e) {

		}
	}

	protected void showEmpty() {
		try {
			tipLayout.setVisibility(View.VISIBLE);
			tipIcon.setVisibility(View.VISIBLE);
			tipText.setVisibility(View.VISIBLE);
			tipText.setText("无数据");
			loadingLayout.setVisibility(View.GONE);

			reloadButton.setVisibility(View.GONE);
			loadingProgress.setVisibility(View.GONE);
		} catch (Exception e) {
		}
	}

	/**
	 * The reload button shown here routes to loadAskDetail through the iv_clickReloadLayer case.
	 */
	protected void showError() {
		try {
			tipLayout.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.VISIBLE);

			reloadButton.setVisibility(View.VISIBLE);
			loadingProgress.setVisibility(View.GONE);

		} catch (Exception e) {
		}
	}

	private class ResizeHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_RESIZE:
				// 控制输入发送栏的显示和隐藏
				if (msg.arg1 == CHANGE_KEYBOARD_HIDDEN) {

					// On hide, the draft is saved to answerContent before the field is cleared, so
					// the collapsed bar shows only the hint.
					answerContent = answerEdit.getText().toString();
					answerEdit.setCursorVisible(false);
					answerEdit.setHint("我来帮他解答");
					answerEdit.setText("");
					cancelButton.setVisibility(View.GONE);
					sureButton.setVisibility(View.GONE);

				} else {
					// 让答题内容，定格在文本框的末尾

					if (!StringUtils.isNullOrEmpty(answerContent)) {
						// On show, the saved draft is restored and the cursor is moved to its end.
						answerEdit.setText(answerContent);
						// 让光标始终在文本内容的末尾
						answerEdit.setSelection(answerContent.toString().length());
						answerEdit.setHint("回答不能少于6个字");
					} else {
						answerEdit.setHint("回答不能少于6个字");
					}

					cancelButton.setVisibility(View.VISIBLE);
					sureButton.setVisibility(View.VISIBLE);

				}
				break;
			}
			super.handleMessage(msg);
		}
	}

}
