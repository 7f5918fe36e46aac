/*
 * Shows two paged lists of comments for the signed-in user behind a pair of tab buttons: comments
 * still without a reply on the left, and the user's own replies on the right. Each tab keeps its
 * own cached list, page counter and server total, and displayList holds a copy of whichever cache
 * is showing, which ReplyAdapter renders. Tab clicks, pull-to-refresh, load-more and the retry
 * area all end in loadData, whose callback fills the cache of the mode still current and switches
 * among the list, empty, loading and error views. A successful reply from ReplyCommentActivity
 * comes back through onActivityResult, which moves to the reply tab and drops the left cache
 * before onResume runs.
 */
package com.solvivo.home.activity;

import com.solvivo.jc.photopicker.ui.ImagePagerActivity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solvivo.home.R;
import com.solvivo.jc.entity.ClientRcommentInfo;
import com.solvivo.jc.entity.ClientRcommentInfoList;
import com.solvivo.home.entity.UserInfo;
import com.solvivo.home.net.JsonParser2;
import com.solvivo.home.utils.Analytics;
import com.solvivo.home.utils.LogUtils;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.home.utils.ToastUtils;
import com.solvivo.home.widget.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * Acts as its own click listener for both tab buttons and the retry area, and as the XListView
 * listener for pull-to-refresh and load-more.
 */
