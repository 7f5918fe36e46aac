/*
 * Confirms a login that was started by scanning a QR code, using the key passed in the launching
 * intent. onCreate reads the intent extras and then binds the views. Binding the views immediately
 * reports the scan to "/updateqrcodescanstatus" with that key. The login button sends the same key
 * plus device details to "/confirmqrcodelogin", and a "1" code closes both this screen and the
 * scanner screen held in CaptureActivity.activity. Both requests run in AsyncTasks that turn any
 * exception into a null result.
 */
package com.pelmetro.homecloud.activity;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmetro.homecloud.BaseActivity;
import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.entity.GetConfirmQRcodeLoginRoot;
import com.pelmetro.homecloud.entity.GetUpdateQRcodesCanstatusRoot;
import com.pelmetro.homecloud.net.Apn;
import com.pelmetro.homecloud.net.HttpApi;
import com.pelmetro.homecloud.utils.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * 扫描二维码后跳转到确认登录页面
 */
public class CaptureConfirmLoginActivity extends BaseActivity{
	private ImageView iv_image;
	private TextView  tv_content1;
	private Button    btn_login,btn_cancel;
	private RelativeLayout rl_back_img;
	private Dialog dialog;
	private String uuid;
	/**
	 * Sent as the "key" parameter of both requests; the empty default is replaced in onCreate by
	 * the intent extra, which is null when the extra is absent.
	 */
	private String key="";
	private String isnorth;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capture_confirm_login);
		uuid = getIntent().getStringExtra("uuid");
		isnorth = getIntent().getStringExtra("isnorth");
		// The extras must be read before initview, because initview starts the status request that
		// reads key.
		key = getIntent().getStringExtra("key");
		initview();
		registerLister();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(dialog!=null && dialog.isShowing()){
			dialog.dismiss();
		}
	}
	
	private void initview(){
		iv_image = (ImageView) findViewById(R.id.iv_image);
		tv_content1 = (TextView) findViewById(R.id.tv_content1);
		btn_login = (Button) findViewById(R.id.btn_login);
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		rl_back_img = (RelativeLayout) findViewById(R.id.rl_back_img);
		// 第一次调用-后台接口
		new GetUpdateQRcodesCanstatusTask().execute();
	}
	private void registerLister(){
		btn_login.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
		rl_back_img.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_login:
			new GetConfirmQRcodeLoginTask().execute();
			break;
		case R.id.btn_cancel:
			// Cancel finishes the scanner screen as well, so the back stack does not return to it;
			// the back area at rl_back_img leaves it open.
			if(CaptureActivity.activity!=null)CaptureActivity.activity.finish();
			finish();
			break;
		case R.id.rl_back_img:
			finish();
			break;
		case R.id.btn_restart:
			finish();
			break;
		}
	}
	
	// 获取数据
	private class GetUpdateQRcodesCanstatusTask extends AsyncTask<Void, Void, GetUpdateQRcodesCanstatusRoot>{
		@Override
		protected GetUpdateQRcodesCanstatusRoot doInBackground(Void... arg0) {
			GetUpdateQRcodesCanstatusRoot entity;
			try {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("key", key);
				Map<String, String> headers = Apn.getHeads();
				// The sfut cookie is added only when user info exists; without it the request
				// carries the Apn headers alone.
				if(mApp.getUserInfo() != null){
					headers.put("sfut", mApp.getUserInfo().getSfutCookie());
				}
				entity = HttpApi.HttpGet("/updateqrcodescanstatus" , params , headers , GetUpdateQRcodesCanstatusRoot.class);
			} catch (Exception e) {
				e.printStackTrace();
				entity = null;
			}
			return entity;
		}

		@Override
        protected void onPostExecute(GetUpdateQRcodesCanstatusRoot reslut) {
			super.onPostExecute(reslut);
			// A null result, which any exception above produces, shows nothing here; a code other
			// than "1" shows the server's message.
			if(reslut!=null){
            	if("1".equals(reslut.code)){
            		
            	}else{
            		Utils.toast(mContext, reslut.message);
            	}
            }
        }
	}
	// 确认登录接口
	private class GetConfirmQRcodeLoginTask extends AsyncTask<Void, Void, GetConfirmQRcodeLoginRoot>{
		@Override
		protected GetConfirmQRcodeLoginRoot doInBackground(Void... arg0) {
			GetConfirmQRcodeLoginRoot entity;
			try {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("key", key);
				params.put("imei", Apn.imei);
				params.put("terminaltype", "mobile");
				params.put("terminalplatform","家居云"+ Apn.version);
				params.put("devicetype", Apn.model);
				params.put("ostype", "android");
				Map<String, String> headers = Apn.getHeads();
				// User info is read here without a null check; if it is null, the exception is
				// caught below and the task reports a network failure.
				headers.put("sfut", mApp.getUserInfo().getSfutCookie());
				entity = HttpApi.HttpGet("/confirmqrcodelogin" , params , headers , GetConfirmQRcodeLoginRoot.class);
			} catch (Exception e) {
				e.printStackTrace();
				entity = null;
			}
			return entity;
		}
		@Override
        protected void onPostExecute(GetConfirmQRcodeLoginRoot reslut) {
			super.onPostExecute(reslut);
			if(reslut!=null){
				// A "1" code shows a check-mark toast and closes both screens; any other code
				// shows the server message, and a null result shows the generic network-failure
				// toast.
				if("1".equals(reslut.code)){
					Utils.showToast2(mContext, "✔", "登录成功");
					if(CaptureActivity.activity!=null)CaptureActivity.activity.finish();
					finish();
				}else{
					Utils.toast(mContext, reslut.message);
				}
			}else{
				Utils.toastFailNet(mContext);
			}
		}
	}
}
