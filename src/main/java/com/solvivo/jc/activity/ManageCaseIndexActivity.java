/*
 * Shows the user's cases page by page, loaded from a server search built from the search filters,
 * the sort type and the sort order, with pull-to-refresh and scroll-driven paging. The user can
 * refresh one case or a checked batch, and the used and remaining refresh counters are updated
 * locally on success. A share dialog records each share with the server. The adapter binds the one
 * caseList instance, m_pageNumber advances after each non-empty page, and m__firstPage chooses
 * between full-screen loading and error states and footer states. On create, the current location
 * is geocoded in one background task and uploaded in a second.
 */
package com.solvivo.jc.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solvivo.home.R;
import com.solvivo.jc.AgentApp;
import com.solvivo.jc.adapter.BaseListAdapter2;
import com.solvivo.jc.adapter.LoadMoreScrollListener;
import com.solvivo.jc.entity.BaiduAddressComponent;
import com.solvivo.jc.entity.Case;
import com.solvivo.jc.entity.Geocoder;
import com.solvivo.jc.entity.QueryResult;
import com.solvivo.jc.entity.Refresh;
import com.solvivo.jc.entity.RequestResult;
import com.solvivo.jc.entity.UserInfo;
import com.solvivo.jc.net.ImageUploader;
import com.solvivo.jc.net.JsonParser;
import com.solvivo.jc.net.JsonParser2;
import com.solvivo.jc.utils.Analytics;
import com.solvivo.jc.utils.CityHolder;
import com.solvivo.jc.utils.DataHelper;
import com.solvivo.jc.utils.LogUtils;
import com.solvivo.jc.utils.StringUtils;
import com.solvivo.jc.utils.ToastUtils2;
import com.solvivo.jc.widget.recycleView.DividerItemDecoration;
import com.solvivo.share.ShareHelper;
import com.share.bean.ShareInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * 案例管理
 *
 */
public class ManageCaseIndexActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, LoadMoreScrollListener.OnLoadMoreListener {
	//下拉刷新视图
	private SwipeRefreshLayout swipeRefreshLayout;
	private RecyclerView recyclerView;
	/**
	 * Static. While true, onResume resets the filters and sort and reloads page one. Search
	 * launches clear it so the returned result survives the next onResume, which then sets it back
	 * to true.
	 */
	public static boolean reloadOnResume = true;
	/**
	 * Static; the shown code only ever assigns 0 to it, from the toolbar handlers.
	 */
	public static int selectionIndex = 0;
	/**
	 * Static. loadCases clears it when a request starts, and the failure and parse paths set it
	 * again. onRefresh sends a request only while it is true.
	 */
	public static boolean canLoadMore = true;
	/**
	 * Static and shared by all three sort headers. Tapping the active header flips it, and
	 * switching to another header resets it to false (descending).
	 */
	private static boolean sortAscending;
	TextView noDataView;
	private TextView announceUsedView;//刷新条数已使用
	private TextView announceRemainView;// 刷新条数剩余
	private TextView tipsView;//提示
	private LinearLayout uploadSortLayout;// 最新上传布局
	private LinearLayout refreshSortLayout;// 最后刷新布局
	private LinearLayout clickSortLayout;// 点击量布局
	private LinearLayoutManager layoutManager;
	private LinearLayout batchButtonLayout;// 全选、批量刷新布局
	private ImageView uploadArrow; // 最新上传箭头
	private ImageView refreshArrow; // 最新刷新箭头
	private ImageView clickArrow; // 点击量箭头
	private View uploadUnderline;
	private View refreshUnderline;//最新刷新下划线
	private View clickUnderline;
	private Button selectAllButton;// 全选按钮
	private Button batchRefreshButton;// 批量刷新按钮
	private RelativeLayout titleBar;//titleBar
	private LinearLayout titleBackLayout; //返回
	private TextView titleSearchText; //搜索按钮文字
	private LinearLayout titleSearchLayout; //搜索按钮布局
	private  DataHelper prefsHelper;
	/**
	 * Adapter position captured when a row's refresh button is tapped; the single-case success
	 * path of refreshCases updates that row.
	 */
	int refreshPosition;
	
	private String m_sortType = "1"; // 1:最新上传， 2:最后刷新， 3：点击量
	private String m_sortOrder = "0"; // 排序（0:降序；1:升序）
	/**
	 * Last parsed page result. After successful refreshes its refreshused and refreshunused
	 * strings are rewritten locally, so the counters stay current without a reload.
	 */
	private QueryResult<Case> caseQueryResult;//--返回值格式
	/**
	 * The same instance is handed to every CaseListAdapter, so clearing or adding here changes
	 * what the list shows once notifyDataSetChanged runs.
	 */
	private ArrayList<Case> caseList = new ArrayList<Case>();
	private String m_caseId_filter;// 案例编号
	private String m_estateName_filter;// 楼盘名称
	private String m_beginTime_filter; // 开始时间
	private String m_endTime_filter; // 结束时间
	private String m_status_filter;
	private String m_statusTwo_filter;
	/**
	 * Total count string from the last parsed response. onLoadMore compares it with
	 * caseList.size() to detect the end of the data.
	 */
	private String m_totalCount;

	private CaseListAdapter caseAdapter;
	/**
	 * Page number requested next. It is reset to 1 for fresh loads and incremented after each
	 * non-empty page, so after pages 1 and 2 have loaded it holds 3.
	 */
	private int m_pageNumber = 1;
	private int m_pageSize = 20;
	/**
	 * True until a response parses. While true, loads show the full-screen spinner and failures
	 * show the reload layer; the sort headers set it back to true.
	 */
	private boolean m__firstPage = true;

