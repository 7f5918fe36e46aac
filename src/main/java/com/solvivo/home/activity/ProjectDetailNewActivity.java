/*
 * Shows one order's details under two tabs. The problem tab (type 0) pages problems through
 * WtfkAsyncTask into an XListView backed by MyXListAdapter. The node tab (type 1) either loads the
 * stages through JdysAsyncTask and draws a breadcrumb with selectProgress, or, for issupervisor
 * "2", shows a start-acceptance entry that checks getAuditListTask before opening
 * StartYanShouActivity. The type field decides which tab a late result may update, and page,
 * isEnd, progress and isStart together control paging. onResume reloads the active tab each time
 * the screen returns, so results from child activities show up without extra calls.
 */
package com.solvivo.home.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solvivo.home.R;
import com.solvivo.telvivel.adapter.BaseListAdapter;
import com.solvivo.home.entity.AuditListBean;
import com.solvivo.home.entity.MySignErro;
import com.solvivo.jc.entity.NodeInfo;
import com.solvivo.home.entity.Problems;
import com.solvivo.home.entity.ProjectList;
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

public class ProjectDetailNewActivity extends BaseActivity implements XListView.IXListViewListener {
	private Button btn_wtfk;
	private Button btn_jdys;
	private XListView xlv_wtfk;
	private MyXListAdapter xlistAdapter;
	/**
	 * Stages parsed by JdysAsyncTask; selectProgress draws one breadcrumb cell per entry.
	 */
	private List<NodeInfo> list = new ArrayList<NodeInfo>();
	/**
	 * Backing list shared with xlistAdapter: page 1 replaces its contents and later pages append
	 * to it, then the adapter is updated with this same list.
	 */
	private List<Problems> mList = new ArrayList<Problems>();
	private Problems mResult;
	private String orderid;
	private RelativeLayout rl_nodecheck;
	private RelativeLayout rl_startyanshou;
	private LinearLayout ll_progress;
	private RelativeLayout rl_current;
	private TextView tv_currentnode;
	private TextView tv_currenttime;
	private TextView tv_currentnode_title;
	private TextView tv_currenttime_title;
	private TextView tv_startyanshou;
	private Button btn;
	private LinearLayout ll_progress_item;

	private RelativeLayout rl_tip;
	private ImageView iv_tip;
	private TextView tv_tip;

	private RelativeLayout rl_pageloading;
	private ImageView iv_clickReloadLayer;
	private ProgressBar pb_progress;

	/**
	 * Set only in JdysAsyncTask.onPostExecute; the btn and tv_pay handlers pass it to child
	 * activities.
	 */
	private NodeInfo node;

	/**
	 * Page size sent with each problem request; page is 1-based, raised by onLoadMore and lowered
	 * again when a later page fails.
	 */
	private int pagesize = 20;
	private int page = 1;

