/*
 * Loads one appeal's detail by appealId and orderId through AppealPresenter and gets the results
 * back through the AppealView callbacks. The appeal state then decides whether a form for a
 * supplementary description or a second appeal is shown. The form posts its text as an AskAppeal
 * request, and a live counter tracks the 500-character allowance. Leaving by the back key or the
 * header button asks for confirmation when text has been typed. The record row opens
 * AppealRecordActivity with the loaded detail.
 */
package com.solvivo.jc.appeal.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.jc.activity.BaseActivity;
import com.solvivo.jc.appeal.presenter.AppealPresenter;
import com.solvivo.jc.appeal.view.AppealView;
import com.solvivo.jc.entity.AllResultInfo;
import com.solvivo.jc.entity.AppealDetailInfo;
import com.solvivo.jc.utils.Analytics.EventTracker;
import com.solvivo.jc.utils.LogUtils;
import com.solvivo.jc.utils.RequestBuilder;
import com.solvivo.jc.utils.StringUtils;
import com.solvivo.jc.utils.ToastUtils2;
import com.solvivo.app.doufang.view.ConfirmDialog;

import java.util.HashMap;

public class CheckAppealActivity extends BaseActivity implements View.OnClickListener, AppealView {
	private RequestBuilder requestHelper;
	private TextView stateText;
	private EditText lastFeedbackEdit;
	private RelativeLayout feedbackLayout;
	private EditText feedbackEdit;
	private RelativeLayout appealRecordLayout;
	private Button submitButton;
	/**
	 * Null until onDetailLoaded runs. Until then, opening the record screen passes null and that
	 * screen shows its empty layout.
	 */
	private AppealDetailInfo detailInfo;
	private ConfirmDialog confirmDialog;
	private AppealPresenter presenter;
	private Dialog loadingDialog;
	private String appealId;
	private String orderId;

