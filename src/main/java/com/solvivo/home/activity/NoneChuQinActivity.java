/*
 * Shows the "无效出勤记录" (invalid attendance) list for one date and city, fetched page by page from
 * the server with messagename SignVallidList. onCreate binds the adapter to the shared list and
 * calls networkRequest. Each response is parsed into query and handed to handler, which appends
 * rows (what 0) or replaces them (what 1) before notifying the adapter. Pull-to-refresh,
 * load-more, retry and date picking set flag, firstNetwork, refreshTag, dateStr and curPage before
 * each networkRequest call. Expanded rows are kept as position strings in numLIst, which both the
 * activity and the adapter read and clear.
 */
package com.solvivo.home.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solvivo.home.R;
import com.solvivo.home.entity.NoneChuQinBean;
import com.solvivo.jc.entity.QueryResult;
import com.solvivo.home.net.XmlParserManager;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.home.utils.Utils;
import com.solvivo.home.utils.UtilsLog;
import com.solvivo.home.utils.analytics.Analytics;
import com.solvivo.home.widget.XListView;
import com.solvivo.home.widget.XListView.IXListViewListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * Acts as the XListView's refresh/load-more listener, the click listener for the header and error
 * views, and the adapter's receiver for the call button in each row.
 */
public class NoneChuQinActivity extends BaseActivity implements IXListViewListener, OnClickListener,AdpterOnItemClick{
	@ViewInject(id = R.id.xlv_nullchuqin)
	XListView xlv_nullchuqin;
	@ViewInject(id=R.id.tv_recordcount)
	TextView tv_recordcount;
	@ViewInject(id=R.id.ll_usertype_all)
	LinearLayout ll_usertype_all;
	@ViewInject(id=R.id.ll_nonechuqin_today)
	LinearLayout ll_nonechuqin_today;//今天时间按钮
	@ViewInject(id=R.id.tv_nonechuqin_today)
	TextView tv_nonechuqin_today;//日期
	@ViewInject(id=R.id.rl_chuqin_null)
	RelativeLayout rl_chuqin_null;//无数据显示
	@ViewInject(id=R.id.tv_chuqin_null)
	TextView tv_chuqin_null;//显示没有无效数据库
	@ViewInject(id=R.id.rl_nonechuqin_false_error)
	RelativeLayout rl_nonechuqin_false_error;//加载失败使用
	@ViewInject(id=R.id.ll_nonechuqin_false_error)
	LinearLayout ll_chuqin_loading_error;//加载失败使用的具体
	@ViewInject(id=R.id.rl_nonechuqinlistview)
	RelativeLayout rl_nonechuqinlistview;//listview主体
	/**
	 * When true, the next request's onStart skips the loading dialog, because a pull-to-refresh
	 * already shows the list header; onStart sets it back to false each time.
	 */
	private boolean flag=false;
	private ChuQinAdapter adapter=null;
	/**
	 * The same list object is handed to ChuQinAdapter, so clearing or filling it here changes what
	 * the adapter shows once notifyDataSetChanged runs.
	 */
	private List<NoneChuQinBean> list=null;
	private List<NoneChuQinBean> handlerlist=null;
	/**
	 * Holds the most recent parsed response; onLoadMore reads its count as the total number of
	 * records on the server.
	 */
	private QueryResult<NoneChuQinBean> query=null;
	private int curPage=1;//xlistview用
	private int pagesize=20;//xlistview用
	private String city;//城市
	private int lastItem=0;
	/**
	 * Used as Message.what for handler: 0 appends the page to list, 1 replaces list with it.
	 */
	private int refresh=0;
	/**
	 * While true, the page sent is curPage; afterwards it is derived from how many rows list
	 * already holds.
	 */
	private boolean firstNetwork=true;
	/**
	 * Set by onRefresh so the matching response replaces the list instead of appending to it.
	 */
	private boolean refreshTag = false;
	/**
	 * Static, so a picked date outlives this activity instance; null or empty means today. The
	 * back key and the header/date clicks reset it to today.
	 */
	private static String dateStr=null;
	private boolean errorReload =false;
	private Dialog dialog;
	/**
	 * Positions of rows whose detail panel is expanded, stored as strings; it is cleared whenever
	 * the rows are reloaded so that old positions do not expand new rows.
	 */
	private ArrayList<String> numLIst=new ArrayList<String>();
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.null_chuqin);
		// Created once here; each request's onStart shows it unless flag is set, and success or
		// failure dismisses it.
		dialog = Utils.showProcessDialog(mContext, "正在加载...");
		setLeft1("返回");
		setTitle("无效出勤记录");
		tv_nonechuqin_today.setText(getToday());
		initListener();
		list=new ArrayList<NoneChuQinBean>();
		list.clear();
		adapter=new ChuQinAdapter(list);
		adapter.onListener(this);
		xlv_nullchuqin.setAdapter(adapter);
		// getStringExtra gives null when the caller passed no "cityname", and that value is then
		// sent as the cityname parameter.
		city=getIntent().getStringExtra("cityname");
		networkRequest();
	}
	// 获取当天日期
	private String getToday() {
		Date date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		return sdf.format(date);
	}
	/**
	 * Both pull gestures are enabled. Clicks on the filter area and the record count reach
	 * onClick, where this class's switch sends them to default and returns.
	 */
	private void initListener() {
		xlv_nullchuqin.setXListViewListener(this);
		xlv_nullchuqin.setPullLoadEnable(true);
		xlv_nullchuqin.setPullRefreshEnable(true);
		ll_usertype_all.setOnClickListener(this);
		ll_nonechuqin_today.setOnClickListener(this);
		tv_recordcount.setOnClickListener(this);
		ll_chuqin_loading_error.setOnClickListener(this);
	}
	@SuppressLint("SimpleDateFormat")
	protected void networkRequest() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("messagename", "SignVallidList");
		map.put("soufunid", mApp.getUserInfo().soufunid);
		map.put("searchtype", "0");
		map.put("email", mApp.getUserInfo().email);
		// The first request after start or onRefresh uses curPage (1) and then clears firstNetwork
		// so later calls page by list size.
		if (firstNetwork) {
			if (StringUtils.isNullOrEmpty(dateStr)) {
				map.put("date", getToday());
			}else {
				map.put("date",dateStr);
			}
			map.put("cityname", city);
			map.put("page",curPage+ "");
			map.put("pagesize", pagesize + "");
			firstNetwork = false;
		} else {
			if (StringUtils.isNullOrEmpty(dateStr)) {
				map.put("date", getToday());
			}else {
				map.put("date",dateStr);
			}
			// The next page follows from the rows already loaded, using the literal 20, which
			// equals pagesize: 20 rows give page 2, and 45 rows give 45/20 + 1 = 3.
			curPage = list.size() / 20 + 1;
			map.put("page",curPage+ "");
			map.put("cityname", city);
			map.put("pagesize", pagesize + "");
		}
		mHttpApi.get(map, new AjaxCallBack<String>(){
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				dialog.dismiss();
				onPageLoadFail();
				errorReload = false;
			}

			@Override
			public void onLoading(long count, long current) {
				super.onLoading(count, current);
			}

			@Override
			public void onStart() {
				// flag is cleared right after it is checked, so only the request started by
				// onRefresh runs without the dialog.
				if (!flag) {
					NoneChuQinActivity.this.dialog.show();
				}
				flag = false;
				super.onStart();
			}

			@Override
			public void onSuccess(final String t) {
				dialog.dismiss();
				super.onSuccess(t);
				try {
					// Parses the "item" elements into NoneChuQinBean objects. An issuccess other
					// than "1" is handled like a failure.
					query = XmlParserManager.getQueryResult(t, "item", NoneChuQinBean.class);
					if (query.issuccess.equals("1")) {
						tv_recordcount.setText("共有"+query.count+"条记录");
						handlerlist = new ArrayList<NoneChuQinBean>();
						// An empty page, including one reached by loading more, hides the list and
						// count and shows the "不存在无效出勤记录" layout. No message is sent, so list
						// keeps its rows.
						if (query.getList().size()==0) {
							rl_nonechuqinlistview.setVisibility(View.GONE);
							tv_recordcount.setVisibility(View.GONE);
							rl_chuqin_null.setVisibility(View.VISIBLE);
							rl_nonechuqin_false_error.setVisibility(View.GONE);
							ll_chuqin_loading_error.setVisibility(View.GONE);
							tv_chuqin_null.setText("不存在无效出勤记录");
						}else if(refreshTag){
							refresh=1;
							handlerlist =query.getList();
							Message msg = Message.obtain();
							msg.obj=handlerlist;
							msg.what=refresh;
							handler.sendMessage(msg);
							refreshTag = false;
						}else{
							refresh=0;
							handlerlist =query.getList();
							Message msg = Message.obtain();
							msg.obj=handlerlist;
							UtilsLog.i("info", "list.size() == "+list.size()+list.toString());
							msg.what=refresh;
							handler.sendMessage(msg);
						}
					}else{
						dialog.dismiss();
						onPageLoadFail();
						errorReload = false;
					}
				} catch (Exception e) {
					e.printStackTrace();
					onLoad();
					onPageLoadFail();
				}
			}
		});
	}
	/**
	 * Shows the list and the record count and hides the empty and error layouts; exceptions from
	 * the view calls are swallowed.
	 */
	private void onPageLoadSuccess() {
		try {
			rl_chuqin_null.setVisibility(View.GONE);
			rl_nonechuqin_false_error.setVisibility(View.GONE);
			ll_chuqin_loading_error.setVisibility(View.GONE);
			rl_nonechuqinlistview.setVisibility(View.VISIBLE);
			tv_recordcount.setVisibility(View.VISIBLE);
		} catch (Exception e) {
		}
	}

	/**
	 * Shows the error container together with its tappable retry area and hides the list, count
	 * and empty layout.
	 */
	private void onPageLoadFail() {
		try {
			rl_chuqin_null.setVisibility(View.GONE);
			rl_nonechuqinlistview.setVisibility(View.GONE);
			tv_recordcount.setVisibility(View.GONE);
			rl_nonechuqin_false_error.setVisibility(View.VISIBLE);
			ll_chuqin_loading_error.setVisibility(View.VISIBLE);
		} catch (Exception e) {
		}

	}

	/**
	 * Used while a retry is running: the error container stays visible, but its retry area is
	 * hidden so it cannot be tapped again until the result arrives.
	 */
	private void onErrorPageLoading() {
		try {
			rl_chuqin_null.setVisibility(View.GONE);
			rl_nonechuqinlistview.setVisibility(View.GONE);
			tv_recordcount.setVisibility(View.GONE);
			rl_nonechuqin_false_error.setVisibility(View.VISIBLE);
			ll_chuqin_loading_error.setVisibility(View.GONE);
		} catch (Exception e) {
		}

	}
	private void onLoad() {
		xlv_nullchuqin.stopRefresh();
		xlv_nullchuqin.stopLoadMore();
	}
	@Override
	public void onRefresh() {
		if(numLIst!=null)numLIst.clear();
		flag=true;
		firstNetwork=true;
		curPage=1;
		refreshTag = true;
		networkRequest();
	}
	@Override
	public void onLoadMore() {
		lastItem = list.size();
		// Compares the rows held with the total reported in query.count. query is null until the
		// first response arrives, so a pull-up before then throws.
		int count=Integer.parseInt(String.valueOf(query.count));
		// With 40 rows held and a count of 40, the footer stops and a "暂无更多数据" toast appears; with
		// a count of 55, page 40/20 + 1 = 3 is requested. A non-numeric count makes parseInt throw
		// NumberFormatException.
		if(lastItem>=count){
			xlv_nullchuqin.stopLoadMore();
			Utils.toast(this, "暂无更多数据");
		}else{
			networkRequest();
		}
	}
	@Override
	public void onClick(View v) {
		UtilsLog.log("info", "进入onClick中");
		super.onClick(v);
		switch (v.getId()) {
		case R.id.ll_header_left:
		break;
		case R.id.ll_nonechuqin_today:
			Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME+"-"+UtilsLog.version+"-无效出勤记录","点击","选择日期按钮");
			// The current dateStr is put on the intent before the reset below sets dateStr back to
			// today. startActivityForResult returns at once, so the list is cleared while the
			// picker is open.
			Intent intent =new Intent(this, SelectDateCalendar.class);
			if (StringUtils.isNullOrEmpty(dateStr)) {
					if(numLIst!=null)numLIst.clear();
				startActivityForResult(intent, 11);
			}else {
				intent.putExtra("date", dateStr);
				numLIst.clear();
				startActivityForResult(intent, 11);
			}
			break;
		// A retry shows the dialog again (flag false), swaps in the loading-error state and sends
		// a request. It returns before the reset, so the page number still follows the rows
		// already in list.
		case R.id.ll_nonechuqin_false_error:
			flag = false;
			onErrorPageLoading();
			networkRequest();
			return;
		default:
			return;
		}
		// Reset shared by the header-left and date cases: expanded rows, the picked date and the
		// shown rows are all cleared.
		numLIst.clear();
		dateStr =getToday();
		list.clear();
		adapter.notifyDataSetChanged();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 11 (the date picker) is handled. resultCode is not checked, so any
		// returned Intent with data starts a reload.
		switch (requestCode) {
		case 11:
			// A cancel returns no Intent, so nothing is reloaded then. Clearing the rows before the
			// request makes the next page count start at page
			// 1.
			if (data == null) break;
			dateStr =data.getStringExtra("date");
			// The picked date is shown in the header and, through dateStr, sent as the date
			// parameter of the request below.
			tv_nonechuqin_today.setText(dateStr);
			numLIst.clear();
			list.clear();
			networkRequest();
			break;
		}
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		dateStr =getToday();
		list.clear();
		finish();
	}
	@Override
	public void onAdpterClick(int which,int postion) {
		NoneChuQinBean bean=list.get(postion);
		if (!StringUtils.isNullOrEmpty(bean.supervisormobile)) {
			final String number = bean.supervisormobile;
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number.trim()));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}else{
			Utils.toast(mContext, "没有电话信息"); 
		}
	}
	/**
	 * Caches the views of one row; it is stored as the row view's tag so recycled rows skip
	 * findViewById.
	 */
	class ViewHolder{
		public TextView nameTv;//工程管家名字
		public TextView gongdiCount;//工地数量
		public TextView fuzeRenTv;//负责人
		public TextView userType;//类别
		public TextView loupanTv;//对应楼盘
		public TextView qianjinTimeTv;//签进
		public TextView qianjinSiteTv;//签进地点
		public TextView qianchuTimeTv;//签出
		public TextView qianchuSiteTv;//签出地点
		public ImageView switchIv;//收起箭头
		public TextView switchTv;//收起
		public LinearLayout ll_switch;//收起按钮
		public LinearLayout ll_more;//更多布局
		public LinearLayout ll_qianchuRecord;//签出记录
		public LinearLayout ll_nonechuqinCall;//打电话
		public ImageView touPicIv;//头像
	}
	/**
	 * Reads rows from the list passed to its constructor. viewHolder is a field overwritten on
	 * every getView call, so it is valid only inside the current call.
	 */
	class ChuQinAdapter extends BaseAdapter {
		private List<NoneChuQinBean> list=null;
		private LayoutInflater inflater;
		ViewHolder viewHolder=null;
		private AdpterOnItemClick myAdpterOnclick;
		public ChuQinAdapter(List<NoneChuQinBean> list){
			this.list=list;
			inflater=LayoutInflater.from(NoneChuQinActivity.this);
		}
		public void onListener(AdpterOnItemClick listener){
			myAdpterOnclick=listener;
		}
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
			return position;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			NoneChuQinBean info=list.get(position);
			if (convertView==null) {
				convertView=inflater.inflate(R.layout.null_chuqinlist_item, null);
				viewHolder=new ViewHolder();
				viewHolder.touPicIv=(ImageView)convertView.findViewById(R.id.iv_nullchuqinhead);
				viewHolder.nameTv=(TextView)convertView.findViewById(R.id.tv_nullchuqin_name);
				viewHolder.gongdiCount=(TextView)convertView.findViewById(R.id.tv_nullchuqin_gongdicount);
				viewHolder.fuzeRenTv=(TextView)convertView.findViewById(R.id.tv_nullchuqin_fuzeren);
				viewHolder.userType=(TextView)convertView.findViewById(R.id.tv_nullchuqinusertype);
				viewHolder.loupanTv=(TextView)convertView.findViewById(R.id.tv_nullchuqin_loupan);
				viewHolder.qianjinTimeTv=(TextView)convertView.findViewById(R.id.tv_qianjin_time);
				viewHolder.qianjinSiteTv=(TextView)convertView.findViewById(R.id.tv_qianjin_didian);
				viewHolder.qianchuTimeTv=(TextView)convertView.findViewById(R.id.tv_qianchu_time);
				viewHolder.qianchuSiteTv=(TextView)convertView.findViewById(R.id.tv_qianchu_didian);
				viewHolder.ll_switch=(LinearLayout)convertView.findViewById(R.id.ll_switch);
				viewHolder.ll_more=(LinearLayout)convertView.findViewById(R.id.ll_shouqi_more);
				viewHolder.switchTv=(TextView)convertView.findViewById(R.id.tv_shouqi);
				viewHolder.switchIv=(ImageView)convertView.findViewById(R.id.iv_shouqi);
				viewHolder.ll_qianchuRecord=(LinearLayout)convertView.findViewById(R.id.ll_qianchu_record);
				viewHolder.ll_nonechuqinCall=(LinearLayout)convertView.findViewById(R.id.ll_nonechuqin_call);
				convertView.setTag(viewHolder);
			}else{
				viewHolder=(ViewHolder)convertView.getTag();
			}
			// A new listener is made on every bind, so it holds this row's current views and
			// position rather than those of an earlier use of the recycled view.
			MyListener listener = new MyListener(viewHolder.switchTv, viewHolder.switchIv,viewHolder.ll_more,position);
			
			viewHolder.nameTv.setText(info.supervisortruename);
			viewHolder.gongdiCount.setText(info.gongdicount);
			viewHolder.fuzeRenTv.setText(info.groupname);
			viewHolder.userType.setText("工程管家");
			viewHolder.loupanTv.setText(info.estatename);
			viewHolder.qianjinSiteTv.setText("地点: "+info.signstartdidian);
			viewHolder.qianjinTimeTv.setText(info.signstarttime);
			// The sign-out block is hidden when there is no sign-out place; its texts are still
			// set either way.
			if (StringUtils.isNullOrEmpty(info.signenddidian)) {
				viewHolder.ll_qianchuRecord.setVisibility(View.GONE);
			}else{
				viewHolder.ll_qianchuRecord.setVisibility(View.VISIBLE);
			}
			viewHolder.qianchuSiteTv.setText("地点: "+info.signenddidian);
			viewHolder.qianchuTimeTv.setText(info.signendtime);
			viewHolder.ll_more.setVisibility(View.GONE);
			viewHolder.switchTv.setText("更多");
			viewHolder.switchIv.setImageDrawable(getResources().getDrawable(R.drawable.g_down_arrow));
			// Expands the row when any stored entry equals its position. With numLIst ["3"],
			// position 3 shows "收起" with the up arrow, and position 5 stays "更多" with the down
			// arrow.
			for (int i = 0; i < numLIst.size(); i++) {
				if (String.valueOf(position).equals(numLIst.get(i))) {
					viewHolder.ll_more.setVisibility(View.VISIBLE);
					viewHolder.switchTv.setText("收起");
					viewHolder.switchIv.setImageDrawable(getResources().getDrawable(R.drawable.g_up_arrow));
				}else {
					if(viewHolder.switchTv.getText().equals("更多")){
						viewHolder.switchIv.setImageDrawable(getResources().getDrawable(R.drawable.g_down_arrow));
					}else{
						viewHolder.switchIv.setImageDrawable(getResources().getDrawable(R.drawable.g_up_arrow));
					}
				}
			}
			// The click handler passes the view id and the position captured for this bind to
			// onAdpterClick.
			viewHolder.ll_nonechuqinCall.setTag(position);
			viewHolder.ll_nonechuqinCall.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (myAdpterOnclick != null) {
						int which = v.getId();
						myAdpterOnclick.onAdpterClick(which,position);
					}
				}
			});
			viewHolder.ll_switch.setOnClickListener(listener);
			// The logo URL is both set as the tag and passed to ImageLoader, which loads the image
			// into the view asynchronously.
			viewHolder.touPicIv.setTag(info.logo);
			ImageLoader.getInstance().displayImage(info.logo, viewHolder.touPicIv);
			return convertView;
		}
		/**
		 * Toggles one row's detail panel and records or removes its position in numLIst, so
		 * getView can restore the state after scrolling. remove(Object) drops the first equal
		 * string.
		 */
		private class MyListener implements OnClickListener{
			TextView tv_switch;
			ImageView iv_switch;
			LinearLayout ll_more;
			int mPosition;
			public MyListener(TextView switchTv, ImageView switchIv,LinearLayout more,int position) {
				ll_more=more;
				mPosition=position;
				tv_switch=switchTv;
				iv_switch=switchIv;
			}
			@Override
			public void onClick(View v) {  
				if (ll_more.getVisibility()==View.GONE) {
					ll_more.setVisibility(View.VISIBLE);
					numLIst.add(String.valueOf(mPosition));
					tv_switch.setText("收起");
					iv_switch.setImageDrawable(getResources().getDrawable(R.drawable.g_up_arrow));
				}else{
					numLIst.remove(String.valueOf(mPosition));
					ll_more.setVisibility(View.GONE);
					tv_switch.setText("更多");
					iv_switch.setImageDrawable(getResources().getDrawable(R.drawable.g_down_arrow));
				}
			}
		}
	}
	/**
	 * Applies a parsed page to the shared list. It shows the success layout and stops the
	 * XListView animations first, then appends for what 0 or clears and adds for any other value.
	 * msg.obj is cast to ArrayList, so query.getList() has to return one.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			List<NoneChuQinBean> listTemp=(ArrayList<NoneChuQinBean>)msg.obj;
			onPageLoadSuccess();// 界面显示为加载成功
			onLoad();//隐藏xlistview刷新界面
			if (msg.what==0) {
				list.addAll(listTemp);
				adapter.notifyDataSetChanged();
			}else {
				list.clear();
				list.addAll(listTemp);
				adapter.notifyDataSetChanged();
			}
		}
	};
}
