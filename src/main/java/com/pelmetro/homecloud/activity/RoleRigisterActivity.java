/*
 * Lets a newly signed-up user pick a role and registers that role with the server. The sign-up
 * user info and a flag that greys out the designer choice arrive in the launching intent. Each
 * role tap cancels any running RegisterTask and starts a new one with a role code. The task posts
 * the role as JSON using the temporary sfut cookie. On a result code of "1" it copies the returned
 * fields into the temporary user info, stores it in the application, and opens a company or
 * personal authentication screen depending on the role.
 */
package com.pelmetro.homecloud.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelmetro.homecloud.BaseActivity;
import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.entity.RegisterBEntity;
import com.pelmetro.homecloud.entity.RegisterResultEntity;
import com.pelmetro.homecloud.entity.Userinfo;
import com.pelmetro.homecloud.net.Apn;
import com.pelmetro.homecloud.net.HttpApi;
import com.pelmetro.homecloud.utils.Utils;
import com.pelmetro.homecloud.utils.UtilsLog;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 注册选择角色、提交
 *
 */
public class RoleRigisterActivity extends BaseActivity implements View.OnClickListener{
	private Userinfo tempUserInfo;// 临时用户信息
	private TextView cancel_tv;
	private TextView tv_zs;
	private TextView tv_jc;//家创
	private TextView tv_sjs;// 设计师
	/*客戶註冊任務*/
	private RegisterTask rigisterTask;// 注册Task
	
	/**
	 * When true, initView disables the designer option and greys its background, so code "4"
	 * cannot be started from this screen.
	 */
	private boolean hasDesign;//有设计

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setImmersionView(R.layout.activity_role_select);
		// Both RegisterTask methods dereference this without a null check, so the launching intent
		// must supply it.
		tempUserInfo = (Userinfo) getIntent().getSerializableExtra("tempInfo");
		hasDesign = getIntent().getBooleanExtra("hasDesign", false);
		initView();
		registerListener();
		
	}

	private void initView() {
		cancel_tv = (TextView) findViewById(R.id.role_select_cancel_tv);
		tv_zs = (TextView) findViewById(R.id.tv_zs);
		tv_jc=(TextView) findViewById(R.id.tv_jc);
		tv_sjs = (TextView) findViewById(R.id.tv_sjs);
		
		if(hasDesign){
			tv_sjs.setEnabled(false);
			tv_sjs.setBackgroundColor(getResources().getColor(R.color.line_eeeeee));
		}
	}

	private void registerListener() {
		
		cancel_tv.setOnClickListener(this);
		tv_zs.setOnClickListener(this);
		tv_jc.setOnClickListener(this);
		tv_sjs.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.role_select_cancel_tv:
				mApp.exitApp();
				// NEW_TASK together with CLEAR_TASK empties the back stack, so Back from the login
				// screen cannot return here.
				Intent intent = new Intent(mContext, LoginNewActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK //停留在登录页  
				       | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				finish();
				break;
			case R.id.tv_zs:
				// Cancelling the previous task means only the newest tap's result is handled,
				// because a cancelled AsyncTask runs onCancelled instead of onPostExecute.
				if (rigisterTask != null && !rigisterTask.isCancelled()) rigisterTask.cancel(true);
				rigisterTask = new RegisterTask("7");
				rigisterTask.execute();
				break;
				
			case R.id.tv_jc://家创用户
				if (rigisterTask != null && !rigisterTask.isCancelled()) rigisterTask.cancel(true);
				rigisterTask = new RegisterTask("8");
				rigisterTask.execute();
			break;
			
			case R.id.tv_sjs://设计师
				if (rigisterTask != null && !rigisterTask.isCancelled()) rigisterTask.cancel(true);
				rigisterTask = new RegisterTask("4");
				rigisterTask.execute();
				break;
			default:
				break;
		}
	}
	
	/**
	 * 注册Task
	 */
	class RegisterTask extends AsyncTask<String, Void, RegisterResultEntity>{
		private String uType;
		
		public RegisterTask(String userType) {
			this.uType = userType;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected RegisterResultEntity doInBackground(String... params) {
			RegisterResultEntity registerResultEntity = null;
				Map<String, String> map = new HashMap<String, String>();
				map.put("test", "0");
				Map<String, String> header = Apn.getHeads();
				header.put("sfut", tempUserInfo.SfutCookie);
				Gson gson = new Gson();
				RegisterBEntity rigisterB = new RegisterBEntity();
				// Codes "7" and "8" are sent as type 2 and any other code as type 1; for example
				// "4" gives type 1 with identityType [4].
				if ("7".equals(this.uType) || "8".equals(this.uType)) {//企业
					rigisterB.type = 2;
				} else {//个人  
					rigisterB.type = 1;
				}
				
				List<Integer> typeList = new ArrayList<Integer>();
				// uType always comes from one of the numeric literals in onClick, so parseInt does
				// not throw here.
				typeList.add(Integer.parseInt(this.uType));
				rigisterB.identityType = typeList;

				String bParams = gson.toJson(rigisterB);
				try {
					// Any exception becomes a null result, which onPostExecute reports as a
					// network failure.
					registerResultEntity = HttpApi.HttpGet(UtilsLog.HTTP_HOST_XF,
							"customer/register", true,
							map, header, bParams, RegisterResultEntity.class);
				} catch (Exception e) {
					e.printStackTrace();
					registerResultEntity = null;
				}
			return registerResultEntity;
		}

		@Override
		protected void onPostExecute(
				RegisterResultEntity result) {
			super.onPostExecute(result);
			
			// A null result means the request threw; the user is told the network failed.
			if(result == null){
				try {
					Utils.toast(RoleRigisterActivity.this,  "网络连接异常，请重试");
				} catch (Exception e) {}
				return;
			}
			
			if (isCancelled()) return;

			if (result != null){// 结果处理
				if ("1".equals(result.code)){
					// On success, result.data is read without a null check, and status and type
					// arrive as strings parsed with Long.parseLong.
					tempUserInfo.sfyt = result.data.sfyt;
					tempUserInfo.customerId = result.data.id;
					tempUserInfo.BStatus = Long.parseLong(result.data.status);
					tempUserInfo.customerType = Long.parseLong(result.data.type);
					tempUserInfo.identityTypeVosId = uType;
					tempUserInfo.roleType = result.data.roleType;
					// This is stored only after every field above is filled, so the application
					// never holds a half-updated user.
					mApp.setUserInfo(tempUserInfo);// 最后设置
					
					// Only the company screen receives the updated info as an extra; the personal
					// screen is started without one.
					if ("7".equals(uType) || "8".equals(uType)) {
						startActivity(new Intent(RoleRigisterActivity.this,CompanyAuthActivity.class)
						.putExtra("tempInfo", tempUserInfo));
					} else {
						startActivity(new Intent(RoleRigisterActivity.this,PersonalAuthActivity.class));
					}
				} else {// 失败,提示
					Utils.toast(RoleRigisterActivity.this, result.message);
				}
			} else {// 请求失败
				try {
					Utils.toast(RoleRigisterActivity.this,  "网络连接异常，请重试");
				} catch (Exception e) {}
			}
			super.onPostExecute(result);
		}

	}
}
