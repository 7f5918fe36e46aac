/*
 * Shows a paged list of work reminders fetched from the server, switchable between an unhandled
 * list (dealType 0) and a handled list (dealType 1) with the header's right button. Every resume
 * resets to page 1 and posts a delayed handler message that calls loadData; pull-to-refresh,
 * load-more, the reload layer and the toggle also call loadData. Its callback replaces or extends
 * remindList and switches the screen between loading, error, empty and content states. The fields
 * pageIndex, dealType, hasMore and needRefresh are shared by all these paths. Tapping a row opens
 * a detail screen chosen by the item's WarnType.
 */
package com.solvivo.home.activity;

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

import com.solvivo.home.R;
import com.solvivo.home.entity.WorkRemindInfo;
import com.solvivo.home.manager.ChatNotificationDbData;
import com.solvivo.home.net.JsonParser;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.home.utils.ToastUtils;
import com.solvivo.home.widget.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * 工作提醒页面 功能：显示工作提醒列表
 */
public class WorkRemindActivity extends BaseActivity implements View.OnClickListener, XListView.OnXListViewListener{

	@ViewInject(id=R.id.xList)
	private XListView listView ;
	@ViewInject(id=R.id.rl_none)
	private RelativeLayout emptyLayout;
	@ViewInject(id=R.id.rl_false)
	private RelativeLayout errorLayout;//加载失败layout
	@ViewInject(id=R.id.clickReloadLayer)
	private LinearLayout clickReloadLayout;//错误点击刷新layout
	@ViewInject(id=R.id.progress)
	private ProgressBar progressBar;
	
