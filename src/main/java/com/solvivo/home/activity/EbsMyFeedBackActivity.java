/*
 * Shows a paged, pull-to-refresh list of feedback entries filtered by one of four status tabs,
 * each entry with its replies and a grid of image thumbnails. A tab click runs resetList,
 * highlights that tab, sets feedbackStatus and calls requestFeedBacks. requestFeedBacks sends
 * status, page and page size, and its callback appends the parsed page to feedBackList.
 * feedBackList, pageIndex, pageCount and loadingFirstPage are shared by the tab handler, the
 * request callbacks and the pull-to-refresh and load-more callbacks. FeedBackAdapter reads
 * feedBackList directly and builds a fresh ReplyAdapter and FeedPicAdapter for each row it binds.
 */
package com.solvivo.home.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solvivo.jc.AgentApp;
import com.solvivo.home.R;
import com.solvivo.jc.photopicker.ui.ImagePagerActivity;
import com.solvivo.jc.entity.FeedBack;
import com.solvivo.jc.entity.FeedBack.MyFeedBackList;
import com.solvivo.jc.entity.FeedBack.MyFeedBackList.ImagesList;
import com.solvivo.home.net.JsonParser;
import com.solvivo.home.utils.LogUtils;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.home.utils.ToastUtils;
import com.pelmetro.homecloud.view.ListViewInScrollView;
import com.pelmetro.homecloud.view.MyGridView;
import com.solvivo.home.widget.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * 我的反馈Activity
 * 
 */
public class EbsMyFeedBackActivity extends BaseActivity implements XListView.OnXListViewListener {

	@ViewInject(id = R.id.load_view)
	private View loadView;
	@ViewInject(id = R.id.btn_all)
	private Button allButton; // 全部tab栏按钮
	@ViewInject(id = R.id.btn_wait)
	private Button waitButton; // 待处理tab栏按钮
	@ViewInject(id = R.id.btn_dealing)
	private Button dealingButton; // 处理中tab栏按钮
	@ViewInject(id = R.id.btn_dealed)
	private Button dealedButton; // 已处理tab栏按钮
	@ViewInject(id = R.id.tag_all)
	private View allTag; // 全部tab栏按钮下面的标识
	@ViewInject(id = R.id.tag_wait)
	private View waitTag; // 待处理tab栏按钮下面的标识
	@ViewInject(id = R.id.tag_dealing)
	private View dealingTag; // 处理中tab栏按钮下面的标识
	@ViewInject(id = R.id.tag_dealed)
	private View dealedTag; // 已处理tab栏按钮下面的标识
	@ViewInject(id = R.id.xlv_feedback)
	private XListView feedbackListView;

