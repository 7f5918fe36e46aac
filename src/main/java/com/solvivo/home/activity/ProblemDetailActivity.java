/*
 * Shows a paged list of log entries for one problem, chosen by the problemid extra, with each row
 * showing a date, time, status, description, place and a grid of http image thumbnails.
 * ProblemAsyncTask sends a SupervisorProblemLogs request through AgentApi and parses the total
 * count and rows from the XML reply. It then replaces or extends the shared list that
 * ProblemAdapter reads. The fields page, isFrash and isEnth are shared: refresh and load-more set
 * page and isFrash before starting the task, and onPreExecute reads isFrash to pick its loading
 * view. onResume reloads page 1 unless the user is coming back from the image pager.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solvivo.home.R;
import com.solvivo.jc.photopicker.ui.ImagePagerActivity;
import com.solvivo.home.entity.ProblemInfo;
import com.solvivo.jc.entity.SupervisorproblemlogInfo;
import com.solvivo.home.net.AgentApi;
import com.solvivo.home.net.XmlParserManager;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.home.utils.Utils;
import com.solvivo.home.utils.UtilsLog;
import com.solvivo.home.utils.analytics.Analytics;
import com.pelmetro.homecloud.view.MyGridView;
import com.solvivo.home.widget.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 问题详情
 * 
 */