	Time time; // 获取时间
	String currentTimeText; // 当前时间
	/**
	 * Filled in by currentTimeText each time it runs.
	 */
	String year, month, day, hour, minute, second;
	ProgressBar progressBar;
	LinearLayout reloadLayout;
	RelativeLayout loadingContainer;
	private Dialog loadingDialog;
	private AgentApp agentApp;
	UserInfo userInfo;
	private String m_solvivoId;
	/**
	 * Matches case 1 in onActivityResult, which is where the search filters are read back.
	 */
	int searchRequestCode = 1;
	private ShareHelper shareHelper;
	private ShareInfo shareInfo;
	//0：未分享  1：新浪微博  2：微信好友 3：微信朋友圈 4：QQ好友 5：QQ空间 6：短信 7：复制链接
	String shareTarget = "0";
	/**
	 * The share fields from here down are copied from the tapped case before the share dialog
	 * opens, and doShare reads them once a target is picked.
	 */
	private String shareUrl;//分享URL
	private String picUrl;//分享图片
	private String priceText;//分享中的价格
	private String shareContent;//分享内容
	private String shareCaseNo = "";
	private String decorationName = "";
	private String caseStyle = ""; //样式
	private String roomName = ""; //房屋名称

	/**
	 * 滚动停止时根据勾选数量更新全选按钮
	 */
	AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (batchButtonLayout.getVisibility() == View.VISIBLE) {
				int checkNum = 0;
				for (Case info : caseList) {
					if (info.checked) {
						checkNum++;
					}
				}
				// With an empty list, checkNum and size are both 0, so this branch is taken.
				if (checkNum == caseList.size()) {
					batchButtonLayout.setVisibility(View.VISIBLE);
					noDataView.setVisibility(View.VISIBLE);
					selectAllButton.setText("取消全选");
				} else {
					batchButtonLayout.setVisibility(View.VISIBLE);
					noDataView.setVisibility(View.VISIBLE);
					selectAllButton.setText("全选");
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}
	};

	/**
	 * setView must run before initViews, because initViews finds its views in the inflated layout.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.manage_case_index);
		setTitle("管理案例");
		setLeft1("返回");
		setRight1("搜索");
		initViews();
		getIntent().getStringExtra("isFromIn");

		agentApp = AgentApp.getInstance();
		userInfo = agentApp.getUserInfo2();
		// Id of the current user, sent with every case search and refresh request.
		m_solvivoId = userInfo.soufunid;
		prefsHelper = new DataHelper(mContext);
		
		loadingContainer = (RelativeLayout) findViewById(R.id.pageloadingContainer);
		progressBar = (ProgressBar) findViewById(R.id.progress);
		reloadLayout = (LinearLayout) findViewById(R.id.clickReloadLayer);
		// Chooses the error background from the running package name; other package names keep the
		// layout default.
		if ("com.solvivo.jc".equals(getPackageName())) {
			reloadLayout.setBackgroundResource(R.drawable.loading_error_jcb);
		} else if ("com.solvivo.home".equals(getPackageName())) {
			reloadLayout.setBackgroundResource(R.drawable.loading_error);
		}
		// Tapping the error layer requests page one again and swaps the layer for the spinner.
		reloadLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				reloadFirstPage();
				showReloadingState();
			}
		});
		
		// Header search button. When the search screen returns, onActivityResult clears
		// reloadOnResume before onResume runs, so the search result is not overwritten.
		baseLayout.ll_header_right.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), SearchCaseActivity.class);
				Analytics.EventTracker.trackEvent(LogUtils.appName + "-" + LogUtils.appVersion + "-管理案例", "点击", "搜索");
				startActivityForResult(intent, searchRequestCode);
			}
		});
		// Runs last in onCreate, after the user info and views are ready.
		initLocation();
	}
	
	/**
	 * Expects CityHolder.location to be set already. It copies the coordinates into the string
	 * fields that both background tasks read, then starts the geocode task.
	 */
	private void initLocation(){
		CityHolder.longitude = String.valueOf(CityHolder.location.getLongitude());
		CityHolder.latitude = String.valueOf(CityHolder.location.getLatitude());
		new GeocodeTask().execute();
	}
	

	/**
	 * When reloadOnResume is set, the sort headers are reset to newest-upload descending, the
	 * filters are cleared and page one is reloaded through a new adapter around the same caseList.
	 * The old rows stay until a page-one response with a positive count clears them.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		LogUtils.debug("cj", "onresume()" +reloadOnResume);
		if(reloadOnResume){
			// 还原排序图标
			uploadArrow.setImageResource(R.drawable.triangle_down);
			refreshArrow.setImageResource(R.drawable.triangle_white);
			clickArrow.setImageResource(R.drawable.triangle_white);
			uploadUnderline.setVisibility(View.VISIBLE);
			refreshUnderline.setVisibility(View.GONE);
			clickUnderline.setVisibility(View.GONE);
			// 还原查询条件
			m_caseId_filter = "";
			m_estateName_filter = "";
			m_beginTime_filter = "";
			m_endTime_filter = "";
			m_sortType = "1";
			m_sortOrder = "0";
			m_pageNumber = 1;
			caseAdapter = new CaseListAdapter(this, caseList);
			recyclerView.setAdapter(caseAdapter);
			loadCases();
		} else {
			reloadOnResume = true;
		}
	}
	
	/**
	 * Pull-to-refresh restarts from page one. Without a network connection the spinner is stopped
	 * at once and a toast is shown instead.
	 */
	@Override
	public void onRefresh() {
		if (ToastUtils2.isNetworkAvailable(this)) {
			m_pageNumber = 1;
			if (canLoadMore){
				loadCases();
			}
		} else {
			swipeRefreshLayout.setRefreshing(false);
			ToastUtils2.showToast(this, "网络连接异常！");
		}
	}

