/*
 * Collects a follow-up entry for a client (a date, free text and a geocoded address) and posts it
 * to the server. onCreate reads the owner id, title and order id from the launching Intent, shows
 * today's date and starts a location lookup. GetBusinesAsyncTask turns the GPS coordinates into an
 * address stored in location, which CommitFollowAsyncTak later sends with the date and text. The
 * isable flag and addDate field are shared between the click handlers and the commit task. On
 * success the activity returns result code 110 and finishes.
 */
package com.solvivo.home.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.home.utils.ToastUtils;
import com.solvivo.jc.entity.Geocoder;
import com.solvivo.jc.entity.RequestResult;
import com.solvivo.home.entity.UserInfo;
import com.solvivo.home.net.AgentApi;
import com.solvivo.home.net.XmlParserManager;
import com.pelmetro.homecloud.utils.GPSInfoProvider;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.home.utils.Utils;
import com.solvivo.home.utils.UtilsVar;

import java.net.URLEncoder;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * 
 * 添加客户跟进
 * 
 */

public class FollowAddClientActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Message code that dateHandler turns into showing the date picker.
	 */
	private static final int SHOW_DATAPICK = 0;

	/**
	 * Id of the managed date dialog, matched in onCreateDialog and onPrepareDialog.
	 */
	private static final int DATE_DIALOG_ID = 1;

	private TextView tv_title, tv_time, tv_location;

	private EditText et_message;

	private Button btn_addfollow;

	private LinearLayout ll_time;
	
	private ImageButton img_shuaxin;

	private String ownersoufunid;

	/**
	 * addDate is set to the initial date in getCurrentTime and again on each submit attempt, and
	 * isChange compares the shown date against it.
	 */
	private String addDate, title, message, orderId;

	/**
	 * mYear, mMonth and mDay hold the picker date. mMonth is zero-based as in Calendar, so the
	 * display adds 1 and parsing the shown text subtracts 1.
	 */
	private int mYear;

	private int mMonth;

	private int mDay;

	/**
	 * Address from the last successful geocode, sent as Postion and returned to the caller. It
	 * keeps its previous value, initially null, when a lookup yields nothing.
	 */
	private String location;
	
	private String locationnew;

	/**
	 * Set back to true on every failed commit outcome. Only a successful commit leaves it false,
	 * and the activity then finishes.
	 */
	private boolean isable = true;
	
	private SpannableString sp;

	TextWatcher mTextWatcher2 = new TextWatcher() {
		private int editEnd;
		private int editStart;
		private CharSequence temp;

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (s.length() == 100) {
				Utils.toast(FollowAddClientActivity.this, "最多输入20个字");
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			temp = s;
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (temp.length() > 19) {
				editStart = et_message.getSelectionStart();
				editEnd = et_message.getSelectionEnd();
				s.delete(editStart - 1, editEnd);
				int tempSelection = editStart;
				et_message.setText(s);
				et_message.setSelection(tempSelection - 1);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.followaddclient_activity);
		setTitle("添加客户跟进");
		setLeft1("返回");
		// Any of these extras may be absent, leaving the field null. They are sent unchanged in
		// the commit request.
		ownersoufunid = getIntent().getStringExtra("ownersoufunid");
		title = getIntent().getStringExtra("title");
		orderId = getIntent().getStringExtra("orderId");
		initView();
		registeListter();
		// Must run after initView because it writes to tv_time. It also sets the addDate baseline
		// that isChange uses.
		getCurrentTime();
		// Starts a geocode lookup at once, so the address can be ready before the user submits.
		getLacation();
	}

	private void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		et_message = (EditText) findViewById(R.id.et_message);
		StringUtils.controlLength(et_message, 400);// 限制输入长度
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_location = (TextView) findViewById(R.id.tv_location);
		btn_addfollow = (Button) findViewById(R.id.btn_addfollow);
		ll_time = (LinearLayout) findViewById(R.id.ll_time);
		img_shuaxin = (ImageButton) findViewById(R.id.img_shuaxin);
		tv_title.setText(title);
	}

	private void registeListter() {
		ll_time.setOnClickListener(this);
		btn_addfollow.setOnClickListener(this);
		// The header back button uses the same confirm-before-leaving logic as the hardware back
		// key.
		baseLayout.ll_header_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isChange()) {
					popupDialog();
				} else {
					finish();
				}
			}
		});
		img_shuaxin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The placeholder stays until GetBusinesAsyncTask replaces it with the address or
				// the failure text.
				tv_location.setText("正在定位...");
				getLacation();
			}
		});
	}

	private void popupDialog() {
		// The negative button (是) discards the entry and finishes; the positive button (否) only
		// closes the dialog.
		new AlertDialog.Builder(this).setMessage("是否放弃本次添加").setNegativeButton("是", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				FollowAddClientActivity.this.finish();
			}
		}).setPositiveButton("否", null).show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back with unsaved edits asks before discarding; otherwise the activity finishes
		// directly.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isChange()) {
				popupDialog();
			} else {
				finish();
			}
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.ll_time:
			// When a date is shown, the picker is seeded from that text rather than the fields. A
			// month part of "05" becomes index 4.
			if (!StringUtils.isNullOrEmpty((String) tv_time.getText())) {
				mYear = Integer.parseInt(getStringDates(tv_time.getText().toString(), 1));// 取出年
				mMonth = Integer.parseInt(getStringDates(tv_time.getText().toString(), 2)) - 1;// 取出月
				mDay = Integer.parseInt(getStringDates(tv_time.getText().toString(), 3));// 取出日
			}
			// The dialog is opened through dateHandler, whose handleMessage calls showDialog.
			Message msg = new Message();
			msg.what = SHOW_DATAPICK;
			dateHandler.sendMessage(msg);
			break;
			
		case R.id.btn_addfollow:
			// isable is cleared when a commit starts and set back to true if it fails, so this
			// check blocks a second tap while a commit is still pending.
			if(isable){
				getCommitDate();
			}
			
			break;
		default:
			break;
		}
	}

	/**
	 * 获取要提交的内容，日期或内容为空时提示，否则提交
	 */

	private void getCommitDate() {
		// Refreshing addDate here also moves the isChange baseline to the date being submitted.
		addDate = (String) tv_time.getText();
		message = et_message.getText().toString();
		if (StringUtils.isNullOrEmpty(addDate)) {
			Utils.toast(this, "请填写日期");
			return;
		} else if (StringUtils.isNullOrEmpty(message)) {
			Utils.toast(this, "请填写内容");
			return;
		}
		isable = false;
		new CommitFollowAsyncTak().execute();
	}

	/**
	 * 判断 输入内容是否发生改变
	 * 
	 * @return true ：发生改变 false：未发生改变
	 */
	private boolean isChange() {
		// Counts as edited if any text is entered or the shown date differs from addDate. Picking
		// another date and then the original again counts as unchanged.
		return (!StringUtils.isNullOrEmpty(et_message.getText().toString())) || (!tv_time.getText().equals(addDate));
	}

	private void getCurrentTime() {
		final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		updateDateDisplay();
		// Captures today's formatted date as the baseline for isChange.
		addDate = (String) tv_time.getText();
	}

	Handler dateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_DATAPICK:
				// showDialog builds the dialog once through onCreateDialog and calls
				// onPrepareDialog before each display.
				showDialog(DATE_DIALOG_ID);
				break;
			}
		}
	};
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			updateDateDisplay();
		}
	};

	/**
	 * 创建日期选择对话框
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		// 日期选择对话框
		case DATE_DIALOG_ID:
			dialog = new DatePickerDialog(this, mDateSetListener, mYear, mMonth, mDay);
			break;

		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch (id) {
		case DATE_DIALOG_ID:
			((DatePickerDialog) dialog).updateDate(mYear, mMonth, mDay);
			break;
		}
	}

	/**
	 * 更新日期显示
	 */
	private void updateDateDisplay() {
		// Pads month and day to two digits. mMonth 0 and mDay 7 give "-01-07" after the year.
		tv_time.setText(new StringBuilder().append(mYear).append("-")
				.append((mMonth + 1) < 10 ? "0" + (mMonth + 1) : (mMonth + 1)).append("-")
				.append((mDay < 10) ? "0" + mDay : mDay));
	}

	/**
	 * 选取的时间段的日期时间
	 */
	private String getStringDates(String stringDate, int i) {
		String Date = null;
		if (stringDate != null) {
			// Takes fixed character ranges from the formatDate result, so it must have the year at
			// 0–3, the month at 5–6 and the day at 8–9. An i outside 1–3 returns the formatted
			// string whole, and null input returns null.
			Date = StringUtils.formatDate(stringDate);
			switch (i) {
			case 1:
				Date = Date.substring(0, 4);
				break;
			case 2:
				Date = Date.substring(5, 7);
				break;
			case 3:
				Date = Date.substring(8, 10);
				break;

			default:
				break;
			}
		}
		return Date;
	}
	/**
	 * Copied from GPSInfoProvider's static fields in getLacation and read by GetBusinesAsyncTask.
	 */
	double latitude ;
	double longitude ;


	private void getLacation() {
		// The provider instance is not kept. The coordinates are read from its static fields right
		// after construction.
		new GPSInfoProvider(this);
		latitude = GPSInfoProvider.latitude;
		longitude = GPSInfoProvider.longitude;
		// Each refresh starts a new task with its own progress dialog.
		new GetBusinesAsyncTask().execute();
	}
	@Override
	protected void onResume() {
		super.onResume();

	}

	/**
	 * 提交跟进异步请求
	 * 
	 */
	class CommitFollowAsyncTak extends AsyncTask<Void, Void, String> {
		Dialog improveRegistrationDialog;

		public CommitFollowAsyncTak() {
			// Built here and shown in onPreExecute, both on the UI thread, then dismissed first in
			// onPostExecute.
			improveRegistrationDialog = ToastUtils.showProgressDialog(mContext, "正在提交...");
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			improveRegistrationDialog.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			String CommitDatesResulte = null;
			UserInfo user = mApp.getUserInfo();
			Map<String, String> map = new HashMap<String, String>();
			map.put("messagename", "AddFollow");
			map.put("ownersoufunid", ownersoufunid);
			map.put("gjSolvivoId", user.soufunid);
			map.put("orderId", orderId);
			map.put("followdate", addDate);
			map.put("followName", title);
			map.put("content", message);
			// PosX and PosY come from UtilsVar, not from this activity's latitude and longitude.
			map.put("Postion", location);
			map.put("PosX", UtilsVar.LOCATION_X);
			map.put("PosY", UtilsVar.LOCATION_Y);
			map.put("httptype", "1");
			try {
				// Any exception leaves the result null, which onPostExecute reports as a network
				// error.
				CommitDatesResulte = AgentApi.getStringPost(map, true);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return CommitDatesResulte;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			improveRegistrationDialog.dismiss();
			if (result != null) {
				String res = result;
				RequestResult resultMessage;
				try {
					resultMessage = XmlParserManager.getBean(res, RequestResult.class);
					// An issuccess of "0" is a failure, shown with its errormessage. Any other
					// value, including null, is taken as success.
					if ("0".equals(resultMessage.issuccess)) {
						isable = true;
						Utils.toast(FollowAddClientActivity.this, resultMessage.errormessage);
					} else {
						Intent intent = new Intent();
						intent.putExtra("business", location);
						intent.putExtra("message", message);
						intent.putExtra("addDate", addDate);
						// Result code 110 carries the address, text and date back to the caller.
						setResult(110, intent);
						Utils.toast(FollowAddClientActivity.this, "添加成功");
						finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
					isable = true;
					Utils.toast(FollowAddClientActivity.this, "提交失败，请稍后重试");
				}

			} else {
				isable = true;
				Utils.toast(FollowAddClientActivity.this, "网络连接错误，请稍后重试");
			}
		}
	}

	class GetBusinesAsyncTask extends AsyncTask<Void, Void, String> {

		Dialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = ToastUtils.showProgressDialog(mContext, "正在获取定位...");
			dialog.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			String returnString = null;
			Map<String, String> map = new HashMap<String, String>();
			map.put("messagename", "geocoder");
			map.put("output", "xml");
			map.put("key", "YOUR_GEOCODER_KEY");
			// Puts the smaller coordinate first. Latitude 31.2 and longitude 121.5 give
			// "31.2,121.5", and the values swapped come out the same.
			if (latitude < longitude) {
				map.put("location", latitude + "," + longitude);// 纬度在前经度在后
			} else {
				map.put("location", longitude + "," + latitude);
			}
			try {
				returnString = AgentApi.getString(map);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return returnString;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(result != null){
				try {
					Geocoder location2 = XmlParserManager.getBean(result, "result", Geocoder.class);
					// An empty address becomes the failure text, which the next check shows in the
					// location field.
					location = StringUtils.isNullOrEmpty(location2.formatted_address) ? "定位失败！"
							: location2.formatted_address;
					if(location.equals("定位失败！")){
						// The location field shows the failure text here.
						tv_location.setText("定位失败！");
						dialog.dismiss();
					}else{
						tv_location.setText(location);
						dialog.dismiss();
					}
					locationnew = URLEncoder.encode(location.trim(), "gb2312");
				} catch (Exception e) {
					// A parse failure only dismisses the dialog, leaving tv_location and location
					// unchanged.
					e.printStackTrace();
					dialog.dismiss();
				}
			}else{
				// A failed request shows the failure text but leaves location at its previous
				// value.
				tv_location.setText("定位失败！");
				dialog.dismiss();
			}
			
		}	
	}

}
