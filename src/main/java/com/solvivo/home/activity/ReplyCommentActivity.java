/*
 * Lets the user write a reply to the comment whose id arrives in the "commentid" intent extra and
 * send it with the AddReplyComment message. The header send button starts disabled, and a text
 * watcher turns it on only while the text is non-empty, also updating a live character count.
 * Sending shows a progress dialog and disables the button so a second send cannot start. A "1"
 * result returns result code 100 with isSuccess "true" to the caller and finishes. A network
 * failure, a "0" result or a parse error turns the button back on.
 */
package com.solvivo.home.activity;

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
import com.solvivo.home.net.JsonParser2;
import com.solvivo.home.utils.Analytics;
import com.solvivo.home.utils.LogUtils;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.jc.utils.TextUtil;
import com.solvivo.home.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;

public class ReplyCommentActivity extends BaseActivity {

	public String commentId;
	/**
	 * Sent as replyurl with each reply; nothing in this class assigns it after its initializer.
	 */
	public String replyUrl="";
	public Dialog progressDialog;
	@ViewInject(id=R.id.rl1)
	RelativeLayout replyLayout;
	@ViewInject(id=R.id.et_text)
	EditText contentEdit;
	@ViewInject(id=R.id.tv_nuber1)
	TextView maxCountView;
	@ViewInject(id=R.id.tv_nuber2)
	TextView wordCountView;
	private int maxLength = 20;
	public int inputState = 0;
	/**
	 * Handles both header buttons: the left one closes without sending, the right one logs an
	 * analytics event and then sends.
	 */
	private View.OnClickListener headerClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ll_header_left:
				finish();
				break;
			case R.id.ll_header_right:
				Analytics.tracker.trackEvent(LogUtils.appName + "-" + LogUtils.versionName + "-回复评论-发送","点击","发送按钮");
                submitReply();
				break;

			default:
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.replycomment);
		setTitle("回复评论");
		setLeft1("取消");
		setRight1("发送");
		// Read before the listeners are bound; a missing extra leaves it null, and it is still put
		// into the request.
		commentId = getIntent().getStringExtra("commentid");
		bindListeners();
		
		contentEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Reads the edit text's full content rather than the callback arguments; one
				// character of any kind, even a space, enables sending.
				if (contentEdit.getText().toString().length() > 0) {
					//对发送text做隐藏、恢复处理
					baseLayout.tv_header_right.setTextColor(getResources().getColor(R.color.white));
					baseLayout.ll_header_right.setClickable(true);
				}else{
					baseLayout.tv_header_right.setTextColor(getResources().getColor(R.color.gray8));
					baseLayout.ll_header_right.setClickable(false);
				}
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Shows the current length after every edit, for example typing "abc" shows 3;
				// maxCountView is not updated here.
				wordCountView.setText(""+contentEdit.getText().toString().length());
			}
		});
	};
	
	private void bindListeners(){
		baseLayout.ll_header_left.setOnClickListener(headerClickListener);
		baseLayout.ll_header_right.setOnClickListener(headerClickListener);
		//对发送text做隐藏、恢复处理，默认隐藏
		baseLayout.ll_header_right.setClickable(false);
		baseLayout.tv_header_right.setTextColor(getResources().getColor(R.color.gray));
	}
	
	/**提交发表的评论*/
	private void submitReply(){
        progressDialog = ToastUtils.createProgressDialog(context, "正在发送...");
        progressDialog.show();
		// Send stays disabled while the request runs; the failure, "0" and exception paths turn it
		// back on, and the "1" path finishes instead.
		baseLayout.ll_header_right.setClickable(false);
		baseLayout.tv_header_right.setTextColor(getResources().getColor(R.color.gray8));
        Map<String, String> map = new HashMap<String, String>();
		map.put("messagename", "AddReplyComment");
		map.put("commentid", commentId);
		map.put("replysoufunid", mApp.getUserInfo().soufunid);
		map.put("replysoufunname", mApp.getUserInfo().soufunname);
		// Only the reply text goes through TextUtil.encodeParam; the ids and names are sent as
		// stored on the user info.
		map.put("replycontent", TextUtil.encodeParam(contentEdit.getText().toString()));
		map.put("replyurl", replyUrl);
		httpClient.get(map, new AjaxCallBack() {

					@Override
					public void onSuccess(Object o) {
						handleReplyResponse((String) o);
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						// Restores the dialog and the send button before the toast, so the user
						// can retry with the same text still in the box.
						progressDialog.dismiss();
	        			baseLayout.ll_header_right.setClickable(true);
						baseLayout.tv_header_right.setTextColor(getResources().getColor(R.color.white));
						ToastUtils.showToast(context, "网络连接异常");
						super.onFailure(t, errorNo, strMsg);
					};

					@Override
					public void onLoading(long count, long current) {
						super.onLoading(count, current);
					};

					@Override
					public void onStart() {
						super.onStart();
					};

					// The dialog is dismissed before parsing, so it closes even if parsing throws;
					// the exception is then printed, send is turned back on and a message is shown.
					public void handleReplyResponse(String t){
						progressDialog.dismiss();
						try {
							Replycomment values = JsonParser2.parse(t,Replycomment.class);
							// A null parse result or null result field throws here and lands in
							// the catch, which turns send back on; any result other than "1" or "0"
							// leaves it disabled.
							if (values.result.equals("1")) {
								ToastUtils.showToast(context, values.message);
								// Result code 100 and the isSuccess extra tell the launching
								// activity that the reply was posted.
								Intent intent = new Intent();
								intent.putExtra("isSuccess", "true");
								setResult(100,intent);
								finish();
							}
							else if (values.result.equals("0")) {
								progressDialog.dismiss();
			        			baseLayout.ll_header_right.setClickable(true);
								baseLayout.tv_header_right.setTextColor(getResources().getColor(R.color.white));
								ToastUtils.showToast(context, values.message);
							}
						} catch (Exception e) {
							e.printStackTrace();
							baseLayout.ll_header_right.setClickable(true);
							baseLayout.tv_header_right.setTextColor(getResources().getColor(R.color.white));
							ToastUtils.showToast(context, "网络连接异常");
						}
						
					};
				}, true);
	}
	
}
