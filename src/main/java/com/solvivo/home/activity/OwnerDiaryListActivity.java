/*
 * Shows a paged, pull-to-refresh list of one of three record kinds: complaint logs (type 0),
 * repair logs (type 1) or follow-up diary entries (type 2), picked from a pop-up title menu.
 * loadData reads currentType and pageIndex, requests the matching endpoint, and in its callbacks
 * adds the parsed page to that type's list. The inner adapter reads the same currentType to choose
 * which list to count and draw. onRefresh, onLoadMore and the menu's onItemClick each set
 * pageIndex, isRefreshing and tabSeq before calling loadData. Each onSuccess and onFailure first
 * compares its captured sequence with tabSeq and drops stale replies, and failures move pageIndex
 * back so the same page can be asked for again.
 */
package com.solvivo.home.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.solvivo.home.R;
import com.solvivo.home.adapter.PicGridAdapter;
import com.solvivo.jc.entity.ComplaintListResult;
import com.solvivo.jc.entity.ComplaintListResult.ComplaintListItem;
import com.pelmetro.homecloud.entity.FollowDetail;
import com.pelmetro.homecloud.entity.FollowDetail.FollowList;
import com.solvivo.jc.entity.RepairListResult;
import com.solvivo.jc.entity.RepairListResult.RepairListItem;
import com.solvivo.home.net.JsonParser;
import com.solvivo.home.utils.LogUtils;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.home.utils.ToastUtils;
import com.solvivo.home.utils.analytics.AnalyticsTracker;
import com.pelmetro.homecloud.view.MyGridView;
import com.solvivo.jc.widget.TopPopWindow;
import com.solvivo.home.widget.XListView;

import java.util.ArrayList;
import java.util.Map;
import java.util.HashMap;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * Implements the pop-up item callback to switch record type and the list's refresh and load-more
 * callbacks to page through the current type.
 */
