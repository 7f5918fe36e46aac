/*
 * Shows the signed-in user's cases in a paged list that supports pull-to-refresh and
 * scroll-to-load-more, and lets the user share any listed case. loadCases requests page pageNo: a
 * page-1 result replaces caseList, later pages are appended, and pageNo advances after each
 * non-empty page. The static canLoad flag blocks a pull-to-refresh while a request is running.
 * onResume resets paging and reloads, so the list refreshes each time the screen returns. A row's
 * share icon copies that case's fields into activity fields, initShare opens the share dialog, and
 * the chosen target sets shareTo before shareCase builds the payload and recordShare reports it.
 */
package com.solvivo.jc.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.solvivo.jc.entity.QueryResult;
import com.solvivo.jc.entity.RequestResult;
import com.solvivo.jc.entity.UserInfo;
import com.solvivo.jc.entity.ZXBMyCaseBean;
import com.solvivo.jc.net.JsonParser;
import com.solvivo.jc.net.JsonParser2;
import com.solvivo.jc.utils.LogUtils;
import com.solvivo.jc.utils.StringUtils;
import com.solvivo.jc.utils.ToastUtils2;
import com.solvivo.jc.utils.Analytics.EventTracker;
import com.solvivo.jc.widget.recycleView.DividerItemDecoration;
import com.solvivo.share.ShareHelper;
import com.share.bean.ShareInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

