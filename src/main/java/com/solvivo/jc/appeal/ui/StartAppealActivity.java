/*
 * Lets the user file an appeal against an order: tag names are read from the local "appeallable"
 * table into tabNames, shown in a grid, and tapping one stores it as selectedReason and reveals
 * the description area. Submitting needs a non-blank description, joins "reason-description" with
 * the orderId taken from the intent, and hands the built request to AppealPresenter. The presenter
 * answers through the AppealView callbacks: showSubmitting, then onSubmitSuccess or
 * onSubmitFailure, and showDiscardDialog when leaving. The header back button and the hardware
 * back key share handleBack.
 */
package com.solvivo.jc.appeal.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.jc.activity.BaseActivity;
import com.solvivo.jc.appeal.adapter.AppealTagAdapter;
import com.solvivo.jc.appeal.presenter.AppealPresenter;
import com.solvivo.jc.appeal.view.AppealView;
import com.solvivo.jc.db.ItemInfo;
import com.solvivo.jc.entity.RequestResult;
import com.solvivo.jc.manager.ToolsDatabaseManager;
import com.solvivo.jc.utils.StringUtils;
import com.solvivo.jc.utils.Analytics.EventTracker;
import com.solvivo.jc.utils.UiUtils;
import com.solvivo.jc.utils.LogUtils;
import com.solvivo.jc.utils.RequestBuilder;
import com.pelmetro.homecloud.view.MyGridView;
import com.solvivo.app.doufang.view.ConfirmDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 发起申诉界面
 */

public class StartAppealActivity extends BaseActivity implements OnClickListener, AppealView {
	/**
	 * Backing list for the tag grid; the adapter is built with this same list, so refilling it
	 * changes what the grid shows.
	 */
	private ArrayList<String> tabNames = new ArrayList<String>();
	private String[] reasons = { "重复派单", "业主原因", "派单信息有误", "暂停时派单", "其他原因", "不符接单条件" };

	private EditText contentInput;
	private TextView submitButton, wordCountView;
	private MyGridView gridView;
	private LinearLayout contentContainer;
	private AppealTagAdapter tagAdapter;
	private Dialog progressDialog;// 进度条
	private AlertDialog discardDialog;// 放弃申诉对话框
	private AppealPresenter presenter;
	private RequestBuilder apiClient;

	private String selectedReason;// 用来保存选择申诉的原因，以便提交

	private String orderId;// 订单号

	private List<ItemInfo> appealItems;// 申诉原因标签

	/**
	 * Replaces every tag name with the given array, keeping the same list instance the adapter
	 * reads.
	 */
	public void setTabNames(String[] ss) {
		tabNames.clear();
		for (String s : ss) {
			tabNames.add(s);
		}
	}

