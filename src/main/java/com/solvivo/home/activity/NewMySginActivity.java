/*
 * Lists the current user's sign-in records in an XListView, loading them in pages of 10 with the
 * MySignSiteList message. onCreate starts the first orderloadTask; pull-down, scroll-to-end, the
 * reload layer and onRestart start more, each first adjusting page and progress. A task clears the
 * list when page is 1 and fetches off the UI thread. Back on the UI thread, it uses the response's
 * total count to fill or extend list (shared with the adapter) and to set isEnd, which gates the
 * next load-more. The progress flag makes only the first load or an explicit reload show the
 * full-screen loading state.
 */
package com.solvivo.home.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.home.entity.MySgin;
import com.solvivo.home.entity.MySignErro;
import com.solvivo.home.net.AgentApi;
import com.solvivo.home.net.XmlParserManager;
import com.solvivo.home.utils.Utils;
import com.solvivo.home.utils.UtilsLog;
import com.solvivo.home.widget.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 我的签到列表
 */
public class NewMySginActivity extends BaseActivity implements
		View.OnClickListener, XListView.IXListViewListener {

	private MySginAdapter adapter;
	private RelativeLayout rl_constructionorder, rl_orderContainer;
	private TextView tv_constructionorder;
	private ProgressBar order_progress;
	private LinearLayout ll_orderclick;
	/**
	 * Count holds the total from the last response and is compared with the loaded row count to
	 * decide whether another page exists.
	 */
	private int page = 1, pagesize = 10, Count = 0;
	/**
	 * Static, so all instances share it; it is true only after a response whose total exceeded the
	 * rows already loaded.
	 */
	public static boolean isEnd = false;
	private XListView xlv;
	private List<MySgin> list = new ArrayList<MySgin>();
	/**
	 * True until the first successful load; while it is true, a task first shows the full-screen
	 * loading state.
	 */
	private boolean progress = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.my_sign);
		setTitle("我的签到");
		setLeft1("返回");
		intView();
		adapter = new MySginAdapter(list);
		xlv.setAdapter(adapter);
		initData();
		intLisenter();
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Returning to the activity drops the old rows and reloads page 1 with the loading state.
		list.clear();
		onPageReload();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void intView() {
		xlv = (XListView) findViewById(R.id.cons_pulv);
		rl_constructionorder = (RelativeLayout) findViewById(R.id.rl_none);
		tv_constructionorder = (TextView) findViewById(R.id.tv_tip);
		rl_orderContainer = (RelativeLayout) findViewById(R.id.rl_false);
		ll_orderclick = (LinearLayout) findViewById(R.id.clickReloadLayer);
		order_progress = (ProgressBar) findViewById(R.id.progress);
	}

	private void initData() {
		new orderloadTask().execute();
	}

	private void intLisenter() {
		xlv.setXListViewListener(this);
		xlv.setPullRefreshEnable(true);
		xlv.setPullLoadEnable(true);
		ll_orderclick.setOnClickListener(this);
	}

	@Override
	public void onRefresh() {
		// Refresh leaves progress unchanged, so after a first success the full-screen loading
		// state is skipped while page 1 reloads.
		page = 1;
		new orderloadTask().execute();

	}

	@Override
	public void onLoadMore() {
		// 还有下一页时才加载
		if (isEnd) {
			progress = false;
			page++;
			new orderloadTask().execute();
		} else {
			Utils.toast(NewMySginActivity.this, "暂无更多数据");
		}
	}

	/**
	 * Reloads from the first page with the full-screen loading state; onRestart and the reload
	 * layer use it.
	 */
	protected void onPageReload() {
		progress = true;
		page = 1;
		new orderloadTask().execute();

	}

	private void setReloadView(){
		try {
			xlv.setVisibility(View.VISIBLE);
			rl_constructionorder.setVisibility(View.GONE);
			ll_orderclick.setVisibility(View.GONE);
			rl_orderContainer.setVisibility(View.VISIBLE);
			order_progress.setVisibility(View.VISIBLE);
		} catch (Exception e) {
		}
	}
	//数据加载前
	protected void onPageLoadBefore() {
		try {
			xlv.setVisibility(View.GONE);
			rl_constructionorder.setVisibility(View.GONE);
			ll_orderclick.setVisibility(View.GONE);
			order_progress.setVisibility(View.VISIBLE);
			rl_orderContainer.setVisibility(View.VISIBLE);
		} catch (Exception e) {
		}
	}
	//数据加载成功的页面
	protected void onPageLoadSuccess() {
		try {
			xlv.setVisibility(View.VISIBLE);
			rl_constructionorder.setVisibility(View.GONE);
			ll_orderclick.setVisibility(View.GONE);
			rl_orderContainer.setVisibility(View.GONE);
			order_progress.setVisibility(View.GONE);
		} catch (Exception e) {
		}
	}
	//数据加载失败的页面
	protected void onPageLoadError() {
		try {
			xlv.setVisibility(View.GONE);
			rl_constructionorder.setVisibility(View.GONE);
			rl_orderContainer.setVisibility(View.VISIBLE);
			ll_orderclick.setVisibility(View.VISIBLE);
			order_progress.setVisibility(View.GONE);
		} catch (Exception e) {
		}
	}

	private void onLoad() {
		// 刷新完成
		xlv.stopRefresh();
		// 滚动异步刷新完成
		xlv.stopLoadMore();
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.clickReloadLayer:
			// 显示加载框的
			setReloadView();
			// onPageReload sets progress, so the task's onPreExecute then hides the list again
			// through onPageLoadBefore.
			onPageReload();
			
			break;
		default:
			break;
		}
	}

	class orderloadTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (progress) {
				onPageLoadBefore();
			}
			// Page 1 always starts from an empty list, so a refresh never shows stale rows while
			// it waits.
			if (1 == page) {
				list.clear();
				adapter.notifyDataSetChanged();
			}
		}

		@Override
		protected String doInBackground(String... params) {
			// Cleared before the request, so from here until onPostExecute sets it again,
			// onLoadMore shows the no-more toast instead of fetching another page.
			isEnd=false;
			String result = null;
			try {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("messagename", "MySignSiteList");
				map.put("soufunid", mApp.getUserInfo().soufunid);
				map.put("page", page + "");
				map.put("pageSize", pagesize + "");
				UtilsLog.log("doInBackground", "已经传递参数了。");
				result = AgentApi.getString(map);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Null when the request throws; onPostExecute then shows the error view.
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null) {
				try {
					MySignErro mTemp = XmlParserManager.getBean(result,
							MySignErro.class);
					ArrayList<MySgin> mList = XmlParserManager.getBeanList(
							result, "user", MySgin.class);
					// A missing or non-numeric count throws here, and the error view is shown.
					Count = Integer.parseInt(mTemp.count);
					// For a positive total, page 1 replaces list and later pages append; a null
					// row list adds nothing but still shows the success view.
					if (Count > 0) {
						// Count>0的情况下
						if (page == 1) {
							list.clear();
							if (mList != null)
								list.addAll(mList);
							adapter.notifyDataSetChanged();
							}
						  else {
							if (mList != null)
								list.addAll(mList);
							adapter.notifyDataSetChanged();

						}
						onPageLoadSuccess();
						
						onLoad();
						// With pagesize 10 and Count 25, the list holds 10, 20 and then 25 rows,
						// so isEnd is true after pages 1 and 2 and false after page 3.
						if (Count > list.size()) {//用于判断是否还有下一页
							isEnd = true;
						} else {
							isEnd = false;
						}
						// Later plain loads skip the full-screen loading state.
						progress = false;

					} else {
						// 当具体的数据为空的时候，加载更多的标识，用于是否可以加载下一页
						isEnd = false;
						// A zero or negative total shows the empty layout with its tip text and
						// stops load-more.
						xlv.setVisibility(View.GONE);
						rl_constructionorder.setVisibility(View.VISIBLE);
						tv_constructionorder.setText("暂无签到");
						rl_orderContainer.setVisibility(View.GONE);
						order_progress.setVisibility(View.GONE);
						onLoad();

					}

				} catch (Exception e) {
					e.printStackTrace();
					onPageLoadError();
					onLoad();
				}
			} else if (result == null) {
				onPageLoadError();
			}
		}

	}

	/**
	 * Shares the activity's list object, so rows the task adds or removes show after
	 * notifyDataSetChanged.
	 */
	class MySginAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private List<MySgin> mList;

		public MySginAdapter(List<MySgin> list) {
			mList = list;
			inflater = LayoutInflater.from(NewMySginActivity.this);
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
			// The row's record is read once; list.get(position) below returns the same object
			// because mList is list.
			final MySgin mysgin = mList.get(position);
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.my_sign_item, null);
				holder = new ViewHolder();
				holder.view = convertView.findViewById(R.id.my_sgin_view);
				holder.tv_yeZhu = (TextView) convertView
						.findViewById(R.id.my_sgin_tv_name);
				holder.tv_data = (TextView) convertView
						.findViewById(R.id.my_sgin_tv_time);
				holder.tv_louPan = (TextView) convertView
						.findViewById(R.id.my_sgin_tv_loupan_name);
				holder.tv_startTime = (TextView) convertView
						.findViewById(R.id.my_sgin_tv_starttime);
				holder.tv_endTime = (TextView) convertView
						.findViewById(R.id.my_sgin_tv_endtime);
				holder.tv_dingWei = (TextView) convertView
						.findViewById(R.id.my_sgin_tv_weizhi);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			UtilsLog.e("打印", list.toString());
			holder.tv_yeZhu.setText(mysgin.ownername);
			// begindate needs a space: the part before it is the date and the part after it the
			// start time. Without a space, substring(0, -1) throws.
			holder.tv_data.setText(mysgin.begindate.substring(0,
					list.get(position).begindate.indexOf(" ")));
			holder.tv_louPan.setText(mysgin.loupanname);
			holder.tv_startTime.setText(mysgin.begindate.substring(list
					.get(position).begindate.indexOf(" ") + 1));
			// For enddate only the part after the first space is shown, so "A B" shows "B".
			holder.tv_endTime.setText(mysgin.enddate.substring(list.get(
					position).enddate.indexOf(" ") + 1));
			holder.tv_dingWei.setText(mysgin.beginaddress);
			// Only the first row hides this view. Recycled rows are set back to visible.
			if (position == 0) {
				holder.view.setVisibility(View.GONE);
			} else {
				holder.view.setVisibility(View.VISIBLE);
			}
			return convertView;
		}

		class ViewHolder {
			View view;
			TextView tv_yeZhu;
			TextView tv_data;
			TextView tv_louPan;
			TextView tv_startTime;
			TextView tv_endTime;
			TextView tv_dingWei;

		}

	}

	
}
