/*
 * Shows another user's profile header and a paged list of the flowers or bad eggs they received,
 * each row holding its own nested comments. onCreate inflates the header into the XListView, reads
 * the target id and type from the intent and starts the profile request. Only a successful profile
 * response starts the comments request, and both responses reach the views through the handler.
 * Comment pages accumulate in freshFlowersList, which the adapter wraps directly, so that list and
 * pageIndex are the state shared by refresh and load-more.
 */
package com.solvivo.jc.activity;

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

import com.solvivo.home.R;
import com.solvivo.jc.entity.OthersComment;
import com.solvivo.jc.entity.OthersComment.FreshFlowersItem;
import com.solvivo.jc.entity.OthersComment.FreshFlowersItem.CommentItem;
import com.solvivo.jc.entity.OthersInfo;
import com.solvivo.jc.net.JsonParser;
import com.solvivo.jc.utils.Analytics;
import com.solvivo.jc.utils.CameraIntentUtils;
import com.solvivo.app.doufang.utils.ImageLoader2;
import com.solvivo.jc.utils.LogUtils;
import com.solvivo.jc.utils.ToastUtils2;
import com.pelmetro.homecloud.view.ListViewInScrollView;
import com.solvivo.jc.widget.XListView;
import com.calderel.telvivel.activity.ChatActivity;
import com.calderel.telvivel.chatmanager.tools.Tools;
import com.calderel.telvivel.chatmanager.tools.TelviVel;

import java.util.ArrayList;
import java.util.HashMap;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * 其他人详情
 * */
public class OthersActivity extends BaseActivity implements XListView.XListViewListener{

	@ViewInject(id = R.id.xlv_others)
	private XListView othersListView;
	
	/**
	 * Created once, on the first comments message, and kept for later pages; it is null before
	 * that.
	 */
	private CommentAdapter commentAdapter;
	
	private ImageView logoView;
	private TextView label1View,label2View,label3View,label4View;
	private TextView identityView, nameView, flowerCountView, eggCountView,
			integralView, servingCountView;
	private ImageView phoneButton, messageButton;

	/**
	 * Both come from the intent; solvivoId is sent to the server as OtherSolvivoID, while
	 * solvivoName only forms the chat key.
	 */
	private String solvivoId, solvivoName;
	private int otherType;
	private OthersInfo othersInfo;
	private OthersComment othersComment;
	private TextView emptyFooter;
	
	/**
	 * True until the first comments page is bound; it controls the loading indicator and the
	 * one-time adapter setup.
	 */
	private boolean isFirstLoad = true;
	
	private int pageSize = 20;
	/**
	 * Next page to request, 1-based; onRefresh resets it to 1 and each non-empty page advances it
	 * by one.
	 */
	private int pageIndex = 1;
	
	public ArrayList<OthersComment.FreshFlowersItem> freshFlowersList = new ArrayList<OthersComment.FreshFlowersItem>();
	public ArrayList<OthersInfo.LableItem> labelList = new ArrayList<OthersInfo.LableItem>();
	
	private static final int MSG_LOAD_INFO = 1;
	private static final int MSG_LOAD_COMMENTS = 2;
	
