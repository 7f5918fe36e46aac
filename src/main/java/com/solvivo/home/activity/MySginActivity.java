/*
 * Shows the current user's sign-in records in a pull-to-refresh XListView, fetched page by page
 * with the MySignSiteList message. onResume resets to page 1 and starts GetDataTask. Pull-down
 * (onRefresh), scroll-to-end (onLoadMore) and the reload layer (onReDetail) start further tasks.
 * Each task sends the request off the UI thread, then parses the XML on the UI thread, replaces or
 * extends mlist (which the adapter shares) and picks a page state: data, no data or load error.
 * The flags progress and isStart are set by the callers and reset after each response; they decide
 * which loading views a task shows first.
 */
package com.solvivo.home.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solvivo.home.R;
import com.solvivo.home.utils.ToastUtils;
import com.solvivo.home.entity.MySgin;
import com.solvivo.home.entity.MySignErro;
import com.solvivo.home.net.AgentApi;
import com.solvivo.home.net.XmlParserManager;
import com.solvivo.home.utils.Utils;
import com.solvivo.home.utils.UtilsLog;
import com.solvivo.home.widget.XListView;

import java.util.ArrayList;
import java.util.HashMap;

public class MySginActivity extends BaseActivity implements XListView.IXListViewListener {
	private XListView listView;
	private MySginAdapter adapter;
	private ArrayList<MySgin> beanList;
	private RelativeLayout rl_none_data;
	private ImageView iv_tip;
	private TextView tv_tip;
	private RelativeLayout rl_cut_net;
	private LinearLayout ll_page;
	private ProgressBar loadingProgress;
	private ImageView iv_clickReloadLayer;
	private MySignErro mySignErro;
	/**
	 * Sent as the pageSize parameter of every request.
	 */
	private int pagesize = 50;
	/**
	 * Static, so all instances share it. onLoadMore fetches the next page only while it is true,
	 * and a response sets it false only when the parsed count is negative.
	 */
	public static boolean isEnd = true;
	/**
	 * Page numbers start at 1; page 1 makes the response replace mlist, and higher pages append to
	 * it.
	 */
	private int page = 1;
	/**
	 * When true, a page-1 task resets the view to its initial state before loading; pull-down and
	 * load-more clear it so the current list stays on screen.
	 */
	private boolean progress = true;
	/**
	 * When true, the task does not show the spinner, so a pull-down refresh runs without it.
	 */
	private boolean isStart = false;// 是否下拉
	/**
	 * Rows shown by the adapter, which keeps this same list object, so tasks change it in place
	 * and then call notifyDataSetChanged.
	 */
	private ArrayList<MySgin> mlist = new ArrayList<MySgin>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.my_sign);
		init();
		data();
		setListener();
		setTitle("我的签到");
		setLeft1("返回");

		// The list stays hidden and the rl_false container shown until a response arrives.
		onPageChushi();
		// The first page is fetched by onResume, which always follows.
		adapter = new MySginAdapter(this, mlist);
		listView.setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resetting to page 1 on every resume makes the next response replace mlist instead of
		// appending to it.
		onPageChushi();
		page = 1;
		new GetDataTask().execute();
	}

	private void setListener() {
		ll_page.setOnClickListener(this);
		listView.setXListViewListener(this);
	}

	private void init() {
		listView = (XListView) findViewById(R.id.cons_pulv);
		rl_none_data = (RelativeLayout) findViewById(R.id.rl_none);
		iv_tip = (ImageView) findViewById(R.id.iv_tip);
		tv_tip = (TextView) findViewById(R.id.tv_tip);
		rl_cut_net = (RelativeLayout) findViewById(R.id.rl_false);
		loadingProgress = (ProgressBar) findViewById(R.id.progress);
		ll_page = (LinearLayout) findViewById(R.id.clickReloadLayer);
		iv_clickReloadLayer = (ImageView) findViewById(R.id.iv_clickReloadLayer);
	}

	private void data() {
		beanList = new ArrayList<MySgin>();
	}

	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.clickReloadLayer:
			onReDetail();
			break;

		default:
			break;
		}
	}

	/**
	 * Shows the spinner, hides the reload layer and refetches with the current page value.
	 */
	protected void onReDetail() {
		loadingProgress.setVisibility(View.VISIBLE);
		ll_page.setVisibility(View.GONE);
		new GetDataTask().execute();
	}

	private class GetDataTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Only the first page of a plain load resets the view; refresh and load-more leave the
			// list visible.
			if (1 == page && progress) {
				onPageChushi();
			}
			if(!isStart){
				loadingProgress.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected String doInBackground(String... params) {
			// Stays null when the request throws, and onPostExecute treats null as a load error.
			String result = null;
			try {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("messagename", "MySignSiteList");
				map.put("soufunid", mApp.getUserInfo().soufunid);
				map.put("page", page + "");
				map.put("pageSize", pagesize + "");
				result = AgentApi.getString(map);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			UtilsLog.i("result", result);
			loadingProgress.setVisibility(View.GONE);
			// The list's refresh and load-more indicators are stopped and both flags reset
			// whatever the outcome, so the next plain load behaves normally.
			onLoad();
			progress = true;
			isStart = false;
			if (result != null) {
				try {
					// The count element gives the number of records. A missing count shows the
					// no-data view, and a count that isn't an integer makes parseInt throw into
					// the catch, which shows the error view.
					mySignErro = XmlParserManager.getBean(result, "root",
							MySignErro.class);
					String mCount=mySignErro.count;
					
					UtilsLog.i("mysignerro",mySignErro.toString());
					if (mySignErro != null) {
						if (mCount!=null) {
							// A zero count shows the no-data view without touching mlist.
							if(Integer.parseInt(mCount)!=0){
							// 不为空的情况
							beanList = XmlParserManager.getBeanList(result,
									"user", MySgin.class);
							UtilsLog.i("bean", String.valueOf(beanList));
							if (beanList != null) {
								// Positive counts replace mlist on page 1 and append on later
								// pages; for example, page 2 with 50 parsed rows grows a 50-row
								// list to 100.
								if(Integer.parseInt(mCount)>0)
								{
									if (page == 1) {
										mlist.clear();
										mlist.addAll(beanList);
									} else if (page > 1) {
										mlist.addAll(beanList);
									}
									adapter.notifyDataSetChanged();
									onPageData();
									isEnd = true;
								}
								else {//加载更多为0的情况
									isEnd=false;
								}
							} else {
								// Reached when the count is non-zero but no user rows parse; here
								// only later pages react, with the all-loaded toast.
								if (page ==1&&Integer.parseInt(mCount)==0) {
									onPageNoneData();// 无数据
									mlist.clear();
								}
								else if (page > 1) {
									ToastUtils.showToast(MySginActivity.this, "已加载完", Toast.LENGTH_SHORT);
								}
							}
						} else {// 数据为0的情况
							onPageNoneData();
						}	
						} else {// count为空的情况
							onPageNoneData();
					}
					} else {// bean为空的情况
						onPageLoadError();
						
					}
				} catch (Exception e) {
					// Any parse or number-format failure lands here and shows the reload layer.
					onPageLoadError();
				}
			} else {// null的情况
				onPageLoadError();
			}
		}
	}

	@Override
	public void onRefresh() {
		// Reloads page 1 without resetting the view or showing the spinner.
		progress = false;
		isStart=true;
		page = 1;
		new GetDataTask().execute();
		
	}
	
	@Override
	public void onLoadMore() {
		// Each accepted call advances page before fetching; the spinner still shows because
		// isStart stays false.
		if(isEnd){
		progress = false;
		++page;
		new GetDataTask().execute();}
	}
	
	/**
	 * 停止刷新和加载更多
	 */
	private void onLoad() {
		// 刷新完成
		listView.stopRefresh();
		// 滚动异步刷新完成
		listView.stopLoadMore();
	}
	/**
	 * Binds each MySgin to a my_sign_item row, reusing rows through a ViewHolder stored as the
	 * view's tag.
	 */
	class MySginAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater layoutInflater;
		private ArrayList<MySgin> list;

		public MySginAdapter(Context context, ArrayList<MySgin> list) {
			this.context = context;
			this.list = list;
			layoutInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return list!=null?list.size():0;
		}

		@Override
		public Object getItem(int position) {
			return position != getCount() - 1 && list != null ? list
					.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Child views are looked up only when a row is first inflated; recycled rows reuse the
			// cached holder.
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.my_sign_item,
						null);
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
			holder.tv_yeZhu.setText(list.get(position).ownername);
			// begindate must contain a space: the part before it fills the date field and the part
			// after it the start time, so "A B" gives "A" and "B". Without a space, substring(0,
			// -1) throws.
			holder.tv_data.setText(list.get(position).begindate.substring(0,
					list.get(position).begindate.indexOf(" ")));
			holder.tv_louPan.setText(list.get(position).loupanname);
			holder.tv_startTime.setText(list.get(position).begindate
					.substring(list.get(position).begindate.indexOf(" ") + 1));
			// Only the part of enddate before the first space is shown.
			holder.tv_endTime.setText(list.get(position).enddate.substring(0,
					list.get(position).enddate.indexOf(" ")));
			holder.tv_dingWei.setText(list.get(position).beginaddress);
			// Only the row at position 1 hides this view. Other rows set it back to visible, since
			// rows are recycled.
			if (position == 1) {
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

	/**
	 * 页面初始
	 */
	private void onPageChushi() {
		// Hides the list and shows the rl_false container while the first response is awaited.
		listView.setVisibility(View.GONE);
		rl_cut_net.setVisibility(View.VISIBLE);
	}

	//数据加载失败页面
	protected void onPageLoadError() {
		// Shows the container with the reload layer, so a tap can call onReDetail.
		try {
		listView.setVisibility(View.GONE);
		rl_none_data.setVisibility(View.GONE);
		rl_cut_net.setVisibility(View.VISIBLE);
		ll_page.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//数据加载页面
	protected void onPageLoading() {
		try {
			listView.setVisibility(View.GONE);
			rl_none_data.setVisibility(View.GONE);
			rl_cut_net.setVisibility(View.VISIBLE);
			ll_page.setVisibility(View.VISIBLE);
			loadingProgress.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//无数据页面
	protected void onPageNoneData() {
		// Leaves only the no-data layout visible.
		try {
			listView.setVisibility(View.GONE);
			rl_cut_net.setVisibility(View.GONE);
			rl_none_data.setVisibility(View.VISIBLE);
			
		} catch (Exception e) {
		}
	}

	protected void onPageData() {
		try {
			// Shows the list and hides both status layouts.
			listView.setVisibility(View.VISIBLE);
			rl_cut_net.setVisibility(View.GONE);
			rl_none_data.setVisibility(View.GONE);
		} catch (Exception e) {
		}
	}
}
