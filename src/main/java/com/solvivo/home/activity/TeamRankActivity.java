/*
 * Shows a paged ranking list for a city (staticstype 0) or a team (staticstype 1), with filters
 * read from intent extras. onResume, pull-to-refresh, load-more and the reload tap each start a
 * DownloadAsyncTask, which builds a request from the current page and filters, fetches it through
 * AgentApi and, in onPostExecute, parses a TeamEntity header plus MemberRank rows. Rows collect in
 * mList, which MyAdapter renders. page, progress and the static isEnd flag are shared between the
 * listeners and the task, and isEnd decides whether load-more may fetch again.
 */
package com.solvivo.home.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.home.entity.MemberRank;
import com.solvivo.home.entity.TeamEntity;
import com.solvivo.home.net.AgentApi;
import com.solvivo.home.net.XmlParserManager;
import com.pelmetro.homecloud.utils.IntentUtils;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.home.utils.Utils;
import com.solvivo.home.utils.UtilsLog;
import com.solvivo.home.utils.analytics.Analytics;
import com.solvivo.home.widget.XListView;

import java.util.ArrayList;
import java.util.HashMap;

import net.tsz.afinal.annotation.view.ViewInject;

public class TeamRankActivity extends BaseActivity implements View.OnClickListener,
		XListView.IXListViewListener {
	@ViewInject(id = R.id.iv_phone)
	private ImageView iv_phone;
	@ViewInject(id = R.id.ll_head)
	private LinearLayout ll_head;
	@ViewInject(id = R.id.v1)
	private View v1;
	@ViewInject(id = R.id.tv_company)
	private TextView tv_company;
	@ViewInject(id = R.id.tv_leadername)
	private TextView tv_leadername;
	@ViewInject(id = R.id.tv_orderstyle)
	private TextView tv_orserstyle;
	private String date;
	private String user;
	/**
	 * Indexed by the datetype extra parsed as an int, so it must be "0" to "3"; likewise userType
	 * needs "0" to "2", or initView throws.
	 */
	private String[] dateType = { "今日", "本周", "本月", "本年" };
	private String[] userType = { "意向", "签约", "潜在" };
	@ViewInject(id = R.id.tv_rank)
	private TextView tv_rank;
	@ViewInject(id = R.id.tv_team)
	private TextView tv_team;

	@ViewInject(id = R.id.xlv)
	private XListView xlv;

	@ViewInject(id = R.id.rl_pageloading)
	private RelativeLayout rl_pageloading;
	@ViewInject(id = R.id.pb_progress)
	private ProgressBar pb_progress;
	@ViewInject(id = R.id.iv_clickReloadLayer)
	private ImageView iv_clickReloadLayer;

	private MyAdapter adapter;

	/**
	 * Backing list that MyAdapter reads; replaced on page 1 and appended to on later pages.
	 */
	private ArrayList<MemberRank> mList = new ArrayList<MemberRank>();
	/**
	 * Rows of the most recent response only.
	 */
	private ArrayList<MemberRank> reslist = new ArrayList<MemberRank>();

	private int pagesize = 20;
	private int page = 1;
	/**
	 * Only refresh and load-more set this to false, and nothing sets it back, so after either one
	 * the full-page loading layer no longer appears, even on resume.
	 */
	private boolean progress = true;
	private String staticstype;// 0-城市静态数据 1-团队静态数据
	private String groupid;
	private String cityid;
	private String datetype;
	private String usertype;
	private TeamEntity bean;

	private boolean isStart = false;
	/**
	 * Static, so shared by every instance of this activity. True means another page may be
	 * requested; it is cleared when a request starts and set again after a non-empty page or a
	 * failed load-more.
	 */
	public static boolean isEnd = true;

	@ViewInject(id = R.id.rl_tip)
	private RelativeLayout rl_tip;
	@ViewInject(id = R.id.tv_tip)
	private TextView tv_tip;
	@ViewInject(id = R.id.iv_tip)
	private ImageView iv_tip;

	/**
	 * Extras are read before initView because initView parses staticstype, datetype and usertype;
	 * the first fetch runs in onResume, not here.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.teamrank);
		setLeft1("返回");
		Intent intent = getIntent();
		staticstype = intent.getStringExtra("staticstype");
		groupid = intent.getStringExtra("groupid");
		cityid = intent.getStringExtra("cityid");
		datetype = intent.getStringExtra("datetype");
		usertype = intent.getStringExtra("usertype");
		initView();
		setListener();
	}

	private void initView() {
		tv_company.setText("");
		tv_leadername.setText("");
		// Integer.parseInt throws on a null or non-numeric extra. Example: datetype "1" and
		// usertype "0" give the heading 本周意向客户.
		if (Integer.parseInt(staticstype) == 0) {
			ll_head.setVisibility(View.VISIBLE);
			v1.setVisibility(View.VISIBLE);
			tv_rank.setText("排名");
			tv_team.setText("家装团队");
			date = dateType[Integer.parseInt(datetype)];
			user = userType[Integer.parseInt(usertype)];
			tv_orserstyle.setText(date + user + "客户");
		}
		if (Integer.parseInt(staticstype) == 1) {
			ll_head.setVisibility(View.GONE);
			v1.setVisibility(View.GONE);
			tv_rank.setText("排名");
			tv_team.setText("家装顾问");
			date = dateType[Integer.parseInt(datetype)];
			user = userType[Integer.parseInt(usertype)];
			tv_orserstyle.setText(date + user + "客户");
		}
		adapter = new MyAdapter();
		xlv.setAdapter(adapter);
	}

	private void setListener() {
		iv_phone.setOnClickListener(this);
		iv_clickReloadLayer.setOnClickListener(this);
		xlv.setXListViewListener(this);
	}

	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// Fetches whatever page currently holds; the progress layer shows only if that is page 1
		// and progress is still true.
		case R.id.iv_clickReloadLayer:
			new DownloadAsyncTask().execute();
			break;
		case R.id.iv_phone:
			Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version
					+ "-城市数据", "点击", "电话图标");
			// bean is assigned only after a non-null response has been parsed, so a tap before the
			// first successful load is ignored.
			if (bean == null) {
				break;
			}
			String phone = bean.cityleadermobile;
			IntentUtils.dialPhone(mContext, phone);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resetting to page 1 makes each return to the screen replace mList with the first page
		// instead of appending to it.
		page = 1;
		new DownloadAsyncTask().execute();
	}

	private void onLoad() {
		xlv.stopRefresh();
		xlv.stopLoadMore();
	}

	protected void onPageLoadBefore() {
		xlv.setVisibility(View.GONE);
		rl_tip.setVisibility(View.GONE);
		rl_pageloading.setVisibility(View.VISIBLE);
		iv_clickReloadLayer.setVisibility(View.GONE);
		pb_progress.setVisibility(View.VISIBLE);
	}

	protected void onPageLoadSuccess() {
		try {
			rl_pageloading.setVisibility(View.GONE);
			pb_progress.setVisibility(View.GONE);
			xlv.setVisibility(View.VISIBLE);
		} catch (Exception e) {
		}
	}

	protected void onPageLoadError() {
		try {
			rl_pageloading.setVisibility(View.VISIBLE);
			iv_clickReloadLayer.setVisibility(View.VISIBLE);
			pb_progress.setVisibility(View.GONE);
			xlv.setVisibility(View.GONE);
			xlv.stopRefresh();
			xlv.stopLoadMore();
		} catch (Exception e) {
		}
	}

	private void loadEmpty() {
		rl_tip.setVisibility(View.VISIBLE);
		xlv.setVisibility(View.GONE);
	}

	private void loadHaveData() {
		rl_tip.setVisibility(View.GONE);
		xlv.setVisibility(View.VISIBLE);
	}

	public void onRefresh() {
		// Keeps the list visible during a pull-to-refresh instead of swapping in the loading
		// layer.
		progress = false;
		isStart = true;
		page = 1;
		new DownloadAsyncTask().execute();
	}

	/**
	 * page is incremented before the request runs. A failed load steps it back, so the next
	 * load-more asks for the same page again; an empty load leaves it advanced.
	 */
	public void onLoadMore() {
		// isEnd is false while a request is in flight or after a page came back with no rows, so
		// either case shows the toast instead of fetching.
		if (isEnd) {
			progress = false;
			page++;
			new DownloadAsyncTask().execute();
		} else {
			Utils.toast(mContext, "暂无更多数据");
		}

	}

	private class DownloadAsyncTask extends AsyncTask<String, Void, String> {
		private String city;
		private String leader;
		private String group;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (1 == page && progress) {
				onPageLoadBefore();
			}
		}

		@Override
		protected String doInBackground(String... params) {
			// Cleared as soon as the background work starts, so a load-more during the fetch shows
			// the toast rather than starting a second task.
			isEnd = false;
			isStart = false;
			String s = null;
			try {
				HashMap<String, String> map = new HashMap<String, String>();
				// Example: staticstype 1 and page 2 send GroupStatisticsData with groupid, page
				// "2" and pagesize "20". Any exception leaves s null, which onPostExecute treats
				// as a failed request.
				if (Integer.parseInt(staticstype) == 0) {
					map.put("messagename", "CityStatisticsData");
					map.put("cityid", cityid);
				}
				if (Integer.parseInt(staticstype) == 1) {
					map.put("messagename", "GroupStatisticsData");
					map.put("groupid", groupid);
				}
				map.put("usertype", usertype);
				map.put("datetype", datetype);
				map.put("page", page + "");
				map.put("pagesize", pagesize + "");
				s = AgentApi.getString(map);
			} catch (Exception e) {

			}
			return s;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null) {
				try {
					// bean is set before issuccess is checked; a parse failure is caught below and
					// skips every state change except the final notifyDataSetChanged.
					bean = XmlParserManager.getBean(result, TeamEntity.class);
					ArrayList<MemberRank> list = XmlParserManager.getBeanList(
							result, "itemrank", MemberRank.class);
					String mCount = bean.allcount;
					reslist = list;
					// Only "1" counts as success; any other value shows the reload layer and
					// toasts errormessage.
					if (bean.issuccess.equals("1")) {
						onPageLoadSuccess();
						if (Integer.parseInt(staticstype) == 0) {
							// city and leader are fields of this task instance, so each request
							// starts with them unset and keeps them unset when the response value
							// is empty.
							if (!StringUtils.isNullOrEmpty(bean.cityname)) {
								city = bean.cityname;
							}
							if (!StringUtils.isNullOrEmpty(bean.cityleader)) {
								leader = bean.cityleader;
							}
							setTitle(city + "数据");
							tv_company.setText(city + "分公司");
							tv_leadername.setText(leader);
						} else if (Integer.parseInt(staticstype) == 1) {

							if (!StringUtils
									.isNullOrEmpty(bean.groupleadername)) {
								group = bean.groupleadername;

								setTitle(group + "团队");
							} else
								setTitle("团队");

						}
						// If allcount is missing, nothing else changes and onLoad is not called,
						// so the pull indicators keep running.
						if (mCount != null) {

							if (reslist != null) {
								// A non-empty page replaces mList on page 1 and appends to it
								// later, then re-enables load-more. A count of 0 leaves isEnd
								// false and clears mList only on page 1.
								if (Integer.parseInt(mCount) > 0) {
									if (page == 1) {
										mList.clear();
										mList.addAll(reslist);
										loadHaveData();
									} else if (page > 1) {
										mList.addAll(reslist);

									}
									adapter.notifyDataSetChanged();
									isEnd = true;
								} else {
									if (page == 1) {
										mList.clear();
									}
									isEnd = false;
								}

							} else if ((page == 1) && (Integer.parseInt(mCount)==0)) {
								loadEmpty();
							} else if (page > 1) {
								Utils.toast(TeamRankActivity.this, "暂无更多数据",
										0);
							}
							onLoad();
						}

					} else {
						// Shows the reload layer without hiding the list, unlike onPageLoadError.
						rl_pageloading.setVisibility(View.VISIBLE);
						iv_clickReloadLayer.setVisibility(View.VISIBLE);
						pb_progress.setVisibility(View.GONE);
						onLoad();
						Utils.toast(mContext, bean.errormessage);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// A failed request empties the list and shows the error layer only on page 1. A
				// failed load-more keeps the loaded rows and steps back so the same page can be
				// requested again.
				onLoad();
				if (page == 1) {
					mList.clear();
					onPageLoadError();
				} else {
					page -= 1;
					isEnd = true;
				}
			}
			// Runs on every path, so the clears above also reach the list.
			adapter.notifyDataSetChanged();
		}
	}

	class MyAdapter extends BaseAdapter {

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

			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(TeamRankActivity.this,
						R.layout.team_item, null);
				holder.tv_number = (TextView) convertView
						.findViewById(R.id.tv_number);
				holder.tv_name = (TextView) convertView
						.findViewById(R.id.tv_name);
				holder.tv_count = (TextView) convertView
						.findViewById(R.id.tv_count);
				holder.lv_line1 = convertView.findViewById(R.id.lv_line1);
				holder.lv_line = convertView.findViewById(R.id.lv_line);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			MemberRank detail = mList.get(position);
			holder.tv_number.setText(detail.ranknum);
			holder.tv_name.setText(detail.itemname);
			holder.tv_count.setText("共" + detail.count + "单");
			int rankLength = mList.size();

			// A row that shares its ranknum with the row above is a tie and hides its number and
			// top line; for ranks 1, 2, 2, 3 only the first 2 shows a number.
			if (position != 0) {
				if (mList.get(position).ranknum.equals(mList.get(
						position - 1).ranknum)) {
					holder.tv_number.setVisibility(View.INVISIBLE);
					holder.lv_line.setVisibility(View.INVISIBLE);
					// Each branch resets lv_line1 to GONE because recycled views may still carry
					// the visible bottom line from an earlier last row.
					holder.lv_line1.setVisibility(View.GONE);
				} else {
					holder.tv_number.setVisibility(View.VISIBLE);
					holder.lv_line.setVisibility(View.VISIBLE);
					holder.lv_line1.setVisibility(View.GONE);
				}
			} else if (position == 0) {
				holder.tv_number.setVisibility(View.VISIBLE);
				holder.lv_line.setVisibility(View.VISIBLE);
				holder.lv_line1.setVisibility(View.GONE);
			}
			// Only the last row shows the bottom line lv_line1.
			if (position+1 == rankLength) {
				holder.lv_line1.setVisibility(View.VISIBLE);
			}
			return convertView;
		}

		/**
		 * Holds the views found when a row is inflated; stored as the row's tag so recycled rows
		 * skip findViewById.
		 */
		public class ViewHolder {
			TextView tv_number;
			TextView tv_name;
			TextView tv_count;
			View lv_line1;
			View lv_line;
		}
	}
}
