/*
 * Shows a paged list of bids the signed-in user can respond to, fetched from the server and drawn
 * by the inner BidAdapter over the shared bidsList. GetBidDataTask requests page PAGE_INDEX of
 * pageSize items, reads a summary record and Bid items from the XML reply, then replaces the list
 * for page one or appends to it for later pages. Pull-to-refresh, the reload layer and onResume
 * restart from page one, while load-more advances the page. Tapping a row's button runs
 * BidButtonAsyncTask, which on a success reply drops that bid from the list and opens
 * IWSubActivity with it.
 */
package com.solvivo.home.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.home.AgentApp;
import com.solvivo.home.R;
import com.solvivo.jc.adapter.BaseListAdapter;
import com.solvivo.jc.entity.Bid;
import com.solvivo.jc.entity.Result;
import com.solvivo.home.net.AgentApi;
import com.solvivo.home.net.XmlParserManager;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.home.utils.Utils;
import com.solvivo.home.utils.UtilsLog;
import com.solvivo.home.utils.analytics.Analytics;
import com.solvivo.home.widget.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 我要应标
 * 
 */
public class IWBidIndexActivity extends BaseActivity implements XListView.IXListViewListener, View.OnClickListener {
	private ArrayList<Bid> bidsList = new ArrayList<Bid>();
	private XListView xlv_iwbid;
	private TextView tv_tips;
	/**
	 * One-based page sent to the server; page one replaces the list, higher pages append to it.
	 */
	private int PAGE_INDEX = 1;
	private int pageSize = 20;
	private BidAdapter adapter;
	private Dialog dialog;
	/**
	 * Only matters for page one: when true, onPreExecute covers the screen with the loading
	 * container; onRefresh clears it so a pulled refresh does not.
	 */
	private boolean progress = true;
	RelativeLayout pageloadingContainer;
	ProgressBar loadingProgress;
	LinearLayout clickReloadLayer;
	/**
	 * Cleared when a list request starts and set again after a page loads or a later page fails;
	 * onLoadMore starts a task only while it is true, so load-more requests do not overlap.
	 */
	public static boolean isEnd = true;// listview 是否加载结束
	/**
	 * Set when a page beyond the first fails, so the next onLoadMore asks for the same PAGE_INDEX
	 * instead of the next one; cleared on success and in onResume.
	 */
	public static boolean again = false;// 上次加载失败，下次重新加载同一页
	/**
	 * While true, onResume reloads page one and then clears it, so setting it before this screen
	 * resumes forces a fresh list.
	 */
	public static boolean pageFrom = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.iwbid_index);
		setTitle("我要应标");
		setLeft1("返回");
		mApp = AgentApp.getInstance();
		initView();
		registerListener();

		adapter = new BidAdapter(getApplicationContext(), bidsList);
		xlv_iwbid.setAdapter(adapter);
		new GetBidDataTask().execute();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		xlv_iwbid = (XListView) findViewById(R.id.xlv_iwbid);
		xlv_iwbid.setPullRefreshEnable(true);
		xlv_iwbid.setPullLoadEnable(false);
		tv_tips = (TextView) findViewById(R.id.tv_tips);
		pageloadingContainer = (RelativeLayout) findViewById(R.id.pageloadingContainer);
		loadingProgress = (ProgressBar) findViewById(R.id.progress);
		clickReloadLayer = (LinearLayout) findViewById(R.id.clickReloadLayer);
	}

	private void registerListener() {
		xlv_iwbid.setXListViewListener(this);
		clickReloadLayer.setOnClickListener(this);
	}

	protected void onPageReload() {
		PAGE_INDEX = 1;
		progress = true;
		new GetBidDataTask().execute();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.clickReloadLayer:
			onPageReload();
			setReloadView();
			break;
		}
	}

	/**
	 * 
	 * XListView 下拉刷新接口
	 */
	@Override
	public void onRefresh() {
		PAGE_INDEX = 1;
		progress = false;
		new GetBidDataTask().execute();
	}
	/**
	 * 
	 * XListView 加载更多接口
	 */
	@Override
	public void onLoadMore() {
		// Example: after page 3 loaded, again is false and page 4 is requested; if page 4 failed,
		// again is true and page 4 is requested once more.
		if (isEnd){
			if(!again){
				PAGE_INDEX++;
			}
			new GetBidDataTask().execute();
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		again = false;
		if(pageFrom){
			PAGE_INDEX = 1;
			progress = true;
			new GetBidDataTask().execute();	
			pageFrom = false;
		}
	}

	private void onLoad() {
		xlv_iwbid.stopRefresh();
		xlv_iwbid.stopLoadMore();
	}

	/**
	 * Shows the full-screen spinner and hides the reload layer; UI errors in this and the next two
	 * state methods are ignored.
	 */
	protected void onPageLoadBefore() {
		try {
			clickReloadLayer.setVisibility(View.GONE);
			loadingProgress.setVisibility(View.VISIBLE);
			pageloadingContainer.setVisibility(View.VISIBLE);
		} catch (Exception e) {

		}
	}

	protected void onPageLoadSuccess() {
		try {
			clickReloadLayer.setVisibility(View.GONE);
			pageloadingContainer.setVisibility(View.GONE);
			loadingProgress.setVisibility(View.GONE);
		} catch (Exception e) {

		}
	}

	/**
	 * Leaves the container visible with the reload layer, whose click calls onPageReload.
	 */
	protected void onPageLoadError() {
		try {
			pageloadingContainer.setVisibility(View.VISIBLE);
			clickReloadLayer.setVisibility(View.VISIBLE);
			loadingProgress.setVisibility(View.GONE);
		} catch (Exception e) {

		}
	}

	private void setReloadView() {
		try {
			clickReloadLayer.setVisibility(View.GONE);
			pageloadingContainer.setVisibility(View.VISIBLE);
			loadingProgress.setVisibility(View.VISIBLE);
		} catch (Exception e) {

		}
	}

	/**
	 * 标 数据适配器
	 * 
	 */
	public class BidAdapter extends BaseListAdapter<Bid> {

		public BidAdapter(Context context, List<Bid> values) {
			super(context, values);
		}
		
		@Override
		protected View getItemView(View convertView,int position) {
			final viewHolder holder;
			if (convertView == null) {
				holder = new viewHolder();
				convertView = mInflater.inflate(R.layout.iwbid_index_item, null);
				holder.bt_iwbid = (Button)convertView.findViewById(R.id.bt_iwbid);
				holder.tv_bid_title = (TextView)convertView.findViewById(R.id.tv_bid_title);
				holder.tv_time_month = (TextView)convertView.findViewById(R.id.tv_time_month);
				holder.tv_time_hour = (TextView)convertView.findViewById(R.id.tv_time_hour);
				holder.tv_usednum = (TextView)convertView.findViewById(R.id.tv_usednum);
				convertView.setTag(holder);
			} else {
				holder = (viewHolder) convertView.getTag();
			}
			final Bid mBid = mValues.get(position);
			if (mBid != null) {
				// Bids carrying this generic category name are titled by the requester's username
				// and mobile instead.
				if("其他装修招标".equals(mBid.name.trim())){
					holder.tv_bid_title.setText(mBid.username+" "+mBid.mobile+" 招标");
				}else{
					holder.tv_bid_title.setText(mBid.name+"");
				}
				if(!StringUtils.isNullOrEmpty(mBid.time)){
					// The month field keeps the formatted date from its sixth character on; the
					// hour field takes the part after the first space of the formatted date-time.
					holder.tv_time_month.setText(StringUtils.formatDate(mBid.time).substring(5,StringUtils.formatDate(mBid.time).length()));
					holder.tv_time_hour.setText(StringUtils.formatDateTime(mBid.time).split(" ")[1]);
				}
				
				holder.tv_usednum.setText(mBid.joinnum+"");

				// Set on every bind so a recycled row's button acts on the bid now at this
				// position.
				holder.bt_iwbid.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version + "-我要应标", "点击", "我要应标");
						new BidButtonAsyncTask(mBid).execute();
					}
				});
			}
			return convertView;
		}
		public class viewHolder{
			Button bt_iwbid;
			TextView tv_bid_title,tv_time_month,tv_time_hour,tv_usednum;
		}
	}

	/**
	 * 我要应标点击按钮 异步请求
	 * 
	 */
	private final class BidButtonAsyncTask extends AsyncTask<String, Void, Object> {
		private boolean isCancel;
		private Bid mBid;
		private Exception mException;
		
		public BidButtonAsyncTask(Bid bid){
			mBid = bid;
		}
		
		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Object doInBackground(String... params) {
			Result mResult = null;
			// Cancellation is only checked before the request; a null result leads to the timeout
			// toast.
			if (!isCancel) {
				try {
					HashMap<String, String> mParams = new HashMap<String, String>();
					mParams.put("messagename", "getMyMarkedRegistration");
					mParams.put("taskid", mBid.taskid);
					mParams.put("soufunid", mApp.getUserInfo().soufunid);
					mResult = AgentApi.getBeanByPullXml(mParams, Result.class);
				} catch (Exception e) {
					e.printStackTrace();
					mException = e;
				}
			}
			return mResult;
		}

		@Override
		protected void onPostExecute(Object result) {
			Result mResult = (Result)result;
			if(mResult != null){
				try {
					UtilsLog.i("cj", mResult.result);
					// Success is detected by a substring of the server's message; the bid is then
					// removed locally and passed whole as an intent extra.
					if(mResult.result.contains("成功")){
 						bidsList.remove(mBid);
						adapter.update(bidsList);
						Intent mIntent = new Intent(mContext,IWSubActivity.class);
						mIntent.putExtra("bidWanted", mBid);
						startActivity(mIntent);
					}else{
						Utils.toast(mContext, mResult.result);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else{
				Utils.toast(mContext, "网络连接超时，请稍后再试！");
			}
		}
		@Override
		protected void onCancelled() {
			super.onCancelled();
			cancel(true);
			isCancel = true;
		}
	}

	private final class GetBidDataTask extends AsyncTask<String, Void, Object> {
		private boolean isCancel;
		private Exception mException;

		@Override
		protected void onPreExecute() {
			// The full-screen loading state appears only for a first page requested with progress
			// true.
			if (1 == PAGE_INDEX) {
				if (progress) {
					onPageLoadBefore();
				}
			}
		}

		@Override
		protected Object doInBackground(String... params) {
			isEnd = false;
			String result = null;
			
			if (isCancel) {
				return result;
			}
			
			try {
				HashMap<String, String> mParams = new HashMap<String, String>();
				mParams.put("messagename", "AppDealerInfos0209");
				mParams.put("cityname", mApp.getUserInfo().cityname);
				mParams.put("solvivoId", mApp.getUserInfo().soufunid);
				// The check key is derived from the same id sent as solvivoId.
				mParams.put("ckkey", StringUtils.getCheckKey(mApp.getUserInfo().soufunid));
				mParams.put("page", String.valueOf(PAGE_INDEX));
				mParams.put("pagesize", String.valueOf(pageSize));
				UtilsLog.e("cj", "列表參數 ==== cityname = " + mApp.getUserInfo().cityname 
						+ "solvivoId = " + mApp.getUserInfo().soufunid
						+ "page = " + PAGE_INDEX 
						+ "pagesize" + pageSize);
				result = AgentApi.getString(mParams);
				UtilsLog.e("cj", result);
			} catch (Exception e) {
				e.printStackTrace();
				mException = e;
			}
			return result;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			if (result != null) {
				onPageLoadSuccess();
				String mTotalcount = null;
				try {
					// The first "common" record carries the server time saved as LastTime_Bid and
					// the total count; any failure here is swallowed so the bids are still parsed.
					ArrayList<Result> resultList = XmlParserManager.getBeanList((String) result, "common", Result.class);
					Result res = null;
					if (resultList.size() > 0) {
						res = resultList.get(0);
					}
					MainActivity.mEditor.putString("LastTime_Bid", res.currenttime);
					MainActivity.mEditor.commit();
					mTotalcount = res.totalcount; 
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				
				ArrayList<Bid> bidlist = new ArrayList<Bid>();
				try {
					bidlist = XmlParserManager.getBeanList((String) result, "task", Bid.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				UtilsLog.e("cj", "111111111111111111");
				
				if (bidlist != null) {
					if (bidlist.size() > 0) {
						tv_tips.setVisibility(View.GONE);
						// Page one replaces the whole list, so a refresh drops rows loaded
						// earlier.
						if (1 == PAGE_INDEX) {
							bidsList.clear();
							bidsList.addAll(bidlist);
						} else if (PAGE_INDEX > 1) {
							// Later pages append only while the list is below the total: with
							// totalcount 45 and pageSize 20, page 3 appends at 40 rows, but
							// nothing appends once 45 are held or when the total is missing.
							if(!StringUtils.isNullOrEmpty(mTotalcount) && bidsList.size() < Integer.parseInt(mTotalcount)){
								bidsList.addAll(bidlist);
							}
							adapter.update(bidsList);
						}
						isEnd = true;
						again = false;
					} else {
						// An empty first page shows the "no bids" tip and clears the list; an
						// empty later page changes nothing and leaves isEnd false, so load-more
						// stays idle until another list request succeeds.
						if (PAGE_INDEX == 1) {
							UtilsLog.e("cj", "222222222222");
							tv_tips.setVisibility(View.VISIBLE);
							tv_tips.setText("亲，你来晚了哟，暂时没有可以抢的标");
							bidsList.clear();
							adapter.update(bidsList);
						}else{
							UtilsLog.e("cj", "3333333333333");
						}
					}
				} else {
					if (PAGE_INDEX == 1) {
						tv_tips.setVisibility(View.VISIBLE);
						tv_tips.setText("亲，你来晚了哟，暂时没有可以抢的标");
						UtilsLog.e("cj", "44444444444");
					}
				}
				onLoad();
			} else {
				// No reply on page one shows the reload layer; on a later page it shows a toast
				// and marks that page for retry.
				if (PAGE_INDEX == 1) {
					onPageLoadError();
				}else if(PAGE_INDEX > 1){
					Utils.toast(mContext, "加载数据失败");
					again = true;
					isEnd = true;
				}
			}
			// Runs on every outcome so the adapter always reflects bidsList.
			adapter.update(bidsList);
		}
		@Override
		protected void onCancelled() {
			super.onCancelled();
			cancel(true);
			isCancel = true;
		};
	}
}