public class ProblemDetailActivity extends BaseActivity implements XListView.IXListViewListener{
	private LinearLayout rank_ll_orderclick;
	private RelativeLayout rank_rl_constructionorder;
	private RelativeLayout rank_rl_orderContainer;
	private ProgressBar rank_progress;
	private XListView problem_lv;
	private ProblemAdapter adapter;
	/**
	 * Page size sent to the server; onLoadMore works out whether more rows exist with a fixed page
	 * * 10, so the two values have to stay equal.
	 */
	private String pagesize = "10";
	/**
	 * One-based number of the page last requested; it is reset to 1 on resume and refresh and
	 * moved back by one when a later page fails to parse.
	 */
	private int page = 1;
	/**
	 * Total row count as text, taken from the root element of the last parsed reply; it stays null
	 * until a reply with a count has been parsed.
	 */
	private String mCount;
	/**
	 * Rows bound by ProblemAdapter; plist below holds only the rows of the most recently parsed
	 * page.
	 */
	private List<SupervisorproblemlogInfo> list;
	private List<SupervisorproblemlogInfo> plist;
	/**
	 * When true, the next onPageLoadBefore keeps the list on screen instead of the full-screen
	 * spinner, then clears itself; set by onRefresh and onLoadMore.
	 */
	private boolean isFrash;
	private String problemid;
	private String orderid;
	/**
	 * Set when a thumbnail opens the image pager, so the next onResume skips its reload once.
	 */
	private boolean isEnth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.problem_deatil);
		setTitle("问题详情");
		setLeft1("返回");
		setRight1("更新");
		// initData must run first because initListener and the adapter setup use the views it
		// looks up.
		initData();
		initListener();
		adapter = new ProblemAdapter(this);
		problem_lv.setAdapter(adapter);
		problem_lv.setDivider(null);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// This runs on the first resume after onCreate too, so the initial load happens here; the
		// flag is cleared on both branches, so only one resume is ever skipped.
		if(!isEnth){
			page = 1;
			new ProblemAsyncTask().execute();
			isEnth=false;
		}else{
			isEnth=false;
		}
	}

	private void initListener() {
		problem_lv.setXListViewListener(this);
		problem_lv.setPullRefreshEnable(true);
		problem_lv.setPullLoadEnable(true);
		// The container is shown while loading and on error, so tapping it retries with the
		// current page and the full-screen loading view, since isFrash is false here.
		rank_rl_orderContainer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new ProblemAsyncTask().execute();

			}
		});
		// Opens the update screen for this problem with from set to 1; isEnth stays false, so
		// returning here reloads page 1 through onResume.
		baseLayout.ll_header_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME+"-"+UtilsLog.version+"-问题详情", "点击", "更新");
				Intent intent = new Intent(ProblemDetailActivity.this,ReleaseNewProblemActivityNew.class);
				intent.putExtra("problemid", problemid);
				intent.putExtra("orderid", orderid);
				intent.putExtra("from", "1");
				startActivity(intent);
			}
		});
		
	}

	private void initData() {
		problem_lv = (XListView) findViewById(R.id.problem_lv);
		problemid = getIntent().getStringExtra("problemid");
		orderid = getIntent().getStringExtra("orderid");
		list = new ArrayList<SupervisorproblemlogInfo>();
		plist = new ArrayList<SupervisorproblemlogInfo>();
		rank_rl_constructionorder = (RelativeLayout) findViewById(R.id.rank_rl_constructionorder);
		rank_rl_orderContainer = (RelativeLayout) findViewById(R.id.rank_rl_orderContainer);
		rank_ll_orderclick = (LinearLayout) findViewById(R.id.rank_ll_orderclick);
		rank_progress = (ProgressBar) findViewById(R.id.rank_progress);
	}

	/**
	 * Shows the container with only its spinner visible, hiding the empty view and the retry area.
	 */
	private void setReloadView() {
		rank_rl_constructionorder.setVisibility(View.GONE);
		rank_ll_orderclick.setVisibility(View.GONE);
		rank_rl_orderContainer.setVisibility(View.VISIBLE);
		rank_progress.setVisibility(View.VISIBLE);
	}

	protected void onPageLoadBefore() {
		// A refresh or load-more keeps the current rows visible while the pull header or footer
		// animates; any other load hides the list behind the spinner.
		if (isFrash) {
			problem_lv.setVisibility(View.VISIBLE);
			rank_rl_constructionorder.setVisibility(View.GONE);
			rank_ll_orderclick.setVisibility(View.GONE);
			rank_progress.setVisibility(View.GONE);
			rank_rl_orderContainer.setVisibility(View.GONE);
			isFrash = false;
		} else {
			problem_lv.setVisibility(View.GONE);
			rank_rl_constructionorder.setVisibility(View.GONE);
			rank_ll_orderclick.setVisibility(View.GONE);
			rank_progress.setVisibility(View.VISIBLE);
			rank_rl_orderContainer.setVisibility(View.VISIBLE);
		}
	}

	protected void onPageLoadSuccess() {
		problem_lv.setVisibility(View.VISIBLE);
		rank_rl_constructionorder.setVisibility(View.GONE);
		rank_ll_orderclick.setVisibility(View.GONE);
		rank_rl_orderContainer.setVisibility(View.GONE);
		rank_progress.setVisibility(View.GONE);

	}

	/**
	 * Shows the container with its retry area, whose click listener restarts the task.
	 */
	protected void onPageLoadError() {
		problem_lv.setVisibility(View.GONE);
		rank_rl_constructionorder.setVisibility(View.GONE);
		rank_rl_orderContainer.setVisibility(View.VISIBLE);
		rank_ll_orderclick.setVisibility(View.VISIBLE);
		rank_progress.setVisibility(View.GONE);
	}

	/**
	 * Shows the empty view in place of the list, for a zero count or a first page with no parsed
	 * rows.
	 */
	protected void onPageLoadNull() {
		problem_lv.setVisibility(View.GONE);
		rank_rl_constructionorder.setVisibility(View.VISIBLE);
		rank_rl_orderContainer.setVisibility(View.GONE);
		rank_ll_orderclick.setVisibility(View.GONE);
		rank_progress.setVisibility(View.GONE);
	}
	@Override
	public void onRefresh() {
		page = 1;
		isFrash = true;
		new ProblemAsyncTask().execute();

	}
	@Override
	public void onLoadMore() {
		// mCount must already hold a number from a parsed reply, because Integer.parseInt throws
		// on null. With a count of 25, page 2 gives 25 > 20, so page 3 is requested; at page 3, 25
		// > 30 fails and the toast is shown.
		if (Integer.parseInt(mCount) > page * 10) {
			page++;
			isFrash = true;
			new ProblemAsyncTask().execute();
		} else {
			isFrash = false;
			Utils.toast(mContext, "已加载完");
		}
		
	}
	/**
	 * Ends both the pull header and load-more footer animations; called after a load adds rows
	 * or fails to parse.
	 */
	private void onLoad() {
		problem_lv.stopRefresh();
		problem_lv.stopLoadMore();
	}


	class ProblemAdapter extends BaseAdapter{
		private Context context;
		private LayoutInflater inflater;

		public ProblemAdapter(Context context) {
			this.context = context;
			this.inflater = LayoutInflater.from(context);
		}

		class ViewHolder{
			TextView problem_data;
			TextView problem_time;
			TextView problem_state;
			TextView problem_from;
			TextView problem_message;
			TextView problem_place;
			LinearLayout problem_ll;
			MyGridView problem_grid;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(convertView==null){
				convertView=inflater.inflate(R.layout.problem_item, null);
				holder=new ViewHolder();
				holder.problem_data=(TextView) convertView.findViewById(R.id.problem_data);
				holder.problem_time=(TextView) convertView.findViewById(R.id.problem_time);
				holder.problem_state=(TextView) convertView.findViewById(R.id.problem_state);
				holder.problem_from=(TextView) convertView.findViewById(R.id.problem_from);
				holder.problem_message=(TextView) convertView.findViewById(R.id.problem_message);
				holder.problem_place=(TextView) convertView.findViewById(R.id.problem_place);
				holder.problem_ll=(LinearLayout) convertView.findViewById(R.id.problem_ll);
				holder.problem_grid=(MyGridView) convertView.findViewById(R.id.problem_grid);
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder) convertView.getTag();
			}
			// The date comes from StringUtils.formatDate, and the substring spans its full length.
			// The time is the text after the first space with anything from the first dot dropped,
			// so 10:15:30.0 shows as 10:15:30.
			String createtime = list.get(position).createtime;
			if(!StringUtils.isNullOrEmpty(createtime)){
				holder.problem_data.setText(StringUtils.formatDate(createtime).substring(0,StringUtils.formatDate(createtime).length()));
                String strTime=(createtime.split(" ").length>1? createtime.split(" ")[1]:"");
				if(!StringUtils.isNullOrEmpty(strTime)&& strTime.contains(".")){
					holder.problem_time.setText(strTime.substring(0, strTime.indexOf(".")));
				}else{
					holder.problem_time.setText(strTime);
				}

			}else{
				holder.problem_data.setText("");
				holder.problem_time.setText("");
				String createtime1 = list.get(position).createtime;
			}
			holder.problem_state.setText(list.get(position).statusname);
			holder.problem_from.setText(list.get(position).todescription);
			holder.problem_message.setText(list.get(position).description);
			// An empty business area shows a fixed placeholder instead of a blank line.
			String businessarea = list.get(position).businessarea;
			if(!StringUtils.isNullOrEmpty(businessarea)){
				holder.problem_place.setText(businessarea);
			}else{
				holder.problem_place.setText("未定位到地点");
			}
			List<String> mlist=new ArrayList<String>();
			List<String> ulist=new ArrayList<String>();
			String imagestrs = list.get(position).imagestrs;
			if(!StringUtils.isNullOrEmpty(imagestrs)){
				String[] imagestrsArr=imagestrs.split(",");
				for(int i=0;i<imagestrsArr.length;i++){
					ulist.add(imagestrsArr[i]);
				}
				if(ulist!=null){
					for(int i=0;i<ulist.size();i++){
						if (ulist.get(i).startsWith("http:")) {
							mlist.add(ulist.get(i));
						}
					}
					
				}
			}
			ProblemGridAdapter gadapter=new ProblemGridAdapter(ProblemDetailActivity.this,mlist);
			holder.problem_grid.setAdapter(gadapter);
			return convertView;
		}
		
	}
	/**
	 * 获取问题
	 * 
	 */
	class ProblemAsyncTask extends AsyncTask<String, Void, String>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			onPageLoadBefore();
		}

		@Override
		protected String doInBackground(String... params) {
			// Any exception from the request leaves this null, and onPostExecute treats null the
			// same as an empty reply.
			String string = null;
			Map<String, String> map = new HashMap<String, String>();
			map.put("messagename", "SupervisorProblemLogs");
			map.put("pagesize", pagesize);
			map.put("page", page+"");
			map.put("problemid", problemid);
			try {
				string = AgentApi.getString(map);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return string;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A null or empty reply shows the retry view whatever page was asked for.
			if (!StringUtils.isNullOrEmpty(result)) {
				String res=result;
				ProblemInfo mResult;
				try {
					// The count sits on the root element; the rows are parsed separately from the
					// same XML. An unparsable or missing count falls into the catch, which ends
					// the loading views and shows the retry view on the first page.
					mResult = XmlParserManager.getBeanList(res, "root", ProblemInfo.class).get(0);
					mCount=mResult.count;
					// A count of zero shows the empty view even when later pages were requested.
					if (Integer.parseInt(mCount)>0) {
						plist = XmlParserManager.getBeanList(result, "supervisorproblemlog", SupervisorproblemlogInfo.class);
						// The first page replaces the contents; later pages are appended. A later
						// page with a null plist throws inside addAll and is handled by the
						// catch below, which stops the footer spinner.
						if(page == 1){
							if(plist !=null){
								list.clear();
								list.addAll(plist);
								adapter.notifyDataSetChanged();
								onPageLoadSuccess();
								onLoad();
							}else{
								onPageLoadNull();
							}
						}else{
							list.addAll(plist);
							adapter.notifyDataSetChanged();
							onLoad();
						}
						
					}else {
						onPageLoadNull();
					}
				} catch (Exception e) {
					e.printStackTrace();
					onLoad();
					if (page == 1) {
						onPageLoadError();
					} else {
						// Moving the page back makes the next load-more ask for the same page
						// again; for example, a failed page 3 leaves page at 2, so the retry
						// requests 3.
						page--;
					}
				}
			}else{
				onPageLoadError();
			}
		}
	}
	/**
	 * 图片适配器
	 * 
	 */
	class ProblemGridAdapter extends BaseAdapter{
		private LayoutInflater inflater;
		private Context context;
		/**
		 * Image URLs for one row, all starting with "http:" as filtered in ProblemAdapter.getView.
		 */
		private List<String> mlist;

		public ProblemGridAdapter(Context context,List<String> mlist) {
			super();
			this.context = context;
			this.mlist=mlist;
			this.inflater = LayoutInflater.from(context);
		}
		class ViewHolder{
			ImageView img;
		}
		@Override
		public int getCount() {
			return mlist.size();
		}

		@Override
		public Object getItem(int position) {
			return mlist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(convertView==null){
				convertView=inflater.inflate(R.layout.img_item, null);
				holder=new ViewHolder();
				holder.img=(ImageView) convertView.findViewById(R.id.gv_img);
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder) convertView.getTag();
			}
			// A recycled view gets its image swapped by ImageLoader and its click listener
			// replaced on every bind, so a tap always opens the URL list of the row now bound.
			ImageLoader.getInstance().displayImage(mlist.get(position), holder.img);
			holder.img.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(ProblemDetailActivity.this,ImagePagerActivity.class);
					// The cast holds because ProblemAdapter.getView always passes an ArrayList.
					intent.putStringArrayListExtra("url", (ArrayList<String>) mlist);
					intent.putExtra("position", position);
					startActivity(intent);
					// Set after starting the pager so the onResume that follows on return does not
					// reload and reset the list.
					isEnth=true;
				}
			});
			return convertView;
		}
		
	}

}
