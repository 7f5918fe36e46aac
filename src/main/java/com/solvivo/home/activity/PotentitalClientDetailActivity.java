/*
 * Shows one potential client's details, lets the user edit them, adds remarks, and converts the
 * client into an intent client through the app's XML network API. onCreate binds the views,
 * registers click handlers, and fills the picker option lists from three local database tables. It
 * then starts DownloadAsyncTask, which copies the server record into the working fields and views
 * and takes a snapshot with before_Value. Picker and date choices write the working fields at
 * once, while the name and area text is read only before a save or comparison. is_Same compares
 * the working fields with the snapshot to decide whether leaving or converting first needs a save
 * prompt. saveAsyncTask can chain into AddIntentUserAsyncTask through the isChange flag.
 */
package com.solvivo.home.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.jc.activity.SearchEstateActivity;
import com.solvivo.home.db.ItemInfo;
import com.solvivo.home.entity.ClientDetailEntity;
import com.solvivo.home.entity.ClientDetailRemark;
import com.solvivo.home.entity.IntentBean;
import com.solvivo.jc.entity.RequestResult;
import com.solvivo.home.entity.SaveClientEntity;
import com.solvivo.home.manager.ToolsDatabaseManager;
import com.solvivo.home.net.AgentApi;
import com.solvivo.home.net.NetDataString;
import com.solvivo.home.net.XmlParserManager;
import com.pelmetro.homecloud.utils.IntentUtils;
import com.pelmetro.homecloud.utils.SFRegexes;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.home.utils.Utils;
import com.solvivo.home.utils.UtilsLog;
import com.solvivo.home.utils.analytics.Analytics;
import com.pelmetro.homecloud.view.ListViewInScrollView;
import com.solvivo.home.widget.MyDatePickerDialog;
import com.solvivo.home.widget.PickerPopWindow;
import com.solvivo.home.widget.SolvivoDialog;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 潜在客户详情页面
 */
public class PotentitalClientDetailActivity extends BaseActivity {
	private Button btn_contact; // 联系业主
	private EditText et_clientname;// 业主姓名
	private TextView tv_area;// 面积文本
	private TextView tv_clientphone;// 业主电话
	private TextView tv_hoursename;// 楼盘名称
	private TextView tv_hoursestate;// 房屋状态
	private LinearLayout ll_hoursestate;
	private LinearLayout ll_loading_error;
	private TextView tv_hourseuse;// 房屋用途
	private LinearLayout ll_hourseuse;
	private EditText et_area;// 面积
	private TextView tv_housettype;// 户型
	private LinearLayout ll_housettype;
	private TextView tv_time;// 预计装修时间
	private LinearLayout ll_time;
	private TextView tv_add;// 添加备注
	private RelativeLayout rl_hoursename;// 楼盘
	private RelativeLayout rl_tointentclient;// 转换成意向客户
	private ListViewInScrollView lv_bz; // 备注列表
	private ScrollView sv;// 详情内容
	/**
	 * Progress dialog shared by saveAsyncTask and DownloadAsyncTask. It holds whichever task's
	 * dialog was created most recently, and that task's onPostExecute dismisses it.
	 */
	private Dialog dialog;

	/**
	 * Comes from the launching intent's "customerid" extra and is sent with every request this
	 * screen makes (detail, update, remark, convert).
	 */
	private String customerid = ""; // 客户ID

	private int flag;// 保存来源标示，0直接保存，1从提示框保存
	private String id_houseStatus = "";
	private String id_houseUse = "";
	private String id_room = "";
	private String id_userRank = "";

	/**
	 * initDown fills each name list and its matching id list together from one table. Position i
	 * in a name list therefore matches position i in the id list and in that table's ItemInfo
	 * list; getId and getName depend on this alignment.
	 */
	private List<String> list_name_houseStatus = new ArrayList<String>();// 装修情况显示名称列表
	private List<String> list_name_houseUse = new ArrayList<String>();// 房屋使用情况显示名称列表
	private List<String> list_name_room = new ArrayList<String>();// 户型情况
	private List<String> list_id_houseStatus = new ArrayList<String>();// 装修情况显示ID列表
	private List<String> list_id_houseUse = new ArrayList<String>();// 房屋使用情况显示ID列表

	private List<String> list_id_room = new ArrayList<String>();// 户型情况

	/**
	 * Working copy of the client record. The pickers, the date dialog and the estate search result
	 * write these fields directly, but ownername and area only change when the edit boxes are read
	 * before a save, a conversion or a leave check.
	 */
	private String ownername = "";// 客户姓名
	private String ownerphone = "";// 客户电话
	private String ename = "";// 楼盘名称
	private String eid = "";// 楼盘ID
	private String name_houseStatus = "";// 房屋状态
	private String name_houseUse = "";// 房屋用途
	private String area = "";// 面积
	private String name_room = "";// 户型
	private String KaigongDate = "";// 开工日期
	private int pagesize = 20;// 数量
	private int pageindex = 1;// 页数
	private String remarktime = "";// 填写备注的时间
	private String remarkcontent = "";// 填写的备注内容
	// 放置客户备注信息的容器
	private ArrayList<ClientDetailRemark> mlist = new ArrayList<ClientDetailRemark>();
	private MyAdapter adapter;

	// 保存客户信息用于判断是否修改的变量
	private String before_ownername = "";
	/**
	 * Snapshot compared field by field in is_Same. All of these start as empty strings, so before
	 * the first successful load an untouched screen compares as unchanged.
	 */
	private String before_id_houseStatus = "";
	private String before_id_houseUse = "";
	private String before_id_room = "";
	private String before_id_userRank = "";
	private String before_ename = "";
	private String before_eid = "";
	private String before_name_houseStatus = "";
	private String before_name_houseUse = "";
	private String before_area = "";
	private String before_name_room = "";
	private String before_KaigongDate = "";
	private String before_HomeDate = "";
	private String orderstate = ""; // 订单状态

