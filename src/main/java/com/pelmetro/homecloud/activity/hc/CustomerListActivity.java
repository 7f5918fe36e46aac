/*
 * Shows a paged, filterable list of customer orders fetched from the server. Two dropdown filters,
 * type and city, get their options from the same response. GetCustomerlistAsy posts the current
 * filters and page to the order list endpoint. Its onPostExecute replaces or appends orderLists,
 * drives the footer and the empty or error views, and refills the filter options through
 * setConfigData. Scrolling to the bottom, pull-to-refresh and picking a filter all go through
 * getDataTask, which cancels a running task before starting a new one. The pageindex, typeid and
 * cityid fields are shared state that each request reads when it runs.
 */
package com.pelmetro.homecloud.activity.hc;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmetro.homecloud.BaseActivity;
import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.entity.CustomerListInfo;
import com.pelmetro.homecloud.entity.SelectItemParam;
import com.pelmetro.homecloud.net.Apn;
import com.pelmetro.homecloud.net.HttpApi;
import com.pelmetro.homecloud.utils.StringUtils;
import com.pelmetro.homecloud.utils.Utils;
import com.pelmetro.homecloud.utils.UtilsLog;
import com.pelmetro.homecloud.view.PullToRefreshListView;
import com.pelmetro.usertrack.FUTAnalytics;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own click listener for the two filter headers and the no-data view. The two list
 * adapters and the loader task are inner classes, so they read and write the activity's fields
 * directly.
 */
