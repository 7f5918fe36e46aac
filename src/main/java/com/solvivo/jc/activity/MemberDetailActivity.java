/*
 * Shows one worker's profile, fetched by the "WorkerCode" extra, and lets the user call or text
 * the shown number or open the edit screen. loadWorkerDetail runs from onResume while needReload
 * is true; its callback clears needReload, parses an OrderWorker, fills the views through
 * showWorkerInfo and enables editing only on success. Editing opens AddGZMemberActivity with
 * request code 110, and its return sets needReload so the next onResume fetches the worker again.
 */
package com.solvivo.jc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.jc.db.ItemInfo;
import com.solvivo.jc.entity.OrderWorker;
import com.solvivo.jc.manager.ToolsDatabaseManager;
import com.solvivo.jc.net.JsonParser;
import com.solvivo.jc.utils.CameraIntentUtils;
import com.solvivo.app.doufang.utils.ImageLoader2;
import com.solvivo.jc.utils.StringUtils;
import com.solvivo.jc.utils.ToastUtils2;

import java.util.HashMap;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;

public class MemberDetailActivity extends BaseActivity implements OnClickListener{
	//成员包工头头像
	@ViewInject(id = R.id.civ_head)
	ImageView avatarImage;
	//编号
	@ViewInject(id = R.id.tv_num)
	TextView numText;
	//成员包工头姓名
	@ViewInject(id = R.id.tv_name)
	TextView nameText;
	//性别
	@ViewInject(id = R.id.tv_sex)
	TextView sexText;
	//电话
	@ViewInject(id = R.id.tv_phone)
	TextView phoneText;
	//籍贯
	@ViewInject(id = R.id.tv_native_place)
	TextView nativePlaceText;
	//从业时间
	@ViewInject(id = R.id.tv_worktime)
	TextView workTimeText;
	//身份
	@ViewInject(id = R.id.tv_status)
	TextView statusText;
	//call
	@ViewInject(id = R.id.rbtn_call)
	RadioButton callButton;
	//chat
	@ViewInject(id = R.id.rbtn_chat)
	RadioButton chatButton;
	//choice_sex
	@ViewInject(id = R.id.ll_sex)
	LinearLayout sexLayout;
	//choice_jiguan
	@ViewInject(id = R.id.ll_native_place)
	LinearLayout nativePlaceLayout;
	//choice_time
	@ViewInject(id = R.id.ll_worktime)
	LinearLayout workTimeLayout;
	
