/*
 * Offers two ways to add a customer: a manual-entry screen, or a QR-code popup anchored below a
 * divider view. On the QR path, networkFirst controls where the code comes from: the server until
 * one fetch succeeds, then the "Qrcode" value cached in LocalStore. fetchQrcode opens the popup
 * empty and fills it when the response arrives, saving the code to the cache as well. Back first
 * closes an open popup before leaving the screen.
 */
package com.solvivo.jc.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.solvivo.home.R;
import com.solvivo.jc.client.ui.NoQRcodeAddClientActivity;
import com.solvivo.jc.entity.TwocodeInfo;
import com.solvivo.jc.net.JsonParser2;
import com.solvivo.jc.utils.Analytics;
import com.solvivo.jc.utils.LocalStore;
import com.solvivo.jc.utils.LogUtils;
import com.solvivo.jc.utils.StringUtils;
import com.solvivo.jc.utils.ToastUtils2;
import com.solvivo.jc.widget.CustomDialog;
import com.solvivo.jc.widget.QrcodePopup;

import java.util.HashMap;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * 添加客户Activity
 */

public class AddCustomerActivity extends BaseActivity implements QrcodePopup.QrcodePopupListener {
	@ViewInject(id = R.id.line)
	private View lineView;
	@ViewInject(id = R.id.manual_add)
	private RelativeLayout manualAddLayout;
	@ViewInject(id = R.id.face_add)
	private RelativeLayout faceAddLayout;
	// 自定义二维码pop
	private QrcodePopup qrcodePopup;
	// 网络不可用时读取本地缓存
	private LocalStore localStore;
	private String qrcodeValue;
	// 是否重新获取网络Qrcode
	private boolean networkFirst = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_addcustomer);
		// LocalStore holds the last fetched code under the "Qrcode" key; handleQrcodeResponse
		// writes it and the offline and later-click paths read it.
		localStore = LocalStore.getInstance(this);
		setTitle("添加客户");
		setLeft1("返回");
		bindClickListeners();
	}

	/**
	 * 绑定点击事件监听
	 */
	private void bindClickListeners() {
		Analytics.EventTracker.trackPage(LogUtils.appName + "-" + LogUtils.appVersion + "-添加客户");
		// The activity is the listener for both rows, so their clicks arrive in onClick below.
		manualAddLayout.setOnClickListener(this);
		faceAddLayout.setOnClickListener(this);
	}

	/**
	 * 点击事件处理
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);

		switch (v.getId()) {
		case R.id.manual_add:
			Intent mintent = new Intent(this, NoQRcodeAddClientActivity.class);
			startActivity(mintent);
			break;
		case R.id.face_add:
			// Rapid repeat taps return here, so they do not open extra popups or send extra
			// requests.
			if (ToastUtils2.isFastClick()) {
				return;
			}
			// The cases: first time and online fetches; first time and offline uses the cache or
			// shows an error; after a successful fetch, the cache is used if present, else an
			// online fetch, else the error.
			if (networkFirst) {
				if (ToastUtils2.isNetworkAvailable(mContext)) {
					// The popup is shown and its listener set before the request, and the response
					// later fills in the code through setQrcode.
					qrcodePopup = new QrcodePopup(this);
					qrcodePopup.showAsDropDown(lineView);
					qrcodePopup.setPopupListener(this);
					fetchQrcode();
				} else {
					final String Qrcode = localStore.load("Qrcode");
					if (StringUtils.isNullOrEmpty(Qrcode)) {
						ToastUtils2.showToast(this, "网络连接异常!", Toast.LENGTH_SHORT);
					} else {
						qrcodePopup = new QrcodePopup(this);
						qrcodePopup.showAsDropDown(lineView);
						qrcodePopup.setQrcode(Qrcode);
						qrcodePopup.setPopupListener(this);
					}
				}
			} else {
				// Once a fetch has succeeded, the cached code is preferred even when online, so no
				// new request is made.
				final String Qrcode = localStore.load("Qrcode");
				if (!StringUtils.isNullOrEmpty(Qrcode)) {
					qrcodePopup = new QrcodePopup(this);
					qrcodePopup.showAsDropDown(lineView);
					qrcodePopup.setQrcode(Qrcode);
					qrcodePopup.setPopupListener(this);
				} else {
					if (ToastUtils2.isNetworkAvailable(mContext)) {
						qrcodePopup = new QrcodePopup(this);
						qrcodePopup.showAsDropDown(lineView);
						qrcodePopup.setPopupListener(this);
						fetchQrcode();
					} else {
						ToastUtils2.showToast(this, "网络连接异常!", Toast.LENGTH_SHORT);
					}
				}
			}
			break;
		}

	}

	/**
	 * 请求服务器获取二维码图片
	 */
	private void fetchQrcode() {
		// messagename names the server operation; the id and city come from the signed-in user's
		// info.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("messagename", "GjTwoCode");
		map.put("SolvivoId", mApp.getUserInfo2().soufunid);
		map.put("CityName", mApp.getUserInfo2().cityname);
		mHttpApi.request(map, new AjaxCallBack() {

			@Override
			public void onSuccess(Object t) {
				handleQrcodeResponse((String) t);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				ToastUtils2.showToast(AddCustomerActivity.this, "获取二维码失败！");
			}

			public void handleQrcodeResponse(String t) {
				super.onSuccess(t);
				// A null or empty response is skipped without any toast, leaving the popup open
				// with no code.
				boolean isEmpty = StringUtils.isNullOrEmpty(t);
				try {
					if (!isEmpty) {
						TwocodeInfo result = JsonParser2.parse(t, TwocodeInfo.class);
						// The server must report issuccess as "1"; otherwise its errormessage is
						// shown as the toast.
						if (t != null && "1".equals(result.issuccess)) {
							if (!StringUtils.isNullOrEmpty(result.twocode)) {
								LogUtils.log("ID", result.twocode + "地址");
								// The old cached value is removed before the new one is saved, so
								// later offline opens show this code.
								localStore.remove("Qrcode");
								localStore.save("Qrcode", result.twocode);
								qrcodeValue = result.twocode;
								qrcodePopup.setQrcode(qrcodeValue);
								// Clearing the flag sends later clicks to the cached code instead
								// of the network.
								networkFirst = false;
							} else {
								ToastUtils2.showToast(AddCustomerActivity.this, "获取二维码失败！");
							}
						} else {
							ToastUtils2.showToast(AddCustomerActivity.this, result.errormessage);
						}
					}
				} catch (Exception e) {
					ToastUtils2.showToast(AddCustomerActivity.this, "获取二维码失败！");

				}
			};
		}, true);
	}

	/**
	 * 是否获取通讯录Dialog
	 */
	private void showAddressBookDialog() {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setMessage("获取通讯录仅用于添加客户,不会泄露用户隐私 。是否获取通讯录列表？");
		builder.setTitle("提示");
		builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Choosing yes stores IsRemind as false in the "frist" preferences, then closes
				// the dialog and opens AddressBookActivity.
				SharedPreferences.Editor sharedata = getSharedPreferences("frist", MODE_PRIVATE).edit();
				sharedata.putBoolean("IsRemind", false);
				sharedata.commit();
				dialog.dismiss();
				Intent cintent = new Intent(AddCustomerActivity.this, AddressBookActivity.class);
				startActivity(cintent);
			}
		});
		builder.setNegativeButton("否", new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	@Override
	public void onBackPressed() {
		// With the popup open, back only closes it; a second back press leaves the screen.
		if (qrcodePopup != null && qrcodePopup.isShowing()) {
			qrcodePopup.dismiss();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onPopupDismissed() {

	}

}
