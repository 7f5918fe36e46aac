/*
 * Screen for choosing how to add a customer. onCreate reads the companyid and isdependdesigner
 * extras and registers both option rows with onClick. Only manual_add is handled, forwarding both
 * extras unchanged to NoQRcodeAddClientActivity. Leaving by the back key or the header's left
 * button returns RESULT_OK.
 */
package com.pelmetro.homecloud.activity.hc;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.utils.ACacheUtils;
import com.pelmetro.homecloud.view.SolvivoDialog;
import com.pelmetro.homecloud.widget.QRCodePopupWindow;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 
 * 选择添加方式(二维码，手动添加) 类
 * 
 */
public class AddCustomerActivity extends ZXBBaseActivity implements QRCodePopupWindow.QRDismiss {
	@ViewInject(id = R.id.manual_add)
	private RelativeLayout manual_add;
	@ViewInject(id = R.id.face_add)
	private RelativeLayout face_add;
	@ViewInject(id = R.id.line)
	private View line;

	private ACacheUtils aCache;
	private boolean isFirst = true;
	private QRCodePopupWindow popupWindow;
	private String qrcode;
	/**
	 * Passed through to the next screen unchanged; null if the caller did not supply them.
	 */
	private String companyid = null;
	private String isdependdesigner = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_addcustomer);
		aCache = ACacheUtils.get(this);
		setTitle("添加客户");
		setLeft1("返回");
		setListener();
		Intent intent = getIntent();
		companyid = intent.getStringExtra("companyid");
		isdependdesigner = intent.getStringExtra("isdependdesigner");
	}

	private void setListener() {
		manual_add.setOnClickListener(this);
		face_add.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.manual_add:
			Intent mintent = new Intent(AddCustomerActivity.this,
					NoQRcodeAddClientActivity.class);
			mintent.putExtra("companyid", companyid);
			mintent.putExtra("isdependdesigner", isdependdesigner);
			startActivity(mintent);
			break;
		}

	}

	/**
	 * 提示对话框
	 */
	private void dialog() {
		// Asks before opening the address book. "Yes" stores IsRemind as false in the "frist"
		// preferences and then starts AddressBookActivity; "No" only closes the dialog.
		SolvivoDialog.Builder builder = new SolvivoDialog.Builder(this);
		builder.setMessage("获取通讯录仅用于添加客户,不会泄露用户隐私 。是否获取通讯录列表？");
		builder.setTitle("提示");
		builder.setPositiveButton("是",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						SharedPreferences.Editor sharedata = getSharedPreferences(
								"frist", MODE_PRIVATE).edit();
						sharedata.putBoolean("IsRemind", false);
						// commit writes synchronously, so the flag is saved before the next screen
						// starts.
						sharedata.commit();
						dialog.dismiss();
						Intent cintent = new Intent(AddCustomerActivity.this,
								AddressBookActivity.class);
						startActivity(cintent);
					}
				});
		builder.setNegativeButton("否",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	@Override
	public void onBackPressed() {
		// 在退出界面时，如果已经出现二维码弹出框，则使二维码弹出框消失。
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		} else {
			// setResult runs before super.onBackPressed finishes the activity.
			setResult(RESULT_OK);
			super.onBackPressed();
			// A first back press with the QR popup showing only closes the popup; the next press
			// leaves the screen.
			finish();
		}
	}

	@Override
	public void setDismissListener() {

	}

	@Override
	protected void handleHeaderEventlift() {
		super.handleHeaderEventlift();
		// The header's left button leaves with RESULT_OK, like the back key, but it skips the
		// popup check.
		setResult(RESULT_OK);
		finish();
	}

}