public class CustomerListActivity extends BaseActivity implements
		View.OnClickListener {
	private LinearLayout selectTitle_ll;// 筛选布局
	private TextView type_tv;// 类型标题
	private TextView city_tv;// 城市标题
	private PullToRefreshListView mListview;
	private CustomrAdapter customrAdapter;
	private TextView nodata_tv;
	/**
	 * Parallel lists: index i of typelistname and index i of typelistid describe the same option.
	 * PopAdapter relies on this by using the clicked row position to look up the id. The city
	 * lists follow the same rule.
	 */
	private ArrayList<String> typelistname = new ArrayList<String>();
	private ArrayList<String> citylistname = new ArrayList<String>();
	private ArrayList<Integer> typelistid = new ArrayList<Integer>();
	private ArrayList<Integer> citylistid = new ArrayList<Integer>();
	/** 筛选列表的标题 */
	private String typeTitleStr = "", cityTitleStr = "";
	/**
	 * Selected filter ids sent with each request; they stay -1 until the user picks an option from
	 * a popup.
	 */
	private int typeid = -1, cityid = -1;
	/**
	 * Read from the launching intent; only the values 3 and 4 make filter picks send analytics
	 * events.
	 */
	private int flag = -1;
	/**
	 * Total number of orders reported by the server, used to decide whether more pages exist.
	 */
	public int count = 0;
	private PopupWindow mPopWindow;
	private PopAdapter popAdapter;
	private List<CustomerListInfo.DataInfo.ConfigInfo> configlists = new ArrayList<CustomerListInfo.DataInfo.ConfigInfo>();
	private List<CustomerListInfo.DataInfo.ConfigInfo.SelectList> selectLists = new ArrayList<CustomerListInfo.DataInfo.ConfigInfo.SelectList>();
	private List<String> selectTitles = new ArrayList<String>();
	private List<CustomerListInfo.DataInfo.OrderList> orderLists = new ArrayList<CustomerListInfo.DataInfo.OrderList>();
	private CustomerListInfo.DataInfo dataInfo;
	/**
	 * Popup state per header: 1 means closed and 0 means that header's popup is open. Both headers
	 * share mPopWindow, so opening one resets the other to 1.
	 */
	private int tshow = 1, cshow = 1;
	/**
	 * pageindex is 1-based; page 1 replaces the list and higher pages append to it.
	 */
	private int pageindex = 1, pagesize = 20;
	private SelectItemParam selectItemParam;
	private GetCustomerlistAsy getCustomerListAsy;
	private List<SelectItemParam.ItemList> itemLists = new ArrayList<SelectItemParam.ItemList>();
	private SelectItemParam.ItemList itemListInfo;
	/**
	 * Set by onScroll when the last row is visible and no load is running. onScrollStateChanged
	 * consumes it once scrolling stops.
	 */
	private boolean isLastRow = false;
	private int lastItem, firstItem = 0;
	private String soufunid, orderid;
	private TextView tv_more_text;
	private View moreView;
	/**
	 * True while a getDataTask request is in flight; cleared in onPostExecute or on a skipped
	 * refresh.
	 */
	private boolean isLoading;
	private LayoutInflater inflater;
	/**
	 * Defaults to 1 when the intent has no extra. It is also sent with each request and passed on
	 * to the profile screen.
	 */
	private int businesstype = 1;
	/**
	 * Reused for every analytics event, so it is cleared before each put.
	 */
	private HashMap map = new HashMap();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_customer_list);
		setTitle("客户列表");
		init();
		onClicker();
		// The first load runs with page 1 and both filter ids at -1.
		new GetCustomerlistAsy().execute();
	}

	@Override
	public String getPageName() {
		String pageName = "";
		// Values other than 1, 2 or 3 leave the page name empty.
		switch (businesstype) {
		case 1:
			pageName = "zx_khgl^lb_jiajuapp";
			break;
		case 2:
			pageName = "jc_khgl^lb_jiajuapp";
			break;
		case 3:
			pageName = "qk_khgl^lb_jiajuap";
			break;
		}
		return pageName;
	}

	private void init() {
		businesstype = getIntent().getIntExtra("businesstype", 1);
		flag = getIntent().getIntExtra("flag", -1);
		inflater = (LayoutInflater) mContext
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		// Footer row shown under the list while more pages exist. It is added and removed rather
		// than hidden.
		moreView = inflater.inflate(R.layout.more, null);
		moreView.setBackgroundColor(Color.parseColor("#022a56"));
		tv_more_text = (TextView) moreView.findViewById(R.id.tv_more_text);
		selectTitle_ll = (LinearLayout) findViewById(R.id.customer_list_select_title_ll);
		type_tv = (TextView) findViewById(R.id.customer_list_type_tv);
		city_tv = (TextView) findViewById(R.id.customer_list_city_tv);
		nodata_tv = (TextView) findViewById(R.id.customer_list_nodata);
		mListview = (PullToRefreshListView) findViewById(R.id.customer_list_listview);
		customrAdapter = new CustomrAdapter(orderLists);
		mListview.setAdapter(customrAdapter);
		mListview
				.setonRefreshListener(new PullToRefreshListView.OnRefreshListener() {
					// The refresh only reloads when the first visible row is row 0; otherwise the
					// indicator is just closed.
					public void onRefresh() {
						pageindex = 1;
						if (firstItem != 0) {
							isLoading = false;
							mListview.onRefreshComplete();
						} else {
							// A page still loading is cancelled, so it cannot land as page 1.
							getDataTask();
						}

					}
				});
		mListview.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView absListView, int i) {
				if (isLastRow && i == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// Stops when every order is already shown, for example 40 rows loaded with
					// count 40.
					if (customrAdapter.getCount() >= count) {
						return;
					}
					// Guarded so the footer is added only once, whether it came from here or from
					// onPostExecute.
					if (mListview.getFooterViewsCount() == 0) {
						mListview.addFooterView(moreView);
						tv_more_text.setText("加载中...");
					}
					// The page is advanced before the call because doInBackground reads pageindex
					// when the task runs.
					pageindex++;
					// Cleared so that further idle events do not request another page until
					// onScroll sees the end again.
					isLastRow = false;
					getDataTask();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				lastItem = firstVisibleItem + visibleItemCount;
				firstItem = firstVisibleItem;
				// Example: first visible row 15, 6 rows visible and 21 rows in total gives 21 >=
				// 21, so the end is reached. The totalItemCount check keeps an empty list from
				// counting as the end.
				if (firstVisibleItem + visibleItemCount >= totalItemCount
						&& totalItemCount > 0) {
					if (!isLoading) {
						isLastRow = true;
					}
				}
			}
		});

	}

	private void getDataTask() {
		// Cancelling with true allows the old task to be interrupted, and its onCancelled sets
		// isCancel so its result is not applied.
		if (getCustomerListAsy != null && !getCustomerListAsy.isCancelled()) {
			getCustomerListAsy.cancel(true);
		}
		isLoading = true;
		getCustomerListAsy = new GetCustomerlistAsy();
		getCustomerListAsy.execute();
	}

	/**
	 * Rebuilds the type and city option lists from the response's configlist. Entry 0 supplies the
	 * type header and options, and entry 1 the city ones. With fewer than two entries the lists
	 * stay empty, and tapping a header then only shows a toast. Header titles are written only
	 * while still empty, so later responses do not overwrite them.
	 */
	private void setConfigData() {
		typelistname.clear();
		citylistname.clear();
		typelistid.clear();
		citylistid.clear();
		if (configlists != null && configlists.size() > 1) {
			if (StringUtils.isNullOrEmpty(typeTitleStr)) {
				typeTitleStr = configlists.get(0).selectname;
				type_tv.setText(typeTitleStr);
			}
			if (StringUtils.isNullOrEmpty(cityTitleStr)) {
				cityTitleStr = configlists.get(1).selectname;
				city_tv.setText(cityTitleStr);
			}
			for (int i = 0; i < configlists.get(0).list.size(); i++) {
				typelistname.add(configlists.get(0).list.get(i).name);
				typelistid.add(configlists.get(0).list.get(i).id);
			}
			for (int i = 0; i < configlists.get(1).list.size(); i++) {
				citylistname.add(configlists.get(1).list.get(i).name);
				citylistid.add(configlists.get(1).list.get(i).id);
			}
		}
	}

	private void onClicker() {
		type_tv.setOnClickListener(this);
		city_tv.setOnClickListener(this);
		nodata_tv.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.customer_list_type_tv:
			// Empty options mean that no usable config has arrived yet.
			if (typelistname == null || typelistname.size() <= 0) {
				Utils.toast(mContext, "无数据");
				return;
			}
			// Tapping the type header while its popup is open closes the popup and turns its arrow
			// back down.
			if (tshow == 0) {
				if (mPopWindow != null && mPopWindow.isShowing()) {
					Drawable drawable = getResources().getDrawable(
							R.drawable.xiangxia_black_arrow);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(),
							drawable.getMinimumHeight());
					type_tv.setCompoundDrawables(null, null, drawable, null);
					mPopWindow.dismiss();
					tshow = 1;
				}
			} else if (tshow == 1) {
				// Opening the type popup first closes a city popup that may be showing and resets
				// the city arrow and cshow, because only one mPopWindow exists.
				if (mPopWindow != null && mPopWindow.isShowing()) {
					Drawable drawable = getResources().getDrawable(
							R.drawable.xiangxia_black_arrow);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(),
							drawable.getMinimumHeight());
					city_tv.setCompoundDrawables(null, null, drawable, null);
					mPopWindow.dismiss();
					cshow = 1;
				}
				Drawable drawable = getResources().getDrawable(
						R.drawable.xiangshang_black_arrow);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());
				type_tv.setCompoundDrawables(null, null, drawable, null);
				tshow = 0;
				showPopWindow(typelistname, 1);
			}
			break;
		case R.id.customer_list_city_tv:
			if (citylistname == null || citylistname.size() <= 0) {
				Utils.toast(mContext, "无数据");
				return;
			}
			// Mirror of the type branch, with the roles of the two headers swapped.
			if (cshow == 0) {
				if (mPopWindow != null && mPopWindow.isShowing()) {
					Drawable drawable = getResources().getDrawable(
							R.drawable.xiangxia_black_arrow);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(),
							drawable.getMinimumHeight());
					city_tv.setCompoundDrawables(null, null, drawable, null);
					mPopWindow.dismiss();
					cshow = 1;
				}
			} else if (cshow == 1) {
				if (mPopWindow != null && mPopWindow.isShowing()) {
					Drawable drawable = getResources().getDrawable(
							R.drawable.xiangxia_black_arrow);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(),
							drawable.getMinimumHeight());
					type_tv.setCompoundDrawables(null, null, drawable, null);
					mPopWindow.dismiss();
					tshow = 1;
				}
				Drawable drawable = getResources().getDrawable(
						R.drawable.xiangshang_black_arrow);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());
				city_tv.setCompoundDrawables(null, null, drawable, null);
				cshow = 0;
				showPopWindow(citylistname, 2);
			}
			break;
		case R.id.customer_list_nodata:
			// Retries after a failure or an empty result, reusing the current pageindex and
			// filters.
			new GetCustomerlistAsy().execute();
			break;
		}
	}

	/**
	 * Builds a new popup on every opening, anchored below the filter bar. flag 1 marks type
	 * options and flag 2 marks city options for PopAdapter. The later setFocusable(false) replaces
	 * the constructor's true, and outside touches are off, so the popup closes only through a
	 * header tap or an item pick.
	 */
	private void showPopWindow(ArrayList<String> lists, final int flag) {
		View contentView = LayoutInflater.from(CustomerListActivity.this)
				.inflate(R.layout.activity_home_cloud_select_popwindow, null);
		mPopWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mPopWindow.setContentView(contentView);
		mPopWindow.setFocusable(false);
		mPopWindow.setOutsideTouchable(false);
		ListView plistView = (ListView) contentView
				.findViewById(R.id.home_cloud_select_listview);
		popAdapter = new PopAdapter(lists, CustomerListActivity.this, flag);
		plistView.setAdapter(popAdapter);
		mPopWindow.showAsDropDown(selectTitle_ll);
	}

	/**
	 * 加载失败
	 */
	protected void loadFailure() {
		// Failure hides the filter bar as well as the list, leaving only the tap-to-reload view.
		selectTitle_ll.setVisibility(View.GONE);
		mListview.setVisibility(View.GONE);
		nodata_tv.setVisibility(View.VISIBLE);
		nodata_tv.setText("点击屏幕重新加载");
		Drawable drawable = getResources().getDrawable(R.drawable.net_error);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		nodata_tv.setCompoundDrawables(null, drawable, null, null);
	}

	/**
	 * 没有数据
	 */
	private void loadEmpty() {
		// Unlike failure, this keeps the filter bar visible so that a different filter can be
		// tried.
		selectTitle_ll.setVisibility(View.VISIBLE);
		mListview.setVisibility(View.GONE);
		nodata_tv.setVisibility(View.VISIBLE);
		nodata_tv.setText("暂无数据");
		Drawable drawable = getResources().getDrawable(R.drawable.data_null);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		nodata_tv.setCompoundDrawables(null, drawable, null, null);
	}

	/**
	 * 获取成功
	 */
	protected void loadSuccess() {
		selectTitle_ll.setVisibility(View.VISIBLE);
		mListview.setVisibility(View.VISIBLE);
		nodata_tv.setVisibility(View.GONE);
	}

	/**
	 * Lists the option names of one filter. mflag tells the click handler which header, id list
	 * and popup state to update.
	 */
	public class PopAdapter extends BaseAdapter implements ListAdapter {
		private ArrayList<String> mlist;
		private int mflag;

		public PopAdapter(ArrayList<String> list,
				Context context, int flag) {
			this.mlist = list;
			this.mflag = flag;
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(
						R.layout.activity_home_cloud_select_item, null);
				holder.date_tv = (TextView) convertView
						.findViewById(R.id.home_cloud_select_item_date_tv);
				holder.item_tv = (TextView) convertView
						.findViewById(R.id.home_cloud_select_item_banben_tv);
				holder.select_img = (ImageView) convertView
						.findViewById(R.id.home_cloud_select_item_gou_img);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The tick and date views of the shared item layout are not used here.
			holder.select_img.setVisibility(View.GONE);
			holder.date_tv.setVisibility(View.GONE);
			holder.item_tv.setText(mlist.get(position));
			holder.item_tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Selects a type: resets the arrow, shows the chosen name and stores the id
					// found at the same position in typelistid.
					if (mflag == 1) {
						Drawable drawable = getResources().getDrawable(
								R.drawable.xiangxia_black_arrow);
						drawable.setBounds(0, 0, drawable.getMinimumWidth(),
								drawable.getMinimumHeight());
						type_tv.setCompoundDrawables(null, null, drawable,
								null);
						type_tv.setText(mlist.get(position));
						typeid = typelistid.get(position);
						tshow = 1;
						if (mPopWindow != null && mPopWindow.isShowing()) {
							mPopWindow.dismiss();
						}
						// Here flag is the activity field from the intent, not the constructor
						// argument, which is not in scope in this method.
						if (flag==3||flag==4){
								map.clear();
								map.put("w.ordertype", mlist.get(position));
								FUTAnalytics.onEvent("search",map);
							FUTAnalytics.recordPageEnd();
							FUTAnalytics.recordPageStart(CustomerListActivity.this);
						}

					} else if (mflag == 2) {
						Drawable drawable = getResources().getDrawable(
								R.drawable.xiangxia_black_arrow);
						drawable.setBounds(0, 0, drawable.getMinimumWidth(),
								drawable.getMinimumHeight());
						city_tv.setCompoundDrawables(null, null, drawable,
								null);
						city_tv.setText(mlist.get(position));
						cityid = citylistid.get(position);
						cshow = 1;

						if (flag==3||flag==4) {
							map.clear();
							map.clear();
							map.put("w.city",mlist.get(position));
							FUTAnalytics.onEvent("search", map);
							FUTAnalytics.recordPageEnd();
							FUTAnalytics.recordPageStart(CustomerListActivity.this);
						}
						if (mPopWindow != null && mPopWindow.isShowing()) {
							mPopWindow.dismiss();
						}
					}
					// Every pick refetches with the new filter, starting again from page 1.
					pageindex = 1;
					getDataTask();
				}
			});
			return convertView;
		}

		public class ViewHolder {
			public TextView date_tv, item_tv;
			public ImageView select_img;
		}
	}

	/** 加载客户列表异步 */
	private class GetCustomerlistAsy extends
			AsyncTask<String, Void, CustomerListInfo> {
		private Dialog mProcessDialog;
		private boolean isCancel = false;
		private String json;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The blocking dialog shows only for page 1. Later pages load behind the footer text
			// instead.
			if (pageindex == 1 && mProcessDialog == null) {
				mProcessDialog = Utils.showProcessDialog(mContext,
						"正在获取数据，请稍后...");
			}
		}

		@Override
		protected CustomerListInfo doInBackground(String... params) {
			Map<String, String> maps = new HashMap<String, String>();
			maps.put("test", "0");
			// itemLists is cleared first because every request reuses the same field.
			itemLists.clear();
			// Each request sends two filter items: selectid 1 carries typeid and selectid 2
			// carries cityid. A filter that has not been chosen is sent as -1.
			itemListInfo = new SelectItemParam.ItemList();
			itemListInfo.intvalue = typeid;
			itemListInfo.selectid = 1;
			itemListInfo.stringvalue = "";
			itemLists.add(itemListInfo);
			itemListInfo = new SelectItemParam.ItemList();
			itemListInfo.intvalue = cityid;
			itemListInfo.selectid = 2;
			itemListInfo.stringvalue = "";
			itemLists.add(itemListInfo);
			selectItemParam = new SelectItemParam();
			selectItemParam.api_key = "";
			selectItemParam.businesstype = businesstype;
			selectItemParam.signature = "";
			selectItemParam.pageindex = pageindex;
			selectItemParam.pagesize = pagesize;
			// Timestamp in whole seconds from getNowTimeStamp, parsed back to a long.
			selectItemParam.timestamp = Long.parseLong(getNowTimeStamp());
			selectItemParam.list = itemLists;
			Gson gson = new Gson();
			// The Gson-serialized parameters go out as the request body, alongside a query map of
			// test=0.
			json = gson.toJson(selectItemParam);
			Map<String,String> header = Apn.getHeads();
			// Session values are added to the headers only when a user is logged in.
			if (mApp.getUserInfo() != null) {
				header.put("sfut", mApp.getUserInfo().getSfutCookie());
				header.put("sfyt", mApp.getUserInfo().getSfyt());
			}

			CustomerListInfo info = null;
			// Any exception leaves info null, which onPostExecute reports as a network error.
			try {
				info = HttpApi.HttpGet(UtilsLog.HTTP_HOST_XF,
						"/homeforb/app/orderlist/", true,maps,header, json,
						CustomerListInfo.class);
			} catch (Exception e) {

			}
			return info;
		}

		@Override
		protected void onPostExecute(CustomerListInfo result) {
			super.onPostExecute(result);
			// The dialog is dismissed before the isCancel check.
			if (mProcessDialog != null && mProcessDialog.isShowing()) {
				mProcessDialog.dismiss();
				mProcessDialog = null;
			}
			if (!isCancel) {
				if (result != null) {
					if (result.result == 1) {
						loadSuccess();
						dataInfo = result.data;
						if (dataInfo != null) {
							configlists = dataInfo.configlist;
							// Page 1 clears the old list, which the adapter may still hold, then
							// takes the new list. Later pages append to the current list.
							if (pageindex == 1) {
								if (orderLists != null) {
									orderLists.clear();
								}
								orderLists = dataInfo.list;
							} else {
								orderLists.addAll(dataInfo.list);// 追加下一页数据
							}
							count = dataInfo.count;
							if (orderLists == null || orderLists.size() == 0) {
								loadEmpty();
							} else {
								// Example with count 45 and pagesize 20: page 2 gives 45 > 40, so
								// the footer stays. Page 3 gives 45 > 60, which is false, so the
								// footer is removed.
								if (count > pageindex * pagesize) {
									if (mListview.getFooterViewsCount() == 0) {
										mListview.addFooterView(moreView);
										tv_more_text.setText("上滑加载更多");
									}
								} else {
									// 已全部加载，移除加载更多
									if (mListview.getFooterViewsCount() > 0) {
										mListview.removeFooterView(moreView);
									}
								}
								// The adapter needs the new reference because page 1 replaced
								// orderLists instead of filling it.
								customrAdapter.updateDatas(orderLists);
								if (pageindex == 1) {
									// A fresh first page invalidates the views, while appended
									// rows only signal a change.
									customrAdapter.notifyDataSetInvalidated();
								} else {
									customrAdapter.notifyDataSetChanged();
								}
							}
						} else {
							loadEmpty();
						}
						// Filter options are refreshed after each successful response, including
						// empty ones.
						setConfigData();
					} else {
						loadFailure();
						if (result.message != null) {
							Utils.toast(mContext, result.message);
						} else {
							Utils.toast(mContext, "请求错误");
						}
					}
				} else {
					Utils.toast(mContext, "网络连接异常，请稍后重试！");
					loadFailure();
				}
				// Both the success and failure branches reach this point, so a non-cancelled task
				// always resets the pull indicator and the loading flag.
				isLoading = false;
				mListview.onRefreshComplete();
			}
		}

		@Override
		protected void onCancelled(CustomerListInfo customerListInfo) {
			super.onCancelled(customerListInfo);
			// Marks the task so that any later onPostExecute call for it changes nothing.
			isCancel = true;
		}
	}

	/** 客户列表适配器 */
	class CustomrAdapter extends BaseAdapter {
		/**
		 * Starts as the activity's orderLists reference; updateDatas swaps it when the activity
		 * replaces that list.
		 */
		private List<CustomerListInfo.DataInfo.OrderList> mlist = new ArrayList<CustomerListInfo.DataInfo.OrderList>();

		class ViewHolder {
			public RelativeLayout item_rl;
			public TextView phone_tv, name_tv, status_tv, date_tv;
		}

		public CustomrAdapter(List<CustomerListInfo.DataInfo.OrderList> list) {
			this.mlist = list;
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

		public void updateDatas(List<CustomerListInfo.DataInfo.OrderList> list) {
			this.mlist = list;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(
						R.layout.customer_listview_item, null);
				holder.item_rl = (RelativeLayout) convertView
						.findViewById(R.id.customer_list_item_rl);
				holder.phone_tv = (TextView) convertView
						.findViewById(R.id.customer_list_item_phone_num);
				holder.name_tv = (TextView) convertView
						.findViewById(R.id.customer_list_item_name);
				holder.status_tv = (TextView) convertView
						.findViewById(R.id.customer_list_item_status);
				holder.date_tv = (TextView) convertView
						.findViewById(R.id.customer_list_item_date);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final CustomerListInfo.DataInfo.OrderList orderListInfo = mlist
					.get(position);
			holder.phone_tv.setText(orderListInfo.phone);
			holder.name_tv.setText(orderListInfo.soufunname);
			holder.status_tv.setText(orderListInfo.revisitname);
			holder.date_tv.setText(orderListInfo.createtime);
			holder.item_rl.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// An identityTypeVosId of 8 opens the details screen with only the order id.
					// Any other value opens the profile screen, which also gets businesstype and
					// soufunid.
					if ("8".equals(mApp.getUserInfo().identityTypeVosId)) {
						// 进入客户详情
						Intent intent = new Intent(CustomerListActivity.this,
								JCBCustomerDetailsActivity.class);
						intent.putExtra("orderId", orderListInfo.orderid);
						startActivity(intent);

					} else {
						// 进入客户画像
						Intent intent = new Intent(CustomerListActivity.this,
								UserHuaxiangActivity.class);
						intent.putExtra("businesstype", businesstype);
						// Appending an empty string turns soufunid into text, whatever its type.
						intent.putExtra("yzsoufunId",
								orderListInfo.soufunid + "");
						intent.putExtra("orderId", orderListInfo.orderid);
						startActivity(intent);
					}
				}
			});
			return convertView;
		}
	}

	/** 获取时间戳 */
	private static String getNowTimeStamp() {
		// Converts milliseconds to whole seconds by integer division; for example, 12345678 ms
		// gives "12345".
		long time = System.currentTimeMillis();
		String nowTimeStamp = String.valueOf(time / 1000);
		return nowTimeStamp;
	}
}
