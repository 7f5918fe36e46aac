/*
 * Shows another user's profile as a header above a pull-to-refresh, paged list of flower and
 * bad-egg entries, each with its own nested list of comment texts. onCreate inflates the header,
 * reads the user id and type from the intent and calls loadInfo. A successful info response starts
 * loadComments and posts MSG_INFO, and each successful comment page is appended to freshFlowers
 * before MSG_COMMENTS is posted. The handler binds the header and, on the first comment result
 * only, creates the adapter over freshFlowers itself, so later pages only need
 * notifyDataSetChanged. Pull-to-refresh resets pageIndex to 1 and reloads info and then page one,
 * while load-more requests further pages until the loaded count reaches the server's recordcount.
 */
package com.solvivo.home.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solvivo.home.R;
import com.solvivo.jc.entity.OthersComment;
import com.solvivo.jc.entity.OthersInfo;
import com.solvivo.home.net.JsonParser;
import com.solvivo.home.utils.IntentUtils2;
import com.solvivo.home.utils.LogUtils;
import com.solvivo.jc.widget.CircleImageView;
import com.pelmetro.homecloud.view.ListViewInScrollView;
import com.solvivo.home.widget.XListView;
import com.solvivo.telvivel.activity.ChatActivity;
import com.solvivo.telvivel.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * 他人主页
 * */
public class OthersActivity extends BaseActivity implements XListView.OnXListViewListener {
	@ViewInject(id = R.id.xlv_others)
	private XListView commentList;

