/*
 * Shows the signed-in user's comments in two paged tabs: comments left for them
 * (GetCommentNoReplyList) and their own replies (MyReply). messageName marks the active tab and
 * decides the request parameters, which cached list and page counter a response fills, and how
 * CommentAdapter draws each row. Each tab keeps its own cache, page counter and server total, and
 * displayList holds a copy of the active cache for the adapter to read. Switching to a tab that
 * already has cached rows shows them without a request; otherwise loadData fetches a page. A
 * successful reply from ReplyCommentActivity moves to the reply tab, reloads it and drops the
 * comments cache.
 */
package com.solvivo.jc.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.TextUtils.TruncateAt;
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

import com.solvivo.home.R;
import com.solvivo.jc.entity.ClientRcommentInfo;
import com.solvivo.jc.entity.ClientRcommentInfoList;
import com.solvivo.jc.entity.UserInfo;
import com.solvivo.jc.net.JsonParser2;
import com.solvivo.jc.photopicker.ui.ImagePagerActivity;
import com.solvivo.jc.utils.Analytics;
import com.solvivo.jc.utils.StringUtils;
import com.solvivo.jc.utils.ToastUtils2;
import com.solvivo.jc.utils.LogUtils;
import com.solvivo.app.doufang.utils.ImageLoader2;
import com.solvivo.jc.widget.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * Listens for clicks on the two tab buttons and the retry area, and for pull-to-refresh and
 * load-more from the XListView.
 */
