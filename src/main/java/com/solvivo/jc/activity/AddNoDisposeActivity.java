/*
 * Lets the user add a to-do entry for the order whose id comes in the intent extra "orderId". The
 * entry has a text body with a live character counter and a reminder time that defaults to the
 * current minute. On confirm, the body is checked against a minimum length read from the local
 * auth database and the time against the current time. A loading dialog is then shown and submit
 * posts the entry, and the server flag decides whether the screen closes.
 */
package com.solvivo.jc.activity;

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
import com.solvivo.jc.manager.AuthDBManager;
import com.solvivo.jc.net.JsonParser;
import com.solvivo.jc.utils.LogUtils;
import com.solvivo.jc.utils.Analytics;
import com.solvivo.jc.utils.StringUtils;
import com.solvivo.jc.utils.TextUtil;
import com.solvivo.jc.utils.ToastUtils2;
import com.solvivo.jc.widget.CustomDialog;
import com.solvivo.jc.widget.DatePickerPopup;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * 添加待办事项
 * 
 */
public class AddNoDisposeActivity extends BaseActivity {

	private String orderId;// 订单id
	private EditText contentEdit;
	private TextView inputNumText, dateText;
	private int maxLength = 150;// 文本长度限制
	private String content;// 文本内容
	private Button sureButton;// 确定
	/**
	 * Created in onClick just before submit and dismissed by every branch of the submit callback,
	 * so submit must not be called without it.
	 */
	private Dialog progressDialog;
	/**
	 * Set only by the picker or the confirm button, so hasUnsavedInput does not see the default
	 * time shown on screen.
	 */
	private String reminderTime;// 提醒时间
	private CustomDialog.Builder dialogBuilder;

