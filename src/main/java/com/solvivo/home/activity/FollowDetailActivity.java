/*
 * Shows the follow-up history of one order. The order arrives in the intent as a GjUserDetail and
 * fills the header. FollowDetailAsyncTask fetches the OrderGenjinList message for that order and
 * parses the XML into the header state, the stage list gjlist and the entry list list. It then
 * switches among the loading, success, empty and error layouts. FollowDetailadapter draws each
 * entry with an image grid backed by FollowDetailGridAdapter, collapsed to three pictures until
 * expanded. The data reloads in onResume and on tapping the retry container, except right after
 * returning from the image pager, which the isEnth flag suppresses.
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solvivo.home.R;
import com.solvivo.jc.photopicker.ui.ImagePagerActivity;
import com.solvivo.home.entity.FollowDetailInfo;
import com.solvivo.home.entity.GenjinInfo;
import com.solvivo.home.entity.GenjinStateInfo;
import com.solvivo.home.entity.GjUserDetail;
import com.solvivo.home.net.AgentApi;
import com.solvivo.home.net.XmlParserManager;
import com.pelmetro.homecloud.utils.IntentUtils;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.home.utils.Utils;
import com.solvivo.home.utils.UtilsLog;
import com.solvivo.home.utils.analytics.Analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 点击状态进行跟进，查看跟进详情
 */
