/*
 * Drives the user's points screen: a header with total points and rank percentage, above a paged
 * list with two tabs, point detail entries and exchange records. On creation it fetches the
 * summary first and, only when that succeeds, fetches the first detail page, whose callback also
 * fills the header and plays a scale animation on it. Both tabs share one list view, one adapter
 * and one set of status views (progress bar, error icon, no-data panel), and the adapter picks its
 * data and row layout from currentTab. Page numbers advance on load-more and roll back on failure,
 * while listRequestId lets callbacks from before a tab switch be dropped.
 */
package com.solvivo.jc.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.jc.entity.IntegralDetailResut;
import com.solvivo.jc.entity.IntegralExchangeRecordResult;
import com.solvivo.jc.entity.MyIntegralResult;
import com.solvivo.jc.net.JsonParser;
import com.solvivo.jc.utils.Analytics;
import com.solvivo.jc.utils.LogUtils;
import com.solvivo.jc.utils.StringUtils;
import com.solvivo.jc.utils.ToastUtils2;
import com.solvivo.jc.widget.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * Acts as click listener for the rules entry and both tabs through onClick, and as the XListView
 * listener so the list's load-more gesture reaches onLoadMore.
 */
public class MyIntegralActivity extends BaseActivity implements XListView.XListViewListener{
	private TextView totalIntegralView;     // 总积分
	private TextView rankPercentView;  // 排名超过的百分比
	private XListView listView;
	private LinearLayout circularLayout;
	private RelativeLayout topLayout;
	private LinearLayout noDataLayout;
	private ProgressBar progressBar;    // 进度框
	private ImageView errorImage;       // 错误的图标
	private RelativeLayout resultLayout;
	private LinearLayout rulesLayout;
	private TextView detailTab;                 // 积分明细
	private TextView exchangeTab;             // 兑换记录
	private View detailUnderline;        // 积分明细的下划线
	private View exchangeUnderline;      // 兑换记录的下划线
	/**
	 * Set only by loadSummary; the detail-summary callbacks that read it run only after a
	 * non-null, successful parse, so it is non-null whenever the header is filled.
	 */
	private MyIntegralResult myIntegralResult;  // 积分总结
	/**
	 * Server-reported total from the response's Count; onLoadMore compares the loaded row count
	 * against it to decide whether another page exists.
	 */
	private int detailCount;                    // 积分明细总数
	private DetailListAdapter listAdapter;
	/**
	 * One-based page number sent as "Page"; after each completed request it names the last page
	 * merged into detailList.
	 */
	private int detailPage = 1;
	private int detailPageSize = 20;
	private List<IntegralDetailResut.IntegralDetail> detailList = new ArrayList<IntegralDetailResut.IntegralDetail>();
	
	private int exchangeCount;
	private int exchangePage = 1;
	private int exchangePageSize = 20;
	private List<IntegralExchangeRecordResult.IntegralExchangeRecord> exchangeList = new ArrayList<IntegralExchangeRecordResult.IntegralExchangeRecord>();
	