public class OwnerDiaryListActivity extends BaseActivity implements
		TopPopWindow.PopItemListener, XListView.OnXListViewListener {
	@ViewInject(id = R.id.tv_diary_header_left)
	private TextView tvHeaderLeft;
	@ViewInject(id = R.id.ll_diary_header_middle)
	private LinearLayout llHeaderMiddle;
	@ViewInject(id = R.id.tv_diary_header_middle)
	private TextView tvHeaderMiddle;
	@ViewInject(id = R.id.iv_diary_header_middle)
	private ImageView ivHeaderArrow;

	@ViewInject(id = R.id.rl_diary_title)
	private View titleLayout;

	@ViewInject(id = R.id.xlv_diary_list)
	XListView diaryListView;

	private OwnerDiaryAdapter diaryAdapter;

	private int pageIndex = 1; // 当前页数

	private int lastPageIndex = 1;// 上一次的页数
	private int tabSeq;// changes on each type switch and refresh, so replies to earlier requests are ignored

	private int pageSize = 10; // 每页条数

	/**
	 * Set from each parsed reply, including unsuccessful ones; onLoadMore stops asking for pages
	 * once the current type's list holds at least this many rows.
	 */
	private int recordCount;// 总数

	private ImageLoader imageLoader;

	/**
	 * One list per type; only the list chosen by currentType is read by the adapter and item
	 * clicks, and switching type clears the chosen type's list before reloading it.
	 */
	private ArrayList<ComplaintListItem> complaintList = new ArrayList<ComplaintListItem>();

	private ArrayList<RepairListItem> repairList = new ArrayList<RepairListItem>();

	private ArrayList<FollowList> followList = new ArrayList<FollowList>();

	/**
	 * Titles for the pop-up, built to leave out currentTitle, so a pop-up position always names
	 * one of the other two types.
	 */
	private ArrayList<String> optionList = new ArrayList<String>();

	private TopPopWindow popWindow;

	/**
	 * 0 and 1 select the complaint and repair lists and endpoints; any other value is handled like
	 * 2, the follow list.
	 */
	private int currentType = 2;// 默认是装修日记

	/**
	 * True from onRefresh until its reply is handled; while set, a successful reply clears the
	 * list before adding, onStart skips the full loading view, and a failed page 1 only shows a
	 * toast and keeps the rows already shown.
	 */
	private boolean isRefreshing = false;

	/**
	 * Must equal one of the three menu titles, since onItemClick maps it to a type and the dismiss
	 * listener puts it back in the header.
	 */
	private String currentTitle = "业主日记";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_owner_diary_list);
		initViews();
		initListeners();
	}

	/**
	 * Sets up the list, pop-up and image loader, then starts the first load, so listeners
	 * registered afterwards in initListeners are not needed for that first request.
	 */
	private void initViews() {
		initBaseViews();
		setHeaderView(titleLayout);
		diaryAdapter = new OwnerDiaryAdapter();
		diaryListView.setAdapter(diaryAdapter);
		diaryListView.setXListViewListener(this);
		// Both pull-to-refresh and load-more are enabled; onRefresh and onLoadMore below handle
		// them.
		diaryListView.setPullRefreshEnable(true);
		diaryListView.setPullLoadEnable(true);
		imageLoader = ImageLoader.getInstance();
		// Starts with the current title left out, so the menu offers the two other types.
		optionList = buildOptionList(currentTitle);
		popWindow = new TopPopWindow(OwnerDiaryListActivity.this, optionList,
				null);
		// Undoes what opening the menu does: the arrow returns to pointing down and the header
		// shows the current title again.
		popWindow
				.setOnDismissListener(new android.widget.PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						ivHeaderArrow
								.setBackgroundResource(R.drawable.arrow_down);
						tvHeaderMiddle.setText(currentTitle);
					}
				});
		// Pauses image loading while the user drags the list but not during flings.
		diaryListView.setOnScrollListener(new PauseOnScrollListener(imageLoader, true, false));
		// First load: page 1 with isRefreshing false, so onStart shows the full loading view.
		loadData();

		// 统计流量
		AnalyticsTracker.trackPage(LogUtils.appName + "-" + LogUtils.appVersion + "-业主日记");
	}

	/**
	 * 构造pop弹出窗口中内容。
	 * 
	 * @param type
	 *            默认选择的item。
	 */
	private ArrayList<String> buildOptionList(String type) {
		// Adds the three titles in fixed order, skipping the one equal to type; passing the
		// follow-list title yields the complaint and repair titles in that order, and a string
		// matching none of them yields all three.
		ArrayList<String> strList = new ArrayList<String>();
		if (!type.equals("投诉建议")) {
			strList.add("投诉建议");
		}

		if (!type.equals("售后维修")) {
			strList.add("售后维修");
		}

		if (!type.equals("业主日记")) {
			strList.add("业主日记");
		}
		return strList;
	}

	private void initListeners() {
		tvHeaderLeft.setOnClickListener(this);
		llHeaderMiddle.setOnClickListener(this);

		// Row positions are one ahead of list indexes, so position 1 reads element 0; the list
		// read follows currentType, matching what the adapter drew, and every type opens the same
		// detail screen with the row's order id.
		diaryListView
				.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						if (currentType == 0) {
							Intent intent = new Intent(context,
									CustomerDetailsActivity.class);
							intent.putExtra("orderId",
									complaintList.get(position - 1).OrderID);
							startActivity(intent);
						} else if (currentType == 1) {
							Intent intent = new Intent(context,
									CustomerDetailsActivity.class);
							intent.putExtra("orderId",
									repairList.get(position - 1).OrderID);
							startActivity(intent);
						} else {
							// 统计流量
							AnalyticsTracker.trackEvent(
									LogUtils.appName + "-" + LogUtils.appVersion + "-业主日记页",
									"点击", "业主日记");

							Intent intent = new Intent(context,
									CustomerDetailsActivity.class);
							intent.putExtra("orderId",
									followList.get(position - 1).orderid);
							startActivity(intent);
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_diary_header_left:
			finish();
			break;
		case R.id.ll_diary_header_middle:
			// Opens the type menu anchored to the middle header and flips the arrow up; the
			// dismiss listener set in initViews flips it back.
			popWindow.showPopup(llHeaderMiddle, 100, 0, 0);
			ivHeaderArrow.setBackgroundResource(R.drawable.arrow_up);
			break;
		default:
			break;
		}
	}

	/**
	 * Given to loadFailure after a failed first load; retrying reuses the current type, pageIndex
	 * and tabSeq.
	 */
	private View.OnClickListener retryListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			loadData();
		}
	};

	/**
	 * Captures tabSeq before sending so each callback can tell whether a refresh or type switch
	 * happened since. Types 0 and 1 send the user id with PageIndex and PageSize; type 2 sends
	 * Page and PageSize only, against a different API version.
	 */
	private void loadData() {
		final int seq = tabSeq;
		if (currentType == 0) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("OperSolvivoID", app.getUserInfo().soufunid);
			map.put("PageIndex", pageIndex + "");
			map.put("PageSize", pageSize + "");
			Map<String, String> url = buildUrl("4.0.0", true, "ComplaintLogList", map, true);
			httpClient.request(url, new AjaxCallBack<String>() {
				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					if (seq != tabSeq) return;
					stopLoading();
					loadSuccess();
					ComplaintListResult complaintListResult = JsonParser
							.parse(t, ComplaintListResult.class);
					// A reply that does not parse takes the same failure path as one whose
					// IsSuccess is not 1, though recordCount is still taken from any parsed reply
					// first.
					if (complaintListResult != null) {
						recordCount = complaintListResult.RecordCount;
						if (1 == complaintListResult.IsSuccess) {
							// Records the last page that loaded, which a later failed refresh
							// restores.
							lastPageIndex = pageIndex;
							// On refresh the old rows are dropped before adding, so page 1
							// replaces the list instead of being appended to it.
							if (isRefreshing) {
								complaintList.clear();
								diaryAdapter.notifyDataSetChanged();
							}
							// A zero total shows the empty state and adds nothing.
							if (recordCount == 0) {
								loadDataEmpty("暂无投诉建议", 0);
							} else {
								complaintList
										.addAll(complaintListResult.ComplaintLogList);
								diaryAdapter.notifyDataSetChanged();
							}
						} else { // 请求失败
							// A failed refresh restores pageIndex from lastPageIndex and keeps the
							// rows; a failed first load clears the list and shows the retry view;
							// a failed later page steps back. For example, after load-more raised
							// pageIndex to 3, failure sets both counters to 2 so the next
							// load-more asks for page 3 again.
							if (pageIndex == 1) {
								if (isRefreshing) {
									pageIndex = lastPageIndex;
									ToastUtils.show(context, "下拉刷新失败，请重试");
								} else {
									complaintList.clear();
									diaryAdapter.notifyDataSetChanged();
									loadFailure(retryListener);
									ToastUtils.show(context, "网络连接失败请检查网络设置后重试");
								}
							} else {
								ToastUtils.show(context, "加载更多失败，请重新加载");
								pageIndex--;
								lastPageIndex = pageIndex;
							}
						}
					} else { // 请求失败
						if (pageIndex == 1) {
							if (isRefreshing) {
								pageIndex = lastPageIndex;
								ToastUtils.show(context, "下拉刷新失败，请重试");
							} else {
								complaintList.clear();
								diaryAdapter.notifyDataSetChanged();
								loadFailure(retryListener);
								ToastUtils.show(context, "网络连接失败请检查网络设置后重试");
							}
						} else {
							ToastUtils.show(context, "加载更多失败，请重新加载");
							pageIndex--;
							lastPageIndex = pageIndex;
						}
					}
					// Cleared only after all branches above have read it.
					isRefreshing = false;
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					// A reply to a request sent before a later refresh or type switch returns here
					// and leaves the list and page counters as they are.
					if (seq != tabSeq) return;
					stopLoading();
					if (pageIndex == 1) {
						if (isRefreshing) {
							pageIndex = lastPageIndex;
							ToastUtils.show(context, "下拉刷新失败，请重试");
						} else {
							complaintList.clear();
							diaryAdapter.notifyDataSetChanged();
							ToastUtils.show(context, "网络连接失败请检查网络设置后重试");
							loadFailure(retryListener);
						}
					} else {
						ToastUtils.show(context, "加载更多失败，请重新加载");
						pageIndex--;
						lastPageIndex = pageIndex;
					}
					isRefreshing = false;
				}

				@Override
				public void onStart() {
					super.onStart();
					// The full loading view is only for a first, non-refresh load; refreshes and
					// load-more rely on the list's own header and footer indicators.
					if (pageIndex == 1 && !isRefreshing) {
						loadStart();
					}
				}
			}, true);
		} else if (currentType == 1) {
			// Same flow as the type 0 branch, against the repair log endpoint and repairList.
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("OperSolvivoID", app.getUserInfo().soufunid);
			map.put("PageIndex", pageIndex + "");
			map.put("PageSize", pageSize + "");
			Map<String, String> url = buildUrl("4.0.0", true, "RepairLogList", map, true);
			httpClient.request(url, new AjaxCallBack<String>() {
				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					if (seq != tabSeq) return;
					stopLoading();
					loadSuccess();
					RepairListResult repairListResult = JsonParser.parse(t,
							RepairListResult.class);
					if (repairListResult != null) {
						recordCount = repairListResult.RecordCount;
						if (1 == repairListResult.IsSuccess) {
							lastPageIndex = pageIndex;
							if (isRefreshing) {
								repairList.clear();
								diaryAdapter.notifyDataSetChanged();
							}
							if (recordCount == 0) {
								loadDataEmpty("暂无售后维修", 0);
							} else {
								repairList.addAll(repairListResult.RepairLogList);
								diaryAdapter.notifyDataSetChanged();
							}
						} else { // 请求失败
							if (pageIndex == 1) {
								if (isRefreshing) {
									pageIndex = lastPageIndex;
									ToastUtils.show(context, "下拉刷新失败，请重试");
								} else {
									repairList.clear();
									diaryAdapter.notifyDataSetChanged();
									loadFailure(retryListener);
									ToastUtils.show(context, "网络连接失败请检查网络设置后重试");
								}
							} else {
								ToastUtils.show(context, "加载更多失败，请重新加载");
								pageIndex--;
								lastPageIndex = pageIndex;
							}
						}
					} else { // 请求失败
						if (pageIndex == 1) {
							if (isRefreshing) {
								pageIndex = lastPageIndex;
								ToastUtils.show(context, "下拉刷新失败，请重试");
							} else {
								repairList.clear();
								diaryAdapter.notifyDataSetChanged();
								loadFailure(retryListener);
								ToastUtils.show(context, "网络连接失败请检查网络设置后重试");
							}
						} else {
							ToastUtils.show(context, "加载更多失败，请重新加载");
							pageIndex--;
							lastPageIndex = pageIndex;
						}
					}
					isRefreshing = false;
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					if (seq != tabSeq) return;
					stopLoading();
					if (pageIndex == 1) {
						if (isRefreshing) {
							pageIndex = lastPageIndex;
							ToastUtils.show(context, "下拉刷新失败，请重试");
						} else {
							repairList.clear();
							diaryAdapter.notifyDataSetChanged();
							loadFailure(retryListener);
							ToastUtils.show(context, "网络连接失败请检查网络设置后重试");
						}
					} else {
						ToastUtils.show(context, "加载更多失败，请重新加载");
						pageIndex--;
						lastPageIndex = pageIndex;
					}
					isRefreshing = false;
				}

				@Override
				public void onStart() {
					super.onStart();
					if (pageIndex == 1 && !isRefreshing) {
						loadStart();
					}
				}
			}, true);
		} else {
			// Same flow as the type 0 branch, against the follow endpoint and followList, whose
			// reply uses the lower-case count, issuccess and followlist fields.
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("Page", pageIndex + "");
			map.put("PageSize", pageSize + "");
			Map<String, String> url = buildUrl("3.8.0", true, "OwnerFollow", map, true);
			httpClient.request(url, new AjaxCallBack<String>() {

				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					if (seq != tabSeq) return;
					stopLoading();
					loadSuccess();
					FollowDetail followDetail = JsonParser.parse(t,
							FollowDetail.class);
					if (followDetail != null) {
						recordCount = followDetail.count;
						if (1 == followDetail.issuccess) {
							lastPageIndex = pageIndex;
							if (isRefreshing) {
								followList.clear();
								diaryAdapter.notifyDataSetChanged();
							}
							if (recordCount == 0) {
								loadDataEmpty("暂无装修日记", 0);
							} else {
								followList.addAll(followDetail.followlist);
								diaryAdapter.notifyDataSetChanged();
							}
						} else { // 请求失败
							if (pageIndex == 1) {
								if (isRefreshing) {
									pageIndex = lastPageIndex;
									ToastUtils.show(context, "下拉刷新失败，请重试");
								} else {
									followList.clear();
									diaryAdapter.notifyDataSetChanged();
									loadFailure(retryListener);
									ToastUtils.show(context, "网络连接失败请检查网络设置后重试");
								}
							} else {
								ToastUtils.show(context, "加载更多失败，请重新加载");
								pageIndex--;
								lastPageIndex = pageIndex;
							}
						}
					} else { // 请求失败
						if (pageIndex == 1) {
							if (isRefreshing) {
								pageIndex = lastPageIndex;
								ToastUtils.show(context, "下拉刷新失败，请重试");
							} else {
								followList.clear();
								diaryAdapter.notifyDataSetChanged();
								loadFailure(retryListener);
								ToastUtils.show(context, "网络连接失败请检查网络设置后重试");
							}
						} else {
							ToastUtils.show(context, "加载更多失败，请重新加载");
							pageIndex--;
							lastPageIndex = pageIndex;
						}
					}
					isRefreshing = false;
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					if (seq != tabSeq) return;
					stopLoading();
					if (pageIndex == 1) {
						if (isRefreshing) {
							pageIndex = lastPageIndex;
							ToastUtils.show(context, "下拉刷新失败，请重试");
						} else {
							followList.clear();
							diaryAdapter.notifyDataSetChanged();
							loadFailure(retryListener);
							ToastUtils.show(context, "网络连接失败请检查网络设置后重试");
						}
					} else {
						ToastUtils.show(context, "加载更多失败，请重新加载");
						pageIndex--;
						lastPageIndex = pageIndex;
					}
					isRefreshing = false;
				}

				@Override
				public void onStart() {
					super.onStart();
					if (pageIndex == 1 && !isRefreshing) {
						loadStart();
					}
				}
			}, true);
		}
	}

	@Override
	public void onRefresh() {
		// Bumps tabSeq so replies still pending are ignored and restarts at page 1, but leaves
		// lastPageIndex as it is so a failed refresh can put pageIndex back to it.
		isRefreshing = true;
		tabSeq++;
		pageIndex = 1;
		LogUtils.log("Sys", "刷新的page" + pageIndex);
		loadData();
	}

	@Override
	public void onLoadMore() {
		// Compares the rows held against recordCount; with 20 rows of 20 it only ends the footer,
		// with 10 rows of 25 it asks for page pageIndex + 1.
		int itemSize = 0;
		if (currentType == 0) {
			itemSize = complaintList.size();
		} else if (currentType == 1) {
			itemSize = repairList.size();
		} else {
			itemSize = followList.size();
		}
		// recordCount starts at 0 and is reset from every parsed reply, so this check uses the
		// total from the latest reply.
		if (itemSize >= recordCount) {
			ToastUtils.show(context, "加载更多完成");
			stopLoading();
		} else {
			pageIndex++;
			loadData();
		}
		// Set in both outcomes; when a page was requested it already holds the new number, which
		// is why a failed load-more decrements both counters.
		lastPageIndex = pageIndex;
		LogUtils.log("Sys", "接口的总量" + recordCount + "当前的总量" + itemSize);
		LogUtils.log("Sys", "更多的之前的" + lastPageIndex + "当前的" + pageIndex);

	}

	/**
	 * 下拉刷新和加载更多结束
	 */
	private void stopLoading() {
		// Ends both indicators whichever one started the load.
		diaryListView.stopRefresh();
		diaryListView.stopLoadMore();
	}

	@Override
	public void onItemClick(View v, int position) {
		// Maps the picked title to a type and clears only that type's list; the other types' lists
		// keep their rows until chosen again.
		currentTitle = optionList.get(position);
		if (currentTitle.equals("投诉建议")) {
			currentType = 0;
			complaintList.clear();
		} else if (currentTitle.equals("售后维修")) {
			currentType = 1;
			repairList.clear();
		} else if (currentTitle.equals("业主日记")) {
			currentType = 2;
			followList.clear();
		}
		optionList.clear();
		// Rebuilt without the new current title, and a new pop-up is made around it with the same
		// dismiss behaviour as in initViews.
		optionList = buildOptionList(currentTitle);
		popWindow = new TopPopWindow(OwnerDiaryListActivity.this, optionList,
				null);
		popWindow
				.setOnDismissListener(new android.widget.PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						ivHeaderArrow
								.setBackgroundResource(R.drawable.arrow_down);
						tvHeaderMiddle.setText(currentTitle);
					}
				});
		// The new sequence number drops replies from the old type. Resetting the refresh flag and
		// both counters makes the new type start as a first load at page 1, and notifying now
		// empties the list before the reply arrives.
		tabSeq++;
		isRefreshing = false;
		pageIndex = 1;
		lastPageIndex = pageIndex;
		diaryAdapter.notifyDataSetChanged();
		loadData();
	}

	/**
	 * Reads currentType on every call, so the count, items and row binding all switch with it;
	 * notifyDataSetChanged is needed after any list or type change.
	 */
	class OwnerDiaryAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private CustomerDetailsActivity.ImageGridAdapter detailHelper;
		/**
		 * Holds the holder of the row bound by the latest getView call.
		 */
		ViewHolder holder = null;

		@Override
		public int getCount() {
			return (currentType == 0) ? complaintList.size()
					: ((currentType == 1) ? repairList.size() : followList
							.size());
		}

		@Override
		public Object getItem(int position) {
			return (currentType == 0) ? complaintList.get(position)
					: ((currentType == 1) ? repairList.get(position)
							: followList.get(position));
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A new row is inflated and its children cached in a holder on the view's tag; a
			// recycled row reuses that holder instead of looking the views up again.
			if (convertView == null) {
				holder = new ViewHolder();
				inflater = LayoutInflater.from(context);
				convertView = inflater.inflate(R.layout.owner_diary_item, null);
				holder.tvOperName = (TextView) convertView
						.findViewById(R.id.tv_opername);
				holder.tvFollowState = (TextView) convertView
						.findViewById(R.id.tv_follow_state);
				holder.tvDiaryTime = (TextView) convertView
						.findViewById(R.id.tv_diary_time);
				holder.tvHouses = (TextView) convertView
						.findViewById(R.id.tv_houses);
				holder.tvDiaryContent = (TextView) convertView
						.findViewById(R.id.tv_diary_content);
				holder.gvDiaryPic = (MyGridView) convertView
						.findViewById(R.id.gv_diary_pic);
				holder.gvDiaryPic.setEnabled(false);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// Repeated on every bind, recycled rows included, so the picture grid stays disabled,
			// not clickable and not pressed.
			convertView.findViewById(R.id.gv_diary_pic).setClickable(false);
			convertView.findViewById(R.id.gv_diary_pic).setPressed(false);
			convertView.findViewById(R.id.gv_diary_pic).setEnabled(false);
			LogUtils.log("tag", "getView的当前线程"
					+ Thread.currentThread().getName() + " id"
					+ Thread.currentThread().getId());
			if (currentType == 0) {
				ComplaintListItem complaintListItem = (ComplaintListItem) getItem(position);
				// Shows the real name, else the account name field, else a placeholder.
				holder.tvOperName
						.setText(StringUtils.isNullOrEmpty(complaintListItem.TrueName) ? 
								(StringUtils.isNullOrEmpty(complaintListItem.SolvivoName) ? "无" : complaintListItem.SolvivoName) 
								: complaintListItem.TrueName);
				holder.tvFollowState.setText(complaintListItem.StatusName);
				// Cuts the time at its last colon, so a value ending in 10:30:15 shows 10:30.
				holder.tvDiaryTime.setText((complaintListItem.CreateTime
						.substring(0,complaintListItem.CreateTime
								.lastIndexOf(":"))));
				// Estate and area are joined with " | ", each with its own placeholder, and a
				// present area gets a square-metre suffix.
				holder.tvHouses.setText((StringUtils
						.isNullOrEmpty(complaintListItem.EstateName) ? "暂无楼盘"
						: complaintListItem.EstateName)
						+ " | "
						+ (StringUtils.isNullOrEmpty(complaintListItem.Area) ? "暂无面积"
								: complaintListItem.Area + "㎡"));
				holder.tvDiaryContent.setText(complaintListItem.Content);

				// pics holds comma-separated entries; each bind makes a new grid adapter from
				// them, and the grid is hidden when the field is empty.
				if (!StringUtils.isNullOrEmpty(complaintListItem.pics)) {
					holder.gvDiaryPic.setVisibility(View.VISIBLE);
					PicGridAdapter picadapter = new PicGridAdapter(OwnerDiaryListActivity.this.context, complaintListItem.pics.split(","));
					holder.gvDiaryPic.setAdapter(picadapter);
				} else {
					holder.gvDiaryPic.setVisibility(View.GONE);
				}
			} else if (currentType == 1) {
				// Bound the same way as a complaint row, from the repair item's fields.
				RepairListItem repairListItem = (RepairListItem) getItem(position);
				holder.tvOperName
						.setText(StringUtils.isNullOrEmpty(repairListItem.TrueName) ? 
								(StringUtils.isNullOrEmpty(repairListItem.SolvivoName) ? "无" : repairListItem.SolvivoName)
								: repairListItem.TrueName);
				holder.tvFollowState.setText(repairListItem.StatusName);
				holder.tvDiaryTime.setText(repairListItem.CreateTime
						.substring(0,repairListItem.CreateTime
								.lastIndexOf(":")));
				holder.tvHouses.setText((StringUtils
						.isNullOrEmpty(repairListItem.EstateName) ? "暂无楼盘"
						: repairListItem.EstateName)
						+ " | "
						+ (StringUtils.isNullOrEmpty(repairListItem.Area) ? "暂无面积"
								: repairListItem.Area + "㎡"));
				holder.tvDiaryContent.setText(repairListItem.Content);
				if (!StringUtils.isNullOrEmpty(repairListItem.pics)) {
					holder.gvDiaryPic.setVisibility(View.VISIBLE);
					PicGridAdapter picadapter = new PicGridAdapter(OwnerDiaryListActivity.this.context, repairListItem.pics.split(","));
					holder.gvDiaryPic.setAdapter(picadapter);
				} else {
					holder.gvDiaryPic.setVisibility(View.GONE);
				}
			} else {
				// Unlike the other types, the follow state and time also fall back to
				// placeholders, and the time keeps only the text before its first space.
				FollowDetail.FollowList detail = (FollowList) getItem(position);
				holder.tvOperName
						.setText(StringUtils.isNullOrEmpty(detail.operrealname) ? 
								(StringUtils.isNullOrEmpty(detail.opername) ? "无" : detail.opername)
								: detail.operrealname);
				holder.tvFollowState
						.setText(StringUtils.isNullOrEmpty(detail.followstatename) ? "无"
								: detail.followstatename);
				holder.tvDiaryTime
						.setText(StringUtils.isNullOrEmpty(detail.createtime) ? "无"
								: (detail.createtime.split(" ")[0]));
				holder.tvHouses
						.setText((StringUtils.isNullOrEmpty(detail.addressinfo) ? "暂无楼盘"
								: detail.addressinfo)
								+ " | "
								+ (StringUtils.isNullOrEmpty(detail.area) ? "暂无面积"
										: detail.area + "㎡"));
				holder.tvDiaryContent.setText(detail.content);
				if (!StringUtils.isNullOrEmpty(detail.pics)) {
					holder.gvDiaryPic.setVisibility(View.VISIBLE);
					PicGridAdapter picadapter = new PicGridAdapter(OwnerDiaryListActivity.this.context, detail.pics.split(","));
					holder.gvDiaryPic.setAdapter(picadapter);
				} else {
					holder.gvDiaryPic.setVisibility(View.GONE);
				}
			}
			return convertView;
		}

		/**
		 * Child views of one row, cached so a recycled row can be rebound without looking them up
		 * again.
		 */
		class ViewHolder {
			TextView tvOperName;
			TextView tvFollowState;
			TextView tvDiaryTime;
			TextView tvHouses;
			TextView tvDiaryContent;
			MyGridView gvDiaryPic;
		}
	}

}