	/**
	 * Network callbacks only store parsed data and post a message, so every view update happens
	 * here in handleMessage.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_LOAD_INFO:
				bindInfo(othersInfo);
				break;
			case MSG_LOAD_COMMENTS:
				// The adapter holds a reference to freshFlowersList, so later pages only need
				// notifyDataSetChanged. The empty footer is added only if the very first page is
				// empty.
				if(isFirstLoad) {
					commentAdapter = new CommentAdapter(mContext,freshFlowersList);
					othersListView.setAdapter(commentAdapter);
					emptyFooter.setVisibility(View.GONE);
					isFirstLoad = false;
					if(freshFlowersList.size() == 0) {
						emptyFooter.setVisibility(View.VISIBLE);
						othersListView.addFooterView(emptyFooter);
					}
				}
				commentAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_others);
		setLeft1("返回");
		initHeaderView();
		initIntentData();
		initListeners();
	}

	/**
	 * Reads the field othersInfo rather than the parameter; the handler passes that same object,
	 * so both are the same reference.
	 */
	protected void bindInfo(OthersInfo info) {
		if(othersInfo != null) {
			labelList = othersInfo.otherlables;
			ImageLoader2.getInstance().displayImage(mContext, othersInfo.otherlogo, logoView);
			// Labels fill the slots from the middle outward: one uses slot 2, two use slots 2 and
			// 3, three use slots 1 to 3, and four use all slots. With zero or more than four
			// labels no slot is set visible here.
			if(labelList.size() == 1) {
				label2View.setVisibility(View.VISIBLE);
				label2View.setText(labelList.get(0).name);
			}else if(labelList.size() == 2) {
				label2View.setVisibility(View.VISIBLE);
				label2View.setText(labelList.get(0).name);
				label3View.setVisibility(View.VISIBLE);
				label3View.setText(labelList.get(1).name);
			}else if(labelList.size() == 3){
				label1View.setVisibility(View.VISIBLE);
				label1View.setText(labelList.get(0).name);
				label2View.setVisibility(View.VISIBLE);
				label2View.setText(labelList.get(1).name);
				label3View.setVisibility(View.VISIBLE);
				label3View.setText(labelList.get(2).name);
			}else if(labelList.size() == 4){
				label1View.setVisibility(View.VISIBLE);
				label1View.setText(labelList.get(0).name);
				label2View.setVisibility(View.VISIBLE);
				label2View.setText(labelList.get(1).name);
				label3View.setVisibility(View.VISIBLE);
				label3View.setText(labelList.get(2).name);
				label4View.setVisibility(View.VISIBLE);
				label4View.setText(labelList.get(3).name);
			}
			identityView.setText(othersInfo.otherfunctionname);
			nameView.setText(othersInfo.othername);
			flowerCountView.setText(othersInfo.flowercount);
			eggCountView.setText(othersInfo.badeggcount);
			integralView.setText(othersInfo.myintegral);
			servingCountView.setText(othersInfo.servingcount);
			// When the viewed id equals the current user's own id, the call and message buttons
			// are hidden, so a user cannot call or message themselves.
			if(mApp.getUserInfo2().soufunid.equals(solvivoId)){
				messageButton.setVisibility(View.GONE);
				phoneButton.setVisibility(View.GONE);
			}
		}
	}
	

	private void initHeaderView() {
		Analytics.EventTracker.trackPage(LogUtils.eventPrefix + "-" + LogUtils.eventCategory + "-他人页");
		// The empty footer is inflated here but attached to the list only when the first comments
		// page has no items.
		emptyFooter = (TextView) View.inflate(mContext, R.layout.tv_foot, null);
		View view = View.inflate(mContext, R.layout.others_info, null);
		label1View = (TextView) view.findViewById(R.id.tv_label1);
		label2View = (TextView) view.findViewById(R.id.tv_label2);
		label3View = (TextView) view.findViewById(R.id.tv_label3);
		label4View = (TextView) view.findViewById(R.id.tv_label4);
		identityView = (TextView) view.findViewById(R.id.tv_identity);
		nameView = (TextView) view.findViewById(R.id.tv_name);
		flowerCountView = (TextView) view.findViewById(R.id.tv_flower_count);
		eggCountView = (TextView) view.findViewById(R.id.tv_egg_count);
		integralView = (TextView) view.findViewById(R.id.tv_integral);
		servingCountView = (TextView) view.findViewById(R.id.tv_order);
		phoneButton = (ImageView) view.findViewById(R.id.iv_phone);
		messageButton = (ImageView) view.findViewById(R.id.iv_msg);
		logoView = (ImageView) view.findViewById(R.id.civ_logo);
		// The header is added before any adapter is set; the adapter is created later, in the
		// handler.
		othersListView.addHeaderView(view);
	}

	/**
	 * The profile request starts here, once solvivoId and otherType have been read from the intent.
	 */
	private void initIntentData() {
		solvivoId = getIntent().getStringExtra("solvivoId");
		solvivoName = getIntent().getStringExtra("solvivoName");
		otherType = getIntent().getIntExtra("OtherType", 0);
		LogUtils.log("OthersActivity", solvivoId+"-"+solvivoName);
		loadInfo();
	}

