/*
 * Shows the signed-in user's work reminders as a paged, pull-to-refresh list that switches between
 * unhandled and handled items. Each resume resets to page 1 and posts a delayed handler message
 * that calls getDate1. The callback of getDate1 appends the page to untreatedList, refreshes
 * MyAdapter and picks one of four screen states: loading, network error, empty or list. The deal
 * field chooses the server method and how rows are labelled, and flag decides whether a request
 * first hides the list behind the loading screen. Taps open a detail screen by reminder type, and
 * Back goes to the main screen when the screen was opened from a notification.
 */
package com.solvivo.chat.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvivel.entity.WorkRemindInfo;
import com.solvivo.chat.manager.ChatNotificationDbData;
import com.solvivo.home.R;
import com.solvivo.jc.activity.BaseActivity;
import com.solvivo.jc.activity.FollowWorkNodeActivity;
import com.solvivo.jc.activity.MainActivity;
import com.solvivo.jc.login.ui.LoginActivity;
import com.solvivo.jc.net.JsonParser;
import com.solvivo.jc.utils.StringUtils;
import com.solvivo.jc.utils.ToastUtils2;
import com.solvivo.jc.widget.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;

public class WorkRemindActivity extends BaseActivity implements View.OnClickListener, XListView.XListViewListener {
	
	@ViewInject(id = R.id.xList)
	private XListView xList;
	
	@ViewInject(id=R.id.progress)
	private ProgressBar progress;
	@ViewInject(id=R.id.clickReloadLayer)
	private LinearLayout clickReloadLayer;
	@ViewInject(id=R.id.rl_false)
	private RelativeLayout rl_false;
	@ViewInject(id=R.id.rl_none)
	private RelativeLayout rl_none;
	
	/**
	 * Scratch reference that getView reassigns for each row it binds.
	 */
	private WorkRemindInfo.MsgSequeueList bean;
	
