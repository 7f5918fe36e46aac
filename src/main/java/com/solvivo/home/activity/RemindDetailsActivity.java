/*
 * Shows one reminder, fetched by the source id in the launching intent, and lets the user mark it
 * complete, not complete or cancelled. onCreate finds the views, registers this activity as the
 * click listener, then starts the WarnDetail request. Its callback fills the text views and
 * switches among four view states (loading, content, empty, error) through the helper methods,
 * each of which sets the visibility of the same five containers. The three action buttons store a
 * type code in operateType and call submitOperation, which sends UpdateWarn and closes the screen
 * when the server reports success; the retry area reloads the detail.
 */
package com.solvivo.home.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.jc.entity.RequestResult;
import com.solvivo.home.entity.WarnDetailInfo;
import com.solvivo.home.net.JsonParser;
import com.solvivo.home.utils.Analytics;
import com.solvivo.home.utils.LogUtils;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.home.utils.ToastUtils;
import com.solvivo.jc.widget.DatePickerPopup;

import java.util.HashMap;

import net.tsz.afinal.http.AjaxCallBack;

public class RemindDetailsActivity extends BaseActivity{

	/**
	 * Read from the "sourceid" intent extra in initViews; sent as SourceId when loading and as ID
	 * when submitting, so both requests address the same reminder.
	 */
	private String sourceId;
	/**
	 * Type code sent with UpdateWarn; onClick sets "0" for complete, "1" for not complete and "2"
	 * for cancel just before submitOperation reads it.
	 */
	private String operateType;
	private TextView messageView;
	private TextView nameView;
	private TextView phoneView;
	private TextView houseView;
	private TextView dateView;
	private TextView completeView;
	private TextView nocompleteView;
	private TextView cancelView;
	private LinearLayout operationLayout;
	private LinearLayout remindLayout;
	private RelativeLayout constructionOrderLayout;
	private RelativeLayout orderContainer;
	private LinearLayout orderClickLayout;
	private ProgressBar progressBar;
	/**
	 * Created anew on each submit and dismissed in both the failure and the response callbacks.
	 */
	private Dialog progressDialog;
	