	private void initListeners() {
		othersListView.setXListViewListener(this);
		othersListView.setPullLoadEnable(true);
		othersListView.setPullRefreshEnable(true);
		phoneButton.setOnClickListener(this);
		messageButton.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.iv_phone:
			Analytics.EventTracker.trackEvent(LogUtils.eventPrefix + "-" + LogUtils.eventCategory + "-客户列表", "点击", "打电话");
			// A null mobile number makes the button do nothing beyond the tracking event.
			if (othersInfo.mobile!=null) {
				CameraIntentUtils.callPhone(mContext, othersInfo.mobile);
			}
			break;
		case R.id.iv_msg:
			Analytics.EventTracker.trackEvent(LogUtils.eventPrefix + "-" + LogUtils.eventCategory + "-客户列表", "点击", "发短信");
			// The chat is keyed by solvivoName taken from the intent, while the display name comes
			// from the loaded profile.
			TelviVel chat ;
			// The chat key prefix depends on the role text: "dl:" when otherfunctionname contains
			// 业主, otherwise "h:".
			if(othersInfo.otherfunctionname.contains("业主")){
				chat = Tools.getJumpChat("dl:"+solvivoName, othersInfo.othername);
			}else{
				chat = Tools.getJumpChat("h:"+solvivoName, othersInfo.othername);
			}
			Intent intent = new Intent(mContext, ChatActivity.class);
			intent.putExtra("chat", chat);
			intent.putExtra("onLine", "1");
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	/**
	 * Each profile success also refetches comments at the current pageIndex, so a retry or refresh
	 * always reloads the profile before the list.
	 */
	private void loadInfo() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("OtherSolvivoID", solvivoId);
		params.put("OtherType", otherType + "");
		mHttpApi.sendRequest(paramFactory("v4.2", true, "OthersInfo", params, true),
				new AjaxCallBack<String>() {
					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						LogUtils.log("OthersActivity", "othersInfo"+t);
						// A null body or an unparsable response returns silently, leaving the
						// loading state as it is.
						if(t == null) {return;}
						othersInfo = JsonParser.parse(t, OthersInfo.class);
						if(othersInfo == null) {return;}
						// When issuccess is 0 the server's message is shown, and the retry view
						// calls loadInfo again.
						if(othersInfo.issuccess == 0) {
							ToastUtils2.showToast(mContext, othersInfo.errormessage);
							stopLoading();
							loadFailure(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									loadInfo();
								}
							});
						}else {
							// Comments are requested only after the profile call succeeds.
							loadComments();
							handler.sendMessage(Message.obtain(handler,MSG_LOAD_INFO));
							loadSuccess();
						}
					}
					