	private ConfirmDialog loadingView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_startappeal);
		setTitle("申诉");
		setLeft1("返回");
		// Runs before initViews so tabNames is already filled when the adapter is created with it;
		// bindListeners must follow initViews because it uses the views found there.
		loadAppealItems();
		initViews();
		bindListeners();
		orderId = getIntent().getStringExtra("orderId");
		presenter = new AppealPresenter(this);
	}

	/**
	 * Copies each stored item's trimmed name into tabNames in table order, so grid position i
	 * matches appealItems entry i.
	 */
	private void loadAppealItems() {
		ToolsDatabaseManager manager = new ToolsDatabaseManager(this, "appeallable");
		appealItems = manager.getItems();
		tabNames.clear();
		for (int i = 0; i < appealItems.size(); i++) {
			tabNames.add(appealItems.get(i).name.trim());
		}
	}

	/**
	 * 控件的监听事件处理
	 */
	private void bindListeners() {
		submitButton.setOnClickListener(this);
		baseLayout.ll_header_left.setOnClickListener(new OnClickListener() {
			@Override public void onClick(View v) {
				handleBack();
			}
		});
		contentInput.addTextChangedListener(new TextWatcher() {
			@Override public void onTextChanged(CharSequence s, int start, int before, int count) {}

			@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override public void afterTextChanged(Editable s) {
				// Remaining count is 500 minus the trimmed length: 460 characters leave 40, which
				// is at most 50 and is shown in red inside the wordNum1/wordNum2 text; 400
				// characters leave 100 and use the gray wordNum format.
				if (500 - s.toString().trim().length() <= 50) {
					wordCountView.setText(getResources().getString(R.string.wordNum1));
					wordCountView.append(UiUtils.coloredText(String.valueOf(500 - s.toString().trim().length()),
							R.color.red));
					wordCountView.append(getResources().getString(R.string.wordNum2));
				} else {
					wordCountView.setTextColor(getResources().getColor(R.color.gray));
					wordCountView.setText(getResources().getString(R.string.wordNum, 500 - s.toString().trim().length()));
				}
			}
		});
		// gridview的点击事件
		gridView.setOnItemClickListener(new OnItemClickListener() {
			@Override public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				EventTracker.trackEvent(LogUtils.pageCategory + "-" + LogUtils.pageName + "-" + "申诉", "点击", "标签");
				// Tapping the tag that is already selected does nothing; the adapter starts at -1,
				// so the first tap always selects.
				if (tagAdapter.selectedPosition != position) {
					selectedReason = tabNames.get(position);
					tagAdapter.selectedPosition = position;
					tagAdapter.notifyDataSetChanged();
					contentContainer.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/**
	 * 初始化UI
	 */
	private void initViews() {
		contentInput = (EditText) findViewById(R.id.et_content);
		submitButton = (TextView) findViewById(R.id.tv_sumbit);
		wordCountView = (TextView) findViewById(R.id.tv_size);
		gridView = (MyGridView) findViewById(R.id.gridrview_tab);
		contentContainer = (LinearLayout) findViewById(R.id.ll_content);
		tagAdapter = new AppealTagAdapter(mContext, tabNames,-1);
		gridView.setAdapter(tagAdapter);
		wordCountView.setText(getResources().getString(R.string.wordNum, 500));
		apiClient = RequestBuilder.getInstance();
	}

	@Override public void onClick(View v) {
		// Lets BaseActivity handle its own clicks before the submit case is checked.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_sumbit:
			EventTracker.trackEvent(LogUtils.pageCategory + "-" + LogUtils.pageName + "-" + "申诉", "点击", "提交");
			boolean canSubmitAyyeal = true;
			// Whitespace-only input counts as empty because the text is trimmed before the check.
			if (StringUtils.isNullOrEmpty(contentInput.getText().toString().trim())) {
				UiUtils.showToast(this, "为了更好的解决问题，请您填写问题描述");
				canSubmitAyyeal = false;
			}
			if (canSubmitAyyeal) {
				// The description is sent untrimmed, prefixed by the chosen reason and a dash, for
				// example "其他原因-text".
				StringBuilder buffer = new StringBuilder(selectedReason).append("-").append(
						contentInput.getText().toString());
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("orderId", orderId);
				params.put("desc", buffer.toString());

				presenter.submitAppeal(apiClient.build("v4.4", false, "AskAppeal", params, true));
			}
			break;
		}
	}

	/**
	 * Leaves at once when the trimmed input is empty; otherwise the presenter decides, which is
	 * expected to lead to showDiscardDialog.
	 */
	private void handleBack() {
		if (!contentInput.getText().toString().trim().isEmpty()) {
			presenter.requestDiscard();
		} else {
			finish();
		}
	}

	/*
	 * 添加返回键监听
	 * @see com.solvivo.jc.activity.BaseActivity#onBackPressed()
	 */
	@Override public void onBackPressed() {
		handleBack();
	}

	/**
	 * 显示等待框
	 */
	@Override public void showSubmitting() {
		// Stores the dialog so the success and failure callbacks can dismiss it; those callbacks
		// rely on this running first.
		progressDialog = UiUtils.showProgressDialog(mContext, "正在提交申诉...");

	}

	@Override public void onSubmitSuccess(RequestResult info) {
		progressDialog.dismiss();
		UiUtils.showToast(this, "您的申请已成功提交，请等待处理!");
		// Closes the screen only after the dialog is dismissed and the toast is shown.
		finish();
	}

	/**
	 * 提交申诉失败
	 */
	@Override public void onSubmitFailure(String failureStr) {
		progressDialog.dismiss();
		UiUtils.showToast(this, failureStr);

	}

	// 确认提示对话框
	@Override public void showDiscardDialog() {
		// The field is assigned the dialog returned by show(), so the button handlers can dismiss
		// it; confirming also finishes the activity, while cancelling only closes the dialog.
		discardDialog = new AlertDialog.Builder(this).setMessage("放弃申诉").setPositiveButton("确定",
				new DialogInterface.OnClickListener() {

					@Override public void onClick(DialogInterface dialog, int which) {
						if(discardDialog != null){
							discardDialog.dismiss();
						}
						finish();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override public void onClick(DialogInterface dialog, int which) {
				if(discardDialog != null){
					discardDialog.dismiss();
				}
			}
		}).show();

	}

}