	/**
	 * Rows fetched so far for the current deal value; cleared when page 1 arrives, appended for
	 * later pages, and also indexed by the item click handler.
	 */
	private ArrayList<WorkRemindInfo.MsgSequeueList> untreatedList = new ArrayList<WorkRemindInfo.MsgSequeueList>();
	private MyAdapter adapter;
	private Intent intent;
	/**
	 * 1-based page number sent as Page; resume, refresh, reload and the view toggle reset it to 1,
	 * and only onLoadMore raises it.
	 */
	private int page = 1;
	private int pagesize = 20;
	/**
	 * Set true when the server's count exceeds the rows held, which is the only case in which
	 * onLoadMore requests another page.
	 */
	private boolean isEnd = false;
	/**
	 * While true, each request shows the loading screen before it starts; the first non-empty page
	 * and load-more set it false, so later refreshes keep the list on screen.
	 */
	private boolean flag = true;
	/**
	 * 0 selects unhandled reminders (MsgSequeueList) and 1 handled ones (OverSequeueList); the
	 * right header button toggles it.
	 */
	private int deal = 0;
	/**
	 * True when the activity was launched or re-delivered with the work remind action; makes
	 * goBack open MainActivity.
	 */
	private boolean isFromNotifc;
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// This reads the newly delivered intent, so the action checked here is the new one.
		if("com.solvivo.intent.workremind".equals(intent.getAction())){
			isFromNotifc = true;
		}
		ChatNotificationDbData cndd = new ChatNotificationDbData(WorkRemindActivity.this);
		cndd.update(ChatNotificationDbData.NotifyTypeEnum.zxb_workAlert, mApp.getUserInfo2().soufunid, 1);
		setListener();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.work_remind);
		setTitle("工作提醒");
		setLeft1("返回");
		setRight1("已处理");
		if("com.solvivo.intent.workremind".equals(getIntent().getAction())){
			isFromNotifc = true;
		}
		// Records 1 for this user's work alert entry in the local notification store each time the
		// screen opens or a new intent arrives.
		ChatNotificationDbData cndd = new ChatNotificationDbData(this);
		cndd.update(ChatNotificationDbData.NotifyTypeEnum.zxb_workAlert, mApp.getUserInfo2().soufunid, 1);
		setListener();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Intent intent = new Intent(this, LoginActivity.class);
		// A logged-out user is sent to the login screen and this activity finishes, though the
		// rest of onResume still runs.
		if (!mApp.getAccountManager().isLoggedIn()) {
			startActivity(intent);
			finish();
		}
		if(flag){
			pagebefore();
		}
		// The list is fetched one second after every resume through the handler, so coming back
		// from a detail screen reloads from page 1.
		page = 1;
		handler.sendEmptyMessageDelayed(1,1000);
		// A new adapter is bound on each resume and reads untreatedList directly, so it shows the
		// rows already held until the delayed fetch replaces them.
		adapter = new MyAdapter();
		xList.setAdapter(adapter);
	}
	
	final Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Only message 1 is handled, and it fetches with the deal value current at delivery,
			// not at posting.
			if(msg.what ==1){
				getDate1(deal);	
			}
			super.handleMessage(msg);
		};
	};
	
	/**
	 * Requests one page of reminders; the callback captures deal so it can match the response to
	 * the view it was asked for.
	 */
	private void getDate1(int deal) {
		HashMap<String, String> map_par = new HashMap<String, String>();
		map_par.put("Page", String.valueOf(page));
		map_par.put("pageSize", String.valueOf(pagesize));
		Map<String, String> map = new HashMap<String, String>();
		map.put("messagename", "GetHandler");
		map.put("parameter", StringUtils.mapToString(map_par));
		String method;
		if(deal == 0){
			method = "MsgSequeueList";
		}else{
			method = "OverSequeueList";
		}
		mHttpApi.request(paramFactory("v3.7", method, map_par), new AjaxCallBack<String>() {
					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						netError();
					}
					@Override
					public void onStart() {
						super.onStart();
						// The loading screen appears only on a first request or a reload, not on
						// refresh or load-more once data is shown.
						if(flag){
							pagebefore();
						}
					}
					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						// Drops the response if the user toggled between unhandled and handled
						// while it was in flight, so rows of one view never land in the other.
						if(deal != WorkRemindActivity.this.deal)
							return;
						if(!StringUtils.isNullOrEmpty(t)){
							try {
								WorkRemindInfo beaninfo = JsonParser.parse(t, WorkRemindInfo.class);
								if("1".equals(beaninfo.issuccess)){
									// count is the server's total for this view; a non-numeric
									// value throws and ends in the catch as a network error, and
									// zero shows the empty screen even on a later page.
									int count = Integer.parseInt(beaninfo.count);
									if(count>0){
										List<WorkRemindInfo.MsgSequeueList> list;
										if(deal == 0){
											list = beaninfo.msgsequeuelists;
										}else{
											list = beaninfo.OverSequeueLists;
										}
										// Page 1 replaces the held rows and later pages append, so
										// a refresh does not duplicate items.
										if(page == 1){
											untreatedList.clear();
										}
										untreatedList.addAll(list);
										adapter.notifyDataSetChanged();
										pagesuccess();
										onLoad();
										// Example: with count 45 and pagesize 20, there are 20
										// rows after page 1 and 40 after page 2, so isEnd stays
										// true; once page 3 brings the total to 45 it becomes
										// false.
										if (count > untreatedList.size()) {
											isEnd = true;
										} else {
											isEnd = false;
										}
										flag = false;			
									}else{
										isEnd = false;
										noDate();
									}
								}else{
									// An issuccess other than "1" and any parse exception both
									// show the reload screen.
									netError();
								}
							} catch (Exception e) {
								netError();
							}
						}else{
							netError();
						}
					}
				},true);
	}
	
	
	private void setListener() {
		xList.setXListViewListener(this);
		xList.setPullRefreshEnable(true);
		xList.setPullLoadEnable(true);
		xList.setPullLoadEnable(true);
		clickReloadLayer.setOnClickListener(this);
		baseLayout.ll_header_right.setOnClickListener(this);
		xList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// List positions are one higher than indexes in untreatedList, so position 1 opens
				// the first row.
				WorkRemindInfo.MsgSequeueList jump_bean = untreatedList.get(position - 1);
				// Type 1 opens the to-do detail screen; type 2 opens the follow-up node screen and
				// passes dealId "0" or "1" to match the current view.
				if ("1".equals(jump_bean.WarnType)) {
					intent = new Intent(WorkRemindActivity.this,WorkRemindDetailsActivity.class);
				} else if ("2".equals(jump_bean.WarnType)) {
					intent = new Intent(WorkRemindActivity.this,FollowWorkNodeActivity.class);
					if(deal == 0){
						intent.putExtra("dealId", "0");
					}else{
						intent.putExtra("dealId", "1");
					}
				}
				if(intent == null)
					return;
				// The target screen receives the reminder's SourceId as the sourceid extra.
				intent.putExtra("sourceid", jump_bean.SourceId);
				startActivity(intent);
			}
		});
		baseLayout.ll_header_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back runs goBack, which finishes the activity, and then the base class still handles
			// the key.
			goBack();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void goBack() {
		// When opened from a notification, MainActivity is started with clear-top, single-top and
		// new-task flags so that leaving returns there; the flag is cleared first so a second call
		// does not start it again.
		if(isFromNotifc){
			isFromNotifc = false;
			Intent openintent = new Intent(this, MainActivity.class);
			openintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			openintent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			openintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(openintent);
		}
		finish();
	}
	
	@Override
	public void onRefresh() {
		// Pull-to-refresh reloads page 1 without the loading screen once flag is false.
		page = 1;
		getDate1(deal);
	}
	
	@Override
	public void onLoadMore() {
		// When isEnd is false, this stops the list's loading indicators and shows a no-more-data
		// toast instead of requesting.
		if(isEnd){
			flag = false;
			page ++;
			getDate1(deal);
		}else{
			onLoad();
			ToastUtils2.showToast(WorkRemindActivity.this, "暂无更多数据");
		}
	}
	
	protected void onPageReload() {
		// Reload from the error screen shows the loading screen again and restarts at page 1.
		flag = true;
		page = 1;
		getDate1(deal);
	}
	
	private void onLoad() {
		xList.stopRefresh();
		xList.stopLoadMore();
	}
	
	//数据加载前显示的界面
	protected void pagebefore(){
		xList.setVisibility(View.GONE);
		rl_false.setVisibility(View.VISIBLE);
		clickReloadLayer.setVisibility(View.GONE);
		rl_none.setVisibility(View.GONE);
		progress.setVisibility(View.VISIBLE);
	}
	
	//网络异常显示的界面
	protected void netError(){
		xList.setVisibility(View.GONE);
		rl_false.setVisibility(View.VISIBLE);
		clickReloadLayer.setVisibility(View.VISIBLE);
		rl_none.setVisibility(View.GONE);
		progress.setVisibility(View.GONE);
	}
	
	//数据为空时显示的界面
	protected void noDate(){
		xList.setVisibility(View.GONE);
		rl_false.setVisibility(View.GONE);
		rl_none.setVisibility(View.VISIBLE);
		progress.setVisibility(View.GONE);
		clickReloadLayer.setVisibility(View.GONE);
	}
	
	//数据加载成功的界面
	protected void pagesuccess(){
		xList.setVisibility(View.VISIBLE);
		rl_false.setVisibility(View.GONE);
		rl_none.setVisibility(View.GONE);
		progress.setVisibility(View.GONE);
		clickReloadLayer.setVisibility(View.GONE);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.clickReloadLayer:
			// 错误页面点击重新加载
			onPageReload();
			break;
		case R.id.ll_header_right:
			// Switches between unhandled and handled, restarts at page 1 with the loading screen,
			// and labels the button with the name of the other view.
			deal = deal==0?1:0;
			flag = true;
			page = 1;
			if(deal == 0){
				setRight1("已处理");
			}else{
				setRight1("未处理");
			}
			getDate1(deal);
			break;
		}
	}
	
	/**
	 * Binds untreatedList rows to work_remind_item views, reusing recycled row views through a
	 * ViewHolder kept in the view tag.
	 */
	class MyAdapter extends BaseAdapter{
		private LayoutInflater inflater;
		
		public MyAdapter() {
			this.inflater = LayoutInflater.from(WorkRemindActivity.this);
		}
		@Override
		public int getCount() {
			return untreatedList.size();
		}

		@Override
		public Object getItem(int position) {
			return untreatedList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(convertView == null){
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.work_remind_item, null);
				holder.iv_img = (ImageView) convertView.findViewById(R.id.iv_img);
				holder.tv_remind = (TextView) convertView.findViewById(R.id.tv_remind);
				holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
				holder.tv_gongdi_name = (TextView) convertView.findViewById(R.id.tv_gongdi_name);
				holder.tv_jiedian_name = (TextView) convertView.findViewById(R.id.tv_jiedian_name);
				holder.tv_add_action = (TextView) convertView.findViewById(R.id.tv_add_action);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			if(untreatedList!=null){
				bean = untreatedList.get(position);
				// Icon and title follow WarnType: 1 is a to-do reminder and 2 a follow-up
				// reminder.
				if("1".equals(bean.WarnType)){
					holder.iv_img.setImageResource(R.drawable.work_daiban);
					holder.tv_remind.setText("待办提醒");
				}else if("2".equals(bean.WarnType)){
					holder.iv_img.setImageResource(R.drawable.work_genjin);
					holder.tv_remind.setText("跟进提醒");
				}
				holder.tv_time.setText(StringUtils.formatDateTime(bean.PlanSendTime));
				holder.tv_gongdi_name.setText(bean.ConstructionName);
				holder.tv_jiedian_name.setText(bean.StateName);
				// In the handled view the action label shows the outcome from WorkStatus, with 1
				// meaning completed and 0 cancelled; in the unhandled view it always invites
				// adding an action.
				if(deal == 1){
					if("1".equals(bean.WorkStatus)){
						holder.tv_add_action.setText("已完成");
					}else if("0".equals(bean.WorkStatus)){
						holder.tv_add_action.setText("已取消");
					} 
				}else{
					holder.tv_add_action.setText("添加操作");
					} 
				}
			return convertView;
		}
		private class ViewHolder{
			private ImageView iv_img;
			private TextView tv_remind;
			private TextView tv_time;
			private TextView tv_gongdi_name;
			private TextView tv_jiedian_name;
			private TextView tv_add_action;
		}
	}
}