	/**
	 * Footer text that is added only when the first comment result is empty.
	 */
	private TextView emptyFooter;
	private TextView label1View; // 标签View
	private TextView label2View;
	private TextView label3View;
	private TextView label4View;
	private TextView identityView;// 身份View
	private TextView nameView;// 昵称View
	private TextView flowerCountView;// 鲜花数
	private TextView eggCountView;// 坏蛋数
	private TextView integralView;// 积分View
	private TextView orderCountView;// 接单数
	private ImageView phoneIcon;
	private ImageView msgIcon;
	private CircleImageView logoView;
	private OthersInfo info;
	private CommentAdapter commentAdapter;
	private String solvivoId; // 搜房Id
	private String solvivoName; // 搜房聊天用户名
	private OthersComment comment; // 他人评论
	/**
	 * Sent as OtherType on both requests. It is 0 when the extra is missing.
	 */
	private int otherType;
	/**
	 * Stays true until the first comment result reaches the handler. It decides whether the
	 * adapter is created and whether loadInfo shows the full-page loading state.
	 */
	private boolean firstLoad = true;
	/**
	 * The page size sent with each comment request. pageIndex is the next page to request: it
	 * starts at 1, goes up by one after each page that has records, and onRefresh sets it back to
	 * 1.
	 */
	private int pageSize = 20;
	private int pageIndex = 1;
	private static final int MSG_INFO = 1;
	private static final int MSG_COMMENTS = 2;
	/**
	 * Accumulates all loaded pages. CommentAdapter holds this same list, so it must be changed in
	 * place.
	 */
	public ArrayList<OthersComment.FreshFlowersItem> freshFlowers = new ArrayList<OthersComment.FreshFlowersItem>();
	public ArrayList<OthersInfo.LableItem> labelItems = new ArrayList<OthersInfo.LableItem>();
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_INFO:
				bindInfo(info);
				break;
			case MSG_COMMENTS:
				// The adapter is set only once because it wraps freshFlowers directly, and later
				// pages and refreshes only notify it. The empty footer is shown only when that
				// first result has no entries.
				if (firstLoad) {
					commentAdapter = new CommentAdapter(context, freshFlowers);
					commentList.setAdapter(commentAdapter);
					emptyFooter.setVisibility(View.GONE);
					firstLoad = false;
					if (freshFlowers.size() == 0) {
						emptyFooter.setVisibility(View.VISIBLE);
						commentList.addFooterView(emptyFooter);
					}
				}
				commentAdapter.notifyDataSetChanged();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_others);
		setLeft1("返回");
		// initViews adds the header before any adapter is set, because ListView on older Android
		// versions needs addHeaderView before setAdapter. readIntentExtras then starts the first
		// loadInfo.
		initViews();
		readIntentExtras();
		setListeners();
	}

	/** 绑定信息 **/
	protected void bindInfo(OthersInfo othersInfo) {
		// Reads the info field rather than the parameter. The handler passes that same field.
		if (info != null) {
			labelItems = info.otherlables;
			ImageLoader.getInstance().displayImage(info.otherlogo, logoView);
			// Label slots are filled by count: one label uses slot 2, two use slots 2 and 3, three
			// use slots 1 to 3, and four use all four. With zero or more than four labels, no slot
			// is touched. Slots are only ever made visible here, never hidden again.
			if (labelItems.size() == 1) {
				label2View.setVisibility(View.VISIBLE);
				label2View.setText(labelItems.get(0).name);
			} else if (labelItems.size() == 2) {
				label2View.setVisibility(View.VISIBLE);
				label2View.setText(labelItems.get(0).name);
				label3View.setVisibility(View.VISIBLE);
				label3View.setText(labelItems.get(1).name);
			} else if (labelItems.size() == 3) {
				label1View.setVisibility(View.VISIBLE);
				label1View.setText(labelItems.get(0).name);
				label2View.setVisibility(View.VISIBLE);
				label2View.setText(labelItems.get(1).name);
				label3View.setVisibility(View.VISIBLE);
				label3View.setText(labelItems.get(2).name);
			} else if (labelItems.size() == 4) {
				label1View.setVisibility(View.VISIBLE);
				label1View.setText(labelItems.get(0).name);
				label2View.setVisibility(View.VISIBLE);
				label2View.setText(labelItems.get(1).name);
				label3View.setVisibility(View.VISIBLE);
				label3View.setText(labelItems.get(2).name);
				label4View.setVisibility(View.VISIBLE);
				label4View.setText(labelItems.get(3).name);
			}
			identityView.setText(info.otherfunctionname);
			nameView.setText(info.othername);
			flowerCountView.setText(info.flowercount);
			eggCountView.setText(info.badeggcount);
			integralView.setText(info.myintegral);
			orderCountView.setText(info.servingcount);

			// When the shown profile is the current user's own, the message and call icons are
			// hidden.
			if (app.getUserInfo().soufunid.equals(solvivoId)) {
				msgIcon.setVisibility(View.GONE);
				phoneIcon.setVisibility(View.GONE);
			}
		}
	}

	/** 初始化View */
	private void initViews() {
		emptyFooter = (TextView) View.inflate(context, R.layout.tv_foot, null);
		View view = View.inflate(context, R.layout.others_info, null);
		label1View = (TextView) view.findViewById(R.id.tv_label1);
		label2View = (TextView) view.findViewById(R.id.tv_label2);
		label3View = (TextView) view.findViewById(R.id.tv_label3);
		label4View = (TextView) view.findViewById(R.id.tv_label4);
		identityView = (TextView) view.findViewById(R.id.tv_identity);
		nameView = (TextView) view.findViewById(R.id.tv_name);
		flowerCountView = (TextView) view.findViewById(R.id.tv_flower_count);
		eggCountView = (TextView) view.findViewById(R.id.tv_egg_count);
		integralView = (TextView) view.findViewById(R.id.tv_integral);
		orderCountView = (TextView) view.findViewById(R.id.tv_order);
		phoneIcon = (ImageView) view.findViewById(R.id.iv_phone);
		msgIcon = (ImageView) view.findViewById(R.id.iv_msg);
		logoView = (CircleImageView) view.findViewById(R.id.civ_logo);
		commentList.addHeaderView(view);
	}

	private void readIntentExtras() {
		solvivoId = getIntent().getStringExtra("solvivoId");
		solvivoName = getIntent().getStringExtra("solvivoName");
		otherType = getIntent().getIntExtra("OtherType", 0);
		LogUtils.debug("OthersActivity", solvivoId + "-" + solvivoName);
		loadInfo();
	}

	/** 设置监听器 **/
	private void setListeners() {
		commentList.setXListViewListener(this);
		commentList.setPullLoadEnable(true);
		commentList.setPullRefreshEnable(true);
		phoneIcon.setOnClickListener(this); // 打电话
		msgIcon.setOnClickListener(this); // 发消息
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		Intent intent;
		switch (v.getId()) {
		case R.id.iv_msg: // 发消息
			intent = new Intent(OthersActivity.this, ChatActivity.class);
			intent.putExtra("nickname", info.othername);
			// The chat "form" prefix depends on the role name: "dl:" when it contains "业主",
			// otherwise "h:". The sender is always the current user's name with the prefix "h:".
			if (info.otherfunctionname.contains("业主")) {
				intent.putExtra("form", "dl:" + solvivoName);
			} else {
				intent.putExtra("form", "h:" + solvivoName);
			}
			intent.putExtra("sendtowhere", "h:" + app.getUserInfo().soufunname);
			intent.putExtra("onLine", "1");
			startActivity(intent);
			break;
		case R.id.iv_phone: // 打电话
			// The call is skipped when the profile has no mobile value.
			if (info.mobile != null)
				IntentUtils2.callPhone(context, info.mobile);
			break;
		}
	}

	/** 加载基本信息 **/
	private void loadInfo() {
		HashMap<String, String> parameter = new HashMap<String, String>();
		parameter.put("OtherSolvivoID", solvivoId);
		parameter.put("OtherType", otherType + "");
		httpClient.get(buildUrl("4.2.0", true, "OthersInfo", parameter, true), new AjaxCallBack() {

			@Override
			public void onSuccess(Object result) {
				handleInfoResponse((String) result);
			}

			@Override
			public void onStart() {
				super.onStart();
				// The full-page loading state appears only before the first comment result. Later
				// refreshes rely on the list's own pull indicator.
				if (firstLoad) {
					loadStart();
				}
			}

			public void handleInfoResponse(String response) {
				super.onSuccess(response);
				LogUtils.debug("OthersActivity", "othersInfo" + response);
				// A null body, or one that parses to null, leaves the page unchanged. If issuccess
				// is 0, the server message and a failure view are shown, and the view's retry
				// calls loadInfo again. Otherwise comments are requested and the header is bound
				// through the handler.
				if (response != null) {
					info = JsonParser.parse(response, OthersInfo.class);
					if (info != null) {
						if (info.issuccess == 0) {
							Utils.toast(context, info.errormessage);
							stopLoading();
							loadFailure(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									loadInfo();
								}
							});
						} else {
							// The comment request starts before the header is bound. The two
							// results are applied independently, each through its own handler
							// message.
							loadComments();
							Message msg = Message.obtain();
							msg.what = MSG_INFO;
							handler.sendMessage(msg);
							loadSuccess();
						}
					}
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				stopLoading();
				loadFailure(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						loadInfo();
					}
				});
			}
		}, true);
	}

	/** 加载评论列表 **/
	private void loadComments() {
		HashMap<String, String> parameter = new HashMap<String, String>();
		parameter.put("OtherSolvivoID", solvivoId);
		parameter.put("PageIndex", pageIndex + "");
		parameter.put("PageSize", pageSize + "");
		parameter.put("OtherType", otherType + "");
		httpClient.get(buildUrl("4.2.0", true, "OthersCommentList", parameter, true), new AjaxCallBack() {
			@Override
			public void onSuccess(Object result) {
				handleCommentResponse((String) result);
			}

			public void handleCommentResponse(String response) {
				super.onSuccess(response);
				LogUtils.debug("OthersActivity", "othersComment" + response);
				if (response != null) {
					comment = JsonParser.parse(response, OthersComment.class);
					if (comment != null) {
						if (comment.issuccess == 0) {
							Utils.toast(context, comment.errormessage);
							// A retry after a comment error reloads the whole page through
							// loadInfo, which requests comments again once the info succeeds.
							loadFailure(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									loadInfo();
								}
							});
						} else {
							// A result with recordcount 0 changes neither the list nor pageIndex.
							// Page 1 clears the list first, so a refresh replaces the old entries
							// instead of appending duplicates.
							if (comment.recordcount > 0) {
								if (pageIndex == 1)
									freshFlowers.clear();
								freshFlowers.addAll(comment.freshflowersitemlist);
								pageIndex++;
							}
							Message msg = Message.obtain();
							msg.what = MSG_COMMENTS;
							handler.sendMessage(msg);
							loadSuccess();
						}
						// Ends the refresh or load-more indicator for both server outcomes once a
						// body has parsed.
						stopLoading();
					}
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				stopLoading();
				loadFailure(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						loadInfo();
					}
				});
			}
		}, true);
	}

	/** 停止刷新、加载 **/
	protected void stopLoading() {
		commentList.stopRefresh();
		commentList.stopLoadMore();
	}

	@Override
	public void onRefresh() {
		// Without a network, the pull indicator is stopped and nothing reloads. With one,
		// pageIndex goes back to 1 before loadInfo, so the next comment request fetches page one
		// and clears the old entries.
		if (Utils.isNetConn(context)) {
			pageIndex = 1;
			loadInfo();
		} else {
			commentList.stopRefresh();
		}
	}

	@Override
	public void onLoadMore() {
		if (Utils.isNetConn(context)) {
			// Compares the number of items loaded with the server's total. Until a comment
			// response has arrived, load-more just stops.
			if (comment == null) {
				commentList.stopLoadMore();
			} else if (freshFlowers.size() < comment.recordcount) {
				loadComments();
			} else {
				commentList.stopLoadMore();
				if (comment.recordcount != 0) {
					Utils.toast(context, "已加载完");
				}
			}
		} else {
			// When offline, the list shows its load-more failure state together with a network
			// toast.
			commentList.loadMoreFailed();
			Utils.toast(context, "网络连接异常！");
		}
	}

	/** 评论列表的适配器 */
	private class CommentAdapter extends BaseAdapter {
		/**
		 * Replaced in the constructor by the activity's freshFlowers list.
		 */
		private ArrayList<OthersComment.FreshFlowersItem> items = new ArrayList<OthersComment.FreshFlowersItem>();
		private LayoutInflater inflater;
		/**
		 * A single holder field shared by all getView calls. It is reassigned at the start of
		 * every call.
		 */
		CommentViewHolder holder;

		public CommentAdapter(Context context, ArrayList<OthersComment.FreshFlowersItem> items) {
			inflater = LayoutInflater.from(context);
			this.items = items;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return getFlowerItem(position);
		}

		public OthersComment.FreshFlowersItem getFlowerItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				holder = new CommentViewHolder();
				convertView = inflater.inflate(R.layout.others_comment_list_item, null);
				holder.contentList = (ListViewInScrollView) convertView.findViewById(R.id.lv_comment_contents);
				holder.timeText = (TextView) convertView.findViewById(R.id.tv_flower_time);
				holder.typeIcon = (ImageView) convertView.findViewById(R.id.iv_comment);
				convertView.setTag(holder);
			} else {
				holder = (CommentViewHolder) convertView.getTag();
			}
			OthersComment.FreshFlowersItem item = getFlowerItem(position);
			// A new inner adapter is built on every bind, so a recycled row always shows the
			// current entry's comment texts.
			CommentContentAdapter contentAdapter = new CommentContentAdapter(context, item.commentitemlist);
			holder.contentList.setAdapter(contentAdapter);
			// Everything from the last ':' onward is dropped, so "12:05:33" becomes "12:05". The
			// value must contain a ':'; otherwise lastIndexOf returns -1 and substring throws.
			holder.timeText.setText(item.freshflowertime.substring(0, item.freshflowertime.lastIndexOf(":")));
			// A value of 1 shows the flower icon and 2 shows the bad-egg icon. Any other value
			// leaves the icon the recycled row already had.
			if (item.isfloweroregg == 1) {
				holder.typeIcon.setImageResource(R.drawable.others_flower);
			} else if (item.isfloweroregg == 2) {
				holder.typeIcon.setImageResource(R.drawable.badegg);
			}
			return convertView;
		}

		/**
		 * Stores an entry row's views as the row's tag, so recycled rows skip findViewById.
		 */
		private class CommentViewHolder {
			ListViewInScrollView contentList;
			TextView timeText;
			ImageView typeIcon;

		}

		/** 评论内容的adapter **/
		public class CommentContentAdapter extends BaseAdapter {
			/**
			 * Replaced in the constructor by the entry's commentitemlist.
			 */
			private ArrayList<OthersComment.FreshFlowersItem.CommentItem> commentItems = new ArrayList<OthersComment.FreshFlowersItem.CommentItem>();
			private LayoutInflater inflater;
			/**
			 * A single holder field, reassigned on every getView call.
			 */
			ContentViewHolder viewHolder;

			public CommentContentAdapter(Context context, ArrayList<OthersComment.FreshFlowersItem.CommentItem> commentList) {
				inflater = LayoutInflater.from(context);
				commentItems = commentList;
			}

			@Override
			public int getCount() {
				return commentItems.size();
			}

			@Override
			public Object getItem(int position) {
				return getCommentItem(position);
			}

			public OthersComment.FreshFlowersItem.CommentItem getCommentItem(int position) {
				return commentItems.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					viewHolder = new ContentViewHolder();
					convertView = inflater.inflate(R.layout.others_comment_content, null);
					viewHolder.contentText = (TextView) convertView.findViewById(R.id.tv_comment_content);
					convertView.setTag(viewHolder);
				} else {
					viewHolder = (ContentViewHolder) convertView.getTag();
				}
				OthersComment.FreshFlowersItem.CommentItem commentItem = commentItems.get(position);
				viewHolder.contentText.setText(commentItem.content);
				return convertView;
			}

			private class ContentViewHolder {
				TextView contentText;
			}
		}
	}
}
