/*
 * Lets the user write a reminder note for the order whose id comes from the launching intent, pick
 * a reminder time, and submit it to the server. The date field starts at the current time to the
 * minute, and a text watcher copies the typed text into content and updates the counter. On
 * submit, the text is checked against a minimum length loaded through AuthDBManager and the time
 * is checked against now. A progress dialog then shows while an AddUnDone GET request runs, and
 * its callback parses a RequestResult and finishes the activity on success. The header back button
 * asks for confirmation first when there is unsaved input.
 */
package com.solvivo.home.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.jc.entity.RequestResult;
import com.solvivo.home.manager.AuthDBManager;
import com.solvivo.home.net.JsonParser;
import com.solvivo.home.utils.Analytics;
import com.solvivo.home.utils.EncodeUtils;
import com.solvivo.home.utils.LogUtils;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.home.utils.ToastUtils;
import com.solvivo.home.widget.CustomDialog;
import com.solvivo.jc.widget.DatePickerPopup;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * 添加待办Activity
 */
public class AddNoDisposeActivity extends BaseActivity {

	private EditText contentEdit;
	private TextView inputCountView, dateView;
	/**
	 * Used only as the denominator of the counter text: typing five characters shows "5/150".
	 */
	private int maxContentLength = 150;
	private Button sureButton;
	/**
	 * content is filled by the text watcher and stays null until the first edit. reminderTime is
	 * set only by the date picker or by pressing submit.
	 */
	private String reminderTime, content, orderId;
	private Dialog progressDialog;
	private CustomDialog.CustomDialogBuilder dialogBuilder;
	/**
	 * Read for the Wait page in loadAuthLimits. A value of zero lets empty content through at
	 * submit.
	 */
	private int minContentLength;
	private int authFlag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.add_nodispose);
		setLeft1("返回");
		setTitle("添加待办");
		initViews();
		bindListeners();
		loadAuthLimits();
		isShouldHideInput(true);
	}

	private void initViews() {
		Analytics.tracker.trackPage(LogUtils.appName + "-" + LogUtils.versionName + "-添加待办");
		dialogBuilder = new CustomDialog.CustomDialogBuilder(this);
		orderId = getIntent().getStringExtra("orderId");
		contentEdit = (EditText) findViewById(R.id.addnodispose_edit);
		inputCountView = (TextView) findViewById(R.id.addnodispose_inputNum);
		dateView = (TextView) findViewById(R.id.addnodispose_date);
		sureButton = (Button) findViewById(R.id.addnodispose_sure);
		// A value already set in the layout is kept, and only an empty field gets the current time
		// in "yyyy-MM-dd HH:mm" form.
		String time = dateView.getText().toString();
		if (time == null || time.equals("")) {
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");// 设置日期格式
			String format = df.format(new Date());// new Date()为获取当前系统时间
			dateView.setText(format);
		}
	}

	private void loadAuthLimits() {
		AuthDBManager auth = new AuthDBManager(mContext);
		// Index 0 of the returned array holds the flag and index 1 holds the minimum length, which
		// submit compares with the encoded text.
		int[] imgAndTextAuthMap = auth.getImageAndTextLimits(AuthDBManager.PageAuth.Wait.value());
		authFlag = imgAndTextAuthMap[0];
		minContentLength = imgAndTextAuthMap[1];
	}

	private void bindContentWatcher() {
		contentEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String trim = s.toString();
				// The text is stored as typed, without trimming, so spaces count toward the
				// length.
				content = trim;
				int length = trim.length();
				inputCountView.setText(length + "/" + maxContentLength);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	private void bindListeners() {
		dateView.setOnClickListener(this);
		sureButton.setOnClickListener(this);
		bindContentWatcher();
		baseLayout.ll_header_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The time prefilled in the date field does not count here, because reminderTime
				// stays unset until the picker confirms or submit is pressed.
				if (hasUnsavedInput()) {
					dialogBuilder.setTitle("提示").setMessage("是否放弃本次添加")
							.setPositiveButton("是", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									finish();
								}
							}).setNegativeButton("否", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}).show();
				} else {
					finish();
				}
			}
		});
	}

	public boolean hasUnsavedInput() {
		return !StringUtils.isEmpty(reminderTime) || !StringUtils.isEmpty(content);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.addnodispose_date:
			DatePickerPopup datePopWindow = new DatePickerPopup(this, dateView.getText().toString(),
					new DatePickerPopup.DateSelectListener() {

						@Override
						public void confirmClick(String date) {
							reminderTime = date;
							dateView.setText(date);
						}
					});
			datePopWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.addnodispose_sure:
			// Reads the view so the prefilled current time is sent when the picker was never
			// opened.
			reminderTime = dateView.getText().toString();
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");// 设置日期格式
			String format = df.format(new Date());// new Date()为获取当前系统时间
			System.out.println("--" + reminderTime);
			
			// With a nonzero minimum, empty content is rejected here; with a minimum of zero,
			// empty content goes on to the time check.
			if(StringUtils.isEmpty(content) && minContentLength != 0)
			{
				ToastUtils.showToast(mContext, "内容不得少于" + minContentLength + "个字");
				break;
			}
			// The minimum is measured on the length of the encoded text, not on the characters as
			// typed.
			if (!StringUtils.isEmpty(content) && EncodeUtils.encodeText(content).length() < minContentLength) {
				ToastUtils.showToast(mContext, "内容不得少于" + minContentLength + "个字");
			} else if (StringUtils.compareDateTime(format, reminderTime) == 1) {
				ToastUtils.showToast(mContext, "提醒时间不能早于当前时间");
			} else {
				// The progress dialog is dismissed in the failure callback and whenever a response
				// arrives, whether or not it can be parsed.
				progressDialog = ToastUtils.showProgressDialog(mContext, "正在提交...");
				submitReminder();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 添加待办
	 */
	public void submitReminder() {
		HashMap<String, String> paris = new HashMap<String, String>();
		paris.put("OrderId", orderId);
		// The content is sent encoded with the same encodeText call that the length check used.
		paris.put("Content", EncodeUtils.encodeText(content));
		paris.put("ReminderTime", reminderTime);
		httpClient.get(buildRequestUrl("3.7.0", true, "AddUnDone", paris, true),
				new AjaxCallBack() {
					@Override
					public void onSuccess(Object t) {
						handleResult((String) t);
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						progressDialog.dismiss();
						ToastUtils.showToast(mContext, "网络连接失败，请检查网络设置后重试");
					}

					public void handleResult(String t) {
						super.onSuccess(t);
						if (!StringUtils.isEmpty(t)) {
							RequestResult bean = JsonParser.fromJson(t, RequestResult.class);
							// Only a parsed result with a nonempty issuccess reaches the branches
							// below. An empty body, a failed parse or a missing flag falls through
							// to the generic failure toast.
							if (bean != null && !StringUtils.isEmpty(bean.issuccess)) {
								if (bean.issuccess.equals("1")) { // 添加成功
									progressDialog.dismiss();
									// A server message replaces the default success toast when one
									// is present, and the activity finishes either way.
									if (!StringUtils.isEmpty(bean.errormessage)) {
										ToastUtils.showToast(mContext, bean.errormessage);
									} else {
										ToastUtils.showToast(mContext, "添加成功");
									}
									finish();
								} else {
									progressDialog.dismiss();
									ToastUtils.showToast(mContext, bean.errormessage);
								}
								// Returning here keeps the generic failure toast below from
								// showing after a response that was already handled.
								return;
							}
						}
						progressDialog.dismiss();
						ToastUtils.showToast(mContext, "提交失败，请稍后重试");
					}
				}, true);
	}
}
