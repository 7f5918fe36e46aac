/*
 * Lets the user type a rejection reason and sends it to one of two server checks, chosen by the
 * "pageFrom" extra: 1 goes to ZhuangXiuBaoCheck with the order id, and any other value goes to
 * AbolishCheck. A text watcher keeps hasInput and the remaining-count tip up to date. hasInput
 * decides whether submit is allowed and whether leaving first shows a confirmation dialog. Each
 * request opens a progress dialog in onStart and closes it in its callbacks, parses a
 * RequestResult, and on success opens a list or contract page with FLAG_ACTIVITY_CLEAR_TOP.
 */
package com.solvivo.home.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.jc.activity.SignContractActivity;
import com.solvivo.jc.activity.AbolishListActivity;
import com.solvivo.jc.entity.RequestResult;
import com.solvivo.home.net.JsonParser;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.home.utils.ToastUtils;
import com.solvivo.home.widget.ConfirmDialog;
import com.solvivo.home.widget.ConfirmDialog.ConfirmDialogListener;

import java.util.HashMap;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * 编辑驳回理由页面
 */
public class EditRejectReasonActivity extends BaseActivity implements OnClickListener {
	private TextView tipView;
	private EditText rejectReasonEdit;
	private Button commitButton;
	/**
	 * Only the text watcher changes this; it is true once the trimmed text is non-empty.
	 */
	private boolean hasInput = false;
	private String zhuangxiuBaoId; // 装修宝订单ID
	private String abolishId; // 作废id
	/**
	 * Stays -1 when the extra is missing, which sends commits to the abolish flow, since only 1
	 * selects the other one.
	 */
	private int pageFrom = -1;
	/**
	 * Set in each request's onStart and dismissed in its onFailure or onSuccess.
	 */
	private Dialog progressDialog;
	private ConfirmDialog confirmDialog;
	private String orderId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showBackButton(true);
		setView(R.layout.activity_layout_editrejectreason);
		setTitle("驳回理由");
		setLeft1("返回");
		findViews();
		bindListeners();
		Intent intent = getIntent();
		pageFrom = intent.getIntExtra("pageFrom", -1);
		orderId = intent.getStringExtra("orderid");
		// Only the id for the chosen flow is read; the other id stays null.
		if (pageFrom == 1) {
			zhuangxiuBaoId = intent.getStringExtra("zhuangxiubaoid");
		} else {
			abolishId = intent.getStringExtra("abolishid");
		}
	}

	private void findViews() {
		tipView = (TextView) findViewById(R.id.tv_tip);
		rejectReasonEdit = (EditText) findViewById(R.id.et_rejectreason);
		commitButton = (Button) findViewById(R.id.btn_commit);
	}

	private void bindListeners() {
		rejectReasonEdit.addTextChangedListener(textWatcher);
		commitButton.setOnClickListener(this);
		// The header back button follows the same rule as onBackPressed, so both ways out ask
		// before discarding typed text.
		baseLayout.ll_header_left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (hasInput) {
					showExitConfirmDialog();
				} else {
					finish();
				}
			}
		});
	}
	@Override
	public void onBackPressed() {
		if (hasInput) {
			showExitConfirmDialog();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * leftClick closes the dialog and finishes the page; rightClick only closes the dialog, so the
	 * user stays with the text intact.
	 */
	private void showExitConfirmDialog() {
		confirmDialog = new ConfirmDialog(mContext, "", "退出信息则不保存？", -1, "确定", "取消",
				new ConfirmDialogListener() {

					@Override
					public void rightClick() {
						confirmDialog.dismiss();
					}

					@Override
					public void leftClick(String content) {
						confirmDialog.dismiss();
						finish();
					}
				});
		confirmDialog.show();
	}

	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Text made only of whitespace counts as no input, so hasInput goes back to false.
			if (StringUtils.isNullOrEmpty(s.toString().trim())) {
				hasInput = false;
				tipView.setText("您还可以输入500字");
			} else {
				hasInput = true;
				// The count uses the trimmed length, so leading and trailing spaces are not
				// counted. For example, 460 characters give canInput 40, which is at most 50, so
				// the number turns red; 100 characters give 400 in plain text.
				int wordCount = s.toString().trim().length();
				int canInput = 500 - wordCount;
				if (canInput <= 50) {
					StringBuilder sb = new StringBuilder();
					sb.append("您还可以输入").append(String.valueOf(canInput)).append("字");
					showTipText(sb.toString());
				} else {
					tipView.setText(new StringBuilder().append("您还可以输入").append(String.valueOf(canInput))
							.append("字"));
				}
			}
		}
	};

	/**
	 * The span runs from index 6, just after the six-character prefix, to length - 1, just before
	 * the final character, so only the number is coloured. For example, "您还可以输入40字" has length 9,
	 * so the span covers indexes 6 and 7, the "40".
	 */
	private void showTipText(String text) {
		SpannableString spanString = new SpannableString(text);
		ForegroundColorSpan span = new ForegroundColorSpan(Color.RED);
		spanString.setSpan(span, 6, text.length() - 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		tipView.setText(spanString);
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.btn_commit:
				// Without input only a toast is shown and no request is sent.
				if (hasInput) {
					if (pageFrom == 1) { //装修宝
						submitZhuangXiuBao();
					} else { //作废流程
						submitAbolish();
					}
				} else {
					ToastUtils.showToast(this, "请填写驳回理由");
				}
				break;
		}
	}
	/**
	 * 提交作废驳回理由
	 */
	private void submitAbolish() {
		HashMap<String, String> params = new HashMap<String, String>();
		// "AbolishIdId" is used as it stands. Both flows send CheckType "0", and the content is
		// sent untrimmed.
		params.put("AbolishIdId", abolishId);
		params.put("CheckType", "0");
		params.put("Content", rejectReasonEdit.getText().toString());
		httpClient.get(buildRequestUrl("4.4.0", false, "AbolishCheck", params, true), new AjaxCallBack<String>() {

			@Override
			public void onStart() {
				super.onStart();
				progressDialog = ToastUtils.showProgressDialog(mContext, "正在提交...");
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				progressDialog.dismiss();
				ToastUtils.showToast(mContext, "提交失败，请重新尝试");
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				progressDialog.dismiss();
				// An empty body shows the network-error toast. A null result or an empty issuccess
				// shows nothing, though the progress dialog is already gone.
				if (!StringUtils.isNullOrEmpty(t)) {
					RequestResult result = JsonParser.parseJson(t, RequestResult.class);
					if (result != null && !StringUtils.isNullOrEmpty(result.issuccess)) {
						if (result.issuccess.equals("1")) {
							// Even when issuccess is "1", a non-empty errormessage is shown and
							// the page stays. Only an empty message leads to AbolishListActivity,
							// and this branch does not call finish.
							if (!StringUtils.isNullOrEmpty(result.errormessage)) {
								ToastUtils.showToast(mContext, result.errormessage);
							} else {
								ToastUtils.showToast(mContext, "提交成功！");
								Intent intent = new Intent();
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								intent.setClass(mContext, AbolishListActivity.class);
								startActivity(intent);
							}
						} else {
							ToastUtils.showToast(mContext, result.errormessage);
						}
					}
				} else {
					ToastUtils.showToast(mContext, "网络异常，请稍后重试");
				}
			}

		}, true);
	}
	/**
	 * 提交驳回理由
	 */
	private void submitZhuangXiuBao() {
		HashMap<String, String> params = new HashMap<String, String>();
		// Unlike the abolish request, this one also sends orderid and puts the text under
		// RejectContent.
		params.put("ZhuangXiuBaoId", zhuangxiuBaoId);
		params.put("CheckType", "0");
		params.put("RejectContent", rejectReasonEdit.getText().toString());
		params.put("orderid",orderId);
		httpClient.get(buildRequestUrl("4.4.0", false, "ZhuangXiuBaoCheck", params, true), new AjaxCallBack<String>() {

			@Override
			public void onStart() {
				super.onStart();
				progressDialog = ToastUtils.showProgressDialog(mContext, "正在提交...");
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				progressDialog.dismiss();
				ToastUtils.showToast(mContext, "提交失败，请重新尝试");
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				progressDialog.dismiss();
				if (!StringUtils.isNullOrEmpty(t)) {
					RequestResult result = JsonParser.parseJson(t, RequestResult.class);
					if (result != null && !StringUtils.isNullOrEmpty(result.issuccess)) {
						// On success it opens SignContractActivity with CLEAR_TOP and also
						// finishes this page.
						if (result.issuccess.equals("1")) {
							ToastUtils.showToast(mContext, "提交成功！");
							Intent intent = new Intent();
							intent.setClass(mContext, SignContractActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
							finish();
						} else {
							ToastUtils.showToast(mContext, result.errormessage);
						}
					}
				} else {
					ToastUtils.showToast(mContext, "网络异常，请稍后重试");
				}
			}

		}, true);
	}
}
