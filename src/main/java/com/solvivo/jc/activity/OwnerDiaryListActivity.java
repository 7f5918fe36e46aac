/*
 * Shows a paged list of one of three kinds of owner records (complaints, repairs or owner follow
 * entries), and a popup under the title switches between the kinds. Swipe-to-refresh, scrolling
 * near the end, the retry view and a type switch all call loadData, which sends the request for
 * the current listType. Each reply handler appends its page to that type's list and hands the list
 * to the shared adapter. The handlers share pageIndex, recordCount and typeSeq with the activity.
 * Callers must bump typeSeq and set pageIndex before calling loadData, because loadData captures
 * typeSeq and reads pageIndex when it builds the request.
 */
package com.solvivo.jc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.jc.adapter.BaseListAdapter2;
import com.solvivo.jc.adapter.LoadMoreScrollListener;
import com.solvivo.jc.adapter.OwnerDiaryAdapter;
import com.solvivo.jc.entity.ComplaintListResult;
import com.solvivo.jc.entity.FollowDetail;
import com.solvivo.jc.entity.FollowList;
import com.solvivo.jc.entity.RepairListResult;
import com.solvivo.jc.net.JsonParser;
import com.solvivo.jc.utils.Analytics;
import com.solvivo.jc.utils.LogUtils;
import com.solvivo.jc.utils.ToastUtils2;
import com.solvivo.jc.widget.TopPopWindow;

import java.util.ArrayList;
import java.util.HashMap;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;

