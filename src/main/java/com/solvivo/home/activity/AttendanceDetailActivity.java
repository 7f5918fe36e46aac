/*
 * Shows one supervisor's attendance detail, identified by the "supervisorsoufunid" intent extra.
 * Each time the screen resumes, AttendanceAsyTask sends a "SignDetail" request through AgentApi
 * off the main thread. It parses the XML reply into a summary bean (mResult) and two lists: work
 * sites (list) and group leaders (mlist). The two adapters read those fields whenever they draw,
 * so onPostExecute swaps the fields first and then notifies the adapters. Four page-state methods
 * switch visibility between the scroll content, a progress spinner, a tappable retry area and an
 * empty view. Tapping a site opens WorkSiteSignActivity; the phone icon and each leader's number
 * dial out.
 */
package com.solvivo.home.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solvivo.home.R;
import com.solvivo.home.entity.AttendanceDetailInfo;
import com.solvivo.home.entity.AttendanceDetailItemInfo;
import com.solvivo.home.entity.GroupLeaderInfo;
import com.solvivo.home.net.AgentApi;
import com.solvivo.home.net.XmlParserManager;
import com.pelmetro.homecloud.utils.IntentUtils;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.home.utils.UtilsLog;
import com.solvivo.home.utils.analytics.Analytics;
import com.pelmetro.homecloud.view.HorizontalListView;
import com.pelmetro.homecloud.view.ListViewInScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AttendanceDetailActivity extends BaseActivity {

	private ListViewInScrollView listView;
	/**
	 * supervisorsoufunid comes from the launching intent and is sent with every request; phoneNum
	 * stays null until a response reaches the line that copies supervisormobile.
	 */
	private String supervisorsoufunid,phoneNum;
	private ImageView img_tx,img_call;
	private TextView attendance_name,attendance_gd,attendance_sf,attendance_fzr,attendance_null,attendance_all,attendance_day
	                  ,attendance_gd_num,attendance_frz_name;
	private List<AttendanceDetailItemInfo> list;
	private List<GroupLeaderInfo> mlist;
	private GroupleaderAdapter ladaAdapter;
	private HorizontalListView HlistView;
	private AttendanceListAdapter adapter;
	private RelativeLayout rank_rl_constructionorder,rank_rl_orderContainer;
	private LinearLayout rank_ll_orderclick;
	private ProgressBar rank_progress;
	private ScrollView sv;
	/**
	 * Starts false; the first successful parse scrolls the page to the top and sets it true, so
	 * later reloads keep the user's scroll position.
	 */
	private boolean isFrist;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.attendance_detail);
		setLeft1("返回");
		// initData looks up views in the layout set by setView, so it must run after it;
		// initListener and the setAdapter calls use the fields initData assigns, so they must run
		// after initData.
		initData();
		initListener();
		// Both adapters read list and mlist, which initData has already set to empty lists, so the
		// lists draw zero rows until the first load.
		adapter = new AttendanceListAdapter(this);
		HlistView.setAdapter(adapter);
		ladaAdapter = new GroupleaderAdapter(this);
		listView.setAdapter(ladaAdapter);
		listView.setDivider(null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, not only on create, so returning from WorkSiteSignActivity reloads
		// the counts.
		new AttendanceAsyTask().execute();
	}

	private void initListener() {
		img_call.setOnClickListener(this);
		rank_rl_orderContainer.setOnClickListener(this);
		HlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Analytics.AnalyticsTracker.trackEvent(
						UtilsLog.APPNAME + "-" + UtilsLog.version + "-出勤管理-个人出勤详情页"
						, "点击"
						, "选择签到工地");
				Intent intent = new Intent(AttendanceDetailActivity.this,WorkSiteSignActivity.class);
				// position indexes the current list field, which is the list the horizontal
				// adapter drew from after its last notify.
				intent.putExtra("orderid",list.get(position).orderid);
				intent.putExtra("supervisorsoufunid",supervisorsoufunid);
				intent.putExtra("pic",list.get(position).pic);
				intent.putExtra("estatename",list.get(position).estatename);
				intent.putExtra("statename",list.get(position).statename);
				// signallcount comes from the last parsed summary and is passed on unchanged.
				intent.putExtra("signallcount", mResult.signallcount);
				startActivity(intent);
			}
		});
	}

	private void initData() {
		supervisorsoufunid = getIntent().getStringExtra("supervisorsoufunid");
		//页面控件
		sv = (ScrollView) findViewById(R.id.sv);
		HlistView = (HorizontalListView) findViewById(R.id.attendance_list);
		listView = (ListViewInScrollView) findViewById(R.id.listView);
		img_tx = (ImageView) findViewById(R.id.attendance_img);
		img_call = (ImageView) findViewById(R.id.attendance_call);
		attendance_name = (TextView) findViewById(R.id.attendance_name);
		attendance_gd = (TextView) findViewById(R.id.attendance_gd);
		attendance_sf = (TextView) findViewById(R.id.attendance_sf);
		attendance_fzr = (TextView) findViewById(R.id.attendance_fzr);
		attendance_null = (TextView) findViewById(R.id.attendance_null);
		attendance_all = (TextView) findViewById(R.id.attendance_all);
		attendance_day = (TextView) findViewById(R.id.attendance_day);
		attendance_gd_num = (TextView) findViewById(R.id.attendance_gd_num);
		attendance_frz_name = (TextView) findViewById(R.id.attendance_frz_name);
		rank_rl_constructionorder = (RelativeLayout) findViewById(R.id.rank_rl_constructionorder);
		rank_rl_orderContainer = (RelativeLayout) findViewById(R.id.rank_rl_orderContainer);
		rank_ll_orderclick = (LinearLayout) findViewById(R.id.rank_ll_orderclick);
		rank_progress = (ProgressBar) findViewById(R.id.rank_progress);
		list = new ArrayList<AttendanceDetailItemInfo>();
		mlist = new ArrayList<GroupLeaderInfo>();
		
	}

	/*
	 * 横向listView事件拦截
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The call returns true when any view in the window consumed the event. When the touch is
		// also inside the horizontal list, it asks its parents, including the ScrollView, not to
		// take over the gesture, so sideways swipes stay with the list.
		boolean ret =  super.dispatchTouchEvent(ev);
		int[] loc = new int[2];
		HlistView.getLocationOnScreen(loc);
		// x and y are the touch point relative to the list's top-left corner. Example: with the
		// list at screen (0, 400) and size 720x200, rawY 450 gives y = 50, which is inside; rawY
		// 650 gives y = 250, which is not below 200, so it is outside.
		float x = ev.getRawX() - loc[0], y = ev.getRawY() - loc[1];
		if (ret && HlistView.isShown() && x >= 0 && y >= 0 && x < HlistView.getWidth() && y < HlistView.getHeight()) HlistView.requestDisallowInterceptTouchEvent(true);
		return ret;
	}
	
	/**
	 * Shows the retry container with only the spinner inside it, and leaves the scroll view's
	 * visibility unchanged.
	 */
	private void setReloadView(){
		rank_rl_constructionorder.setVisibility(View.GONE);
		rank_ll_orderclick.setVisibility(View.GONE);
		rank_rl_orderContainer.setVisibility(View.VISIBLE);
		rank_progress.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Loading state: hides the content and shows the spinner inside the retry container.
	 */
	protected void onPageLoadBefore() {
		sv.setVisibility(View.GONE);
		rank_rl_constructionorder.setVisibility(View.GONE);
		rank_ll_orderclick.setVisibility(View.GONE);
		rank_progress.setVisibility(View.VISIBLE);
		rank_rl_orderContainer.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Success state: only the scroll content is visible.
	 */
	protected void onPageLoadSuccess() {
		sv.setVisibility(View.VISIBLE);
		rank_rl_constructionorder.setVisibility(View.GONE);
		rank_ll_orderclick.setVisibility(View.GONE);
		rank_rl_orderContainer.setVisibility(View.GONE);
		rank_progress.setVisibility(View.GONE);
	}
	
	/**
	 * Error state: shows the retry container with its prompt. Its click handler reruns the
	 * request.
	 */
	protected void onPageLoadError() {
		sv.setVisibility(View.GONE);
		rank_rl_constructionorder.setVisibility(View.GONE);
		rank_rl_orderContainer.setVisibility(View.VISIBLE);
		rank_ll_orderclick.setVisibility(View.VISIBLE);
		rank_progress.setVisibility(View.GONE);
	}
	
	/**
	 * Empty state: only rank_rl_constructionorder is shown.
	 */
	protected void onPageLoadNull() {
		sv.setVisibility(View.GONE);
		rank_rl_constructionorder.setVisibility(View.VISIBLE);
		rank_rl_orderContainer.setVisibility(View.GONE);
		rank_ll_orderclick.setVisibility(View.GONE);
		rank_progress.setVisibility(View.GONE);
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.rank_rl_orderContainer: 
			// Starts a fresh task; an AsyncTask instance can be executed only once, so each reload
			// needs a new one.
			new AttendanceAsyTask().execute();
			break;
		case R.id.attendance_call: //拨打电话
			Analytics.AnalyticsTracker.trackEvent(
					UtilsLog.APPNAME + "-" + UtilsLog.version + "-出勤管理-个人出勤详情页"
					, "点击"
					, "电话图标");
			IntentUtils.dialPhone(this, phoneNum);
			break;

		default:
			break;
		}

	}

	/**
	 * Null until a response parses with a "root" element. The site click handler reads
	 * signallcount from it.
	 */
	private AttendanceDetailInfo mResult = null;
	
	/**
	 * Takes no parameters. It reads supervisorsoufunid from the activity, and the step methods
	 * other than doInBackground run on the main thread and touch views.
	 */
	class AttendanceAsyTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			onPageLoadBefore();
		}
		@Override
		protected String doInBackground(String... params) {
			// The request consists of the message name and the supervisor id.
			Map<String, String> map = new HashMap<String, String>();
			map.put("messagename", "SignDetail");
			map.put("soufunid", supervisorsoufunid);
			String string = null;
			// Any exception leaves string null, which onPostExecute treats like an empty reply and
			// answers with the error state.
			try {
				string = AgentApi.getString(map);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return string;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(!StringUtils.isNullOrEmpty(result)){
				try {
					mResult  = XmlParserManager.getBean(result, "root",AttendanceDetailInfo.class);
					// getBeanList returns a new list object, so this replaces the field the
					// adapters read instead of refilling it. getCount in both adapters calls
					// size() on the field with no null check, so a null result is replaced by an
					// empty list.
					List<AttendanceDetailItemInfo> items = XmlParserManager.getBeanList(result, "item", AttendanceDetailItemInfo.class);
					list = items != null ? items : new ArrayList<AttendanceDetailItemInfo>();
					List<GroupLeaderInfo> leaders = XmlParserManager.getBeanList(result, "groupleaderinfo", GroupLeaderInfo.class);
					mlist = leaders != null ? leaders : new ArrayList<GroupLeaderInfo>();
					// The leader list is notified before mResult is checked, so it reflects the
					// new mlist even when the page then goes to the error state.
					ladaAdapter.notifyDataSetChanged();
					if(!isFrist){
						sv.smoothScrollTo(0, 0);
						isFrist=true;
					}
					if(mResult!=null){
						setTitle(mResult.supervisortruename);
						ImageLoader.getInstance().displayImage(mResult.logo, img_tx);
						// items is the raw parse result, so this tests whether the parser returned
						// null, not the empty list that replaced it in the field.
						if(items!=null ){
							HlistView.setVisibility(View.VISIBLE);
							// Example: three parsed sites give "共 3 个".
							attendance_gd_num.setText("共 "+list.size()+" 个");
							adapter.notifyDataSetChanged();
						}else{
							HlistView.setVisibility(View.GONE);
						}
						// Blank text fields fall back to an empty value or a bare label rather
						// than leaving the previous load's text in place.
						if(!StringUtils.isNullOrEmpty(mResult.supervisortruename)){
							attendance_name.setText(mResult.supervisortruename);
						}else{
							attendance_name.setText("");
						}
						attendance_gd.setText("工地数量：" + mResult.gongdicount);
						if(!StringUtils.isNullOrEmpty(mResult.groupname)){
							attendance_fzr.setText("团队：" + mResult.groupname);
						}else{
							attendance_fzr.setText("团队：");
						}
						attendance_null.setText("无效出勤记录：" + mResult.signnocount+"次");
						attendance_day.setText("今日出勤记录：" + mResult.signtodaycount + "次");
						if(!StringUtils.isNullOrEmpty(mResult.signallcount)){
							attendance_all.setText("累计出勤次数：" + mResult.signallcount + "次");
						}else{
							attendance_all.setText("");
						}
						
						// Saved for the phone icon handler in onClick.
						phoneNum = mResult.supervisormobile;
						
						onPageLoadSuccess();
					}else{
						// A reply without a "root" summary is treated as an error, even though the
						// lists were already replaced.
						onPageLoadError();
					}
				} catch (Exception e) {
					e.printStackTrace();
					onPageLoadError();
				}
			}else{
				onPageLoadError();
			}
		}
	}

	/**
	 * Adapter for the horizontal site list. Each row shows a site's picture, name and state from
	 * the outer list field. Because it reads the field on every call, a replaced field is seen
	 * after the next notify.
	 */
	class AttendanceListAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public AttendanceListAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(context);
		}

		private Context context;

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the id; no stable ids come from the data.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Recycled rows keep their looked-up child views in the tag, so findViewById runs only
			// when a row is first inflated.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.attendance_item, null);
				holder.attendance_item_img = (ImageView) convertView
						.findViewById(R.id.attendance_item_img);
				holder.attendance_item_name = (TextView) convertView
						.findViewById(R.id.attendance_item_name);
				holder.attendance_item_state = (TextView) convertView
						.findViewById(R.id.attendance_item_state);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The picture is requested on every bind, so a recycled row gets the image for its new
			// position.
			ImageLoader.getInstance().displayImage(list.get(position).pic, holder.attendance_item_img);
			holder.attendance_item_name.setText(list.get(position).estatename);
			holder.attendance_item_state.setText(list.get(position).statename);
			return convertView;
		}

		class ViewHolder {
			ImageView attendance_item_img;
			TextView attendance_item_name, attendance_item_state;
		}
	}

	/**
	 * Adapter for the vertical group-leader list. Each row shows a leader's name and mobile
	 * number.
	 */
	class GroupleaderAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public GroupleaderAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(context);
		}

		private Context context;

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

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.groupleader, null);
				holder.groupleadername = (TextView) convertView
						.findViewById(R.id.name);
				holder.groupleadermobile = (TextView) convertView.findViewById(R.id.phone);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if(mlist!=null){
				holder.groupleadername.setText(mlist.get(position).groupleadername);
				holder.groupleadermobile.setText(mlist.get(position).groupleadermobile);
				// A new listener is set on each bind, so a recycled row dials for its current
				// position. The number is read from mlist when the tap happens, not when the row
				// was bound.
				holder.groupleadermobile.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						IntentUtils.dialPhone(AttendanceDetailActivity.this, mlist.get(position).groupleadermobile);
					}
				});
			}
			return convertView;
		}

		class ViewHolder {
			TextView groupleadername, groupleadermobile;
		}
	}

}