	/**
	 * Last parsed response, possibly null; passed whole to the edit screen.
	 */
	private OrderWorker worker;
	/**
	 * workerCode is the request key; groupCode is only forwarded to the edit screen.
	 */
	private String workerCode,groupCode;
	//当前是否能编辑
	private boolean canEdit = false;
	/**
	 * Starts true so the first resume loads; cleared once a response is handled and set again by
	 * onActivityResult.
	 */
	private boolean needReload = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_member_detail);
		setTitle("成员详情");
		setLeft1("返回");
		setRight1("编辑");
		Intent intent = getIntent();
		groupCode = intent.getStringExtra("GroupCode");
		workerCode = intent.getStringExtra("WorkerCode");
		bindListeners();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(needReload){
			loadWorkerDetail();
		}
	}
	
	private void showWorkerInfo() {
		if (worker != null) {
			if (!StringUtils.isNullOrEmpty(worker.LogoUrl)) {
				ImageLoader2.getInstance().displayImage(mContext, worker.LogoUrl, avatarImage);
			}
			String workerName = worker.WorkerTrueName;
			if (!StringUtils.isNullOrEmpty(workerName)) {
				// Names longer than 8 by StringUtils.getCharLength are shortened with
				// StringUtils.truncate to 8; shorter ones are shown as they are.
				if (StringUtils.getCharLength(workerName) > 8) {
					nameText.setText(StringUtils.truncate(workerName, 8, true));
				} else {
					nameText.setText(workerName);
				}
			}
			if (!StringUtils.isNullOrEmpty(worker.Sex)) {
				// "0" shows as 女 and "1" as 男; any other value leaves the previous text.
				if("0".equals(worker.Sex)){
					sexText.setText("女");
				}else if("1".equals(worker.Sex)){
					sexText.setText("男");
				}
			}
			if (!StringUtils.isNullOrEmpty(worker.WorkerMobile)) {
				phoneText.setText(worker.WorkerMobile);
			}
			if (!StringUtils.isNullOrEmpty(worker.OriginPlace)) {
				nativePlaceText.setText(worker.OriginPlace);
			}
			// EntryTime is skipped when StringUtils.getDatePart(EntryTime, 1) returns "1900".
			if (!StringUtils.isNullOrEmpty(worker.EntryTime) && !"1900".equals(StringUtils.getDatePart(worker.EntryTime,1))) {
				workTimeText.setText(StringUtils.formatDate(worker.EntryTime));
			}
			if (!StringUtils.isNullOrEmpty(worker.WorkerCode)) {
				numText.setText("编号：" + worker.WorkerCode);
			}
			if (!StringUtils.isNullOrEmpty(worker.WorkerTypeCode)) {
				ToolsDatabaseManager tb = new ToolsDatabaseManager(this,"membertype");
				// Maps WorkerTypeCode to its display name through the local "membertype" table.
				ItemInfo item = tb.getItemByCode(worker.WorkerTypeCode);
				statusText.setText(item.name);
			}
		}
	}
	
	private void loadWorkerDetail() {
		HashMap<String, String> parameter = new HashMap<String, String>();
		parameter.put("WorkerCode", workerCode);
		mHttpApi.request(paramFactory("v3.7","WorkerDetail",parameter),new AjaxCallBack() {
					@Override
					public void onSuccess(Object o) {
						handleWorkerDetail((String) o);
					}
					@Override
					public void onFailure(Throwable t, int errorNo,String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						// loadFailure from the base screen gets a retry listener that repeats this
						// same request.
						loadFailure(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								loadWorkerDetail();
							}
						});
					}
					@Override
					public void onStart() {
						super.onStart();
						loadStart();
					}
					public void handleWorkerDetail(String result) {
						super.onSuccess(result);
						loadSuccess();
						// needReload is cleared for every handled response, so one whose isSuccess
						// is not "1" is not refetched on resume; canEdit is reset first so it ends
						// true only on success.
						needReload = false;
						canEdit = false;
						worker = JsonParser.parse(result,OrderWorker.class);
						if (worker != null) {
							if ("1".equals(worker.isSuccess)) {
								showWorkerInfo();
								canEdit = true;
							}else {
								loadDataEmpty(worker.errorMessage, 0);
							}
						}
					}
				},true);
	}
	
	private void bindListeners(){
		callButton.setOnClickListener(this);
		chatButton.setOnClickListener(this);
		baseLayout.ll_header_right.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(ToastUtils2.isNetworkAvailable(mContext)){
					// Taps do nothing until a successful load has set canEdit.
					if(canEdit){
						Intent intent = new Intent(MemberDetailActivity.this, AddGZMemberActivity.class);
						intent.putExtra("from", 1);
						intent.putExtra("GroupCode", groupCode);
						intent.putExtra("OderWorker", worker);
						startActivityForResult(intent, 110);
					}
					
				}else{
					ToastUtils2.showToast(mContext, "网络连接异常！");
				}
			}
		});
		baseLayout.ll_header_left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	
	@Override
	public void onClick(View v) {
		// Both buttons read the number from the displayed text and do nothing while it is empty.
		final String phone = phoneText.getText().toString().trim();
		if (!StringUtils.isNullOrEmpty(phone)) {
			switch (v.getId()) {
				case R.id.rbtn_call:
					CameraIntentUtils.callPhone(mContext, phoneText.getText().toString().trim());
					break;
				case R.id.rbtn_chat:
					CameraIntentUtils.sendSms(mContext,phoneText.getText().toString().trim(), "");
					break;
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// resultCode is not checked, so even a cancelled edit triggers a reload; onActivityResult
		// runs before onResume, where the reload happens.
		if(requestCode==110){
			needReload = true;
		}
	}
}