public class OwnerDiaryListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, LoadMoreScrollListener.OnLoadMoreListener,BaseListAdapter2.OnItemClickListener, TopPopWindow.OnPopItemClickListener {
	@ViewInject(id = R.id.tv_diary_header_left)
	private TextView backText;
	@ViewInject(id = R.id.ll_diary_header_middle)
	private LinearLayout middleLayout;
	@ViewInject(id = R.id.tv_diary_header_middle)
	private TextView middleText;
	@ViewInject(id = R.id.iv_diary_header_middle)
	private ImageView middleArrow;
	@ViewInject(id = R.id.rl_diary_title)
	private View titleBar;
	private TopPopWindow popWindow;
	private SwipeRefreshLayout refreshLayout;
	private RecyclerView recyclerView;
	/**
	 * One-based number of the page to request next. The value 1 marks a first-page load: the
	 * handlers then replace the list and stop the spinner, while a later page only changes the
	 * footer state.
	 */
	private int pageIndex = 1;
	private int pageSize = 10;
	private int typeSeq;// changes on each type switch and refresh, so replies to earlier requests are ignored
	/**
	 * Total number of records reported by the last successful reply. onLoadMore compares the
	 * loaded list size with it to decide whether more pages remain.
	 */
	private int recordCount;
	private LinearLayoutManager layoutManager;
	private OwnerDiaryAdapter adapter;
	/**
	 * There is one list per type, and only the list matching listType is filled and passed to the
	 * adapter. A first-page reply replaces the list object rather than clearing it.
	 */
	private ArrayList<ComplaintListResult.ComplaintListItem> complaintList = new ArrayList<ComplaintListResult.ComplaintListItem>();
	private ArrayList<RepairListResult.RepairListItem> repairList = new ArrayList<RepairListResult.RepairListItem>();
	private ArrayList<FollowList> followList = new ArrayList<FollowList>();
	private ArrayList<String> typeNames = new ArrayList<String>();
	/**
	 * 0 selects complaints, 1 selects repairs, and any other value selects the follow list. The
	 * default of 2 matches the initial currentType.
	 */
	private int listType = 2;
	private String currentType = "业主日记";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_owner_diary_list);
		initViews();
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.srl);
		recyclerView = (RecyclerView) findViewById(R.id.list);
		layoutManager = new LinearLayoutManager(mContext);
		recyclerView.setLayoutManager(layoutManager);
		// The adapter starts with the initial follow list, and later loads pass it new list
		// references through setData.
		adapter = new OwnerDiaryAdapter(mContext, listType,followList);
		adapter.setOnItemClickListener(this);
		LoadMoreScrollListener loadMore = new LoadMoreScrollListener(layoutManager, adapter);
		recyclerView.addOnScrollListener(loadMore);// 添加监听事件
		loadMore.setOnLoadMoreListener(this);
		recyclerView.setAdapter(adapter);
		refreshLayout.setColorSchemeResources(R.color.primary);
		refreshLayout.setOnRefreshListener(this);
		
		// Starts the first load through the same path as a swipe refresh, so typeSeq and pageIndex
		// are set first.
		onRefresh();
	}

	private void initViews() {
		closeTitle();
		setLoadPage(titleBar);
		backText.setOnClickListener(this);
		middleLayout.setOnClickListener(this);
		// Holds only the names other than the current type, in the popup's row order. The popup
		// item click maps its position back to a type through this list.
		typeNames = buildTypeList(currentType);
		popWindow = new TopPopWindow(this, typeNames, null);
		popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				middleArrow.setBackgroundResource(R.drawable.arrow_down);
				middleText.setText(currentType);
			}
		});
		Analytics.EventTracker.trackPage(LogUtils.pagePrefix + "-" + LogUtils.appVersion + "-业主日记");
	}

	/**
	 * 返回除当前类型以外的其余类型
	 */
	private ArrayList<String> buildTypeList(String type) {
		// The order of the names is fixed. A type that matches none of the three yields all three
		// names.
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

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_diary_header_left:
			finish();
			break;
		case R.id.ll_diary_header_middle:
			popWindow.showBelow(middleLayout, 100, 0, 0);
			// The arrow stays up while the popup is open, and the dismiss listener sets it back
			// and restores the title text.
			middleArrow.setBackgroundResource(R.drawable.arrow_up);
			break;
		}
	}

	/**
	 * Retries with the current pageIndex and listType, so it repeats the page that failed.
	 */
	private View.OnClickListener retryListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			loadData();
		}
	};

	/**
	 * When the first page fails, the whole content is replaced by the failure view with retry.
	 * When a later page fails, the loaded rows stay and only the footer changes.
	 */
	private void onLoadFailed() {
		if (pageIndex == 1) {
			refreshLayout.setRefreshing(false);
			ToastUtils2.showToast(mContext, "网络连接失败请检查网络设置后重试");
			loadFailure(retryListener);
		} else {
			ToastUtils2.showToast(mContext, "加载更多失败，请重新加载");
			adapter.setFooterState(5);
		}
	}

	private void loadData() {
		// Captures the sequence number for this request. A reply whose number no longer matches
		// arrives after a refresh or type switch and is dropped before it touches any view or
		// list.
		final int seq = typeSeq;
		if (listType == 0) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("OperSolvivoID", mApp.getUserInfo2().soufunid);
			map.put("PageIndex", "" + pageIndex);
			map.put("PageSize", "" + pageSize);
			AjaxCallBack<String> callBack = new AjaxCallBack<String>() {
				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					if (seq != typeSeq) return;
					loadSuccess();
					// pageIndex still holds the page that was requested here, because it is only
					// incremented further down, after a non-empty success.
					if (pageIndex == 1) {
						complaintList = new ArrayList<ComplaintListResult.ComplaintListItem>();
						refreshLayout.setRefreshing(false);
					} else {
						adapter.setFooterState(4);
					}
					ComplaintListResult complaintListResult = JsonParser.parse(t, ComplaintListResult.class);
					if (complaintListResult != null) {
						if (1 == complaintListResult.IsSuccess) {
							recordCount = complaintListResult.RecordCount;
							// When the count is zero the empty view is shown and pageIndex is not
							// advanced, so the next load asks for the same page again.
							if (recordCount == 0) {// 暂无数据
								loadDataEmpty("暂无投诉建议", 0);
							} else {
								// Example: page 1 returns 10 of 25 records, so pageIndex becomes
								// 2. onLoadMore then sees 10 < 25 and requests page 2.
								pageIndex++;
								complaintList.addAll(complaintListResult.ComplaintLogList);
								adapter.setData(listType, complaintList);
							}
						} else {
							// A parsed reply whose success flag is not 1 is treated the same as a
							// network failure.
							onLoadFailed();
						}
					} else {
						onLoadFailed();
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					if (seq != typeSeq) return;
					onLoadFailed();
				}

				@Override
				public void onStart() {
					super.onStart();
					// The spinner is shown only for a first-page load. Load-more progress is shown
					// through the adapter footer instead.
					if (pageIndex == 1) {
						refreshLayout.setRefreshing(true);
					}
				}
			};
			mHttpApi.sendRequest(paramFactory("v4.1", true, "ComplaintLogList", map, true), callBack, true);
		} else if (listType == 1) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("OperSolvivoID", mApp.getUserInfo2().soufunid);
			map.put("PageIndex", "" + pageIndex);
			map.put("PageSize", "" + pageSize);
			AjaxCallBack<String> callBack = new AjaxCallBack<String>() {
				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					if (seq != typeSeq) return;
					loadSuccess();
					if (pageIndex == 1) {
						repairList = new ArrayList<RepairListResult.RepairListItem>();
						refreshLayout.setRefreshing(false);
					} else {
						adapter.setFooterState(4);
					}
					RepairListResult repairListResult = JsonParser.parse(t, RepairListResult.class);
					if (repairListResult != null) {
						if (1 == repairListResult.IsSuccess) {
							recordCount = repairListResult.RecordCount;
							if (recordCount == 0) {// 暂无数据
								loadDataEmpty("暂无售后维修", 0);
							} else {
								pageIndex++;
								repairList.addAll(repairListResult.RepairLogList);
								adapter.setData(listType, repairList);
							}
						} else {
							onLoadFailed();
						}
					} else {
						onLoadFailed();
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					if (seq != typeSeq) return;
					onLoadFailed();
				}
				@Override
				public void onStart() {
					super.onStart();
					if (pageIndex == 1) {
						refreshLayout.setRefreshing(true);
					}
				}
			};
			mHttpApi.sendRequest(paramFactory("v4.1", true, "RepairLogList", map, true), callBack, true);
		} else {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("Page", "" + pageIndex);
			map.put("PageSize", "" + pageSize);
			AjaxCallBack<String> callBack = new AjaxCallBack<String>() {
				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					if (seq != typeSeq) return;
					loadSuccess();
					if (pageIndex == 1) {
						followList = new ArrayList<FollowList>();
						refreshLayout.setRefreshing(false);
					} else {
						adapter.setFooterState(4);
					}
					FollowDetail fd = JsonParser.parse(t, FollowDetail.class);
					if (fd != null) {
						if (1 == fd.issuccess) {
							recordCount = fd.count;
							if (recordCount == 0) {// 暂无数据
								loadDataEmpty("暂无装修日记", 0);
							} else {
								pageIndex++;
								followList.addAll(fd.followlist);
								adapter.setData(listType, followList);
							}
						} else {
							onLoadFailed();
						}
					} else {
						onLoadFailed();
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					if (seq != typeSeq) return;
					onLoadFailed();
				}
				@Override
				public void onStart() {
					super.onStart();
					if (pageIndex == 1) {
						refreshLayout.setRefreshing(true);
					}
				}
			};
			mHttpApi.sendRequest(paramFactory("v4.8", true, "OwnerFollow", map, true), callBack, true);
		}
	}

	@Override
	public void onItemClick(int position) {
		Intent intent = new Intent();
		// The detail screen depends on the user info: CustomerDetailsActivity is used only when
		// knowcurrent is 0 and usertype is "0".
		if (mApp.getUserInfo2().knowcurrent == 0 &&mApp.getUserInfo2().getUsertype().equals("0")){
			intent.setClass(mContext,CustomerDetailsActivity.class);
		} else{
			 intent.setClass(mContext,EopCustomerDetailsNewActivity.class);
		}
		// position is used directly as an index into the list for the current listType.
		if (listType == 0) {
			intent.putExtra("orderId", complaintList.get(position).OrderID);
			startActivity(intent);
		}else if(listType == 1){
			intent.putExtra("orderId", repairList.get(position).OrderID);
			startActivity(intent);
		}else{
			Analytics.EventTracker.trackEvent(LogUtils.pagePrefix + "-" + LogUtils.appVersion + "-业主日记页", "点击","业主日记");
			intent.putExtra("orderId", followList.get(position).orderid);
			startActivity(intent);
		}
	}
	@Override
	public void onRefresh() {
		// The sequence number is bumped before loadData so that a still-pending reply from the
		// previous list is ignored.
		typeSeq++;
		pageIndex = 1;
		loadData();
	}

	@Override
	public void onLoadMore() {
		// Example: with 20 rows loaded and recordCount 20, no request is sent. The footer is set
		// and a toast is shown instead.
		int itemSize = 0;
		if (listType == 0) {
			itemSize = complaintList.size();
		} else if (listType == 1) {
			itemSize = repairList.size();
		} else{
			itemSize = followList.size();
		}
		if (itemSize >= recordCount) {// 数据已全部加载
			adapter.setFooterState(6);
			ToastUtils2.showToast(mContext, "加载更多完成");
		} else {
			loadData();
		}
	}

	@Override
	public void onItemClick(View view, int position) {
		// The popup rows were built from typeNames, so position picks the chosen type name.
		currentType = typeNames.get(position);
		// Clearing empties the list objects the adapter may still hold, so the old rows vanish at
		// once.
		complaintList.clear();
		followList.clear();
		repairList.clear();
		adapter.notifyDataSetChanged();
		adapter.setFooterState(4);
		if (currentType.equals("投诉建议")) {
			listType = 0;
		} else if (currentType.equals("售后维修")) {
			listType = 1;
		} else if (currentType.equals("业主日记")) {
			listType = 2;
		}
		// The popup is rebuilt because its rows must now leave out the newly chosen type, which
		// needs a new dismiss listener as well.
		typeNames.clear();
		typeNames = buildTypeList(currentType);
		popWindow = new TopPopWindow(this, typeNames, null);
		popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				middleArrow.setBackgroundResource(R.drawable.arrow_down);
				middleText.setText(currentType);
			}
		});
		// These are the same steps as onRefresh, so replies for the old type are dropped and the
		// new type loads from page 1.
		typeSeq++;
		pageIndex = 1;
		loadData();
	}

}