	/**
	 * When true, a page-1 problem load shows the full-screen loading layer; pull refresh and load
	 * more set it false, setReloadView sets it true.
	 */
	private boolean progress = true;
	/**
	 * Set by onRefresh so WtfkAsyncTask.onPreExecute skips pb_progress; doInBackground clears it
	 * again.
	 */
	private boolean isStart = false;
	/**
	 * Incremented once per WtfkAsyncTask created, so only the newest task's result is applied.
	 */
	private int wtfkSeq = 0;
	/**
	 * 0 means the problem tab and 1 the node tab; each task's onPostExecute ignores its result
	 * unless this matches its tab.
	 */
	private int type = 0;
	/**
	 * Read from the intent: "0" hides ll_source, "1" loads node progress, "2" shows the
	 * start-acceptance entry.
	 */
	private String issupervisor;
	/**
	 * Gate for onLoadMore: false while a problem request runs or after a page reports count 0,
	 * true after a page with items or a rolled-back failure.
	 */
	public static boolean isEnd = true;
	/**
	 * Blocks a second launch from btn or rl_startyanshou; onResume and the failure paths of
	 * getAuditListTask set it back to true.
	 */
	private boolean isclick = true;
	private ProjectList project;
	/**
	 * Position of the first stage whose datenum is not "0", or list.size() when there is none.
	 */
	private int index;
	private RelativeLayout ll_source;
	private LinearLayout ll_pay;
	private TextView tv_pay;
	private TextView tv_payrate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.projectdetail_new);
		setTitle("项目详情");
		setLeft1("返回");
		setRight1("发布");

		// Views and listeners are set up before the extras are read; the first data load happens
		// in onResume, which runs after onCreate, so orderid is already set by then.
		initView();
		setListener();
		initData();
		orderid = getIntent().getStringExtra("orderid");
		issupervisor = getIntent().getStringExtra("issupervisor");
		project = (ProjectList) getIntent().getSerializableExtra("Project");
		// Only "0" hides the source row; any other value, null included, shows it.
		if ("0".equals(issupervisor)) {
			ll_source.setVisibility(View.GONE);
		} else {
			ll_source.setVisibility(View.VISIBLE);
		}
		Analytics.AnalyticsTracker.trackPage(UtilsLog.APPNAME + "-" + UtilsLog.version + "-项目详情");
	}

	/**
	 * 初始化Adapter
	 */
	private void initData() {
		// The adapter is built on mList itself, so the tasks change that list and call update to
		// redraw.
		xlistAdapter = new MyXListAdapter(mContext, mList);
		xlv_wtfk.setAdapter(xlistAdapter);
	}

	/**
	 * 为控件添加监听器
	 */
	private void setListener() {
		// These ids are dispatched in onClick below; the header's right button opens
		// ReleaseNewProblemActivityNew with problemid "0" and from "0".
		btn_wtfk.setOnClickListener(this);
		btn_jdys.setOnClickListener(this);
		tv_pay.setOnClickListener(this);
		iv_clickReloadLayer.setOnClickListener(this);
		xlv_wtfk.setXListViewListener(this);
		xlv_wtfk.setPullRefreshEnable(true);
		xlv_wtfk.setPullLoadEnable(true);
		btn.setOnClickListener(this);
		rl_startyanshou.setOnClickListener(this);
		baseLayout.ll_header_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version + "-项目详情", "点击", "发布");
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), ReleaseNewProblemActivityNew.class);
				intent.putExtra("problemid", "0");// 首次进入没有问题id
				intent.putExtra("orderid", orderid);
				intent.putExtra("from", "0");
				startActivity(intent);
			}
		});
	}

	/**
	 * 控件初始化
	 */
	private void initView() {
		btn_wtfk = (Button) findViewById(R.id.btn_wtfk);
		btn_jdys = (Button) findViewById(R.id.btn_jdys);

		xlv_wtfk = (XListView) findViewById(R.id.xlv_wtfk);
		xlv_wtfk.setDivider(null);

		rl_nodecheck = (RelativeLayout) findViewById(R.id.rl_nodecheck);
		rl_startyanshou = (RelativeLayout) findViewById(R.id.rl_startyanshou);
		ll_progress = (LinearLayout) findViewById(R.id.ll_progress);
		rl_current = (RelativeLayout) findViewById(R.id.rl_current);
		tv_currentnode = (TextView) findViewById(R.id.tv_currentnode);
		tv_currenttime = (TextView) findViewById(R.id.tv_currenttime);
		tv_currentnode_title = (TextView) findViewById(R.id.tv_currentnode_title);
		tv_currenttime_title = (TextView) findViewById(R.id.tv_currenttime_title);
		tv_startyanshou = (TextView) findViewById(R.id.tv_startyanshou);
		btn = (Button) findViewById(R.id.btn);

		rl_tip = (RelativeLayout) findViewById(R.id.rl_tip);
		iv_tip = (ImageView) findViewById(R.id.iv_tip);
		tv_tip = (TextView) findViewById(R.id.tv_tip);

		rl_pageloading = (RelativeLayout) findViewById(R.id.rl_pageloading);
		iv_clickReloadLayer = (ImageView) findViewById(R.id.iv_clickReloadLayer);
		pb_progress = (ProgressBar) findViewById(R.id.pb_progress);

		ll_source = (RelativeLayout) findViewById(R.id.ll_source);

		ll_pay = (LinearLayout) findViewById(R.id.ll_pay);

		tv_pay = (TextView) findViewById(R.id.tv_pay);

		tv_payrate = (TextView) findViewById(R.id.tv_payrate);
	}

	/**
	 * 对控件的点击监听事件
	 */
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// The reload image appears only in the error state; it retries whichever tab is active,
		// and on the problem tab it restarts from page 1 with the loading layer.
		case R.id.iv_clickReloadLayer:
			if (type == 1) {
				new JdysAsyncTask().execute();
			} else if (type == 0) {
				onPageReload();
				setReloadView();
			}
			break;
		case R.id.btn:
			Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version + "-项目详情", "点击", "立即验收");
			// isclick stays false after launch until onResume, so a double tap opens
			// NodeAcceptActivity once.
			if (isclick) {
				isclick = false;
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), NodeAcceptActivity.class);
				intent.putExtra("orderid", orderid);
				intent.putExtra("currentstageid", node.nowacceptid);
				intent.putExtra("currentstagename", node.nowacceptname);
				Bundle bundle = new Bundle();
				bundle.putSerializable("NodeInfo", node);
				intent.putExtras(bundle);
				// Request code 201 is handled in onActivityResult, which keeps type at 1 so
				// onResume reloads the nodes.
				startActivityForResult(intent, 201);
			}
			break;
		case R.id.tv_pay:
			Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version + "-项目详情", "点击", "支付详情");
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), GWPayDetailActivity.class);
			intent.putExtra("orderid", orderid);
			Bundle bundle = new Bundle();
			bundle.putSerializable("NodeInfo", node);
			UtilsLog.e("ID", node.money + "为什么解析的不对");
			intent.putExtras(bundle);
			startActivityForResult(intent, 201);
			break;
		// type is set to 0 before the task runs, because WtfkAsyncTask drops its result when type
		// is anything else.
		case R.id.btn_wtfk:
			onPageLoadSuccess();
			Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version + "-项目详情", "点击", "问题反馈");
			btn_wtfk.setBackgroundResource(R.drawable.project_left_blue);
			btn_wtfk.setTextColor(getResources().getColor(R.color.white));
			btn_jdys.setBackgroundResource(R.drawable.project_right_white);
			btn_jdys.setTextColor(getResources().getColor(R.color.blue123));
			baseLayout.ll_header_right.setVisibility(View.VISIBLE);
			rl_nodecheck.setVisibility(View.GONE);
			rl_startyanshou.setVisibility(View.GONE);
			xlv_wtfk.setVisibility(View.VISIBLE);
			type = 0;
			page = 1;
			new WtfkAsyncTask().execute();
			break;
		case R.id.btn_jdys:
			onPageLoadSuccess();
			rl_tip.setVisibility(View.GONE);
			Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version + "-项目详情", "点击", "节点验收");
			btn_wtfk.setBackgroundResource(R.drawable.project_left_white);
			btn_wtfk.setTextColor(getResources().getColor(R.color.blue123));
			btn_jdys.setBackgroundResource(R.drawable.project_right_blue);
			btn_jdys.setTextColor(getResources().getColor(R.color.white));
			baseLayout.ll_header_right.setVisibility(View.GONE);
			// Only "1" fetches node data; "2" builds its label from project fields, and any other
			// value shows neither panel.
			if ("1".equals(issupervisor)) {
				rl_startyanshou.setVisibility(View.GONE);
				rl_nodecheck.setVisibility(View.VISIBLE);
				new JdysAsyncTask().execute();
			} else if ("2".equals(issupervisor)) {
				rl_nodecheck.setVisibility(View.GONE);
				rl_startyanshou.setVisibility(View.VISIBLE);
				// haswaityanshou "0" shows the fixed "发起验收" label, anything else shows
				// project.yanshouname; project may have been replaced by a request 110 result.
				if ("0".equals(project.haswaityanshou)) {
					tv_startyanshou.setText("发起验收");
				} else {
					tv_startyanshou.setText(project.yanshouname);
				}
			}
			xlv_wtfk.setVisibility(View.GONE);
			type = 1;
			break;
		// isclick is cleared here; getAuditListTask restores it on every path except a successful
		// launch, where onResume does it.
		case R.id.rl_startyanshou:
			if (isclick) {
				isclick = false;
				new getAuditListTask().execute();
			}
			break;
		}

	}

	/**
	 * 用来设置当前节点的进度
	 * 
	 * @param index
	 */
	private void selectProgress(int index) {
		// The bar is rebuilt from scratch on each call. Every row has three children: text at 0
		// and 2, arrow at 1. Odd stages put the name in child 0 and days in child 2, even stages
		// swap them, so labels alternate above and below. Only the stage at index shows days, as
		// the absolute datenum plus "天": blue if positive, red if negative, default color if zero.
		// When index equals list.size() no stage matches and every days label is hidden.
		ll_progress.removeAllViews();
		for (int i = 0; i < list.size(); i++) {
			View v = LayoutInflater.from(this).inflate(R.layout.projectdetail_new_item, null);
			ll_progress_item = (LinearLayout) v.findViewById(R.id.ll_progress_item);
			TextView tv_progress;
			TextView tv_progress_days;
			if (1 == i % 2) {
				tv_progress = (TextView) ll_progress_item.getChildAt(0);
				tv_progress_days = (TextView) ll_progress_item.getChildAt(2);
			} else {
				tv_progress = (TextView) ll_progress_item.getChildAt(2);
				tv_progress_days = (TextView) ll_progress_item.getChildAt(0);
			}
			if (index != i) {
				tv_progress_days.setVisibility(View.INVISIBLE);
			} else {
				tv_progress_days.setVisibility(View.VISIBLE);
				tv_progress_days.setText(Math.abs(Integer.parseInt(list.get(i).datenum)) + "天");
				if (Integer.parseInt(list.get(i).datenum) > 0) {
					tv_progress_days.setTextColor(getResources().getColor(R.color.blue123));
				} else if (Integer.parseInt(list.get(i).datenum) < 0) {
					tv_progress_days.setTextColor(getResources().getColor(R.color.red));
				}
			}
			ImageButton ibtn = (ImageButton) ll_progress_item.getChildAt(1);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// The first stage gets the left-end drawable with a 10 left margin, the last the
			// right-end drawable with a 10 right margin, the rest the middle one; type "0" is
			// gray, anything else blue. A one-stage list takes only the first branch.
			if (i == 0) {
				if ("0".equals(list.get(i).type)) {
					tv_progress.setText(list.get(i).acceptname);
					tv_progress.setTextColor(getResources().getColor(R.color.gray_text));
					ibtn.setBackgroundResource(R.drawable.progress_left_gray);
				} else {
					tv_progress.setText(list.get(i).acceptname);
					tv_progress.setTextColor(getResources().getColor(R.color.blue123));
					ibtn.setBackgroundResource(R.drawable.progress_left_blue);
				}
				params.setMargins(10, 0, 0, 0);
				ibtn.setLayoutParams(params);
			} else if (list.size() - 1 == i) {
				if ("0".equals(list.get(i).type)) {
					tv_progress.setText(list.get(i).acceptname);
					tv_progress.setTextColor(getResources().getColor(R.color.gray_text));
					ibtn.setBackgroundResource(R.drawable.progress_right_gray);
				} else {
					tv_progress.setText(list.get(i).acceptname);
					tv_progress.setTextColor(getResources().getColor(R.color.blue123));
					ibtn.setBackgroundResource(R.drawable.progress_right_blue);
				}
				params.setMargins(0, 0, 10, 0);
				ibtn.setLayoutParams(params);
			} else {
				if ("0".equals(list.get(i).type)) {
					tv_progress.setText(list.get(i).acceptname);
					tv_progress.setTextColor(getResources().getColor(R.color.gray_text));
					ibtn.setBackgroundResource(R.drawable.progress_middle_gray);
				} else {
					tv_progress.setText(list.get(i).acceptname);
					tv_progress.setTextColor(getResources().getColor(R.color.blue123));
					ibtn.setBackgroundResource(R.drawable.progress_middle_blue);
				}
				params.setMargins(0, 0, 0, 0);
				ibtn.setLayoutParams(params);
			}
			ll_progress.addView(v);
		}
	}

	/**
	 * 节点验收点击面包屑异步
	 */
	private class JdysAsyncTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			onPageLoadBefore();
		}

		@Override
		protected String doInBackground(String... params) {
			// Any exception leaves result null, which onPostExecute turns into the error layer.
			String result = null;
			try {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("messagename", "SupervisorAuditdetailfororder");
				map.put("orderid", orderid);
				map.put("isnew", "1");
				map.put("gjsoufunid", mApp.getUserInfo().soufunid);
				result = AgentApi.getString(map);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Ignored if the user switched to the problem tab while the request ran.
			if (type == 1) {

				if (result != null) {
					onPageLoadSuccess();
					try {
						node = XmlParserManager.getBean(result, NodeInfo.class);
						final ArrayList<NodeInfo> beanList = XmlParserManager.getBeanList(result, "accepts",
								NodeInfo.class);
						// A missing accepts list shows the "暂无验收节点" empty tip instead of the bar.
						if (beanList != null) {
							// With a pending node, btn is enabled only when
							// StringUtils.compareForDate returns true for nowacceptdate against
							// today's formatted date; otherwise it is disabled and shows the
							// selected drawable.
							if ("1".equals(node.ishasaccept)) {
								rl_current.setVisibility(View.VISIBLE);
								if (StringUtils.compareForDate(node.nowacceptdate, StringUtils.formatDate())) {
									btn.setBackgroundResource(R.drawable.btn_confirmcomoletion_normal);
									btn.setClickable(true);
								} else {
									btn.setClickable(false);
									btn.setBackgroundResource(R.drawable.btn_confirmcomoletion_selected);
								}
								tv_currentnode_title.setText("当前待验收节点：");
								tv_currenttime_title.setText("当前节点验收时间：");
								tv_currentnode.setText(node.nowacceptname);
								tv_currenttime.setText(StringUtils.formatDate(node.nowacceptdate));
							} else if ("0".equals(node.ishasaccept)) {
								btn.setClickable(false);
								btn.setBackgroundResource(R.drawable.btn_confirmcomoletion_selected);
								if (!StringUtils.isNullOrEmpty(node.auditname)) {
									rl_current.setVisibility(View.VISIBLE);
									tv_currentnode_title.setText("最近一次验收节点：");
									tv_currenttime_title.setText("最近一次节点验收时间：");
									tv_currentnode.setText(node.auditname);
									tv_currenttime.setText(StringUtils.formatDate(node.auditdate));
								} else {
									rl_current.setVisibility(View.GONE);
								}
							}
							list.clear();
							list.addAll(beanList);
							// For datenum values ["0","0","5","-2"] index becomes 2; for ["0","0"]
							// it becomes 2, the size, so no days label shows. An empty list skips
							// the loop and keeps the previous index.
							for (int i = 0; i < list.size(); i++) {
								if (!"0".equals(list.get(i).datenum)) {
									index = i;
									break;
								} else {
									index = list.size();
								}
							}
							selectProgress(index);

							// Hidden by default on each load; shown only when no node is pending,
							// the user's ebs_type is "3" and isneedpay is "1".
							ll_pay.setVisibility(View.GONE);
							if ("0".equals(node.ishasaccept) && "3".equals(mApp.getUserInfo().ebs_type)
									&& "1".equals(node.isneedpay)) {
								ll_pay.setVisibility(View.VISIBLE);
								tv_payrate.setText("（" + node.auditname + "）");
							}
						} else {
							onPageEmpty();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					onPageLoadError();
				}
			}
		}
	}

	/**
	 * 用来当前节点是否拥有问题反馈异步
	 */
	private class WtfkAsyncTask extends AsyncTask<String, Void, String> {
		/**
		 * Field initializers run when the task is built on the UI thread, so each new task takes a
		 * higher number than any earlier one.
		 */
		private final int seq = ++wtfkSeq;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The full-screen layer shows only for a page-1 load with progress true; pull refresh
			// and load more rely on the list's own indicators.
			if (1 == page && progress) {
				onPageLoadBefore();
			}
			if (!isStart) {
				pb_progress.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			// Clearing isEnd here blocks further onLoadMore calls until this result is handled.
			isEnd = false;
			isStart = false;
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("messagename", "SupervisorOrderProblems");
			map.put("soufunid", mApp.getUserInfo().soufunid);
			map.put("orderid", orderid);
			map.put("page", page + "");
			map.put("pageSize", pagesize + "");
			try {
				result = AgentApi.getString(map);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Only the most recently started request may update the list.
			if (seq != wtfkSeq) {
				return;
			}

			pb_progress.setVisibility(View.GONE);
			onPageLoadSuccess();
			// Ends both pull indicators whatever the outcome.
			onLoad();
			if (type == 0) {
				if (result != null) {
					try {
						mResult = XmlParserManager.getBean(result, Problems.class);
						final ArrayList<Problems> mlist = XmlParserManager.getBeanList(result,
								"supervisororderproblem", Problems.class);
						// count comes from the root element and the items from the
						// supervisororderproblem elements; a non-numeric count falls into the
						// catch below.
						String mCount = mResult.count;
						if (mCount != null) {
							if (mlist != null) {
								// A positive count with items applies the page and re-enables load
								// more; a count of 0 with items leaves isEnd false, which stops
								// paging.
								if (Integer.parseInt(mCount) > 0) {
									if (page == 1) {
										mList.clear();
										mList.addAll(mlist);
									} else if (page > 1) {
										mList.addAll(mlist);
									}
									xlistAdapter.update(mList);
									isEnd = true;
								} else {
									isEnd = false;
								}
							} else {
								// No items on page 1 with count 0 shows the "当前无问题反馈" tip; on a
								// later page it toasts "已加载完" and isEnd stays false.
								if (page == 1 && Integer.parseInt(mCount) == 0) {
									rl_tip.setVisibility(View.VISIBLE);
									tv_tip.setText("当前无问题反馈");
									mList.clear();
								} else if (page > 1) {
									Utils.toast(mContext, "已加载完");
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					// A failed request on page 1 clears the list and replaces the screen with the
					// reload view. A later page is rolled back so it can be requested again.
					if (page == 1) {
						mList.clear();
						onPageLoadError();
					} else {
						// For example, a failed page 3 sets page back to 2, so the next onLoadMore
						// requests page 3 again.
						page--;
						isEnd = true;
					}
				}
				// Runs on every result of this tab, so a page-1 failure also redraws the now empty
				// list.
				xlistAdapter.update(mList);
			}
		}

	}

	/**
	 * 用来更新UI
	 *
	 */
	private class MyXListAdapter extends BaseListAdapter<Problems> {

		public MyXListAdapter(Context context, List<Problems> values) {
			super(context, values);
		}

		/**
		 * Child views cached in the row's tag so recycled rows skip findViewById.
		 */
		public class viewHolder {
			TextView tv_type;
			TextView tv_state;
			TextView tv_content;
			TextView tv_site;
			TextView tv_time;
			TextView tv_date;
			LinearLayout ll_img;
			LinearLayout ll_item;
			LinearLayout ll_site;
			ImageView iv;
			ImageView iv1;
			ImageView iv2;
		}

		@Override
		protected View getItemView(View convertView, int position) {
			viewHolder holder = null;
			if (convertView == null) {
				holder = new viewHolder();
				convertView = mInflater.inflate(R.layout.projectdetail_wtfk, null);
				holder.ll_item = (LinearLayout) convertView.findViewById(R.id.ll_item);
				holder.ll_img = (LinearLayout) convertView.findViewById(R.id.ll_img);
				holder.ll_site = (LinearLayout) convertView.findViewById(R.id.ll_site);
				holder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
				holder.tv_state = (TextView) convertView.findViewById(R.id.tv_state);
				holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
				holder.tv_site = (TextView) convertView.findViewById(R.id.tv_site);
				holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
				holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
				holder.iv = (ImageView) convertView.findViewById(R.id.iv);
				holder.iv1 = (ImageView) convertView.findViewById(R.id.iv1);
				holder.iv2 = (ImageView) convertView.findViewById(R.id.iv2);
				convertView.setTag(holder);
			} else {
				holder = (viewHolder) convertView.getTag();
			}
			final Problems detail = mValues.get(position);
			if (detail != null) {
				StringBuilder sb = new StringBuilder();
				// Names are joined with a full-width comma, and every third name ends the line
				// instead: "a,b,c,d" becomes "a，b，c\nd", and "a,b,c" ends with a newline.
				String[] typeNames = detail.typename.split(",");
				for (int i = 0; i < typeNames.length; i++) {
					if ((i + 1) % 3 == 0) {
						sb.append(typeNames[i]);
						sb.append("\n");
					} else if (i != typeNames.length - 1) {
						sb.append(typeNames[i] + "，");
					} else if (i == typeNames.length - 1) {
						sb.append(typeNames[i]);
					}
				}
				holder.tv_type.setText(sb);
				holder.tv_state.setText(detail.statusname);
				holder.tv_content.setText(detail.description);
				// The site row is visible in both branches; an empty businessarea shows "未定位到地点".
				if (!StringUtils.isNullOrEmpty(detail.businessarea)) {
					holder.ll_site.setVisibility(View.VISIBLE);
					holder.tv_site.setText(detail.businessarea);
				} else {
					holder.ll_site.setVisibility(View.VISIBLE);
					holder.tv_site.setText("未定位到地点");
				}
				if (!StringUtils.isNullOrEmpty(detail.lastmodifytime)) {
					holder.tv_date.setText(
							StringUtils.formatDate(detail.lastmodifytime).substring(0, StringUtils.formatDate(detail.lastmodifytime).length()));
					// The time text is the second space-separated token of lastmodifytime.
					holder.tv_time.setText(detail.lastmodifytime.split(" ")[1]);
				}
				// At most the first three images are shown; with fewer, the unused slots are
				// INVISIBLE rather than GONE, so the shown images keep their positions.
				if (!StringUtils.isNullOrEmpty(detail.imagestrs)) {
					String[] imageUrls = detail.imagestrs.split(",");
					if (imageUrls.length >= 3) {
						holder.ll_img.setVisibility(View.VISIBLE);
						holder.iv.setVisibility(View.VISIBLE);
						holder.iv1.setVisibility(View.VISIBLE);
						holder.iv2.setVisibility(View.VISIBLE);
						ImageLoader.getInstance().displayImage(imageUrls[0], holder.iv);
						ImageLoader.getInstance().displayImage(imageUrls[1], holder.iv1);
						ImageLoader.getInstance().displayImage(imageUrls[2], holder.iv2);
					} else if (imageUrls.length < 3 && imageUrls.length >= 2) {
						holder.ll_img.setVisibility(View.VISIBLE);
						holder.iv.setVisibility(View.VISIBLE);
						holder.iv1.setVisibility(View.VISIBLE);
						ImageLoader.getInstance().displayImage(imageUrls[0], holder.iv);
						ImageLoader.getInstance().displayImage(imageUrls[1], holder.iv1);
						holder.iv2.setVisibility(View.INVISIBLE);
					} else if (imageUrls.length < 2 && imageUrls.length >= 1) {
						holder.ll_img.setVisibility(View.VISIBLE);
						holder.iv.setVisibility(View.VISIBLE);
						ImageLoader.getInstance().displayImage(imageUrls[0], holder.iv);
						holder.iv1.setVisibility(View.INVISIBLE);
						holder.iv2.setVisibility(View.INVISIBLE);
					}
				} else if (StringUtils.isNullOrEmpty(detail.imagestrs)) {
					holder.ll_img.setVisibility(View.GONE);
				}
				// detail is final per binding, so each row opens its own problem in
				// ProblemDetailActivity.
				holder.ll_item.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version + "-项目详情", "点击", "进入问题详情");
						Intent intent = new Intent();
						intent.setClass(getApplicationContext(), ProblemDetailActivity.class);
						intent.putExtra("problemid", detail.problemid);
						intent.putExtra("orderid", orderid);
						startActivity(intent);
					}
				});
			}
			return convertView;
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// 110 comes from StartYanShouActivity; only resultCode 111 replaces project, so the next
		// onResume label reads the updated fields.
		case 110:
			if (resultCode == 111) {
				project = (ProjectList) data.getSerializableExtra("Project");
			}
			break;
		// Handles returns from both NodeAcceptActivity and GWPayDetailActivity, whatever the
		// result code; setting type to 1 makes the following onResume reload the node tab.
		case 201:
			btn.setBackgroundResource(R.drawable.btn_confirmcomoletion_normal);
			type = 1;
			break;
		}
	}

	@Override
	public void onRefresh() {
		// A pull refresh reloads page 1 with neither the loading layer nor pb_progress, since the
		// list header shows the progress.
		progress = false;
		isStart = true;
		page = 1;
		new WtfkAsyncTask().execute();
	}

	@Override
	public void onLoadMore() {
		// Load more runs only when the previous page ended with isEnd true; otherwise the pull
		// does nothing.
		if (isEnd) {
			progress = false;
			page++;
			new WtfkAsyncTask().execute();
		}
	}

	/**
	 * The four page states below each set rl_tip, rl_pageloading, iv_clickReloadLayer and
	 * pb_progress together; exceptions are swallowed.
	 */
	protected void onPageLoadBefore() {
		try {
			rl_tip.setVisibility(View.GONE);
			rl_pageloading.setVisibility(View.VISIBLE);
			iv_clickReloadLayer.setVisibility(View.GONE);
			pb_progress.setVisibility(View.VISIBLE);
		} catch (Exception e) {

		}
	}

	protected void onPageLoadSuccess() {
		try {
			rl_tip.setVisibility(View.GONE);
			rl_pageloading.setVisibility(View.GONE);
			iv_clickReloadLayer.setVisibility(View.GONE);
			pb_progress.setVisibility(View.GONE);
		} catch (Exception e) {

		}
	}

	protected void onPageEmpty() {
		try {
			rl_nodecheck.setVisibility(View.GONE);
			rl_tip.setVisibility(View.VISIBLE);
			iv_tip.setVisibility(View.VISIBLE);
			tv_tip.setVisibility(View.VISIBLE);
			tv_tip.setText("暂无验收节点");
			rl_pageloading.setVisibility(View.GONE);
			iv_clickReloadLayer.setVisibility(View.GONE);
			pb_progress.setVisibility(View.GONE);
		} catch (Exception e) {

		}
	}

	/**
	 * The error state keeps the loading layer up with the reload image, whose click goes to the
	 * iv_clickReloadLayer branch of onClick.
	 */
	protected void onPageLoadError() {
		try {
			rl_tip.setVisibility(View.GONE);
			rl_pageloading.setVisibility(View.VISIBLE);
			iv_clickReloadLayer.setVisibility(View.VISIBLE);
			pb_progress.setVisibility(View.GONE);
		} catch (Exception e) {

		}
	}

	private void onLoad() {
		xlv_wtfk.stopRefresh();
		xlv_wtfk.stopLoadMore();
	}

	/**
	 * 用来显示刷新页面
	 */
	private void onPageReload() {
		try {
			rl_pageloading.setVisibility(View.VISIBLE);
			iv_clickReloadLayer.setVisibility(View.GONE);
		} catch (Exception e) {

		}
	}

	private void setReloadView() {
		// progress true brings back the full-screen layer for the page-1 reload.
		progress = true;
		page = 1;
		new WtfkAsyncTask().execute();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reopens the one-shot guard for btn and rl_startyanshou whenever the screen returns.
		isclick = true;
		// Runs after onCreate and after each return from a child activity, reloading the active
		// tab from page 1 or refetching the nodes.
		if (type == 0) {
			rl_nodecheck.setVisibility(View.GONE);
			rl_startyanshou.setVisibility(View.GONE);
			xlv_wtfk.setVisibility(View.VISIBLE);
			page = 1;
			new WtfkAsyncTask().execute();
		} else if (type == 1) {
			if ("1".equals(issupervisor)) {
				rl_nodecheck.setVisibility(View.VISIBLE);
				new JdysAsyncTask().execute();
			} else if ("2".equals(issupervisor)) {
				rl_startyanshou.setVisibility(View.VISIBLE);
				if ("0".equals(project.haswaityanshou)) {
					tv_startyanshou.setText("发起验收");
				} else {
					tv_startyanshou.setText(project.yanshouname);
				}
			}
			xlv_wtfk.setVisibility(View.GONE);
		}
	}

	/**
	 * 验收节点异步
	 */
	private class getAuditListTask extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			onPageLoadBefore();
		}

		protected String doInBackground(Void... params) {
			String result = null;
			try {
				HashMap<String, String> map = new HashMap<String, String>();
				// Exceptions are swallowed here, so any failure reaches onPostExecute as null and
				// shows the network toast.
				map.put("messagename", "GzConstructAuditList");
				map.put("orderid", orderid);
				map.put("isnew", "1");
				result = AgentApi.getString(map);
			} catch (Exception e) {
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The loading layer is hidden first, whatever the outcome.
			onPageLoadSuccess();
			if (!StringUtils.isNullOrEmpty(result)) {
				try {
					MySignErro issucessbean = XmlParserManager.getBean(result, MySignErro.class);
					// On success a null list means there is nothing left to accept and only
					// toasts; any list opens StartYanShouActivity with request code 110, and
					// isclick stays false until onResume.
					if ("1".equals(issucessbean.issuccess)) {
						ArrayList<AuditListBean> list = XmlParserManager.getBeanList(result, "list",
								AuditListBean.class);
						if (list == null) {
							isclick = true;
							Utils.toast(ProjectDetailNewActivity.this, "已完工，不能发起验收");
						} else {
							Intent intent = new Intent(ProjectDetailNewActivity.this, StartYanShouActivity.class);
							intent.putExtra("Project", project);
							startActivityForResult(intent, 110);
						}
					} else {
						isclick = true;
						Utils.toast(ProjectDetailNewActivity.this, issucessbean.errormessage);
					}
				} catch (Exception e) {
					e.printStackTrace();
					isclick = true;
				}
			} else {
				Utils.toast(ProjectDetailNewActivity.this, "网络连接失败，请稍后重试！");
				isclick = true;
			}
		}
	}
}
