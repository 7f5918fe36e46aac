/*
 * Shows one customer's details for an order id and the paged follow-up records for that order in a
 * single pull-to-refresh list. onCreate reads the order id and calls loadCustomerDetail. When that
 * succeeds, it creates the list adapter once and chains into loadFollowDetail, which adds a page
 * to followList and advances pageIndex. Pull-to-refresh, load-more and returning to the screen all
 * start this chain again, and the loading flag stops two follow requests from running at once.
 * FollowListAdapter reads currentTab, customerDetail and followDetail from the activity. It shows
 * a header row and a tab row, then either the follow rows or a single order row.
 */
package com.solvivo.jc.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.jc.entity.CustomerDetail;
import com.solvivo.jc.entity.FollowDetail;
import com.solvivo.jc.entity.FollowList;
import com.solvivo.jc.net.JsonParser;
import com.solvivo.jc.utils.Analytics;
import com.solvivo.app.doufang.utils.ImageLoader2;
import com.solvivo.jc.utils.LogUtils;
import com.solvivo.jc.utils.StringUtils;
import com.solvivo.jc.utils.ToastUtils2;
import com.pelmetro.homecloud.view.MyGridView;
import com.solvivo.jc.widget.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * 功能：客户明细页面 功能细节：展示客户的详细信息
 */
public class NonnativeDetailsActivity extends BaseActivity implements XListView.XListViewListener {

	/**
	 * These views are looked up by id through the ViewInject annotation. bindListeners uses them
	 * directly, so they must be bound before it runs from onCreate.
	 */
	@ViewInject(id = R.id.tv_back)
	private TextView backView;// 返回按钮
	@ViewInject(id = R.id.rl_title)
	private RelativeLayout titleLayout;// 头layout
	@ViewInject(id = R.id.rl_detail)
	private RelativeLayout detailLayout;// 头部信息明细layout
	@ViewInject(id = R.id.ll_select)
	private LinearLayout selectLayout;// 标签layout
	@ViewInject(id = R.id.btn_follow)
	private Button followButton;// 跟进按钮
	@ViewInject(id = R.id.btn_order)
	private Button orderButton;// 订单按钮
	@ViewInject(id = R.id.lv)
	private XListView listView;// 展示跟进信息的列表

	/**
	 * Created on the first successful customer-detail response and kept after that. Later reloads
	 * reuse the same instance.
	 */
	private FollowListAdapter adapter;// 跟进信息列表的适配器
	/**
	 * The adapter is given this same list object. The clear and addAll calls in loadFollowDetail
	 * therefore change what the adapter shows, so the field must never be given a new list.
	 */
	private ArrayList<FollowList> followList = new ArrayList<FollowList>();// 保存跟进信息列表的集合

	/**
	 * The total follow count reported by the server. onLoadMore compares followList.size() with it
	 * to decide whether another page exists, and loadFollowDetail uses it to accept or ignore
	 * later pages.
	 */
	private int followCount;// 客户跟进总量
	private String orderId;// 订单id
	/**
	 * The next page to request, starting at 1. It goes up by one after each accepted page and is
	 * set back to 1 by onRefresh and onResume. For example, after pages 1 and 2 have been added it
	 * is 3.
	 */
	private int pageIndex = 1;// 当前加载的页数
	private int pageSize = 10;// 每页条数
	/**
	 * Follow rows whose followstateid equals either of these two ids show the category and status
	 * strip in getView.
	 */
	private static final int FOLLOW_STATE_ONE = 100010;// 跟踪反馈的另一个状态id
	private static final int FOLLOW_STATE_TWO = 110010;// 跟踪反馈的另一个状态id
	/**
	 * Changed only by the header row's team click: 2 becomes 1 and the team box is shown; 1
	 * becomes 2 and it is hidden. Any other value makes the click do nothing.
	 */
	private int teamState = 2;// 团队展示box显示状态（2为隐藏1为显示）

	/**
	 * 1 is the follow tab and 2 is the order tab. The adapter's row count and row types depend on
	 * it, and onRefresh and onLoadMore do nothing unless it is 1.
	 */
	private int currentTab = 1;// 跟进状态，默认为跟进详情
	private CustomerDetail customerDetail;// 客户详细信息
	private FollowDetail followDetail;// 跟进信息明细

	/**
	 * Stays true until the first follow-detail response arrives. It decides whether a request
	 * shows the full-page loading and retry views or only toasts, and whether onResume reloads.
	 */
	private boolean firstLoad = true;// 第一次加载
	/**
	 * Set to false while a follow request is running and back to true when it succeeds or fails.
	 * onRefresh and onLoadMore check it so that requests do not overlap.
	 */
	private boolean loading = true;// 列表是否可以加载

