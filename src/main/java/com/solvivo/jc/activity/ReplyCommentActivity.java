/*
 * Lets the user write a reply to one comment and send it to the server, with the comment id taken
 * from the launching intent's "commentid" extra. The header's right button is the send button: it
 * starts disabled and gray, and a text watcher turns it on (white) whenever the box holds text,
 * while also showing the current length. Pressing it disables it again, shows a progress dialog
 * and posts an AddReplyComment request. A result of "1" hands result code 100 back to the caller
 * and closes the screen, while a "0" result or a network failure turns sending back on.
 */
package com.solvivo.jc.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.jc.entity.Replycomment;
import com.solvivo.jc.net.JsonParser2;
import com.solvivo.jc.utils.Analytics;
import com.solvivo.jc.utils.TextUtil;
import com.solvivo.jc.utils.LogUtils;
import com.solvivo.jc.utils.StringUtils;
import com.solvivo.jc.utils.ToastUtils2;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;

public class ReplyCommentActivity extends BaseActivity {
	@ViewInject(id = R.id.rl1)
	RelativeLayout contentLayout;
	@ViewInject(id = R.id.et_text)
	EditText contentEdit;
	@ViewInject(id = R.id.tv_nuber1)
	TextView wordLimitView;
	@ViewInject(id = R.id.tv_nuber2)
	TextView wordCountView;
	/**
	 * Read once in onCreate and sent as-is as "commentid"; it is null when the intent carries no
	 * such extra.
	 */
	public String commentId;
	/**
	 * Created anew on each send and dismissed by the request callbacks.
	 */
	public Dialog progressDialog;
	public int replyCount = 0;
	/**
	 * Sent as "replyurl"; nothing in this class sets it to anything but the empty string.
	 */
	public String replyUrl = "";
	private int maxLength = 20;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.replycomment);
		setTitle("回复评论");
		setLeft1("取消");
		setRight1("发送");
		commentId = getIntent().getStringExtra("commentid");
		initListeners();

		contentEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Checks the editor's whole text rather than the changed span, so a single space
				// already counts as content and enables sending.
				if (contentEdit.getText().toString().length() > 0) {
					baseLayout.tv_header_right
							.setTextColor(getResources().getColor(R.color.white));
					baseLayout.ll_header_right.setClickable(true);
				} else {
					baseLayout.tv_header_right
							.setTextColor(getResources().getColor(R.color.gray8));
					baseLayout.ll_header_right.setClickable(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Shows the character count after every edit; typing "hello" sets it to "5".
				wordCountView.setText(""
						+ contentEdit.getText().toString().length());
			}
		});

	}

	/**
	 * Both header areas share one listener. This runs before the text watcher is added, so the
	 * screen opens with sending disabled.
	 */
	private void initListeners() {
		baseLayout.ll_header_left.setOnClickListener(clickListener);
		baseLayout.ll_header_right.setOnClickListener(clickListener);
		baseLayout.ll_header_right.setClickable(false);
		baseLayout.tv_header_right.setTextColor(getResources().getColor(R.color.gray));
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ll_header_left:
				finish();
				break;
			case R.id.ll_header_right:// 发表回复
				Analytics.EventTracker.trackEvent(LogUtils.eventCategory + "-" + LogUtils.eventGroup
						+ "-回复评论-发送", "点击", "发送按钮");
				submitReply();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Turning the header off before the request goes out keeps a second tap from posting the same
	 * reply twice; the request's callbacks decide when it comes back on.
	 */
	private void submitReply() {
		progressDialog = ToastUtils2.createProgressDialog(mContext, "正在发送...");
		progressDialog.show();
		baseLayout.ll_header_right.setClickable(false);
		baseLayout.tv_header_right
				.setTextColor(getResources().getColor(R.color.gray8));
		Map<String, String> map = new HashMap<String, String>();
		map.put("messagename", "AddReplyComment");
		map.put("commentid", commentId);
		map.put("replysoufunid", mApp.getUserInfo2().soufunid);
		map.put("replysoufunname", mApp.getUserInfo2().soufunname);
		// Only the reply text is passed through TextUtil.encodeParam; the id, the user fields from
		// mApp.getUserInfo2() and the url go out unchanged.
		map.put("replycontent",
				TextUtil.encodeParam(contentEdit.getText().toString()));
		map.put("replyurl", replyUrl);
		mHttpApi.request(map, new AjaxCallBack() {

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(Object t) {
				parseResponse((String) t);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				progressDialog.dismiss();
				baseLayout.ll_header_right.setClickable(true);
				baseLayout.tv_header_right
						.setTextColor(getResources().getColor(R.color.white));
				ToastUtils2.showToast(mContext, "网络连接异常");
				super.onFailure(t, errorNo, strMsg);
			}

			@Override
			public void onLoading(long count, long current) {
				super.onLoading(count, current);
			}

			// The dialog is dismissed before parsing, so it closes on every path. A result other
			// than "1" or "0" only closes the dialog and leaves the send button as it was.
			public void parseResponse(String response) {
				progressDialog.dismiss();
				Replycomment bean;
				try {
					bean = JsonParser2.parse(response, Replycomment.class);
					if (bean.result.equals("1")) {
						ToastUtils2.showToast(mContext, bean.message);
						Intent data = new Intent();
						data.putExtra("isSuccess", "true");
						// Result code 100 with isSuccess "true" tells the calling activity that
						// the reply was stored.
						setResult(100, data);
						finish();
					} else if (bean.result.equals("0")) {
						progressDialog.dismiss();
						baseLayout.ll_header_right.setClickable(true);
						baseLayout.tv_header_right.setTextColor(getResources().getColor(
								R.color.white));
						ToastUtils2.showToast(mContext, bean.message);
					}
				} catch (Exception e) {
					// A parse failure turns send back on and shows a message.
					e.printStackTrace();
					baseLayout.ll_header_right.setClickable(true);
					baseLayout.tv_header_right.setTextColor(getResources().getColor(
							R.color.white));
					ToastUtils2.showToast(mContext, "网络连接异常");
				}
			}
		}, true);

	}
}