public class ZXBMyCaseActivity extends BaseActivity implements
		SwipeRefreshLayout.OnRefreshListener,
		LoadMoreScrollListener.OnLoadMoreListener {

	/**
	 * Set to false when loadCases starts and back to true only when a response parses with a
	 * readable count; onRefresh ignores pulls while it is false.
	 */
	public static boolean canLoad = true;
	private TextView emptyTextView;
	private RelativeLayout loadingContainer;
	private ProgressBar progressBar;
	private LinearLayout reloadLayer;
	private LinearLayoutManager layoutManager;
	private SwipeRefreshLayout swipeRefreshLayout;
	private RecyclerView recyclerView;
	/**
	 * The server's total case count, kept as a string; onLoadMore parses it and compares it with
	 * caseList.size() to detect the end of the list.
	 */
	private String totalCount;
	private CaseAdapter caseAdapter;
	private QueryResult<ZXBMyCaseBean> queryResult;
	/**
	 * AgentApp
	 */
	private AgentApp agentApp;
	/**
	 * 获取商人信息
	 */
	private UserInfo userInfo;
	/**
	 * 案例列表
	 */
	private ArrayList<ZXBMyCaseBean> caseList = new ArrayList<ZXBMyCaseBean>();

	/**
	 * The next page to request, counting from 1, and sent as "Page".
	 */
	private int pageNo = 1;
	private int pageSize = 20;

	/**
	 * True until a response parses; while true, onStart shows the full-screen loader and a failure
	 * hides the list and shows the reload layer instead of the footer error.
	 */
	private boolean firstPage = true;
	private ShareHelper shareHelper;
	private ShareInfo shareInfo;
	/**
	 * Target code picked in the share dialog; it is sent as ShareTo and appended to the shared URL
	 * as "to".
	 */
	String shareTo = "0";
	private String shareNo = "";
	/**
	 * Copied from the tapped row when its share icon is clicked; a null field on the new case
	 * leaves the previous case's value in place.
	 */
	private String caseShareUrl, caseImageUrl, shareContent, casePrice,
			caseName = "", caseStyle = "", caseRoomName = "";
	private int reserved = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseView(R.layout.activity_my_case);
		setBaseTitle("我的案例");
		agentApp = AgentApp.getInstance();
		userInfo = agentApp.getUserInfo2();
		initViews();
	}

	private void initViews() {
		emptyTextView = (TextView) findViewById(R.id.my_case_nodata_tv);
		loadingContainer = (RelativeLayout) findViewById(R.id.my_case_pageloadingContainer);
		progressBar = (ProgressBar) findViewById(R.id.my_case_progress);
		reloadLayer = (LinearLayout) findViewById(R.id.my_case_clickReloadLayer);
		// A tap on the reload layer requests page 1 again and replaces the layer with a spinner
		// until the response arrives.
		reloadLayer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reload();
				showReloadLoading();
			}
		});

		initRecyclerView();

	}

	private void initRecyclerView() {
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.my_case_swiperefreshlayout);
		recyclerView = (RecyclerView) findViewById(R.id.my_case_recyclerview);
		layoutManager = new LinearLayoutManager(this);

		// The adapter keeps a reference to caseList itself, so it shows the loaded cases after
		// notifyDataSetChanged without any copying.
		caseAdapter = new CaseAdapter(this, caseList);

		recyclerView.setAdapter(caseAdapter);
		recyclerView.setHasFixedSize(true);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		recyclerView.addItemDecoration(new DividerItemDecoration(
				0, getResources().getColor(
						R.color.divider_gray), mContext));
		// Calls onLoadMore when the list is scrolled toward its end.
		LoadMoreScrollListener loadMoreListener = new LoadMoreScrollListener(
				layoutManager, caseAdapter);
		loadMoreListener.setOnLoadMoreListener(this);
		recyclerView.addOnScrollListener(loadMoreListener);

		swipeRefreshLayout.setOnRefreshListener(this);
		swipeRefreshLayout
				.setProgressBackgroundColorSchemeResource(android.R.color.white);
		swipeRefreshLayout.setColorSchemeResources(R.color.blue123);
	}

	private void initShare() {
		// A new ShareInfo is made each time the dialog opens; item positions 100 to 106 each set a
		// different shareTo code, track the target's label and then share.
		shareInfo = new ShareInfo();
		shareHelper = ShareHelper.getInstance(this);
		shareHelper.setShareItemCallback(shareHelper.new ShareItemCallback() {
			@Override
			public void onItemClick(int position) {
				super.onItemClick(position);
				switch (position) {
				case 100:
					shareTo = "1";
					EventTracker.trackEvent(LogUtils.pageCategory + "-" + LogUtils.appVersion
							+ "-案例管理", "点击", "新浪微博");
					shareCase();
					break;
				case 101:
					shareTo = "2";
					EventTracker.trackEvent(LogUtils.pageCategory + "-" + LogUtils.appVersion
							+ "-案例管理", "点击", "微信好友");
					shareCase();

					break;
				case 102:
					shareTo = "3";
					EventTracker.trackEvent(LogUtils.pageCategory + "-" + LogUtils.appVersion
							+ "-案例管理", "点击", "朋友圈");
					shareCase();
					break;
				case 103:
					shareTo = "7";
					EventTracker.trackEvent(LogUtils.pageCategory + "-" + LogUtils.appVersion
							+ "-案例管理", "点击", "复制链接");
					shareCase();
					break;
				case 104:
					shareTo = "6";
					EventTracker.trackEvent(LogUtils.pageCategory + "-" + LogUtils.appVersion
							+ "-案例管理", "点击", "短信");
					shareCase();
					break;
				case 105:
					shareTo = "5";
					EventTracker.trackEvent(LogUtils.pageCategory + "-" + LogUtils.appVersion
							+ "-案例管理", "点击", "QQ空间");
					shareCase();
					break;
				case 106:
					EventTracker.trackEvent(LogUtils.pageCategory + "-" + LogUtils.appVersion
							+ "-案例管理", "点击", "QQ好友");
					shareTo = "4";
					shareCase();
					break;
				}
			}
		});
		shareHelper.setAppKeys("", "YOUR_WECHAT_APP_ID", "");// 微信分享需要
		shareHelper.showShareDialog(this);
	}

	// 设置分享的内容
	final void shareCase() {

		// For example, with caseShareUrl "u?id=5" and shareTo "2" the URL becomes
		// "u?id=5&agentid=<soufunid>&to=2&isshare=share".
		shareInfo.title = caseName + "装修案例";
		shareInfo.shareUrl = caseShareUrl + "&agentid="
				+ agentApp.getUserInfo2().soufunid + "&to=" + shareTo + "&isshare=share";

		shareContent = "这套【" + caseStyle + "】的【" + caseRoomName + "】超棒，只花了【"
				+ casePrice + "】，速来围观！";
		shareInfo.content = shareContent;
		// This must run after shareContent is built on the line above, because recordShare sends
		// that text as ShareContent.
		recordShare();
		shareInfo.imageUrl = caseImageUrl;
		shareHelper.share(shareInfo);
	}

	/**
	 * 分享的时候调用的此方法
	 */
	private void recordShare() {

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("Agentid", userInfo.soufunid);
		params.put("ShareContent", shareContent);
		params.put("ShareNO", shareNo);
		params.put("ShareType", "1");
		params.put("ShareTo", shareTo);
		params.put("ShareUrl", caseShareUrl);

		// The ShareRecord result only goes to the debug log; the share itself goes ahead whether
		// or not this request succeeds.
		mHttpApi.request(this.paramFactory("v4.8", true, "ShareRecord", params,
				false), new AjaxCallBack() {

			private RequestResult requestResult;

			@Override
			public void onSuccess(Object t) {
				handleResponse((String) t);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
			}

			public void handleResponse(String t) {
				super.onSuccess(t);

				// An empty body is logged and dropped without parsing.
				if (StringUtils.isNullOrEmpty(t)) {
					LogUtils.debug("url---anlishare", "网络请求失败");
					return;
				}
				requestResult = JsonParser.parseObject(t, RequestResult.class);
				if (requestResult == null
						|| StringUtils.isNullOrEmpty(requestResult.issuccess)) {
					return;
				} else {
					if (requestResult.issuccess.equals("1")) {
						// 分享记录成功
						LogUtils.debug("url---anlishare", requestResult.errormessage);
					} else {
						// 分享记录失败
						LogUtils.debug("url---anlishare", requestResult.errormessage);
					}

				}

			}
		}, true);
	}

	protected void reload() {
		// Reload always restarts at page 1, so a page-1 result clears caseList before the new
		// cases are added.
		pageNo = 1;
		loadCases();
	}

	private void loadCases() {
		// Cleared before the request so that a pull-to-refresh cannot start a second one while
		// this request is running.
		canLoad = false;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("messagename", "CaseSearchForNewzxb");
		params.put("solvivoId", userInfo.soufunid);
		params.put("companyid", userInfo.companyid);
		params.put("sort", "1");
		params.put("rootorgid", userInfo.rootorgid);
		params.put("Page", String.valueOf(pageNo));
		params.put("Size", String.valueOf(pageSize));

		mHttpApi.request(params, new AjaxCallBack() {
			@Override
			public void onSuccess(Object t) {
				handleResponse((String) t);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// The refresh spinner is stopped on every failure so it doesn't keep turning.
				swipeRefreshLayout.setRefreshing(false);

				// pageNo != 1 keeps a failed refresh of page 1 from setting the footer error
				// state. The swipe layout is hidden only on the first load.
				if (firstPage) {
					swipeRefreshLayout.setVisibility(View.GONE);
					showError();
				} else if (pageNo != 1)
					// 加载出错
					caseAdapter.setFooterState(5);
			}

			@Override
			public void onStart() {
				super.onStart();

				if (firstPage)
					showLoading();
			}

			public void handleResponse(String t) {

				super.onSuccess(t);

				try {
					QueryResult<ZXBMyCaseBean> result = JsonParser2.parseQueryResult(t,
							"case", ZXBMyCaseBean.class);
					if (result != null) {

						hideLoading();
						swipeRefreshLayout.setRefreshing(false);
						// 恢复加载更多状态
						caseAdapter.setFooterState(4);
						queryResult = result;
						try {
							totalCount = queryResult.count;
							firstPage = false;
							// If count is null or not a number, parseInt throws and the inner
							// catch leaves the list and pageNo as they were.
							if (Integer.parseInt(totalCount) > 0) {
								// Clearing only for page 1 lets a refresh replace the list, while
								// later pages are appended after the existing items.
								if (1 == pageNo)
									caseList.clear();
								emptyTextView.setVisibility(View.GONE);
								recyclerView.setVisibility(View.VISIBLE);
								swipeRefreshLayout.setVisibility(View.VISIBLE);
								ArrayList<ZXBMyCaseBean> caseListdata = (ArrayList<ZXBMyCaseBean>) queryResult
										.getList();
								caseList.addAll(caseListdata);
								caseAdapter.notifyDataSetChanged();
								canLoad = true;
								// For example, after page 1 loads pageNo becomes 2, so the next
								// load-more asks for Page 2.
								pageNo++;
							} else {
								// A count of zero shows the empty text, hides the list, and leaves
								// pageNo unchanged.
								canLoad = true;
								emptyTextView.setVisibility(View.VISIBLE);
								recyclerView.setVisibility(View.GONE);
								swipeRefreshLayout.setVisibility(View.GONE);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					} else {
						// A response that can't be parsed hides the list and the empty text, then
						// shows the reload layer and a toast.
						emptyTextView.setVisibility(View.GONE);

						recyclerView.setVisibility(View.GONE);

						swipeRefreshLayout.setVisibility(View.GONE);

						showError();
						ToastUtils2.showToast(mContext, "请求失败");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, true);

	}

	/**
	 * Shows the full-screen spinner with the reload layer hidden; the catch ignores any exception
	 * from the view calls.
	 */
	protected void showLoading() {
		try {
			reloadLayer.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			loadingContainer.setVisibility(View.VISIBLE);
		} catch (Exception e) {
		}
	}

	/**
	 * Hides the whole loading container, including the reload layer and spinner.
	 */
	protected void hideLoading() {
		try {
			reloadLayer.setVisibility(View.GONE);
			loadingContainer.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
		} catch (Exception e) {
		}
	}

	/**
	 * Shows the container with the tap-to-reload layer in place of the spinner.
	 */
	protected void showError() {
		try {
			loadingContainer.setVisibility(View.VISIBLE);
			reloadLayer.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
		} catch (Exception e) {
		}
	}

	/**
	 * Same visible result as showLoading; it is called right after a reload tap.
	 */
	private void showReloadLoading() {
		try {
			reloadLayer.setVisibility(View.GONE);
			loadingContainer.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.VISIBLE);
		} catch (Exception e) {
		}
	}

	@Override
	public void onRefresh() {
		// A refresh starts a request only when the network is up and no load is running; otherwise
		// the spinner is stopped at once.
		if (ToastUtils2.isNetworkAvailable(ZXBMyCaseActivity.this)) {
			if (canLoad) {
				pageNo = 1;
				loadCases();
			} else {
				swipeRefreshLayout.setRefreshing(false);
			}
		} else {
			swipeRefreshLayout.setRefreshing(false);
			ToastUtils2.showToast(ZXBMyCaseActivity.this, "网络连接异常！");
		}
	}

	@Override
	public void onLoadMore() {
		EventTracker.trackEvent(LogUtils.pageCategory + "-" + LogUtils.appVersion + "-我的案例", "点击", "上拉加载更多");
		// For example, with count "45" and pages of 20, 20 and 5 loaded, the size is 45, so no
		// request is sent and the footer shows the end state.
		if (Integer.parseInt(totalCount) == caseList.size()) {
			ToastUtils2.showToastWithDuration(ZXBMyCaseActivity.this, "您的案例只有这么多哟~!",
					Toast.LENGTH_SHORT);
			// 已到底部
			caseAdapter.setFooterState(6);
		} else {
			if (ToastUtils2.isNetworkAvailable(ZXBMyCaseActivity.this)) {
				loadCases();
			} else {
				// 没网不加载 不让他显示loadingitem
				caseAdapter.setFooterState(5);
				ToastUtils2.showToast(ZXBMyCaseActivity.this, "网络连接异常！");
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume also runs after onCreate, so this is where the first load happens; a new
		// adapter is bound to the same caseList, and old rows remain until the page-1 result
		// clears them.
		pageNo = 1;
		firstPage = true;
		caseAdapter = new CaseAdapter(this, caseList);

		recyclerView.setAdapter(caseAdapter);
		loadCases();
	}

	/**
	 * Binds each case to a row showing its name, number and share icon; the footer states set
	 * elsewhere are handled by BaseListAdapter2.
	 */
	public class CaseAdapter extends BaseListAdapter2<ZXBMyCaseBean> {
		private List<ZXBMyCaseBean> cases = new ArrayList<ZXBMyCaseBean>();
		private Context context;

		public CaseAdapter(Context context, List<ZXBMyCaseBean> cases) {
			super(context, cases);
			this.context = context;
			this.cases = cases;
		}

		public class CaseViewHolder extends RecyclerView.ViewHolder {
			public TextView nameTextView;
			public TextView numberTextView;
			/** 分享图标 */
			public ImageView shareButton;

			public CaseViewHolder(View itemView) {
				super(itemView);
				nameTextView = (TextView) itemView
						.findViewById(R.id.my_case_loupan_name_tv);
				numberTextView = (TextView) itemView
						.findViewById(R.id.my_case_no_tv);
				shareButton = (ImageView) itemView
						.findViewById(R.id.my_case_share_img);
			}
		}

		@Override
		protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.activity_my_case_item, parent, false);
			CaseViewHolder holder = new CaseViewHolder(view);
			return holder;
		}

		@Override
		protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
			if (holder instanceof CaseViewHolder) {
				// The position indexes the shared caseList directly, so this is the same case the
				// activity added.
				final ZXBMyCaseBean casee = cases.get(position);
				if (casee != null) {
					((CaseViewHolder) holder).nameTextView.setText(""
							+ casee.casename);
					((CaseViewHolder) holder).numberTextView.setText("编号:"
							+ casee.caseno);
					((CaseViewHolder) holder).shareButton
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// Fields are copied only when not null, then initShare builds
									// the dialog for this case.
									if (casee.shareurl != null)
										caseShareUrl = casee.shareurl;
									if (casee.picurl != null)
										caseImageUrl = casee.picurl;
									if (casee.price != null)
										casePrice = casee.price;
									if (casee.casename != null)
										caseName = casee.casename;
									if (casee.casestyle != null)
										caseStyle = casee.casestyle;
									if (casee.caseroomname != null)
										caseRoomName = casee.caseroomname;
									initShare();
								}
							});
				}
			}
		}
	}

}
