/*
 * Settings screen for a password guarding customer management: switching it on by setting a
 * password, changing it, and switching it off after the current one is confirmed. The stored state
 * lives in mApp's setting manager. freshView reads isCustomerValidate once at start to set the
 * checkbox and the panels, and after that each handler updates the views itself. onCreate runs
 * initData, then initView (finds views and wires listeners), then freshView, which needs the views
 * found first.
 */
package com.solvivo.home.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.solvivo.home.R;
import com.solvivo.home.utils.Utils;
import com.solvivo.home.utils.analytics.Analytics;

public class CustomerPWManagerActivity extends BaseActivity {
	private RelativeLayout rl_pw_reset;
	private LinearLayout ll_pw_init;
	private LinearLayout ll_pw_reset;
	private CheckBox cb_pw_set;
	private LinearLayout ll_pw_reset_input;
	private ImageView iv_triangle;

	private EditText et_pw_init;
	private EditText et_pw_comfirm;
	private Button bt_pw_set;
	private Button bt_pw_reset;
	private EditText et_old_pw;
	private EditText et_new_init;
	private EditText et_new_comfirm;
	DisplayMetrics metric;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Analytics.AnalyticsTracker.trackPage("搜房帮-2.6.2-A-客户管理密码设置页");
		setView(R.layout.customer_pw_manager);
		setTitle("客户管理密码锁");
		// Keeps the keyboard hidden when the screen opens and resizes the layout when it does
		// appear.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
				| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		initData();
		initView();
		freshView();
	}

	private void initData() {
		metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
	}

	private void initView() {
		rl_pw_reset = (RelativeLayout) findViewById(R.id.rl_pw_reset);
		ll_pw_init = (LinearLayout) findViewById(R.id.ll_pw_init);
		ll_pw_reset = (LinearLayout) findViewById(R.id.ll_pw_reset);
		ll_pw_reset_input = (LinearLayout) findViewById(R.id.ll_pw_reset_input);
		cb_pw_set = (CheckBox) findViewById(R.id.cb_pw_set);
		iv_triangle = (ImageView) findViewById(R.id.iv_triangle);
		et_pw_init = (EditText) findViewById(R.id.et_pw_init);
		et_pw_comfirm = (EditText) findViewById(R.id.et_pw_comfirm);
		bt_pw_set = (Button) findViewById(R.id.bt_pw_set);
		bt_pw_reset = (Button) findViewById(R.id.bt_pw_reset);
		et_old_pw = (EditText) findViewById(R.id.et_old_pw);
		et_new_init = (EditText) findViewById(R.id.et_new_init);
		et_new_comfirm = (EditText) findViewById(R.id.et_new_comfirm);

		bt_pw_set.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Analytics.AnalyticsTracker.trackEvent("搜房帮-2.6.2-A-客户管理同步设置页", "点击", "设置密码");
				// Both entries are trimmed before checking, so spaces alone count as empty and the
				// password is saved without surrounding spaces.
				String new_pw = et_pw_init.getText().toString().trim();
				String new_pw_comfirm = et_pw_comfirm.getText().toString().trim();
				if (new_pw == null || new_pw.length() == 0) {
					Utils.toast(mContext, "新密码不能为空");
				} else if (new_pw_comfirm == null || new_pw_comfirm.length() == 0) {
					Utils.toast(mContext, "确认密码不能为空");
				} else if (!new_pw.equals(new_pw_comfirm)) {
					Utils.toast(mContext, "两次输入的密码不一致");
				} else {
					// On success the setup panel hides, the change section shows collapsed, and
					// the fields are cleared so the password does not stay on screen.
					ll_pw_init.setVisibility(View.GONE);
					ll_pw_reset.setVisibility(View.VISIBLE);
					ll_pw_reset_input.setVisibility(View.GONE);
					et_pw_init.setText("");
					et_pw_comfirm.setText("");

					mApp.getSettingManager().saveCustomerPassword(new_pw);
					Utils.toast(mContext, "密码设置成功");
				}
			}
		});

		rl_pw_reset.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Analytics.AnalyticsTracker.trackEvent("搜房帮-2.6.2-A-客户管理同步设置页", "点击", "修改密码");
				// isShown is true only if the input panel and all its ancestors are visible, and
				// each tap flips the arrow, the inputs and the reset button together.
				if (ll_pw_reset_input.isShown()) {
					iv_triangle.setBackgroundResource(R.drawable.down_image);
					ll_pw_reset_input.setVisibility(View.GONE);
					bt_pw_reset.setVisibility(View.GONE);
				} else {
					iv_triangle.setBackgroundResource(R.drawable.up_image);
					ll_pw_reset_input.setVisibility(View.VISIBLE);
					bt_pw_reset.setVisibility(View.VISIBLE);
				}
			}
		});

		bt_pw_reset.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// These values are not trimmed: the emptiness checks use trim, but the comparisons
				// use the raw text, so " abc" and "abc" do not match.
				String old_pw = et_old_pw.getText().toString();
				String new_pw = et_new_init.getText().toString();
				String new_pw_comfirm = et_new_comfirm.getText().toString();

				if (old_pw == null || old_pw.trim().length() == 0) {
					Utils.toast(mContext, "旧密码不能为空");
				} else if (new_pw == null || new_pw.trim().length() == 0) {
					Utils.toast(mContext, "新密码不能为空");
				} else if (new_pw_comfirm == null || new_pw_comfirm.trim().length() == 0) {
					Utils.toast(mContext, "确认密码不能为空");
				} else if (!mApp.getSettingManager().getCustomerPassword().equals(old_pw)) {
					Utils.toast(mContext, "旧密码输入错误");
				} else if (!new_pw.equals(new_pw_comfirm)) {
					Utils.toast(mContext, "两次输入的密码不一致");
				} else {
					// The new password replaces the stored one, then the change section collapses
					// and its fields are cleared.
					mApp.getSettingManager().saveCustomerPassword(new_pw);
					iv_triangle.setBackgroundResource(R.drawable.down_image);
					bt_pw_reset.setVisibility(View.GONE);
					ll_pw_reset_input.setVisibility(View.GONE);

					et_old_pw.setText("");
					et_new_init.setText("");
					et_new_comfirm.setText("");

					Utils.toast(mContext, "密码设置成功");
				}
			}
		});

		// A checkbox flips its own checked state before onClick runs. When a password is active,
		// cancelPassword decides whether it stays unchecked. Otherwise the tap only shows or hides
		// the setup panel, and the new checked state is left as it is.
		cb_pw_set.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mApp.getSettingManager().isCustomerValidate()) {
					cancelPassword();
				} else {
					if (ll_pw_init.getVisibility() == View.GONE) {
						ll_pw_init.setVisibility(View.VISIBLE);
					} else {
						ll_pw_init.setVisibility(View.GONE);
					}
				}
			}
		});
	}

	/**
	 * Asks for the current password in a dialog. Every way out except a correct entry (empty or
	 * wrong input, the cancel button, back or another cancel) puts the checkbox back to checked,
	 * because the password is still active.
	 */
	private void cancelPassword() {
		LayoutInflater factory = LayoutInflater.from(this);
		View view = factory.inflate(R.layout.dialog_pw_input, null);
		final EditText et_pw_input = (EditText) view.findViewById(R.id.et_pw_input);
		DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Returning true consumes the back key, so this handler, not the default cancel,
				// closes the dialog and restores the checkbox.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					dialog.dismiss();
					cb_pw_set.setChecked(true);
					return true;
				} else {
					return false;
				}
			}

		};
		new AlertDialog.Builder(this).setOnKeyListener(keyListener).setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						cb_pw_set.setChecked(true);
					}
				}).setTitle("输入密码").setView(view)
				.setPositiveButton("确认", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						String pw = et_pw_input.getText().toString().trim();
						// AlertDialog buttons close the dialog after their click by default, so an
						// empty or wrong entry also closes it and the user must tap the checkbox
						// again.
						if (pw == null || pw.length() == 0) {
							Utils.toast(mContext, "密码不能为空");
							cb_pw_set.setChecked(true);
						} else if (!mApp.getSettingManager().getCustomerPassword().trim().equals(pw)) {
							Utils.toast(mContext, "当前密码输入错误");
							cb_pw_set.setChecked(true);
						} else {
							dialog.dismiss();
							cb_pw_set.setChecked(false);
							// Clearing the stored password ends protection, and both panels are
							// hidden because there is nothing left to change.
							mApp.getSettingManager().clearCustomerPassword();
							ll_pw_reset.setVisibility(View.GONE);
							ll_pw_init.setVisibility(View.GONE);
							Utils.toast(mContext, "成功关闭密码");
						}
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						cb_pw_set.setChecked(true);
					}
				}).show();
	}

	private void freshView() {
		// The initial checkbox and panels come only from whether a password is currently active,
		// and the setup panel starts hidden either way.
		if (mApp.getSettingManager().isCustomerValidate()) {
			cb_pw_set.setChecked(true);
			ll_pw_reset.setVisibility(View.VISIBLE);
			ll_pw_init.setVisibility(View.GONE);
		} else {
			cb_pw_set.setChecked(false);
			ll_pw_reset.setVisibility(View.GONE);
			ll_pw_init.setVisibility(View.GONE);
		}
	}
}
