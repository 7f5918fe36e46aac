/*
 * Collects a customer's name and phone number, checks them, and submits them on a background task,
 * then reads the XML reply to report success or the server's error message. onCreate runs initData
 * before initListener, because the listeners need the views that initData binds. The ownername and
 * ownerphone fields are shared by the click handlers and the background task, and they are re-read
 * from the text fields before each submit or back check. Pressing the header's left area closes
 * the screen at once only when both fields are empty; otherwise it asks the user to confirm
 * leaving.
 */
package com.solvivo.home.activity;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.solvivo.home.R;
import com.solvivo.jc.entity.RequestResult;
import com.solvivo.home.net.AgentApi;
import com.solvivo.home.net.XmlParserManager;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.home.utils.Utils;
import com.solvivo.home.widget.SolvivoDialog;

import java.util.HashMap;

/**
 * 添加潜在客户
 *
 */
public class AddPotentialCustomerActivity extends BaseActivity{
	private EditText addpotential_phone;
	private EditText addpotential_name;
	private Button addpotential_sure;
	private String ownername;
	private String ownerphone;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.addpotentialcustomer);
		setTitle("添加客户");
		setLeft1("返回");
		initData();
		initListener();
		
	}
	
	/**
	 * Every click goes to this activity's onClick, but only the confirm button has a case there,
	 * so clicks on the name and phone fields fall through to default.
	 */
	private void initListener() {
		addpotential_name.setOnClickListener(this);
		addpotential_phone.setOnClickListener(this);
		addpotential_sure.setOnClickListener(this);
		
	}

	private void initData() {
		addpotential_phone = (EditText) findViewById(R.id.addpotential_phone);
		addpotential_name = (EditText) findViewById(R.id.addpotential_name);
		addpotential_sure = (Button)findViewById(R.id.addpotential_sure);
		StringUtils.controlLength(addpotential_name, 20);
		// Reads both fields again here so that isSame sees the current text and not the values
		// saved by an earlier submit.
		baseLayout.ll_header_left.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						   ownername = addpotential_name.getText().toString();
						   ownerphone = addpotential_phone.getText().toString();
						  if (isSame()) {
							finish();
						} else {
							isConfirme();
						}
					}
		});	
	}
	
	@Override
	public void onClick(View v) {
	super.onClick(v);
	switch (v.getId()) {
		case R.id.addpotential_sure:
			  ownername = addpotential_name.getText().toString();
			  ownerphone = addpotential_phone.getText().toString();
			  // The checks run in order: empty name, then empty phone, then phone format. Only the
			  // first failure is shown, and the task starts only when all three checks pass.
			  if (StringUtils.isNullOrEmpty(ownername)) {
					Utils.toast(mContext, "业主姓名不能为空");
				}else if (StringUtils.isNullOrEmpty(ownerphone)) {
					Utils.toast(mContext, "电话号不能为空");
				}else if (!StringUtils.isMobileNumber(ownerphone)) {
					Utils.toast(mContext, "请输入正确的手机号码");
				}else {
					new AddPotentialAsyTack().execute();
				}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 用户是否尚未输入任何内容
	 */
	private boolean isSame() {
		// Returns true only when both fields are empty; for example, an empty name with phone
		// "138" returns false, so the confirm dialog is shown.
		return StringUtils.isNullOrEmpty(ownername)
				&& StringUtils.isNullOrEmpty(ownerphone);
	}
	/**
	 * 提醒用户是否放弃此次输入
	 */
	private void isConfirme() {
		// Choosing yes closes the dialog and the activity; choosing no only closes the dialog and
		// keeps the typed input.
		new SolvivoDialog.Builder(this).setTitle("提示").setMessage("是否放弃本次添加")
		.setPositiveButton("是", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
					}
				}).setNegativeButton("否", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}
	
	/**
	 * Reads the outer ownername and ownerphone fields while it runs, so they must be set before
	 * execute, which onClick does just before starting it.
	 */
	class AddPotentialAsyTack extends AsyncTask<Void, Void, String>{

		@Override
		protected String doInBackground(Void... params) {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("messagename", "PotentialCustomerAdd");
					map.put("ownername", ownername);
					map.put("ownerphone", ownerphone);
					map.put("gjsoufunid", mApp.getUserInfo().soufunid);
					String str = null;
					try {
						// Any exception is caught and str stays null, which onPostExecute reports
						// as a network error.
						str = AgentApi.getString(map);
					} catch (Exception e) {
						e.printStackTrace();
					}
					return str;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (!StringUtils.isNullOrEmpty(result)) {
				String res = result;
				try {
					// Only the first parsed root element is read; an empty list throws and is
					// handled by the catch below, which shows a failure toast.
					RequestResult mResult = XmlParserManager.getBeanList(res, "root", RequestResult.class).get(0);
					String issuccess = mResult.issuccess;
					String errormessage = mResult.errormessage;
					if (!StringUtils.isNullOrEmpty(issuccess)) {
						// Only "1" counts as success and closes the screen; any other non-empty
						// value shows the server's errormessage.
						if (issuccess.equals("1")) {
							Utils.toast(mContext, "添加成功");
							finish();
						}else {
							Utils.toast(mContext, errormessage);
						}
						
					}else {
						Utils.toast(mContext, "添加失败，请稍后再试");
					}
				} catch (Exception e) {
					e.printStackTrace();
					Utils.toast(mContext, "添加失败，请稍后再试");
				}
			}else {
				Utils.toast(mContext, "网络连接异常，请稍后重试!");
			}
		}
		
	}
}
