/*
 * Screen shown when adding a client fails: it displays the client's phone and offers two actions.
 * The invite button sends a "SendIntentMsg" request with the client's name, mobile and the user's
 * id. On success it shows a modal dialog whose confirm button or back key closes every registered
 * activity, and otherwise it toasts the server's error message. The help button forwards the
 * client data to one of two screens, depending on whether a customer id was passed in. A static
 * field holds the live instance until it is destroyed.
 */
package com.solvivo.home.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.jc.entity.NewAddClientConfirm;
import com.solvivo.home.net.XmlParserManager;
import com.solvivo.home.utils.ToastUtils;
import com.solvivo.home.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;

public class AddClientFail extends BaseActivity implements View.OnClickListener {

	@ViewInject(id = R.id.tv_addclientfail_phone)
	TextView tv_addclientfail_phone;

	@ViewInject(id = R.id.tv_yaoqing_kaitong)
	TextView tv_yaoqing_kaitong;
	@ViewInject(id = R.id.tv_bt_yaoqing_kaitong)
	TextView tv_bt_yaoqing_kaitong;

	@ViewInject(id = R.id.tv_tita_kaitong)
	TextView tv_tita_kaitong;
	@ViewInject(id = R.id.tv_bt_tita_kaitong)
	TextView tv_bt_tita_kaitong;
	/**
	 * Read from intent extras, so either may be null, and both are passed on unchanged to the
	 * request and to the next screens.
	 */
	private String clientname, clientphone;
	/**
	 * Stays null until an invite succeeds.
	 */
	private Dialog myDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setView(R.layout.activity_addclientfail);
		setTitle("添加客户");
		setLeft1("返回");
		//获取传递过来的参数
		clientname = getIntent().getStringExtra("clientname");
		clientphone = getIntent().getStringExtra("clientphone");
		// Null when the caller passed no id; onClick uses this to choose the next screen.
		customerid = getIntent().getStringExtra("customerid");
		// 赋值
		tv_addclientfail_phone.setText(clientphone);
		//设置邀请开通和帮他开通按钮的点击监听
		initListenner();
		//将本次Activity记录下来
		mmContext = this;
		super.onCreate(savedInstanceState);
		//将本次Activity添加到存储Activity的列表中
		mApp.addFinishable(this);
	}

	/** 设置邀请开通和帮他开通按钮的点击监听 */
	private void initListenner() {
		// Both buttons go to this activity's onClick, which switches on the view id.
		tv_bt_yaoqing_kaitong.setOnClickListener(this);
		tv_bt_tita_kaitong.setOnClickListener(this);

	}

	/** 本Activity的上下文 */
	public static Context mmContext;
	private String customerid;

	@Override
	protected void onDestroy() {
		// Clears the static only if it still points here, so destroying an older instance leaves a
		// newer one's reference intact.
		if (mmContext == this) {
			mmContext = null;
		}
		super.onDestroy();
	}

	/** 获取本次上下文 */
	public AddClientFail getInstance() {
		// Returns null before onCreate runs and after onDestroy has cleared the field.
		return (AddClientFail) mmContext;
	}

	/** 网络请求 */
	private void netRequest() {

		Map<String, String> map = new HashMap<String, String>();

		map.put("messagename", "SendIntentMsg");
		map.put("Name", clientname);
		map.put("Mobile", clientphone);
		// Requires user info to be present, since the id is read from it directly.
		map.put("GjSolvivoID", mApp.getUserInfo().soufunid);

		mHttpApi.get(map, new AjaxCallBack<String>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				Utils.toast(mContext, "\u7f51\u7edc\u8fde\u63a5\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u60a8\u7684\u7f51\u7edc\u8bbe\u7f6e");
				super.onFailure(t, errorNo, strMsg);
			}

			@Override
			public void onLoading(long count, long current) {
				super.onLoading(count, current);
			}

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(String t) {
				NewAddClientConfirm bean;
				try {
					// Any exception here, including a parse failure, is only printed and no
					// message is shown to the user.
					bean = XmlParserManager.getBean(t, NewAddClientConfirm.class);
					// Only "1" counts as success; any other value shows the server's errormessage
					// instead.
					if (bean.issuccess.equals("1")) {
						//邀请成功弹出弹框
						myDialog = new Dialog(AddClientFail.this);
						myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						// Touching outside does not close the dialog, so it can only be left
						// through the confirm button or the back key.
						myDialog.setCanceledOnTouchOutside(false);
						myDialog.show();
						//进入弹框
						Window window = myDialog.getWindow();
						window.setContentView(R.layout.dialog_to_failaddclient);
						TextView tv_addclientfail_yes = (TextView) window
								.findViewById(R.id.tv_addclientfail_yes);
						tv_addclientfail_yes
								.setOnClickListener(new android.view.View.OnClickListener() {
									@Override
									public void onClick(View v) {
										myDialog.dismiss();
										// Closes every activity registered through addFinishable,
										// this one included.
										mApp.finishAll();
									}
								});
						//对返回按钮进行处理
						myDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
							@Override
							public boolean onKey(DialogInterface dialog, int keyCode,
									KeyEvent event) {
								if (keyCode == KeyEvent.KEYCODE_BACK) {
									mApp.finishAll();
								}
								// Returning false keeps the default key handling, so back also
								// cancels the dialog after finishAll.
								return false;
						}
						});
					} else {
						Utils.toast(mContext, bean.errormessage);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Runs even when parsing threw an exception.
				super.onSuccess(t);
			}

		});
	}

	@Override
	public void onClick(View v) {
		// The base class sees every click before this switch.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_bt_yaoqing_kaitong:
			netRequest();
			break;
		case R.id.tv_bt_tita_kaitong:
			// The connectivity check is made only here; the invite path relies on the request's
			// onFailure instead.
			if (ToastUtils.isNetworkAvailable(mContext)) {
				// With an id, CodeActivity receives all three values; without one,
				// AddClientActivity gets only the name and phone.
				if (customerid != null) {
					Intent intent = new Intent(this, CodeActivity.class);
					intent.putExtra("clientname", clientname);
					intent.putExtra("clientphone", clientphone);
					intent.putExtra("customerid", customerid);
					startActivity(intent);
				} else {
					Intent intent = new Intent(this, AddClientActivity.class);
					intent.putExtra("clientname", clientname);
					intent.putExtra("clientphone", clientphone);
					startActivity(intent);
				}
			} else {
				Utils.toast(mContext, "\u7f51\u7edc\u8fde\u63a5\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u60a8\u7684\u7f51\u7edc\u8bbe\u7f6e");
			}
			break;

		default:
			break;
		}
	}

}