	/**
	 * Index i of tagViews pairs with index i of statusButtons; resetList walks both lists to clear
	 * every tab's highlight.
	 */
	private List<View> tagViews; // 每个tab栏下面的标识view集合
	private List<Button> statusButtons; // 每个tab栏的按钮集合
	private FeedBackAdapter feedBackAdapter;
	private FeedPicAdapter picAdapter;
	private ReplyAdapter replyAdapter;
	private FeedBack feedBack;
	/**
	 * Total page count from the last successful response; onLoadMore keeps requesting while
	 * pageIndex has not passed it.
	 */
	private int pageCount; // 总共页数
	/**
	 * While true, request start and failure use the full-page loading and failure views instead of
	 * the list's own indicators; resetList sets it back so a new tab starts from the full-page
	 * state.
	 */
	private boolean loadingFirstPage = true; // 加载第一页时候
	/**
	 * 0 for all, 1 waiting, 2 in progress, 3 handled, as set by the matching tab in click; sent as
	 * feedbackstatus.
	 */
	private int feedbackStatus = 0; // 反馈状态
	/**
	 * Next page to request, starting at 1; after each successful load it points one past the last
	 * loaded page.
	 */
	private int pageIndex = 1;
	private int pageSize = 20;
	private List<MyFeedBackList> feedBackList = new ArrayList<MyFeedBackList>();
	/**
	 * These two lists hold only the reply and image lists of the row FeedBackAdapter bound most
	 * recently, because getView overwrites them on each bind.
	 */
	private List<MyFeedBackList.ReplyList> replyList = new ArrayList<MyFeedBackList.ReplyList>();
	List<ImagesList> imageList = new ArrayList<MyFeedBackList.ImagesList>();// 图片

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_my_feedback);
		setLeft1("返回");
		setTitle("我的反馈");
		setLoadPage(loadView);
		initListView();
		initTabViews();
		feedBackAdapter = new FeedBackAdapter(this);
		// The adapter is attached before the first request so the notifyDataSetChanged in
		// handleSuccess updates a list that is on screen.
		feedbackListView.setAdapter(feedBackAdapter);
		requestFeedBacks();
	}

	public void initListView() {
		feedbackListView.setXListViewListener(this);
		feedbackListView.setPullRefreshEnable(true);
		feedbackListView.setPullLoadEnable(true);
	}

	public void initTabViews() {
		tagViews = new ArrayList<>();
		tagViews.add(allTag);
		tagViews.add(waitTag);
		tagViews.add(dealingTag);
		tagViews.add(dealedTag);

		statusButtons = new ArrayList<>();
		statusButtons.add(allButton);
		statusButtons.add(waitButton);
		statusButtons.add(dealingButton);
		statusButtons.add(dealedButton);
	}

	/**
	 * Each case first runs resetList, which greys every tab, then highlights its own tag and
	 * button, so exactly one tab stays highlighted; the status is set before requestFeedBacks
	 * because the request reads it.
	 */
	public void click(View v) {
		switch (v.getId()) {
		case R.id.btn_all:
			resetList();
			allTag.setBackgroundColor(getResources().getColor(R.color.blue123));
			allButton.setTextColor(getResources().getColor(R.color.blue123));
			feedbackStatus = 0;
			requestFeedBacks();
			break;
		case R.id.btn_wait:
			resetList();
			waitTag.setBackgroundColor(getResources().getColor(R.color.blue123));
			waitButton.setTextColor(getResources().getColor(R.color.blue123));
			feedbackStatus = 1;
			requestFeedBacks();
			break;
		case R.id.btn_dealing:
			resetList();
			dealingTag.setBackgroundColor(getResources().getColor(R.color.blue123));
			dealingButton.setTextColor(getResources().getColor(R.color.blue123));
			feedbackStatus = 2;
			requestFeedBacks();
			break;
		case R.id.btn_dealed:
			resetList();
			dealedTag.setBackgroundColor(getResources().getColor(R.color.blue123));
			dealedButton.setTextColor(getResources().getColor(R.color.blue123));
			feedbackStatus = 3;
			requestFeedBacks();
			break;

		default:
			break;
		}
	}

	// 点击tab栏的按钮重置列表的初始数据
	private void resetList() {
		// Clearing and notifying at once empties the visible list while the new tab's first page
		// loads; pageIndex 1 and loadingFirstPage true make the next request behave like the
		// initial one.
		feedBackList.clear();
		pageIndex = 1;
		feedBackAdapter.notifyDataSetChanged();
		loadingFirstPage = true;
		for (int i = 0; i < tagViews.size(); i++) {
			tagViews.get(i).setBackgroundColor(Color.WHITE);
		}
		for (int i = 0; i < statusButtons.size(); i++) {
			statusButtons.get(i).setTextColor(Color.parseColor("#333333"));
		}
	}

	public void requestFeedBacks() {
		HashMap<String, String> params = new HashMap<String, String>();

		// Snapshot of the status and page this request was sent for; handleSuccess compares them
		// with the live fields and drops stale replies. Example: page 3 is in flight when a
		// pull-to-refresh sets pageIndex to 1; the page-3 reply carries requestPage 3, not 1, and
		// is discarded.
		final int requestStatus = feedbackStatus;
		final int requestPage = pageIndex;
		params.put("feedbackstatus", feedbackStatus + "");
		params.put("pageindex", pageIndex + "");
		params.put("pagesize", pageSize + "");
		httpClient.request(buildRequestUrl("3.9.0", true, "FeedbacksList", params, true),
				new AjaxCallBack() {

					@Override
					public void onSuccess(Object t) {
						handleSuccess((String) t);
					}

					@Override
					public void onStart() {
						super.onStart();
						// Only a list's first load shows the full-page loader; later pages rely on
						// the list's refresh and load-more indicators.
						if (loadingFirstPage)
							loadStart();
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						// Before any data has arrived, the failure view's retry repeats
						// requestFeedBacks with whatever status and page are current at that
						// moment.
						if (loadingFirstPage) {
							loadFailure(new OnClickListener() {
								@Override
								public void onClick(View v) {
									requestFeedBacks();
								}
							});
						} else {
							// On page 1 the list was refreshing rather than loading more, so the
							// refresh indicator is stopped instead of the load-more footer.
							if (pageIndex != 1) {
								feedbackListView.setLoadMoreFailed();
							} else {
								feedbackListView.stopRefresh();
							}
							ToastUtils.showToast(context, "网络连接异常！");
						}
					}

					// Not an AjaxCallBack override; onSuccess casts the body to String and
					// delegates here.
					public void handleSuccess(String t) {
						super.onSuccess(t);
						if (requestStatus != feedbackStatus || requestPage != pageIndex)
							return;
						loadSuccess();
						// An empty body leaves loadingFirstPage, the list and pageIndex unchanged.
						if (StringUtils.isEmpty(t))
							return;
						else {
							LogUtils.d("cj", "我的反馈的数据：string--t" + t);
							// Cleared as soon as any non-empty body arrives, even if parsing fails
							// or issuccess is not 1, so later failures use the list indicators.
							loadingFirstPage = false;
							feedBack = JsonParser.parseObject(t, FeedBack.class);
							if (feedBack != null) {
								LogUtils.d("cj", feedBack.issuccess + "");
								if (feedBack.issuccess == 1) {
									pageCount = feedBack.pagecount;
									LogUtils.d("cj", "pagecount---"+ feedBack.pagecount + "");
									// A pageCount of 0 means no feedback for this status;
									// pageIndex stays at 1, so onLoadMore finds 1 greater than 0
									// and stops without the 'all loaded' toast.
									if (pageCount == 0) {
										loadDataEmpty("暂无问题反馈", 0);
									} else {
										// Page 1 replaces the list, after a tab switch or a
										// refresh; later pages append.
										if (pageIndex == 1) {
											feedBackList.clear();
										}
										if (feedBack.myFeedBackList != null
												&& (feedBack.myFeedBackList.size() > 0)) {
											LogUtils.d("cj", "反馈列表---》"
													+ feedBack.myFeedBackList
															.size());
											feedBackList
													.addAll(feedBack.myFeedBackList);
										}
										feedBackAdapter.notifyDataSetChanged();
										// Example: with pageCount 3, loading pages 1, 2 and 3
										// leaves pageIndex at 4, and onLoadMore then finds 4
										// greater than 3 and stops with the 'all loaded' toast.
										pageIndex++;
									}
								} else if (feedBack.issuccess == 0) {
									ToastUtils.showToast(context,
											feedBack.errormessage);
								}
							}
							// Runs for every non-empty body, parsed or not, ending both indicators
							// whichever gesture started the request.
							stopListLoading();
						}
					};
				}, true);
	}

	@Override
	public void onRefresh() {
		if (ToastUtils.isNetworkAvailable(context)) {
			// Refresh keeps the current tab and resets only the page; handleSuccess clears the
			// list when page 1 arrives, so old rows stay visible until then.
			pageIndex = 1;
			requestFeedBacks();
		} else {
			feedbackListView.stopRefresh();
			ToastUtils.showToast(context, "网络连接异常！");
		}
	}

	@Override
	public void onLoadMore() {
		if (ToastUtils.isNetworkAvailable(context)) {
			if (pageIndex <= pageCount) {
				requestFeedBacks();
			} else {
				feedbackListView.stopLoadMore();
				if (pageCount != 0) {
					ToastUtils.showToast(context, "已加载完", Toast.LENGTH_SHORT);
				}
			}
		} else {
			// Without network the footer is put into its failed state rather than simply stopped.
			feedbackListView.setLoadMoreFailed();
			ToastUtils.showToast(context, "网络连接异常！");
		}
	}

	/**
	 * Thumbnail grid for one feedback entry's image URLs, created per row by
	 * FeedBackAdapter.getView.
	 */
	public class FeedPicAdapter extends BaseAdapter {
		private ArrayList<String> pics = null;
		private Context adapterContext;
		private LayoutInflater inflater;

		public FeedPicAdapter(Context c, ArrayList<String> photoList) {
			adapterContext = c;
			pics = photoList;
			inflater = LayoutInflater.from(c);
		}

		@Override
		public int getCount() {
			return pics.size() > 0 ? pics.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			PicHolder holder;
			if (convertView == null) {
				holder = new PicHolder();
				convertView = inflater.inflate(R.layout.img_item, null);
				holder.image = (ImageView) convertView
						.findViewById(R.id.gv_img);
				// Each cell is a square one third of the screen width less dip2px(context, 40);
				// for example a screen width of 1080 and a dip2px result of 120 give 960 / 3 = 320
				// by 320.
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						(AgentApp.getInstance().screenWidth - ToastUtils.dip2px(context, 40.0F)) / 3,
						(AgentApp.getInstance().screenWidth - ToastUtils.dip2px(context, 40.0F)) / 3);
				holder.image.setLayoutParams(params);
				convertView.setTag(holder);
			} else {
				holder = (PicHolder) convertView.getTag();
				// Recycled cells get the size recomputed as well, so they match freshly inflated
				// ones.
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						(AgentApp.getInstance().screenWidth - ToastUtils.dip2px(context, 40.0F)) / 3,
						(AgentApp.getInstance().screenWidth - ToastUtils.dip2px(context, 40.0F)) / 3);
				holder.image.setLayoutParams(params);
			}
			final String s = pics.get(position);
			// Empty URLs have the recycled image and click listener cleared.
			if (!StringUtils.isEmpty(s)) {
				ImageLoader.getInstance().displayImage(
						StringUtils.getImageUrl(s, 100, 100, true),
						holder.image);
				// The click opens the pager at this thumbnail's index with the whole URL list, so
				// index i in the pager matches cell i here.
				holder.image.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(EbsMyFeedBackActivity.this,
								ImagePagerActivity.class);
						intent.putExtra("position", position);
						LogUtils.i("cj", "图片数量-picList" + pics.size());
						intent.putStringArrayListExtra("url", pics);
						startActivity(intent);
					}
				});
			} else {
				holder.image.setImageDrawable(null);
				holder.image.setOnClickListener(null);
			}

			return convertView;
		}

		public class PicHolder {
			ImageView image;
			Button actionButton;

		}
	}

	// 回复内容的适配器
	class ReplyAdapter extends BaseAdapter {
		private Context context;
		private List<MyFeedBackList.ReplyList> replies;
		private LayoutInflater inflater;

		public ReplyAdapter(Context context,
				List<MyFeedBackList.ReplyList> replies) {
			super();
			this.context = context;
			this.replies = replies;
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return replies.size() > 0 ? replies.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return replies.get(position);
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
				convertView = inflater.inflate(
						R.layout.activity_feedback_listitem, null);
				holder.nameView = (TextView) convertView
						.findViewById(R.id.tv_name);
				holder.contentView = (TextView) convertView
						.findViewById(R.id.tv_content);
				convertView.setTag(holder);
			} else
				holder = (ReplyHolder) convertView.getTag();

			if (replies.size() > 0) {
				// The name line joins OperationFunctionName and operationtruename with a space and
				// ends with a trailing space.
				holder.nameView.setText(replies.get(position).OperationFunctionName
						+ " " + replies.get(position).operationtruename + " ");
				holder.contentView.setText(replies.get(position).content);
			}
			return convertView;
		}

		class ReplyHolder {
			TextView nameView; // 回复人
			TextView contentView;// 回复内容
		}
	}

	/**
	 * Row adapter over the activity's feedBackList; it holds no list of its own, so any change to
	 * feedBackList followed by notifyDataSetChanged shows up here.
	 */
	private class FeedBackAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater inflater;

		public FeedBackAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return feedBackList.size() > 0 ? feedBackList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return feedBackList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			FeedBackHolder holder;
			if (convertView == null) {
				holder = new FeedBackHolder();
				convertView = inflater.inflate(R.layout.activity_my_feedback_item, null);
				holder.stateView = (TextView) convertView.findViewById(R.id.tv_states);  // 状态
				holder.questionView = (TextView) convertView.findViewById(R.id.tv_question); // 问题类型
				holder.timeView = (TextView) convertView.findViewById(R.id.tv_times); // 时间
				holder.descView = (TextView) convertView.findViewById(R.id.tv_feedback_desc); // 问题描述
				holder.replyListView = (ListViewInScrollView) convertView.findViewById(R.id.lv_reply); // 回复listView
				holder.imageGridView = (MyGridView) convertView.findViewById(R.id.feedback_gv); // 反馈图片
				convertView.setTag(holder);
			} else {
				holder = (FeedBackHolder) convertView.getTag();
			}
			holder.stateView.setText(feedBackList.get(position).feedbackstatusname);
			holder.questionView.setText(feedBackList.get(position).questiontypename);
			holder.timeView.setText(feedBackList.get(position).createtime);
			holder.descView.setText(feedBackList.get(position).content);

			// 处理回复列表
			replyList = feedBackList.get(position).replyList;
			LogUtils.i("cj", "回复的条数：" + replyList.size());
			// A new ReplyAdapter is built on every bind, recycled rows included, so the nested
			// reply list shows this position's replies rather than those of the row the view last
			// held.
			replyAdapter = new ReplyAdapter(context, replyList);
			holder.replyListView.setAdapter(replyAdapter);
			
			// 处理问题描述中的图片
			imageList = feedBackList.get(position).imagesList;
			
			LogUtils.i("cj", "图片数量"+ imageList.size());
			// Copies each image's imageurl in order, so thumbnail index i matches imagesList index
			// i and the start position passed to the pager.
			ArrayList<String> picsList = new ArrayList<String>();
			for (int i = 0; i < imageList.size(); i++) {
				picsList.add(imageList.get(i).imageurl);
			}
			// Like the reply adapter, a fresh FeedPicAdapter replaces the grid's adapter on each
			// bind.
			picAdapter = new FeedPicAdapter(context, picsList);
			holder.imageGridView.setAdapter(picAdapter);
			return convertView;
		}

		class FeedBackHolder {
			TextView stateView;  // 状态
			TextView questionView;  // 问题类型
			TextView timeView;  // 时间
			TextView descView;  // 问题描述
			ListViewInScrollView replyListView; // 回复列表
			MyGridView imageGridView;  // 反馈图片
		}
	}

	/**
	 * Ends both the pull-to-refresh and load-more indicators regardless of which one is active.
	 */
	public void stopListLoading() {
		feedbackListView.stopRefresh();
		feedbackListView.stopLoadMore();
	}
}
