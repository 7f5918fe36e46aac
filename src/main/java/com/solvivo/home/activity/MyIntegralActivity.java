/*
 * Shows the signed-in user's points total and rank percent, plus a paged list that shows either
 * point-change details or exchange records, in one XListView with one adapter. Startup chains two
 * requests. loadMyIntegral fetches the summary, and only on success does loadIntegralSummary fetch
 * the first detail page and fill the top area. Both lists share currentTab, per-tab page counters
 * and server totals. switchTab clears both lists, resets both pages and bumps listRequestId so
 * in-flight list callbacks can tell they are stale. Load-more raises the page before requesting
 * and lowers it again when that page fails.
 */
package com.solvivo.home.activity;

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
import com.solvivo.jc.entity.IntegralDetailResut.IntegralDetail;
import com.solvivo.jc.entity.IntegralExchangeRecordResult;
import com.solvivo.jc.entity.IntegralExchangeRecordResult.IntegralExchangeRecord;
import com.solvivo.jc.entity.MyIntegralResult;
import com.solvivo.home.net.JsonParser;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.home.utils.ToastUtils;
import com.solvivo.home.widget.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

public class MyIntegralActivity extends BaseActivity implements
		XListView.OnXListViewListener {

	/** 积分规则 */
	private LinearLayout rulesLayout;
	/** 顶部 */
	private RelativeLayout topLayout;
	/** 圆环 */
	private LinearLayout circularLayout;
	/** 排名百分比 */
	private TextView rankPercentText;
	/** 积分明细 */
	private TextView integralDetailTab;
	/** 兑换记录 */
	private TextView exchangeRecordTab;
	/** 积分明细下面的线 */
	private View integralDetailLine;
	/** 兑换记录下面的线 */
	private View exchangeRecordLine;
	/** 积分列表 */
	private XListView integralListView;
	/**总积分 **/
	private TextView totalIntegralText;
	/**无数据 **/
	private LinearLayout noDataLayout;
	/** 加载状态 **/
	private ProgressBar progressBar;
	/** 加载错误 **/
	private ImageView errorImage;
	/** 加载结果区域 **/
	private RelativeLayout resultLayout;

	/**
	 * Set only by loadMyIntegral's success callback. loadIntegralSummary runs only after a
	 * successful parse, so its callbacks can read myPercent and myOrderPercent without a null
	 * check.
	 */
	private MyIntegralResult myIntegralResult;

	/** 总数 **/
	private int totalDetailCount, totalExchangeCount;
	/**
	 * A single adapter serves both tabs; every method in it branches on currentTab, so which list
	 * it reads changes as soon as currentTab changes.
	 */
	private IntegralListAdapter integralAdapter;
	/**
	 * Pages are 1-based. Page 1 decides between full-area progress and error views and the quieter
	 * load-more handling used for later pages.
	 */
	private int detailPage = 1;
	private int detailPageSize = 20;
	private List<IntegralDetail> detailList = new ArrayList<IntegralDetail>();
	private int exchangePage = 1;
	private int exchangePageSize = 20;
	private List<IntegralExchangeRecord> exchangeList = new ArrayList<IntegralExchangeRecord>();
	/**
	 * 0 means the points detail tab and 1 means the exchange record tab; getCount, getItem,
	 * getView, onLoadMore and the retry listener all branch on it.
	 */
	private int currentTab = 0;
	private int listRequestId = 0; // 每次切换标签时递增，旧请求的回调将被忽略

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Order matters: initViews fills the fields that bindListeners and setupViews use, and
		// setupViews creates integralAdapter before any request or switchTab can touch it.
		setView(R.layout.my_integral);
		initViews();
		bindListeners();
		setupViews();
		loadMyIntegral();

	}

	private void initViews() {
		rulesLayout = (LinearLayout) findViewById(R.id.my_integral_rules);
		circularLayout = (LinearLayout) findViewById(R.id.my_integral_circular);
		topLayout = (RelativeLayout) findViewById(R.id.my_integral_top);
		rankPercentText = (TextView) findViewById(R.id.tv_rank_hign_percent);
		integralDetailTab = (TextView) findViewById(R.id.tv_integral_detail);
		exchangeRecordTab = (TextView) findViewById(R.id.tv_exchange_record);
		integralDetailLine = findViewById(R.id.v_integral_detail_blew_line);
		exchangeRecordLine = findViewById(R.id.v_exchange_record_blew_line);
		integralListView = (XListView) findViewById(R.id.xlv_integral_detail);
		totalIntegralText = (TextView) findViewById(R.id.tv_my_total_integral);

		noDataLayout = (LinearLayout) findViewById(R.id.ll_integral_load_no_data);
		progressBar = (ProgressBar) findViewById(R.id.pb_integral_progress);
		errorImage = (ImageView) findViewById(R.id.iv_integral_load_error);
		resultLayout = (RelativeLayout) findViewById(R.id.rl_integral_load_result);
	}

	private void bindListeners() {
		rulesLayout.setOnClickListener(this);
		integralListView.setXListViewListener(this);
		errorImage.setOnClickListener(retryListListener);
		integralDetailTab.setOnClickListener(this);
		exchangeRecordTab.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The base class gets the click first; the switch below only handles this screen's rules
		// entry and the two tab headers.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.my_integral_rules:
			Intent intent = new Intent(context, JIfenActivity.class);
			startActivity(intent);
			break;
		case R.id.tv_integral_detail:
			switchTab(0);
			break;
		case R.id.tv_exchange_record:
			switchTab(1);
			break;
		default:
			break;
		}

	}

	/**
	 * 切换标签页
	 */
	private void switchTab(int index) {
		// Tapping the already selected tab does nothing, so its list and page counters are kept.
		if (index != currentTab) {
			detailPage = 1;
			exchangePage = 1;
			currentTab = index;
			// Bumped before the new load starts, so the new request captures the new id while
			// callbacks of older requests see a mismatch and return early.
			listRequestId++;
			detailList.clear();
			exchangeList.clear();
			// currentTab is already updated, so the adapter reports 0 items from the cleared list
			// and the old tab's rows disappear before the new page arrives.
			integralAdapter.notifyDataSetChanged();
			if (currentTab == 0) {
				integralDetailTab.setTextColor(Color.parseColor("#4b95f2"));
				exchangeRecordTab.setTextColor(Color.parseColor("#333333"));
				integralDetailLine.setVisibility(View.VISIBLE);
				exchangeRecordLine.setVisibility(View.INVISIBLE);
				loadDetailList();
			} else {
				integralDetailTab.setTextColor(Color.parseColor("#333333"));
				exchangeRecordTab.setTextColor(Color.parseColor("#4b95f2"));
				integralDetailLine.setVisibility(View.INVISIBLE);
				exchangeRecordLine.setVisibility(View.VISIBLE);
				loadExchangeList();
			}
		}
	}

	private void setupViews() {
		setTitle("我的积分");
		setLeft1("返回");
		// Pull-to-refresh is off and onRefresh is empty, so paging happens only through
		// onLoadMore.
		integralListView.setPullRefreshEnable(false);
		integralListView.setPullLoadEnable(true);
		integralAdapter = new IntegralListAdapter(this);
		integralListView.setAdapter(integralAdapter);
	}

	/**
	 * 加载统计数据
	 */
	private void loadMyIntegral() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("OperSolvivoID", mApp.getUserInfo().soufunid);
		httpClient.request(buildRequestUrl("4.2.0", true,
				"MypercentSum", params, true), new AjaxCallBack<String>() {

			@Override
			public void onStart() {
				super.onStart();
				loadStart();
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				
				super.onFailure(t, errorNo, strMsg);
				ToastUtils.showToast(context, "网络连接失败请检查网络设置后重试");
				// On a failed request or an unsuccessful result, retryMyIntegralListener is passed
				// to loadFailure; that listener re-runs loadMyIntegral from the start.
				loadFailure(retryMyIntegralListener);
			}

			@Override
			public void onSuccess(String t) {
				
				super.onSuccess(t);
				// A null parse result falls through to the same network-failure toast as a request
				// failure.
				myIntegralResult = JsonParser.parse(
						t, MyIntegralResult.class);
				if (myIntegralResult != null) {
					if (myIntegralResult.isSuccess == 1) {
						loadIntegralSummary();
					} else {
						ToastUtils.showToast(context,
								myIntegralResult.errorMessage);
						loadFailure(retryMyIntegralListener);
					}
				} else {
					ToastUtils.showToast(context, "网络连接失败请检查网络设置后重试");
					loadFailure(retryMyIntegralListener);
				}
			}
		}, true);
	}

	/**
	 * 加载总积分和排名列表
	 */
	private void loadIntegralSummary() {
		// The captured id only guards the list part of the success callback; the summary text and
		// animation are applied before that check.
		final int requestId = listRequestId;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("OperSolvivoID", mApp.getUserInfo().soufunid);
		params.put("Page", detailPage + "");
		params.put("PageSize" , detailPageSize + "");
		// Uses the same GetPercentList request as loadDetailList with detailPage (1 at startup),
		// so this call also fills the first page of the detail tab.
		httpClient.request(buildRequestUrl("4.2.0", true,
						"GetPercentList", params, true), new AjaxCallBack<String>() {

					@Override
					public void onFailure(Throwable t, int errorNo,	String strMsg) {
						
						super.onFailure(t, errorNo, strMsg);
						// Even when the list request fails, the total and rank already held in
						// myIntegralResult are shown, and the list area shows the error image that
						// retryListListener reloads from.
						loadSuccess();
						resultLayout.setVisibility(View.VISIBLE);
						errorImage.setVisibility(View.VISIBLE);
						ToastUtils.showToast(context, "网络连接失败请检查网络设置后重试");
						totalIntegralText.setText(myIntegralResult.myPercent
								+ "");
						rankPercentText.setText(myIntegralResult.myOrderPercent);
						circularLayout.setVisibility(View.VISIBLE);
						changeView(topLayout);
					}

					@Override
					public void onStart() {
						
						super.onStart();
						hideStatusViews();
					}

					@Override
					public void onSuccess(String t) {
						
						super.onSuccess(t);
						IntegralDetailResut result = JsonParser.parse(
								t,IntegralDetailResut.class);
						
						loadSuccess();
						totalIntegralText.setText(myIntegralResult.myPercent
								+ "");
						rankPercentText.setText(myIntegralResult.myOrderPercent);
						circularLayout.setVisibility(View.VISIBLE);
						changeView(topLayout);
						// If the user switched tabs while this was in flight, the page belongs to
						// a list that was cleared, so it is not added.
						if (requestId != listRequestId) return;
						if (result != null) {
							if (result.isSuccess == 1) {
								totalDetailCount = result.Count;
								if (result.list != null && result.list.size() > 0) {
									detailList.addAll(result.list);
									integralAdapter.notifyDataSetChanged();
								} else {
									resultLayout.setVisibility(View.VISIBLE);
									noDataLayout.setVisibility(View.VISIBLE);
								}
							} else {
								resultLayout.setVisibility(View.VISIBLE);
								errorImage.setVisibility(View.VISIBLE);
								ToastUtils.showToast(context, result.ErrorMessage);
							}
						} else {
							resultLayout.setVisibility(View.VISIBLE);
							errorImage.setVisibility(View.VISIBLE);
							ToastUtils.showToast(context, "网络连接失败请检查网络设置后重试");
						}
					}}, true);
	}

	/**
	 * 重试加载积分汇总数据
	 */
	private View.OnClickListener retryMyIntegralListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			loadMyIntegral();
		}
	};

	/**
	 * Resets all four status views to GONE, so each callback can then show only the one view it
	 * needs.
	 */
	private void hideStatusViews() {
		progressBar.setVisibility(View.GONE);
		resultLayout.setVisibility(View.GONE);
		errorImage.setVisibility(View.GONE);
		noDataLayout.setVisibility(View.GONE);
	}

	/**
	 * 加载积分细节
	 */
	private void loadDetailList() {
		// Captures the id current at request time; the callbacks compare it with listRequestId to
		// drop responses from before a tab switch.
		final int requestId = listRequestId;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("OperSolvivoID", mApp.getUserInfo().soufunid);
		params.put("Page", detailPage + "");
		params.put("PageSize", detailPageSize + "");
		httpClient.request(buildRequestUrl("4.2.0", true,
				"GetPercentList", params, true), new AjaxCallBack<String>() {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				
				super.onFailure(t, errorNo, strMsg);
				// Returns before stopLoadMore, so a stale failure cannot stop the footer of a
				// load-more started on the new tab.
				if (requestId != listRequestId) return;
				hideStatusViews();
				integralListView.stopLoadMore();
				if (detailPage == 1) {
					ToastUtils.showToast(context, "网络连接失败请检查网络设置后重试");
					resultLayout.setVisibility(View.VISIBLE);
					errorImage.setVisibility(View.VISIBLE);
				} else {
					// Undoes the increment made in onLoadMore, so the next pull asks for the same
					// page again. For example, a failure on page 3 leaves detailPage at 2, and the
					// next load-more requests 3 again.
					detailPage--;
					resultLayout.setVisibility(View.GONE);
					ToastUtils.showToast(context, "加载更多失败，请重新加载");
				}
			}

			@Override
			public void onStart() {
				
				super.onStart();
				hideStatusViews();
				// Only the first page shows the full-area progress bar; later pages rely on the
				// list's own load-more footer.
				if (detailPage == 1) {
					resultLayout.setVisibility(View.VISIBLE);
					progressBar.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onSuccess(String t) {
				
				super.onSuccess(t);
				if (requestId != listRequestId) return;
				integralListView.stopLoadMore();
				IntegralDetailResut result = JsonParser.parse(
						t,IntegralDetailResut.class);
				hideStatusViews();
				if (result != null) {
					if (result.isSuccess == 1) {
						totalDetailCount = result.Count;
						if (result.list != null && result.list.size() > 0) {
							// An empty list means this is the first page since a reset, so the
							// adapter is set again; later pages just append and notify.
							if (detailList.size() == 0) {
								detailList.addAll(result.list);
								integralListView.setAdapter(integralAdapter);
							} else {
								detailList.addAll(result.list);
								integralAdapter.notifyDataSetChanged();
							}
						} else {
							resultLayout.setVisibility(View.VISIBLE);
							noDataLayout.setVisibility(View.VISIBLE);
						}
					} else {
						// A server error on page 1 shows the full error view with the server
						// message; on later pages the items already loaded stay visible and the
						// page counter is rolled back.
						if (detailPage == 1) {
							ToastUtils.showToast(context,result.ErrorMessage);
							resultLayout.setVisibility(View.VISIBLE);
							errorImage.setVisibility(View.VISIBLE);
						} else {
							detailPage--;
							resultLayout.setVisibility(View.GONE);
							ToastUtils.showToast(context, "加载更多失败，请重新加载");
						}
					}
				} else {
					if (detailPage == 1) {
						ToastUtils.showToast(context, "网络连接失败请检查网络设置后重试");
						resultLayout.setVisibility(View.VISIBLE);
						errorImage.setVisibility(View.VISIBLE);
					} else {
						detailPage--;
						resultLayout.setVisibility(View.GONE);
						ToastUtils.showToast(context, "加载更多失败，请重新加载");
					}
				}
			}
		}, true);
	}

	/**
	 * 获取兑换记录
	 */
	private void loadExchangeList() {
		// Mirrors loadDetailList for the CostPercent request, using exchangePage, exchangeList and
		// totalExchangeCount instead.
		final int requestId = listRequestId;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("OperSolvivoID", mApp.getUserInfo().soufunid);
		params.put("Page", exchangePage + "");
		params.put("PageSize", exchangePageSize + "");
		httpClient.request(buildRequestUrl("4.2.0", true,
				"CostPercent", params, true), new AjaxCallBack<String>() {

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						
						super.onFailure(t, errorNo, strMsg);
						if (requestId != listRequestId) return;
						hideStatusViews();
						integralListView.stopLoadMore();
						if (exchangePage == 1) {
							ToastUtils.showToast(context,"网络连接失败请检查网络设置后重试");
							resultLayout.setVisibility(View.VISIBLE);
							errorImage.setVisibility(View.VISIBLE);
						} else {
							exchangePage--;
							resultLayout.setVisibility(View.GONE);
							ToastUtils.showToast(context, "加载更多失败，请重新加载");
						}
					}

					@Override
					public void onStart() {
						
						super.onStart();
						hideStatusViews();
						if (exchangePage == 1) {
							resultLayout.setVisibility(View.VISIBLE);
							progressBar.setVisibility(View.VISIBLE);
						}
					}

					@Override
					public void onSuccess(String t) {
						
						super.onSuccess(t);
						if (requestId != listRequestId) return;
						integralListView.stopLoadMore();
						IntegralExchangeRecordResult result = JsonParser.parse(
										t,
										IntegralExchangeRecordResult.class);
						hideStatusViews();
						if (result != null) {
							// This result type exposes its success flag as IsSuccess, while the
							// detail result uses isSuccess.
							if (result.IsSuccess == 1) {
								totalExchangeCount = result.Count;
								if (result.list != null && result.list.size() > 0) {
									if (exchangeList.size() == 0) {
										exchangeList.addAll(result.list);
										integralListView
												.setAdapter(integralAdapter);
									} else {
										exchangeList.addAll(result.list);
										integralAdapter.notifyDataSetChanged();
									}
								} else {
									resultLayout.setVisibility(View.VISIBLE);
									noDataLayout.setVisibility(View.VISIBLE);
								}
							} else {
								if (exchangePage == 1) {
									ToastUtils.showToast(context, result.ErrorMessage);
									resultLayout.setVisibility(View.VISIBLE);
									errorImage.setVisibility(View.VISIBLE);
								} else {
									exchangePage--;
									resultLayout.setVisibility(View.GONE);
									ToastUtils.showToast(context, "加载更多失败，请重新加载");
								}
							}
						} else {
							if (exchangePage == 1) {
								ToastUtils.showToast(context, "网络连接失败请检查网络设置后重试");
								resultLayout.setVisibility(View.VISIBLE);
								errorImage.setVisibility(View.VISIBLE);
							} else {
								exchangePage--;
								resultLayout.setVisibility(View.GONE);
								ToastUtils.showToast(context, "加载更多失败，请重新加载");
							}
						}
					}
				}, true);
	}

	/**
	 * Attached to errorImage. It reloads the current tab at its current page counter, which failed
	 * later pages have already rolled back.
	 */
	private View.OnClickListener retryListListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (currentTab == 0) {
				loadDetailList();
			} else {
				loadExchangeList();
			}
		}
	};

	/**
	 * Both tabs' rows use the same holder shape, left text, right text and divider, so the fill
	 * code only differs in which fields it reads.
	 */
	class IntegralListAdapter extends BaseAdapter {

		private Context context;
		private LayoutInflater inflater;

		public IntegralListAdapter(Context context) {
			this.context = context;
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Reading currentTab here is why switchTab must notify after clearing; the count
			// switches lists the moment the tab changes.
			return currentTab == 0 ? detailList.size() : exchangeList.size();
		}

		@Override
		public Object getItem(int position) {
			return currentTab == 0 ? detailList.get(position) : exchangeList
					.get(position);
		}

		@Override
		public long getItemId(int id) {
			
			return id;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			IntegralListViewHolder holder;
			// The row layout is picked from currentTab only when a new view is inflated; recycled
			// views are reused from their tag.
			if (convertView == null) {
				if (currentTab == 0) {
					holder = new IntegralListViewHolder();
					convertView = inflater.inflate(
							R.layout.my_integral_detail_item, null);
					holder.leftText = (TextView) convertView
							.findViewById(R.id.tv_left);
					holder.rightText = (TextView) convertView
							.findViewById(R.id.tv_right);
					holder.divider = convertView
							.findViewById(R.id.v_line);
					convertView.setTag(holder);
				} else {
					holder = new IntegralListViewHolder();
					convertView = inflater.inflate(R.layout.my_integral_item,null);
					holder.leftText = (TextView) convertView.findViewById(R.id.tv_left);
					holder.rightText = (TextView) convertView.findViewById(R.id.tv_right);
					holder.divider = convertView.findViewById(R.id.v_line);
					convertView.setTag(holder);
				}

			} else {
				holder = (IntegralListViewHolder) convertView.getTag();
			}
			// The divider is hidden on the last row only. With 3 items, position 2 gets INVISIBLE
			// and positions 0 and 1 get VISIBLE; recycled rows are reset either way.
			if (position == getCount() - 1) {
				holder.divider.setVisibility(View.INVISIBLE);
			} else {
				holder.divider.setVisibility(View.VISIBLE);
			}
			if (currentTab == 0) {
				IntegralDetail detail = (IntegralDetail) getItem(position);
				holder.leftText.setText(detail.flowersStr);
				// Positive values get an explicit plus sign: 5 shows "+5", -3 shows "-3" and 0
				// shows "0".
				if (detail.percent > 0) {
					holder.rightText.setText("+" + detail.percent);
				} else {
					holder.rightText.setText(detail.percent + "");
				}
			} else {
				IntegralExchangeRecord exchange = (IntegralExchangeRecord) getItem(position);
				holder.leftText.setText(exchange.operRealName);
				// A null or empty estate name is replaced by a fixed placeholder label, followed
				// by "·", the formatted area and "m²".
				if (StringUtils.isNullOrEmpty(exchange.estateName)) {
					holder.rightText.setText("楼盘暂无·" + StringUtils.formatNumber(exchange.area) + "m²");
				} else {
					holder.rightText.setText(exchange.estateName + "·"
							+ StringUtils.formatNumber(exchange.area) + "m²");
				}
			}
			return convertView;
		}

		class IntegralListViewHolder {
			TextView leftText;
			TextView rightText;
			View divider;
		}
	}

	/**
	 * 背景放大缩小动画
	 */
	public void changeView(View v) {
		// Scales the view on both axes from 0 to 1.2, then down to 0.8, then back to 1 with a
		// bounce, giving a pop-in effect on the top area.
		Float fx1 = 0f, fx2 = 1f, fx3 = 1.2f, fx5 = 0.8f;
		ObjectAnimator a11 = ObjectAnimator.ofFloat(v, "scaleX", fx1, fx3);
		ObjectAnimator a12 = ObjectAnimator.ofFloat(v, "scaleY", fx1, fx3);

		ObjectAnimator a21 = ObjectAnimator.ofFloat(v, "scaleX", fx3, fx5);
		ObjectAnimator a22 = ObjectAnimator.ofFloat(v, "scaleY", fx3, fx5);

		ObjectAnimator a31 = ObjectAnimator.ofFloat(v, "scaleX", fx5, fx2);
		ObjectAnimator a32 = ObjectAnimator.ofFloat(v, "scaleY", fx5, fx2);

		ObjectAnimator a41 = ObjectAnimator.ofFloat(v, "scaleX", fx2, fx5);
		ObjectAnimator a42 = ObjectAnimator.ofFloat(v, "scaleY", fx2, fx5);

		AnimatorSet s1 = new AnimatorSet();
		s1.setDuration(200);
		// Each step pairs a scaleX animator with a scaleY animator through with(), so both axes
		// move together.
		s1.play(a11).with(a12);

		AnimatorSet s2 = new AnimatorSet();
		s2.setDuration(200);
		s2.play(a21).with(a22);
		// s2 is chained after a12, the end of the first grow step, so the shrink to 0.8 starts
		// once the view reaches 1.2.
		s1.play(s2).after(a12);

		AnimatorSet s3 = new AnimatorSet();
		s3.setDuration(100);
		s3.play(a31).with(a32);
		s3.setInterpolator(new BounceInterpolator());

		AnimatorSet s4 = new AnimatorSet();
		s4.setDuration(100);
		s4.play(a41).with(a42);

		// The bouncing return from 0.8 to 1 is played after s2; s1 drives the whole sequence from
		// its start call.
		s1.play(s3).after(s2);

		s1.start();
	}

	/**
	 * 下拉刷新已关闭，无需处理
	 */
	@Override
	public void onRefresh() {
		
		
	}

	@Override
	public void onLoadMore() {
		if (currentTab == 0) {
			// Stops once the local count reaches the server total. With a total of 45 and a page
			// size of 20, pages 1 and 2 give 40 items, page 3 brings it to 45, and the next pull
			// only shows the done toast.
			if (detailList.size() >= totalDetailCount) {
				ToastUtils.showToast(context, "加载更多完成");
				integralListView.stopLoadMore();
			} else {
				// The page is increased before the request, and the load's failure paths decrease
				// it again.
				detailPage++;
				loadDetailList();
			}
		} else {
			if (exchangeList.size() >= totalExchangeCount) {
				ToastUtils.showToast(context, "加载更多完成");
				integralListView.stopLoadMore();
			} else {
				exchangePage++;
				loadExchangeList();
			}
		}
	}
}
