/*
 * Shows a city's ranked list of teams for one date range and customer type, loaded page by page
 * from a server. onCreate reads the city id and the two type codes from the launching Intent,
 * builds the header label and attaches the adapter. Each onResume, pull-to-refresh and load-more
 * then starts a DownloadAsyncTask for the current page. That task's result replaces or extends
 * mList, which MyAdapter renders, and switches between the spinner, the list, the empty tip and
 * the reload layer. The fields page, progress and isStart and the static isEnd are shared by the
 * scroll callbacks and the task, and they decide which page is fetched and which layer shows.
 */
package com.solvivo.home.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.home.entity.CityDataEntity;
import com.solvivo.home.entity.MemberRank;
import com.solvivo.home.net.AgentApi;
import com.solvivo.home.net.XmlParserManager;
import com.pelmetro.homecloud.utils.IntentUtils;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.home.utils.UtilsLog;
import com.solvivo.home.widget.XListView;

import java.util.ArrayList;
import java.util.HashMap;

import net.tsz.afinal.annotation.view.ViewInject;

public class CityDataActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {
	@ViewInject(id = R.id.xlv)
	private XListView xlv;
	@ViewInject(id = R.id.tv_orderstyle)
	private TextView tv_orserstyle;
	@ViewInject(id = R.id.tv_team)
	private TextView tv_team;
	@ViewInject(id = R.id.rl_pageloading)
	private RelativeLayout rl_pageloading;
	@ViewInject(id = R.id.pb_progress)
	private ProgressBar pb_progress;
	@ViewInject(id = R.id.rl_tip)
	private RelativeLayout rl_tip;
	@ViewInject(id = R.id.iv_clickReloadLayer)
	private ImageView iv_clickReloadLayer;
	@ViewInject(id = R.id.tv_rank)
	private TextView tv_rank;
	@ViewInject(id = R.id.tv_tip)
	private TextView tv_tip;
	@ViewInject(id = R.id.tv_company)
	private TextView tv_company;
	@ViewInject(id = R.id.tv_leadername)
	private TextView tv_leadername;
	@ViewInject(id = R.id.iv_phone)
	private ImageView iv_phone;
	@ViewInject(id = R.id.iv_tip)
	private ImageView iv_tip;
	private MyAdapter adapter;
	/**
	 * Backing list for MyAdapter. Page 1 replaces its contents and later pages append to it, so
	 * its size is the number of rows loaded so far.
	 */
	private ArrayList<MemberRank> mList = new ArrayList<MemberRank>();
	private ArrayList<MemberRank> reslist = new ArrayList<MemberRank>();
	/**
	 * Sent as the pagesize parameter with every request and never changed.
	 */
	private int pagesize = 20;
	private int page = 1;
	private String user;
	private CityDataEntity bean;
	private String date;
	public String usertype;
	public String datetype;
	public String cityid, city;
	/**
	 * Stays true until a page with a positive count arrives. While it is true, a page-1 load hides
	 * the list behind the full-screen spinner instead of using the list's refresh header.
	 */
	private boolean progress = true;// 是否第一次进入

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.citydata);
		setTitle("城市数据");
		setLeft1("返回");
		Intent intent = getIntent();
		cityid = intent.getStringExtra("cityid");
		datetype = intent.getStringExtra("datetype");
		usertype = intent.getStringExtra("usertype");
		initView();
		setListener();

	}

	private void setListener() {
		iv_phone.setOnClickListener(this);
		iv_clickReloadLayer.setOnClickListener(this);
	}

	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.iv_clickReloadLayer:// 重新加载
			new DownloadAsyncTask().execute();
			break;
		case R.id.iv_phone:// 拨打城市经理电话
			// bean is set only after a response has been parsed, so the phone icon does nothing
			// before the first reply arrives.
			if (bean != null) {
				String phone = bean.cityleadermobile;
				IntentUtils.dialPhone(mContext, phone);
			}
			break;
		}
	}

	private void initView() {
		tv_rank.setText("排名");
		tv_team.setText("家装团队");
		// datetype must parse to 0–3 and usertype to 0–2 for both parts of the label to be filled.
		// Integer.parseInt throws NumberFormatException on a null or non-numeric extra, which ends
		// onCreate.
		if (Integer.parseInt(datetype) == 0) {
			date = "今日";
		} else if (Integer.parseInt(datetype) == 1) {
			date = "本周";
		} else if (Integer.parseInt(datetype) == 2) {
			date = "本月 ";
		} else if (Integer.parseInt(datetype) == 3) {
			date = "本年";
		}
		if (Integer.parseInt(usertype) == 0) {
			user = "意向";
		} else if (Integer.parseInt(usertype) == 1) {
			user = "签约";
		} else if (Integer.parseInt(usertype) == 2) {
			user = "潜在";
		}
		tv_orserstyle.setText(date + user + "客户");
		adapter = new MyAdapter();
		xlv.setAdapter(adapter);
		xlv.setXListViewListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resets to the first page so that returning to the screen reloads the list from the top
		// instead of fetching the next page.
		page = 1;
		new DownloadAsyncTask().execute();

	}

	private void onLoad() {
		xlv.stopRefresh();
		xlv.stopLoadMore();
	}

	protected void onPageLoadBefore() {
		rl_pageloading.setVisibility(View.GONE);
		if (progress) {
			xlv.setVisibility(View.GONE);
			pb_progress.setVisibility(View.VISIBLE);
		} else {
			xlv.setVisibility(View.VISIBLE);
			pb_progress.setVisibility(View.GONE);
		}
	}

	protected void onPageLoadSuccess() {
		try {
			rl_pageloading.setVisibility(View.GONE);
			pb_progress.setVisibility(View.GONE);
			xlv.setVisibility(View.VISIBLE);
			xlv.stopRefresh();
			xlv.stopLoadMore();
		} catch (Exception e) {
		}
	}

	protected void onPageLoadError() {
		try {
			rl_pageloading.setVisibility(View.VISIBLE);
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

	/**
	 * Static, so it is shared by every instance of this activity. True means the server reported
	 * more rows than are loaded, so load-more may run; the download task clears it while a request
	 * runs.
	 */
	public static boolean isEnd = true;
	/**
	 * Set only by pull-to-refresh, so that onPreExecute skips the spinner while the list shows its
	 * own refresh header.
	 */
	private boolean isStart = false;

	@Override
	public void onRefresh() {
		progress = false;
		isStart = true;
		page = 1;
		new DownloadAsyncTask().execute();
	}

	// 上拉加载更多
	@Override
	public void onLoadMore() {

		// Ignores load-more while a request is running or once every row is loaded, so page is not
		// advanced twice for one scroll.
		if (isEnd) {
			progress = false;
			page += 1;
			new DownloadAsyncTask().execute();
		}
	}

	private class DownloadAsyncTask extends AsyncTask<String, Void, String> {
		private String company, leader;

		protected void onPreExecute() {
			super.onPreExecute();
			// Only a first-page load during the initial entry uses the full-screen loading layer;
			// refreshes and later pages keep the list visible.
			if (1 == page) {
				if (progress)
					onPageLoadBefore();
			}
			// Every load not started by pull-to-refresh, load-more included, shows the spinner.
			if (!isStart) {
				pb_progress.setVisibility(View.VISIBLE);
			}
		}

		protected String doInBackground(String... params) {
			String result = null;
			// Cleared before the request so load-more stays locked while this request is running.
			// If a first-page request fails, it stays false until a later successful page.
			isEnd = false;
			// Reset here so that the next load not started by pull-to-refresh shows the spinner
			// again.
			isStart = false;
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("messagename", "CityStatisticsData");
			map.put("datetype", datetype);
			map.put("usertype", usertype);
			map.put("cityid", cityid);
			map.put("page", page + "");
			map.put("pagesize", pagesize + "");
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
			if (result != null) {
				try {
					// The entity and the itemrank rows are parsed from the same response text. A
					// parse failure or a missing issuccess value falls into the catch below, which
					// shows the reload layer.
					bean = XmlParserManager.getBean(result, CityDataEntity.class);
					ArrayList<MemberRank> list = XmlParserManager.getBeanList(result, "itemrank", MemberRank.class);
					if (bean.issuccess.equals("1")) {
						onPageLoadSuccess();
						if (!StringUtils.isNullOrEmpty(bean.cityname)) {
							city = bean.cityname;
						}
						if (!StringUtils.isNullOrEmpty(bean.cityleader)) {
							leader = bean.cityleader;
						}
						tv_company.setText(company);
						tv_leadername.setText(leader);
						// A missing or zero allcount shows the empty tip instead of the list.
						if (!StringUtils.isNullOrEmpty(bean.allcount)) {
							// Integer.parseInt throws on a non-numeric allcount, and the catch
							// below then shows the reload layer.
							int mCount = Integer.parseInt(bean.allcount);
							if (mCount > 0) {
								if (page == 1) {
									mList.clear();
									if (list != null)
										mList.addAll(list);
									adapter.notifyDataSetChanged();
								} else {
									if (list != null)
										mList.addAll(list);
									adapter.notifyDataSetChanged();
								}
								onPageLoadSuccess();
								loadHaveData();
								// More rows remain while the server total exceeds the number
								// loaded. With pagesize 20 and allcount 45, mList holds 20 after
								// page 1 and 40 after page 2, so isEnd is true both times. After
								// page 3 it holds 45, so isEnd becomes false and load-more stops.
								if (mCount > mList.size()) {
									isEnd = true;
								} else {
									isEnd = false;
								}
								progress = false;
							} else {
								loadEmpty();
							}
						} else {
							loadEmpty();
						}

					} else if (bean.issuccess.equals("0")) {
						UtilsLog.i("MainActivity", bean.errormessage);
						// A reply with issuccess 0 logs the server message and closes the screen.
						finish();
						loadEmpty();
					}
				} catch (Exception e) {
					e.printStackTrace();
					onPageLoadError();
				}
			} else {
				// The error layer appears only for page 1. A failed load-more keeps the loaded
				// rows and steps back so the same page can be requested again.
				if (page == 1) {
					// The rows are dropped so that nothing stale remains in the list behind the
					// error layer.
					mList.clear();
					onPageLoadError();
				} else {
					page -= 1;
					isEnd = true;
					onLoad();
					pb_progress.setVisibility(View.GONE);
				}
			}
			// Runs on every path, so the list reflects mList after it has been cleared, replaced
			// or extended.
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
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(CityDataActivity.this, R.layout.team_item, null);
				holder.tv_number = (TextView) convertView.findViewById(R.id.tv_number);// 排名
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.tv_count = (TextView) convertView.findViewById(R.id.tv_count);
				holder.lv_line1 = convertView.findViewById(R.id.lv_line1);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			MemberRank detail = mList.get(position);
			holder.tv_number.setText(detail.ranknum);
			holder.tv_name.setText(detail.itemname);
			holder.tv_count.setText("共" + detail.count + "单");
			int rankLength = mList.size();
			// A row whose rank equals the previous row's rank hides its number, so tied teams
			// share one displayed rank. For ranks 1, 2, 2, 3 the third row shows no number. Each
			// branch sets visibility explicitly because a recycled row view keeps the state of its
			// earlier position.
			if (position != 0) {
				if (mList.get(position).ranknum.equals(mList.get(position - 1).ranknum)) {
					holder.tv_number.setVisibility(View.INVISIBLE);
					holder.lv_line1.setVisibility(View.GONE);
				} else {
					holder.tv_number.setVisibility(View.VISIBLE);
					holder.lv_line1.setVisibility(View.GONE);
				}
			} else if (position == 0) {
				holder.tv_number.setVisibility(View.VISIBLE);
				holder.lv_line1.setVisibility(View.GONE);
			}
			// The divider line appears only under the last loaded row.
			if (position + 1 == rankLength) {
				holder.lv_line1.setVisibility(View.VISIBLE);
			}
			return convertView;
		}

		public class ViewHolder {
			TextView tv_name;
			TextView tv_count;
			TextView tv_number;
			View lv_line1;
		}
	}
}