	@Override
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.reminddetail);
		setLeft1("返回");
		setTitle("提醒详情");
		Analytics.tracker.trackPageView(LogUtils.appName + "-" + LogUtils.versionName + "-待办提醒详情");
		initViews();
		bindClickListeners();
		// Order matters: initViews must run first because it fills sourceId and the view fields
		// that bindClickListeners and loadRemindDetail use.
		loadRemindDetail();
	};
	
	private void bindClickListeners() {
		completeView.setOnClickListener(this);
		nocompleteView.setOnClickListener(this);
		cancelView.setOnClickListener(this);
		orderClickLayout.setOnClickListener(this);
	}

	private void initViews() {
		sourceId = getIntent().getStringExtra("sourceid");
		messageView = (TextView)findViewById(R.id.remind_message);
		nameView = (TextView)findViewById(R.id.remind_name);
		phoneView = (TextView)findViewById(R.id.remind_phone);
		houseView = (TextView)findViewById(R.id.remind_house);
		dateView = (TextView)findViewById(R.id.remind_date);
		completeView = (TextView)findViewById(R.id.remind_complete);
		nocompleteView = (TextView)findViewById(R.id.remind_nocomplete);
		cancelView = (TextView)findViewById(R.id.remind_cancel);
		operationLayout = (LinearLayout)findViewById(R.id.remind_operation);
		remindLayout = (LinearLayout)findViewById(R.id.remind_ll);
		constructionOrderLayout = (RelativeLayout)findViewById(R.id.rank_rl_constructionorder);
		orderContainer = (RelativeLayout)findViewById(R.id.rank_rl_orderContainer);
		orderClickLayout = (LinearLayout)findViewById(R.id.rank_ll_orderclick);
		progressBar = (ProgressBar)findViewById(R.id.rank_progress);
	}
	
	public void loadRemindDetail() {
		// Hides the content and shows the spinner before the request, so a retry after an error
		// starts again from the loading state.
		loadStart();
		HashMap<String, String> paris = new HashMap<String, String>();
		paris.put("SourceId", sourceId);
		httpClient.get(buildRequestUrl("3.7.0", true, "WarnDetail",paris, true), new AjaxCallBack() {

			@Override
			public void onSuccess(Object o) {
				handleDetailResponse((String) o);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				showError();
			};

			// An empty body or an unparseable one shows the retry area, Issuccess other than 1
			// shows the empty-state layout, and only Issuccess == 1 fills the views.
			public void handleDetailResponse(String t) {
				super.onSuccess(t);
				if (!StringUtils.isNullOrEmpty(t)) {
					WarnDetailInfo values = JsonParser.parse(t,
							WarnDetailInfo.class);
					if (values != null) {
						if (values.Issuccess == 1) {
							// Any Status other than 1 hides the complete, not complete and cancel
							// buttons, so only a reminder in status 1 can be acted on.
							if (values.Status != 1) {
								operationLayout.setVisibility(View.GONE);
							}
							// The name shown is the logged-in user's real name held by the app,
							// not a field of the response.
							nameView.setText(mApp.getUserInfo().realname);
							dateView.setText(values.RealSendTime);
							messageView.setText(values.Content);
							houseView.setText(values.ConstructionName);
							showContent();
						} else {
							showEmptyState();
						}
					} else {
						showError();
					}
				} else {
					showError();
				}
			}
		}, true);
	}
	
	/**
	 * Uses the operateType set by onClick just before the call, so it must be set first; the
	 * dialog is created and shown here.
	 */
	public void submitOperation() {
		progressDialog = ToastUtils.createProgressDialog(context, "正在提交...");
		progressDialog.show();
		HashMap<String, String> paris = new HashMap<String, String>();
		paris.put("ID", sourceId);
		paris.put("Type", operateType);
		httpClient.get(buildRequestUrl("3.7.0", true, "UpdateWarn",paris, true), new AjaxCallBack() {

			@Override
			public void onSuccess(Object o) {
				handleOperationResponse((String) o);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				progressDialog.dismiss();
				ToastUtils.showToast(context, "网络连接失败，请检查网络设置后重试");
			};

			public void handleOperationResponse(String t) {
				super.onSuccess(t);
				progressDialog.dismiss();
				if (!StringUtils.isNullOrEmpty(t)) {
					RequestResult values = JsonParser.parse(t,RequestResult.class);
					// A null body, an unparseable body or an empty issuccess closes the dialog
					// and shows a failure message.
					if (values != null && !StringUtils.isNullOrEmpty(values.issuccess)) {
						// Success is the string "1": the server's errormessage, if present,
						// replaces the default text and the screen closes; any other value shows
						// errormessage and keeps the screen open so the user can try again.
						if (values.issuccess.equals("1")) {
							progressDialog.dismiss();
							if (!StringUtils.isNullOrEmpty(values.errormessage)) {
								ToastUtils.showToast(context, values.errormessage);
							}else {
								ToastUtils.showToast(context, "提醒成功");
							}
							finish();
						} else {
							progressDialog.dismiss();
							ToastUtils.showToast(context, values.errormessage);
						}
					} else {
						ToastUtils.showToast(context, "提交失败，请稍后重试");
					}
				} else {
					ToastUtils.showToast(context, "提交失败，请稍后重试");
				}
			}
		}, true);
	}
	
	@Override
	public void onClick(View v){
		super.onClick(v);
		switch (v.getId()) {
		case R.id.rank_ll_orderclick:
			// Retry from the error area: calls onResume and then reloads the detail, which
			// switches back to the loading state.
			onResume();
			loadRemindDetail();
			break;
		case R.id.remind_date:
			// Opens a date picker seeded with the text currently shown in dateView; confirming
			// only rewrites that text and sends nothing to the server.
			DatePickerPopup datePopWindow = new DatePickerPopup(RemindDetailsActivity.this,
					dateView.getText().toString(), new DatePickerPopup.DateSelectListener() {
						@Override
						public void confirmClick(String date) {
							dateView.setText(date);
						}
					});
			datePopWindow.showAtLocation(getWindow().getDecorView(),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.remind_complete:
	        operateType = "0";
			submitOperation();
			break;
		case R.id.remind_nocomplete:
	        operateType = "1";
	        submitOperation();
			break;
		case R.id.remind_cancel:
	        operateType = "2";
	        submitOperation();
			break;
		}
	}
	/**
	 * Loading state: only the spinner and its container are visible.
	 */
	protected void loadStart() {
		remindLayout.setVisibility(View.GONE);
		constructionOrderLayout.setVisibility(View.GONE);
		orderClickLayout.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);
		orderContainer.setVisibility(View.VISIBLE);
	}

	protected void showContent() {
		remindLayout.setVisibility(View.VISIBLE);
		constructionOrderLayout.setVisibility(View.GONE);
		orderClickLayout.setVisibility(View.GONE);
		orderContainer.setVisibility(View.GONE);
		progressBar.setVisibility(View.GONE);
	}

	/**
	 * Error state: the container shows the clickable retry area instead of the spinner.
	 */
	protected void showError() {
		remindLayout.setVisibility(View.GONE);
		constructionOrderLayout.setVisibility(View.GONE);
		orderContainer.setVisibility(View.VISIBLE);
		orderClickLayout.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
	}

	/**
	 * Empty state, used when the server answers but Issuccess is not 1: only
	 * constructionOrderLayout is visible.
	 */
	protected void showEmptyState() {
		remindLayout.setVisibility(View.GONE);
		constructionOrderLayout.setVisibility(View.VISIBLE);
		orderContainer.setVisibility(View.GONE);
		orderClickLayout.setVisibility(View.GONE);
		progressBar.setVisibility(View.GONE);
	}
}