	/**
	 * Replaced each time a follow row with pictures is bound, so it only holds the grid adapter of
	 * the last such row.
	 */
	private ImageAdapter imageAdapter;// 图片适配器

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.layout_nonnativedetails);
		closeTitle();
		setLoadPage(titleLayout);
		// Sent as the "orderid" parameter of both requests. If the extra is missing, the value is
		// null and is still put into the parameter map.
		orderId = getIntent().getStringExtra("orderId");// 获取要加载订单的id
		LogUtils.info("tag", "orderid" + orderId);
		// Listeners and the selector are set before the first request, so pull gestures and clicks
		// are already wired when data arrives.
		bindListeners();
		setListSelector();
		loadCustomerDetail();// 加载客户详情

	}

	/**
	 * 自定义listview的item点击效果
	 * */
	private void setListSelector() {
		listView.setSelector(R.drawable.list_selector);
	}

	@Override
	protected void onResume() {
		// onResume also runs right after onCreate, when firstLoad is still true, so only later
		// returns to this screen reload. The same is true if no follow response has ever arrived.
		super.onResume();
		// 非首次进入时延迟一秒重新请求
		if (!firstLoad) {
			// pageIndex is reset now, so the reload chain asks for page 1 and the follow response
			// then clears the list before adding rows.
			pageIndex = 1;// 页数标记为1
			new Thread(new Runnable() {
				public void run() {
					try {
						// Waits one second off the main thread, then posts message 1 so the
						// handler starts loadCustomerDetail on the main thread.
						Thread.sleep(1000);
						Message msg = handler.obtainMessage();
						msg.what = 1;
						handler.sendMessage(msg);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

			}).start();
		}
	}

	/**
	 * Created during construction with no arguments, so it runs on the main thread's looper.
	 * Message 1 reloads customer detail, which then loads follow page 1. Message 2 loads the
	 * follow page at the current pageIndex.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				loadCustomerDetail();
				break;
			case 2:
				loadFollowDetail();
				break;
			}
		}
	};

	/**
	 * 绑定监听
	 * */
	private void bindListeners() {
		// The activity itself handles clicks through onClick and pull gestures through onRefresh
		// and onLoadMore.
		followButton.setOnClickListener(this);
		orderButton.setOnClickListener(this);
		backView.setOnClickListener(this);
		listView.setXListViewListener(this);
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(true);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// The follow and order buttons switch tabs. Each one sets currentTab, swaps the pressed
		// and unpressed look, leaves only the other button clickable, enables pull gestures only
		// on the follow tab, and notifies the adapter so that the row count and types are
		// recalculated. The tab-row buttons inside FollowListAdapter.getView do the same thing, so
		// a change to tab switching must be made in both places.
		switch (v.getId()) {
		case R.id.tv_back:
			finish();
			break;
		case R.id.btn_follow:// 跟进详情点击
			Analytics.EventTracker.trackEvent(LogUtils.eventCategory + "-" + LogUtils.appVersion + "-客户详情", "点击", "跟进详情");
			currentTab = 1;
			followButton.setBackgroundResource(R.drawable.zcmxleftpress);
			orderButton.setBackgroundResource(R.drawable.zcmxrightunpress);
			followButton.setTextColor(getResources().getColor(R.color.white_01));
			orderButton.setTextColor(getResources().getColor(R.color.blue123));
			orderButton.setClickable(true);
			followButton.setClickable(false);
			listView.setPullRefreshEnable(true);
			listView.setPullLoadEnable(true);
			adapter.notifyDataSetChanged();
			break;
		case R.id.btn_order:// 订单详情点击
			Analytics.EventTracker.trackEvent(LogUtils.eventCategory + "-" + LogUtils.appVersion + "-客户详情", "点击", "订单详情");
			currentTab = 2;
			orderButton.setBackgroundResource(R.drawable.zcmxrightpress);
			followButton.setBackgroundResource(R.drawable.zcmxleftunpress);
			orderButton.setTextColor(getResources().getColor(R.color.white_01));
			followButton.setTextColor(getResources().getColor(R.color.blue123));
			orderButton.setClickable(false);
			followButton.setClickable(true);
			listView.setPullRefreshEnable(false);
			listView.setPullLoadEnable(false);
			adapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}

	/**
	 * 功能：加载客户详细信息 功能细节：加载客户详细信息
	 */
	private void loadCustomerDetail() {
		// 请求参数
		HashMap<String, String> parameter = new HashMap<String, String>();
		parameter.put("orderid", orderId);
		// Requests the customer detail for orderId. The callback methods run on the thread used to
		// update views.
		mHttpApi.request(paramFactory("v3.7", true, "ChangeCustomerDetail", parameter, true), new AjaxCallBack<Object>() {

			@Override
			public void onStart() {
				super.onStart();
				// The full-page loading view appears only on the first load. A reload from
				// onResume leaves the current content on screen.
				if (firstLoad) {
					loadStart();
				}
			}

			@Override
			public void onSuccess(Object o) {
				onSuccessString((String) o);
			}

			public void onSuccessString(String t) {
				super.onSuccess(t);
				LogUtils.info("tag", "得到的结果" + t);

				// Stored in the field, where the adapter's header and order rows read it the next
				// time they are bound.
				customerDetail = JsonParser.parse(t, CustomerDetail.class);

				// There are three outcomes. A null parse shows the retry view. A server failure
				// (issuccess not 1) shows the server's message and closes the screen. Success
				// makes sure the adapter exists and then loads follow page pageIndex.
				if (customerDetail != null) {
					if (customerDetail.issuccess == 1) {
						// The adapter is set only once. On a reload the list keeps its old rows
						// until the follow response replaces them.
						if (adapter == null) {
							adapter = new FollowListAdapter(mContext, followList);
							listView.setAdapter(adapter);
						}

						loadFollowDetail();
					}else{
						ToastUtils2.showToast(mContext, customerDetail.errormessage);
						finish();
					}
				} else {
					loadFailure(new View.OnClickListener() {
						public void onClick(View v) {
							loadCustomerDetail();// 再次请求
						}
					});
				}
			};

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// On first entry, a network failure shows a toast and the retry view, which starts
				// again here. After that, it only shows a shorter toast.
				if (firstLoad) {
					ToastUtils2.showToast(mContext, "网络连接异常，请检查网络设置再尝试！");
					loadFailure(new View.OnClickListener() {
						public void onClick(View v) {
							loadCustomerDetail();// 再次请求
						}
					});
				} else {
					ToastUtils2.showToast(mContext, "网络连接异常！");
				}
			}
		}, true);
	}

	/**
	 * 功能：加载跟进信息明细 功能细节：加载跟进信息明细
	 */
	private void loadFollowDetail() {
		// Cleared here before the request goes out, and set back in both onSuccessString and
		// onFailure.
		loading = false;
		HashMap<String, String> parameter = new HashMap<String, String>();
		parameter.put("orderid", orderId);
		LogUtils.debug("detail", orderId);
		// Page and page size are sent as decimal strings, for example "2" and "10".
		parameter.put("Page", pageIndex + "");// 页数
		parameter.put("PageSize", pageSize + "");// 页容量

		mHttpApi.request(paramFactory("v3.7", true, "ChangeFollowDetail", parameter, true), new AjaxCallBack<Object>() {

			@Override
			public void onSuccess(Object o) {
				onSuccessString((String) o);
			}

			public void onSuccessString(String t) {
				super.onSuccess(t);
				// The loading view is closed and firstLoad is cleared for any response body, even
				// one that does not parse or reports a failure.
				loadSuccess();
				firstLoad = false;
				followDetail = JsonParser.parse(t, FollowDetail.class);

				if (followDetail != null) {
					if (followDetail.issuccess == 1) {
						followCount = followDetail.count;// 保存跟进的总量

						// Page 1 is always accepted and replaces the list. Later pages are added
						// only while the list is shorter than the total. Example with count 25 and
						// page size 10: page 1 gives 10 rows and pageIndex 2; page 2 gives 20 rows
						// and pageIndex 3; page 3 gives 25 rows and pageIndex 4. After that
						// onLoadMore stops asking.
						if (pageIndex == 1 || followList.size() < followCount) {
							if (pageIndex == 1) {
								followList.clear();
							}
							followList.addAll(followDetail.followlist);
							adapter.notifyDataSetChanged();
							pageIndex++;
						}
					} else {
						ToastUtils2.showToast(mContext, followDetail.errormessage);
					}
				}
				// The flag is set back and both list indicators are stopped, even when the
				// response was rejected or did not parse.
				loading = true;
				stopListLoading();
			};

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// Before the first follow response on entry, a failure replaces the page with a
				// retry view that restarts from the customer detail. Later failures only mark the
				// list footer as failed.
				if (firstLoad) {
					loadFailure(new View.OnClickListener() {
						public void onClick(View v) {
							loadCustomerDetail();// 再次请求
						}
					});
				} else {
					listView.setLoadMoreFailed();
					ToastUtils2.showToast(mContext, "网络连接异常！");
				}
				// Set back so that a refresh or load-more can try again.
				loading = true;
			}
		}, true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onRefresh() {
		// Works only on the follow tab. The refresh header is closed at once when the network is
		// up. If a follow request is already running, the gesture is dropped.
		if (currentTab == 1) {
			if (ToastUtils2.isNetworkAvailable(mContext)) {
				listView.stopRefresh();
				if (loading) {
					// Only the follow list is reloaded from page 1. The customer header keeps its
					// earlier data.
					pageIndex = 1;
					loadFollowDetail();
				}
			} else {
				listView.stopRefresh();
				ToastUtils2.showToast(mContext, "网络连接异常！");
			}
		}
	}

	@Override
	public void onLoadMore() {
		// Works only on the follow tab. Fewer rows than the total means the next page is
		// requested, unless a request is already running; in that case the footer stays until that
		// request ends. For example, with 20 of 25 rows loaded it asks for page 3, and with 25 of
		// 25 it stops the footer.
		if (currentTab == 1) {
			if (ToastUtils2.isNetworkAvailable(mContext)) {
				if (followList.size() < followCount) {
					if (loading)
						loadFollowDetail();
				} else {
					listView.stopLoadMore();
					// When the total is 0, the footer stops without the "all loaded" toast.
					if (followCount != 0)
						ToastUtils2.showToastWithDuration(mContext, "已加载完", 0);
				}
			} else {
				// With no network the footer is set to its failed state, so the user can pull
				// again.
				listView.setLoadMoreFailed();
				ToastUtils2.showToast(mContext, "网络连接异常！");
			}
		}
	}

	/**
	 * Closes both the pull-down header and the load-more footer. It runs after every follow
	 * response.
	 */
	private void stopListLoading() {
		listView.stopRefresh();
		listView.stopLoadMore();
	}

	/**
	 * Fills one follow row's picture grid from its list of URLs. It shows at most four cells, and
	 * the fourth cell has a button showing the total count when there are more than four.
	 */
	public class ImageAdapter extends BaseAdapter {

		String[] urls = null;
		private LayoutInflater inflater;

		public ImageAdapter(Context context, String[] values) {
			urls = values;
			inflater = LayoutInflater.from(context);

		}

		/**
		 * For example, 7 URLs give 4 cells and 3 URLs give 3.
		 */
		@Override
		public int getCount() {
			// 最多显示4张
			return urls.length <= 4 ? urls.length : 4;
		}

		@Override
		public Object getItem(int position) {
			// Returns null for every position.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ImageHolder holder;

			// New cells are inflated and their views cached in a tag. Reused cells get their
			// holder back from the tag.
			if (convertView == null) {
				holder = new ImageHolder();
				convertView = inflater.inflate(R.layout.img_item, null);
				holder.imageView = (ImageView) convertView.findViewById(R.id.gv_img);
				holder.moreButton = (Button) convertView.findViewById(R.id.btn_more);
				convertView.setTag(holder);
			} else {
				holder = (ImageHolder) convertView.getTag();
			}
			String url = urls[position];
			// Empty entries do not request an image. Others are passed through
			// StringUtils.getResizedImageUrl with 100, 100, true before loading.
			if (!StringUtils.isNullOrEmpty(url)) {
				ImageLoader2.getInstance().displayImage(mContext, StringUtils.getResizedImageUrl(url, 100, 100, true), holder.imageView);
			}
			// Cells 0 to 2 never show the button. Cell 3 shows it only when there are more than
			// four URLs, with the full count as its text. For example, 7 URLs show "7"; exactly 4
			// URLs hide it.
			if (position < 3) {
				holder.moreButton.setVisibility(View.GONE);
			} else {
				if (urls.length > 4) {
					holder.moreButton.setVisibility(View.VISIBLE);
					holder.moreButton.setText(urls.length + "");
				} else {
					holder.moreButton.setVisibility(View.GONE);
				}
			}

			return convertView;
		}

		/**
		 * Caches the image and button of one grid cell.
		 */
		public class ImageHolder {
			ImageView imageView;
			Button moreButton;
		}
	}

	/**
	 * Row layout: 0 is the customer header and 1 is the tab row. On the follow tab, each follow
	 * entry follows from position 2. On the order tab, position 2 is the single order row.
	 */
	public class FollowListAdapter extends BaseAdapter {

		/**
		 * Set to the activity's followList in the constructor, so the activity's changes show up
		 * here after notifyDataSetChanged.
		 */
		List<FollowList> follows = new ArrayList<FollowList>();

		private Context context;
		private LayoutInflater inflater;

		public FollowListAdapter(Context context, List<FollowList> values) {
			this.context = context;
			this.follows = values;
			inflater = LayoutInflater.from(context);

		}

		/**
		 * ListView requires view types from 0 to getViewTypeCount() - 1. These four values are 0
		 * to 3.
		 */
		final int TYPE_HEAD = 0;
		final int TYPE_ORDER = 1;
		final int TYPE_ITEM = 2;
		final int TYPE_SELECT = 3;

		/**
		 * These are shared across the adapter and reassigned on every getView, so each one refers
		 * to the row of that type bound most recently. The click listeners set in getView read
		 * these fields when clicked.
		 */
		FollowHolder followHolder = null;
		HeadHolder headHolder = null;
		OrderHolder orderHolder = null;
		SelectHolder selectHolder = null;

		/**
		 * On the follow tab, 10 entries give 12 rows. On the order tab the count is always 3.
		 */
		@Override
		public int getCount() {
			// 跟进页：头部 + 标签 + 跟进列表；订单页：头部 + 标签 + 订单
			return currentTab == 1 ? follows.size() + 2 : 3;
		}

		@Override
		public Object getItem(int position) {
			// Positions 0 and 1 are the header and tab rows and have no data item. Later positions
			// step back two to index follows.
			return position == 0 || position == 1 ? null : follows.get(position - 2);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		// render different layout by branch with type
		@Override
		public int getItemViewType(int position) {

			// Every branch overwrites the starting value. Position 2 is the order row only on tab
			// 2, and tab 2 never has more than three rows, so higher positions are always follow
			// rows.
			int type = 1;
			if (position == 0) {
				type = TYPE_HEAD;
			} else if (position == 1) {
				type = TYPE_SELECT;
			} else if (position == 2) {
				if (currentTab != 2) {
					type = TYPE_ITEM;
				} else {
					type = TYPE_ORDER;
				}
			} else {
				type = TYPE_ITEM;
			}
			return type;
		}

		@Override
		public int getViewTypeCount() {
			return 4;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// The type decides both the layout to inflate and the holder to cast.
			final int type = getItemViewType(position);

			if (convertView == null) {
				inflater = LayoutInflater.from(context);
				switch (type) {
				case TYPE_HEAD:
					convertView = inflater.inflate(R.layout.customerdetails_head, parent, false);
					headHolder = new HeadHolder();
					headHolder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
					headHolder.tvFrom = (TextView) convertView.findViewById(R.id.tv_from);
					headHolder.tvSite = (TextView) convertView.findViewById(R.id.tv_site);
					headHolder.tvNode = (TextView) convertView.findViewById(R.id.tv_node);
					headHolder.tvGjType = (TextView) convertView.findViewById(R.id.tv_gjtype);
					headHolder.tvGj = (TextView) convertView.findViewById(R.id.tv_gj);
					headHolder.tvGjName = (TextView) convertView.findViewById(R.id.tv_gjname);
					headHolder.tvSjType = (TextView) convertView.findViewById(R.id.tv_sjtype);
					headHolder.tvSj = (TextView) convertView.findViewById(R.id.tv_sj);
					headHolder.tvSjName = (TextView) convertView.findViewById(R.id.tv_sjname);
					headHolder.tvGzType = (TextView) convertView.findViewById(R.id.tv_gztype);
					headHolder.tvGz = (TextView) convertView.findViewById(R.id.tv_gz);
					headHolder.tvGzName = (TextView) convertView.findViewById(R.id.tv_gzname);
					headHolder.tvJlType = (TextView) convertView.findViewById(R.id.tv_jltype);
					headHolder.tvJl = (TextView) convertView.findViewById(R.id.tv_jl);
					headHolder.tvJlName = (TextView) convertView.findViewById(R.id.tv_jlname);
					headHolder.tvZcType = (TextView) convertView.findViewById(R.id.tv_zctype);
					headHolder.tvZc = (TextView) convertView.findViewById(R.id.tv_zc);
					headHolder.tvZcName = (TextView) convertView.findViewById(R.id.tv_zcname);

					headHolder.llGj = (LinearLayout) convertView.findViewById(R.id.ll_gj);
					headHolder.llSj = (LinearLayout) convertView.findViewById(R.id.ll_sj);
					headHolder.llGz = (LinearLayout) convertView.findViewById(R.id.ll_gz);
					headHolder.llJl = (LinearLayout) convertView.findViewById(R.id.ll_jl);
					headHolder.llZc = (LinearLayout) convertView.findViewById(R.id.ll_zc);
					headHolder.ivArrow = (ImageView) convertView.findViewById(R.id.iv_arrow);
					headHolder.rlTeam = (RelativeLayout) convertView.findViewById(R.id.rl_team);
					headHolder.llTeams = (LinearLayout) convertView.findViewById(R.id.ll_teams);
					headHolder.tvHttime = (TextView) convertView.findViewById(R.id.tv_httime);
					headHolder.tvSatisfaction = (TextView) convertView.findViewById(R.id.tv_satisfaction);
					headHolder.tvFlowerNumber = (TextView) convertView.findViewById(R.id.tv_flower_number);
					headHolder.tvEggNumber = (TextView) convertView.findViewById(R.id.tv_egg_number);
					headHolder.ivIfDownApp = (ImageView) convertView.findViewById(R.id.iv_if_downapp);
					convertView.setTag(headHolder);
					break;
				case TYPE_ORDER:
					convertView = inflater.inflate(R.layout.customerdetails_order, parent, false);
					orderHolder = new OrderHolder();
					orderHolder.totalText = (TextView) convertView.findViewById(R.id.tv_total);
					orderHolder.paidText = (TextView) convertView.findViewById(R.id.tv_pay);
					orderHolder.unpaidText = (TextView) convertView.findViewById(R.id.tv_nopay);
					orderHolder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
					orderHolder.stateText = (TextView) convertView.findViewById(R.id.tv_state);
					orderHolder.bagText = (TextView) convertView.findViewById(R.id.tv_bag);
					orderHolder.payStateText = (TextView) convertView.findViewById(R.id.tv_paystate);
					orderHolder.paidProportionText = (TextView) convertView.findViewById(R.id.tv_paidproportion);
					convertView.setTag(orderHolder);
					break;
				case TYPE_ITEM:
					followHolder = new FollowHolder();
					convertView = inflater.inflate(R.layout.customerdetails_item, parent, false);
					followHolder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
					followHolder.tvIdentity = (TextView) convertView.findViewById(R.id.tv_sf);
					followHolder.tvState = (TextView) convertView.findViewById(R.id.tv_state);
					followHolder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
					followHolder.tvZanCount = (TextView) convertView.findViewById(R.id.tv_zancount);
					followHolder.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
					followHolder.tvMsgCount = (TextView) convertView.findViewById(R.id.tv_msgcount);
					followHolder.llItem = (LinearLayout) convertView.findViewById(R.id.ll_item);
					followHolder.llZan = (LinearLayout) convertView.findViewById(R.id.ll_zan);
					followHolder.ivZan = (ImageView) convertView.findViewById(R.id.iv_zan);
					followHolder.ivMsg = (ImageView) convertView.findViewById(R.id.iv_msg);
					followHolder.ivDot = (ImageView) convertView.findViewById(R.id.iv_dot);
					followHolder.gvPics = (MyGridView) convertView.findViewById(R.id.gv);
					followHolder.tvSiteText = (TextView) convertView.findViewById(R.id.tv_site);
					followHolder.divider = convertView.findViewById(R.id.view);
					followHolder.ivSite = (ImageView) convertView.findViewById(R.id.iv_site);
					followHolder.ivEvaluateLabel = (ImageView) convertView.findViewById(R.id.iv_evaluate_label);
					followHolder.rlCategoryStatus = (RelativeLayout) convertView
							.findViewById(R.id.rl_category_status);
					followHolder.tvCategory = (TextView) convertView.findViewById(R.id.tv_category);
					followHolder.tvStatus = (TextView) convertView.findViewById(R.id.tv_status);

					// The grid cannot take focus or clicks, so touches on the pictures go to the
					// list row.
					followHolder.gvPics.setFocusable(false);
					followHolder.gvPics.setPressed(false);
					followHolder.gvPics.setEnabled(false);
					followHolder.gvPics.setClickable(false);
					convertView.setTag(followHolder);
					break;
				case TYPE_SELECT:
					selectHolder = new SelectHolder();
					convertView = inflater.inflate(R.layout.customerdetails_select, parent, false);
					selectHolder.followButton = (Button) convertView.findViewById(R.id.btn_follow);
					selectHolder.orderButton = (Button) convertView.findViewById(R.id.btn_order);
					convertView.setTag(selectHolder);
					break;
				}

			} else {
				// ListView only passes a recycled view of the same view type, so casting the tag
				// according to type is consistent with how it was stored.
				switch (type) {
				case TYPE_HEAD:
					headHolder = (HeadHolder) convertView.getTag();
					break;
				case TYPE_ORDER:
					orderHolder = (OrderHolder) convertView.getTag();
					break;
				case TYPE_ITEM:
					followHolder = (FollowHolder) convertView.getTag();
					break;
				case TYPE_SELECT:
					selectHolder = (SelectHolder) convertView.getTag();
					break;
				}
			}

			switch (type) {
			case TYPE_HEAD:

				// If customerDetail is null, the header keeps whatever an inflated or reused view
				// already shows. Site text is the estate name and room number, then " | ", then
				// the area or the no-area text when area is 0.0. For example, area 89.5 shows
				// "89.5㎡". Without an estate name, the no-estate text takes their place.
				if (customerDetail != null) {
					headHolder.tvName.setText(customerDetail.ownername);
					headHolder.tvFrom.setText(StringUtils.isNullOrEmpty(customerDetail.usersource) ? ""
							: "来源：" + customerDetail.usersource);
					headHolder.tvSite
							.setText(!StringUtils.isNullOrEmpty(customerDetail.estatename) ? customerDetail.estatename
									+ customerDetail.roomno
									+ " | "
									+ (customerDetail.area == 0.0 ? "面积暂无" : customerDetail.area + "㎡")
									: "楼盘暂无" + " | "
											+ (customerDetail.area == 0.0 ? "面积暂无" : customerDetail.area + "㎡"));
					headHolder.tvNode.setText(customerDetail.shigongstatename);
					headHolder.tvGj.setText(customerDetail.gjteamname);
					headHolder.tvSj.setText(customerDetail.desteamname);
					headHolder.tvGz.setText(customerDetail.gzteamname);
					headHolder.tvJl.setText(customerDetail.jlteamname);
					headHolder.tvZc.setText(customerDetail.zcteamname);

					headHolder.tvGjType.setText(customerDetail.gjfunctionname);
					headHolder.tvSjType.setText(customerDetail.desfunctionname);
					headHolder.tvGzType.setText(customerDetail.gzfunctionname);
					headHolder.tvJlType.setText(customerDetail.jlfunctionname);
					headHolder.tvZcType.setText(customerDetail.zcfunctionname);
					headHolder.tvSatisfaction.setText(customerDetail.SatisfiedPercent);
					headHolder.tvFlowerNumber.setText(customerDetail.FlowersCount + "");
					headHolder.tvEggNumber.setText(customerDetail.EggCount + "");

					// Each team member row is shown only when that role's real name is not empty,
					// and hidden otherwise.
					if (!StringUtils.isNullOrEmpty(customerDetail.gjrealname)) {
						headHolder.llGj.setVisibility(View.VISIBLE);
						headHolder.tvGjName
								.setText(!StringUtils.isNullOrEmpty(customerDetail.gjrealname) ? customerDetail.gjrealname
										: customerDetail.gjsoufunname);
					} else {
						headHolder.llGj.setVisibility(View.GONE);
					}

					if (!StringUtils.isNullOrEmpty(customerDetail.desrealname)) {
						headHolder.llSj.setVisibility(View.VISIBLE);
						headHolder.tvSjName
								.setText(!StringUtils.isNullOrEmpty(customerDetail.desrealname) ? customerDetail.desrealname
										: customerDetail.dessoufunname);
					} else {
						headHolder.llSj.setVisibility(View.GONE);
					}

					if (!StringUtils.isNullOrEmpty(customerDetail.gzrealname)) {
						headHolder.llGz.setVisibility(View.VISIBLE);
						headHolder.tvGzName
								.setText(!StringUtils.isNullOrEmpty(customerDetail.gzrealname) ? customerDetail.gzrealname
										: customerDetail.gzsoufunname);
					} else {
						headHolder.llGz.setVisibility(View.GONE);
					}

					if (!StringUtils.isNullOrEmpty(customerDetail.jlrealname)) {
						headHolder.llJl.setVisibility(View.VISIBLE);
						headHolder.tvJlName
								.setText(!StringUtils.isNullOrEmpty(customerDetail.jlrealname) ? customerDetail.jlrealname
										: customerDetail.jlsoufunname);
					} else {
						headHolder.llJl.setVisibility(View.GONE);
					}

					if (!StringUtils.isNullOrEmpty(customerDetail.zcrealname)) {
						headHolder.llZc.setVisibility(View.VISIBLE);
						headHolder.tvZcName.setText(customerDetail.zcrealname);
					} else {
						headHolder.llZc.setVisibility(View.GONE);
					}

					// An empty project time shows a placeholder instead.
					if (!StringUtils.isNullOrEmpty(customerDetail.projecttime)) {
						headHolder.tvHttime.setText(customerDetail.projecttime);
					} else {
						headHolder.tvHttime.setText("暂无");
					}

					// 隐藏下载app标识
					headHolder.ivIfDownApp.setVisibility(View.GONE);

				}

				// Set again on every bind. It reads headHolder when clicked, and teamState flips
				// between hidden (2) and shown (1) together with the arrow image.
				headHolder.rlTeam.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (teamState == 1) {
							headHolder.llTeams.setVisibility(View.GONE);
							headHolder.ivArrow.setBackgroundResource(R.drawable.down_image);
							teamState = 2;
						} else if (teamState == 2) {
							headHolder.llTeams.setVisibility(View.VISIBLE);
							headHolder.ivArrow.setBackgroundResource(R.drawable.up_image);
							teamState = 1;
						}
					}
				});
				break;
			case TYPE_ORDER:
				if (customerDetail != null) {
					// Each amount is turned into a string and formatted by
					// StringUtils.formatAmount. The paid proportion is wrapped in parentheses, for
					// example "30%" becomes "(30%)", and an empty value shows nothing.
					orderHolder.totalText.setText(StringUtils.formatAmount(customerDetail.orderamount + ""));
					orderHolder.paidText.setText(StringUtils.formatAmount(customerDetail.paidamount + ""));
					orderHolder.unpaidText.setText(StringUtils.formatAmount(customerDetail.unpayamont + ""));
					orderHolder.bagText.setText(StringUtils.formatAmount(customerDetail.curpayamount + ""));
					orderHolder.paidProportionText
							.setText(!StringUtils.isNullOrEmpty(customerDetail.paidproportion) ? "("
									+ customerDetail.paidproportion + ")" : "");

					// A current-pay time that is empty, or starts with the prefix tested here,
					// hides the time view. Any other value is shown unchanged.
					if (!StringUtils.isNullOrEmpty(customerDetail.curpaytime)) {
						if (customerDetail.curpaytime.startsWith("1900")) {
							orderHolder.timeText.setVisibility(View.GONE);
						} else {
							orderHolder.timeText.setVisibility(View.VISIBLE);
							orderHolder.timeText.setText(customerDetail.curpaytime);
						}
					} else {
						orderHolder.timeText.setVisibility(View.GONE);
					}

					orderHolder.stateText.setText(customerDetail.curpaystatename);
					orderHolder.payStateText.setText(customerDetail.curpaychargetypename);
				}
				break;
			case TYPE_ITEM:
				// Position 2 is the first follow entry, so its divider is hidden and the list has
				// no line above the first record.
				final FollowList detail = follows.get(position - 2);
				// 加载跟进信息
				if (detail != null) {
					if (position == 2) {
						followHolder.divider.setVisibility(View.INVISIBLE);
					} else {
						followHolder.divider.setVisibility(View.VISIBLE);
					}
					if (followDetail != null) {
						// The total count appears in the label of both the most recently bound
						// tab-row button and the activity's followButton, for example "(25)" after
						// the label.
						selectHolder.followButton.setText("跟进详情(" + followDetail.count + ")");
						followButton.setText("跟进详情(" + followDetail.count + ")");

					}
					// 身份信息
					followHolder.tvIdentity.setText(detail.operidentityname);
					// Falls back to opername when the real name is empty.
					followHolder.tvName.setText(!StringUtils.isNullOrEmpty(detail.operrealname) ? detail.operrealname
							: detail.opername);
					// 状态
					followHolder.tvState.setText(detail.followstatename);
					// isred equal to 1 chooses the highlighted state background. The dot image is
					// the same in both cases.
					if (1 == detail.isred) {
						followHolder.tvState.setBackgroundResource(R.drawable.state_true);
						followHolder.ivDot.setBackgroundResource(R.drawable.state_dian_true);
					} else {
						followHolder.ivDot.setBackgroundResource(R.drawable.state_dian_true);
						followHolder.tvState.setBackgroundResource(R.drawable.state_false);
					}
					// 跟进时间
					followHolder.tvTime.setText(detail.createtime.substring(2,
							detail.createtime.length() - 3));
					// 跟进内容
					followHolder.tvContent.setText(detail.content.replace("|", "\n"));
					// item设置背景
					followHolder.llItem.setBackgroundResource(R.drawable.list_selector);
					// 点赞数
					followHolder.tvZanCount.setText(detail.goodnum + "");
					// 评论数
					followHolder.tvMsgCount.setText(detail.commentnum + "");
					// 设置评价标签
					if (detail.FreshFlowers == 0) {
						followHolder.ivEvaluateLabel.setVisibility(View.GONE);
					} else {
						followHolder.ivEvaluateLabel.setVisibility(View.VISIBLE);
						if (1 == detail.FreshFlowers)
							followHolder.ivEvaluateLabel.setBackgroundResource(R.drawable.flower);
						else
							followHolder.ivEvaluateLabel.setBackgroundResource(R.drawable.rotten_egg);
					}

					// 地址
					if (!StringUtils.isNullOrEmpty(detail.postion)) {
						followHolder.ivSite.setVisibility(View.VISIBLE);
						followHolder.tvSiteText.setText(detail.postion);
					} else {
						followHolder.ivSite.setVisibility(View.GONE);
						followHolder.tvSiteText.setText(detail.postion);
					}

					// 点赞图片默认为未点赞
					followHolder.ivZan.setBackgroundResource(R.drawable.zan_unpressed);

					// 图片展示
					if (!StringUtils.isNullOrEmpty(detail.pics)) {
						followHolder.gvPics.setVisibility(View.VISIBLE);
						imageAdapter = new ImageAdapter(NonnativeDetailsActivity.this, detail.pics.split(","));
						followHolder.gvPics.setAdapter(imageAdapter);

					} else {
						followHolder.gvPics.setVisibility(View.GONE);
					}

					// The category and status strip is shown only for the two follow state ids
					// declared in the activity.
					if ((detail.followstateid == FOLLOW_STATE_ONE || detail.followstateid == FOLLOW_STATE_TWO)) {
						followHolder.rlCategoryStatus.setVisibility(View.VISIBLE);

						followHolder.tvCategory.setText(detail.cr_confirmtypename);
						followHolder.tvStatus.setText(detail.cr_statusname);
					} else {
						followHolder.rlCategoryStatus.setVisibility(View.GONE);
					}
				}

				break;
			case TYPE_SELECT:
				// The tab-row look is applied again from currentTab on every bind, because
				// notifyDataSetChanged rebuilds this row after each tab change.
				if (currentTab == 1) {
					selectHolder.followButton.setBackgroundResource(R.drawable.zcmxleftpress);
					selectHolder.orderButton.setBackgroundResource(R.drawable.zcmxrightunpress);
					selectHolder.followButton.setTextColor(getResources().getColor(R.color.white_01));
					selectHolder.orderButton.setTextColor(getResources().getColor(R.color.blue123));
					selectHolder.orderButton.setClickable(true);
					selectHolder.followButton.setClickable(false);
				} else if (currentTab == 2) {
					selectHolder.orderButton.setBackgroundResource(R.drawable.zcmxrightpress);
					selectHolder.followButton.setBackgroundResource(R.drawable.zcmxleftunpress);
					selectHolder.orderButton.setTextColor(getResources().getColor(R.color.white_01));
					selectHolder.followButton.setTextColor(getResources().getColor(R.color.blue123));
					selectHolder.orderButton.setClickable(false);
					selectHolder.followButton.setClickable(true);
				}
				// Does the same as the activity's onClick for the follow and order buttons, using
				// the selectHolder field. notifyDataSetChanged then recalculates getCount and the
				// row types, so switching to tab 2 leaves three rows with the order row at
				// position 2.
				selectHolder.followButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Analytics.EventTracker.trackEvent(LogUtils.eventCategory + "-" + LogUtils.appVersion + "-客户详情", "点击", "跟进详情");
						currentTab = 1;
						selectHolder.followButton.setBackgroundResource(R.drawable.zcmxleftpress);
						selectHolder.orderButton.setBackgroundResource(R.drawable.zcmxrightunpress);
						selectHolder.followButton.setTextColor(getResources().getColor(R.color.white_01));
						selectHolder.orderButton.setTextColor(getResources().getColor(R.color.blue123));
						selectHolder.orderButton.setClickable(true);
						selectHolder.followButton.setClickable(false);
						listView.setPullRefreshEnable(true);
						listView.setPullLoadEnable(true);
						notifyDataSetChanged();
					}
				});
				selectHolder.orderButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Analytics.EventTracker.trackEvent(LogUtils.eventCategory + "-" + LogUtils.appVersion + "-客户详情", "点击", "订单详情");
						currentTab = 2;
						selectHolder.orderButton.setBackgroundResource(R.drawable.zcmxrightpress);
						selectHolder.followButton.setBackgroundResource(R.drawable.zcmxleftunpress);
						selectHolder.orderButton.setTextColor(getResources().getColor(R.color.white_01));
						selectHolder.followButton.setTextColor(getResources().getColor(R.color.blue123));
						selectHolder.orderButton.setClickable(false);
						selectHolder.followButton.setClickable(true);
						listView.setPullRefreshEnable(false);
						listView.setPullLoadEnable(false);
						notifyDataSetChanged();
					}
				});
				break;
			}
			return convertView;
		}

		/**
		 * Caches the header row's views so that reused headers skip findViewById.
		 */
		public class HeadHolder {
			private TextView tvName;
			private TextView tvFrom;
			private TextView tvSite;
			private TextView tvNode;
			private RelativeLayout rlTeam;
			private LinearLayout llTeams;

			private TextView tvHttime;
			private TextView tvSatisfaction;
			private TextView tvFlowerNumber;
			private TextView tvEggNumber;
			private ImageView ivIfDownApp;

			private LinearLayout llGj, llSj, llGz, llJl, llZc;
			private TextView tvGjName, tvSjName, tvGzName, tvJlName, tvZcName;
			private ImageView ivArrow;
			private TextView tvGj, tvSj, tvGz, tvJl, tvZc;

			private TextView tvGjType, tvSjType, tvGzType, tvJlType, tvZcType;
		}

		/**
		 * Caches the order row's views.
		 */
		public class OrderHolder {
			private TextView totalText;// 合计内容
			private TextView paidText;// 已付款
			private TextView unpaidText;// 未付款
			private TextView timeText;// 时间
			private TextView stateText;// 状态
			private TextView bagText;// 当前付款金额
			private TextView payStateText;// 付款类型
			private TextView paidProportionText;// 收款比例
		}

		/**
		 * Caches one follow row's views, including the picture grid that gets a new ImageAdapter
		 * on each bind.
		 */
		public class FollowHolder {
			RelativeLayout rlCategoryStatus;
			TextView tvCategory;
			TextView tvStatus;
			TextView tvState;
			TextView tvIdentity;
			TextView tvName;
			TextView tvTime;
			TextView tvZanCount;
			TextView tvMsgCount;
			TextView tvContent;
			LinearLayout llItem;
			LinearLayout llZan;
			ImageView ivZan;
			ImageView ivMsg;
			ImageView ivDot;// 状态小点
			ImageView ivSite;// 地址小图
			TextView tvSiteText;// 地址
			View divider;// 分隔线

			MyGridView gvPics;

			ImageView ivEvaluateLabel;// 评价标签
		}

		/**
		 * Caches the tab row's two buttons, which the click listeners and follow rows reach
		 * through the selectHolder field.
		 */
		public class SelectHolder {
			private Button followButton;
			private Button orderButton;
		}

	}
}
