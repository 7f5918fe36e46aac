/*
 * Shows one reminder, identified by the sourceid extra, and lets the user record its outcome.
 * onCreate binds views and listeners, then getRemindDetailsInfo requests WarnDetail. Its callback
 * fills the fields and picks among the loading, content, error and empty layouts. A tap on one of
 * three outcome buttons sets type and posts UpdateWarn for the same id under a loading dialog, and
 * a successful reply closes the screen.
 */
package com.solvivo.chat.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvivel.entity.WarnDetailInfo;
import com.solvivo.home.R;
import com.solvivo.jc.activity.BaseActivity;
import com.solvivo.jc.entity.RequestResult;
import com.solvivo.jc.net.JsonParser;
import com.solvivo.jc.utils.Analytics.EventTracker;
import com.solvivo.jc.utils.LogUtils;
import com.solvivo.jc.utils.StringUtils;
import com.solvivo.jc.utils.ToastUtils2;
import com.solvivo.jc.widget.DatePickerPopup;

import java.util.HashMap;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * 待办提醒详情
 */
public class WorkRemindDetailsActivity extends BaseActivity {

	private TextView remind_name;
	private TextView remind_phone;
	private TextView remind_date;
	private TextView remind_house;
	private TextView remind_message;
	private TextView remind_complete;
	private TextView remind_nocomplete;
	private TextView remind_cancel;
	private LinearLayout remind_ll;
	private LinearLayout remind_operation;
	/**
	 * Reminder id from the launching intent; sent as SourceId when loading and as ID when
	 * submitting.
	 */
	private String sourceid;
	/**
	 * Outcome code that onClick sets just before submitting: 0 complete, 1 not complete, 2 cancel.
	 */
	private String type;
	/**
	 * Loading dialog of the current submission, dismissed on every response path.
	 */
	private Dialog showDialog;
	private LinearLayout rank_ll_orderclick;
	private RelativeLayout rank_rl_orderContainer;
	private RelativeLayout rank_rl_constructionorder;
	private ProgressBar rank_progress;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.reminddetail);
		setLeft1("返回");
		setTitle("提醒详情");
		EventTracker.trackEvent(LogUtils.eventPrefix + "-" + LogUtils.module + "-待办提醒详情");
		
		// initData must run first, because the listeners and the request use the views it finds
		// and the sourceid it reads.
		initData();
		initListener();
		getRemindDetailsInfo();
	}
	private void initListener() {
		remind_complete.setOnClickListener(this);
		remind_nocomplete.setOnClickListener(this);
		remind_cancel.setOnClickListener(this);
		rank_ll_orderclick.setOnClickListener(this);
		
	}
	//读取参数并初始化控件
	private void initData() {
		sourceid = getIntent().getStringExtra("sourceid");
		remind_message = (TextView) findViewById(R.id.remind_message);
		remind_name = (TextView) findViewById(R.id.remind_name);
		remind_phone = (TextView) findViewById(R.id.remind_phone);
		remind_house = (TextView) findViewById(R.id.remind_house);
		remind_date = (TextView) findViewById(R.id.remind_date);
		remind_complete = (TextView) findViewById(R.id.remind_complete);//完成
		remind_nocomplete = (TextView) findViewById(R.id.remind_nocomplete);
		remind_cancel = (TextView) findViewById(R.id.remind_cancel);
		remind_operation = (LinearLayout) findViewById(R.id.remind_operation);
		remind_ll = (LinearLayout) findViewById(R.id.remind_ll);
		rank_rl_constructionorder = (RelativeLayout) findViewById(R.id.rank_rl_constructionorder);
		rank_rl_orderContainer = (RelativeLayout) findViewById(R.id.rank_rl_orderContainer);
		rank_ll_orderclick = (LinearLayout) findViewById(R.id.rank_ll_orderclick);
		rank_progress = (ProgressBar) findViewById(R.id.rank_progress);
	}
	public void getRemindDetailsInfo(){
		// The loading layout is shown before the request, so a retry from the error layout also
		// starts from it.
		onPageLoadBefore();
		HashMap<String,String> paris = new HashMap<String, String>();
		paris.put("SourceId", sourceid);
		mHttpApi.request(paramFactory("v3.7", true, "WarnDetail", paris, true),new AjaxCallBack<String>() {

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						onPageLoadError();
					}
					
					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						if(!StringUtils.isNullOrEmpty(t)){
							WarnDetailInfo info = JsonParser.parse(t, WarnDetailInfo.class);
							// A null parse result shows the tap-to-reload layout, while an
							// Issuccess other than 1 shows the empty layout.
							if(info!=null){
								if(info.Issuccess == 1){
									// Only a reminder whose Status is 1 keeps the outcome buttons;
									// any other status hides them.
									if(info.Status!=1){
										remind_operation.setVisibility(View.GONE);
									}
									// The name shown is the signed-in user's real name, not a
									// field of the response.
									remind_name.setText(mApp.getUserInfo2().realname);
									remind_date.setText(info.RealSendTime);
									remind_message.setText(info.Content);
									remind_house.setText(info.ConstructionName);
									onPageLoadSuccess();
								}else{
									onPageLoadNull();
								}
							}else{
								onPageLoadError();
							}
						}else{
							onPageLoadError();
						}
					}
				},true);
	}
	
	public void getRemindDetailsBubmit(){
		// The dialog is assigned before the request so that both callbacks can dismiss it.
		showDialog = ToastUtils2.showLoadingDialog(mContext, "正在提交...");
		HashMap<String,String> paris = new HashMap<String, String>();
		paris.put("ID", sourceid);
		paris.put("Type", type);
		mHttpApi.request(paramFactory("v3.7", true, "UpdateWarn", paris, true),new AjaxCallBack<String>() {

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						showDialog.dismiss();
						ToastUtils2.showToast(mContext,"网络连接失败，请检查网络设置后重试");
					}
					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						// An empty body, an unparsable result or an empty issuccess closes the
						// progress dialog and shows a generic failure message.
						if(!StringUtils.isNullOrEmpty(t)){
							RequestResult bean = JsonParser.parse(t, RequestResult.class);
							if(bean!=null&&!StringUtils.isNullOrEmpty(bean.issuccess)){
								// On success the server's errormessage is shown if present, else a
								// success toast, and the activity finishes in either case because
								// only the toast call belongs to the else.
								if(bean.issuccess.equals("1")){
									showDialog.dismiss();
									if(!StringUtils.isNullOrEmpty(bean.errormessage))
										ToastUtils2.showToast(mContext, bean.errormessage);
									else
										ToastUtils2.showToast(mContext, "提醒成功");
										finish();
								}else{
									showDialog.dismiss();
									ToastUtils2.showToast(mContext, bean.errormessage);
								}
							}else{
								showDialog.dismiss();
								ToastUtils2.showToast(mContext, "提交失败，请稍后重试");
							}
						}else{
							showDialog.dismiss();
							ToastUtils2.showToast(mContext, "提交失败，请稍后重试");
						}
					}
				},true);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.rank_ll_orderclick://点击重新加载
			// Reload calls onResume directly and then sends the detail request again.
			onResume();
			getRemindDetailsInfo();
			break;
			
		case R.id.remind_date://点击调时间控件
			// Opens a date picker seeded with the shown date and writes the confirmed date back
			// into remind_date.
			DatePickerPopup datePopWindow = new DatePickerPopup(this, remind_date.getText().toString(), new DatePickerPopup.DateSelectListener() {

				@Override
				public void confirmClick(String date) {
					remind_date.setText(date);
				}
			});
			datePopWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
			
		case R.id.remind_complete://完成
			type = "0";
			getRemindDetailsBubmit();
			break;
			
		case R.id.remind_nocomplete:
			type = "1";
			getRemindDetailsBubmit();
			break;
			
		case R.id.remind_cancel:
			type = "2";
			getRemindDetailsBubmit();
			break;
		}
	}
	
	/**
	 * Loading layout: the container and its progress bar are visible, and the content, empty and
	 * reload views are hidden.
	 */
	protected void onPageLoadBefore() {
		remind_ll.setVisibility(View.GONE);
		rank_rl_constructionorder.setVisibility(View.GONE);
		rank_ll_orderclick.setVisibility(View.GONE);
		rank_progress.setVisibility(View.VISIBLE);
		rank_rl_orderContainer.setVisibility(View.VISIBLE);
	}
	/*
	 * 请求成功显示的页面
	 */
	protected void onPageLoadSuccess() {
		remind_ll.setVisibility(View.VISIBLE);
		rank_rl_constructionorder.setVisibility(View.GONE);
		rank_ll_orderclick.setVisibility(View.GONE);
		rank_rl_orderContainer.setVisibility(View.GONE);
		rank_progress.setVisibility(View.GONE);
	}
	/*
	 请求失败显示的页面
	 */
	protected void onPageLoadError() {
		// The error layout reveals rank_ll_orderclick, and a tap on it in onClick retries the
		// load.
		remind_ll.setVisibility(View.GONE);
		rank_rl_constructionorder.setVisibility(View.GONE);
		rank_rl_orderContainer.setVisibility(View.VISIBLE);
		rank_ll_orderclick.setVisibility(View.VISIBLE);
		rank_progress.setVisibility(View.GONE);
	}
	/*
	 数据为空显示的页面
	 */
	protected void onPageLoadNull() {
		// The empty layout shows only rank_rl_constructionorder.
		remind_ll.setVisibility(View.GONE);
		rank_rl_constructionorder.setVisibility(View.VISIBLE);
		rank_rl_orderContainer.setVisibility(View.GONE);
		rank_ll_orderclick.setVisibility(View.GONE);
		rank_progress.setVisibility(View.GONE);
	}

}