	protected LayoutInflater mInflater; // 获取布局解释器

	/**
	 * 当前 年,月,日
	 */
	private int mYear;
	private int mMonth;
	private int mDay;

	private static final int SHOW_DATAPICK = 0;
	private static final int DATE_DIALOG_ID = 1;
	private RelativeLayout rl_false;
	private int remarkcount;
	private String valueOf;
	private boolean isChange = false;

	/**
	 * 显示日期选择框
	 */
	Handler dateHandler = new Handler() {

		// showDialog(DATE_DIALOG_ID) builds the picker through onCreateDialog only the first time.
		// Every showing also passes through onPrepareDialog, so the dialog opens on whatever
		// mYear/mMonth/mDay the click handler just set.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case SHOW_DATAPICK:
				showDialog(DATE_DIALOG_ID);
				break;
			default:
				break;
			}

		};
	};
	/**
	 * 选择日期返回值
	 */
	private android.app.DatePickerDialog.OnDateSetListener mDateSetListener = new android.app.DatePickerDialog.OnDateSetListener() {
		// monthOfYear is 0-based, as in Calendar, and is stored unchanged; updateDateDisplay adds
		// 1 when it formats the text.
		public void onDateSet(android.widget.DatePicker view, int year,
				int monthOfYear, int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			updateDateDisplay();
		}
	};
	/**
	 * Formats today's date as yyyy-MM-dd so it can be compared with the chosen start date and cut
	 * into year, month and day by getStringDates.
	 */
	SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.potentialclientdetail);
		setTitle("客户详情");
		setLeft1("返回");
		setRight1("保存");
		customerid = getIntent().getStringExtra("customerid");// 传递过来的客户ID
		// initDate must run before setListener and before onResume because both use the views and
		// the adapter it creates. initDown fills the picker lists synchronously, so they are ready
		// when the download task's onPostExecute maps ids back to names.
		initDate();
		setListener();
		initDown();
		new DownloadAsyncTask().execute();
	}

	protected void onResume() {
		super.onResume();
		// Redraws the remark list from mlist each time the screen returns to the front; the
		// adapter was already created in initDate during onCreate.
		pageindex = 1;
		adapter.notifyDataSetChanged();
	}

	/**
	 * 数据库中读取内容
	 */
	private void initDown() {
		// 读取装修情况信息
		ToolsDatabaseManager manager = new ToolsDatabaseManager(this,
				"housestatus");
		// Each table is read into its ItemInfo list, and then its names and ids are split into two
		// parallel lists in the same order. An empty table leaves both lists empty.
		getList_houseStatus = manager.GetList();
		for (int i = 0; i < getList_houseStatus.size(); i++) {
			list_name_houseStatus.add(getList_houseStatus.get(i).name);
			list_id_houseStatus.add(getList_houseStatus.get(i).id);
		}
		// 读取房屋用途数据
		ToolsDatabaseManager manager1 = new ToolsDatabaseManager(this,
				"houseuse");
		getList_houseUse = manager1.GetList();
		for (int i = 0; i < getList_houseUse.size(); i++) {
			list_name_houseUse.add(getList_houseUse.get(i).name);
			list_id_houseUse.add(getList_houseUse.get(i).id);
		}
		// 读取户型数据
		ToolsDatabaseManager manager2 = new ToolsDatabaseManager(this,
				"roomtype");
		getList_room = manager2.GetList();
		for (int i = 0; i < getList_room.size(); i++) {
			list_name_room.add(getList_room.get(i).name);
			list_id_room.add(getList_room.get(i).id);
		}
	}

	private List<ItemInfo> getList_houseStatus;// 装修情况信息
	private List<ItemInfo> getList_houseUse; // 房屋用途数据
	private List<ItemInfo> getList_room; // 户型数据
	private List<ItemInfo> getList_userRank; // 客户等级数据

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// The name and area fields are read before comparing, so that typing in them counts as a change.
			area = et_area.getText().toString();
			ownername = et_clientname.getText().toString();
			if (is_Same()) {
				finish();
			} else {
				isConfirmReturn();
			}
			// The key is consumed in both branches, so the default back handling never finishes
			// the activity. Either finish() or the save prompt decides instead.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void setListener() {
		tv_add.setOnClickListener(this);
		baseLayout.ll_header_right.setOnClickListener(this);
		ll_hoursestate.setOnClickListener(this);// 房屋状态
		et_clientname.setOnClickListener(this);// 客户姓名

		ll_hourseuse.setOnClickListener(this);// 房屋用途
		ll_time.setOnClickListener(this);// 预计装修时间
		btn_contact.setOnClickListener(this);// 联系业主
		rl_hoursename.setOnClickListener(this);// 楼盘名称
		ll_housettype.setOnClickListener(this);// 户型
		rl_tointentclient.setOnClickListener(this);// 转为意向客户
		ll_loading_error.setOnClickListener(this);// 重新加载

		// Keeps only area text that SFRegexes.IsAreaNum accepts with the arguments 6 and 2.
		// beforeTextChanged stores the text as it was before each edit, and a rejected non-empty
		// result is replaced by that stored text with the cursor moved to the end. An empty field
		// is never checked.
		et_area.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (!StringUtils.isNullOrEmpty(s.toString())) {
					if (!SFRegexes.IsAreaNum(s.toString(), 6, 2)) {
						et_area.setText(valueOf);
						valueOf = s.toString();
						et_area.setSelection(et_area.getText().toString()
								.length());
					}
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// Runs before every change, including the change made by setText inside
				// onTextChanged, so valueOf always holds the text as it stood just before the
				// latest edit.
				valueOf = String.valueOf(s);
			}

			public void afterTextChanged(Editable s) {
			}
		});

		// The header back button repeats the back-key check: it refreshes area and ownername from
		// the edit boxes, then finishes at once when is_Same reports no change or asks whether to
		// save.
		baseLayout.ll_header_left.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				area = et_area.getText().toString();
				ownername = et_clientname.getText().toString();
				remarkcount = mlist.size();
				if (is_Same()) {
					finish();
				} else {
					isConfirmReturn();
				}
			}
		});

	}

	/**
	 * Save-or-leave prompt shown when there are unsaved changes. "Yes" rechecks that the name is
	 * not blank and starts a save. "No" finishes without saving, so any edits are dropped.
	 */
	private void isConfirmReturn() {
		new SolvivoDialog.Builder(this).setTitle("提示").setMessage("是否保存本次修改?")
				.setPositiveButton("是", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						ownername = et_clientname.getText().toString();

						if (StringUtils.isNullOrEmpty(ownername)) {
							Utils.toast(mContext, "名字不能为空");
						} else {
							// isChange is not set on this path, so a successful save shows a toast
							// and finishes the screen. A failed save leaves the screen open.
							flag = 1;
							new saveAsyncTask().execute();// 执行更新任务
						}

					}
				}).setNegativeButton("否", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
					}
				}).show();
	}

	/**
	 * 初始化控件
	 */
	private void initDate() {
		sv = (ScrollView) findViewById(R.id.sv);
		btn_contact = (Button) findViewById(R.id.btn_contact);// 联系电话
		et_clientname = (EditText) findViewById(R.id.et_clientname);// 客户姓名
		tv_area = (TextView) findViewById(R.id.tv_area);// 面积
		tv_clientphone = (TextView) findViewById(R.id.tv_clientphone);// 客户电话
		tv_hoursename = (TextView) findViewById(R.id.tv_hoursename);// 楼盘名称
		rl_hoursename = (RelativeLayout) findViewById(R.id.rl_hoursename);// 楼盘
		ll_hoursestate = (LinearLayout) findViewById(R.id.ll_hoursestate);// 房屋状态
		tv_hoursestate = (TextView) findViewById(R.id.tv_hoursestate);// 房屋状态
		ll_hourseuse = (LinearLayout) findViewById(R.id.ll_hourseuse);// 房屋用途
		tv_hourseuse = (TextView) findViewById(R.id.tv_hourseuse);// 房屋用途
		et_area = (EditText) findViewById(R.id.et_area);// 面积
		ll_housettype = (LinearLayout) findViewById(R.id.ll_housettype);// 户型
		tv_housettype = (TextView) findViewById(R.id.tv_housettype);
		ll_time = (LinearLayout) findViewById(R.id.ll_time);// 预计装修时间
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_add = (TextView) findViewById(R.id.tv_add);
		rl_tointentclient = (RelativeLayout) findViewById(R.id.rl_tointentclient);// 转化为意向客户
		rl_false = (RelativeLayout) findViewById(R.id.rl_false);
		ll_loading_error = (LinearLayout) findViewById(R.id.ll_loading_error);
		// ownername and ownerphone are still empty at this point; DownloadAsyncTask writes the
		// real values into these views once the record arrives.
		et_clientname.setText(ownername);
		StringUtils.controlLength(et_clientname, 20);
		tv_clientphone.setText(ownerphone);
		lv_bz = (ListViewInScrollView) findViewById(R.id.lv_bz);
		adapter = new MyAdapter();
		// The adapter reads mlist directly, so every change to mlist must be followed by
		// notifyDataSetChanged for the list to redraw.
		lv_bz.setAdapter(adapter);
	}

	/**
	 * 取得当前日期
	 */
	private void getCurrentTime() {
		final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		updateDateDisplay();
	}

	/**
	 * Only DATE_DIALOG_ID produces a dialog; any other id returns null. The listener stores the
	 * chosen date and calls updateDateDisplay.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DATE_DIALOG_ID:
			dialog = new MyDatePickerDialog(this, mDateSetListener, mYear,
					mMonth, mDay);
			break;
		}
		return dialog;
	}

	/**
	 * Needed because the managed dialog is created once and then reused. Without this step, the
	 * second and later showings would open on the first date it was built with.
	 */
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
	 * Set to 1 by the start-date row click; updateDateDisplay only writes tv_time and KaigongDate
	 * while it is 1.
	 */
	private int timeFlag = 0;// 1，选择预计装修时间

	/**
	 * 更新时间
	 */
	private void updateDateDisplay() {

		// Builds yyyy-MM-dd with zero padding. For example, mMonth 8 becomes "09" and mDay 7
		// becomes "07". A date other than today that compare_date reports as -1 against today is
		// rejected: a toast appears and the row goes back to the "选择" placeholder with KaigongDate
		// cleared. Picking today itself is always kept.
		Date nowDate = new Date(System.currentTimeMillis());
		String nowTime = format.format(nowDate);
		if (timeFlag == 1) {
			tv_time.setText(new StringBuilder().append(mYear).append("-")
					.append((mMonth + 1) < 10 ? "0" + (mMonth + 1) : (mMonth + 1))
					.append("-").append((mDay < 10) ? "0" + mDay : mDay));
			KaigongDate = tv_time.getText().toString();
			if(!nowTime.equals(KaigongDate)){
				if(StringUtils.compare_date(nowTime, KaigongDate)==-1){
					Utils.toast(this, "预计装修时间不能早于当前时间");
					tv_time.setText("选择");
					KaigongDate = "";
				}
			}
		}

	}

	/**
	 * 截取日期中的年、月、日
	 */
	private String getStringDates(String stringTime, int leixing) {
		String strArr = null;
		if (stringTime != null) {
			String stringDate = StringUtils.formatDate(stringTime);
			switch (leixing) {
			case 1:
				strArr = stringDate.substring(0, 4);
				break;
			case 2:
				strArr = stringDate.substring(5, 7);
				break;
			case 3:
				strArr = stringDate.substring(8, 10);
				break;
			default:
				break;
			}
		}
		return strArr;
	}

	/**
	 * resultCode 2 closes this screen. resultCode 1 with data takes the "estateName" and "newcode"
	 * extras as the estate name and id. The request code is not checked, so any child activity
	 * returning these codes has the same effect.
	 */
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 2) {
			finish();
		}
		if (data != null) {
			if (resultCode == 1) {
				ename = data.getStringExtra("estateName");
				eid = data.getStringExtra("newcode");
				UtilsLog.e("message", eid);
				tv_hoursename.setText(ename);
			}
		}
	}

	/**
	 * Every branch except save, convert, call and reload also logs an analytics event. The pickers
	 * update both the display name and the matching id, so the save request always sends ids that
	 * match the shown text.
	 */
	public void onClick(View v) {
		super.onClick(v);
		String s1 = "";
		switch (v.getId()) {
		case R.id.ll_header_right:// 保存
			Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version	+ "-客户详情" , "点击", "保存");
			// The name and area are read from the edit boxes here so that the save request carries
			// what is typed; a blank name stops the save with a toast.
			area = et_area.getText().toString();
			ownername = et_clientname.getText().toString();
			if (StringUtils.isNullOrEmpty(ownername)) {
				Utils.toast(mContext, "名字不能为空");
			} else {
				flag = 0;
				new saveAsyncTask().execute();// 执行更新任务
			}
			break;
		case R.id.et_clientname:// 客户姓名
			Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version	+ "-客户详情" , "点击", "修改业主姓名");
			break;
		case R.id.ll_hoursestate:// 房屋状态
			Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version	+ "-客户详情" , "点击", "选择房屋状况");
			// Opens the wheel on the entry the row currently shows. If the row is empty or shows
			// text not in the list, such as a layout placeholder, it starts at index 0.
			s1 = tv_hoursestate.getText().toString();
			int index_houseStatus;
			if (StringUtils.isNullOrEmpty(s1)) {
				index_houseStatus = 0;
			} else {
				if (list_name_houseStatus.indexOf(s1) == -1) {
					index_houseStatus = 0;
				} else {
					index_houseStatus = list_name_houseStatus.indexOf(s1);
				}
			}
			PickerPopWindow picker = new PickerPopWindow(this,
					list_name_houseStatus, index_houseStatus, "房屋状况") {

				@Override
				public void typeSeleted(String string) {
					tv_hoursestate.setText(string);
					name_houseStatus = string;
					// getId looks the chosen name up in the display list and takes the id at the
					// same position in the ItemInfo list.
					id_houseStatus = getId(getList_houseStatus,list_name_houseStatus, string);
				}
			};
			picker.showAtLocation(this.getWindow().getDecorView(),
					Gravity.CENTER, 0, 0);
			break;
		case R.id.ll_hourseuse:// 房屋用途
			Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version	+ "-客户详情" , "点击", "选择房屋用途");
			s1 = tv_hourseuse.getText().toString();
			int index_houseuse;
			if (StringUtils.isNullOrEmpty(s1)) {
				index_houseuse = 0;
			} else {
				if (list_name_houseUse.indexOf(s1) == -1) {
					index_houseuse = 0;
				} else {
					index_houseuse = list_name_houseUse.indexOf(s1);
				}
			}
			PickerPopWindow picker2 = new PickerPopWindow(this,list_name_houseUse, index_houseuse, "房屋用途") {

				@Override
				public void typeSeleted(String string) {
					tv_hourseuse.setText(string);
					name_houseUse = string;
					id_houseUse = getId(getList_houseUse,list_name_houseUse, string);// 房屋用途的id值
				}
			};
			picker2.showAtLocation(this.getWindow().getDecorView(),
					Gravity.CENTER, 0, 0);
			break;
		case R.id.ll_housettype:// 户型
			Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version	+ "-客户详情" , "点击", "选择户型");
			s1 = tv_housettype.getText().toString();
			int index_room;
			if (StringUtils.isNullOrEmpty(s1)) {
				index_room = 0;
			} else {
				// Same preselection rule as the other pickers: an unknown or empty current value
				// falls back to the first room type.
				index_room = list_name_room.indexOf(s1);
				if (index_room == -1) {
					index_room = 0;
				} else {
					index_room = list_name_room.indexOf(s1);
				}
			}
			PickerPopWindow picker3 = new PickerPopWindow(this, list_name_room, index_room, "户型") {

				@Override
				public void typeSeleted(String string) {
					tv_housettype.setText(string);
					name_room = string;
					id_room = getId(getList_room,list_name_room, string);// 户型id

				}
			};
			picker3.showAtLocation(this.getWindow().getDecorView(),
					Gravity.CENTER, 0, 0);
			break;
		case R.id.ll_time:// 时间
			Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version	+ "-客户详情" , "点击", "选择预计装修时间");
			// Enables updateDateDisplay to write the row. The wheel starts on today when the row
			// is empty or still shows "选择", and otherwise on the date already shown.
			timeFlag = 1;
			if (StringUtils.isNullOrEmpty(tv_time.getText().toString())||tv_time.getText().toString().equals("选择")) {
				Date nowDate = new Date(System.currentTimeMillis());
				String nowTime = format.format(nowDate);
				mYear = Integer.parseInt(getStringDates(nowTime, 1));
				// The month is reduced by one because DatePickerDialog and Calendar count months
				// from 0. For example, the text "…-09-…" becomes mMonth 8.
				mMonth = Integer.parseInt(getStringDates(nowTime, 2))-1;
				mDay = Integer.parseInt(getStringDates(nowTime, 3));					
			}else{
				mYear = Integer.parseInt(getStringDates(tv_time.getText().toString(), 1));
				mMonth = Integer.parseInt(getStringDates(tv_time.getText().toString(), 2))-1;
				mDay = Integer.parseInt(getStringDates(tv_time.getText().toString(), 3));
			}
			
			// Shows the picker through dateHandler's SHOW_DATAPICK message rather than calling
			// showDialog directly.
			android.os.Message msg = new android.os.Message();
			msg.what = SHOW_DATAPICK;
			dateHandler.sendMessage(msg);
			break;
		case R.id.tv_add:// 添加备注按钮
			Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version	+ "-客户详情" , "点击", "添加备注");
			inputDialog();
			break;
		case R.id.rl_hoursename:// 楼盘名称
			Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version	+ "-客户详情" , "点击", "输入楼盘");
			Intent intent2 = new Intent();
			intent2.setClass(this, SearchEstateActivity.class);
			// The result comes back to onActivityResult with request code 1000, which that method
			// does not check.
			startActivityForResult(intent2, 1000);
			break;
		case R.id.ll_loading_error:
			// Retry after a failed load: the content is shown again, and the task's onPreExecute
			// hides the error layout before the request is sent.
			sv.setVisibility(View.VISIBLE);
			new DownloadAsyncTask().execute();
			break;
		case R.id.btn_contact:  //拨打电话
			IntentUtils.dialPhone(mContext, tv_clientphone.getText().toString());
			break;
		case R.id.rl_tointentclient:  //转意向客户
			area = et_area.getText().toString();
			ownername = et_clientname.getText().toString();
			// Converts at once only when nothing has changed since the last load or save;
			// otherwise the user chooses between saving first and converting without saving.
			if (is_Same()) {
				new AddIntentUserAsyncTask().execute();
			}else{
				SolvivoDialog.Builder builder = new SolvivoDialog.Builder(this);
				builder.setTitle("提示").setMessage("转换为意向客户前需要保存当前信息，是否确认保存?")
				.setPositiveButton("是",new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog,	int which) {
						dialog.dismiss();
						ownername = et_clientname.getText().toString();
						if (StringUtils.isNullOrEmpty(ownername)) {
							Utils.toast(mContext, "名字不能为空");
						} else {
							flag = 1;
							// Makes saveAsyncTask start AddIntentUserAsyncTask after a successful
							// save instead of finishing. Save failures reset the flag so that a
							// later plain save does not convert.
							isChange = true;
							new saveAsyncTask().execute();// 执行更新任务
							
						}
					}

				}).setNegativeButton("否",new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog,int which) {
						dialog.dismiss();
						// Converts without saving the other edits, but the conversion request
						// still carries the name now typed in the box, because ownername is
						// refreshed here.
						ownername = et_clientname.getText().toString();
						if (StringUtils.isNullOrEmpty(ownername)) {
							Utils.toast(mContext, "名字不能为空");
						} else {
							new AddIntentUserAsyncTask().execute();
						}
					}
				}).show(); 
			}

		// The conversion case above has no break and falls through to here, which does nothing
		// more.
		default:
			break;
		}
	}

	// 添加备注的接口
	private void MyRemarkTask() {
		// Sends the remark with the GET method. When the response parses with issuccess "1", a
		// local entry built from remarkcontent and remarktime is inserted at position 0, so the
		// new remark shows at the top without reloading the list. Any other outcome shows at most
		// a toast, and parse exceptions are only printed.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("remark", remarkcontent);
		map.put("messagename", "PotentialCustomerRemarkAdd");
		map.put("customerid", customerid);
		map.put("soufunid", mApp.getUserInfo().soufunid);
		new NetDataString(this, map, new NetDataString.DoInAsyncTask() {

			public void doHaveData(String result) {
				try {
					if (!StringUtils.isNullOrEmpty(result)) {
						SaveClientEntity bean = XmlParserManager.getBean(result,
								SaveClientEntity.class);
						if (bean != null) {
							if (bean.issuccess.equals("0")) {
								Utils.toast(mContext, "添加失败");
							} else if (bean.issuccess.equals("1")) {
								Utils.toast(mContext, "添加成功");
								ClientDetailRemark c = new ClientDetailRemark();
								c.remarkcontent = remarkcontent;
								c.remarktime = remarktime;
								mlist.add(0, c);
								adapter.notifyDataSetChanged();
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void doBefore() {
			}

			@Override
			public void doError() {
			}
		}, true, "", NetDataString.HttpMethods.GET);
	}

	/**
	 * 弹出含有EditText的Dialog
	 */
	private void inputDialog() {
		final Dialog dia = new Dialog(mContext);
		dia.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The dialog is shown before setContentView is applied to its window, so the remark layout
		// is set on a window that already exists.
		dia.show();
		Window window = dia.getWindow();
		window.setContentView(R.layout.remark_dialog);
		final EditText input = (EditText) window.findViewById(R.id.et_remark);

		Button btn_confirm = (Button) window.findViewById(R.id.bt_confirm);
		Button btn_cancel = (Button) window.findViewById(R.id.bt_cancel);

		input.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				input.setHint("");
			}
		});

		btn_confirm.setOnClickListener(new View.OnClickListener() {
			private String byteText;

			@Override
			public void onClick(View v) {
				// A network type of -1 stops the submit with a toast before any input is checked.
				if(Utils.getNetWorkType(mContext)== -1){
					Utils.toast(PotentitalClientDetailActivity.this,"网络请求超时，请稍后重试");	
				}else{
					String str = input.getText().toString();
					try {
						// Encodes to GB2312 and decodes as ISO-8859-1, so each byte becomes one
						// character and the length is a byte count. For example, "ab" followed by
						// two Chinese characters counts 2 + 2×2 = 6, so at most 50 Chinese
						// characters pass the 100 limit.
						byteText = new String(str.getBytes("gb2312"), "iso-8859-1");
						UtilsLog.log("y", byteText.length() + "");
						
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					if(StringUtils.isNullOrEmpty(str)) {
						Utils.toast(PotentitalClientDetailActivity.this,"请输入内容");
					} else if (byteText.length()> 100){
						Utils.toast(PotentitalClientDetailActivity.this,"输入内容不超过100个字符");
					} else {
						SimpleDateFormat sdf = new SimpleDateFormat(
								"yyyy/MM/dd HH:mm:ss");
						// The time is stamped on the device in yyyy/MM/dd HH:mm:ss form and kept
						// for the local list entry that MyRemarkTask adds on success.
						remarktime = sdf.format(new java.util.Date());
						remarkcontent = str;
						MyRemarkTask();
						// The dialog closes before the server answers, so a failed upload shows
						// only a toast and the typed text is gone.
						dia.cancel();
					}
				}
			}
			
		});

		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dia.cancel();
			}
		});
	}

	/**
	 * 传入名称返回ID值
	 */
	private String getId(List<ItemInfo> mList,List<String> list,String s) {
		// Maps a display name back to its id through the matching position in the parallel lists.
		// The name is expected to be in the list, which holds for names taken from that same list.
		int index = list.indexOf(s);
		String id = mList.get(index).id;
		return id;
	}

	/**
	 * 传入id返回默认名字
	 */
	private String getName(List<ItemInfo> mList,List<String> list_id, String id) {
		// Reverse of getId: returns an empty string for an empty id or one not in the id list. The
		// caller then leaves the row's text unchanged.
		String name = "";
		if (!StringUtils.isNullOrEmpty(id)) {
			int index = list_id.indexOf(id);
			if (index >= 0) {
				name = mList.get(index).name;
			}
		}
		return name;
	}

	/**
	 * 下载失败的时候处理
	 */
	public void onLoadingError() {
		// Swaps the scrolling content for the error layout; tapping ll_loading_error retries the
		// load.
		rl_false.setVisibility(View.VISIBLE);
		sv.setVisibility(View.GONE);
	}

	/**
	 * Packs the estate name, start date and three display names into a new IntentBean; it reads
	 * the working fields, not the snapshot.
	 */
	public IntentBean getBean() {
		IntentBean bean = new IntentBean();
		bean.ename = ename;
		bean.KaigongDate = KaigongDate;
		bean.name_houseStatus = name_houseStatus;
		bean.name_houseUse = name_houseUse;
		bean.name_room = name_room;
		return bean;
	}

	/**
	 * 记录当前客户信息，用于判断是否修改
	 */
	private void before_Value() {
		// Copies the working fields into the snapshot. It is called after a successful load and
		// after a successful save, so is_Same then reports no change until the user edits again.
		before_ownername = ownername;
		before_name_houseStatus = name_houseStatus;
		before_name_houseUse = name_houseUse;
		before_eid = eid;
		before_ename = ename;
		before_id_houseStatus = id_houseStatus;
		before_id_houseUse = id_houseUse;
		before_area = area;
		before_id_room = id_room;
		before_KaigongDate = KaigongDate;
		before_id_userRank = id_userRank;
		before_name_room = name_room;
	}

	/**
	 * 判断是否有修改
	 */
	private boolean is_Same() {
		// Remarks are not part of the comparison because each one is sent to the server as soon as
		// it is added. The callers must refresh area and ownername from the edit boxes first, or
		// typing in them would go unnoticed.
		if (before_name_houseStatus.equals(name_houseStatus)
				&& before_name_houseUse.equals(name_houseUse)
				&& before_eid.equals(eid)
				&& before_ename.equals(ename)
				&& before_id_houseStatus.equals(id_houseStatus)
				&& before_id_houseUse.equals(id_houseUse)
				&& before_id_room.equals(id_room)
				&& before_KaigongDate.equals(KaigongDate)
				&& before_name_room.equals(name_room)
				&& before_area.equals(area)
				&& before_ownername.equals(ownername)
				&& before_id_userRank.equals(id_userRank)) {
			return true;
		}
		return false;
	}

	/**
	 * 加入意向客户接口
	 * 
	 */
	private class AddIntentUserAsyncTask extends
			AsyncTask<String, Void, RequestResult> {

		@Override
		protected RequestResult doInBackground(String... params) {
			// ebs_type "0" sends UserType "0", ebs_type "4" sends "1", and any other value sends
			// an empty UserType.
			String UserType ="";
			if ("0".equals(mApp.getUserInfo().ebs_type)) {
				UserType = "0";				
			}else if ("4".equals(mApp.getUserInfo().ebs_type)) {
				UserType = "1";				
			}
			Map<String, String> map = new HashMap<String, String>();
			map.put("messagename", "AddIntentUser");
			map.put("GjSolvivoID", mApp.getUserInfo().soufunid);
			map.put("Name", ownername);
			map.put("Type", "1");
			map.put("Mobile", ownerphone);
			map.put("Customerid", customerid);
			map.put("UserType", UserType);
			map.put("IsNew", "1");

			// Any exception from the request leaves result null, which onPostExecute reports as a
			// network error.
			RequestResult result = null;
			try {
				result = AgentApi.getBeanByPullXml(map, RequestResult.class);
			} catch (Exception e) {
			}
			return result;
		}

		@Override
		protected void onPostExecute(RequestResult result) {
			super.onPostExecute(result);
			if (result != null) {
				// 0 shows the server's errormessage and keeps the screen open. 1 and 2 both show
				// success and finish the screen.
				switch (Integer.parseInt(result.issuccess)) {
				case 0:
					Utils.toast(PotentitalClientDetailActivity.this, result.errormessage);
					break;
				case 1:
					Utils.toast(PotentitalClientDetailActivity.this, "添加成功!");
					finish();
					break;
				case 2:
					Utils.toast(PotentitalClientDetailActivity.this, "添加成功!");
					finish();
				default:
					break;
				}
			} else {
				Utils.toast(PotentitalClientDetailActivity.this, "网络连接异常，请稍后重试！");
			}
		}

	}

	/**
	 * 接口名：PotentialCustomerUpdate 客户保存接口
	 * 
	 */
	private class saveAsyncTask extends AsyncTask<String, Void, String> {
		private boolean isCancel;

		protected void onPreExecute() {
			super.onPreExecute();
			// Hides the error layout in case an earlier load failed, then shows a progress dialog
			// until onPostExecute.
			rl_false.setVisibility(View.GONE);
			dialog = Utils.showProcessDialog(mContext, "正在加载");
		}

		protected String doInBackground(String... params) {
			String result = null;
			if (!isCancel) {
				try {
					// 客户取消时取消这个方法

					HashMap<String, String> map = new HashMap<String, String>();
					// Status, use and room are sent as ids, while the estate is sent as both name
					// and id; area and ownername are whatever the edit boxes held when the caller
					// read them.
					map.put("messagename", "PotentialCustomerUpdate");
					map.put("customerid", customerid);
					map.put("ownername", ownername);
					map.put("gjsoufunid", mApp.getUserInfo().soufunid);
					map.put("estatename", ename);
					map.put("estateid", eid);
					map.put("housestatus", id_houseStatus); // 房屋状态
					map.put("houseuse", id_houseUse); // 房屋用途
					map.put("area", area);
					map.put("room", id_room);
					map.put("kaigongdate", KaigongDate);

					UtilsLog.log("MainActivity", "接口是" + map.toString());
					result = AgentApi.getString(map);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return result;

		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The progress dialog is closed before the result is handled, so it also closes on
			// failure.
			if (dialog != null) {
				dialog.dismiss();
			}
			if (result != null) {
				UtilsLog.log("MainActivity", result);// 请求成功结果
				try {
					SaveClientEntity bean = XmlParserManager.getBean(result,
							SaveClientEntity.class);
					if (bean != null) {
						// Only issuccess "1" counts as saved; the snapshot is updated first so the
						// screen no longer reports unsaved changes. Then either the queued
						// conversion starts or the screen closes.
						if (bean.issuccess.equals("1")) {
							before_Value();
							if (isChange) {
								isChange = false;
								new AddIntentUserAsyncTask().execute();
							}else{
								Utils.toast(PotentitalClientDetailActivity.this, "保存成功");
								finish();
							}
							
						} else {
							Utils.toast(PotentitalClientDetailActivity.this,"保存失败");
							// Clearing the flag here and on network failure means a failed save
							// never leads to a conversion.
							isChange = false;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				Utils.toast(PotentitalClientDetailActivity.this, "网络连接异常，请稍后重试！");
				isChange = false;
			}
		}

		protected void onCancelled() {
			super.onCancelled();
			cancel(true);
			isCancel = true;
		}

	}

	/**
	 * 接口名：PotentialCustomerDetail 客户详情返回值
	 */
	private class DownloadAsyncTask extends AsyncTask<String, Void, String> {
		private boolean isCancel;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			rl_false.setVisibility(View.GONE);
			dialog = Utils.showProcessDialog(mContext, "正在加载");
		}

		@Override
		protected String doInBackground(String... params) {
			// A null result, from an exception or an empty answer, makes onPostExecute show the
			// error layout.
			String result = null;
			if (!isCancel) {
				try {
					// 客户取消时取消这个方法
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("messagename", "PotentialCustomerDetail");
					map.put("customerid", customerid);
					map.put("gjsoufunid", mApp.getUserInfo().soufunid);
					result = AgentApi.getString(map);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (dialog != null) {
				dialog.dismiss();
			}
			if (result != null) {
				try {
					ClientDetailEntity bean = XmlParserManager.getBean(result,
							ClientDetailEntity.class);
					// Remarks come from the response's "remarknote" elements and replace the list
					// only when parsing returns a list.
					ArrayList<ClientDetailRemark> beanList = XmlParserManager.getBeanList(result, "remarknote", ClientDetailRemark.class);
					UtilsLog.log("test", bean.toString());
					// If parsing yields no bean, the call on it throws, and the catch block below
					// shows the error layout.
					if (bean.issuccess.equals("1")) {

						// 业主名字
						if (!StringUtils.isNullOrEmpty(bean.ownername)) {
							ownername = bean.ownername;
						}
						// 业主电话
						if (!StringUtils.isNullOrEmpty(bean.ownerphone)) {
							ownerphone = bean.ownerphone;
						}
						// 楼盘ID
						if (!StringUtils.isNullOrEmpty(bean.estateid)) {
							eid = bean.estateid;
						}

						// 楼盘名称
						if (!StringUtils.isNullOrEmpty(bean.estatename)) {
							ename = bean.estatename;
						}

						// 房屋状态
						if (!StringUtils.isNullOrEmpty(bean.housestatus)) {
							id_houseStatus = bean.housestatus;
						}

						// 房屋用途
						if (!StringUtils.isNullOrEmpty(bean.houseuse)) {
							id_houseUse = bean.houseuse;
						}

						if (!StringUtils.isNullOrEmpty(bean.orderstatename)) {
							orderstate = bean.orderstatename;
						}

						// 户型
						if (!StringUtils.isNullOrEmpty(bean.room)) {
							id_room = bean.room;
						}

						// 面积
						if (!StringUtils.isNullOrEmpty(bean.area)) {
							area = bean.area;
						}

						// 预计开工时间
						if (!StringUtils.isNullOrEmpty(bean.kaigongdate)) {
							
							// The date is normalised with formatDate; when compare_date of the
							// fixed cutoff string against it returns -1, KaigongDate is cleared
							// and the row keeps its placeholder.
							String stringDate = StringUtils.formatDate(bean.kaigongdate);
							if (StringUtils.compare_date("2010-01-01", stringDate) == -1) {
								KaigongDate = "";
							}else{
								KaigongDate = stringDate;
							}
						}

						// Turns the server ids into display names through the database lists;
						// unknown ids give empty names, and those rows keep their layout text.
						name_houseStatus = getName(getList_houseStatus,list_id_houseStatus, id_houseStatus);
						name_houseUse = getName(getList_houseUse,list_id_houseUse, id_houseUse);
						name_room = getName(getList_room,list_id_room, id_room);

						et_clientname.setText(ownername);
						// Puts the cursor at the end of the loaded name so that editing continues
						// after the existing text.
						et_clientname.setSelection(et_clientname.getText().length());
						tv_clientphone.setText(ownerphone);
						// Setting the area text runs the area TextWatcher, so a server value that
						// IsAreaNum rejects is replaced by the box's previous text.
						et_area.setText(area);
						if (!StringUtils.isNullOrEmpty(ename)) {
							tv_hoursename.setText(ename);
						}
						if (!StringUtils.isNullOrEmpty(name_houseStatus)) {
							tv_hoursestate.setText(name_houseStatus);
						}
						if (!StringUtils.isNullOrEmpty(name_houseUse)) {
							tv_hourseuse.setText(name_houseUse);
						}
						if (!StringUtils.isNullOrEmpty(name_room)) {
							tv_housettype.setText(name_room);
						}
						if (!StringUtils.isNullOrEmpty(KaigongDate)) {
							tv_time.setText(KaigongDate);
						}
						if (beanList != null) {
							mlist.clear();
							mlist.addAll(beanList);
							adapter.notifyDataSetChanged();
						}
						// The snapshot is taken only after all fields are filled, so a freshly
						// loaded record compares as unchanged.
						before_Value();
					} else if (bean.issuccess.equals("0")) {
						// A response with issuccess "0" closes the screen after logging the server
						// message.
						UtilsLog.log("MainActivity", bean.errormessage);
						finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Any failure while parsing or filling the views switches to the error layout.
					onLoadingError();
				}
			} else {
				onLoadingError();
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			cancel(true);
			isCancel = true;
		}
	}

	/**
	 * 适配器
	 * 
	 */
	class MyAdapter extends BaseAdapter {

		/**
		 * Lists mlist in order; MyRemarkTask inserts at index 0, so a newly added remark appears
		 * first.
		 */
		@Override
		public int getCount() {
			return mlist.size();
		}

		@Override
		public Object getItem(int position) {
			return mlist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		/**
		 * Reuses row views through the viewHolder tag. The stored remarktime is parsed by
		 * StringUtils.changeStr2Date and reformatted as yyyy-MM-dd HH:mm:ss, then split at its
		 * only space, so a time part such as "14:05:09" goes to tv_time and the date part goes to
		 * tv_date.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			viewHolder holder;
			if(convertView == null){
				holder = new viewHolder();
				convertView= View.inflate(PotentitalClientDetailActivity.this, R.layout.potentialclientdetals_item, null);
				holder.rl_item = (RelativeLayout) convertView.findViewById(R.id.rl_item);
				holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
				holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
				holder.tv_remark = (TextView) convertView.findViewById(R.id.tv_remark);
				convertView.setTag(holder);
			}else{
				holder = (viewHolder) convertView.getTag();
			}
			ClientDetailRemark detail = mlist.get(position);
			holder.tv_remark.setText(detail.remarkcontent);
			String date = null;
			String time = null;
			Date remarkDate = StringUtils.changeStr2Date(detail.remarktime);
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String formattedDate = formatter.format(remarkDate);
			if(!StringUtils.isNullOrEmpty(formattedDate)){
				String[] split = formattedDate.split(" ");
				date = split[0];
				time = split[1];
			}
			holder.tv_date.setText(date);
			holder.tv_time.setText(time);
			return convertView;
		}
		public class viewHolder {
			RelativeLayout rl_item;
			TextView tv_time;
			TextView tv_date;
			TextView tv_remark;
		}
	}

	/**
	 * Left-pads a one-digit number with a zero, so "7" becomes "07" while "12" is returned
	 * unchanged; non-numeric input makes parseInt throw NumberFormatException.
	 */
	public String changeDateStyle(String s) {
		int int_s = Integer.parseInt(s);
		if (int_s < 10) {
			s = "0" + int_s;
		}
		return s;
	}
}
