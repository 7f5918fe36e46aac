/*
 * An Android screen that loads one order's details and its follow-up records from the server,
 * shows them in a scroll view, and lets the user add a follow-up or view a record's photos. Each
 * resume, or a tap on the retry area, runs getOrderInfoAsyncTask with the order id from the
 * launching intent and a type chosen in initData from the user's account fields. On a parsed
 * response it fills the header rows and then starts ProblemAsyncTask, which fetches up to 100
 * records plus the follow-up stages the user may choose. The onPageLoad* methods switch the views
 * between the loading, error, empty and loaded states. ProblemAdapter renders the shared list
 * field, and each row holds a ProblemGridAdapter of photo URLs whose taps open a pager and set
 * isEnth, so the next onResume skips one reload.
 */
package com.solvivo.home.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solvivo.home.R;
import com.solvivo.jc.photopicker.ui.ImagePagerActivity;
import com.solvivo.home.entity.ButlerOderInfo;
import com.solvivo.home.entity.FollowDetailInfo;
import com.solvivo.home.entity.GenjinInfo;
import com.solvivo.home.entity.GenjinStateInfo;
import com.solvivo.home.net.AgentApi;
import com.solvivo.home.net.XmlParserManager;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.home.utils.Utils;
import com.solvivo.home.utils.UtilsLog;
import com.solvivo.home.utils.analytics.Analytics;
import com.pelmetro.homecloud.view.ListViewInScrollView;
import com.pelmetro.homecloud.view.MyGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewOrderDetailsActivity2 extends BaseActivity {
	private LinearLayout orderDetail_ll,orderDetail_ll_orderstate,orderDetail_ll_roomname,orderDetail_ll_housestatusname,
	orderDetail_ll_houseused,orderDetail_ll_area,orderDetail_ll_estatename;
	private RelativeLayout orderDetail_ll_ownername;
	private TextView orderDetail_ownername, orderDetail_estatename,
			orderDetail_orderstate, orderDetail_area,
			orderDetail_housestatusname, orderDetail_houseused,
			orderDetail_roomname;
	private LinearLayout orderDetail_add_ll;
	private ListViewInScrollView orderDetail_genjin_lv;
	private RelativeLayout rank_gd_rl_constructionorder;
	private TextView rank_gd_tv_constructionorder;
	private RelativeLayout rank_gd_rl_orderContainer;
	private ProgressBar rank_gd_progress;
	private LinearLayout rank_ll_orderclick;
	private ButlerOderInfo butleroderinfo;
	/**
	 * Follow-up records read by ProblemAdapter; ProblemAsyncTask replaces the whole object and
	 * then calls notifyDataSetChanged. It starts as an empty list in initData, so the adapter can
	 * count rows before the first load.
	 */
	private List<GenjinInfo> list;
	private ProblemAdapter adapter;
	private String orderid;// 获取订单的id
	/**
	 * Sent as the "type" parameter of the OrderInfo request, while stype is sent as "usertype" in
	 * the record list request; both are set once in initData.
	 */
	private String type;
	private String stype;
	private String Soufuntype = "0";
	/**
	 * Stages parsed from the record list response and handed to the add screen; while null,
	 * tapping add only shows a toast.
	 */
	public List<GenjinStateInfo> gjlist;
	private ScrollView orderDetail_sv;
	// 从图片查看页返回时跳过重新加载
	private boolean isEnth;
	/**
	 * Set after the footer view is added, so reloads do not stack another footer under the list.
	 */
	private boolean isTrue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_order_details2);
		setTitle("订单详情");
		setLeft1("返回");
		initData();
		adapter = new ProblemAdapter(mContext);
		orderDetail_genjin_lv.setAdapter(adapter);
		orderDetail_genjin_lv.setDivider(null);
		initListener();
	}

	private void initListener() {
		rank_ll_orderclick.setOnClickListener(this);
		orderDetail_add_ll.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(!isEnth){
			new getOrderInfoAsyncTask().execute(); 
		isEnth=false;
		}else{
		isEnth=false;
		}
	}

	/**
	 * Binds the views, reads the order id, and derives type and stype from the user's account. The
	 * ebs_type checks run after the is4s_type check and override it: with is4s_type "5" and
	 * ebs_type "1", type ends as "1" and stype as "2". If no branch matches, both stay null.
	 */
	private void initData() {
		orderDetail_ll = (LinearLayout) findViewById(R.id.orderDetail_ll);
		orderDetail_genjin_lv = (ListViewInScrollView) findViewById(R.id.orderDetail_genjin_lv);
		orderDetail_ownername = (TextView) findViewById(R.id.orderDetail_ownername);
		orderDetail_estatename = (TextView) findViewById(R.id.orderDetail_estatename);
		orderDetail_orderstate = (TextView) findViewById(R.id.orderDetail_orderstate);
		orderDetail_area = (TextView) findViewById(R.id.orderDetail_area);
		orderDetail_housestatusname = (TextView) findViewById(R.id.orderDetail_housestatusname);
		orderDetail_houseused = (TextView) findViewById(R.id.orderDetail_houseused);
		orderDetail_roomname = (TextView) findViewById(R.id.orderDetail_roomname);
		orderDetail_add_ll = (LinearLayout) findViewById(R.id.orderDetail_add_ll);
		orderDetail_sv = (ScrollView) findViewById(R.id.orderDetail_sv);
		orderDetail_sv.smoothScrollTo(0, 0);
		orderDetail_ll_ownername = (RelativeLayout) findViewById(R.id.orderDetail_ll_ownername);
		orderDetail_ll_estatename = (LinearLayout) findViewById(R.id.orderDetail_ll_estatename);
		orderDetail_ll_orderstate = (LinearLayout) findViewById(R.id.orderDetail_ll_orderstate);
		orderDetail_ll_area = (LinearLayout) findViewById(R.id.orderDetail_ll_area);
		orderDetail_ll_housestatusname = (LinearLayout) findViewById(R.id.orderDetail_ll_housestatusname);
		orderDetail_ll_houseused = (LinearLayout) findViewById(R.id.orderDetail_ll_houseused);
		orderDetail_ll_roomname = (LinearLayout) findViewById(R.id.orderDetail_ll_roomname);
		rank_gd_rl_constructionorder = (RelativeLayout) findViewById(R.id.rank_gd_rl_constructionorder);
		rank_gd_rl_orderContainer = (RelativeLayout) findViewById(R.id.rank_gd_rl_orderContainer);
		rank_ll_orderclick = (LinearLayout) findViewById(R.id.rank_ll_orderclick);
		rank_gd_progress = (ProgressBar) findViewById(R.id.rank_gd_progress);
		rank_gd_tv_constructionorder = (TextView) findViewById(R.id.rank_gd_tv_constructionorder);
		// The launching intent must supply this extra; it is the key of both server requests and
		// is also passed to the add screen.
		orderid = getIntent().getStringExtra("orderId");
		//4s
		if (mApp.getUserInfo().is4s_type.equals("5")) {
			type = "2";
			stype = "1";
		} else if (Soufuntype.equals("2")) {
			type = "1";
			stype = "2";
		}
		if (mApp.getUserInfo().ebs_type.equals("0")
				|| mApp.getUserInfo().ebs_type.equals("4")) {
			type = "0";
		}
		if (mApp.getUserInfo().ebs_type.equals("1")
				|| mApp.getUserInfo().ebs_type.equals("6")) {
			type = "1";
			stype = "2";
		}
		if (mApp.getUserInfo().ebs_type.equals("2")
				|| mApp.getUserInfo().ebs_type.equals("7")) {
			type = "2";
			stype = "1";
		}
		list = new ArrayList<GenjinInfo>();
		butleroderinfo = new ButlerOderInfo();
	}

	/**
	 * Shows the list and the order area with the progress spinner, and hides the empty hint and
	 * the retry area.
	 */
	private void setReloadView() {
		try {
			this.orderDetail_genjin_lv.setVisibility(View.VISIBLE);
			this.orderDetail_ll.setVisibility(View.VISIBLE);
			this.rank_gd_rl_constructionorder.setVisibility(View.GONE);
			this.rank_ll_orderclick.setVisibility(View.GONE);
			this.rank_gd_rl_orderContainer.setVisibility(View.VISIBLE);
			this.rank_gd_progress.setVisibility(View.VISIBLE);
		} catch (Exception e) {
		}
	}

	/**
	 * Loading state: the scroll content is hidden and only the container with its spinner shows,
	 * until one of the other state methods replaces it.
	 */
	protected void onPageLoadBefore() {
		try {
			this.orderDetail_genjin_lv.setVisibility(View.GONE);
			this.orderDetail_sv.setVisibility(View.GONE);
			this.rank_gd_rl_constructionorder.setVisibility(View.GONE);
			this.rank_ll_orderclick.setVisibility(View.GONE);
			this.rank_gd_progress.setVisibility(View.VISIBLE);
			this.rank_gd_rl_orderContainer.setVisibility(View.VISIBLE);
		} catch (Exception e) {
		}
	}

	/**
	 * Loaded state: the scroll view and record list show, while the empty hint, retry area,
	 * container and spinner all end hidden.
	 */
	protected void onPageLoadSuccess() {
		try {
			this.orderDetail_genjin_lv.setVisibility(View.VISIBLE);
			this.orderDetail_sv.setVisibility(View.VISIBLE);
			this.rank_gd_rl_constructionorder.setVisibility(View.VISIBLE);
			this.rank_gd_rl_constructionorder.setVisibility(View.GONE);
			this.rank_ll_orderclick.setVisibility(View.GONE);
			this.rank_gd_rl_orderContainer.setVisibility(View.GONE);
			this.rank_gd_progress.setVisibility(View.GONE);
		} catch (Exception e) {
		}
	}

	/**
	 * Error state: the container shows the retry area without the spinner, and tapping that area
	 * reruns the order request through onClick.
	 */
	protected void onPageLoadError() {
		try {
			this.orderDetail_genjin_lv.setVisibility(View.GONE);
			this.orderDetail_sv.setVisibility(View.GONE);
			this.rank_gd_rl_constructionorder.setVisibility(View.GONE);
			this.rank_gd_rl_orderContainer.setVisibility(View.VISIBLE);
			this.rank_ll_orderclick.setVisibility(View.VISIBLE);
			this.rank_gd_progress.setVisibility(View.GONE);
		} catch (Exception e) {
		}
	}

	/**
	 * Empty state: the order content stays visible and the hint block under it prompts the user to
	 * add the first follow-up.
	 */
	protected void onPageLoadNull() {
		try {
			this.orderDetail_genjin_lv.setVisibility(View.VISIBLE);
			this.orderDetail_sv.setVisibility(View.VISIBLE);
			this.rank_gd_rl_constructionorder.setVisibility(View.VISIBLE);
			this.rank_gd_tv_constructionorder.setText("快去添加一笔跟进吧~");
			this.rank_gd_tv_constructionorder.setVisibility(View.VISIBLE);
			this.rank_gd_rl_orderContainer.setVisibility(View.GONE);
			this.rank_ll_orderclick.setVisibility(View.GONE);
			this.rank_gd_progress.setVisibility(View.GONE);
		} catch (Exception e) {
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.rank_ll_orderclick:
			if(!isEnth){
				new getOrderInfoAsyncTask().execute(); 
			isEnth=false;
			}else{
			isEnth=false;
			}
			break;
		case R.id.orderDetail_add_ll:
			Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version + "-" + "订单详情", "点击", "添加");
			if (gjlist != null) {
				Intent intent = new Intent(NewOrderDetailsActivity2.this,
						FollowAddGZorDesActivity.class);
				intent.putExtra("orderid", orderid);
				intent.putParcelableArrayListExtra("gjlist",
						(ArrayList<? extends Parcelable>) gjlist);
				startActivity(intent);
			} else {
				Utils.toast(mContext, "已完工,无需添加");
			}
			break;
		default:
			break;
		}
	}

	// 配置楼盘信息
	class getOrderInfoAsyncTask extends AsyncTask<Void, Void, String> {
		/**
		 * Switches to the loading state on the main thread before the request starts.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			onPageLoadBefore();
		}

		/**
		 * Builds the OrderInfo request from orderid, the user's id and type. A thrown call leaves
		 * json null, which onPostExecute handles as an error.
		 */
		protected String doInBackground(Void... params) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("messagename", "OrderInfo");// 接口命名
			map.put("orderid", orderid);
			map.put("gjsoufunid", mApp.getUserInfo().soufunid);
			map.put("type", type);
			String json = null;
			try {
				json = AgentApi.getString(map);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return json;
		}

		/**
		 * Parses the root element into ButlerOderInfo. Every row and the add button are made
		 * visible first, and each row is then hidden when its value is empty or "0". The record
		 * request starts only after the header parsed, so records never load for a failed order.
		 */
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (!StringUtils.isNullOrEmpty(result)) {
				try {
					butleroderinfo = XmlParserManager.getBean(result, "root",
							ButlerOderInfo.class);
					if (butleroderinfo != null) {
						orderDetail_ll_estatename.setVisibility(View.VISIBLE);
						orderDetail_ll_ownername.setVisibility(View.VISIBLE);
						orderDetail_ll_orderstate.setVisibility(View.VISIBLE);
						orderDetail_ll_housestatusname.setVisibility(View.VISIBLE);
						orderDetail_ll_area.setVisibility(View.VISIBLE);
						orderDetail_ll_roomname.setVisibility(View.VISIBLE);
						orderDetail_ll_houseused.setVisibility(View.VISIBLE);
						orderDetail_add_ll.setVisibility(View.VISIBLE);
						if (StringUtils
								.isNullOrEmpty(butleroderinfo.estatename)
								|| butleroderinfo.estatename.equals("0")) {
							orderDetail_estatename.setText("");
							orderDetail_ll_estatename.setVisibility(View.GONE);
						} else {
							orderDetail_estatename
									.setText(butleroderinfo.estatename);
						}
						String strName = butleroderinfo.ownername;
						if (strName == null || strName.equals("")
								|| strName.equals("0")) {
							orderDetail_ownername.setText("");
							orderDetail_ll_ownername.setVisibility(View.GONE);
						} else {
							String starStr = StringUtils.getStarStr(strName, 1,
									strName.length() - 1);
							// Caps the name returned by getStarStr at six characters: a result of
							// eight characters shows only its first six, and a shorter one shows
							// whole.
							if (starStr.length() >= 6) {
								orderDetail_ownername.setText(starStr
										.substring(0, 6));
							} else {
								orderDetail_ownername.setText(starStr);
							}
						}
						if (StringUtils.isNullOrEmpty(butleroderinfo.genjinstagename)
								|| butleroderinfo.genjinstagename.equals("0")) {
							orderDetail_orderstate.setText("");
							orderDetail_ll_orderstate.setVisibility(View.GONE);
						} else {
							orderDetail_orderstate
									.setText(butleroderinfo.genjinstagename);
						}
						if (StringUtils.isNullOrEmpty(butleroderinfo.housestatusname)
								|| butleroderinfo.housestatusname.equals("0")) {
							orderDetail_housestatusname.setText("");
							orderDetail_ll_housestatusname.setVisibility(View.GONE);
						} else {
							orderDetail_housestatusname
									.setText(butleroderinfo.housestatusname);
						}
						// An empty area hides the row. Otherwise the text is parsed as a float:
						// "0.0" hides the row, "85.5" shows "85.5平米", and non-numeric text throws
						// NumberFormatException, which the catch below turns into the error state.
						if (butleroderinfo.userarea == null
								|| butleroderinfo.userarea.equals("")) {
							orderDetail_area.setText("");
							orderDetail_ll_area.setVisibility(View.GONE);
						} else {
							if(Float.parseFloat(butleroderinfo.userarea)!=0){
								orderDetail_area.setText(butleroderinfo.userarea
										+ "平米");
							}else
								orderDetail_ll_area.setVisibility(View.GONE);
						}
						if (StringUtils.isNullOrEmpty(butleroderinfo.roomname)
								|| butleroderinfo.roomname.equals("0")) {
							orderDetail_roomname.setText("");
							orderDetail_ll_roomname.setVisibility(View.GONE);
						} else {
							orderDetail_roomname
									.setText(butleroderinfo.roomname);
						}
						if (StringUtils.isNullOrEmpty(butleroderinfo.houseusename)
								|| butleroderinfo.houseusename.equals("0")) {
							orderDetail_houseused.setText("");
							orderDetail_ll_houseused.setVisibility(View.GONE);
						} else {
							orderDetail_houseused
									.setText(butleroderinfo.houseusename);
						}
						// Rows and the add button are made visible again above on each reload and
						// hidden here as needed.
						if (butleroderinfo.iscangenjin.equals("0")) {
							orderDetail_add_ll.setVisibility(View.GONE);
						}
						// Chained here, so the record list is requested only once the header has
						// been parsed.
						new ProblemAsyncTask().execute();
					} else {
						onPageLoadError();
					}
				} catch (Exception e) {
					e.printStackTrace();
					onPageLoadError();
				}
			} else {
				onPageLoadError();
			}
		}
	}

	// 订单切割线以下的详细跟进笔数数据
	class ProblemAsyncTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * Requests page 1 with a page size of 100, so at most 100 records are fetched in one call,
		 * with stype sent as the user type.
		 */
		protected String doInBackground(String... params) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("messagename", "DesGzOrderGenjinList");// 接口命名
			map.put("usertype", stype);
			map.put("orderid", orderid);
			map.put("page", "1");
			map.put("pageSize", "100");
			String mString = null;
			try {
				mString = AgentApi.getString(map);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return mString;
		}

		/**
		 * Reads totalcount from the first root element and the stage list from the genjinstage
		 * elements of the same response, and then fills the records from the genjin elements when
		 * the count is positive.
		 */
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (!StringUtils.isNullOrEmpty(result)) {
				try {
					String res = result;
					FollowDetailInfo mResult = XmlParserManager.getBeanList(
							res, "root", FollowDetailInfo.class).get(0);
					String mCount = mResult.totalcount;
					gjlist = XmlParserManager.getBeanList(result,"genjinstage", GenjinStateInfo.class);
					// For ebs_type "1", stages with stageid "10065" are dropped. The loop walks a
					// copy, so removing items from gjlist does not shift the indexes it is still
					// visiting.
					if (mApp.getUserInfo().ebs_type.equals("1")&&gjlist != null) {
						List<GenjinStateInfo> mlist=new ArrayList<GenjinStateInfo>();
						mlist.addAll(gjlist);
						for (int i = 0; i < mlist.size(); i++) {
							if (mlist.get(i).stageid.equals("10065")) {
								gjlist.remove(mlist.get(i));
							}
						}
					}
					// With no stage list the add button is hidden, on top of any hiding that
					// iscangenjin caused earlier.
					if (gjlist == null) {
						orderDetail_add_ll.setVisibility(View.GONE);
					}
					// A count of zero leads to the empty state. Otherwise the list is replaced,
					// the adapter refreshed, the footer added once and the loaded state shown; a
					// non-numeric count throws and falls into the error state.
					if (Integer.parseInt(mCount) > 0) {
						list = XmlParserManager.getBeanList(result, "genjin",GenjinInfo.class);
						if (list != null) {
							adapter.notifyDataSetChanged();
							if (!isTrue) {
								View view = LayoutInflater.from(mContext).inflate(R.layout.orderdetail_item, null);
								orderDetail_genjin_lv.addFooterView(view);
								isTrue = true;
							}
							onPageLoadSuccess();
						}
					} else {
						onPageLoadNull();
					}

				} catch (Exception e) {
					e.printStackTrace();
					onPageLoadError();
				}
			} else {
				// An empty response still switches to the loaded state, keeping whatever records
				// the list already holds.
				onPageLoadSuccess();
			}
		}
	}

	/**
	 * Row views cached in each convertView's tag, so recycled rows skip the findViewById lookups.
	 */
	class ViewHolder {
		TextView problem_data;
		TextView problem_time;
		TextView problem_message;

		TextView problem_title;
		TextView problem_place;
		LinearLayout problem_ll;
		MyGridView problem_grid;
	}

	class ProblemAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater inflater;

		public ProblemAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Reads the outer list field on each call, so the object that ProblemAsyncTask swaps
			// in is seen after notifyDataSetChanged.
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
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.order_detail_item, null);
				holder = new ViewHolder();
				holder.problem_data = (TextView) convertView.findViewById(R.id.problem_data);
				holder.problem_time = (TextView) convertView.findViewById(R.id.problem_time);
				holder.problem_message = (TextView) convertView.findViewById(R.id.problem_message);
				holder.problem_title = (TextView) convertView.findViewById(R.id.problem_title);
				holder.problem_place = (TextView) convertView.findViewById(R.id.problem_place);
				holder.problem_ll=(LinearLayout) convertView.findViewById(R.id.problem_ll);
				holder.problem_grid = (MyGridView) convertView.findViewById(R.id.problem_grid);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String createtime = list.get(position).createtime;
			if (!StringUtils.isNullOrEmpty(createtime)) {
				holder.problem_data.setText(StringUtils.formatDate(createtime).substring(0,
						StringUtils.formatDate(createtime).length()));// 时间
				String strTime = "";
				if(createtime.split(" ").length>1){
					strTime = createtime.split(" ")[1];
				}
				if (!StringUtils.isNullOrEmpty(strTime) && strTime.contains(".")) {
					holder.problem_time.setText(strTime
							.substring(0, strTime.indexOf(".")));
				} else {
					holder.problem_time.setText(strTime);
				}
			} else {
				holder.problem_data.setText("");
				holder.problem_time.setText("");
				list.get(position);
			}
			holder.problem_message.setText(list.get(position).content);// 内容
			String title = list.get(position).title;// 标题
			if (!StringUtils.isNullOrEmpty(title)) {
				holder.problem_title.setText(title);
			} else {
				holder.problem_title.setText("");
			}
			// Rows with no send position show a fixed "no location" text instead of staying blank.
			String businessarea = list.get(position).sendpostion;
			if (!StringUtils.isNullOrEmpty(businessarea)) {
				holder.problem_place.setText(businessarea);
			} else {
				holder.problem_place.setText("未定位到地点");
			}
			// pics holds comma-separated image URLs. Because each row has its own URLs, every bind
			// creates a new grid adapter rather than reusing the recycled row's adapter.
			List<String> mlist = new ArrayList<String>();
			String imagestrs = list.get(position).pics;
			if (!StringUtils.isNullOrEmpty(imagestrs)) {
				String[] imagestrsArr = imagestrs.split(",");
				for (int i = 0; i < imagestrsArr.length; i++) {
					mlist.add(imagestrsArr[i]);
				}
			}
			ProblemGridAdapter gadapter = new ProblemGridAdapter(
					NewOrderDetailsActivity2.this, mlist);
			holder.problem_grid.setAdapter(gadapter);
			return convertView;
		}
	}

	// 图片查看
	class ProblemGridAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater inflater;
		/** 图片集合 **/
		private List<String> mlist;

		/**
		 * Keeps the caller's URL list; ProblemAdapter passes an ArrayList, which the cast in the
		 * click handler relies on.
		 */
		public ProblemGridAdapter(Context context, List<String> mlist) {
			this.context = context;
			this.mlist = mlist;
			inflater = LayoutInflater.from(context);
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Loads each URL into the image view through ImageLoader's shared instance. A tap
			// opens ImagePagerActivity with the full URL list and the tapped index, and sets
			// isEnth so that the onResume on return does not reload the order.
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.img_item, null);
				holder = new ViewHolder();
				holder.img = (ImageView) convertView.findViewById(R.id.gv_img);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ImageLoader.getInstance().displayImage(mlist.get(position), holder.img);
			holder.img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(NewOrderDetailsActivity2.this,
							ImagePagerActivity.class);
					intent.putStringArrayListExtra("url",
							(ArrayList<String>) mlist);
					intent.putExtra("position", position);
					startActivity(intent);
					// Set while this activity is being left, so the flag is in place before its
					// next onResume runs.
					isEnth = true;
				}
			});
			return convertView;
		}

		/**
		 * Separate from the activity-level ViewHolder and holds only the single image view of a
		 * grid cell.
		 */
		class ViewHolder {
			ImageView img;
		}
	}
}