	/**
	 * Both search launchers use request code 1, so the search result arrives here before onResume.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case 1:
			// Clears reloadOnResume after a search returns, so the following onResume keeps the
			// result; onResume then sets it back to true for later returns.
			reloadOnResume = false;
			// With no data (for example, the search screen was closed without searching), the old
			// filters and list are kept and nothing is reloaded, because reloadOnResume is already
			// cleared.
			if (null != data) {
				m_caseId_filter = data.getStringExtra("_caseId"); // 案例编号
				m_estateName_filter = data.getStringExtra("_estateName"); // 楼盘名称
				m_beginTime_filter = data.getStringExtra("_beginTime"); // 起始时间
				m_endTime_filter = data.getStringExtra("_endTime"); // 结束时间
				// The list is cleared so the filtered results replace the old rows rather than
				// being appended to them.
				caseList.clear();
				m_pageNumber = 1; // 查询结果后开始第一页加载
				m_sortType = "1"; // 排序（1:最新上传， 2:最后刷新， 3：点击量）
				m_sortOrder = "0"; // 排序（0:降序；1:升序）
				// 还原排序图标
				uploadArrow.setImageResource(R.drawable.triangle_down);
				refreshArrow.setImageResource(R.drawable.triangle_white);
				clickArrow.setImageResource(R.drawable.triangle_white);
				uploadUnderline.setVisibility(View.VISIBLE);
				refreshUnderline.setVisibility(View.GONE);
				clickUnderline.setVisibility(View.GONE);
				loadCases();
				LogUtils.debug("cj", "onActivityResult()");
			}
		}
	}
	
	/**
	 * 初始化视图
	 */
	private void initViews() {
		initRecyclerView();
		announceUsedView = (TextView) findViewById(R.id.tv_announce);
		announceRemainView = (TextView) findViewById(R.id.tv_announce_remain);
		tipsView = (TextView) findViewById(R.id.tv_tips);
		uploadSortLayout = (LinearLayout) findViewById(R.id.ll_latest_upload);
		refreshSortLayout = (LinearLayout) findViewById(R.id.ll_finally_refresh);
		clickSortLayout = (LinearLayout) findViewById(R.id.ll_click_number);
		batchButtonLayout = (LinearLayout) findViewById(R.id.ll_button);
		noDataView = (TextView)findViewById(R.id.ll_noData);
		uploadSortLayout.setOnClickListener(toolbarClickListener);
		refreshSortLayout.setOnClickListener(toolbarClickListener);
		clickSortLayout.setOnClickListener(toolbarClickListener);
		baseLayout.ll_header_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		uploadArrow = (ImageView) findViewById(R.id.iv_jiantou_1);
		refreshArrow = (ImageView) findViewById(R.id.iv_jiantou_2);
		clickArrow = (ImageView) findViewById(R.id.iv_jiantou_3);
		uploadUnderline = findViewById(R.id.blueline_1);
		refreshUnderline = findViewById(R.id.blueline_2);
		clickUnderline = findViewById(R.id.blueline_3);
		selectAllButton = (Button) findViewById(R.id.bt_total_select);
		batchRefreshButton = (Button) findViewById(R.id.bt_batch_refresh);
		selectAllButton.setOnClickListener(toolbarClickListener);
		batchRefreshButton.setOnClickListener(toolbarClickListener);
		
		titleBar = (RelativeLayout) findViewById(R.id.ll_shuaxin_S);
		titleBackLayout = (LinearLayout) findViewById(R.id.shuaxin_ll_back);
		titleSearchText = (TextView) findViewById(R.id.shuaxin_tv_sousuo);
		titleSearchLayout = (LinearLayout) findViewById(R.id.shuaxin_ll_sousuo);
		titleBackLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleSearchLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), SearchCaseActivity.class);
				// Cleared before launching the search so the returning onResume keeps the filtered
				// list.
				reloadOnResume = false;
				Analytics.EventTracker.trackEvent(LogUtils.appName + "-" + LogUtils.appVersion + "-管理案例", "点击", "搜索");
				startActivityForResult(intent, searchRequestCode);
			}
		});
	}
	
	/**
	 * The adapter and layout manager are passed to LoadMoreScrollListener, which calls this
	 * activity's onLoadMore. The activity also receives the swipe gesture through onRefresh.
	 */
	private void initRecyclerView() {
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
		recyclerView = (RecyclerView) findViewById(R.id.rv_case);
		layoutManager = new LinearLayoutManager(this);
		caseAdapter = new CaseListAdapter(this, caseList);
		recyclerView.setAdapter(caseAdapter);
		recyclerView.setHasFixedSize(true);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		recyclerView.addItemDecoration(new DividerItemDecoration(LinearLayoutManager.VERTICAL, (getResources()).getColor(R.color.divider_gray), mContext));
		LoadMoreScrollListener loadMoreListener = new LoadMoreScrollListener(layoutManager, caseAdapter);
		recyclerView.addOnScrollListener(loadMoreListener);
		loadMoreListener.setOnLoadMoreListener(this);
		swipeRefreshLayout.setOnRefreshListener(this);
		swipeRefreshLayout.setProgressBackgroundColorSchemeResource(android.R.color.white);
		swipeRefreshLayout.setColorSchemeResources(R.color.blue123);
	}

	/**
	 * Used by the error layer's tap handler to restart from page one.
	 */
	protected void reloadFirstPage() {
		m_pageNumber = 1;
		loadCases();
	}
	
	/**
	 * 确定排序類型，加載數據
	 */
	private void loadCases() {
		// Cleared first, so a pull-to-refresh cannot start a second request while this one is in
		// flight.
		canLoadMore = false;
		// Filters may be null or empty when no search is active. sort carries the header type ("1"
		// to "3"), type the order ("0" descending, "1" ascending), and Page is 1-based.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("messagename", "CaseSearch");
		params.put("caseId", m_caseId_filter);
		params.put("solvivoId", m_solvivoId);
		params.put("estateName", m_estateName_filter);
		params.put("beginTime", m_beginTime_filter);
		params.put("endTime", m_endTime_filter);
		params.put("sort", m_sortType);
		params.put("type", m_sortOrder);
		params.put("Page", String.valueOf(m_pageNumber));
		params.put("Size", String.valueOf(m_pageSize));
		mHttpApi.sendRequest(params, new AjaxCallBack() {
			@Override
			public void onSuccess(Object t) {
				parseResult((String)t);
			};

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				// A first-page failure hides the list and shows the reload layer. A failure on a
				// later page sets footer state 5, the same state onLoadMore uses when there is no
				// network.
				super.onFailure(t, errorNo, strMsg);
				canLoadMore = true;
				swipeRefreshLayout.setRefreshing(false);
				if (m__firstPage) {
					swipeRefreshLayout.setVisibility(View.GONE);
					showLoadError();
				} else {
					if (m_pageNumber != 1) {
						caseAdapter.setFooterState(5);
					}
				}
			}

			@Override
			public void onStart() {
				super.onStart();
				// Only the first page uses the full-screen spinner; later pages rely on the swipe
				// spinner or the adapter footer.
				if (m__firstPage) {
					showLoading();
				}
			};

            // Parses the JSON list under the "case" key. A parse exception leaves result null,
            // which takes the failure branch below.
            public void parseResult(String t) {
                super.onSuccess(t);
                QueryResult<Case> result = null;
                try {
                    result = JsonParser2.parseQueryResult(t, "case", com.solvivo.jc.entity.Case.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A response that cannot be parsed is handled like a failed load.
                if (result != null) {
                	hideLoading();
                    swipeRefreshLayout.setRefreshing(false);
                    // Footer state 4 is set for every parsed response, before the count is
                    // checked.
                    caseAdapter.setFooterState(4);
                	caseQueryResult = result;
                	LogUtils.debug("MainActivity", result.toString());
                	try {
                		//显示刷新条数
                		announceUsedView.setText(caseQueryResult.refreshused + "条");
                		announceRemainView.setText(caseQueryResult.refreshunused + "条");
                		m_totalCount = caseQueryResult.count;
                		m__firstPage = false;
                		// Page one replaces the list and later pages append to it. With a count of
                		// 45 and a page size of 20, pages 1 to 3 add 20, 20 and 5 rows, leaving
                		// caseList at 45 to match the count, so onLoadMore stops there. A
                		// non-numeric count throws and is caught below.
                		if (Integer.parseInt(m_totalCount) > 0) {
                			if (1 == m_pageNumber){
                				caseList.clear();
                			}
                			ArrayList<Case> caseListdata = (ArrayList<Case>) caseQueryResult.getList();
                			caseList.addAll(caseListdata);
                			swipeRefreshLayout.setVisibility(View.VISIBLE);
                			tipsView.setVisibility(View.GONE);
                            caseAdapter.notifyDataSetChanged();
                			canLoadMore = true;
                			m_pageNumber++;
                		} else {
                			canLoadMore = true;
                			if (StringUtils.isNullOrEmpty(m_caseId_filter) 
                					&& StringUtils.isNullOrEmpty(m_estateName_filter)
                					&& StringUtils.isNullOrEmpty(m_beginTime_filter)
                					&& StringUtils.isNullOrEmpty(m_endTime_filter)) {
                				swipeRefreshLayout.setVisibility(View.GONE);
                				tipsView.setVisibility(View.VISIBLE);
                				tipsView.setText("您还没有发布案例，请马上去后台发布案例吧");
                			} else {
                				swipeRefreshLayout.setVisibility(View.GONE);
                				tipsView.setVisibility(View.VISIBLE);
                				tipsView.setText("暂无对应搜索条件的案例，请重新搜索");
                			}
                		}
                	} catch (Exception e) {
                	    e.printStackTrace();
                	}
                } else {
                    swipeRefreshLayout.setRefreshing(false);
                    canLoadMore = true;
                    if (m__firstPage) {
                        showLoadError();
                    } else if (m_pageNumber != 1) {
                        caseAdapter.setFooterState(5);
                    }
                }
            }

            ;
		}, true);
	}

	/**
	 * 刷新案例
	 * @param m_caseId_refresh 案例编号，批量时以逗号分隔
	 */
	private void refreshCases(final String m_caseId_refresh) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("messagename", "Refresh");
		params.put("Casesids", m_caseId_refresh);
		params.put("soufunid", m_solvivoId);
		mHttpApi.post(params, new AjaxCallBack() {
			@Override
			public void onSuccess(Object t) {
				parseResult((String)t);
			};
			
			@Override
			public void onStart() {
                super.onStart();
                // Dismissed in both the failure and parse paths, and only while the activity is
                // not finishing.
                loadingDialog = ToastUtils2.showLoadingDialog(mContext, "正在处理...");
			}
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				if (loadingDialog != null && !isFinishing()) {
					loadingDialog.dismiss();
				}
				ToastUtils2.showToast(ManageCaseIndexActivity.this, "刷新失败");
			}
			
            public void parseResult(String t) {
                super.onSuccess(t);
				Refresh result = null;
				try {
					result = JsonParser2.parse(t, Refresh.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
				final Refresh resultCopy = result;
				if (loadingDialog != null && !isFinishing()) {
					loadingDialog.dismiss();
				}
				if (result != null) {
                	try {
                		// A result of "1" means success; any other value shows the server's msg
                		// text.
                		if (("1").equals(resultCopy.result)) {
                			ToastUtils2.showToast(ManageCaseIndexActivity.this, "刷新成功");
                			//刷新成功后刷新次数+1
                			String refresh = prefsHelper.getString("solvivo_home", "refresh");
                			prefsHelper.putString("solvivo_home", "refresh", "" + (Integer.parseInt(refresh) + 1));
							// Single-row path: marks the row at refreshPosition as refreshed,
							// stamps it with the local time and moves one refresh from remaining
							// to used.
							if (m_caseId_refresh.indexOf(",") == -1) {
								Case info = caseList.get(refreshPosition);
								info.isrefresh = "1";
								info.lastmodifiedtime = currentTimeText();
								caseList.set(refreshPosition, info);
								//刷新后 数据数量改变
								caseQueryResult.refreshused = String.valueOf(Integer.parseInt(caseQueryResult.refreshused) + 1);
								caseQueryResult.refreshunused = String.valueOf(Integer.parseInt(caseQueryResult.refreshunused) - 1);
								announceUsedView.setText(caseQueryResult.refreshused + "条");
								announceRemainView.setText(caseQueryResult.refreshunused + "条");
							} else {
								// Batch path: each checked row is marked refreshed, time-stamped
								// and unchecked, and moves one refresh from remaining to used.
								// With 3 checked rows, used goes up by 3 and remaining down by 3.
								// The batch bar is then hidden because nothing stays checked.
								for (int i=0; i<caseList.size(); i++) {
									Case info = caseList.get(i);
									if (info.checked) {
										info.isrefresh = "1";
										info.lastmodifiedtime = currentTimeText();
										info.checked = false;
										caseList.set(i, info);
										caseQueryResult.refreshused = String.valueOf(Integer.parseInt(caseQueryResult.refreshused) + 1);
										caseQueryResult.refreshunused = String.valueOf(Integer.parseInt(caseQueryResult.refreshunused) - 1);
									}
								}
								announceUsedView.setText(caseQueryResult.refreshused + "条");
								announceRemainView.setText(caseQueryResult.refreshunused + "条");
								batchButtonLayout.setVisibility(View.GONE);
								noDataView.setVisibility(View.GONE);
							}
							caseAdapter.notifyDataSetChanged();
                		} else {
                			ToastUtils2.showToast(ManageCaseIndexActivity.this, result.msg);
                		}
            		} catch (Exception e) {
            			e.printStackTrace();
            		}
                } else {
					ToastUtils2.showToast(ManageCaseIndexActivity.this, "刷新失败");
				}
            }
		}, true);
	}
	
	/**
	 * Called by LoadMoreScrollListener. When the list already holds the server's count, footer
	 * state 6 ends paging; otherwise the next page (m_pageNumber) is requested if the network is
	 * up.
	 */
	@Override
	public void onLoadMore() {
		Analytics.EventTracker.trackEvent(LogUtils.appName + "-" + LogUtils.appVersion + "-管理案例", "点击", "上拉加载更多");
		if(Integer.parseInt(m_totalCount) == caseList.size()) {
			ToastUtils2.showToastWithDuration(ManageCaseIndexActivity.this, "您的日记只有这么多哟~!", Toast.LENGTH_SHORT);
            caseAdapter.setFooterState(6);
		} else {
			if (ToastUtils2.isNetworkAvailable(this)) {
				loadCases();
			} else {
                caseAdapter.setFooterState(5);
				ToastUtils2.showToast(this, "网络连接异常！");
			}
		}
	}
	
	/**
	 * adapter
	 *
	 */
	public class CaseListAdapter extends BaseListAdapter2<Case> {
        /**
         * Shadows the activity's caseList. The constructor replaces it with the list passed in,
         * which the activity supplies as its own caseList.
         */
        private List<Case> caseList = new ArrayList<Case>();
		private Context context;

		public CaseListAdapter(Context context, List<Case> list) {
            super(context, list);
			this.context = context;
            this.caseList = list;
		}
		@Override
        protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.manage_case_index_item, parent, false);
			return new CaseViewHolder(view);
		}
		@Override
        protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Holders of any other type are left as the base adapter made them.
            if (holder instanceof CaseViewHolder) {
                final Case casee = caseList.get(position);
				if(casee != null){
					//案例名称及编号
					((CaseViewHolder) holder).nameText.setText("" + casee.casename);
					((CaseViewHolder) holder).numberText.setText("" + casee.caseno);
					((CaseViewHolder) holder).clickAmountText.setText("" + casee.weekhit);
					((CaseViewHolder) holder).checkBox.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Toggles this case's checked flag and box, then recounts over the
							// whole list. All checked shows the batch bar with the deselect-all
							// label; none checked hides the bar; some checked shows it with the
							// select-all label. For example, 2 of 3 checked leaves the bar visible
							// with the select-all label.
							Analytics.EventTracker.trackEvent(LogUtils.appName + "-" + LogUtils.appVersion + "-管理案例", "点击", "勾选");
							int checkNum = 0;
							if (casee.checked) {
								casee.checked = false;
								((CaseViewHolder) holder).checkBox.setChecked(false);
							} else {
								casee.checked = true;
								((CaseViewHolder) holder).checkBox.setChecked(true);
							}
							for (Case info : caseList) {
								if (info.checked == true) {
									checkNum++;
								}
							}
							LogUtils.debug("cj", "checkNum = " + checkNum + "caseList.size() = " + caseList.size());
							if (checkNum == caseList.size()) {
								batchButtonLayout.setVisibility(View.VISIBLE);
								noDataView.setVisibility(View.VISIBLE);
								selectAllButton.setText("取消全选");
							} else if (checkNum == 0) {
								selectAllButton.setText("全选");
								batchButtonLayout.setVisibility(View.GONE);
								noDataView.setVisibility(View.GONE);
							} else {
								batchButtonLayout.setVisibility(View.VISIBLE);
								noDataView.setVisibility(View.VISIBLE);
								selectAllButton.setText("全选");
							}
							// Rebinds every row so each recycled checkbox again matches its case's
							// flag.
							notifyDataSetChanged();
						}
					});
					//最后刷新时间  刷新
					if (StringUtils.isNullOrEmpty(casee.lastmodifiedtime)) {
						((CaseViewHolder) holder).timeText.setText("");
					} else {
						((CaseViewHolder) holder).timeText.setText(casee.lastmodifiedtime);
					}
					//刷新
			        if (("1").equals(casee.isrefresh)) {
						((CaseViewHolder) holder).refreshText.setTextColor(getResources().getColor(R.color.light_blue));
						((CaseViewHolder) holder).refreshText.setBackgroundDrawable(getResources().getDrawable(R.drawable.refresh_n));
						((CaseViewHolder) holder).notRefreshText.setVisibility(View.GONE);
			        } else {
			        	((CaseViewHolder) holder).refreshText.setTextColor(getResources().getColor(R.color.white));
						((CaseViewHolder) holder).refreshText.setBackgroundDrawable(getResources().getDrawable(R.drawable.refresh_c));
						((CaseViewHolder) holder).notRefreshText.setVisibility(View.VISIBLE);
					}
			        ((CaseViewHolder) holder).refreshText.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Uses the position captured at bind time, which refreshCases later
							// reads to update that row.
							refreshPosition = position;
							Analytics.EventTracker.trackEvent(LogUtils.appName + "-" + LogUtils.appVersion + "-管理案例", "点击", "刷新");
							refreshCases(casee.caseno);
						}
					});
			        ((CaseViewHolder) holder).shareText.setOnClickListener(new View.OnClickListener() {
			        	
			        	@Override
			        	public void onClick(View v) {
			        		// The share values are reset first, and then only non-null fields
			        		// overwrite them, so nothing from an earlier share is carried over.
			        		shareCaseNo = casee.caseno;
			        		shareUrl = null;
			        		picUrl = null;
			        		priceText = null;
			        		decorationName = "";
			        		caseStyle = "";
			        		roomName = "";
			        		if(casee.shareurl!=null) {
			        			shareUrl = casee.shareurl;
			        		}
			        		if(casee.picurl!=null) {
			        			picUrl = casee.picurl;
			        		}
			        		if(casee.price!=null) {
			        			priceText = casee.price;
			        		}
			        		if (casee.realestate!=null) {
			        			decorationName = casee.realestate;
			        		}
			        		if (casee.casestyle!=null) {
			        			caseStyle = casee.casestyle;
			        		}
			        		if (casee.caseroomname!=null) {
			        			roomName = casee.caseroomname;
			        		}
			        		// doShare runs only after the user picks a target in this dialog, and
			        		// it reads the fields set just above.
			        		showShareDialog();
			        		
			        	}
			        });
					// Set on every bind from the model flag, because recycled row views keep the
					// last case's box state.
					if (casee.checked) {
						((CaseViewHolder) holder).checkBox.setChecked(true);
					} else {
						((CaseViewHolder) holder).checkBox.setChecked(false);
					}
				}
            }
		}

        /**
         * Looks up a row's child views once per inflated row, so binding does not search the
         * layout again.
         */
        public class CaseViewHolder extends RecyclerView.ViewHolder {
        	public CheckBox checkBox;
			public TextView nameText;
			public TextView numberText;
			public TextView clickAmountText;
			public TextView timeText;
			public TextView notRefreshText;//未刷新
			public TextView refreshText;
			public TextView shareText;

            public CaseViewHolder(View itemView) {
                super(itemView);
                checkBox = (CheckBox) itemView.findViewById(R.id.cb);
                nameText = (TextView) itemView.findViewById(R.id.tv_name);
                numberText = (TextView) itemView.findViewById(R.id.tv_number);
                clickAmountText = (TextView) itemView.findViewById(R.id.tv_click_amount);
                timeText = (TextView) itemView.findViewById(R.id.tv_time);
                notRefreshText = (TextView) itemView.findViewById(R.id.is_not_refresh);
                refreshText = (TextView) itemView.findViewById(R.id.tv_refresh);
                shareText = (TextView) itemView.findViewById(R.id.manage_case_indext_share_tv);
            }
        }
	}
	
	/**
	 * 全选，批量刷新，最新上传，最后刷新，点击量等监听事件处理
	 */
	View.OnClickListener toolbarClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The three sort headers share one pattern. Tapping the active header (its underline
			// visible) flips the order, so two taps give "1" and then "0". Tapping an inactive
			// header makes it active in descending order. Each then clears the list and sets
			// m__firstPage before reloading page one.
			switch (v.getId()) {
			case R.id.ll_latest_upload:
				selectionIndex = 0;
				batchButtonLayout.setVisibility(View.GONE);
				noDataView.setVisibility(View.GONE);
				caseList.clear();
				caseAdapter.notifyDataSetChanged();
				if (uploadUnderline.getVisibility() == View.VISIBLE) {
					if (!sortAscending) {
						uploadArrow.setImageResource(R.drawable.triangle_up);
						sortAscending = true;
						m_sortOrder = "1";
					} else {
						if (sortAscending) {
							uploadArrow.setImageResource(R.drawable.triangle_down);
							sortAscending = false;
							m_sortOrder = "0";
						}
					}
				} else {
					sortAscending = false;
					uploadArrow.setImageResource(R.drawable.triangle_down);
					refreshArrow.setImageResource(R.drawable.triangle_white);
					clickArrow.setImageResource(R.drawable.triangle_white);
					uploadUnderline.setVisibility(View.VISIBLE);
					refreshUnderline.setVisibility(View.INVISIBLE);
					clickUnderline.setVisibility(View.INVISIBLE);
					m_sortOrder = "0";
				}
				m_sortType = "1";
				m_pageNumber = 1;
				m__firstPage = true;
				loadCases();
				Analytics.EventTracker.trackEvent(LogUtils.appName + "-" + LogUtils.appVersion + "-管理案例", "点击", "最新上传");
				break;
			case R.id.ll_finally_refresh:
				caseList.clear();
				caseAdapter.notifyDataSetChanged();
				selectionIndex = 0;
				batchButtonLayout.setVisibility(View.GONE);
				if (refreshUnderline.getVisibility() == View.VISIBLE) {
					if (!sortAscending) {
						refreshArrow.setImageResource(R.drawable.triangle_up);
						sortAscending = true;
						m_sortOrder = "1";
					} else {
						if (sortAscending) {
							refreshArrow.setImageResource(R.drawable.triangle_down);
							sortAscending = false;
							m_sortOrder = "0";
						}
					}
				} else {
					sortAscending = false;
					uploadArrow.setImageResource(R.drawable.triangle_white);
					refreshArrow.setImageResource(R.drawable.triangle_down);
					clickArrow.setImageResource(R.drawable.triangle_white);
					uploadUnderline.setVisibility(View.INVISIBLE);
					refreshUnderline.setVisibility(View.VISIBLE);
					clickUnderline.setVisibility(View.INVISIBLE);
					m_sortOrder = "0";
				}
				// Sort type 2 requests ordering by last refresh time.
				m_sortType = "2";
				m_pageNumber = 1;
				m__firstPage = true;
				loadCases();
				Analytics.EventTracker.trackEvent(LogUtils.appName + "-" + LogUtils.appVersion + "-管理案例", "点击", "最后刷新");
				break;
			case R.id.ll_click_number:
				caseList.clear();
				caseAdapter.notifyDataSetChanged();
				selectionIndex = 0;
				batchButtonLayout.setVisibility(View.GONE);
				noDataView.setVisibility(View.GONE);
				if (clickUnderline.getVisibility() == View.VISIBLE) {
					if (!sortAscending) {
						clickArrow.setImageResource(R.drawable.triangle_up);
						sortAscending = true;
						m_sortOrder = "1";
					} else {
						if (sortAscending) {
							clickArrow.setImageResource(R.drawable.triangle_down);
							sortAscending = false;
							m_sortOrder = "0";
						}
					}
				} else {
					sortAscending = false;
					clickArrow.setImageResource(R.drawable.triangle_down);
					refreshArrow.setImageResource(R.drawable.triangle_white);
					uploadArrow.setImageResource(R.drawable.triangle_white);
					clickUnderline.setVisibility(View.VISIBLE);
					refreshUnderline.setVisibility(View.INVISIBLE);
					uploadUnderline.setVisibility(View.INVISIBLE);
					m_sortOrder = "0";
				}
				// Sort type 3 requests ordering by click count.
				m_sortType = "3";
				m_pageNumber = 1;
				m__firstPage = true;
				loadCases();
				Analytics.EventTracker.trackEvent(LogUtils.appName + "-" + LogUtils.appVersion + "-管理案例", "点击", "点击量");
				break;
			// When every loaded case is checked, all are unchecked and the bar is hidden;
			// otherwise all are checked. An empty list counts as all checked (0 equals 0).
			case R.id.bt_total_select:
				selectionIndex = 0;
				int checkNum = 0;
				for (Case info : caseList) {
					if (info.checked) {
						checkNum++;
					}
				}
				if (checkNum == caseList.size()) {
					for (int i=0; i<caseList.size(); i++) {
						Case info = caseList.get(i);
						info.checked = false;
						caseList.set(i, info);
					}
					selectAllButton.setText("全选");
					batchButtonLayout.setVisibility(View.GONE);
					noDataView.setVisibility(View.GONE);
				} else if (checkNum < caseList.size()) {
					for (int i=0; i<caseList.size(); i++) {
						Case info = caseList.get(i);
						info.checked = true;
						caseList.set(i, info);
					}
					selectAllButton.setText("取消全选");
				}
				caseAdapter.notifyDataSetChanged();
				Analytics.EventTracker.trackEvent(LogUtils.appName + "-" + LogUtils.appVersion + "-管理案例", "点击", "全选");
				break;
			case R.id.bt_batch_refresh:
				// Builds "id1,id2," with a trailing comma after each checked case number;
				// refreshCases uses the comma to pick its batch path.
				StringBuffer str = new StringBuffer();
				for (Case info : caseList) {
					if (info.checked) {
						str.append(info.caseno);
						str.append(",");
					}
				}
				refreshCases(str.toString());
				Analytics.EventTracker.trackEvent(LogUtils.appName + "-" + LogUtils.appVersion + "-管理案例", "点击", "批量刷新");
				break;
			}
		}
	};
	
	/**
	 * A new ShareInfo is made each time. The listener maps each dialog type code to the
	 * shareTarget code listed beside that field, so type 104 sets "6" and 106 sets "4". Each
	 * branch logs an event before sharing, and unknown codes do nothing.
	 */
	private void showShareDialog() {
		shareInfo = new ShareInfo();
		shareHelper = ShareHelper.getInstance(this);
		shareHelper.setShareClickListener(shareHelper.new ShareClickListener() {
			@Override
			public void onShareClick(int type) {
				super.onShareClick(type);
				switch (type) {
				case 100:
					shareTarget = "1";
					Analytics.EventTracker.trackEvent(LogUtils.appName + "-" + LogUtils.appVersion +"-案例管理", "点击", "新浪微博");
					doShare();
					break;
				case 101:
					shareTarget = "2";
					Analytics.EventTracker.trackEvent(LogUtils.appName + "-" + LogUtils.appVersion +"-案例管理", "点击", "微信好友");
					doShare();
					break;
				case 102:
					shareTarget = "3";
					Analytics.EventTracker.trackEvent(LogUtils.appName + "-" + LogUtils.appVersion +"-案例管理", "点击", "朋友圈");
					doShare();
					break;
				case 103:
					shareTarget = "7";
					Analytics.EventTracker.trackEvent(LogUtils.appName + "-" + LogUtils.appVersion +"-案例管理", "点击", "复制链接");
					doShare();
					break;
				case 104:
					shareTarget = "6";
					Analytics.EventTracker.trackEvent(LogUtils.appName + "-" + LogUtils.appVersion +"-案例管理", "点击", "短信");
					doShare();
					break;
				case 105:
					shareTarget = "5";
					Analytics.EventTracker.trackEvent(LogUtils.appName + "-" + LogUtils.appVersion +"-案例管理", "点击", "QQ空间");
					doShare();
					break;
				case 106:
					shareTarget = "4";
					Analytics.EventTracker.trackEvent(LogUtils.appName + "-" + LogUtils.appVersion +"-案例管理", "点击", "QQ好友");
					doShare();
					break;
				default:
					break;
				}
			}
		});
		shareHelper.setAppKeys("", "YOUR_WECHAT_APP_ID", "");
		shareHelper.show(this);
	}
	
	/**
	 * shareContent must be built before recordShare, which sends it. The share URL gets the agent
	 * id, the target code and a share flag appended as query parameters.
	 */
	final void doShare() {
		shareInfo.title = decorationName + "装修案例";
		shareInfo.shareUrl = shareUrl + "&agentid=" + agentApp.getUserInfo2().soufunid + "&to=" + shareTarget + "&isshare=share";
		shareContent = "这套【" + caseStyle + "】的【" + roomName + "】超棒，只花了【" + priceText + "】，速来围观！";
		shareInfo.content = shareContent;
		recordShare();
		shareInfo.imageUrl = picUrl;
		
		shareHelper.share(shareInfo);
	}
	
	
	/**
	 * Sends the share record in the background; the reply is only logged and does not affect the
	 * share itself.
	 */
	private void recordShare() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("Agentid",agentApp.getUserInfo2().soufunid);
		params.put("ShareContent",shareContent);//分享内容
		params.put("ShareNO",shareCaseNo);//分享编号
		params.put("ShareType","1");//1：案例
		params.put("ShareTo",shareTarget);//    0：未分享  1：新浪微博  2：微信好友 3：微信朋友圈 4：QQ好友 5：QQ空间 6：短信 7：复制链接
		params.put("ShareUrl",shareUrl);
		mHttpApi.sendRequest(paramFactory("v4.8", true, "ShareRecord", params, false), new AjaxCallBack() {
			private RequestResult requestResult;
			@Override
			public void onSuccess(Object t) {
				parseResult((String)t);
			};
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
			}
			
			// An empty reply logs a network-failure note; otherwise the server's errormessage is
			// logged whether or not issuccess is "1".
			public void parseResult(String t) {
				super.onSuccess(t);
				if (!StringUtils.isNullOrEmpty(t)) {
					requestResult = JsonParser.fromJson(t, RequestResult.class);
					if (requestResult != null && !StringUtils.isNullOrEmpty(requestResult.issuccess)) {
						if (requestResult.issuccess.equals("1")) {
							LogUtils.debug("url---anlishare",requestResult.errormessage);
						} else {
							LogUtils.debug("url---anlishare",requestResult.errormessage);
						}
					}
				} else {
					LogUtils.debug("url---anlishare","网络请求失败");
				}
            }
		}, true);
	}
	
	/**
	 * Only the minute and second are zero-padded, and the month is shifted from 0-based. Month
	 * index 2, day 5, hour 9, minute 7 and second 3 give "-3-5 9:07:03" after the year.
	 */
	private String currentTimeText() {
		time = new Time();
		time.setToNow();
		year = String.valueOf(time.year);
		month = String.valueOf((time.month + 1));
		day = String.valueOf(time.monthDay);
		hour = String.valueOf(time.hour);
		minute = String.valueOf(time.minute);
		if (time.minute < 10) {
			minute = "0" + minute;
		}
		second = String.valueOf(time.second);
		if (time.second < 10) {
			second = "0" + second;
		}
		currentTimeText = year + "-" + month + "-" + day + " " + hour + ":" + minute + ":" + second;
		return currentTimeText;
	}
	/**
	 * Returns false only for the exact string "0"; null and every other value return true.
	 */
	private boolean isNotZero(String str) {
		if ("0".equals(str)) {
			return false;
		} else {
			return true;
		}
	}
	/**
	 * 显示正在加载
	 */
	protected void showLoading() {
		try {
			reloadLayout.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			loadingContainer.setVisibility(View.VISIBLE);
		} catch (Exception e) {

		}
	}

	/**
	 * 隐藏加载
	 */
	protected void hideLoading() {
		try {
			reloadLayout.setVisibility(View.GONE);
			loadingContainer.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
		} catch (Exception e) {

		}
	}

	/**
	 * 显示加载错误
	 * 
	 * 1、页面加载错误显示加载错误图片 2、点击时重新加载
	 */
	protected void showLoadError() {
		try {
			loadingContainer.setVisibility(View.VISIBLE);
			reloadLayout.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
		} catch (Exception e) {

		}
	}

	/**
	 * 显示重新加载
	 */
	private void showReloadingState() {
		try {
			reloadLayout.setVisibility(View.GONE);
			loadingContainer.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.VISIBLE);
		} catch (Exception e) {
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		LogUtils.debug("cj", "onpause()");
	}

	/**
	 * Sends the user id, the coordinates and a business-area string (params[0]) through
	 * ImageUploader; exceptions leave the returned result null.
	 */
	private class UploadPositionTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			return uploadPosition(params);
		}

		// *****************经纬度坐标上传接口*****************//
		protected String uploadPosition(String... params) {
			LogUtils.info("message", params[0]);
			String result = null;
			Map<String, String> map = new HashMap<String, String>();
			map.put("messagename", "UpdateDesignerPosition");
			map.put("solvivoId", agentApp.getUserInfo2().soufunid);
			// posx carries the latitude and posy the longitude.
			map.put("posx", CityHolder.latitude);
			map.put("posy", CityHolder.longitude);
			map.put("posShangquan", params[0]);
			try {
				result = ImageUploader.request(map);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
	}
	
	/**
	 * Requests the geocode off the main thread, then parses the result in onPostExecute, which in
	 * turn starts UploadPositionTask.
	 */
	class GeocodeTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			return requestGeocode(params);
		}

		@Override
		protected void onPostExecute(String result) {
			handleGeocodeResult(result);
		}

		// *****************百度接口*****************//
		protected String requestGeocode(Void... params) {
			String result = null;
			Map<String, String> map = new HashMap<String, String>();
			map.put("messagename", "geocoder");
			map.put("output", "xml");
			map.put("key", "YOUR_BAIDU_MAP_KEY");
			// Sent as "latitude,longitude", built from the strings set in initLocation.
			map.put("location", CityHolder.latitude + "," + CityHolder.longitude);
			try {
				result = ImageUploader.request(map);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		/**
		 * A null response skips parsing and the upload. Any parse exception, or a missing geocoder
		 * object when its business field is read, is caught, so no upload task starts.
		 */
		protected void handleGeocodeResult(String result) {
			super.onPostExecute(result);
			if (result != null) {
				Geocoder geocoder;
				BaiduAddressComponent bac;
				try {
					geocoder = JsonParser2.parseBean(result, "result", Geocoder.class);
					bac = JsonParser2.parseBean(result, "addressComponent", BaiduAddressComponent.class);
					if (geocoder != null) {
						LogUtils.info("message", "yushuju");
						if (bac != null) {
							// The address component is attached only when both the result and the
							// component were parsed.
							geocoder.baiduAddressComponent = bac;
						}
					}
					new UploadPositionTask().execute(geocoder.business);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		}
	}

}
