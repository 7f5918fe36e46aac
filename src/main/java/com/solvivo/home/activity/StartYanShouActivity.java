/*
 * Screen for starting or modifying an acceptance inspection for the project passed in the
 * "Project" extra. onCreate fetches the server time once. Each onResume refetches the node list,
 * and whether the project's pending node name appears in that list decides between start mode and
 * modify mode. Submitting sends the chosen node id and time, then returns the updated project to
 * the caller with result code 111. A connectivity receiver keeps isNETWORK current, and both exit
 * paths use isSame to decide whether to ask before leaving.
 */
package com.solvivo.home.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.home.entity.AddClientConfirm;
import com.solvivo.home.entity.AuditListBean;
import com.solvivo.home.entity.GetServerTime;
import com.solvivo.home.entity.MySignErro;
import com.solvivo.home.entity.ProjectList;
import com.solvivo.home.net.AgentApi;
import com.solvivo.home.net.XmlParserManager;
import com.solvivo.telvivel.service.ConnectionChangeReceiver;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.home.utils.Utils;
import com.solvivo.home.utils.UtilsLog;
import com.solvivo.home.utils.analytics.Analytics;
import com.solvivo.home.widget.DatePopWindow;
import com.solvivo.home.widget.PickerPopWindow;
import com.solvivo.home.widget.SolvivoDialog;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 发起验收
 */
