/*
 * Shows one team member's profile, fetched from the server by the `WorkerCode` extra, with call,
 * SMS and edit actions. `onResume` loads the detail while `needsReload` is set. The response
 * handler fills the views and clears the flag. Editing opens `AddGZMemberActivity` with request
 * code 110, and its result sets `needsReload` again, so the profile is fetched afresh on return.
 * `isDataLoaded` gates editing on a successful fetch.
 */
package com.solvivo.home.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solvivo.home.R;
import com.solvivo.home.db.ItemInfo;
import com.solvivo.jc.entity.OrderWorker;
import com.solvivo.home.manager.ToolsDatabaseManager;
import com.solvivo.home.net.JsonParser;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.home.utils.ToastUtils;
import com.solvivo.home.utils.IntentUtils2;
import com.solvivo.jc.widget.CircleImageView;

import java.util.HashMap;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;

public class MemberDetailActivity extends BaseActivity implements
		OnClickListener {

	@ViewInject(id = R.id.civ_head)
	CircleImageView headImage;
	@ViewInject(id = R.id.tv_num)
	TextView tvNumber;// 编号
	@ViewInject(id = R.id.tv_name)
	TextView tvName;
	@ViewInject(id = R.id.tv_sex)
	TextView tvSex;
	@ViewInject(id = R.id.tv_phone)
	TextView tvPhone;
	@ViewInject(id = R.id.tv_native_place)
	TextView tvNativePlace;
	@ViewInject(id = R.id.tv_worktime)
	TextView tvWorkTime;
	@ViewInject(id = R.id.tv_status)
	TextView tvStatus;

	@ViewInject(id = R.id.rbtn_call)
	RadioButton rbtnCall;
	@ViewInject(id = R.id.rbtn_chat)
	RadioButton rbtnChat;
	
	@ViewInject(id = R.id.ll_sex)
	LinearLayout llSex;
	@ViewInject(id = R.id.ll_native_place)
	LinearLayout llNativePlace;
	@ViewInject(id = R.id.ll_worktime)
	LinearLayout llWorkTime;

	
	private OrderWorker workerInfo;
	private String workerCode;
	private String groupCode;
	/**
	 * True only after a response with `isSuccess` "1"; the edit button does nothing while it is
	 * false.
	 */
	private boolean isDataLoaded = false;
	/**
	 * Starts true so the first `onResume` fetches the detail. A completed response clears it even
	 * when `isSuccess` is not "1", and only the result of request 110 sets it again.
	 */
	private boolean needsReload = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_member_detail);
		setTitle("成员详情");
		setLeft1("返回");
		setRight1("编辑");
	
		Intent intent = this.getIntent();
		groupCode = intent.getStringExtra("GroupCode");
		workerCode = intent.getStringExtra("WorkerCode");
		
		bindListeners();
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		if (needsReload){
			loadWorkerDetail();
		}
	}

	/**
	 * 填充成员信息
	 */	
	private void fillWorkerInfo(){
		if(workerInfo == null)
			return;
		
		if (!StringUtils.isNullOrEmpty(workerInfo.LogoUrl)) {
			ImageLoader.getInstance().displayImage(workerInfo.LogoUrl, headImage);
		}
		
		String workerName = workerInfo.WorkerTrueName;
		if(!StringUtils.isNullOrEmpty(workerName)){
			// Names longer than 8 by `StringUtils.getLength` are shortened with
			// `StringUtils.truncate` to 8.
			if (StringUtils.getLength(workerName) > 8) {
				tvName.setText(StringUtils.truncate(workerName, 8, true));
			} else {
				tvName.setText(workerName);
			}
		}
		
		if(!StringUtils.isNullOrEmpty(workerInfo.Sex)){
			// Only "0" and "1" map to a label; any other value leaves the sex field as laid out.
			if("0".equals(workerInfo.Sex))
				tvSex.setText("女");
			else if("1".equals(workerInfo.Sex))
				tvSex.setText("男");
		}
		
		if(!StringUtils.isNullOrEmpty(workerInfo.WorkerMobile)){
			tvPhone.setText(workerInfo.WorkerMobile);
		}
		
		if(!StringUtils.isNullOrEmpty(workerInfo.OriginPlace)){
			tvNativePlace.setText(workerInfo.OriginPlace);
		}
		
		// The entry time is shown only if the date's field 1 is not "1900".
		if(!StringUtils.isNullOrEmpty(workerInfo.EntryTime) && !"1900".equals(StringUtils.getDateField(workerInfo.EntryTime, 1))){
			tvWorkTime.setText(StringUtils.formatDate(workerInfo.EntryTime));
		}
		
		if(!StringUtils.isNullOrEmpty(workerInfo.WorkerCode)){
			tvNumber.setText("编号：" + workerInfo.WorkerCode);
		}
		
		// The type code is resolved to a display name through the local "membertype" table.
		if(!StringUtils.isNullOrEmpty(workerInfo.WorkerTypeCode)){
			ToolsDatabaseManager manager = new ToolsDatabaseManager(this, "membertype");
			ItemInfo item = manager.getItem(workerInfo.WorkerTypeCode);
			tvStatus.setText(item.name);
		}
	}
	
	/**
	 * 获取成员详情数据
	 */	
	private void loadWorkerDetail(){
		
		HashMap<String, String> parameter = new HashMap<String, String>();
		parameter.put("WorkerCode", workerCode);
		httpClient.get(buildRequestUrl("3.7.0","WorkerDetail", parameter), new AjaxCallBack<String>(){
					@Override
					public void onStart() {
						super.onStart();
						loadStart();
					}
					
					@Override
					public void onSuccess(String t) {
						parseResponse(t);
					}
					
					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						loadFailure(new OnClickListener() {
							@Override
							public void onClick(View v) {
								loadWorkerDetail();
							}
						});
					}
					
					public void parseResponse(String t) {
						super.onSuccess(t);
						loadSuccess();
						needsReload = false;
						// Cleared before parsing so that a later failed or unsuccessful response
						// disables editing, even after an earlier success.
						isDataLoaded = false;
						workerInfo = JsonParser.parse(t, OrderWorker.class);
						if(workerInfo != null){
							if ("1".equals(workerInfo.isSuccess)) {
								fillWorkerInfo();
								isDataLoaded = true;
							} else {
								showToast(workerInfo.errorMessage, Toast.LENGTH_SHORT);
							}
						}
					};
				},true);
	}
	
	/**
	 * 绑定监听
	 */
	private void bindListeners(){
		rbtnCall.setOnClickListener(this);
		rbtnChat.setOnClickListener(this);
		baseLayout.ll_header_right.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ToastUtils.isNetworkAvailable(context)){
					// Editing passes the loaded `OrderWorker` and group code on; the result comes
					// back to `onActivityResult` with request code 110.
					if (isDataLoaded){
						Intent intent = new Intent(MemberDetailActivity.this, AddGZMemberActivity.class);
						intent.putExtra("from", 1);
						intent.putExtra("GroupCode", groupCode);
						intent.putExtra("OderWorker", workerInfo);
						startActivityForResult(intent, 110);
					}
				} else {
					ToastUtils.showToast(context, "网络连接异常！");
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
		// Call and SMS do nothing until a phone number has been filled in from the response.
		if (StringUtils.isNullOrEmpty(tvPhone.getText().toString().trim())) {
			return;
		}

		switch (v.getId()) {
		case R.id.rbtn_call:
			IntentUtils2.call(context, tvPhone.getText().toString().trim(),true);
			break;
		case R.id.rbtn_chat:
			IntentUtils2.sendSms(context, tvPhone.getText().toString().trim(),"");
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any return from the edit screen, whatever the result code, marks the profile for reload
		// in the next `onResume`.
		if(requestCode == 110) {
			needsReload = true;
		}
	}
}