	private TextView wordCountText;// 输入字数
	private TextView addHintText;// 补充问题描述提示
	/**
	 * Set only in the branches that show the form. In every other state it keeps its previous
	 * value, starting as an empty string.
	 */
	private String confirmMessage = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.checkappealactivity_layout);
		setTitle("查看申诉");
		setLeft1("返回");
		appealId = getIntent().getStringExtra("appealId"); // 申诉ID
		orderId = getIntent().getStringExtra("orderId"); // 订单ID
		initViews();
		bindListeners();
	}

	/**
	 * 初始化页面
	 */
	private void initViews() {
		// The presenter, loading dialog and request builder are created before requestAppealDetail
		// at the end of this method, which uses them.
		presenter = new AppealPresenter(this);
		loadingDialog = ToastUtils2.createLoadingDialog(this, "正在提交。。");
		requestHelper = RequestBuilder.getInstance();
		appealRecordLayout = (RelativeLayout) findViewById(R.id.rl_AppealRecord);
		stateText = (TextView) findViewById(R.id.tv_stateName);
		lastFeedbackEdit = (EditText) findViewById(R.id.et_lastFeedBack);
		feedbackLayout = (RelativeLayout) findViewById(R.id.rl_lastFeedBack2);
		addHintText = (TextView) findViewById(R.id.tv_add);
		wordCountText = (TextView) findViewById(R.id.tv_wordNum);
		feedbackEdit = (EditText) findViewById(R.id.rt_lastFeedBack2);
		submitButton = (Button) findViewById(R.id.btn_submit);
		// The counter starts at the full allowance of 500.
		wordCountText.setText(getResources().getString(R.string.wordNum, 500));
		requestAppealDetail();
	}

	/**
	 * 绑定事件监听器
	 */
	private void bindListeners() {
		appealRecordLayout.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		// The header back button follows the same rule as onBackPressed: confirm when text has
		// been typed, otherwise finish straight away.
		baseLayout.ll_header_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!StringUtils.isEmpty(feedbackEdit.getText().toString())) {
					confirmDialog = new ConfirmDialog(CheckAppealActivity.this,
							"提示！", confirmMessage, "取消",
							"确定", new ConfirmDialog.ConfirmDialogListener() {

						@Override
						public void rightClick() {
							if (confirmDialog != null) {
								confirmDialog.dismiss();
							}
							finish();
						}

						@Override
						public void leftClick(String content) {
							if (confirmDialog != null) {
								confirmDialog.dismiss();
							}
						}
					});
					confirmDialog.show();
				} else {
					finish();
				}
			}
		});
		feedbackEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Remaining = 500 minus the trimmed length. Above 50 it is shown in gray.
				// Otherwise it is built as wordNum1, then the number in red, then wordNum2. For
				// example, 460 characters leave 40, which shows in red.
				if (500 - s.toString().trim().length() > 50) {
					wordCountText.setTextColor(getResources().getColor(R.color.gray));
					wordCountText.setText(getResources().getString(R.string.wordNum,
							500 - s.toString().trim().length()));
				} else {
					wordCountText.setText(getResources().getString(R.string.wordNum1));
					wordCountText.append(ToastUtils2.colorText(
							String.valueOf(500 - s.toString().trim().length()),
							R.color.red));
					wordCountText.append(getResources().getString(R.string.wordNum2));
				}
			}
		});
	}

	/**
	 * 获取申诉详情
	 */
	private void requestAppealDetail() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("appealId", appealId);
		params.put("orderId", orderId);
		// requestAppealDetail is also the retry action that onDetailFailure passes to loadFailure.
		presenter.requestDetail(requestHelper.build("v4.4", true, "AppealDetail", params, true));
	}

	@Override
	public void onClick(View v) {
		// Lets BaseActivity handle its own clicks before the ones on this screen.
		super.onClick(v);
		switch (v.getId()) {
		// 提交补充问题
		case R.id.btn_submit: 
			EventTracker.trackEvent(LogUtils.eventPrefix + "-" + LogUtils.eventGroup + "-查看申诉", "点击", "补充问题描述");
			if (StringUtils.isEmpty(feedbackEdit.getText().toString())) {
				ToastUtils2.showToast(this, "为了更好的解决问题，请您填写问题描述");
				return;
			} else {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("appealId", appealId);
				params.put("orderId", orderId);
				// The description is sent untrimmed, as typed.
				params.put("desc", feedbackEdit.getText().toString());
				presenter.submitAppeal(requestHelper.build("v4.4", false, "AskAppeal", params, true));
			}
			break;
		case R.id.rl_AppealRecord: // 查看申诉记录
			EventTracker.trackEvent(LogUtils.eventPrefix + "-" + LogUtils.eventGroup + "-查看申诉", "点击", "查看申诉记录");
			Intent intent = new Intent(this, AppealRecordActivity.class);
			// Key matches the one AppealRecordActivity reads.
			intent.putExtra("appealdetailinfo", detailInfo);
			startActivity(intent);
			break;
		}

	}

	/**
	 * 页面加载开始
	 */
	@Override
	public void onLoadStart() {
		loadStart();
	}

	/**
	 * 申诉详情获取成功
	 */
	@Override
	public void onDetailLoaded(AppealDetailInfo appealdetailinfo) {
		// The detail must not be null, because it is logged and read straight away.
		LogUtils.log("str", appealdetailinfo.toString());
		loadSuccess();
		this.detailInfo = appealdetailinfo;

		stateText.setText(appealdetailinfo.getStateName());
		if (appealdetailinfo.getLogsList() != null) {
			for (AppealDetailInfo.LogsList listInfo : appealdetailinfo.getLogsList()) {
				// Entries with operator identity 0 overwrite the field in list order, so the last
				// such entry wins. A non-numeric value throws NumberFormatException.
				if (Integer.parseInt(listInfo.getOperIdentity()) == 0) {
					lastFeedbackEdit.setText(listInfo.getContent());
				}
			}
		}

		// States 0 and 3 open the supplementary-description form, and state 1 hides it. Any other
		// state depends on canAskComplaint: 0 hides the form and 1 opens it for a second appeal.
		// Any other value leaves the visibility unchanged.
		if (Integer.parseInt(appealdetailinfo.getState()) == 0
				|| Integer.parseInt(appealdetailinfo.getState()) == 3) {
			addHintText.setText(getResources().getString(R.string.bcwtms));
			feedbackLayout.setVisibility(View.VISIBLE);
			feedbackEdit.setVisibility(View.VISIBLE);
			submitButton.setVisibility(View.VISIBLE);
			confirmMessage = "放弃补充问题描述?";
		} else if (Integer.parseInt(appealdetailinfo.getState()) == 1) {
			feedbackLayout.setVisibility(View.GONE);
			feedbackEdit.setVisibility(View.GONE);
			submitButton.setVisibility(View.GONE);
		} else {
			if (Integer.parseInt(appealdetailinfo.getCanAskComplaint()) == 0) {
				feedbackLayout.setVisibility(View.GONE);
				feedbackEdit.setVisibility(View.GONE);
				submitButton.setVisibility(View.GONE);
			} else if (Integer.parseInt(appealdetailinfo.getCanAskComplaint()) == 1) {
				addHintText.setText(getResources().getString(R.string.ecssms));
				feedbackLayout.setVisibility(View.VISIBLE);
				feedbackEdit.setVisibility(View.VISIBLE);
				submitButton.setVisibility(View.VISIBLE);
				confirmMessage = "放弃二次申诉?";
			}
		}
	}

	/**
	 * 申诉详情获取失败
	 */
	@Override
	public void onDetailFailure(String failureStr) {
		ToastUtils2.showToast(this, failureStr);
		// The failure view gets a retry listener that sends the detail request again.
		loadFailure(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestAppealDetail();
			}
		});
	}

	/**
	 * 申请提交时
	 */
	@Override
	public void onSubmitStart() {
		loadingDialog.show();
	}

	/**
	 * 申请提交成功
	 */
	@Override
	public void onSubmitSuccess(AllResultInfo infodata) {
		// Closes the dialog that onSubmitStart opened, then leaves the screen once the submission
		// succeeds.
		loadingDialog.dismiss();
		ToastUtils2.showToast(this, "您的申请已成功提交，请等待处理!");
		finish();
	}

	/**
	 * 申请提交失败
	 */
	@Override
	public void onSubmitFailure(String failureStr) {
		// Closes the dialog and stays on the screen, so the typed text can be sent again.
		loadingDialog.dismiss();
		ToastUtils2.showToast(this, failureStr);
	}

	/**
	 * 返回键
	 */
	@Override
	public void onBackPressed() {
		// A non-empty description triggers confirmation before leaving, with the state-specific
		// message set in onDetailLoaded.
		if (!StringUtils.isEmpty(feedbackEdit.getText().toString())) {
			confirmDialog = new ConfirmDialog(this,
					"提示！", confirmMessage, "取消",
					"确定", new ConfirmDialog.ConfirmDialogListener() {

				@Override
				public void rightClick() {
					if (confirmDialog != null) {
						confirmDialog.dismiss();
					}
					finish();
				}

				@Override
				public void leftClick(String content) {
					if (confirmDialog != null) {
						confirmDialog.dismiss();
					}
				}
			});
			confirmDialog.show();
		} else {
			finish();
		}
	}
}
