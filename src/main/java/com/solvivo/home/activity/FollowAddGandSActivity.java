/*
 * Lets the user pick a date and a follow-up state for a new follow-up. onCreate chooses the
 * construction or design state set from the user's is4s_type and shows today's date. It then
 * starts getStateTask, which loads that set from a local database into parallel name and id lists.
 * A name chosen in PickerPopWindow is mapped back to its id through getId.
 */
package com.solvivo.home.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;

import com.solvivo.home.R;
import com.solvivo.home.db.ItemInfo;
import com.solvivo.home.entity.UserInfo;
import com.solvivo.home.manager.ToolsDatabaseManager;
import com.solvivo.home.widget.PickerPopWindow;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 添加跟进
 */
public class FollowAddGandSActivity extends BaseActivity implements View.OnClickListener {
	private static final int SHOW_DATAPICK = 0;

	private static final int DATE_DIALOG_ID = 1;
	private EditText tv_timecelect;
	private EditText tv_statecelect;
	private EditText tv_contentcelect;
	private Button btn_confirm;
	 /**
	  * Filled by getStateTask. list_name and list_id are built from it in the same order, which
	  * getId relies on.
	  */
	 List<ItemInfo> listInfo = new ArrayList<ItemInfo>();
	/**
	 * Id of the chosen state, found by the position of its name in list_name.
	 */
	private  String updateInfo;
	List<String> list_name = new ArrayList<String>();
	List<String> list_id = new ArrayList<String>();
	private UserInfo userInfo;
	private String changeAfter;
	private String DDState;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.followaddgands_layout);
		setTitle("添加跟进");
		setLeft1("返回");
		initView();
		userInfo = mApp.getUserInfo();
		// Type "4" selects the construction label and, in getStateTask, the shigongstate table.
		// Any other value selects the design label and designerstate.
		if ("4".equals(userInfo.is4s_type)) {
			DDState="施工跟进";
		}else {
			DDState="设计跟进";
		}
		setDateTime();
		initLisenter();
		new getStateTask().execute();
	}

	private void initLisenter() {
		tv_timecelect.setOnClickListener(this);
		tv_statecelect.setOnClickListener(this);
		btn_confirm.setOnClickListener(this);
		
	}

	private void initView() {
		tv_timecelect = (EditText) findViewById(R.id.tv_timecelect);
		tv_statecelect = (EditText) findViewById(R.id.tv_statecelect);
		tv_contentcelect = (EditText) findViewById(R.id.tv_contentcelect);
		btn_confirm = (Button) findViewById(R.id.btn_confirm);
		
	}
	private int mYear,mMonth,mDay;
	private void setDateTime() {
		final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		updateDisplay();
	}
	
	private void updateDisplay(){
		// The month is stored zero-based, so index 8 shows as "09". Days under 10 get a leading 0.
		tv_timecelect.setText(new StringBuilder()
		.append(mYear).append("-")
		.append((mMonth+1)<10?"0"+(mMonth+1):(mMonth + 1)).append("-")
		.append((mDay<10)?"0"+mDay:mDay));
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_timecelect:
			Message msg = new Message();
			msg.what = SHOW_DATAPICK;
			dataHandler.sendMessage(msg);
			break;
		case R.id.tv_statecelect:
			// If opened before getStateTask finishes, the picker gets an empty or partial
			// list_name, because the lists are filled in onPostExecute.
			PickerPopWindow popWindow= new PickerPopWindow(FollowAddGandSActivity.this,list_name,0,DDState) {
				@Override
				public void typeSeleted(String str) {
					changeAfter = str;
					updateInfo = getId(listInfo,list_name,str);
					tv_statecelect.setText(str);
				}
			};
			popWindow.showAtLocation(FollowAddGandSActivity.this.getWindow()
					.getDecorView(), Gravity.CENTER, 0, 0);
			break;
		
		}
	}
	
	Handler dataHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_DATAPICK:
				showDialog(DATE_DIALOG_ID);
				break;
			}
		}
	};
	
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			updateDisplay();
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
		switch (id) {
		case DATE_DIALOG_ID:
			((DatePickerDialog) dialog).updateDate(mYear, mMonth, mDay);
			break;
		}
	}
	
	private String getId(List<ItemInfo> mList, List<String> list, String str) {
		// A name missing from the list gives -1, and get then throws IndexOutOfBoundsException.
		int indexOf = list.indexOf(str);
		return mList.get(indexOf).id;
	}
	private class getStateTask extends AsyncTask<Void, Void, List<ItemInfo>> {
		ToolsDatabaseManager dbManager ;
		@Override
		protected List<ItemInfo> doInBackground(Void... params) {
			// Runs on a background thread. listInfo is replaced here and read later on the UI
			// thread by getId.
			if (userInfo.is4s_type.equals("4")) {
				 dbManager = new ToolsDatabaseManager(FollowAddGandSActivity.this, "shigongstate");
			}else {
				dbManager = new ToolsDatabaseManager(FollowAddGandSActivity.this, "designerstate");
			}
			
			listInfo= dbManager.GetList();
			return listInfo;
		}

		@Override
		protected void onPostExecute(List<ItemInfo> result) {
			super.onPostExecute(result);
			// Runs on the UI thread and appends names and ids in the same order, so each index
			// matches across both lists and listInfo.
			for (int i = 0; i < result.size(); i++) {
				list_name.add(result.get(i).name);
				list_id.add(result.get(i).id);
			}
		}
	}
	
	
}