public class CustomRcommentsActivity extends BaseActivity implements
		OnClickListener, XListView.XListViewListener {
	
	/**
	 * 当前用户信息
	 */
	private UserInfo userInfo;
	/**
	 * 评论列表适配器
	 */
	private CommentAdapter adapter;
	/**
	 * 当前显示列表
	 */
	private ArrayList<ClientRcommentInfoList> displayList = new ArrayList<ClientRcommentInfoList>();
	/**
	 * 评论我的列表
	 */
	private ArrayList<ClientRcommentInfoList> noReplyList = new ArrayList<ClientRcommentInfoList>();
	/**
	 * 我的回复列表
	 */
	private ArrayList<ClientRcommentInfoList> myReplyList = new ArrayList<ClientRcommentInfoList>();
	/**
	 * 当前请求page
	 */
	private int page = 1;
	/**
	 * 评论我的列表page
	 */
	private int noReplyPage = 1;
	/**
	 * 我的回复列表page
	 */
	private int myReplyPage = 1;
	/**
	 * 每页数量
	 */
	private int pageSize = 10;
	/**
	 * 列表调用接口
	 */
	private String messageName = "GetCommentNoReplyList";
	/**
	 * 列表取值key
	 */
	private String listKey = "comments";
	/**
	 * 是否显示loading
	 */
	private boolean showLoading = true;
	/**
	 * 评论我的总数
	 */
	private int noReplyCount = -1;
	/**
	 * 我的回复总数
	 */
	private int myReplyCount = -1;
	/**
	 * 标签
	 */
	private String tabName="";
	/**
	 * 防止重复点击回复
	 */
	private boolean replyEnabled=true;
	/**
	 * 判断点击回复返回是否更新
	 */
	private boolean hasReplied=false;
	
	/**
	 * These views are found by the id in each annotation, and initListeners and the show* methods
	 * use them directly.
	 */
	@ViewInject(id = R.id.clientrcmment_lv)
	private XListView listView;
	@ViewInject(id = R.id.btn_zuoclientrc)
	private Button btnLeft;
	@ViewInject(id = R.id.btn_youclientrc)
	private Button btnRight;

	/**
	 * 点击重新加载
	 */
	@ViewInject(id = R.id.ll_customcommentsclick)
	private LinearLayout loadLayout;
	/**
	 * 网络异常
	 */
	@ViewInject(id = R.id.rl_customcomments_error)
	private RelativeLayout errorLayout;
	/**
	 * loading进度条
	 */
	@ViewInject(id = R.id.customcomments_progress)
	private ProgressBar progressBar;
	/**
	 * 没有数据提示
	 */
	@ViewInject(id = R.id.rl_customcomments_wu)
	private RelativeLayout emptyLayout;
	/**
	 * 没有数据提示内容
	 */
	@ViewInject(id = R.id.tv_customcomments_wu)
	private TextView emptyText;

	/**
	 * setView must come before initListeners, which attaches listeners to the bound views. The
	 * adapter must be set before onResume, whose first showNoReplyTab calls notifyDataSetChanged
	 * on it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.customrcomments_layout);
		setTitle("业主评价");
		setLeft1("返回");
		initListeners();
		// Read once here; loadData sends its soufunid as objid with every request.
		userInfo = mApp.getUserInfo2();
		adapter = new CommentAdapter();
		listView.setAdapter(adapter);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// After a successful reply, onActivityResult has already switched to the reply tab and
		// started a load; skipping showNoReplyTab here keeps that tab shown when the activity
		// resumes. hasReplied is never set back to false, so later resumes also skip this.
		// Re-arms the reply button, which is disabled on tap to stop a second
		// ReplyCommentActivity from opening.
		replyEnabled = true;
		if(!hasReplied){
			showNoReplyTab();
		}
	}
	/**
	 * 监听器初始化
	 */
	private void initListeners() {
		// Tapping the retry area reloads the active tab at its current page counter.
		btnLeft.setOnClickListener(this);
		btnRight.setOnClickListener(this);
		loadLayout.setOnClickListener(this);
		listView.setXListViewListener(this);
		// Both gestures are on for both tabs; onRefresh and onLoadMore pick the tab through
		// messageName.
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(true);
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_zuoclientrc://评论我的
			Analytics.EventTracker.trackEvent(LogUtils.pagePrefix + "-" + LogUtils.appVersion + "-"+ "评论我的", "点击", "页面切换按钮");
			// The switch only happens when the other tab is active, so tapping the tab already
			// shown does nothing beyond the tracking event.
			if ("MyReply".equals(messageName)) {
				showNoReplyTab();
			}
			break;
		case R.id.btn_youclientrc://我的回复
			Analytics.EventTracker.trackEvent(LogUtils.pagePrefix + "-" + LogUtils.appVersion + "-"+ "我的回复", "点击", "页面切换按钮");
			if ("GetCommentNoReplyList".equals(messageName)) {
				showMyReplyTab();
			}
			break;
		case R.id.ll_customcommentsclick:
			loadData();
			break;

		}
	}
	/**
	 * 展示评论我的列表
	 */
	private void showNoReplyTab() {
		// The loading page goes up first; it stays if a request is needed and is replaced by
		// showList when cached rows exist.
		showLoading();
		btnLeft.setBackgroundResource(R.drawable.project_left_blue);
		btnLeft.setTextColor(Color.WHITE);
		btnRight.setBackgroundResource(R.drawable.project_right_white);
		btnRight.setTextColor(getResources().getColor(R.color.blue123));
		messageName = "GetCommentNoReplyList";
		listKey = "comments";
		showLoading = true;
		tabName="left";
		// With cached rows the list is rebuilt from the cache with no request, and noReplyPage
		// keeps its value, so the next load-more asks for the page after the last one fetched.
		if (noReplyList.size() >= 1) {// 有数据
			if(emptyLayout.getVisibility()==View.VISIBLE){
				emptyLayout.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
			}
			if(errorLayout.getVisibility()==View.VISIBLE){
				listView.setVisibility(View.VISIBLE);
				errorLayout.setVisibility(View.GONE);
			}
			showList();
			displayList.clear();
			displayList.addAll(noReplyList);
			adapter.notifyDataSetChanged();
			listView.stopLoadMore();
			listView.stopRefresh();
			// Cleared so that a later refresh or load-more on this tab keeps the list on screen
			// instead of swapping it for the loading page.
			showLoading = false;
		} else {
			// An empty cache means nothing was fetched yet or the cache was dropped after a reply,
			// so a request is sent at noReplyPage.
			loadData();
		}
	}
	/**
	 * 展示我的回复列表
	 */
	private void showMyReplyTab() {
		// Mirrors showNoReplyTab for the reply tab, with the replycomment JSON key and myReplyList
		// and myReplyPage.
		showLoading();
		btnLeft.setBackgroundResource(R.drawable.project_left_white);
		btnLeft.setTextColor(getResources().getColor(R.color.blue123));
		btnRight.setBackgroundResource(R.drawable.project_right_blue);
		btnRight.setTextColor(Color.WHITE);
		messageName = "MyReply";
		listKey = "replycomment";
		showLoading = true;
		tabName="right";
		if (myReplyList.size() >= 1) {// 有数据
			if(emptyLayout.getVisibility()==View.VISIBLE){
				emptyLayout.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
			}
			if(errorLayout.getVisibility()==View.VISIBLE){
				listView.setVisibility(View.VISIBLE);
				errorLayout.setVisibility(View.GONE);
			}
			showList();
			displayList.clear();
			displayList.addAll(myReplyList);
			adapter.notifyDataSetChanged();
			listView.stopLoadMore();
			listView.stopRefresh();
			showLoading = false;
		}else {
			loadData();
		}
	}
	@Override
	public void onRefresh() {
		// Only the active tab's counter goes back to 1. Its cache is left in place until the
		// response arrives, and onSuccess then clears it because the request is for page 1.
		if("GetCommentNoReplyList".equals(messageName)){
			noReplyPage=1;
			tabName="left";
		}else if("MyReply".equals(messageName)){
			myReplyPage=1;
			tabName="right";
		}
		loadData();
	}

	@Override
	public void onLoadMore() {
		if("GetCommentNoReplyList".equals(messageName)){
			// A size equal to the server total means every row is fetched. For example, with a
			// count of 23 and pageSize 10, the size is 23 after pages 1 to 3, so the fourth
			// request is not sent. While the total is -1 (unknown), no size can match, so the
			// request is always made.
			if(noReplyList.size()==noReplyCount){
				ToastUtils2.showToast(mContext, "加载完毕!");
				listView.stopLoadMore();
				return;
			}else{
				// The counter goes up before the request; if the request fails or is dropped,
				// rollBackPage lowers it again.
				noReplyPage++;
			}
		}
		if("MyReply".equals(messageName)){
			if(myReplyList.size()==myReplyCount){
				ToastUtils2.showToast(mContext, "加载完毕!");
				listView.stopLoadMore();
				return;
			}else{
				myReplyPage++;
			}
		}
		loadData();
	}
	/**
	 * 展示没有数据提示页面
	 */
	private void showEmpty() {
		// The message is chosen from the active tab; the caches are not touched.
		listView.setVisibility(View.GONE);
		emptyLayout.setVisibility(View.VISIBLE);
		errorLayout.setVisibility(View.GONE);
		if("GetCommentNoReplyList".equals(messageName)){
			emptyText.setText("暂无评论");
		}else if("MyReply".equals(messageName)){
			emptyText.setText("暂无回复");
		}
	}

	/**
	 * 展示网络异常页面
	 */
	private void showError() {
		try {
			listView.setVisibility(View.VISIBLE);
			emptyLayout.setVisibility(View.GONE);
			errorLayout.setVisibility(View.VISIBLE);
			loadLayout.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
		} catch (Exception e) {

		}
	}
	/**
	 * 展示loading页面
	 */
	protected void showLoading() {
		// errorLayout holds both the progress bar and the retry area. Loading shows that container
		// with the progress bar and hides the list, showRetry shows it with the retry area
		// instead, and showList hides the whole container.
		try {
			listView.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.GONE);
			errorLayout.setVisibility(View.VISIBLE);
			loadLayout.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
		} catch (Exception e) {

		}
	}
	/**
	 * 展示列表数据
	 */
	protected void showList() {
		try {
			listView.setVisibility(View.VISIBLE);
			emptyLayout.setVisibility(View.GONE);
			errorLayout.setVisibility(View.GONE);
		} catch (Exception e) {

		}
	}
	/**
	 * 展示点击重新加载页面
	 */
	protected void showRetry() {
		// Used when there is nothing to show. Tapping the retry area calls loadData again.
		try {
			listView.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.GONE);
			errorLayout.setVisibility(View.VISIBLE);
			loadLayout.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
		} catch (Exception e) {

		}
	}
	/**
	 * 业主回复返回刷新数据
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only resultCode 100 is handled, whatever the request code. Any other result leaves the
		// screen as it is.
		if(resultCode==100){
			String isSuccess=data.getStringExtra("isSuccess");
			// Only an isSuccess extra of exactly "true" counts as a successful reply.
			if(!StringUtils.isNullOrEmpty(isSuccess) && "true".equals(isSuccess)){//回复成功
				// The buttons and request parameters are set by hand here instead of through
				// showMyReplyTab, so the reply list is always refetched from page 1 even when rows
				// are cached.
				hasReplied=true;
				btnLeft.setBackgroundResource(R.drawable.project_left_white);
				btnLeft.setTextColor(getResources().getColor(R.color.blue123));
				btnRight.setBackgroundResource(R.drawable.project_right_blue);
				btnRight.setTextColor(Color.WHITE);
				messageName = "MyReply";
				listKey = "replycomment";
				showLoading = true;
				myReplyPage=1;
				loadData();
				// Clearing the comments cache and resetting its counter makes the next switch to
				// that tab fetch from page 1 instead of showing the rows cached before the reply.
				noReplyList.clear();
				noReplyPage=1;
			}else {
				// A reply that did not succeed returns the user to the comments tab, refetching
				// only if its cache is empty.
				showNoReplyTab();
			}
		}
	}
	/**
	 * Undoes the load-more increment for a request that failed or was dropped. The counter is only
	 * lowered while it still equals that request's page and the page is above 1, so a refresh that
	 * has since reset it to 1 is not undone. For example, if noReplyPage went from 2 to 3 and the
	 * page-3 request fails, it returns to 2 and the next load-more asks for page 3 again.
	 */
	private void rollBackPage(String mode, int requestPage) {
		if ("GetCommentNoReplyList".equals(mode) && requestPage > 1 && noReplyPage == requestPage) {
			noReplyPage = requestPage - 1;
		} else if ("MyReply".equals(mode) && requestPage > 1 && myReplyPage == requestPage) {
			myReplyPage = requestPage - 1;
		}
	}

	/**
	 * 加载数据
	 */
	private void loadData() {
		// page is copied from the active tab's counter and kept for this request, so onSuccess can
		// tell a first page (1, which replaces the cache) from a later page (which appends).
		if("GetCommentNoReplyList".equals(messageName)){
			page = noReplyPage;
		}else if("MyReply".equals(messageName)){
			page = myReplyPage;
		}
		// The tab and page are captured when the request starts, because messageName and page can
		// change before the callback runs.
		final String mode = messageName;
		final int requestPage = page;
		Map<String, String> map = new HashMap<String, String>();
		map.put("messagename", messageName);
		// getCommentType is worked out again for each request from the current user info.
		map.put("commenttype", getCommentType());
		map.put("objid", userInfo.soufunid);
		map.put("page", String.valueOf(page));
		map.put("pagesize", String.valueOf(pageSize));
		mHttpApi.request(map, new AjaxCallBack<String>() {

			// A response that arrives after a tab switch is dropped, so it is never stored in the
			// other tab's list.
			@Override
			public void onStart() {
				super.onStart();
				// The loading page appears only while showLoading is set, which is true for a
				// tab's first load and after a retry page. A refresh or load-more over visible
				// rows does not trigger it.
				if (showLoading) {
					showLoading();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// The rollback uses the captured mode and page, but the display branches below
				// follow the tab shown now.
				rollBackPage(mode, requestPage);
				listView.stopLoadMore();
				listView.stopRefresh();
				// Both totals become unknown, so onLoadMore keeps requesting until a success
				// stores a total again. After this reset, the branch below depends only on whether
				// displayList is empty.
				noReplyCount = -1;
				myReplyCount = -1;
				if ("GetCommentNoReplyList".equals(messageName)) {
					if (displayList.size() < 1 && noReplyCount == -1) {
						showRetry();
						showLoading = true;
					} else {
						listView.setVisibility(View.VISIBLE);
						emptyLayout.setVisibility(View.GONE);
						errorLayout.setVisibility(View.GONE);
						loadLayout.setVisibility(View.GONE);
						// With rows already on screen, the list is rebuilt from the active tab's
						// cache and a toast reports the failure, so existing rows are kept.
						displayList.clear();
						displayList.addAll(noReplyList);
						adapter.notifyDataSetChanged();
						ToastUtils2.showToast(CustomRcommentsActivity.this,
								"网络异常，请重试!");
					}
				} else if ("MyReply".equals(messageName)) {
					if (displayList.size() < 1 && myReplyCount == -1) {
						showRetry();
						showLoading = true;
					} else {
						listView.setVisibility(View.VISIBLE);
						emptyLayout.setVisibility(View.GONE);
						errorLayout.setVisibility(View.GONE);
						loadLayout.setVisibility(View.GONE);
						displayList.clear();
						displayList.addAll(myReplyList);
						adapter.notifyDataSetChanged();
						ToastUtils2.showToast(CustomRcommentsActivity.this,
								"网络异常，请重试!");
					}
				}
			}

			@Override
			public void onLoading(long count, long current) {
				super.onLoading(count, current);
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				if (!mode.equals(messageName)) {
					// A response for the tab that is no longer shown is thrown away, and its page
					// increment is undone so that tab asks for the same page on its next
					// load-more.
					rollBackPage(mode, requestPage);
					return;
				}
				LogUtils.debug("string", "断网" + t);
				// An empty body shows the retry page.
				if (!StringUtils.isNullOrEmpty(t)) {
					try {
						ClientRcommentInfo bean = JsonParser2.parse(t,
								ClientRcommentInfo.class);
						showLoading = false;
						// bean.count is the server's total for the tab, not the rows in this page;
						// onLoadMore compares it with the cached size to stop paging. A
						// non-numeric count throws into the catch below, which stops the list
						// indicators and shows the retry page or the rows already held.
						int count = Integer.parseInt(bean.count);
						if ("GetCommentNoReplyList".equals(messageName)) {
							noReplyCount = count;
						} else if ("MyReply".equals(messageName)) {
							myReplyCount = count;
						}
						// A total above zero means rows are expected. Zero or a negative total
						// shows the empty page and leaves both caches as they were.
						if (count > 0) {// 有数据
							showList();
							ArrayList<ClientRcommentInfoList> beanlist = new ArrayList<ClientRcommentInfoList>();
							beanlist = JsonParser2.parseList(t, listKey,
									ClientRcommentInfoList.class);
							// displayList is always rebuilt from the whole cache, not only the new
							// page, so it matches that tab's cache after every response.
							displayList.clear();
							if (requestPage == 1) {
								if ("GetCommentNoReplyList"
										.equals(messageName)) {
									noReplyList.clear();
								} else if ("MyReply".equals(messageName)) {
									myReplyList.clear();
								}
							}
							// Every row starts collapsed, because the adapter reads isopen to
							// choose between one line and full text.
							for (int i = 0; i < beanlist.size(); i++) {
								beanlist.get(i).isopen = false;
							}
							if ("GetCommentNoReplyList".equals(messageName)) {
								noReplyList.addAll(beanlist);
								displayList.addAll(noReplyList);
							} else if ("MyReply".equals(messageName)) {
								myReplyList.addAll(beanlist);
								displayList.addAll(myReplyList);
							}
							adapter.notifyDataSetChanged();
							listView.stopLoadMore();
							listView.stopRefresh();
						} else {// 没数据提示
							listView.stopLoadMore();
							listView.stopRefresh();
							showEmpty();
						}
					} catch (Exception e) {
						e.printStackTrace();
						listView.stopLoadMore();
						listView.stopRefresh();
						if (displayList.size() < 1) {
							showRetry();
							showLoading = true;
						} else {
							showList();
						}
					}
				} else {
					showRetry();
				}
			}
		}, true);
	}
	/**
	 * 获取评论类型
	 */
	public String getCommentType() {
		// Maps the user's type to the commenttype request value, with "7" as the default. When
		// knowcurrent is 0 it reads ebs_type: "1" or "6" gives "2", "7" or "2" gives "5", and "3"
		// or "5" gives "6". Otherwise it reads is4s_type: "1" or "2" gives "2", and "4" gives "5".
		// Any other or empty value falls through to "7"; for example, knowcurrent 1 with is4s_type
		// "3" returns "7". The user info is read again from mApp on each call instead of the
		// userInfo field.
		String commentType = "7";
		if (mApp.getUserInfo2().knowcurrent == 0) {
			if (!StringUtils.isNullOrEmpty(mApp.getUserInfo2().ebs_type)) {// 业主类型为空，默认评论类型为7
				if ("1".equals(mApp.getUserInfo2().ebs_type)
						|| "6".equals(mApp.getUserInfo2().ebs_type)) {
					return "2";
				} else if ("7".equals(mApp.getUserInfo2().ebs_type)
						|| "2".equals(mApp.getUserInfo2().ebs_type)) {
					return "5";
				} else if ("3".equals(mApp.getUserInfo2().ebs_type)
						|| "5".equals(mApp.getUserInfo2().ebs_type)) {
					return "6";
				}
			}
		} else {
			if (!StringUtils.isNullOrEmpty(mApp.getUserInfo2().getIs4s_type())) {
				if ("2".equals(mApp.getUserInfo2().getIs4s_type())
						|| "1".equals(mApp.getUserInfo2().getIs4s_type())) {
					return "2";
				} else if ("4".equals(mApp.getUserInfo2().getIs4s_type())) {
					return "5";
				}
			}
		}
		return commentType;
	}
	
	/**
	 * Measures the text as one unbroken line in the view's own paint. CommentAdapter compares the
	 * result with itemWidth to decide whether a comment needs the expand control.
	 */
	public int measureTextWidth(TextView contentText, String text) { 
		TextPaint paint = contentText.getPaint(); 
		return (int) paint.measureText(text); 
	}
	/**
	 * 评论图片gird适配
	 */
	private class PhotoGridAdapter extends BaseAdapter {
		private List<String> picUrls;
		private LayoutInflater inflater = LayoutInflater
				.from(CustomRcommentsActivity.this);

		public PhotoGridAdapter(List<String> picList) {
			picUrls = picList;
		}

		@Override
		public int getCount() {
			return picUrls.size();
		}

		@Override
		public Object getItem(int position) {
			return picUrls.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			PhotoHolder holder;
			// The holder keeps the looked-up image view on the recycled cell, so findViewById runs
			// only when a cell is first inflated.
			if (convertView == null) {
				holder = new PhotoHolder();
				convertView = inflater.inflate(R.layout.img_item, null);
				holder.image = (ImageView) convertView
						.findViewById(R.id.gv_img);
				convertView.setTag(holder);
			} else {
				holder = (PhotoHolder) convertView.getTag();
			}
			// The image is set on every bind, because a recycled cell may still show a picture
			// from another position.
			ImageLoader2.getInstance().displayImage(mContext, picUrls.get(position), holder.image);
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(CustomRcommentsActivity.this,
							ImagePagerActivity.class);
					// The cast holds because CommentAdapter builds the list as an ArrayList before
					// passing it in.
					intent.putStringArrayListExtra("url", (ArrayList<String>) picUrls);
					intent.putExtra("position", position);
					intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
				}
			});

			return convertView;
		}

		private class PhotoHolder {
			private ImageView image;
		}
	}
	/**
	 * 业主评价
	 */
	private class CommentAdapter extends BaseAdapter {
		private LayoutInflater inflater = LayoutInflater
				.from(CustomRcommentsActivity.this);
		/**
		 * The width available to a comment's text line: screen width minus 105dp, worked out when
		 * a row is first inflated and reused for every row after that.
		 */
		private int itemWidth;
		public CommentAdapter() {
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			CommentHolder holder;
			if (convertView == null) {
				holder = new CommentHolder();
				convertView = inflater.inflate(R.layout.clientrcommentadapter_layout, null);
				holder.clickArea=(RelativeLayout) convertView.findViewById(R.id.rl_ping_click);
				holder.nameText=(TextView) convertView.findViewById(R.id.tv_clientname);
				holder.timeText=(TextView) convertView.findViewById(R.id.tv_clientime);
				holder.replyButton=(TextView) convertView.findViewById(R.id.tv_click);
				holder.headIcon=(ImageView) convertView.findViewById(R.id.iv_headico);
				holder.contentText=(TextView) convertView.findViewById(R.id.tv_ping_content);
				holder.expandIcon=(ImageView) convertView.findViewById(R.id.iv_down_image);
				holder.photoGrid=(GridView) convertView.findViewById(R.id.gv_photo);
				holder.replyLayout=(RelativeLayout) convertView.findViewById(R.id.Rl_myreply);
				holder.replyTimeText=(TextView) convertView.findViewById(R.id.tv_myreply_time);
				holder.replyContentText=(TextView) convertView.findViewById(R.id.tv_myreply_content);
				convertView.setTag(holder);
				itemWidth = mApp.screenWidth-ToastUtils2.dpToPx(mContext, 105.0F);
			} else {
				holder = (CommentHolder) convertView.getTag();
			}
			// Skips binding when the list has shrunk below this position, leaving the recycled
			// view unchanged.
			if (displayList.size() > position) {// 防止下标越界
				try {
					final ClientRcommentInfoList clientRcommentInfo = displayList.get(position);
					final CommentHolder finalHolder=holder;
					ImageLoader2.getInstance().displayImage(mContext, clientRcommentInfo.logo, holder.headIcon);
					// The real name is shown when present; otherwise the account name is used.
					if (!StringUtils.isNullOrEmpty(clientRcommentInfo.realname)) {
						holder.nameText.setText(clientRcommentInfo.realname);
					}else {
						holder.nameText.setText(clientRcommentInfo.soufunname);
					}
					
					holder.timeText.setText(clientRcommentInfo.createtime);
					holder.contentText.setText(clientRcommentInfo.ccontent);
					if (StringUtils.isNullOrEmpty(clientRcommentInfo.picurl)) {
						holder.photoGrid.setVisibility(View.GONE);
					}else {
						holder.photoGrid.setVisibility(View.VISIBLE);
						// picurl is a comma-separated list with one grid cell per part, so
						// "a.jpg,b.jpg" gives two cells. A new grid adapter is made on each bind.
						String[] picUrlArray = clientRcommentInfo.picurl.split(",");
						List<String> picList = new ArrayList<String>();
						for (int i = 0; i < picUrlArray.length; i++) {
							picList.add(picUrlArray[i]);
						}
						PhotoGridAdapter gridAdapter = new PhotoGridAdapter(
								picList);
						holder.photoGrid.setAdapter(gridAdapter);
					}
					
					// On the comments tab, the reply button appears only when replycount is
					// exactly "0". The reply tab always shows the user's reply block and never the
					// button.
					if ("GetCommentNoReplyList".equals(messageName)) {
						holder.replyLayout.setVisibility(View.GONE);
						//未回复
						if (("0").equals(clientRcommentInfo.replycount)) {
							holder.replyButton.setVisibility(View.VISIBLE);
						}else {
							holder.replyButton.setVisibility(View.GONE);
						}
					}else if ("MyReply".equals(messageName)) {
						holder.replyLayout.setVisibility(View.VISIBLE);
						holder.replyButton.setVisibility(View.GONE);
						holder.replyTimeText.setText(clientRcommentInfo.replydatetime);
						holder.replyContentText.setText(clientRcommentInfo.replycontent);
					}
					// If the one-line width fits in itemWidth, there is nothing to expand and the
					// click area is disabled. Otherwise the stored isopen flag restores that
					// item's state, so a recycled view does not carry over another row's
					// expansion. For example, with itemWidth 975 px and text measuring 1200 px,
					// the down arrow shows and the text is cut to one ellipsized line.
					if (itemWidth>=measureTextWidth(holder.contentText,clientRcommentInfo.ccontent)) {
						holder.expandIcon.setVisibility(View.GONE);
						holder.clickArea.setClickable(false);
						holder.clickArea.setEnabled(false);
					}else {
						holder.expandIcon.setVisibility(View.VISIBLE);
						holder.clickArea.setClickable(true);
						holder.clickArea.setEnabled(true);
						if (clientRcommentInfo.isopen) {
							holder.contentText.setSingleLine(false);
							holder.contentText.setMaxLines(Integer.MAX_VALUE);
							holder.expandIcon.setBackgroundResource(R.drawable.up_image);
						} else {
							holder.expandIcon.setBackgroundResource(R.drawable.down_image);
							holder.contentText.setMaxLines(1);
							holder.contentText.setSingleLine(true);
							holder.contentText.setEllipsize(TruncateAt.END);
						}
					}
					
					// The toggle writes isopen on the data item and changes this row's views
					// directly, so the state survives scrolling without a full
					// notifyDataSetChanged.
					holder.clickArea.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							LogUtils.debug("str", "点击");
							Analytics.EventTracker.trackEvent(LogUtils.pagePrefix + "-" + LogUtils.appVersion + "-"+ "评价我的", "点击", "业主评价热区");
							if(clientRcommentInfo.isopen){
								clientRcommentInfo.isopen = false;
								finalHolder.expandIcon.setBackgroundResource(R.drawable.down_image);
								finalHolder.contentText.setMaxLines(1);
								finalHolder.contentText.setSingleLine(true);
								finalHolder.contentText.setEllipsize(TruncateAt.END);
							}else {
								clientRcommentInfo.isopen = true;
								finalHolder.expandIcon.setBackgroundResource(R.drawable.up_image);
								finalHolder.contentText.setSingleLine(false);
								finalHolder.contentText.setMaxLines(Integer.MAX_VALUE);
							}
							finalHolder.contentText.invalidate();
						}
					});
					holder.replyButton.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Analytics.EventTracker.trackEvent(LogUtils.pagePrefix + "-" + LogUtils.appVersion + "-"+ "评价我的-回复", "点击", "回复按钮");
							// The first tap clears replyEnabled until onResume sets it again, so
							// quick repeated taps open only one reply screen. The result comes
							// back through onActivityResult.
							if (replyEnabled) {
								replyEnabled = false;
								Intent intent=new Intent(CustomRcommentsActivity.this, ReplyCommentActivity.class);
								intent.putExtra("commentid", clientRcommentInfo.commentid);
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

		/**
		 * Keeps a row's looked-up views on its recycled view, so binding skips findViewById.
		 */
		private class CommentHolder {

			private RelativeLayout clickArea, replyLayout;
			private TextView nameText,timeText,replyButton,contentText,replyTimeText,replyContentText;
			private ImageView  headIcon,expandIcon;
			private GridView photoGrid;
		}
	}
}