public class FollowDetailActivity extends BaseActivity {
	private TextView follow_name, follow_jieduan, follow_poupan, follow_lp, follow_jd;
	private Button follow_btn_lianxi, follow_btn_tianjia;
	private LinearLayout follow_detail_ll;
	private FollowDetailadapter followadapter;
	/**
	 * Entries drawn by FollowDetailadapter. The adapter reads this field on every call, so
	 * onPostExecute can replace the list object and only needs to notify.
	 */
	private List<GenjinInfo> list;
	/**
	 * Stages parsed from the genjinstage elements and handed to the add-follow-up screen. When
	 * this is null, the add button shows a toast instead of opening that screen.
	 */
	public List<GenjinStateInfo> gjlist;
	private GjUserDetail detail;
	private ListView lv;
	private ProgressBar rank_progress;
	private LinearLayout rank_ll_orderclick;
	private RelativeLayout rank_rl_orderContainer, rank_rl_constructionorder;
	/**
	 * Set when a picture is tapped to open the pager. The next onResume skips one reload and
	 * clears it, so returning from the pager keeps the loaded rows and their expansion state.
	 */
	private boolean isEnth;
	/**
	 * shigongstage holds the stage name returned by the add screen and wins over
	 * detail.orderstatename when the header is rebuilt. isintentuser comes from the last parsed
	 * response; "1" selects the intent-customer analytics label.
	 */
	private String shigongstage, isintentuser;
	/**
	 * Row positions whose grid shows every picture and hides the expand row. getView checks it
	 * because a recycled row would otherwise keep another row's state. It is cleared before each
	 * onResume reload, and entries may repeat.
	 */
	private List<Integer> positionlist = new ArrayList<Integer>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.follow_detail);
		setTitle("跟进详情");
		setLeft1("返回");
		initData();
		initListener();
		// Created after initData because getCount reads list, which initData allocates.
		followadapter = new FollowDetailadapter(FollowDetailActivity.this);
		lv.setAdapter(followadapter);
		// 去除listView分割线
		lv.setDivider(null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A reload runs unless the image pager was just closed; both branches leave isEnth false
		// for the next resume.
		if (!isEnth) {
			positionlist.clear();
			new FollowDetailAsyncTask().execute();
			isEnth = false;
		} else {
			isEnth = false;
		}
	}

	private void initListener() {
		rank_rl_orderContainer.setOnClickListener(this);
		follow_btn_lianxi.setOnClickListener(this);
		follow_btn_tianjia.setOnClickListener(this);
	}

	private void initData() {
		// The caller's order: its orderid keys the request, and its owner, estate and stage fields
		// fill the header.
		detail = (GjUserDetail) getIntent().getSerializableExtra("GjUserDetail");
		lv = (ListView) findViewById(R.id.follow_lv);
		follow_name = (TextView) findViewById(R.id.follow_name);
		follow_poupan = (TextView) findViewById(R.id.follow_poupan);
		follow_jieduan = (TextView) findViewById(R.id.follow_jieduan);
		follow_lp = (TextView) findViewById(R.id.follow_lp);
		follow_jd = (TextView) findViewById(R.id.follow_jd);
		follow_btn_lianxi = (Button) findViewById(R.id.follow_btn_lianxi);
		follow_btn_tianjia = (Button) findViewById(R.id.follow_btn_tianjia);
		follow_detail_ll = (LinearLayout) findViewById(R.id.follow_detail_ll);
		
		

		rank_rl_constructionorder = (RelativeLayout) findViewById(R.id.rank_rl_constructionorder);
		rank_rl_orderContainer = (RelativeLayout) findViewById(R.id.rank_rl_orderContainer);
		rank_ll_orderclick = (LinearLayout) findViewById(R.id.rank_ll_orderclick);
		rank_progress = (ProgressBar) findViewById(R.id.rank_progress);

		// Start empty so the adapter can report zero rows before the first response arrives.
		list = new ArrayList<GenjinInfo>();
		gjlist = new ArrayList<GenjinStateInfo>();
	}

	/**
	 * Shows only the progress spinner inside the status container, hiding the empty-record and
	 * retry views.
	 */
	private void setReloadView() {

		rank_rl_constructionorder.setVisibility(View.GONE);
		rank_ll_orderclick.setVisibility(View.GONE);

		rank_rl_orderContainer.setVisibility(View.VISIBLE);
		rank_progress.setVisibility(View.VISIBLE);

	}

	/**
	 * Loading state: the header and list are hidden, and the status container shows only the
	 * spinner.
	 */
	protected void onPageLoadBefore() {
		// 加载中隐藏布局
		follow_detail_ll.setVisibility(View.GONE);
		lv.setVisibility(View.GONE);
		rank_rl_constructionorder.setVisibility(View.GONE);
		rank_ll_orderclick.setVisibility(View.GONE);

		rank_progress.setVisibility(View.VISIBLE);
		rank_rl_orderContainer.setVisibility(View.VISIBLE);
	}

	/**
	 * Success state: the header and list are visible, and the whole status container is hidden.
	 */
	protected void onPageLoadSuccess() {
		follow_detail_ll.setVisibility(View.VISIBLE);
		lv.setVisibility(View.VISIBLE);
		rank_rl_constructionorder.setVisibility(View.GONE);
		rank_ll_orderclick.setVisibility(View.GONE);

		rank_rl_orderContainer.setVisibility(View.GONE);
		rank_progress.setVisibility(View.GONE);
	}

	/**
	 * Error state: content is hidden, and the container shows the tappable retry view without the
	 * spinner.
	 */
	protected void onPageLoadError() {
		//无网络时不显示布局
		follow_detail_ll.setVisibility(View.GONE);
		lv.setVisibility(View.GONE);
		rank_rl_constructionorder.setVisibility(View.GONE);

		rank_rl_orderContainer.setVisibility(View.VISIBLE);
		rank_ll_orderclick.setVisibility(View.VISIBLE);
		rank_progress.setVisibility(View.GONE);
	}

	/**
	 * Empty state: the header stays visible above the no-record view. Used when totalcount is zero
	 * or the entry list parses to null.
	 */
	protected void onPageLoadNull() {
		follow_detail_ll.setVisibility(View.VISIBLE);
		lv.setVisibility(View.GONE);
		rank_rl_constructionorder.setVisibility(View.VISIBLE);

		rank_rl_orderContainer.setVisibility(View.GONE);
		rank_ll_orderclick.setVisibility(View.GONE);
		rank_progress.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// The status container doubles as the retry target after a failed load.
		case R.id.rank_rl_orderContainer:
			new FollowDetailAsyncTask().execute();
			break;
		case R.id.follow_btn_lianxi:// 联系TA
			String ownerphone = detail.ownerphone;
			IntentUtils.dialPhone(mContext, ownerphone);
			// The label depends on isintentuser, which only a parsed response assigns.
			if (isintentuser.equals("1")) {
				Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version + "-意向跟进详情", "点击",
						"联系TA");
			} else {
				Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version + "-签约跟进详情", "点击",
						"联系TA");
			}
			break;
		case R.id.follow_btn_tianjia://添加跟进
			// gjlist starts as an empty list, so the toast branch is reached only when the parsed
			// stage list is null.
			if (gjlist != null) {
				Intent intent = new Intent(FollowDetailActivity.this,FollowAddGandSActivityNew.class);
				intent.putExtra("orderid", detail.orderid);
				intent.putExtra("isintentuser", detail.isintentuser);
				intent.putParcelableArrayListExtra("gjlist",(ArrayList) gjlist);
				// Request code 1; the reply is handled in onActivityResult.
				startActivityForResult(intent, 1);
			} else {
				Utils.toast(mContext, "已完工,无需添加");// 已完工就不能再往下进行了
			}
			
			if (isintentuser.equals("1")) {
				Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version + "-意向跟进详情", "点击",
						"添加跟进");
			} else {
				Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version + "-签约跟进详情", "点击",
						"添加跟进");
			}
			
			break;
		}
	}

	/**
	 * 接收添加跟进回传的跟进状态名称 ordergenstatename
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Dispatches on the result code, not the request code. Result code 1 carries the new stage
		// name; an empty name leaves the previous stage shown.
		switch (resultCode) {
		case 1:
			shigongstage = data.getStringExtra("ordergenstatename");
			if (!StringUtils.isNullOrEmpty(shigongstage)) {
				detail.orderstatename = shigongstage;// 更新头部阶段
			}
			follow_jieduan.setText(detail.orderstatename);// 更新头部阶段
			break;
		}
	}

	// 获取data
	class FollowDetailAsyncTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			onPageLoadBefore();
		}

		@Override
		protected String doInBackground(Void... params) {
			// Request parameters: the message name, the logged-in user's id and the order id.
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("messagename", "OrderGenjinList");
			map.put("gjSoufunid", mApp.getUserInfo().soufunid);
			map.put("orderid", detail.orderid);
			String data = null;
			try {
				// Any exception is swallowed and null is returned, which onPostExecute turns into
				// the error layout.
				data = AgentApi.getString(map);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return data;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (!StringUtils.isNullOrEmpty(result)) {
				String res = result;
				try {
					// Only the first root element is read. An empty result or a missing field
					// throws inside this try and ends in the error layout.
					FollowDetailInfo mResult = XmlParserManager.getBeanList(res, "root",
							FollowDetailInfo.class).get(0);
					String mCount = mResult.totalcount;

					follow_name.setText(detail.ownername);
					isintentuser = mResult.isintentuser;
					// Both customer kinds fill the header the same way; the flag is kept mainly
					// for the analytics labels.
					if (isintentuser.equals("1")) { // 意向客户 显示
						if (!StringUtils.isNullOrEmpty(detail.estatename)) {
							follow_lp.setText("装修楼盘：");
							follow_poupan.setText(detail.estatename);
						} else {
							follow_lp.setText("");
							follow_poupan.setText("");
						}
						// A stage returned by the add screen replaces the stage from the order
						// passed in.
						if (!StringUtils.isNullOrEmpty(shigongstage)) {
							follow_jd.setText("跟进状态：");
							follow_jieduan.setText(shigongstage);
						} else {
							follow_jd.setText("跟进状态：");
							follow_jieduan.setText(detail.orderstatename);
						}
					} else {
						if (!StringUtils.isNullOrEmpty(detail.estatename)) {
							follow_lp.setText("装修楼盘：");
							follow_poupan.setText(detail.estatename);
						} else {
							follow_lp.setText("");
							follow_poupan.setText("");
						}
						if (!StringUtils.isNullOrEmpty(shigongstage)) {
							follow_jd.setText("跟进状态：");
							follow_jieduan.setText(shigongstage);
						} else {
							follow_jd.setText("跟进状态：");
							follow_jieduan.setText(detail.orderstatename);
						}
					}
					gjlist = XmlParserManager.getBeanList(result, "genjinstage",
							GenjinStateInfo.class);
					// A non-numeric totalcount throws from parseInt and is reported through the
					// error layout.
					if (Integer.parseInt(mCount) > 0) {// 大于0 添加数据
						list = XmlParserManager.getBeanList(result, "genjin",
								GenjinInfo.class);
						if (list != null) {
							// The adapter reads the newly assigned list, so notifying is enough to
							// redraw.
							followadapter.notifyDataSetChanged();
							onPageLoadSuccess();
						} else {
							onPageLoadNull();
						}
					} else {
						onPageLoadNull();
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

	class FollowDetailadapter extends BaseAdapter {
		private Context context;
		private android.view.LayoutInflater inflater;

		public FollowDetailadapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(context);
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				// The row is inflated without a parent; its views are cached in a ViewHolder tag
				// for reuse.
				convertView = inflater.inflate(R.layout.follow_grid_item, null);
				holder = new ViewHolder();
				holder.follow_data = (TextView) convertView.findViewById(R.id.follow_data);
				holder.follow_time = (TextView) convertView.findViewById(R.id.follow_time);
				holder.follow_message = (TextView) convertView.findViewById(R.id.follow_message);
				holder.follow_from = (TextView) convertView.findViewById(R.id.follow_from);
				holder.follow_place = (TextView) convertView.findViewById(R.id.follow_place);
				holder.follow_grid = (GridView) convertView.findViewById(R.id.follow_grid);
				holder.tv_more = (TextView) convertView.findViewById(R.id.tv_more);
				
				holder.follow_detail_ll = (LinearLayout) convertView
				.findViewById(R.id.follow_detail_ll);
				holder.follow_where_ll = (LinearLayout) convertView
						.findViewById(R.id.follow_where_ll);
				holder.follow_from_ll = (LinearLayout) convertView
						.findViewById(R.id.follow_from_ll);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Reset first, because a recycled row may carry the hidden state of a previous
			// position.
			holder.follow_detail_ll.setVisibility(View.VISIBLE);
			String createtime = list.get(position).createtime;
			if (!StringUtils.isNullOrEmpty(createtime)) {
				// The substring spans the whole formatted string, so the full formatDate result is
				// shown.
				holder.follow_data.setText(StringUtils.formatDate(createtime).substring(0,
						StringUtils.formatDate(createtime).length()));
				
				UtilsLog.e("message", "createtime: 2019-05-05 " + createtime);
				
				// The time is the second space-separated token with any fraction removed; for
				// example, "<date> 14:30:12.347" shows "14:30:12". Without a space the time text
				// is empty.
				String[] strTimes = createtime.split(" "); 
				String strTime = "";
				if(strTimes.length > 1) {
					strTime = createtime.split(" ")[1];
				}
				if(!StringUtils.isNullOrEmpty(strTime) && strTime.contains(".")) {
					holder.follow_time.setText(strTime.substring(0, strTime.indexOf(".")));
				}else {
					holder.follow_time.setText(strTime);
				}
			}

			holder.follow_message.setText(list.get(position).content);
			String sendername = list.get(position).sendername;
			holder.follow_from_ll.setVisibility(View.VISIBLE);
			// With both type and name present, this shows "来自" + type + "  " + name + "发送". With
			// only the type, it shows "来自" + type. Otherwise it shows the name followed by "发送".
			if (!StringUtils.isNullOrEmpty(sendername)
					&& !StringUtils.isNullOrEmpty(list.get(position).sendertype)) {
				holder.follow_from.setText("来自" + list.get(position).sendertype + "  " + sendername
						+ "发送");
			} else if (StringUtils.isNullOrEmpty(sendername)
					&& !StringUtils.isNullOrEmpty(list.get(position).sendertype)) {
				if (!StringUtils.isNullOrEmpty(sendername)
						&& StringUtils.isNullOrEmpty(list.get(position).sendertype)) {
					holder.follow_from_ll.setVisibility(View.GONE);
				} else {
					holder.follow_from.setText("来自" + list.get(position).sendertype);
				}
			} else {
				holder.follow_from.setText(sendername + "发送");
			}
			String sendpostion = list.get(position).sendpostion;
			holder.follow_where_ll.setVisibility(View.VISIBLE);
			// The location row is hidden when no send position is given.
			if (!StringUtils.isNullOrEmpty(sendpostion)) {
				holder.follow_place.setText(sendpostion);
			} else {
				holder.follow_where_ll.setVisibility(View.GONE);
			}
			String pics = list.get(position).pics;
			final List<String> glist1 = new ArrayList<String>();
			final List<String> ulist = new ArrayList<String>();
			glist1.clear();
			ulist.clear();
			if (!StringUtils.isNullOrEmpty(pics)) { // 判读是否需要展开
				holder.follow_grid.setVisibility(View.VISIBLE);
				// The pics string is comma-separated, and only items starting with "http:" are
				// kept. For example, "http:a,https:b,http:c" gives glist1 = [http:a, http:c].
				String[] picArry = pics.split(",");
				for (int i = 0; i < picArry.length; i++) {
					ulist.add(picArry[i]);
				}
				if (ulist != null) { // 如果图片地址不是http: 开始的 则被过滤掉
					for (int i = 0; i < ulist.size(); i++) {
						if (ulist.get(i).startsWith("http:")) {
							glist1.add(ulist.get(i));
						}
					}
				}
				final List<String> glist2 = new ArrayList<String>();
				glist2.clear();
				final List<String> mlist = new ArrayList<String>();
				mlist.clear();
				// More than three pictures shows the first three plus the expand row. For example,
				// five URLs show three until tv_more is tapped, then all five.
				if (glist1.size() > 3) {
					for (int i = 0; i < 3; i++) {
						glist2.add(glist1.get(i));
					}
					holder.follow_detail_ll.setVisibility(View.VISIBLE);
				} else {
					for (int i = 0; i < glist1.size(); i++) {
						glist2.add(glist1.get(i));
					}
					// Three or fewer pictures are all shown, so the position is marked as already
					// fully expanded.
					positionlist.add(position);
					holder.follow_detail_ll.setVisibility(View.GONE);
				}
				mlist.addAll(glist2);
				// The grid adapter holds mlist by reference, so clearing and refilling mlist below
				// changes what the grid shows. glist1 is the full list given to the pager.
				final FollowDetailGridAdapter gridadapter = new FollowDetailGridAdapter(
						FollowDetailActivity.this, mlist, glist1);

				holder.follow_grid.setAdapter(gridadapter);
				final ViewHolder holder1 = holder;
				final FollowDetailGridAdapter gridadapte = gridadapter;
				// Expands in place and records the position so a later rebind of this row stays
				// expanded.
				holder.tv_more.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mlist.clear();
						mlist.addAll(glist1);
						gridadapte.notifyDataSetChanged();
						positionlist.add(position);
						holder1.follow_detail_ll.setVisibility(View.GONE);
					}
				});
				// 存入集合 再次加载时判断 进行重绘（不然重复利用 会显示全部图片）
				if (positionlist != null) {
					// A recorded position is redrawn with every picture, undoing the three-picture
					// prefix set just above.
					for (int i = 0; i < positionlist.size(); i++) {
						if (positionlist.get(i) == position) {
							holder.follow_detail_ll.setVisibility(View.GONE);
							mlist.clear();
							mlist.addAll(glist1);
							gridadapte.notifyDataSetChanged();
						}
					}
				}
			} else {
				holder.follow_grid.setVisibility(View.GONE);
				// With no pictures, the grid and the expand row are hidden, and the position is
				// marked so nothing is restored later.
				positionlist.add(position);
				holder.follow_detail_ll.setVisibility(View.GONE);
			}
			return convertView;
		}

		class ViewHolder {
			TextView follow_data, follow_time, follow_message, follow_from, follow_place, tv_more;
			GridView follow_grid;
			LinearLayout  follow_detail_ll;
			LinearLayout follow_where_ll, follow_from_ll;
		}
	}

	class FollowDetailGridAdapter extends BaseAdapter {
		private Context context;
		private List<String> mlist;
		private List<String> imglist;
		private LayoutInflater inflater;

		public FollowDetailGridAdapter(Context context, List<String> list) {
			this.context = context;
			this.mlist = list;
			inflater = LayoutInflater.from(context);
		}

		public FollowDetailGridAdapter(Context context, List<String> list, List<String> list2) {
			this.context = context;
			this.mlist = list;
			this.imglist = list2;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Counts the visible subset, either the first three pictures or all of them.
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.img_item, null);
				holder = new ViewHolder();
				holder.img = (ImageView) convertView.findViewById(R.id.gv_img);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// 加载图片
			ImageLoader.getInstance().displayImage(mlist.get(position), holder.img);
			holder.img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent1 = new Intent(FollowDetailActivity.this,
							ImagePagerActivity.class);
					// position indexes mlist, but mlist is always a prefix of imglist, so the same
					// index opens the tapped picture within the full list.
					intent1.putStringArrayListExtra("url", (ArrayList<String>) imglist);
					intent1.putExtra("position", position);
					startActivity(intent1);
					// Marks that the next onResume comes from the pager, so the data is not
					// reloaded.
					isEnth = true;
				}
			});
			return convertView;
		}

		class ViewHolder {
			ImageView img;
		}
	}

}
