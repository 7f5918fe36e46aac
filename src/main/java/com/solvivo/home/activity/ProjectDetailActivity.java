/*
 * Shows a project's details on two tabs: a paged, pull-to-refresh list of problem feedback and a
 * list of node acceptance stages. Each tab is filled by an AsyncTask that sends a parameter map
 * through AgentApi and parses the XML reply with XmlParserManager. Tab clicks set the shared
 * `type` field (0 for feedback, 1 for acceptance) and start the matching task, and onResume and
 * the reload image read `type` to decide which task to run again. The feedback task shares `page`,
 * `progress`, `isStart` and the static `isEnd` with the refresh and load-more callbacks, which set
 * them before each run.
 */
package com.solvivo.home.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solvivo.home.R;
import com.solvivo.telvivel.adapter.BaseListAdapter;
import com.solvivo.home.entity.Problems;
import com.solvivo.jc.entity.Stages;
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
import java.util.Map;

public class ProjectDetailActivity extends BaseActivity implements XListView.IXListViewListener {

	private Button btn, btn_wtfk, btn_jdys;
	private XListView xlv_wtfk;
	private ListView lv_jdys;
	private RelativeLayout rl_tip;
	private ImageView iv_tip;
	private TextView tv_tip;
	private RelativeLayout rl_pageloading;
	private ImageView iv_clickReloadLayer;
	private ProgressBar pb_progress;
	private List<Stages> list = new ArrayList<Stages>();
	private List<Problems> mList = new ArrayList<Problems>();
	MyListAdapter listAdapter;
	private MyXListAdapter xlistAdapter;
	private Problems mResult;
	/**
	 * Sent as pageSize on each feedback request. Tab clicks, refresh, reload and onResume reset
	 * `page` to 1, and load-more increments it.
	 */
	private int pagesize = 20;
	private int page = 1;
	/**
	 * Starts true. Refresh and load-more set it to false so only the list's own header or footer
	 * animates, and setReloadView sets it back to true.
	 */
	private boolean progress = true;// 是否显示进度条
	/**
	 * Static, so every instance of this activity shares it. Each feedback task clears it in
	 * doInBackground, and it is set to true only when a page arrives with a list and a positive
	 * count, so onLoadMore ignores pulls while a request is running or after an empty page.
	 */
	public static boolean isEnd = true;
	private String orderid, issupervisor;
	/**
	 * Set to true by onRefresh so the feedback task's onPreExecute leaves pb_progress hidden.
	 * doInBackground resets it.
	 */
	private boolean isStart = false;
	/**
	 * 0 marks the feedback tab and 1 the acceptance tab. It starts at 0, so the first onResume
	 * loads feedback.
	 */
	private int type = 0;
	/**
	 * Bean parsed from the last acceptance response. The `btn` click reads its current stage id
	 * and name.
	 */
	private Stages stages;
	private RelativeLayout ll_source;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView must run before setListener and initData because both use the views it looks
		// up. No task runs before onResume, which follows onCreate, so requests see orderid.
		super.onCreate(savedInstanceState);
		setView(R.layout.projectdetail);
		setTitle("项目详情");
		setLeft1("返回");
		setRight1("发布");
		initView();
		setListener();
		initData();
		orderid = getIntent().getStringExtra("orderid");
		issupervisor = getIntent().getStringExtra("issupervisor");
		UtilsLog.e("打印", orderid);
		UtilsLog.e("打印", issupervisor);
		// "0" hides ll_source and "1" shows it. Any other value, or a missing extra, leaves the
		// visibility from the layout.
		if ("0".equals(issupervisor)) {
			ll_source.setVisibility(View.GONE);

		} else if ("1".equals(issupervisor)) {
			ll_source.setVisibility(View.VISIBLE);
		}
	}

	private void initData() {
		// MyListAdapter keeps a reference to `list`, so JdysAsyncTask refills that list in place
		// and then notifies. The feedback adapter gets mList and is refreshed through
		// update(mList).
		listAdapter = new MyListAdapter(list);
		lv_jdys.setAdapter(listAdapter);
		xlistAdapter = new MyXListAdapter(mContext, mList);
		xlv_wtfk.setAdapter(xlistAdapter);
	}

	private void setListener() {
		btn_wtfk.setOnClickListener(this);
		btn_jdys.setOnClickListener(this);
		iv_clickReloadLayer.setOnClickListener(this);
		xlv_wtfk.setXListViewListener(ProjectDetailActivity.this);
		xlv_wtfk.setPullRefreshEnable(true);
		xlv_wtfk.setPullLoadEnable(true);
		btn.setOnClickListener(this);
		// The publish button opens ReleaseNewProblemActivity with problemid "0" and from "0". The
		// acceptance tab hides it and the feedback tab shows it again.
		baseLayout.ll_header_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version + "-问题列表", "点击", "发布");
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), ReleaseNewProblemActivity.class);
				intent.putExtra("problemid", "0");
				intent.putExtra("orderid", orderid);
				intent.putExtra("from", "0");
				startActivity(intent);
			}
		});
	}

	private void initView() {
		btn_wtfk = (Button) findViewById(R.id.btn_wtfk);
		btn_jdys = (Button) findViewById(R.id.btn_jdys);
		xlv_wtfk = (XListView) findViewById(R.id.xlv_wtfk);
		lv_jdys = (ListView) findViewById(R.id.lv_jdys);
		lv_jdys.setDivider(null);
		xlv_wtfk.setDivider(null);
		btn = (Button) findViewById(R.id.btn);
		rl_tip = (RelativeLayout) findViewById(R.id.rl_tip);
		iv_tip = (ImageView) findViewById(R.id.iv_tip);
		tv_tip = (TextView) findViewById(R.id.tv_tip);
		rl_pageloading = (RelativeLayout) findViewById(R.id.rl_pageloading);
		iv_clickReloadLayer = (ImageView) findViewById(R.id.iv_clickReloadLayer);
		pb_progress = (ProgressBar) findViewById(R.id.pb_progress);
		ll_source = (RelativeLayout) findViewById(R.id.ll_source);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// Reruns whichever tab `type` marks. For feedback, onPageReload shows the loading layer
		// and then setReloadView restarts from page 1 with the full-page loader.
		case R.id.iv_clickReloadLayer:
			if (type == 1) {
				new JdysAsyncTask().execute();
			} else if (type == 0) {
				onPageReload();
				setReloadView();
			}
			break;
		// Opens NodeAcceptActivity with request code 201, which onActivityResult handles. The
		// stage id and name come from the `stages` bean set by JdysAsyncTask.
		case R.id.btn:
			Intent intent_btn = new Intent();
			intent_btn.setClass(getApplicationContext(), NodeAcceptActivity.class);
			intent_btn.putExtra("orderid", orderid);
			intent_btn.putExtra("currentstageid", stages.currentstageid);
			intent_btn.putExtra("currentstagename", stages.currentstagename);
			startActivityForResult(intent_btn, 201);
			break;
		// Restyles both buttons, shows the feedback list and the publish button, and fetches from
		// page 1. `progress` keeps whatever value it had.
		case R.id.btn_wtfk:
			Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version + "-问题列表", "点击", "问题反馈");
			btn_wtfk.setBackgroundResource(R.drawable.project_left_blue);
			btn_wtfk.setTextColor(getResources().getColor(R.color.white));
			btn_jdys.setBackgroundResource(R.drawable.project_right_white);
			btn_jdys.setTextColor(getResources().getColor(R.color.blue123));
			baseLayout.ll_header_right.setVisibility(View.VISIBLE);
			lv_jdys.setVisibility(View.GONE);
			btn.setVisibility(View.GONE);
			xlv_wtfk.setVisibility(View.VISIBLE);
			type = 0;
			page = 1;
			new WtfkAsyncTask().execute();
			break;
		// Does not touch `page`. The stage list is fetched again on every click.
		case R.id.btn_jdys:
			Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version + "-问题列表", "点击", "节点验收");
			btn_wtfk.setBackgroundResource(R.drawable.project_left_white);
			btn_wtfk.setTextColor(getResources().getColor(R.color.blue123));
			btn_jdys.setBackgroundResource(R.drawable.project_right_blue);
			btn_jdys.setTextColor(getResources().getColor(R.color.white));
			baseLayout.ll_header_right.setVisibility(View.GONE);
			lv_jdys.setVisibility(View.VISIBLE);
			xlv_wtfk.setVisibility(View.GONE);
			type = 1;
			new JdysAsyncTask().execute();
			break;
		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Any result code for 201 shows `btn` and keeps `type` at 1, so the onResume that follows
		// reloads the acceptance list.
		case 201:
			btn.setVisibility(View.VISIBLE);
			type = 1;
			break;

		default:
			break;
		}
	}

	@Override
	public void onRefresh() {
		// With `progress` false, onPreExecute skips the full-page loading layer, and with
		// `isStart` true the spinner stays hidden.
		progress = false;
		isStart = true;
		page = 1;
		new WtfkAsyncTask().execute();
	}

	@Override
	public void onLoadMore() {
		// Example: page 1 comes back with a positive count, so isEnd is true and a pull raises
		// `page` to 2; the task then appends those rows to mList.
		if (isEnd) {
			progress = false;
			page++;
			new WtfkAsyncTask().execute();
		}
	}

	/**
	 * The page-state methods below each set the tip layer, the loading layer, the reload image and
	 * the progress bar together, and they swallow any exception.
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

	/**
	 * tv_tip is hidden here, so only the tip image shows.
	 */
	protected void onPageEmpty() {
		try {
			rl_tip.setVisibility(View.VISIBLE);
			iv_tip.setVisibility(View.VISIBLE);
			tv_tip.setVisibility(View.GONE);
			tv_tip.setText("暂无验收节点");
			rl_pageloading.setVisibility(View.GONE);
			iv_clickReloadLayer.setVisibility(View.GONE);
			pb_progress.setVisibility(View.GONE);
		} catch (Exception e) {
		}
	}

	/**
	 * Keeps the loading layer visible but swaps the spinner for the reload image, whose click runs
	 * the current tab's task again.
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

	/**
	 * Ends both the pull-to-refresh and the load-more animations. WtfkAsyncTask calls it once a
	 * response is handled.
	 */
	private void onLoad() {
		xlv_wtfk.stopRefresh();
		xlv_wtfk.stopLoadMore();
	}

	/**
	 * Shows the loading layer and hides the reload image at once, before the task's own
	 * onPreExecute runs.
	 */
	private void onPageReload() {
		try {
			rl_pageloading.setVisibility(View.VISIBLE);
			iv_clickReloadLayer.setVisibility(View.GONE);
		} catch (Exception e) {
		}
	}

	private void setReloadView() {
		progress = true;
		page = 1;
		new WtfkAsyncTask().execute();
	}

	@Override
	protected void onResume() {
		// Runs after onCreate and on each return to this screen, so the current tab is always
		// fetched fresh. Feedback restarts at page 1, and acceptance shows `btn` only once
		// `stages` has been loaded.
		super.onResume();
		if (type == 0) {
			lv_jdys.setVisibility(View.GONE);
			btn.setVisibility(View.GONE);
			xlv_wtfk.setVisibility(View.VISIBLE);
			page = 1;
			new WtfkAsyncTask().execute();
		} else if (type == 1) {
			xlv_wtfk.setVisibility(View.GONE);
			lv_jdys.setVisibility(View.VISIBLE);
			if (stages != null) {
				btn.setVisibility(View.VISIBLE);
			}
			new JdysAsyncTask().execute();
		}
	}

	/**
	 * Fetches the acceptance stages for orderid with the ConstructAuditStages message, showing the
	 * loading layer first.
	 */
	private class JdysAsyncTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			onPageLoadBefore();
		}

		@Override
		protected String doInBackground(String... params) {
			// Stays null if AgentApi throws, and onPostExecute treats null as a failed load.
			String strResult = null;
			try {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("messagename", "ConstructAuditStages");
				map.put("orderid", orderid);
				strResult = AgentApi.getString(map);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return strResult;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null) {
				onPageLoadSuccess();
				try {
					// The same XML is parsed twice: once as a single Stages for summary fields
					// such as iscomplete and the current stage, and once as a list of
					// constructauditstage elements for the rows.
					stages = XmlParserManager.getBean(result, Stages.class);
					// If the list element is missing, the empty tip is shown and the old rows are
					// cleared.
					ArrayList<Stages> mList = XmlParserManager.getBeanList(result, "constructauditstage", Stages.class);
					if (mList == null) {
						onPageEmpty();
					}
					// iscomplete "0" shows `btn` and "1" hides it. Other values leave it as it
					// was.
					if ("0".equals(stages.iscomplete)) {
						btn.setVisibility(View.VISIBLE);
					} else if ("1".equals(stages.iscomplete)) {
						btn.setVisibility(View.GONE);

					}
					// Refilled in place because the adapter holds this same list instance.
					list.clear();
					if (mList != null) {
						list.addAll(mList);
					}
					listAdapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else {
				// 链接失败或没数据
				onPageLoadError();
			}
		}
	}

	/**
	 * Each row shows statusname and constructauditname followed by a full-width colon. Recycled
	 * rows reuse the ViewHolder stored in their tag.
	 */
	private class MyListAdapter extends BaseAdapter {

		private List<Stages> mList;

		public MyListAdapter(List<Stages> list) {
			mList = list;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			final Stages item = mList.get(position);
			if (convertView == null) {
				// Passing the parent with attachToRoot false gives the row layout params from the
				// list without adding it yet.
				convertView = LayoutInflater.from(ProjectDetailActivity.this).inflate(R.layout.project_jdys, parent,
						false);
				holder = new ViewHolder();
				holder.tv_statename = (TextView) convertView.findViewById(R.id.tv_statename);
				holder.tv_state = (TextView) convertView.findViewById(R.id.tv_state);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.tv_state.setText(item.statusname);// 状态
			holder.tv_statename.setText(item.constructauditname + "：");// 节点名称

			return convertView;
		}

		private class ViewHolder {

			TextView tv_statename, tv_state;
		}
	}

	/**
	 * Fetches one page of problems for orderid and the signed-in user's soufunid with the
	 * SupervisorOrderProblems message.
	 */
	private class WtfkAsyncTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The full loading layer appears only for page 1 with `progress` true, as on the first
			// load or a reload. Refresh and load-more skip it.
			if (1 == page && progress) {
				onPageLoadBefore();
			}
			if (!isStart) {
				pb_progress.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected String doInBackground(String... params) {
			// Both flags are cleared when the request starts, on the worker thread.
			isEnd = false;
			isStart = false;
			String strResult = null;
			Map<String, String> map = new HashMap<String, String>();
			map.put("messagename", "SupervisorOrderProblems");
			map.put("soufunid", mApp.getUserInfo().soufunid);
			map.put("orderid", orderid);
			// Both numbers are sent as strings. For example, page 2 with pagesize 20 sends "2" and
			// "20".
			map.put("page", page + "");
			map.put("pageSize", pagesize + "");
			try {
				strResult = AgentApi.getString(map);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return strResult;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The spinner and loading layer are hidden before parsing, whatever the outcome.
			pb_progress.setVisibility(View.GONE);
			onPageLoadSuccess();
			if (result != null) {
				try {
					mResult = XmlParserManager.getBean(result, Problems.class);
					ArrayList<Problems> list = XmlParserManager.getBeanList(result, "supervisororderproblem",
							Problems.class);
					// With a list and a positive count, page 1 replaces mList, later pages append
					// to it, and isEnd becomes true. With a list and a count of 0 or less, isEnd
					// becomes false and mList is untouched. With no list and a count of 0 on page
					// 1, the tip is shown and mList is cleared. With no list beyond page 1, a
					// toast is shown.
					String mCount = mResult.count;
					if (mCount != null) {
						if (list != null) {

							if (Integer.parseInt(mCount) > 0) {
								if (page == 1) {
									mList.clear();
									mList.addAll(list);
								} else if (page > 1) {
									mList.addAll(list);
								}
								xlistAdapter.update(mList);
								isEnd = true;
							} else {
								isEnd = false;
							}
						} else if (page == 1 && Integer.parseInt(mCount) == 0) {
							rl_tip.setVisibility(View.VISIBLE);

							tv_tip.setText("当前问题反馈");
							mList.clear();
						} else if (page > 1) {
							Utils.toast(mContext, "已加载完");
						}
						// On a response, the pull header and footer are stopped only when it
						// carries a count.
						onLoad();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// 链接失败或没数据
				// If the network fails on page 1, the list is emptied. The error layer with the
				// reload image appears only for page 1.
				if (page == 1) {
					mList.clear();
					onPageLoadError();
				}
				onLoad();
			}
			// Runs after every outcome, so the view matches mList even when it has just been
			// cleared.
			xlistAdapter.update(mList);
		}
	}

	/**
	 * Binds one problem to a row and opens ProblemDetailActivity when the row is tapped.
	 */
	private class MyXListAdapter extends BaseListAdapter<Problems> {

		public MyXListAdapter(Context context, List<Problems> values) {
			super(context, values);
		}

		@Override
		protected View getItemView(View convertView, int position) {
			viewHolder holder = null;
			if (convertView == null) {
				holder = new viewHolder();
				convertView = mInflater.inflate(R.layout.projectdetail_wtfk, null);
				holder.ll_item = (LinearLayout) convertView.findViewById(R.id.ll_item);// 条目
				holder.ll_img = (LinearLayout) convertView.findViewById(R.id.ll_img);// 相册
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
				holder.tv_type.setText(detail.typename);
				holder.tv_state.setText(detail.statusname);
				holder.tv_content.setText(detail.description);

				// ll_site is shown in both branches. An empty businessarea gets the placeholder
				// text "未定位到地点".
				if (!StringUtils.isNullOrEmpty(detail.businessarea)) {
					holder.ll_site.setVisibility(View.VISIBLE);
					holder.tv_site.setText(detail.businessarea);
				} else {
					holder.ll_site.setVisibility(View.VISIBLE);
					holder.tv_site.setText("未定位到地点");
				}
				// The date comes from StringUtils.formatDate, and the time is the second
				// space-separated token. For example, "A B" puts "B" in tv_time.
				if (!StringUtils.isNullOrEmpty(detail.lastmodifytime)) {
					holder.tv_date.setText(StringUtils.formatDate(detail.lastmodifytime).substring(0,
							StringUtils.formatDate(detail.lastmodifytime).length()));
					holder.tv_time.setText(detail.lastmodifytime.split(" ")[1]);
				}
				// imagestrs is a comma-separated list of image URLs, and ImageLoader shows at most
				// the first three. Unused slots become INVISIBLE so the spacing is kept; for
				// example, "u1,u2" fills iv and iv1 and leaves iv2 invisible.
				if (!StringUtils.isNullOrEmpty(detail.imagestrs)) {
					String str[] = detail.imagestrs.split(",");
					if (str.length >= 3) {
						holder.ll_img.setVisibility(View.VISIBLE);
						holder.iv.setVisibility(View.VISIBLE);
						holder.iv1.setVisibility(View.VISIBLE);
						holder.iv2.setVisibility(View.VISIBLE);
						ImageLoader.getInstance().displayImage(str[0], holder.iv);
						ImageLoader.getInstance().displayImage(str[1], holder.iv1);
						ImageLoader.getInstance().displayImage(str[2], holder.iv2);
					} else if (str.length < 3 && str.length >= 2) {
						holder.ll_img.setVisibility(View.VISIBLE);
						holder.iv.setVisibility(View.VISIBLE);
						holder.iv1.setVisibility(View.VISIBLE);
						ImageLoader.getInstance().displayImage(str[0], holder.iv);
						ImageLoader.getInstance().displayImage(str[1], holder.iv1);
						holder.iv2.setVisibility(View.INVISIBLE);
					} else if (str.length < 2 && str.length >= 1) {
						holder.ll_img.setVisibility(View.VISIBLE);
						holder.iv.setVisibility(View.VISIBLE);
						ImageLoader.getInstance().displayImage(str[0], holder.iv);
						holder.iv1.setVisibility(View.INVISIBLE);
						holder.iv2.setVisibility(View.INVISIBLE);
					}

				} else if (StringUtils.isNullOrEmpty(detail.imagestrs)) {
					holder.ll_img.setVisibility(View.GONE);
				}
				// The listener is set again on each bind, so a recycled row opens the problem now
				// at its position.
				holder.ll_item.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version + "-问题列表", "点击", "进入问题详情");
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

		public class viewHolder {

			LinearLayout ll_item, ll_img, ll_site;
			TextView tv_type, tv_state, tv_content, tv_site, tv_time, tv_date;
			ImageView iv, iv1, iv2;
		}

	}

}
