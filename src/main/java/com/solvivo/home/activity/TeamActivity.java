/*
 * Shows a paged ranking of one group's members, fetched from a server as XML and listed in a
 * pull-to-load-more list. The launching intent supplies groupid, datetype and usertype. onCreate
 * reads them, initView turns the two type codes into a header label and attaches the adapter, and
 * onResume restarts from page 1. Each load runs a DownloadAsyncTask that sends the group, the type
 * codes, the page and the page size through AgentApi, then merges the parsed rows into mList,
 * which the adapter reads. The scroll callbacks and the task share the page counter, the static
 * isEnd flag and the progress flag, which decide which page is requested and whether the
 * full-screen loading layer shows.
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
import android.widget.Toast;

import com.solvivo.home.R;
import com.solvivo.home.entity.MemberRank;
import com.solvivo.home.entity.TeamEntity;
import com.solvivo.home.net.AgentApi;
import com.solvivo.home.net.XmlParserManager;
import com.solvivo.home.utils.Utils;
import com.solvivo.home.utils.UtilsLog;
import com.solvivo.home.widget.XListView;

import java.util.ArrayList;
import java.util.HashMap;

import net.tsz.afinal.annotation.view.ViewInject;

public class TeamActivity extends BaseActivity implements View.OnClickListener,
		XListView.IXListViewListener {
	@ViewInject(id = R.id.xlv)
	private XListView xlv;
	@ViewInject(id = R.id.tv_rank)
	private TextView tv_rank;
	@ViewInject(id = R.id.tv_shenfen)
	private TextView tv_shenfen;
	@ViewInject(id = R.id.tv_orderstyle)
	private TextView tv_orserstyle;
	@ViewInject(id = R.id.rl_pageloading)
	private RelativeLayout rl_pageloading;
	@ViewInject(id = R.id.pb_progress)
	private ProgressBar pb_progress;
	@ViewInject(id = R.id.iv_clickReloadLayer)
	private ImageView iv_clickReloadLayer;
	@ViewInject(id = R.id.rl_tip)
	private RelativeLayout rl_tip;
	@ViewInject(id = R.id.iv_tip)
	private ImageView iv_tip;
	@ViewInject(id = R.id.tv_tip)
	private TextView tv_tip;
	/**
	 * mList holds every row shown across all loaded pages and is only changed in onPostExecute, on
	 * the main thread. reslist holds only the latest page's parsed rows.
	 */
	private ArrayList<MemberRank> mList = new ArrayList<MemberRank>();
	private ArrayList<MemberRank> reslist = new ArrayList<MemberRank>();
	private int pagesize = 20;
	/**
	 * page is 1-based: onResume resets it to 1, onLoadMore increments it, and a failed later page
	 * decrements it.
	 */
	private int page = 1;
	/**
	 * Because this flag is static, its value is shared by every instance of this activity and
	 * outlives any single one.
	 */
	public static boolean isEnd = true;
	/**
	 * This starts true so the first load covers the screen. onLoadMore sets it false and nothing
	 * sets it back, so later page-1 reloads from onResume or a retry skip the loading layer.
	 */
	private boolean progress = true;
	private boolean isStart = false;
	private String date;
	public String groupid;
	private String user;
	public String datetype;
	private String usertype;
	private MyAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.team);

		Intent intent = getIntent();
		// initView parses datetype and usertype with Integer.parseInt, so both extras must be
		// numeric strings.
		groupid = intent.getStringExtra("groupid");
		datetype = intent.getStringExtra("datetype");
		usertype = intent.getStringExtra("usertype");
		setTitle(groupid);
		setLeft1("返回");
		initView();
		setListener();
	}

	private void setListener() {
		iv_clickReloadLayer.setOnClickListener(this);
		xlv.setXListViewListener(this);
		xlv.setPullLoadEnable(true);

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// Retries the current page number; a failed load-more has stepped it back.
		case R.id.iv_clickReloadLayer:
			new DownloadAsyncTask().execute();
			UtilsLog.e("hello", "devuser");
			break;

		default:
			break;
		}
	}

	private void initView() {

		tv_rank.setText("排名");
		tv_shenfen.setText("家装顾问");

		// Maps datetype 0–3 to a period word and usertype 0–2 to a customer-kind word, then joins
		// them with a suffix into the header. For example, datetype 1 and usertype 2 give 本周潜在客户.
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

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Every resume reloads the first page, and onPostExecute clears mList before adding page
		// 1, so older rows are replaced rather than appended.
		page = 1;
		new DownloadAsyncTask().execute();
	}

	/**
	 * Ends both the refresh and the load-more indicators of the list; it is called once a response
	 * has been handled, whatever that response held.
	 */
	private void onLoad() {
		xlv.stopRefresh();
		xlv.stopLoadMore();
	}

	protected void onPageLoadBefore() {
		try {
			xlv.setVisibility(View.GONE);
			rl_tip.setVisibility(View.GONE);
			rl_pageloading.setVisibility(View.VISIBLE);
			iv_clickReloadLayer.setVisibility(View.GONE);
			pb_progress.setVisibility(View.VISIBLE);
		} catch (Exception e) {
		}
	}

	protected void onPageLoadSuccess() {
		try {
			xlv.setVisibility(View.VISIBLE);
			rl_tip.setVisibility(View.GONE);
			rl_pageloading.setVisibility(View.GONE);
			iv_clickReloadLayer.setVisibility(View.GONE);
			pb_progress.setVisibility(View.GONE);
		} catch (Exception e) {
		}
	}

	/**
	 * Swaps the spinner for the tap-to-reload image inside the loading layer; onClick on that
	 * image starts a new task.
	 */
	protected void onPageLoadError() {
		try {
			xlv.setVisibility(View.GONE);
			rl_tip.setVisibility(View.GONE);
			rl_pageloading.setVisibility(View.VISIBLE);
			iv_clickReloadLayer.setVisibility(View.VISIBLE);
			pb_progress.setVisibility(View.GONE);
		} catch (Exception e) {
		}
	}

	@Override
	public void onRefresh() {

	}

	/**
	 * Advances the page only when the previous page finished with data; a request that then fails
	 * steps it back.
	 */
	@Override
	public void onLoadMore() {
		if (isEnd) {
			progress = false;
			page++;
			new DownloadAsyncTask().execute();
		} else {
			xlv.stopLoadMore();
		}
	}

	/**
	 * Pages through the group ranking. isEnd gates onLoadMore: doInBackground clears it, and it is
	 * set true again when a page with a positive allcount and a non-null item list arrives or a
	 * later page fails, so a second load-more cannot start while one is in flight.
	 */
	private class DownloadAsyncTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Only a first-page load while progress is still true hides the list. A load-more
			// keeps the list visible and relies on the list's own footer.
			if (1 == page && progress) {
				onPageLoadBefore();
			}
			// isStart is only ever assigned false, so pb_progress is shown at the start of every
			// load; onPostExecute hides it again.
			if (isStart == false) {
				pb_progress.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected String doInBackground(String... params) {
			isEnd = false;
			isStart = false;
			String request = null;
			HashMap<String, String> parames = null;
			try {
				parames = new HashMap<String, String>();
				parames.put("messagename", "GroupStatisticsData");
				parames.put("groupid", groupid);
				parames.put("usertype", usertype);
				parames.put("datetype", datetype);
				parames.put("page", page + "");
				parames.put("pagesize", pagesize + "");
				// Any exception while building or sending the request leaves request null, which
				// onPostExecute treats as a failed request.
				request = AgentApi.getString(parames);
			} catch (Exception e) {
			}
			return request;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pb_progress.setVisibility(View.GONE);
			// The list is made visible before parsing; the null-result branch below hides it again
			// for a failed page 1.
			onPageLoadSuccess();

			if (result != null) {
				try {
					TeamEntity resTeam = XmlParserManager.getBean(result,
							TeamEntity.class);
					String mCount = resTeam.allcount;
					ArrayList<MemberRank> list = XmlParserManager.getBeanList(
							result, "itemrank", MemberRank.class);
					reslist = list;
					// When issuccess is "1" and allcount is present, the response drives paging.
					// When it is "0", the server's errormessage is logged and the activity closes.
					// Any other value, or a null allcount, leaves mList unchanged.
					if (resTeam.issuccess.equals("1")) {
						// 请求加载更多数据进行控制
						if (mCount == null) {

						} else {
							if (reslist != null) {
								// For example, allcount "35" on page 2 with 15 rows appends those
								// rows and re-enables load-more, while the same response on page 1
								// replaces mList.
								if (Integer.parseInt(mCount) > 0) {
									if (page == 1) {
										mList.clear();
										mList.addAll(reslist);
									} else if (page > 1) {
										mList.addAll(reslist);
									}
									adapter.notifyDataSetChanged();
									isEnd = true;
								} else {
									// If the list is non-null but allcount is 0 or less, isEnd
									// stays false, so later load-more calls only stop the footer.
									isEnd = false;
								}
							} else {
								// When there is no itemrank list, page 1 with allcount 0 shows the
								// no-data tip and empties mList. A later page instead shows a
								// toast saying all is loaded, and isEnd stays false.
								if (page == 1 && Integer.parseInt(mCount) == 0) {
									rl_tip.setVisibility(View.VISIBLE);
									tv_tip.setText("暂无数据");
									mList.clear();
								} else if (page > 1) {
									Utils.toast(TeamActivity.this, "已加载完", Toast.LENGTH_SHORT);
								}
							}
							onLoad();
						}
					} else if (resTeam.issuccess.equals("0")) {
						UtilsLog.log("MainActivity", resTeam.errormessage);
						finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// A failed load-more keeps the loaded rows and steps back so the same page can be
				// requested again.
				onLoad();
				// After a first-page failure isEnd stays false, so only the reload image can start
				// another request.
				if (page == 1) {
					mList.clear();
					onPageLoadError();
				} else {
					page -= 1;
					isEnd = true;
				}
			}
			// Notifying again after every branch keeps the list in step with mList, including
			// after a clear().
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
			// Inflates a row only when no recycled view is given, and caches its child views in
			// the tag so later binds skip findViewById.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(TeamActivity.this,
						R.layout.team_item, null);
				holder.tv_number = (TextView) convertView
						.findViewById(R.id.tv_number);
				holder.tv_name = (TextView) convertView
						.findViewById(R.id.tv_name);
				holder.tv_count = (TextView) convertView
						.findViewById(R.id.tv_count);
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
			// A row with the same ranknum as the row above hides its number. INVISIBLE keeps the
			// space so names stay aligned, so ranks 1,2,2,3 display as 1,2,blank,3.
			if (position != 0) {
				if (mList.get(position).ranknum.equals(mList.get(position - 1).ranknum)) {
					holder.tv_number.setVisibility(View.INVISIBLE);
					holder.lv_line1.setVisibility(View.GONE);
				} else {
					holder.tv_number.setVisibility(View.VISIBLE);
					holder.lv_line1.setVisibility(View.GONE);
				}
			} else if (position == 0){
				holder.tv_number.setVisibility(View.VISIBLE);
				holder.lv_line1.setVisibility(View.GONE);
			}
			// The divider shows only on the last row currently in mList; that row changes as more
			// pages are appended.
			if (position + 1 == rankLength) {
				holder.lv_line1.setVisibility(View.VISIBLE);
			}
			return convertView;

		}

		public class ViewHolder {
			TextView tv_number;
			TextView tv_name;
			TextView tv_count;
			View lv_line1;
		}

	}
}