	/**
	 * imageAuth takes the first value from loadAuthLimits and minLength the second; a minLength of
	 * 0 lets an empty body through.
	 */
	private int imageAuth, minLength;// 文本限制的最少长度

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.add_nodispose);
		setLeft1("返回");
		setTitle("添加待办");
		initViews();// 初始化
		bindListeners();// 绑定事件
		loadAuthLimits();
		// 解决软键盘的隐藏问题
		isShouldHideInput(true);
	}

	private void initViews() {
		Analytics.EventTracker.trackPage(LogUtils.pagePrefix + "-" + LogUtils.pageCategory + "-添加待办");
		
		dialogBuilder = new CustomDialog.Builder(this);
		orderId = getIntent().getStringExtra("orderId");
		contentEdit = (EditText) findViewById(R.id.addnodispose_edit);
		inputNumText = (TextView) findViewById(R.id.addnodispose_inputNum);
		dateText = (TextView) findViewById(R.id.addnodispose_date);
		sureButton = (Button) findViewById(R.id.addnodispose_sure);

		// 时间为空时默认显示当前时间
		String time = dateText.getText().toString();
		// True when the label is empty; the label then shows the current time as yyyy-MM-dd HH:mm,
		// the same format compared on confirm.
		if (!(time != null && !time.equals(""))) {
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			String format = df.format(new Date());
			dateText.setText(format);
		}
	}

	/**
	 * 从数据库读取此界面的上传限制数据
	 */
	private void loadAuthLimits() {
		AuthDBManager auth = new AuthDBManager(mContext);
		// Index 0 is read as the image requirement and index 1 as the minimum text length for the
		// to-do page.
		int[] imgAndTextAuthMap = auth.getMinRequirements(AuthDBManager.PageAuth.Wait.value());
		imageAuth = imgAndTextAuthMap[0];
		minLength = imgAndTextAuthMap[1];
	}

	/**
	 * 字数改变的监听绑定
	 */
	private void bindTextWatcher() {
		contentEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String trim = s.toString();
				// content keeps the raw text on every change, and the counter shows its length
				// over maxLength, so 12 typed characters show 12/150.
				content = trim;
				int length = trim.length();
				inputNumText.setText(length + "/" + maxLength);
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
		dateText.setOnClickListener(this);
		sureButton.setOnClickListener(this);
		bindTextWatcher();
		baseLayout.ll_header_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no content and no chosen time the screen closes at once; otherwise "yes"
				// closes it and "no" only dismisses the dialog.
				if (hasUnsavedInput()) {

					dialogBuilder.setTitle("提示").setMessage("是否放弃本次添加").setPositiveButton("是", new DialogInterface.OnClickListener() {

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
				} else
					finish();
			}
		});
	}

	public boolean hasUnsavedInput() {
		return !StringUtils.isNullOrEmpty(reminderTime) || !StringUtils.isNullOrEmpty(content);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {

		case R.id.addnodispose_date: // 选择时间
			DatePickerPopup datePopWindow = new DatePickerPopup(
					AddNoDisposeActivity.this, dateText.getText().toString(),
					new DatePickerPopup.DateSelectListener() {

						@Override
						public void confirmClick(String date) {
							reminderTime = date;
							dateText.setText(date);
						}

					});
			datePopWindow.showAtLocation(getWindow().getDecorView(),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.addnodispose_sure: // 确定
			// The submitted time is whatever the label shows, which is the default current minute
			// if the picker was never used.
			reminderTime = dateText.getText().toString();
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			String format = df.format(new Date());
			System.out.println("--" + reminderTime);
			// An empty body fails only when minLength is nonzero; a nonempty body fails when its
			// length after TextUtil.filterText is below minLength, for example 3 filtered
			// characters against a minLength of 5.
			if (StringUtils.isNullOrEmpty(content) && minLength != 0) { // 内容不能少于最少字数

				ToastUtils2.showToast(mContext, "内容不得少于" + minLength + "个字");
			} else if (!StringUtils.isNullOrEmpty(content)
					&& TextUtil.filterText(content).length() < minLength) {
				ToastUtils2.showToast(mContext, "内容不得少于" + minLength + "个字");
			} else if (StringUtils.compareDate(format, reminderTime) == -1) {
				ToastUtils2.showToast(mContext, "提醒时间不能早于当前时间");
			} else {

				progressDialog = ToastUtils2.showLoadingDialog(mContext, "正在提交...");
				// 开始上传
				submit();
			}
			break;
		}
	}

	/**
	 * Sends the order id, filtered content and reminder time as the AddUnDone request, and every
	 * callback path dismisses the loading dialog from onClick.
	 */
	public void submit() {
		HashMap<String, String> paris = new HashMap<String, String>();
		paris.put("OrderId", orderId);
		paris.put("Content", TextUtil.filterText(content));
		paris.put("ReminderTime", reminderTime);
		mHttpApi.request(paramFactory("v3.7", true, "AddUnDone", paris, true),
				new AjaxCallBack<String>() {

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						progressDialog.dismiss();
						ToastUtils2.showToast(mContext, "网络连接失败，请检查网络设置后重试");
					}

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						if (!StringUtils.isNullOrEmpty(t)) {

							RequestResult bean = JsonParser.parse(t,
									RequestResult.class);
							if (bean != null && !StringUtils.isNullOrEmpty(bean.issuccess)) {

								// Flag "1" shows the server message or a default success toast,
								// then closes the screen; any other flag shows the server message
								// and keeps the form open.
								if (bean.issuccess.equals("1")) {
									progressDialog.dismiss();
									if (!StringUtils.isNullOrEmpty(bean.errormessage)) {

										ToastUtils2.showToast(mContext,
												bean.errormessage);
									} else
										ToastUtils2.showToast(mContext, "添加成功");
									
									finish();
								} else {

									progressDialog.dismiss();
									ToastUtils2.showToast(mContext, bean.errormessage);
								}
								return;
							}
						}
						// Reached for an empty response, an unparsed result or a missing flag.
						progressDialog.dismiss();
						ToastUtils2.showToast(mContext, "提交失败，请稍后重试");
					}
				}, true);
	}
}