	/**
	 * Scratch reference reassigned on each getView call, so it holds the last row bound, not a
	 * selected item.
	 */
	private WorkRemindInfo.MsgSequeueList currentItem;
	private RemindAdapter adapter;
	private Intent jumpIntent;
	private boolean fromHomeRefresh;//是否通过刷新首页工作提醒的action打开，返回时需回到MainActivity
	private ArrayList<WorkRemindInfo.MsgSequeueList> remindList = new ArrayList<WorkRemindInfo.MsgSequeueList>();
	/**
	 * One-based page number sent as "Page"; refresh, reload, the toggle and onResume set it to 1,
	 * and only onLoadMore increments it.
	 */
	private int pageIndex = 1;
	private int pageSize = 20;
	/**
	 * Set by comparing the server's count with the accumulated list size: with count 45, it is
	 * true after page 1 (20 items) and false once 45 items are held.
	 */
	private boolean hasMore = false;
	/**
	 * While true, loadStart hides the list behind the progress view; it is cleared after a
	 * successful non-empty load and by onLoadMore, so paging keeps the list visible.
	 */
	private boolean needRefresh = true;
	/**
	 * Selects the server method, which response array is read, the row action text and the dealId
	 * extra passed to FollowWorkNodeActivity.
	 */
	private int dealType = 0;//未处理
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Repeats the onCreate steps for an intent delivered to the existing instance, so the
		// home-refresh flag and the notification marking apply again.
		if("com.solvivo.intent.workremind.refresh.home".equals(intent.getAction())){
			fromHomeRefresh = true;
		}
		ChatNotificationDbData cndd = new ChatNotificationDbData(this);
		// Marks the logged-in user's work-alert notifications as deleted in the local notification
		// store once the page is shown.
		cndd.markNotifyDeleted(ChatNotificationDbData.NotifyTypeEnum.zxb_workAlert, app.getUserInfo().soufunid,1);
		setupListeners();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.work_remind);
		setHeaderTitle("工作提醒");
		setLeft1("返回");
		setRight1("已处理");
		if("com.solvivo.intent.workremind.refresh.home".equals(getIntent().getAction())){
			fromHomeRefresh = true;
		}
		ChatNotificationDbData cndd = new ChatNotificationDbData(this);
		cndd.markNotifyDeleted(ChatNotificationDbData.NotifyTypeEnum.zxb_workAlert, app.getUserInfo().soufunid,1);
		setupListeners();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Intent intent = new Intent(this,LoginActivity.class);
		if(!app.getLoginManager().isLoggedIn()){
			startActivity(intent);
			finish();
		}
		// needRefresh is true until the first successful non-empty load, so the progress view
		// shows during the one-second wait before the posted load.
		if(needRefresh){
			loadStart();
		}
		// The first load is posted through the handler with a one-second delay rather than made
		// directly. It is posted on every resume, so returning from a detail page reloads the
		// list from page 1.
		pageIndex = 1;
		handler.sendEmptyMessageDelayed(1, 1000);
		// A new adapter is bound on each resume; it reads remindList directly, so it needs no data
		// of its own.
		adapter = new RemindAdapter();
		listView.setAdapter(adapter);
	};

	/**
	 * 加载消息提醒数据
	 */
	private void loadData(final int deal) {
		HashMap<String, String> map_par = new HashMap<String, String>();
		map_par.put("Page", String.valueOf(pageIndex));
		map_par.put("pageSize", String.valueOf(pageSize));
		Map<String, String> map = new HashMap<String, String>();
		map.put("messagename", "GetHandler");
		map.put("parameter", StringUtils.toJson(map_par));
		// deal 0 requests the unhandled list, any other value the handled list.
		String method;
		if(deal==0){
			method = "MsgSequeueList";
		}else{
			method ="OverSequeueList";
		}
		// deal is captured as final so the callback can compare it with dealType when the response
		// arrives.
		http.request(buildRequestParams("3.7.0",method,map_par),
				new AjaxCallBack() {
					@Override
					public void onSuccess(Object result) {
						handleResult((String) result);
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						showError();
					}

					@Override
					public void onStart() {
						super.onStart();
						// Only a first load, reload or toggle swaps the list for the progress
						// view; refresh and load-more after a successful load keep the list shown.
						if(needRefresh){
							loadStart();
						}
					}

					public void handleResult(String t) {
						super.onSuccess(t);
						// Drops a response for a list no longer selected: a request for 0 is sent,
						// the user toggles to 1, and the late reply for 0 is ignored.
						if(deal!=dealType)
							return;
						if(!StringUtils.isNullOrEmpty(t)){
							WorkRemindInfo beaninfo = null;
							try {
								beaninfo = JsonParser.parse(t,WorkRemindInfo.class);
								if("1".equals(beaninfo.issuccess)){
									// A non-numeric count throws here and is handled by the catch
									// below as an error.
									int count = Integer.parseInt(beaninfo.count);
									if(count>0){
										List<WorkRemindInfo.MsgSequeueList> list;
										if(deal==0){
											list = beaninfo.msgsequeuelists;
										}else{
											list = beaninfo.OverSequeueLists;
										}
										// Page 1 replaces the held items; later pages are
										// appended.
										if(pageIndex ==1){
											remindList.clear();
										}
										remindList.addAll(list);
										adapter.notifyDataSetChanged();
										showContent();
										stopLoading();
										// count is treated as the total across pages, so more
										// exist while fewer items than count are held.
										if(count>remindList.size()){
											hasMore = true;
										}else{
											hasMore = false;
										}
										needRefresh = false;
									}else{
										hasMore = false;
										loadDataEmpty();
									}
								}else{
									showError();
								}
							} catch (Exception e) {
								showError();
							}
						}else{
							showError();
						}
						
					}
				}, true);
	}

	private void setupListeners(){
		listView.setXListViewListener(this);
		// Enables both pull-to-refresh (onRefresh) and pull-up load-more (onLoadMore).
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(true);
		listView.setPullLoadEnable(true);
		clickReloadLayout.setOnClickListener(this);
		baseLayout.ll_header_right.setOnClickListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 列表带有下拉刷新头部，位置需减一
				WorkRemindInfo.MsgSequeueList jump_bean = remindList.get(position-1);
				// WarnType "1" opens RemindDetailsActivity; "2" opens FollowWorkNodeActivity with
				// dealId matching the current list.
				if("1".equals(jump_bean.WarnType)){
					jumpIntent = new Intent(WorkRemindActivity.this,RemindDetailsActivity.class);
				}else if("2".equals(jump_bean.WarnType)){
					jumpIntent = new Intent(WorkRemindActivity.this,FollowWorkNodeActivity.class);
					if(dealType==0){
						jumpIntent.putExtra("dealId", "0");
					}else{
						jumpIntent.putExtra("dealId", "1");
					}
				}
				if(jumpIntent==null)
					return;
				// The detail screen identifies the reminder by its SourceId.
				jumpIntent.putExtra("sourceid", jump_bean.SourceId);
				startActivity(jumpIntent);
			}
		});
		baseLayout.ll_header_left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				exitPage();
				
			}
		});
		
	}
	
	@Override
	public boolean onKeyDown (int keyCode, KeyEvent event){
		// exitPage already finishes the activity; the key event is still passed to super.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			exitPage();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void exitPage(){
		// Only when opened through the home refresh action, MainActivity is brought forward with
		// the activities above it cleared; the flag is reset first so this happens at most once
		// per opening.
		if(fromHomeRefresh){
			fromHomeRefresh=false;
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
		// needRefresh is left unchanged, so after a successful load the list stays visible while
		// page 1 reloads.
		pageIndex = 1;
		loadData(dealType);
	}
	
	@Override
	public void onLoadMore() {
		if(hasMore){
			// pageIndex is advanced before the request, and the callback appends because it is no
			// longer 1.
			needRefresh = false;
			pageIndex++;
			loadData(dealType);
		}else{
			stopLoading();
			ToastUtils.show(WorkRemindActivity.this, "暂无更多数据");
		}
	}

	/**
	 * 重新加载
	 */
	protected void reload() {
		// Called from the error layer's reload tap; it forces the progress view and restarts from
		// page 1.
		needRefresh = true;
		pageIndex = 1;
		loadData(dealType);
	}

	/**
	 * 停止刷新和加载更多
	 */
	private void stopLoading(){
		listView.stopRefresh();
		listView.stopLoadMore();
	}
	
	/**
	 * 显示正在加载
	 */
	protected void loadStart(){
		listView.setVisibility(View.GONE);
		// errorLayout stays visible with its reload layer hidden while the progress bar shows.
		errorLayout.setVisibility(View.VISIBLE);
		clickReloadLayout.setVisibility(View.GONE);
		emptyLayout.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 显示重新加载
	 */
	protected void showError(){
		listView.setVisibility(View.GONE);
		errorLayout.setVisibility(View.VISIBLE);
		clickReloadLayout.setVisibility(View.VISIBLE);
		emptyLayout.setVisibility(View.GONE);
		progressBar.setVisibility(View.GONE);
	}
	
	/**
	 * 显示空
	 */
	protected void loadDataEmpty(){
		listView.setVisibility(View.GONE);
		errorLayout.setVisibility(View.GONE);
		emptyLayout.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
		clickReloadLayout.setVisibility(View.GONE);
	}
	
	/**
	 * 显示正常信息
	 */
	protected void showContent(){
		listView.setVisibility(View.VISIBLE);
		errorLayout.setVisibility(View.GONE);
		emptyLayout.setVisibility(View.GONE);
		progressBar.setVisibility(View.GONE);
		clickReloadLayout.setVisibility(View.GONE);
	}

	/**
	 * Message 1, posted from onResume with a 1000 ms delay, loads the currently selected list.
	 */
	final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
                switch (msg.what) {
                case 1:
                        loadData(dealType);
                        break;
                }
                super.handleMessage(msg);
        }
	};

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.ll_header_right:
			// Flips between the two lists and restarts at page 1 with the progress view; the
			// button label then names the other list.
			dealType = dealType==0?1:0;
			needRefresh =true;
			pageIndex = 1;
			if(dealType==0){
				setRight1("已处理");
			}else{
				setRight1("未处理");
			}
			loadData(dealType);
			break;
		case R.id.clickReloadLayer:
			reload();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 自定义adapter
	 */
	class RemindAdapter extends BaseAdapter{
		private LayoutInflater inflater;
		
		public RemindAdapter() {
			inflater = LayoutInflater.from(WorkRemindActivity.this);
		}

		@Override
		public int getCount() {
			return remindList.size();
		}

		@Override
		public Object getItem(int position) {
			return remindList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are just positions in remindList.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.work_remind_item, null);
				holder.icon = (ImageView) convertView.findViewById(R.id.iv_img);
				holder.remindText = (TextView) convertView.findViewById(R.id.tv_remind);
				holder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
				holder.constructionText = (TextView) convertView.findViewById(R.id.tv_gongdi_name);
				holder.stateText = (TextView) convertView.findViewById(R.id.tv_jiedian_name);
				holder.actionText = (TextView) convertView.findViewById(R.id.tv_add_action);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if(remindList!=null){
				currentItem = remindList.get(position);
				if("1".equals(currentItem.WarnType)){
					holder.icon.setImageResource(R.drawable.work_daiban);
					holder.remindText.setText("待办提醒");
				}else if("2".equals(currentItem.WarnType)){
					holder.icon.setImageResource(R.drawable.work_genjin);
					holder.remindText.setText("跟进提醒");
				}
				holder.timeText.setText(StringUtils.formatTime(currentItem.PlanSendTime));
				holder.constructionText.setText(currentItem.ConstructionName);
				holder.stateText.setText(currentItem.StateName);
				// In the handled list, WorkStatus "1" shows completed and "0" shows cancelled; the
				// unhandled list always shows the add-action label.
				if(dealType==1){
					if("1".equals(currentItem.WorkStatus)){
						holder.actionText.setText("已完成");
					}else if("0".equals(currentItem.WorkStatus)){
						holder.actionText.setText("已取消");
					}
				}else{
					holder.actionText.setText("添加操作");
				}
			}
			
			return convertView;
		}
		
		private class ViewHolder{
			private ImageView icon;
			private TextView remindText;
			private TextView timeText;
			private TextView constructionText;
			private TextView stateText;
			private TextView actionText;
		}
	}
	
}