public class CustomRcommentsActivity extends BaseActivity implements
		OnClickListener, XListView.OnXListViewListener {

	@ViewInject(id = R.id.btn_zuoclientrc)
	private Button btnLeft;
	@ViewInject(id = R.id.btn_youclientrc)
	private Button btnRight;
	@ViewInject(id = R.id.clientrcmment_lv)
	private XListView listView;
	@ViewInject(id = R.id.rl_customcomments_wu)
	private RelativeLayout emptyLayout;
	@ViewInject(id = R.id.tv_customcomments_wu)
	private TextView emptyText;
	@ViewInject(id = R.id.rl_customcomments_error)
	private RelativeLayout errorLayout;
	@ViewInject(id = R.id.ll_customcommentsclick)
	private LinearLayout clickLayout;
	@ViewInject(id = R.id.customcomments_progress)
	private ProgressBar progressBar;

	/**
	 * Read once in onCreate; loadData sends its soufunid as the objid of every request.
	 */
	private UserInfo userInfo;
	private ReplyAdapter adapter;
	/**
	 * Backing list of the adapter; always rebuilt as a full copy of leftList or rightList and
	 * never filled straight from a response.
	 */
	private ArrayList<ClientRcommentInfoList> displayList = new ArrayList<ClientRcommentInfoList>();
	private ArrayList<ClientRcommentInfoList> leftList = new ArrayList<ClientRcommentInfoList>();
	private ArrayList<ClientRcommentInfoList> rightList = new ArrayList<ClientRcommentInfoList>();

	/**
	 * Copied from leftPage or rightPage at the start of each loadData and sent as the page
	 * parameter.
	 */
	private int requestPage = 1;
	/**
	 * One-based page counters, one per tab; load-more raises them, refresh resets them to 1 and
	 * rollBackPage lowers them after a failed or discarded request.
	 */
	private int leftPage = 1;
	private int rightPage = 1;
	private int pageSize = 10;
	/**
	 * Selects the tab and is sent as messagename; "GetCommentNoReplyList" is the left tab and
	 * "MyReply" the right, and every branch in this class tests one of these two values.
	 */
	private String commentMode = "GetCommentNoReplyList";
	/**
	 * JSON key under which the list of comments sits in the response, paired with commentMode:
	 * "comments" on the left, "replycomment" on the right.
	 */
	private String responseKey = "comments";
	/**
	 * When true, the request's onStart swaps the list for the loading view; it is cleared after a
	 * successful parse so that a later refresh or load-more leaves the list on screen.
	 */
	private boolean needRefresh = true;
	/**
	 * Server totals per tab, -1 while unknown; onLoadMore compares them with the cached list size
	 * to decide whether more pages remain.
	 */
	private int leftTotal = -1;
	private int rightTotal = -1;
	private String tabSide = "";
	/**
	 * Blocks a second tap on a reply button from starting another reply screen until onResume sets
	 * it back.
	 */
	private boolean canReply = true;
	/**
	 * Set by a successful reply in onActivityResult so that the onResume that follows does not
	 * switch back to the left tab.
	 */
	private boolean replied = false;

	/**
	 * Binds the adapter once; later loads only change displayList and call notifyDataSetChanged,
	 * so the same adapter serves both tabs.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.customrcomments_layout);
		setTitle("业主评价");
		setRight1("返回");
		initListeners();
		userInfo = mApp.getUserInfo();
		adapter = new ReplyAdapter();
		listView.setAdapter(adapter);
	}

	/**
	 * Android calls onActivityResult before onResume, so replied tells this method whether it is
	 * coming back from a successful reply.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Normal resume: show the left tab, which reuses leftList if it has items and loads it
		// otherwise.
		if (!replied) {
			canReply = true;
			showLeftTab();
		} else {
			// Coming back from a reply: onActivityResult has already started loading the reply
			// tab, so only the flags are reset here.
			replied = false;
			canReply = true;
		}
	}

	/**
	 * Turns on both pull-to-refresh and load-more; the XListView then calls onRefresh and
	 * onLoadMore on this activity.
	 */
	private void initListeners() {
		btnLeft.setOnClickListener(this);
		btnRight.setOnClickListener(this);
		clickLayout.setOnClickListener(this);
		listView.setXListViewListener(this);
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(true);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_zuoclientrc:
			Analytics.AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.versionName
					+ "-评论我的", "点击", "页面切换按钮");
			// A tap on the tab already showing does nothing, so the cached list is not rebuilt.
			if ("MyReply".equals(commentMode)) {
				showLeftTab();
			}
			break;
		case R.id.btn_youclientrc:
			Analytics.AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.versionName
					+ "-我的回复", "点击", "页面切换按钮");
			if ("GetCommentNoReplyList".equals(commentMode)) {
				showRightTab();
			}
			break;
		// The retry area only shows after a failed load, so a tap there repeats the request for
		// the current mode and page.
		case R.id.ll_customcommentsclick:
			loadData();
			break;
		default:
			break;
		}
	}

	/**
	 * Sets the buttons and mode for the left tab, then shows leftList at once if it is cached or
	 * requests its current page if not.
	 */
	private void showLeftTab() {
		showLoadingView();
		btnLeft.setBackgroundResource(R.drawable.project_left_blue);
		btnLeft.setTextColor(Color.WHITE);
		btnRight.setBackgroundResource(R.drawable.project_right_white);
		btnRight.setTextColor(getResources().getColor(R.color.blue123));
		commentMode = "GetCommentNoReplyList";
		responseKey = "comments";
		needRefresh = true;
		tabSide = "left";
		// A cached list is shown without a request; the page counter stays where it was, so
		// load-more continues from the last page fetched.
		if (leftList.size() >= 1) {
			if (emptyLayout.getVisibility() == View.VISIBLE) {
				emptyLayout.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
			}
			if (errorLayout.getVisibility() == View.VISIBLE) {
				listView.setVisibility(View.VISIBLE);
				errorLayout.setVisibility(View.GONE);
			}
			showListView();
			displayList.clear();
			displayList.addAll(leftList);
			adapter.notifyDataSetChanged();
			listView.stopLoadMore();
			listView.stopRefresh();
			// Cleared after the cached list is shown, so a later pull-to-refresh or load-more on
			// this tab keeps the list visible instead of the loading view.
			needRefresh = false;
		} else {
			loadData();
		}
	}

	/**
	 * Mirror of showLeftTab for the reply tab, using rightList, rightPage and the "replycomment"
	 * key.
	 */
	private void showRightTab() {
		showLoadingView();
		btnLeft.setBackgroundResource(R.drawable.project_left_white);
		btnLeft.setTextColor(getResources().getColor(R.color.blue123));
		btnRight.setBackgroundResource(R.drawable.project_right_blue);
		btnRight.setTextColor(Color.WHITE);
		commentMode = "MyReply";
		responseKey = "replycomment";
		needRefresh = true;
		tabSide = "right";
		if (rightList.size() >= 1) {
			if (emptyLayout.getVisibility() == View.VISIBLE) {
				emptyLayout.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
			}
			if (errorLayout.getVisibility() == View.VISIBLE) {
				listView.setVisibility(View.VISIBLE);
				errorLayout.setVisibility(View.GONE);
			}
			showListView();
			displayList.clear();
			displayList.addAll(rightList);
			adapter.notifyDataSetChanged();
			listView.stopLoadMore();
			listView.stopRefresh();
			needRefresh = false;
		} else {
			loadData();
		}
	}

	/**
	 * Resets only the current tab's counter to 1; the response for page 1 then clears that tab's
	 * cache before adding the new items.
	 */
	@Override
	public void onRefresh() {
		if ("GetCommentNoReplyList".equals(commentMode)) {
			leftPage = 1;
			tabSide = "left";
		} else if ("MyReply".equals(commentMode)) {
			rightPage = 1;
			tabSide = "right";
		}
		loadData();
	}

	/**
	 * Example: with a total of 23 and pages of 10, page 3 is requested while the cache holds 20,
	 * and the next call finds 23 equal to the total and stops.
	 */
	@Override
	public void onLoadMore() {
		if ("GetCommentNoReplyList".equals(commentMode)) {
			// While the total is -1, before any load or after a failure, the sizes never match and
			// the next page is always requested.
			if (leftList.size() == leftTotal) {
				ToastUtils.showToast(context, "加载完毕!");
				listView.stopLoadMore();
				return;
			} else {
				leftPage++;
			}
		}
		if ("MyReply".equals(commentMode)) {
			if (rightList.size() == rightTotal) {
				ToastUtils.showToast(context, "加载完毕!");
				listView.stopLoadMore();
				return;
			} else {
				rightPage++;
			}
		}
		loadData();
	}

	/**
	 * Hides the list and shows the empty layout with text chosen by the current mode.
	 */
	private void showEmptyView() {
		listView.setVisibility(View.GONE);
		emptyLayout.setVisibility(View.VISIBLE);
		errorLayout.setVisibility(View.GONE);
		if ("GetCommentNoReplyList".equals(commentMode)) {
			emptyText.setText("暂无评论");
		} else if ("MyReply".equals(commentMode)) {
			emptyText.setText("暂无回复");
		}
	}

	/**
	 * Unlike showLoadingView it keeps the list visible while the progress bar shows in the error
	 * layout.
	 */
	private void showLoadingState() {
		try {
			listView.setVisibility(View.VISIBLE);
			emptyLayout.setVisibility(View.GONE);
			errorLayout.setVisibility(View.VISIBLE);
			clickLayout.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
		} catch (Exception e) {
		}
	}

	// 网络请求时显示进度条
	protected void showLoadingView() {
		// The error layout is also the loading area: the progress bar shows and the retry area is
		// hidden.
		try {
			listView.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.GONE);
			errorLayout.setVisibility(View.VISIBLE);
			clickLayout.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
		} catch (Exception e) {
		}
	}

	// 显示列表
	protected void showListView() {
		// Leaves clickLayout and progressBar as they are; they sit inside errorLayout, which is
		// hidden here.
		try {
			listView.setVisibility(View.VISIBLE);
			emptyLayout.setVisibility(View.GONE);
			errorLayout.setVisibility(View.GONE);
		} catch (Exception e) {
		}
	}

	// 请求失败时，显示点击重新获取数据
	protected void showErrorView() {
		// Same layout as the loading view, but with the retry area shown and the progress bar
		// hidden.
		try {
			listView.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.GONE);
			errorLayout.setVisibility(View.VISIBLE);
			clickLayout.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
		} catch (Exception e) {
		}
	}

	/**
	 * Only result code 100 is handled and the request code is not checked; any other result leaves
	 * the screen as it is.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Success is taken to be the extra "isSuccess" equal to the string "true"; any other value
		// or a missing one counts as failure.
		if ((resultCode == 100)) {
			String isSuccess = data.getStringExtra("isSuccess");
			if (!StringUtils.isNullOrEmpty(isSuccess) && "true".equals(isSuccess)) {
				// 如果回复成功才刷新已回复评论列表
				replied = true;
				btnLeft.setBackgroundResource(R.drawable.project_left_white);
				btnLeft.setTextColor(getResources().getColor(R.color.blue123));
				btnRight.setBackgroundResource(R.drawable.project_right_blue);
				btnRight.setTextColor(Color.WHITE);
				commentMode = "MyReply";
				responseKey = "replycomment";
				needRefresh = true;
				rightPage = 1;
				loadData();
				// The replied comment no longer belongs in the unreplied list, so the left cache
				// is dropped and page 1 is fetched the next time the left tab shows.
				leftList.clear();
				leftPage = 1;
			} else {
				// 回复未成功时显示未回复列表
				showLeftTab();
			}
		}
	}

	/**
	 * Undoes the page step for a request that failed or was discarded, but only when page is above
	 * 1 and the counter still holds that page, so a refresh that reset it to 1 in the meantime is
	 * kept. Example: load-more for page 3 fails, leftPage drops from 3 to 2, and the next
	 * load-more asks for page 3 again.
	 */
	private void rollBackPage(String mode, int page) {
		if ("GetCommentNoReplyList".equals(mode) && page > 1 && leftPage == page) {
			leftPage = page - 1;
		} else if ("MyReply".equals(mode) && page > 1 && rightPage == page) {
			rightPage = page - 1;
		}
	}

	/**
	 * 获取评论列表
	 */
	private void loadData() {
		// requestPage records which page this request is for. The response handler compares the
		// page captured for this request with 1 to decide whether to replace or append the list.
		if ("GetCommentNoReplyList".equals(commentMode)) {
			requestPage = leftPage;
		} else if ("MyReply".equals(commentMode)) {
			requestPage = rightPage;
		}
		// mode and page are captured for this request, because commentMode and the page counters
		// may change before the response arrives.
		final String mode = commentMode;
		final int page = requestPage;
		Map<String, String> map = new HashMap<String, String>();
		map.put("messagename", commentMode);
		map.put("commenttype", getCommentType());
		map.put("objid", userInfo.soufunid);
		map.put("page", String.valueOf(requestPage));
		map.put("pagesize", String.valueOf(pageSize));
		// The last argument to mHttpApi.get is passed as true.
		mHttpApi.get(map, new AjaxCallBack() {
			@Override
			public void onSuccess(Object result) {
				// A response for a tab the user has since left is thrown away and its page step
				// undone, so it cannot be written into the other tab's list.
				if (mode.equals(commentMode)) {
					parseResponse((String) result);
				} else {
					rollBackPage(mode, page);
				}
			}

			@Override
			public void onStart() {
				super.onStart();
				// needRefresh is read when the request starts, so it must be set before loadData
				// is called.
				if (needRefresh) {
					showLoadingView();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// Unlike onSuccess, a failure is handled even when the mode has changed, and the
				// views of whichever tab is now current are updated.
				rollBackPage(mode, page);
				listView.stopLoadMore();
				listView.stopRefresh();
				// Both totals become unknown, so load-more on either tab will try again instead of
				// reporting the end.
				leftTotal = -1;
				rightTotal = -1;
				// With nothing on screen the retry view shows; otherwise the current tab's cache
				// is shown again with a toast, so items already loaded stay visible.
				if ("GetCommentNoReplyList".equals(commentMode)) {
					if (displayList.size() < 1 && leftTotal == -1) {
						showErrorView();
						needRefresh = true;
					} else {
						listView.setVisibility(View.VISIBLE);
						emptyLayout.setVisibility(View.GONE);
						errorLayout.setVisibility(View.GONE);
						clickLayout.setVisibility(View.GONE);
						displayList.clear();
						displayList.addAll(leftList);
						adapter.notifyDataSetChanged();
						ToastUtils.showToast(CustomRcommentsActivity.this, "网络异常，请重试!");
					}
				} else if ("MyReply".equals(commentMode)) {
					if (displayList.size() < 1 && rightTotal == -1) {
						showErrorView();
						needRefresh = true;
					} else {
						listView.setVisibility(View.VISIBLE);
						emptyLayout.setVisibility(View.GONE);
						errorLayout.setVisibility(View.GONE);
						clickLayout.setVisibility(View.GONE);
						displayList.clear();
						displayList.addAll(rightList);
						adapter.notifyDataSetChanged();
						ToastUtils.showToast(CustomRcommentsActivity.this, "网络异常，请重试!");
					}
				}
			}

			@Override
			public void onLoading(long count, long current) {
				super.onLoading(count, current);
			}

			// Runs on the UI thread from onSuccess and only for the mode that made the request, so
			// commentMode matches mode throughout.
			public void parseResponse(String result) {
				super.onSuccess(result);
				LogUtils.log("string", "断网" + result);
				if (!StringUtils.isNullOrEmpty(result)) {
					try {
						ClientRcommentInfo bean = JsonParser2.parseObject(result,
								ClientRcommentInfo.class);
						needRefresh = false;
						// A count that is not a number throws and falls to the catch below, which
						// stops the list animations and shows the error or the list.
						int count = Integer.parseInt(bean.count);
						if ("GetCommentNoReplyList".equals(commentMode)) {
							leftTotal = count;
						} else if ("MyReply".equals(commentMode)) {
							rightTotal = count;
						}
						if (count > 0) {
							showListView();
							ArrayList<ClientRcommentInfoList> beanlist = new ArrayList<ClientRcommentInfoList>();
							beanlist = JsonParser2.parseList(result, responseKey,
									ClientRcommentInfoList.class);
							displayList.clear();
							// Page 1 replaces the cache and any later page is added to its end;
							// displayList is cleared above in both cases and rebuilt from the
							// whole cache.
							if (page == 1) {
								if ("GetCommentNoReplyList"
										.equals(commentMode)) {
									leftList.clear();
								} else if ("MyReply".equals(commentMode)) {
									rightList.clear();
								}
							}
							// New items always start collapsed; isopen lives on the item and
							// drives the expand state in ReplyAdapter.
							for (int i = 0; i < beanlist.size(); i++) {
								beanlist.get(i).isopen = false;
							}
							if ("GetCommentNoReplyList".equals(commentMode)) {
								leftList.addAll(beanlist);
								displayList.addAll(leftList);
							} else if ("MyReply".equals(commentMode)) {
								rightList.addAll(beanlist);
								displayList.addAll(rightList);
							}
							adapter.notifyDataSetChanged();
							listView.stopLoadMore();
							listView.stopRefresh();
						} else {
							listView.stopLoadMore();
							listView.stopRefresh();
							showEmptyView();
						}
					} catch (Exception e) {
						e.printStackTrace();
						listView.stopLoadMore();
						listView.stopRefresh();
						// A parse failure keeps what is already shown and only shows the retry
						// view when the screen is empty.
						if (displayList.size() < 1) {
							showErrorView();
							needRefresh = true;
						} else {
							showListView();
						}
					}
				} else {
					// An empty response shows the retry view even if items were on screen, and
					// needRefresh is left as it was.
					showErrorView();
				}
			}
		}, true);
	}

	/**
	 * Maps the user's type fields to the commenttype request parameter. With knowcurrent 0 it
	 * reads ebs_type ("1" or "6" gives "2", "7" or "2" gives "5", "3" or "5" gives "6"); otherwise
	 * it reads is4s_type ("1" or "2" gives "2", "4" gives "5"). Any other value, an empty one
	 * included, gives "7"; for example knowcurrent 0 with ebs_type "5" gives "6".
	 */
	public String getCommentType() {
		if (mApp.getUserInfo().knowcurrent == 0) {
			if (!StringUtils.isNullOrEmpty(mApp.getUserInfo().ebs_type)) {
				if ("1".equals(mApp.getUserInfo().ebs_type) || "6".equals(mApp.getUserInfo().ebs_type))
					return "2";
				else if ("7".equals(mApp.getUserInfo().ebs_type)
						|| "2".equals(mApp.getUserInfo().ebs_type))
					return "5";
				else if ("3".equals(mApp.getUserInfo().ebs_type)
						|| "5".equals(mApp.getUserInfo().ebs_type))
					return "6";
			}
			return "7";
		} else {
			if (!StringUtils.isNullOrEmpty(mApp.getUserInfo().is4s_type)) {
				if ("2".equals(mApp.getUserInfo().is4s_type) || "1".equals(mApp.getUserInfo().is4s_type))
					return "2";
				else if ("4".equals(mApp.getUserInfo().is4s_type))
					return "5";
			}
			return "7";
		}
	}

	/**
	 * Renders displayList as comment rows with avatar, name, time, text, a photo grid, a reply
	 * button on the left tab and the user's reply on the right tab.
	 */
	private class ReplyAdapter extends BaseAdapter {
		private LayoutInflater inflater = LayoutInflater.from(CustomRcommentsActivity.this);
		private int itemWidth;

		public ReplyAdapter() {
		}

		@Override
		public int getCount() {
			return displayList.size();
		}

		@Override
		public Object getItem(int position) {
			return displayList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ReplyHolder holder;
			if (convertView == null) {
				holder = new ReplyHolder();
				convertView = inflater.inflate(R.layout.clientrcommentadapter_layout,
						null);
				holder.itemLayout = (RelativeLayout) convertView
						.findViewById(R.id.rl_ping_click);
				holder.nameView = (TextView) convertView
						.findViewById(R.id.tv_clientname);
				holder.timeView = (TextView) convertView
						.findViewById(R.id.tv_clientime);
				holder.replyButton = (TextView) convertView
						.findViewById(R.id.tv_click);
				holder.avatarView = (ImageView) convertView
						.findViewById(R.id.iv_headico);
				holder.contentView = (TextView) convertView
						.findViewById(R.id.tv_ping_content);
				holder.expandView = (ImageView) convertView
						.findViewById(R.id.iv_down_image);
				holder.photoGrid = (GridView) convertView.findViewById(R.id.gv_photo);
				holder.replyLayout = (RelativeLayout) convertView
						.findViewById(R.id.Rl_myreply);
				holder.replyTimeView = (TextView) convertView
						.findViewById(R.id.tv_myreply_time);
				holder.replyContentView = (TextView) convertView
						.findViewById(R.id.tv_myreply_content);
				convertView.setTag(holder);
				// Set whenever a new row view is inflated: screen width minus
				// ToastUtils.dip2px(context, 105f). If that call gives 315 on a 1080-pixel screen,
				// itemWidth is 765.
				itemWidth = mApp.screenWidth - ToastUtils.dip2px(context, 105f);
			} else {
				holder = (ReplyHolder) convertView.getTag();
			}
			// Guards against a position past the end of displayList; the try/catch below logs any
			// error so that one bad item leaves its row unfilled instead of failing the list.
			if (displayList.size() > position) {
				try {
					final ClientRcommentInfoList clientRcommentInfo = displayList
							.get(position);
					ImageLoader.getInstance().displayImage(
							clientRcommentInfo.logo, holder.avatarView);
					if (!StringUtils.isNullOrEmpty(clientRcommentInfo.realname)) {
						holder.nameView.setText(clientRcommentInfo.realname);
					} else {
						holder.nameView.setText(clientRcommentInfo.soufunname);
					}
					holder.timeView.setText(clientRcommentInfo.createtime);
					holder.contentView.setText(clientRcommentInfo.ccontent);

					// The grid is hidden when picurl is null or empty; otherwise picurl is split
					// on commas with one cell per piece, so "a.jpg,b.jpg" gives two cells.
					if (StringUtils.isNullOrEmpty(clientRcommentInfo.picurl)
							&& (clientRcommentInfo.picurl == null || !clientRcommentInfo.picurl.contains(","))) {
						holder.photoGrid.setVisibility(View.GONE);
					} else {
						holder.photoGrid.setVisibility(View.VISIBLE);
						String[] imgUrls = clientRcommentInfo.picurl.split(",");
						final List<String> picList = new ArrayList<String>();
						for (int i = 0; i < imgUrls.length; i++) {
							picList.add(imgUrls[i]);
						}
						PicGridAdapter gridAdapter = new PicGridAdapter(picList);
						holder.photoGrid.setAdapter(gridAdapter);
					}

					// On the left tab the reply button shows only when replycount is exactly "0";
					// the right tab hides it and shows the stored reply instead.
					if ("GetCommentNoReplyList".equals(commentMode)) {
						holder.replyLayout.setVisibility(View.GONE);
						if (!"0".equals(clientRcommentInfo.replycount)) {
							holder.replyButton.setVisibility(View.GONE);
						} else {
							holder.replyButton.setVisibility(View.VISIBLE);
						}
					} else if ("MyReply".equals(commentMode)) {
						holder.replyLayout.setVisibility(View.VISIBLE);
						holder.replyButton.setVisibility(View.GONE);
						holder.replyTimeView
								.setText(clientRcommentInfo.replydatetime);
						holder.replyContentView
								.setText(clientRcommentInfo.replycontent);
					}

					// The text is measured on a single line; if it fits in itemWidth the row
					// cannot expand and its clicks are turned off, otherwise the arrow shows and
					// isopen picks the collapsed or full form.
					if (itemWidth >= measureTextWidth(holder.contentView,
							clientRcommentInfo.ccontent)) {
						holder.expandView.setVisibility(View.GONE);
						holder.itemLayout.setClickable(false);
						holder.itemLayout.setEnabled(false);
					} else {
						holder.expandView.setVisibility(View.VISIBLE);
						holder.itemLayout.setClickable(true);
						holder.itemLayout.setEnabled(true);
						// The state is set again on every bind because row views are reused, and
						// isopen on the item keeps it through scrolling.
						if (!clientRcommentInfo.isopen) {
							holder.expandView
									.setBackgroundResource(R.drawable.down_image);
							holder.contentView.setMaxLines(1);
							holder.contentView.setSingleLine(true);
							holder.contentView
									.setEllipsize(TextUtils.TruncateAt.END);
						} else {
							holder.contentView.setSingleLine(false);
							holder.contentView.setMaxLines(Integer.MAX_VALUE);
							holder.expandView
									.setBackgroundResource(R.drawable.up_image);
						}
					}

					// Listeners are set on each bind and hold this bind's item, so a reused row
					// always acts on the item it shows now.
					final ReplyHolder savedHolder = holder;
					savedHolder.itemLayout.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									LogUtils.log("str", "点击");
									Analytics.AnalyticsTracker.trackEvent(LogUtils.appName
											+ "-" + LogUtils.versionName + "-评价我的", "点击",
											"业主评价热区");
									// Toggles isopen on the item and switches the same row between
									// one ellipsized line and unlimited lines.
									if (clientRcommentInfo.isopen) {
										clientRcommentInfo.isopen = false;
										savedHolder.expandView
												.setBackgroundResource(R.drawable.down_image);
										savedHolder.contentView.setMaxLines(1);
										savedHolder.contentView
												.setSingleLine(true);
										savedHolder.contentView
												.setEllipsize(TextUtils.TruncateAt.END);
									} else {
										clientRcommentInfo.isopen = true;
										savedHolder.expandView
												.setBackgroundResource(R.drawable.up_image);
										savedHolder.contentView
												.setSingleLine(false);
										savedHolder.contentView
												.setMaxLines(Integer.MAX_VALUE);
									}
									savedHolder.contentView.invalidate();
								}
							});
					savedHolder.replyButton.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									Analytics.AnalyticsTracker.trackEvent(LogUtils.appName
											+ "-" + LogUtils.versionName + "-评价我的-回复",
											"点击", "回复按钮");
									// canReply is cleared here so that a second tap cannot open
									// another reply screen before this one returns. onResume sets
									// it back to true.
									if (canReply) {
										canReply = false;
										// The result comes back to onActivityResult, which reads
										// the "isSuccess" extra when the result code is 100.
										Intent intent = new Intent(CustomRcommentsActivity.this,ReplyCommentActivity.class);
										intent.putExtra("commentid",clientRcommentInfo.commentid);
										intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
										startActivityForResult(intent, 110);
									}
								}
							});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return convertView;
		}

		private class ReplyHolder {
			private RelativeLayout itemLayout;
			private TextView nameView;
			private TextView timeView;
			private TextView replyButton;
			private ImageView avatarView;
			private TextView contentView;
			private ImageView expandView;
			private GridView photoGrid;
			private RelativeLayout replyLayout;
			private TextView replyTimeView;
			private TextView replyContentView;
		}
	}

	/**
	 * Shows one comment's photos as thumbnails; a tap opens a pager over the full list starting at
	 * the tapped one.
	 */
	private class PicGridAdapter extends BaseAdapter {
		private LayoutInflater inflater = LayoutInflater.from(CustomRcommentsActivity.this);
		private List<String> picList;

		public PicGridAdapter(List<String> picList) {
			this.picList = picList;
		}

		@Override
		public int getCount() {
			return picList.size();
		}

		@Override
		public Object getItem(int position) {
			return picList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			PicHolder holder;
			if (convertView == null) {
				holder = new PicHolder();
				convertView = inflater.inflate(R.layout.img_item, null);
				holder.imageView = (ImageView) convertView.findViewById(R.id.gv_img);
				convertView.setTag(holder);
			} else {
				holder = (PicHolder) convertView.getTag();
			}
			// Each cell loads the URL returned by StringUtils.getResizedImageUrl(url, 100, 100,
			// true) instead of the original URL.
			ImageLoader.getInstance().displayImage(StringUtils.getResizedImageUrl(picList.get(position), 100, 100, true),holder.imageView);
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(CustomRcommentsActivity.this,ImagePagerActivity.class);
					// The cast needs picList to be an ArrayList, which holds for the list built in
					// ReplyAdapter.getView; the pager gets the original URLs, not the resized
					// ones.
					intent.putStringArrayListExtra("url", (ArrayList<String>) picList);
					intent.putExtra("position", position);
					intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
				}
			});
			return convertView;
		}

		private class PicHolder {
			private ImageView imageView;
		}
	}

	/**
	 * Returns the width in pixels of str drawn on one line with the TextView's current paint,
	 * truncated to an int; wrapping and padding are not counted.
	 */
	public int measureTextWidth(TextView tv, String str) {
		TextPaint paint = tv.getPaint();
		return (int) paint.measureText(str);
	}
}