public class StartYanShouActivity extends BaseActivity implements
		View.OnClickListener, DatePopWindow.DatePopWindowListener {
	/**
	 * Holds the progress bar and the retry area; it is shown while loading or after an error and
	 * hidden after a successful load.
	 */
	private RelativeLayout rl_startyanContainer;
	/**
	 * Retry area that only onPageLoadError makes visible; tapping it reloads the node list.
	 */
	private LinearLayout ll_startyanclick;
	private ProgressBar startyan_progress;
	private RelativeLayout rl_yanshoutrue; // 里面三个控件的父容器
	private TextView tv_yanshoucode;
	private TextView tv_yanshoutime;
	/**
	 * Project read from the "Project" extra on every onResume; the list and submit tasks change
	 * its fields, and it is handed back to the caller as result data.
	 */
	private ProjectList bean;
	private Button btn_start;
	/**
	 * acceptName and acceptId are filled in the same order as listInfo, so an index into
	 * acceptName also locates the matching entry in listInfo.
	 */
	private List<String> acceptName = new ArrayList<String>();
	private List<String> acceptId = new ArrayList<String>();
	/**
	 * Passed to PickerPopWindow; nothing in this class assigns it, so it stays "".
	 */
	private String DDState = "";
	private List<AuditListBean> listInfo = new ArrayList<AuditListBean>();

	/**
	 * Existing inspection time of the project, formatted for comparison with the server time and
	 * with the time currently shown.
	 */
	private String timestr = "";
	private String updateInfo;
	/**
	 * Server time in the date format used by the time picker; empty until getServertimeTask
	 * succeeds.
	 */
	private String curentTime = "";
	/**
	 * Either "修改" or "发起", set by the list task and used in the progress text, the success toast
	 * and the leave dialog.
	 */
	private String TitleType = "";
	/**
	 * Whole days from server time to the existing time, or "4" when the server time is later; null
	 * until computed, which disables the time-edit block.
	 */
	private String timeDiff;// 两个时间差
	private boolean isNETWORK;// 网络是否可以
	/**
	 * Sent as inserttype; reset to "0" on each resume and set to "1" when the pending node name is
	 * found among the fetched nodes.
	 */
	private String insertyep = "0";// 0:发起验收状态 1:修改验收

	/**
	 * Sets isNETWORK on every connectivity change; it is false until such a broadcast arrives.
	 */
	private ConnectionChangeReceiver mReceiver = new ConnectionChangeReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					ConnectivityManager.CONNECTIVITY_ACTION)) {
				UtilsLog.e("chat", "网络状态已经改变");
				ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo info = connectivityManager.getActiveNetworkInfo();
				// No active network gives a null info, which counts as offline.
				if (info != null && info.isAvailable()) {
					isNETWORK = true;
				} else {
					isNETWORK = false;
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.startyanshou_activity);
		setLeft1("返回");
		iniView();
		iniLisenter();
		// 网络状态改变广播
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// Registered here and unregistered in onDestroy, so the receiver lives as long as the
		// activity.
		registerReceiver(mReceiver, mFilter);
		// Server time is fetched once per creation, while the node list is fetched on every
		// resume.
		new getServertimeTask().execute();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// getAuditListTask appends to these lists, so they are cleared first to avoid duplicate
		// nodes after each resume.
		insertyep = "0";
		listInfo.clear();
		acceptName.clear();
		acceptId.clear();
		bean = (ProjectList) getIntent().getSerializableExtra("Project");
		timestr = StringUtils.formatDateTime(bean.yanshoutime);
		UtilsLog.i("-----bean", bean.toString());
		new getAuditListTask().execute();

	}

	// 判断日期的天数
	private void isChangetime() {
		// Example: if the existing time is 50 hours after the server time, TimeDiff gives 50/24 =
		// 2 days, "2", and the time picker is blocked; at 72 hours it gives "3" and editing is
		// allowed.
		int compare_date = compare_date(curentTime, timestr);
		if (compare_date == -1 || compare_date == 0) {
			timeDiff = TimeDiff(curentTime, timestr);
			UtilsLog.i("---timeDiff", timeDiff);
		} else {
			// The existing time has already passed, so "4" is used; it is above the limit of 2, so
			// editing stays possible.
			timeDiff = "4";
		}
	}

	private void iniView() {
		rl_yanshoutrue = (RelativeLayout) findViewById(R.id.Rl_yanshoutrue);
		tv_yanshoucode = (TextView) findViewById(R.id.tv_yanshoucode);
		tv_yanshoutime = (TextView) findViewById(R.id.tv_yanshoutime);
		btn_start = (Button) findViewById(R.id.btn_start);
		rl_startyanContainer = (RelativeLayout) findViewById(R.id.rl_startyanContainer);
		ll_startyanclick = (LinearLayout) findViewById(R.id.ll_startyanclick);
		startyan_progress = (ProgressBar) findViewById(R.id.startyan_progress);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mReceiver);
	}

	/**
	 * Used on retry: keeps the form visible while the progress bar runs. Like the three methods
	 * below, it swallows any exception thrown while changing visibility.
	 */
	private void setReloadView() {
		try {
			rl_yanshoutrue.setVisibility(View.VISIBLE);
			ll_startyanclick.setVisibility(View.GONE);
			rl_startyanContainer.setVisibility(View.VISIBLE);
			startyan_progress.setVisibility(View.VISIBLE);
		} catch (Exception e) {
		}
	}

	/**
	 * Hides the form and shows only the progress bar during loading.
	 */
	protected void onPageLoadBefore() {
		try {
			rl_yanshoutrue.setVisibility(View.GONE);
			ll_startyanclick.setVisibility(View.GONE);
			startyan_progress.setVisibility(View.VISIBLE);
			rl_startyanContainer.setVisibility(View.VISIBLE);
		} catch (Exception e) {
		}
	}

	/**
	 * Shows the form and hides the loading container.
	 */
	protected void onPageLoadSuccess() {
		try {
			rl_yanshoutrue.setVisibility(View.VISIBLE);
			ll_startyanclick.setVisibility(View.GONE);
			rl_startyanContainer.setVisibility(View.GONE);
			startyan_progress.setVisibility(View.GONE);
		} catch (Exception e) {
		}
	}

	/**
	 * Hides the form and shows the retry area without progress.
	 */
	protected void onPageLoadError() {
		try {
			rl_yanshoutrue.setVisibility(View.GONE);
			rl_startyanContainer.setVisibility(View.VISIBLE);
			ll_startyanclick.setVisibility(View.VISIBLE);
			startyan_progress.setVisibility(View.GONE);
		} catch (Exception e) {
		}
	}

	private void iniLisenter() {
		ll_startyanclick.setOnClickListener(this);
		tv_yanshoucode.setOnClickListener(this);
		tv_yanshoutime.setOnClickListener(this);
		btn_start.setOnClickListener(this);
		// Mirrors the back key: it sets result 111 with the current project before deciding. When
		// offline it leaves at once; when online it asks for confirmation only if the fields
		// changed.
		baseLayout.ll_header_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("Project", bean);
				setResult(111, intent);
				if (isNETWORK) {
					if (isSame()) {
						finish();
					} else {
						confirmReturn();
					}
				} else {
					finish();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_yanshoutime:// 时间选择

			// In modify mode, once timeDiff is known, blocks changing the time when the existing
			// time is at most 2 whole days away. A timeDiff that does not parse as an integer
			// falls through and opens the picker.
			if ("1".equals(bean.haswaityanshou)
					&& !StringUtils.isNullOrEmpty(timeDiff)) {
				try {

					if (Integer.parseInt(timeDiff) <= 2) {
						Utils.toast(this, "不能修改时间");
						return;
					}
				} catch (Exception e) {
				}
			}
			DatePopWindow datePopWindow = new DatePopWindow(this, tv_yanshoutime);
			// The picked time comes back through setListener, which checks it against the server
			// time.
			datePopWindow.setTimelisenter(this);
			datePopWindow.showAtLocation(datePopWindow.getDataPick(),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.tv_yanshoucode:
			Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-"
					+ UtilsLog.version + "-发起验收", "点击", "选择验收节点");
			// The picker lists node names, and the chosen name is written to the label as is;
			// getId later maps that text back to an id.
			PickerPopWindow popWindow = new PickerPopWindow(this, acceptName, 0 , DDState) {
				@Override
				public void typeSeleted(String type) {
					tv_yanshoucode.setText(type);					
				}
			};
			popWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
			break;
		case R.id.btn_start: // 发起验收和修改验收
			// Checks run in this order: network first, then node, then time; only the first
			// failure is reported.
			if(!isNETWORK){
				Utils.toast(this, "网络异常，请检查！");
				return;
			}
			// The placeholder text or an empty label both mean no node has been chosen.
			if ("请选择验收节点".equals(tv_yanshoucode.getText().toString())
					|| StringUtils.isNullOrEmpty(tv_yanshoucode.getText()
							.toString())) {
				Utils.toast(this, "请选择验收节点！");
			} else if ("请选择验收时间".equals(tv_yanshoutime.getText().toString())
					|| StringUtils.isNullOrEmpty(tv_yanshoutime.getText().toString())) {
				Utils.toast(this, "请选择验收时间！");
			} else {
				Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-"
						+ UtilsLog.version + "-发起验收", "点击", "发起验收");
				// Converts the displayed node name to its constructid through its position in
				// acceptName.
				updateInfo = getId(listInfo, acceptName, tv_yanshoucode.getText().toString());
				UtilsLog.i("------updateInfo", updateInfo);
				new submitTask().execute();

			}
			break;
		case R.id.ll_startyanclick:
			setReloadView();
			new getAuditListTask().execute();// 节点列表
			break;
		}

	}
	/**
	 * 获取节点列表
	 */
	private class getAuditListTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Hides the form while the request runs.
			onPageLoadBefore();
		}

		@Override
		protected String doInBackground(Void... params) {
			String json = null;
			try {
				HashMap<String, String> maps = new HashMap<String, String>();
				maps.put("messagename", "GzConstructAuditList");
				maps.put("orderid", bean.orderid);
				maps.put("isnew", "1");
				// Any exception leaves json null, which onPostExecute treats as a load error.
				json = AgentApi.getString(maps);
			} catch (Exception e) {
			}
			return json;
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (!StringUtils.isNullOrEmpty(result)) {
				try {
					MySignErro issucessbean = XmlParserManager.getBean(result,
							MySignErro.class);
					// The response is parsed once as MySignErro for the status, and again as the
					// list of nodes under "list".
					if ("1".equals(issucessbean.issuccess)) {
						onPageLoadSuccess();
						ArrayList<AuditListBean> beanList = XmlParserManager
								.getBeanList(result, "list",
										AuditListBean.class);
						// A null list is treated as a finished project: the pending flag is
						// cleared, result 111 is set and the screen closes.
						if (beanList != null) {
						    listInfo.addAll(beanList);
							for (int i = 0; i < beanList.size(); i++) {
								acceptName.add(beanList.get(i).constructname);
								acceptId.add(beanList.get(i).constructid);
								// Modify mode requires both that the project is flagged pending
								// and that its pending node name matches a fetched node.
								if("1".equals(bean.haswaityanshou)){
									if(beanList.get(i).constructname.equals(bean.yanshouname)){
										insertyep = "1";
									}
								}
							}
							// 已有的验收节点名称在列表中时为修改验收状态
							if(!"1".equals(insertyep)){//不在列表中
								bean.haswaityanshou = "0";
							}else if ("1".equals(insertyep)) {//在列表中，进入修改验收状态
								bean.haswaityanshou = "1";
							}

							// 判断是修改验收和发起验收
							if ("1".equals(bean.haswaityanshou)) {
								setTitle("修改验收");
								TitleType = "修改";
								tv_yanshoucode.setText(bean.yanshouname);
								// In modify mode the node is fixed; the time stays tappable but is
								// subject to the day check in onClick.
								tv_yanshoucode.setClickable(false);
								tv_yanshoutime.setText(StringUtils
										.getStringForDate(bean.yanshoutime));
								btn_start.setText("修改验收");
							} else {
								setTitle("发起验收");
								TitleType = "发起";
								tv_yanshoucode.setText("请选择验收节点");
								tv_yanshoucode.setClickable(true);
								tv_yanshoutime.setText("请选择验收时间");
								tv_yanshoutime.setClickable(true);
								btn_start.setText("发起验收");
							}
						} else {
							Utils.toast(StartYanShouActivity.this, "已完工，不能发起验收");
							Intent intent = new Intent();
							bean.haswaityanshou = "0";
							intent.putExtra("Project", bean);
							setResult(111, intent);
							finish();
						}
					} else {
						Utils.toast(StartYanShouActivity.this,
								issucessbean.errormessage);
						onPageLoadError();
					}
				} catch (Exception e) {
					e.printStackTrace();
					onPageLoadError();
				}
			} else {
				onPageLoadError();
			}
		};

	}
	/**
	 * 获取节点id
	 */
	private String getId(List<AuditListBean> auditList, List<String> names,
			String name) {
		// This relies on names and auditList being filled in the same order from the same
		// response.
		int indexOf = names.indexOf(name);
		return auditList.get(indexOf).constructid;
	}
	/**
	 * 发起验收
	 */
	private class submitTask extends AsyncTask<Void, Void, String> {
	    /**
	     * The dialog is built when the task object is constructed, so TitleType at that moment
	     * decides its text.
	     */
	    Dialog showDialog = Utils.showProcessDialog(mContext, "正在" + TitleType + "验收...");
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showDialog.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			String json = null;
			try {
				HashMap<String, String> maps = new HashMap<String, String>();
				maps.put("messagename", "GzInviteConstructAudit");
				maps.put("orderid", bean.orderid);
				// The node id comes from updateInfo and the date from the displayed text;
				// inserttype tells the server whether this is a new or a modified inspection.
				maps.put("yanshoustateid", updateInfo);
				maps.put("yanshoudate", tv_yanshoutime.getText().toString());
				maps.put("gzsoufunid", mApp.getUserInfo().soufunid);
				maps.put("inserttype", insertyep);
				json = AgentApi.getString(maps);
			} catch (Exception e) {
			}
			return json;
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			showDialog.dismiss();
			if (!StringUtils.isNullOrEmpty(result)) {
				try {
					AddClientConfirm issyccbean = XmlParserManager.getBean(
							result, AddClientConfirm.class);
					if ("1".equals(issyccbean.issuccess)) {
						Utils.toast(StartYanShouActivity.this, TitleType
								+ "成功！");
						// On success the project takes the displayed node and time and is marked
						// pending; the intent only serves as result data for setResult.
						Intent intent = new Intent(StartYanShouActivity.this,ProjectDetailNewActivity.class);
						bean.yanshouname = tv_yanshoucode.getText().toString();
						bean.yanshoutime = tv_yanshoutime.getText().toString();
						bean.haswaityanshou = "1";
						intent.putExtra("Project", bean);
						setResult(111, intent);
						finish();
					} else {
						Utils.toast(StartYanShouActivity.this,
								issyccbean.errormessage);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// A null or empty response gets a network toast; the progress dialog has already
				// been dismissed above.
				Utils.toast(StartYanShouActivity.this, "网络异常！");
			}
		};

	}
	/**
	 * 获取服务器时间
	 */
	private class getServertimeTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			String json = null;
			try {
				HashMap<String, String> maps = new HashMap<String, String>();
				maps.put("messagename", "servertime");
				json = AgentApi.getString(maps);
			} catch (Exception e) {
			}
			return json;
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (!StringUtils.isNullOrEmpty(result)) {
				try {
					GetServerTime currentTime = XmlParserManager.getBean(result,
							GetServerTime.class);
					// If this fails, curentTime stays empty and timeDiff stays null, so no
					// time-edit block applies.
					curentTime = StringUtils
							.getStringForDate(currentTime.servertime);
					isChangetime();
				} catch (Exception e) {
				}
			}
		};

	}
	/**
	 * 返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key uses the same exit logic as the header's left button.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:

			Intent intent = new Intent();
			intent.putExtra("Project", bean);
			setResult(111, intent);
			if (isNETWORK) {
				if (isSame()) {
					finish();
				} else {
					confirmReturn();
				}
			} else {
				finish();
			}
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 判断字段是否发生改变
	 */
	private boolean isSame() {
		// Returns true when nothing was entered (both placeholders) or when the displayed time and
		// node equal the original timestr and pending node name.
		boolean flag = false;
		if ("请选择验收节点".equals(tv_yanshoucode.getText().toString())
				&& "请选择验收时间".equals(tv_yanshoutime.getText().toString())) {
			flag = true;
		}
		if (timestr.equals(tv_yanshoutime.getText().toString())
				&& bean.yanshouname.equals(tv_yanshoucode.getText().toString())) {
			flag = true;
		}
		return flag;
	}
	/**
	 * 是否放弃本次
	 */
	private void confirmReturn() {
		// Choosing yes finishes with the result the caller already set; choosing no only closes
		// the dialog.
		new SolvivoDialog.Builder(this).setTitle("提示")
				.setMessage("是否放弃本次" + TitleType + "验收")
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
	 * 两个时间的天数差
	 */
	private String TimeDiff(String pBeginTime, String pEndTime) {
		try {
			// Both times must match "yyyy-MM-dd HH:mm". The millisecond difference is divided by
			// 86,400,000 and truncated toward zero, so 1 day 23 hours gives "1". If parsing fails,
			// pEndTime is returned unchanged.
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			Long beginL = df.parse(pBeginTime).getTime();
			Long endL = df.parse(pEndTime).getTime();
			Long day = (endL - beginL) / (24 * 60 * 60 * 1000);
			Long hour = (endL - beginL) % (24 * 60 * 60 * 1000)
					/ (60 * 60 * 1000);
			Long minute = (endL - beginL) % (24 * 60 * 60 * 1000)
					% (60 * 60 * 1000) / (60 * 1000);
			pEndTime = day + "";
		} catch (Exception e) {

		}
		return pEndTime;
	}

	// 判断两个时间大小
	public int compare_date(String DATE1, String DATE2) {

		// Returns 1 if the first time is later, -1 if it is earlier and 0 if they are equal; a
		// parse failure also returns 0.
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		try {
			Date dt1 = df.parse(DATE1);
			Date dt2 = df.parse(DATE2);
			if (dt1.getTime() > dt2.getTime()) {
				return 1;
			} else if (dt1.getTime() < dt2.getTime()) {
				return -1;
			} else {
				return 0;
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		return 0;
	}
	@Override
	public void setListener(String time) {
		// Callback from DatePopWindow. A pick earlier than the server time is rejected, and the
		// label shows the server time only if no time had been chosen before. An empty curentTime
		// fails to parse, which gives 0, so the pick is accepted.
		int compare_date = compare_date(time, curentTime);
		UtilsLog.i("-------compare_date", compare_date + "11");
		if (compare_date == -1) { // 当所选时间小于当前时间弹出提示
			Utils.toast(this, "所选时间不能早于当前时间！");
			if ("请选择验收时间".equals(tv_yanshoutime.getText().toString())) { // 设置为当前时间
				tv_yanshoutime.setText(curentTime);
			} else { // 设置为原来的时间
				tv_yanshoutime.setText(tv_yanshoutime.getText().toString());
			}
		} else { // 当所选时间不早于当前时间
			tv_yanshoutime.setText(time);
		}
	}
}