					@Override
					public void onStart() {
						super.onStart();
						// The full-screen loading state appears only before the first comments
						// page arrives; later refreshes rely on the list's own indicators.
						if(isFirstLoad) {
							loadStart();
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
	
	/**
	 * Requests page pageIndex with pageSize 20. Because pageIndex is advanced only when records
	 * come back, a page that returns zero records is requested again at the same index next time.
	 */
	private void loadComments() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("OtherSolvivoID", solvivoId);
		params.put("PageIndex", pageIndex + "");
		params.put("PageSize", pageSize + "");
		params.put("OtherType", otherType + "");
		mHttpApi.sendRequest(paramFactory("v4.2", true, "OthersCommentList", params, true),
				new AjaxCallBack<String>() {
					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						LogUtils.log("OthersActivity", "othersComment"+t);
						if(t == null) {return;}
						othersComment = JsonParser.parse(t, OthersComment.class);
						if(othersComment == null) {return;}
						if(othersComment.issuccess == 0) {
							ToastUtils2.showToast(mContext, othersComment.errormessage);
							// A failed comments response offers a retry that restarts from
							// loadInfo, so the profile is fetched again before the comments.
							loadFailure(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									loadInfo();
								}
							});
						}else {
							// For example, with recordcount 45: page 1 clears the list and adds 20
							// items, then pageIndex becomes 2. Page 2 brings the list to 40 and
							// pageIndex to 3.
							if(othersComment.recordcount > 0) {
								if (pageIndex==1) {
									freshFlowersList.clear();
								}
								freshFlowersList.addAll(othersComment.freshflowersitemlist);
								pageIndex++;
							}
							handler.sendMessage(Message.obtain(handler,MSG_LOAD_COMMENTS));
							loadSuccess();
						}
						// Reached after both the error and success branches, so the pull
						// indicators always stop once a response is parsed.
						stopLoading();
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
				},true);
	}
	
	protected void stopLoading() {
		othersListView.stopRefresh();
		othersListView.stopLoadMore();
	}
	@Override
	public void onRefresh() {
		// Without network only the refresh indicator is stopped and nothing is reset.
		if(ToastUtils2.isNetworkAvailable(mContext)){
			pageIndex = 1;
			loadInfo();
		}else{
			othersListView.stopRefresh();
		}
	}

	@Override
	public void onLoadMore() {
		if(ToastUtils2.isNetworkAvailable(mContext)){
			// The first branch covers load-more before any comments response has been parsed.
			if(othersComment == null){
			othersListView.stopLoadMore();
		}else if(freshFlowersList.size()<othersComment.recordcount){
			loadComments();
		}else{
			othersListView.stopLoadMore();
			if(othersComment.recordcount != 0) {
			ToastUtils2.showToast(mContext, "已加载完");
			}
		}
		}else{
			// Without network the footer is put into its failed state and a network error toast is
			// shown.
			othersListView.setLoadMoreFailed();
			ToastUtils2.showToast(mContext, "网络连接异常！");
		}

	}
	/**
	 * Adapter for the outer rows, one per flower or bad egg. Each row hosts a ListViewInScrollView
	 * that shows that item's comment texts.
	 */
	private class CommentAdapter extends BaseAdapter{
		
		private LayoutInflater inflater;
		CommentHolder holder;
		private ArrayList<OthersComment.FreshFlowersItem> items = new ArrayList<OthersComment.FreshFlowersItem>();
		public CommentAdapter(Context context,ArrayList<OthersComment.FreshFlowersItem> items) {
			inflater = LayoutInflater.from(context);
			this.items = items;
			
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return getComment(position);
		}
		
		public OthersComment.FreshFlowersItem getComment(int pos) {
			return items.get(pos);
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null) {
				holder = new CommentHolder();
				convertView = inflater.inflate(R.layout.others_comment_list_item, null);
				holder.commentList = (ListViewInScrollView) convertView.findViewById(R.id.lv_comment_contents);
				holder.flowerTimeView = (TextView) convertView.findViewById(R.id.tv_flower_time);
				holder.flowerIconView = (ImageView) convertView.findViewById(R.id.iv_comment);
				convertView.setTag(holder);
			}else {
				holder = (CommentHolder) convertView.getTag();
			}
			FreshFlowersItem item = getComment(position);
			// A new inner adapter is built on every bind, because recycled rows must show the
			// comments of their new item.
			CommentContentAdapter contentAdapter = new CommentContentAdapter(mContext,item.commentitemlist);
			holder.commentList.setAdapter(contentAdapter);
			// Cuts the time at its last colon, so "12:30:45" becomes "12:30". The text must
			// contain a colon, since lastIndexOf returns -1 and substring(0, -1) would throw.
			holder.flowerTimeView.setText(item.freshflowertime.substring(0,item.freshflowertime.lastIndexOf(":")));
			// isfloweroregg 1 shows the flower icon and 2 shows the bad egg icon. Any other value
			// leaves whatever image the recycled row already had.
			if(item.isfloweroregg == 1){
				holder.flowerIconView.setImageResource(R.drawable.others_flower);
			}else if(item.isfloweroregg==2){
				holder.flowerIconView.setImageResource(R.drawable.badegg);
			}
			return convertView;
		}
		/**
		 * Binds the content field of each comment in commentItems to a single TextView, reusing
		 * rows through CommentContentHolder.
		 */
		public class CommentContentAdapter extends BaseAdapter{
			private LayoutInflater inflater;
			CommentContentHolder holder;
			private ArrayList<FreshFlowersItem.CommentItem> commentItems = new ArrayList<OthersComment.FreshFlowersItem.CommentItem>();
			public CommentContentAdapter(Context context,ArrayList<FreshFlowersItem.CommentItem> commentList) {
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
			
			public FreshFlowersItem.CommentItem getCommentItem(int pos) {
				return commentItems.get(pos);
			}
			
			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView,ViewGroup parent) {
				if(convertView == null) {
					holder = new CommentContentHolder();
					convertView = inflater.inflate(R.layout.others_comment_content, null);
					holder.commentView = (TextView) convertView.findViewById(R.id.tv_comment_content);
					convertView.setTag(holder);
				}else {
					holder = (CommentContentHolder) convertView.getTag();
				}
				CommentItem commentItem = commentItems.get(position);
				holder.commentView.setText(commentItem.content);
				return convertView;
			}
			private class CommentContentHolder{
				TextView commentView;
			}
		}
		private class CommentHolder{
			TextView flowerTimeView;
			ListViewInScrollView commentList;
			ImageView flowerIconView;
		}
	}
}