	private int currentTab = 0; // [0: 积分明细， 1: 兑换记录]
	private int listRequestId = 0; // 每次切换标签时递增，旧请求的回调将被忽略
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.my_integral);
		initViews();
		initListeners();
		initData();
		loadSummary();
	}
	private void initViews(){
		rulesLayout = (LinearLayout)findViewById(R.id.my_integral_rules);
		circularLayout = (LinearLayout)findViewById(R.id.my_integral_circular);
		topLayout = (RelativeLayout)findViewById(R.id.my_integral_top);
		rankPercentView = (TextView)findViewById(R.id.tv_rank_hign_percent);
		detailTab = (TextView)findViewById(R.id.tv_integral_detail);
		exchangeTab = (TextView)findViewById(R.id.tv_exchange_record);
		detailUnderline = findViewById(R.id.v_integral_detail_blew_line);
		exchangeUnderline = findViewById(R.id.v_exchange_record_blew_line);
		
		listView = (XListView) findViewById(R.id.xlv_integral_detail);
		totalIntegralView = (TextView)findViewById(R.id.tv_my_total_integral);
		
		noDataLayout = (LinearLayout)findViewById(R.id.ll_integral_load_no_data);
		progressBar = (ProgressBar)findViewById(R.id.pb_integral_progress);
		errorImage = (ImageView)findViewById(R.id.iv_integral_load_error);
		resultLayout = (RelativeLayout)findViewById(R.id.rl_integral_load_result);
	}
	private void initListeners(){
		rulesLayout.setOnClickListener(this);
		listView.setXListViewListener(this);
		errorImage.setOnClickListener(reloadListener);
		detailTab.setOnClickListener(this);
		exchangeTab.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.my_integral_rules: //积分规则
			Analytics.EventTracker.trackEvent(LogUtils.pagePrefix + "-" + LogUtils.pageCategory + "-我的积分", "点击", "积分规则");
			Intent	intent = new Intent(mContext, JIfenActivity.class);
			startActivity(intent);
			break;
		case R.id.tv_integral_detail: //积分明细
			Analytics.EventTracker.trackEvent(LogUtils.pagePrefix + "-" + LogUtils.pageCategory + "-我的积分", "点击", "积分明细");
			switchTab(0);
			break;

		case R.id.tv_exchange_record:  //兑换记录
			Analytics.EventTracker.trackEvent(LogUtils.pagePrefix + "-" + LogUtils.pageCategory + "-我的积分", "点击", "兑换记录");
			switchTab(1);
			break;
		default:
			break;
		}
	}
	/**
	 * Does nothing when the tab is already selected. Otherwise it resets both page counters, bumps
	 * the request id and empties both lists, notifying the adapter at once so getCount never
	 * indexes the new tab's list with the old tab's positions. Only then does it restyle the tabs
	 * and load page 1 of the chosen list.
	 */
	private void switchTab(int index){
		if(index != currentTab){
			detailPage = 1;
			exchangePage = 1;
			currentTab = index;
			listRequestId++;
			detailList.clear();
			exchangeList.clear();
			listAdapter.notifyDataSetChanged();
			if(currentTab == 0){
				detailTab.setTextColor(Color.parseColor("#4b95f2"));
				exchangeTab.setTextColor(Color.parseColor("#333333"));
				detailUnderline.setVisibility(View.VISIBLE);
				exchangeUnderline.setVisibility(View.INVISIBLE);
				loadDetailList();
			}else{
				detailTab.setTextColor(Color.parseColor("#333333"));
				exchangeTab.setTextColor(Color.parseColor("#4b95f2"));
				detailUnderline.setVisibility(View.INVISIBLE);
				exchangeUnderline.setVisibility(View.VISIBLE);
				loadExchangeList();
			}
		}
	}
	
	private void initData() {
		setTitle("我的积分");
		setLeft1("返回");
		// Pull-to-refresh stays off, which is why onRefresh can be empty; only load-more is wired.
		listView.setPullRefreshEnable(false);
		listView.setPullLoadEnable(true);
		listAdapter = new DetailListAdapter(this);
		listView.setAdapter(listAdapter);
		Analytics.EventTracker.trackPage(LogUtils.pagePrefix + "-" + LogUtils.pageCategory + "-我的积分");
	}
	
	/**
	 * Used for summary failures: it is handed to loadFailure and restarts the whole chain from
	 * loadSummary.
	 */
	private View.OnClickListener retryListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			loadSummary();
		}
	};
	
	/**
	 * Bound to the error icon under the list; it re-requests the current tab at its current page
	 * without touching the header.
	 */
	private View.OnClickListener reloadListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(currentTab == 0){
				loadDetailList();
			}else{
				loadExchangeList();
			}
		}
	};
	
	/**
	 * First step of the chain. It succeeds only when the body parses and isSuccess is 1, and only
	 * then calls loadDetailSummary; both a parse failure and a transport failure fall back to
	 * loadFailure with retryListener.
	 */
	private void loadSummary() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("OperSolvivoID", mApp.getUserInfo2().soufunid);
		mHttpApi.request(
				paramFactory("v4.2", true, "MypercentSum", params,true),
				new AjaxCallBack() {
					public void onStart() {
						super.onStart();
						loadStart();
					}
					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						ToastUtils2.showToast(mContext,"网络连接失败请检查网络设置后重试");
						loadFailure(retryListener);
					}
					@Override
					public void onSuccess(Object result) {
						handleResult((String)result);
					}
					public void handleResult(String t) {
						super.onSuccess(t);
						myIntegralResult = JsonParser.parse(t, MyIntegralResult.class);
						if(myIntegralResult!= null){
							if(myIntegralResult.isSuccess == 1){
								loadDetailSummary();
							}else{
								ToastUtils2.showToast(mContext,myIntegralResult.errorMessage);
								loadFailure(retryListener);
							}
						}else{
							ToastUtils2.showToast(mContext,"网络连接失败请检查网络设置后重试");
							loadFailure(retryListener);
						}
				}}, true);
	}
	
	/**
	 * Second step: fetches page 1 of the detail list and fills the header from myIntegralResult in
	 * both the success and failure paths, because the summary has already succeeded by the time
	 * this runs.
	 */
	private void loadDetailSummary(){
		final int requestId = listRequestId;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("OperSolvivoID", mApp.getUserInfo2().soufunid);
		params.put("Page", detailPage + "");
		params.put("PageSize", detailPageSize+"");
		mHttpApi.request(
				paramFactory("v4.2", true, "GetPercentList", params,true),
				new AjaxCallBack() {
					public void onStart() {
						super.onStart();
						hideStatusViews();
					}
					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						// No request-id check here, so the header is filled and animated even on
						// failure; the list area just shows the error icon, which reloads through
						// reloadListener.
						super.onFailure(t, errorNo, strMsg);
						loadSuccess();
						resultLayout.setVisibility(View.VISIBLE);
						errorImage.setVisibility(View.VISIBLE);
						ToastUtils2.showToast(mContext,"网络连接失败请检查网络设置后重试");
						totalIntegralView.setText(""+ myIntegralResult.myPercent);
						rankPercentView.setText(myIntegralResult.myOrderPercent);
						circularLayout.setVisibility(View.VISIBLE);
						changeView(topLayout);
					}
					@Override
					public void onSuccess(Object result) {
						handleResult((String)result);
					}
					public void handleResult(String t) {
						super.onSuccess(t);
						IntegralDetailResut result = JsonParser.parse(t, IntegralDetailResut.class);
						loadSuccess();
						// 更新顶部数据和状态
						totalIntegralView.setText(""+ myIntegralResult.myPercent);
						rankPercentView.setText(myIntegralResult.myOrderPercent);
						circularLayout.setVisibility(View.VISIBLE);
						changeView(topLayout);
						// 更新数据和视图
						if(requestId != listRequestId) return;
						if(result != null){
							if(result.isSuccess == 1){
								detailCount = result.Count;
								if(result.list!=null && result.list.size() > 0){
									// Unlike loadDetailList there is no first-page branch; rows
									// are simply appended and the adapter notified.
									detailList.addAll(result.list);
									listAdapter.notifyDataSetChanged();
								}else{
									resultLayout.setVisibility(View.VISIBLE);
									noDataLayout.setVisibility(View.VISIBLE);
								}
							}else{
								resultLayout.setVisibility(View.VISIBLE);
								errorImage.setVisibility(View.VISIBLE);
								ToastUtils2.showToast(mContext,result.ErrorMessage);
							}
						}else{
							resultLayout.setVisibility(View.VISIBLE);
							errorImage.setVisibility(View.VISIBLE);
							ToastUtils2.showToast(mContext,"网络连接失败请检查网络设置后重试");
						}
					}}, true);
	}
	
	/**
	 * Resets every status view to GONE; each load path calls it first and then turns on only the
	 * view its case needs.
	 */
	private void hideStatusViews() {
		progressBar.setVisibility(View.GONE);
		resultLayout.setVisibility(View.GONE);
		errorImage.setVisibility(View.GONE);
		noDataLayout.setVisibility(View.GONE);
	}
	
	/**
	 * Loads the current detailPage. A progress bar appears only for page 1, since later pages use
	 * the list's own load-more footer. Failures on page 1 show the error icon; failures on later
	 * pages undo the page increment made by onLoadMore.
	 */
	private void loadDetailList(){
		// Captures the id at request time; the callbacks compare it with the current
		// listRequestId. For example, page 2 is requested with id 0, the user switches tabs and
		// the id becomes 1, so the late response fails 0 != 1 and is ignored.
		final int requestId = listRequestId;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("OperSolvivoID", mApp.getUserInfo2().soufunid);
		params.put("Page", detailPage + "");
		params.put("PageSize", detailPageSize+"");
		mHttpApi.request(
				paramFactory("v4.2", true, "GetPercentList", params,true),
				new AjaxCallBack() {
					public void onStart() {
						super.onStart();
						hideStatusViews();
						if(detailPage == 1){
							resultLayout.setVisibility(View.VISIBLE);
							progressBar.setVisibility(View.VISIBLE);
						}
					}
					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg){
						super.onFailure(t, errorNo, strMsg);
						// A stale failure returns before any view change, so it cannot hide the
						// other tab's progress bar or roll back the other tab's page.
						if(requestId != listRequestId) return;
						hideStatusViews();
						listView.stopLoadMore();
						if(detailPage == 1){
							ToastUtils2.showToast(mContext,"网络连接失败请检查网络设置后重试");
							resultLayout.setVisibility(View.VISIBLE);
							errorImage.setVisibility(View.VISIBLE);
						}else{
							detailPage--; // 加载更多失败，页码回退
							resultLayout.setVisibility(View.GONE);
							ToastUtils2.showToast(mContext,"加载更多失败，请重新加载");
						}
					}
					@Override
					public void onSuccess(Object result) {
						handleResult((String)result);
					}
					public void handleResult(String t) {
						super.onSuccess(t);
						if(requestId != listRequestId) return;
						// Ends the load-more footer before parsing, so the footer stops whichever
						// branch follows.
						listView.stopLoadMore();
						IntegralDetailResut result = JsonParser.parse(t, IntegralDetailResut.class);
						hideStatusViews();
						if(result !=null){
							if(result.isSuccess == 1){
								detailCount = result.Count;
								if(result.list!= null && result.list.size() > 0){
									// An empty list means this is the first page after a switch or
									// on first load, so the adapter is bound again; later pages
									// only append and notify.
									if(detailList.size() == 0){
										detailList.addAll(result.list);
										listView.setAdapter(listAdapter);
									}else{
										detailList.addAll(result.list);
										listAdapter.notifyDataSetChanged();
									}
								}else{
									resultLayout.setVisibility(View.VISIBLE);
									noDataLayout.setVisibility(View.VISIBLE);
								}
							}else{
								// Same page-1 versus later-page split as onFailure: the first page
								// shows a toast and the error icon, a later page rolls detailPage
								// back so the next load-more asks for it again.
								if(detailPage == 1){
									ToastUtils2.showToast(mContext,result.ErrorMessage);
									resultLayout.setVisibility(View.VISIBLE);
									errorImage.setVisibility(View.VISIBLE);
								}else{
									detailPage--; // 加载更多失败，页码回退
									resultLayout.setVisibility(View.GONE);
									ToastUtils2.showToast(mContext,"加载更多失败，请重新加载");
								}
							}
						}else{
							if(detailPage == 1){
								ToastUtils2.showToast(mContext,"网络连接失败请检查网络设置后重试");
								resultLayout.setVisibility(View.VISIBLE);
								errorImage.setVisibility(View.VISIBLE);
							}else{
								detailPage--; // 加载更多失败，页码回退
								resultLayout.setVisibility(View.GONE);
								ToastUtils2.showToast(mContext,"加载更多失败，请重新加载");
							}
						}
					}}, true);
	}
	
	/**
	 * Mirrors loadDetailList for exchange records, using exchangePage, exchangeList and
	 * exchangeCount; note the response flag is read from IsSuccess here, not isSuccess.
	 */
	private void loadExchangeList(){
		final int requestId = listRequestId;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("OperSolvivoID", mApp.getUserInfo2().soufunid);
		params.put("Page", exchangePage + "");
		params.put("PageSize", exchangePageSize + "");
		mHttpApi.request(
				paramFactory("v4.2", true, "CostPercent", params,true),
				new AjaxCallBack() {
					public void onStart() {
						super.onStart();
						hideStatusViews();
						if(exchangePage == 1){
							resultLayout.setVisibility(View.VISIBLE);
							progressBar.setVisibility(View.VISIBLE);
						}
					}
					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg){
						super.onFailure(t, errorNo, strMsg);
						if(requestId != listRequestId) return;
						hideStatusViews();
						listView.stopLoadMore();
						if(exchangePage == 1){
							ToastUtils2.showToast(mContext,"网络连接失败请检查网络设置后重试");
							resultLayout.setVisibility(View.VISIBLE);
							errorImage.setVisibility(View.VISIBLE);
						}else{
							exchangePage--; // 加载更多失败，页码回退
							resultLayout.setVisibility(View.GONE);
							ToastUtils2.showToast(mContext,"加载更多失败，请重新加载");
						}
					}
					@Override
					public void onSuccess(Object result) {
						handleResult((String)result);
					}
					public void handleResult(String t) {
						super.onSuccess(t);
						// Dropped when a tab switch happened after this request started, so
						// records never land in a list the user has left.
						if(requestId != listRequestId) return;
						listView.stopLoadMore();
						IntegralExchangeRecordResult result = JsonParser.parse(t, IntegralExchangeRecordResult.class);
						hideStatusViews();
						if(result != null){
							if(result.IsSuccess == 1){
								exchangeCount = result.Count;
								if(result.list!= null && result.list.size() > 0){
									// As with details, the first non-empty page binds the adapter
									// again, and later pages append and notify.
									if(exchangeList.size() == 0){
										exchangeList.addAll(result.list);
										listView.setAdapter(listAdapter);
									}else{
										exchangeList.addAll(result.list);
										listAdapter.notifyDataSetChanged();
									}
								}else{
									resultLayout.setVisibility(View.VISIBLE);
									noDataLayout.setVisibility(View.VISIBLE);
								}
							}else{
								if(exchangePage == 1){
									ToastUtils2.showToast(mContext,result.ErrorMessage);
									resultLayout.setVisibility(View.VISIBLE);
									errorImage.setVisibility(View.VISIBLE);
								}else{
									exchangePage--; // 加载更多失败，页码回退
									resultLayout.setVisibility(View.GONE);
									ToastUtils2.showToast(mContext,"加载更多失败，请重新加载");
								}
							}
						}else{
							if(exchangePage == 1){
								ToastUtils2.showToast(mContext,"网络连接失败请检查网络设置后重试");
								resultLayout.setVisibility(View.VISIBLE);
								errorImage.setVisibility(View.VISIBLE);
							}else{
								// Rolls back the increment from onLoadMore; with exchangePage at 3
								// and a missing body, it returns to 2 and the next pull asks for
								// page 3 again.
								exchangePage--; // 加载更多失败，页码回退
								resultLayout.setVisibility(View.GONE);
								ToastUtils2.showToast(mContext,"加载更多失败，请重新加载");
							}
						}
					}
				}, true);
	}
	/**
	 * Serves both tabs from one adapter. Each call reads currentTab, so its count, items and row
	 * layout all follow the selected tab.
	 */
	class DetailListAdapter extends BaseAdapter{
		private Context context;
		private LayoutInflater inflater;
		public DetailListAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(context);
		}
		@Override
		public int getCount() {
			// Relies on switchTab clearing both lists before currentTab's list is filled again.
			return currentTab == 0 ? detailList.size() : exchangeList.size();
		}
		
		@Override
		public Object getItem(int position) {
			return currentTab == 0 ? detailList.get(position) : exchangeList.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// New rows are inflated from the current tab's layout; recycled rows reuse the holder
			// stored in their tag.
			if(convertView == null){
				if(currentTab == 0){
					holder = new ViewHolder();
					convertView = inflater.inflate(R.layout.my_integral_detail_item, null);
					holder.leftText = (TextView)convertView.findViewById(R.id.tv_left);
					holder.rightText = (TextView)convertView.findViewById(R.id.tv_right);
					holder.divider = convertView.findViewById(R.id.v_line);
					convertView.setTag(holder);
				}else{
					holder = new ViewHolder();
					convertView = inflater.inflate(R.layout.my_integral_item, null);
					holder.leftText = (TextView)convertView.findViewById(R.id.tv_left);
					holder.rightText = (TextView)convertView.findViewById(R.id.tv_right);
					holder.divider = convertView.findViewById(R.id.v_line);
					convertView.setTag(holder);
				}
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			// Hides the divider on the last row only; with 20 rows, position 19 hides it and
			// positions 0 to 18 show it.
			if(position == this.getCount() - 1){
				holder.divider.setVisibility(View.INVISIBLE);
			}else{
				holder.divider.setVisibility(View.VISIBLE);
			}
			if(currentTab == 0){
				IntegralDetailResut.IntegralDetail  detail = (IntegralDetailResut.IntegralDetail)getItem(position);
				holder.leftText.setText(detail.flowersStr);
				// Positive values get an explicit plus sign: 5 shows "+5", while -3 shows "-3" and
				// 0 shows "0" unchanged.
				if(detail.percent > 0){
					holder.rightText.setText("+" + detail.percent);
				}else{
					holder.rightText.setText("" + detail.percent);
				}
			}else{
				IntegralExchangeRecordResult.IntegralExchangeRecord exchange = (IntegralExchangeRecordResult.IntegralExchangeRecord)getItem(position);
				holder.leftText.setText(exchange.operRealName);
				// When estateName is null or empty, a fixed placeholder label takes its place
				// before the separator; the formatted area and "m²" follow in both cases.
				if(StringUtils.isNullOrEmpty(exchange.estateName)){
					holder.rightText.setText("楼盘暂无·" + StringUtils.formatArea(exchange.area) + "m²");
				}else{
					holder.rightText.setText(exchange.estateName + "·" + StringUtils.formatArea(exchange.area) + "m²");
				}
			}
			return convertView;
		}
		
		class ViewHolder{
			TextView leftText;
			TextView rightText;
			View divider;
		}
		
	}
	/**
	 * Left empty since initData turns pull-to-refresh off.
	 */
	@Override
	public void onRefresh() {
	}
	@Override
	public void onLoadMore() {
		if(currentTab == 0){
			if(detailList.size() >= detailCount){
				ToastUtils2.showToast(mContext,"加载更多完成");
				listView.stopLoadMore();
			}else{
				detailPage++;
				loadDetailList();
			}
		}else{
			if(exchangeList.size() >= exchangeCount){
				ToastUtils2.showToast(mContext,"加载更多完成");
				listView.stopLoadMore();
			}else{
				exchangePage++;
				loadExchangeList();
			}
		}
	}
	
	/**
	 * Pops the given view in: both axes scale from 0 to 1.2, then shrink to 0.8, then settle at
	 * 1.0 with a bounce interpolator. X and Y animators run in pairs so the view keeps its aspect
	 * ratio.
	 */
	public void changeView(View v){
		ObjectAnimator animator1, animator2, animator3, animator4, animator5, animator6, animator7, animator8;  
		Float fx1, fx2, fx3,fx5;
		fx1 = 0.0f;
		fx2 = 1.0f;
		fx3 = 1.2f;
		fx5 = 0.8f;
		AnimatorSet animatorSet,animatorSet2,animatorSet3,animatorSet4; 
		animator1 = ObjectAnimator.ofFloat(v,"scaleX",fx1, fx3);  
	    animator2 = ObjectAnimator.ofFloat(v,"scaleY",fx1, fx3);  
	    animator3 = ObjectAnimator.ofFloat(v,"scaleX",fx3, fx5);  
	    animator4 = ObjectAnimator.ofFloat(v,"scaleY",fx3, fx5);  
	    animator5 = ObjectAnimator.ofFloat(v,"scaleX",fx5, fx2);  
	    animator6 = ObjectAnimator.ofFloat(v,"scaleY",fx5, fx2);  
	    animator7 = ObjectAnimator.ofFloat(v,"scaleX",fx2, fx5);  
	    animator8 = ObjectAnimator.ofFloat(v,"scaleY",fx2, fx5);  
	  
	    animatorSet = new AnimatorSet();  
	    animatorSet.setDuration(200);  
	    animatorSet.play(animator1).with(animator2);  
	    animatorSet2 = new AnimatorSet();  
	    animatorSet2.setDuration(200);  
	    animatorSet2.play(animator3).with(animator4);  
	    // Chains the shrink step after the grow step by anchoring it to animator2, which ends
	    // together with animator1.
	    animatorSet.play(animatorSet2).after(animator2); 
	    animatorSet3 = new AnimatorSet();
	    animatorSet3.setDuration(100);  
	    animatorSet3.play(animator5).with(animator6); 
	    animatorSet3.setInterpolator(new BounceInterpolator());
	    animatorSet4 = new AnimatorSet();
	    animatorSet4.setDuration(100);  
	    animatorSet4.play(animator7).with(animator8); 
	    // Queues the settle-to-1.0 step after the shrink step, so the view ends at its normal
	    // size.
	    animatorSet.play(animatorSet3).after(animatorSet2);
	    animatorSet.start();
	}
}
