/*
 * Shows one follow-up record, passed in the intent as a FollowList, as a list header. For
 * complaint or repair records it also loads a paged list of discussion comments from the server
 * below that header, with an input bar to post a comment or a reply. initData reads the intent and
 * starts the first loadComments call; the XListView load-more footer calls onLoadMore, which loads
 * the next page while fewer comments are held than recordCount. A successful submitComment resets
 * pageIndex and posts handler messages that reload page 1 and clear the input. Tapping a comment
 * stores its id in parentId so the next submit is a reply, and the resize callback clears it once
 * the layout is back at its first height. followStateId picks both the server method names and
 * which of the two comment lists the adapter reads.
 */
package com.solvivo.jc.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.jc.entity.ComplaintLogDiscussList;
import com.solvivo.jc.entity.FollowList;
import com.solvivo.jc.entity.LogoUrl;
import com.solvivo.jc.entity.RepairLogDiscussList;
import com.solvivo.jc.entity.RequestResult;
import com.solvivo.jc.net.JsonParser;
import com.solvivo.jc.net.JsonParser2;
import com.solvivo.jc.photopicker.ui.ImagePagerActivity;
import com.solvivo.jc.utils.StringUtils;
import com.solvivo.app.doufang.utils.ImageLoader2;
import com.solvivo.jc.utils.LogUtils;
import com.solvivo.jc.utils.ToastUtils2;
import com.pelmetro.homecloud.view.MyGridView;
import com.solvivo.jc.widget.ResizeLayout;
import com.solvivo.jc.widget.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * Implements XListViewListener so the list footer's load-more gesture reaches onLoadMore.
 */
public class DetailsActivity extends BaseActivity implements XListView.XListViewListener {
	@ViewInject(id = R.id.rl_details)private ResizeLayout resizeLayout;
	@ViewInject(id = R.id.xlv_details)private XListView listView;
	@ViewInject(id = R.id.rl_details_et)private RelativeLayout inputLayout;
	@ViewInject(id = R.id.details_et)private EditText commentEdit;
	@ViewInject(id = R.id.details_btn_ok)private Button okButton;

	private DiscussAdapter discussAdapter;
	private ImageGridAdapter imageGridAdapter;
	
	/**
	 * Loading dialog created in the submit request's onStart and dismissed on either its success
	 * or its failure.
	 */
	private Dialog submitDialog;
	/**
	 * Handler code that reloads comments; the handler also uses MSG_REFRESH_COMMENTS + 2 (value 3)
	 * to hide the keyboard and clear the input.
	 */
	private final static int MSG_REFRESH_COMMENTS = 1;
	/**
	 * discussId of the comment being replied to, sent as ParentID; 0 means a top-level comment.
	 * Set by tapping a comment row and reset to 0 by the MSG_RESIZE handling.
	 */
	private int parentId;
	/**
	 * Copied from the FollowList in initData; every branch between complaint and repair handling
	 * tests this value.
	 */
	private int followStateId;
	/**
	 * Message sent by the resize listener; arg1 is 1 when the height equals baseHeight and 2
	 * otherwise.
	 */
	private final static int MSG_RESIZE = 2; 
	/**
	 * Height of resizeLayout once it is first laid out; it stays 0 until then, and resize events
	 * are ignored while it is 0.
	 */
	private int baseHeight; 
		
	/**
	 * Only these two follow states load and show comments; any other state shows the header alone.
	 */
	private final int complaintStateId = 100010; //客户投诉
	private final int repairStateId = 110010; //客户报修
	private String orderId;
	/**
	 * Total comment count from the last successful page response; it caps appending, ends
	 * load-more and is shown in the header after the first page.
	 */
	private long recordCount;
	private List<ComplaintLogDiscussList.ComplaintLogDiscusses> complaintComments = new ArrayList<ComplaintLogDiscussList.ComplaintLogDiscusses>();
	private List<RepairLogDiscussList.RepairLogDiscusses> repairComments = new ArrayList<RepairLogDiscussList.RepairLogDiscusses>();
	/**
	 * Same URLs as pics: the array feeds the thumbnail grid and this list is handed to the image
	 * pager, so grid positions match pager indexes.
	 */
	private ArrayList<String> picUrls = new ArrayList<String>();
	private FollowList followList;
	private String statusName;
	private String type;
	private String opLogId;
	private String[] pics = null;
	/**
	 * Next page to request, starting at 1; it rises by one after each appended page and is set
	 * back to 1 after a successful submit.
	 */
	private int pageIndex = 1;
	private int pageSize = 10;
	/**
	 * True until the first successful comment response; while true the header is fully bound and
	 * loading or failure is shown as a full-page state rather than in the list footer.
	 */
	private boolean isFirstPage = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_details);
		setLeft1("返回");
		setTitle("详情");
		// initData runs first because it may start the first request, and that request uses the
		// list and adapter set up there.
		initData();
		initListeners();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The lists are set to null here; the comment-page success handler checks for null before
		// appending, so a late response does not touch them.
		complaintComments.clear();
		repairComments.clear();
		complaintComments = null;
		repairComments = null;
	}

	/**
	 * 初始化视图数据
	 */
	public void initData() {
		//获得跟进信息实体类
		orderId = getIntent().getStringExtra("orderid");
		// The FollowList extra must be present, because followStateId is read from it on the next
		// line.
		followList = (FollowList) getIntent().getSerializableExtra("FollowList");
		followStateId = followList.followstateid;
		type = getIntent().getStringExtra("type");
		statusName = getIntent().getStringExtra("statusname");
		// pics is a comma-separated URL string; for example "a,b" gives pics = {a, b} and adds
		// both to picUrls in the same order.
		if (!StringUtils.isNullOrEmpty(followList.pics)) {
			pics = followList.pics.split(",");
			for (int i = 0; i < pics.length; i++) {
				picUrls.add(pics[i]);
			}
		}
		// The adapter is attached before any comments arrive; getCount adds one for the header, so
		// the header shows even with no comments.
		discussAdapter = new DiscussAdapter(this);
		listView.setAdapter(discussAdapter);
		if(followList.followstateid == complaintStateId || followList.followstateid == repairStateId){
			opLogId = followList.oplog;
			LogUtils.log("cj","opLog--->"+opLogId);
			loadComments();
		}
	}

	/**
	 * 初始化监听器
	 */
	public void initListeners() {
		// Pull-to-refresh is turned off and only the bottom load-more is used, which is why
		// onRefresh is empty.
		listView.setXListViewListener(this);
		listView.setPullRefreshEnable(false);
		listView.setPullLoadEnable(true);
		// Posting defers the read until after layout, when getHeight returns the real height
		// instead of 0.
		resizeLayout.post(new Runnable() {
			public void run() {
				baseHeight = resizeLayout.getHeight();
				LogUtils.log("print", "height" + baseHeight);
			}
		});
		// Each height change is turned into a MSG_RESIZE message, so the reply-target reset runs
		// on the handler rather than inside the layout callback.
		resizeLayout.setOnResizeListener(new ResizeLayout.OnResizeListener() {
			@Override
			public void onResize(int w, int h, int oldw, int oldh) {
				if (baseHeight != 0) {
					// 1: 高度与初始高度相同，2: 高度已改变
					int change = 1;
					if (baseHeight != h) {
						change = 2;
					}
					LogUtils.log("打印", "change" + change);
					LogUtils.log("打印", "h" + h);
					LogUtils.log("打印", "oldh" + oldh);
					Message msg = new Message();
					msg.what = MSG_RESIZE;
					msg.arg1 = change;
					handler.sendMessage(msg);
				}
			}
		});
	}
	
	public void click(View v){
		// Only the OK button id is handled; empty or whitespace-only text is refused before the
		// network check runs.
		switch (v.getId()) {
		case R.id.details_btn_ok:
			if(this.commentEdit.getText().toString().trim().length() > 0){
				if (ToastUtils2.isNetworkAvailable(mContext)) {
					// pageIndex is reset on a successful submit, because the success path schedules
					// loadComments, and that reload must fetch page 1 so the list is cleared and
					// rebuilt.
					submitComment();
				} else {
					ToastUtils2.showToast(mContext, "网络连接失败，请稍后重试");
				}
			}else{
				ToastUtils2.showToast(mContext, "评论内容不可为空");
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Requests page pageIndex of the discussion list for opLogId. Any state other than complaint
	 * uses the repair method and id key, so callers only reach here for the two comment states.
	 */
	public void loadComments(){
		String METHOD,idKey;
		if(followStateId == complaintStateId){
			METHOD = "ComplaintLogDiscussList";
		}else {
			METHOD = "RepairLogDiscussList";
		}
		if(followStateId == complaintStateId){
			idKey = "ComplaintLogID";
		}else {
			idKey = "RepairLogID";
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put(idKey, opLogId);
		params.put("pageindex", pageIndex+"");
		params.put("pagesize", pageSize + "");
		
		mHttpApi.request(paramFactory("v4.1", true, METHOD, params, true), new AjaxCallBack() {
			@Override
			public void onSuccess(Object o) {
				String t = (String) o;
				super.onSuccess(t);
				// loadSuccess runs before the body is checked, so an empty body still ends the
				// loading state, but finishLoad then does not run.
				loadSuccess();
				if (!StringUtils.isNullOrEmpty(t)) {// 获取json
					LogUtils.log("cj", "String---t--" + t.toString());
					switch (followStateId) {
					case complaintStateId://客户投诉
						ComplaintLogDiscussList cl = JsonParser.parse(t, ComplaintLogDiscussList.class);
						if (cl != null) {
							if (cl.isSuccess == 1) {
								// After the first success the header stops rebinding its full
								// content and shows only recordCount.
								isFirstPage = false;
								recordCount = cl.recordCount;
								LogUtils.log("cj","recordCount建议评论总数："+recordCount);
								// Pages are appended only while fewer comments are held than the
								// server total. With 23 comments and pageSize 10, pages 1 to 3
								// bring the list to 10, 20 and 23. After a submit, pageIndex is 1
								// and the new total, say 6 against 5 held, passes this check, so
								// the list is cleared and rebuilt from the first page.
								if (complaintComments != null && complaintComments.size() < recordCount) {
									if(pageIndex == 1){
										complaintComments.clear();
									}
									complaintComments.addAll(cl.ComplaintLogDiscussList);
									LogUtils.log("cj", "getCommentCount-->"+ complaintComments.size());
									discussAdapter.notifyDataSetChanged();
									pageIndex++;
								}
							} else if (cl.isSuccess == 0) {
								ToastUtils2.showToast(mContext, cl.errorMessage);
							}
						}
						break;
					case repairStateId://客户报修
						RepairLogDiscussList rl = JsonParser.parse(t, RepairLogDiscussList.class);
						if (rl != null) {
							if (rl.isSuccess == 1) {
								isFirstPage = false;
								recordCount = rl.recordCount;
								LogUtils.log("cj","recordCount维修评论总数："+recordCount);
								if (repairComments != null && repairComments.size() < recordCount) {
									if(pageIndex == 1){
										repairComments.clear();
									}
									// The repair branch appends only a non-empty page, but still
									// increments pageIndex either way.
									if(rl.repairLogDiscussList.size() > 0){
										repairComments.addAll(rl.repairLogDiscussList);
									}
									discussAdapter.notifyDataSetChanged();
									pageIndex++;
								}
							} else if (rl.isSuccess == 0) {
								ToastUtils2.showToast(mContext, rl.errorMessage);
							}
						}
						break;

					default:
						break;
					}
					// Stops the footer's loading state so the next load-more gesture can fire.
					finishLoad();
				}
			}
			
			@Override
			public void onStart() {
				super.onStart();
				// Later pages show progress in the list footer, so the full-page loading view is
				// used only for the first page.
				if(isFirstPage){
					loadStart();
				}
			}
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// A first-page failure shows the failure view, whose retry click calls
				// loadComments again with the same pageIndex. Later failures mark the footer as
				// failed and keep the comments already loaded.
				if (isFirstPage) {
					if (!ToastUtils2.isNetworkAvailable(mContext)) {
						ToastUtils2.showToast(mContext, "网络连接失败，请稍后重试");
					}
					loadFailure(new OnClickListener(){
						@Override
						public void onClick(View v) {
							loadComments();
						}
					});
				} else {
					listView.setLoadMoreFailed();
					ToastUtils2.showToast(mContext, "网络连接失败");
				}
			}
		}, true);
	}
	
	/**
	 * Posts the trimmed input as a new comment, or as a reply when parentId is non-zero, using
	 * method and id key names chosen the same way as in loadComments.
	 */
	private void submitComment() {
		String METHOD,idKey;
		if(followStateId == complaintStateId){
			METHOD = "ComplaintLogDiscussAdd";
		}else {
			METHOD = "RepairLogDiscussAdd";
		}
		if(followStateId == complaintStateId){
			idKey = "ComplaintLogID";
		}else {
			idKey = "RepairLogID";
		}
		HashMap<String, String> parameter = new HashMap<String, String>();
		parameter.put("OrderID", orderId);
		parameter.put(idKey, opLogId);
		parameter.put("Content", commentEdit.getText().toString().trim());
		parameter.put("ParentID", parentId + "");
		LogUtils.log("cj","parentId-->"+parentId);
		mHttpApi.post(paramFactory("v4.1", false, METHOD, parameter, true),	new AjaxCallBack() {
			@Override
			public void onSuccess(Object o) {
				String t = (String) o;
				super.onSuccess(t);
				if (submitDialog != null) {
					submitDialog.dismiss();
				}
				if (t != null) {
					RequestResult rr = JsonParser.parse(t, RequestResult.class);
					if (rr != null) {
						// Success is the string "1" in issuccess. pageIndex is reset so the reload
						// fetches page 1 and replaces the list; the reload waits 1000 ms while the
						// input is cleared at once.
						if ("1".equals(rr.issuccess)) {// 提交成功
							pageIndex = 1;
							handler.sendEmptyMessageDelayed(MSG_REFRESH_COMMENTS, 1000);
							handler.sendEmptyMessage(MSG_REFRESH_COMMENTS + 2);
							ToastUtils2.showToast(DetailsActivity.this.mContext, "评论成功");
						} else {
							ToastUtils2.showToast(DetailsActivity.this.mContext,rr.errormessage);
						}
					}
				}
			}

			@Override
			public void onStart() {
				super.onStart();
				submitDialog = ToastUtils2.showLoadingDialog(
						DetailsActivity.this.mContext, "正在提交...");
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				ToastUtils2.showToast(mContext, "评论失败，请重试！");
				if (submitDialog != null) {
					submitDialog.dismiss();
				}
			}
		}, true);
	}
	
	/**
	 * Fallback avatar lookup for the header when the record carries no logo URL. It requests the
	 * user's info, takes the first entry of the "common" list, and shows its avatar if non-empty.
	 * A parse exception is printed and leaves the image unchanged.
	 */
	public void loadUserAvatar(int solvivoId, final ImageView avatarView){
		HashMap<String, String> parameter = new HashMap<String, String>();
		parameter.put("messagename", "interface_user_info");
		parameter.put("userid", solvivoId+"");
		mHttpApi.request(parameter,	new AjaxCallBack() {
			@Override
			public void onSuccess(Object o) {
				String t = (String) o;
				super.onSuccess(t);
				if (t != null) {
					ArrayList<LogoUrl> url = new ArrayList<LogoUrl>();
					try {
						url = JsonParser2.parseList(t, "common", LogoUrl.class);
						if(url != null && url.size()>0){
							if(!StringUtils.isNullOrEmpty(url.get(0).avatar)){
								ImageLoader2.getInstance().displayImage(mContext, url.get(0).avatar, avatarView);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}, true);
	}
	
	/**
	 * ---评论列表适配器---
	 */
    class DiscussAdapter extends BaseAdapter{
    	final int TYPE_HEAD = 0;
		final int TYPE_ITEM = 1;
		private Context context;
		private LayoutInflater inflater;
		DiscussHeadHolder headHolder = null;
		DiscussItemHolder itemHolder = null;
		
		public DiscussAdapter(Context context){
			this.context = context;
			inflater = LayoutInflater.from(this.context);
		}
		
		@Override
		public int getViewTypeCount() {
			// Two view types keep ListView from passing a header view to a comment row and the
			// reverse, so the getTag casts below match the layout.
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return position == 0 ? TYPE_HEAD : TYPE_ITEM;
		}

		@Override
		public int getCount() {
			return followStateId == complaintStateId ? complaintComments.size() + 1 : repairComments.size()+1;
		}

		@Override
		public Object getItem(int position) {
			// Row 0 has no item, and comment rows are shifted by one; for example row 3 returns
			// comment index 2.
			return position == 0 ? null : followStateId == complaintStateId ? complaintComments.get(position-1) : repairComments.get(position-1);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int type = getItemViewType(position);
			if(convertView == null){
				switch (type) {
				case TYPE_HEAD:
					convertView = inflater.inflate(R.layout.activity_details_head, parent, false);
					headHolder = new DiscussHeadHolder();
					headHolder.name = (TextView) convertView.findViewById(R.id.tv_name);
					headHolder.type = (TextView) convertView.findViewById(R.id.tv_type);
					headHolder.time = (TextView) convertView.findViewById(R.id.tv_time);
					headHolder.content = (TextView) convertView.findViewById(R.id.tv_content);
					headHolder.types = (TextView) convertView.findViewById(R.id.tv_types);
					headHolder.state = (TextView) convertView.findViewById(R.id.tv_state);
					headHolder.logo = (ImageView) convertView.findViewById(R.id.riv_logo);
					headHolder.node = (TextView) convertView.findViewById(R.id.tv_node);
					headHolder.counts = (TextView) convertView.findViewById(R.id.tv_counts);
					headHolder.gridView = (MyGridView) convertView.findViewById(R.id.gv);
					convertView.setTag(headHolder);
					break;
				case TYPE_ITEM:
					convertView  = inflater.inflate(R.layout.customerdetails_follow_item, parent, false);
					itemHolder = new DiscussItemHolder();
					itemHolder.itemLayout = (LinearLayout) convertView.findViewById(R.id.ll_item);
					itemHolder.name = (TextView) convertView.findViewById(R.id.tv_name);
					itemHolder.type = (TextView) convertView.findViewById(R.id.tv_type);
					itemHolder.time = (TextView) convertView.findViewById(R.id.tv_time);
					itemHolder.content = (TextView) convertView.findViewById(R.id.tv_content);
					itemHolder.logo = (ImageView) convertView.findViewById(R.id.riv_logo);
					convertView.setTag(itemHolder);
					break;
				default:
					break;
				}
			}else {
				switch (type) {
				case TYPE_HEAD:
					headHolder = (DiscussHeadHolder) convertView.getTag();
					break;
				case TYPE_ITEM:
					itemHolder = (DiscussItemHolder) convertView.getTag();
					break;
				default:
					break;
				}
			}
			switch (type) {
			case TYPE_HEAD:
				if(followList != null){
					// The full header is bound only before the first page succeeds; later binds
					// update just the count text.
					if(isFirstPage){
						if(!StringUtils.isNullOrEmpty(followList.operlogourl)){
							ImageLoader2.getInstance().displayImage(context, followList.operlogourl, headHolder.logo);
						}else {
							loadUserAvatar(followList.operid, headHolder.logo);
						}
						headHolder.logo.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								// An identity id of 0 shows a toast instead of the profile;
								// otherwise OthersActivity gets the operator's name and id, with
								// the id sent as a string.
								if(followList.operidentityid == 0){//非服务人员
									ToastUtils2.showToast(context, "您查看的人员是非服务人员");
								}else {
									Intent intent = new Intent(context,OthersActivity.class);
									intent.putExtra("solvivoName", followList.opername);
									intent.putExtra("solvivoId", followList.operid+"");
									startActivity(intent);
								}
							}
						});
						// The role label gets a trailing full-width colon, and an empty identity
						// name uses a fixed placeholder label.
						if(!StringUtils.isNullOrEmpty(followList.operidentityname)){
							headHolder.type.setText(followList.operidentityname + "："); 
						}else {//身份名称为空时
							headHolder.type.setText("无名氏："); 
						}
						if(!StringUtils.isNullOrEmpty(followList.operrealname)){
						   headHolder.name.setText(followList.operrealname);
						}else {
						   headHolder.name.setText(followList.opername);
						}
						headHolder.node.setText(followList.followstatename);
						// isred 1 and 0 choose the two state backgrounds; any other value leaves
						// the background as the layout set it.
						if(followList.isred == 1){
							headHolder.node.setBackgroundResource(R.drawable.state_true);
						}else if(followList.isred == 0){
							headHolder.node.setBackgroundResource(R.drawable.state_false);
						}
						headHolder.time.setText(StringUtils.formatTime(followList.createtime));
						headHolder.types.setText(DetailsActivity.this.type);
						headHolder.state.setText(statusName);
						// A "|" in the record content starts a new line when shown.
						headHolder.content.setText(followList.content.replace("|", "\n"));
						
						// The thumbnail grid shows only when the record has picture URLs, and a
						// new grid adapter is built on each header bind.
						if (picUrls != null && picUrls.size() > 0) {
							headHolder.gridView.setVisibility(View.VISIBLE);
							imageGridAdapter = new ImageGridAdapter(DetailsActivity.this, pics);
							headHolder.gridView.setAdapter(imageGridAdapter);
						} else {
							headHolder.gridView.setVisibility(View.GONE);
						}
						// Before comments load, the count comes from the record's commentnum;
						// afterwards the else branch shows the server's recordCount.
						headHolder.counts.setText(followList.commentnum+"条");
					}else {
						headHolder.counts.setText(recordCount+"条");
					}
				}
				break;
			case TYPE_ITEM:
				switch (followStateId) {
				case complaintStateId://客户投诉
					final ComplaintLogDiscussList.ComplaintLogDiscusses cd = complaintComments.get(position-1);
					if(cd != null){
						if(cd.parentId != 0){
							// For a reply, the name line reads "<role><name> 回复 <parent
							// role><parent name>". The real name is preferred, falling back to the
							// solvivo name. Each side makes that choice from its own real name.
							itemHolder.name.setText((!StringUtils.isNullOrEmpty(cd.trueName) ? cd.functionName+cd.trueName : cd.functionName+cd.solvivoName)+ " 回复 "+ cd.parentFunctionName + (!StringUtils.isNullOrEmpty(cd.parentTrueName) ? cd.parentTrueName : cd.parentSolvivoName));
						}else {
							// A top-level comment shows "role: name", using the real name when
							// present and the solvivo name otherwise.
							itemHolder.name.setText(!StringUtils.isNullOrEmpty(cd.trueName) ? cd.functionName+": "+cd.trueName : cd.functionName+": "+cd.solvivoName);
						}
						itemHolder.time.setText(StringUtils.formatTime(cd.createTime));
						itemHolder.content.setText(cd.content);
						ImageLoader2.getInstance().displayImage(context, cd.logoUrl, itemHolder.logo);
						itemHolder.logo.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								// Authors whose role text contains the owner label get a toast
								// instead of the profile; everyone else opens OthersActivity.
								if(cd.functionName.contains("业主")){
									ToastUtils2.showToast(context, "您查看的人员是非服务人员");
								}else {
									Intent intent = new Intent(context,OthersActivity.class);
									intent.putExtra("solvivoId", cd.solvivoId+"");
									intent.putExtra("solvivoName", cd.solvivoName);
									startActivity(intent);
								}
							}
						});
						// Tapping a comment turns it into the reply target: the input is made
						// focusable and focused, its text is cleared, the hint names the author,
						// the keyboard opens, and the comment's discussId becomes parentId for the
						// next submit.
						itemHolder.itemLayout.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								commentEdit.setFocusable(true);
								commentEdit.setEnabled(true);
								commentEdit.setClickable(true);
								commentEdit.setCursorVisible(true);
								commentEdit.setFocusableInTouchMode(true);
								commentEdit.requestFocus();
								commentEdit.getText().clear();
								commentEdit.setHint("回复"+(!StringUtils.isNullOrEmpty(cd.trueName) ? cd.functionName+cd.trueName : cd.functionName+cd.solvivoName)+"："); 
								ToastUtils2.showSoftInput(context,commentEdit);
								parentId = cd.discussId;
							}
						});
					}
					break;
				// Same binding as the complaint branch, reading from repairComments.
				case repairStateId://客户报修
					final RepairLogDiscussList.RepairLogDiscusses rd = repairComments.get(position-1);
					if(rd != null){
						if(rd.parentId != 0){
							itemHolder.name.setText((!StringUtils.isNullOrEmpty(rd.trueName) ? rd.functionName+rd.trueName : rd.functionName+rd.solvivoName)+ " 回复 "+ rd.parentFunctionName + (!StringUtils.isNullOrEmpty(rd.parentTrueName) ? rd.parentTrueName : rd.parentSolvivoName));
						}else {
							itemHolder.name.setText(!StringUtils.isNullOrEmpty(rd.trueName) ? rd.functionName+": "+rd.trueName : rd.functionName+": "+rd.solvivoName);
						}
						itemHolder.time.setText(StringUtils.formatTime(rd.createTime));
						itemHolder.content.setText(rd.content);
						ImageLoader2.getInstance().displayImage(context, rd.logoUrl, itemHolder.logo);
						itemHolder.logo.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								if(rd.functionName.contains("业主")){
									ToastUtils2.showToast(context, "您查看的人员是非服务人员");
								}else {
									Intent intent = new Intent(context,OthersActivity.class);
									intent.putExtra("solvivoId", rd.solvivoId+"");
									intent.putExtra("solvivoName", rd.solvivoName);
									startActivity(intent);
								}
							}
						});
						itemHolder.itemLayout.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								commentEdit.setFocusable(true);
								commentEdit.setEnabled(true);
								commentEdit.setClickable(true);
								commentEdit.setCursorVisible(true);
								commentEdit.setFocusableInTouchMode(true);
								commentEdit.requestFocus();
								commentEdit.getText().clear();
								commentEdit.setHint("回复"+(!StringUtils.isNullOrEmpty(rd.trueName) ? rd.functionName+rd.trueName : rd.functionName+rd.solvivoName)+"："); 
								ToastUtils2.showSoftInput(context,commentEdit);
								parentId = rd.discussId;
							}
						});
					}
					break;
				default:
					break;
				}
				break;
			default:
				break;
			}
			return convertView;
		}
    	
		/**
		 * Views of the header row, cached as the convertView tag.
		 */
		public class DiscussHeadHolder {
			ImageView logo;
			TextView name;
			TextView type;
			TextView time;
			TextView types;
			TextView state;
			TextView content;
			TextView node;
			TextView counts;
			MyGridView gridView;
		}
		
	   /**
	    * Views of one comment row, cached as the convertView tag; type is looked up but never set.
	    */
	   public class DiscussItemHolder {
			ImageView logo;
			TextView name;
			TextView type;
			TextView time;
			TextView content;
			LinearLayout itemLayout;
		}
	}
	
	/**
	 * 图片Grid适配器
	 */
	public class ImageGridAdapter extends BaseAdapter {
		String[] urls = null;
		private Context context;
		private LayoutInflater inflater;

		public ImageGridAdapter(Context context, String[] urls) {
			this.context = context;
			this.urls = urls;
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return urls.length > 0 ? urls.length : 0;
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			ImageHolder holder;
			if (convertView == null) {
				holder = new ImageHolder();
				convertView = inflater.inflate(R.layout.img_item, null);
				holder.image = (ImageView) convertView.findViewById(R.id.gv_img);
				// Each cell is a third of the screen width after 40 dp are taken off. For example,
				// with a 1080 px screen and 40 dp equal to 120 px, each cell is 320 x 320 px. The
				// same size is set again on reuse.
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((mApp.screenWidth - ToastUtils2.dpToPx(mContext, 40.0F)) / 3, (mApp.screenWidth - ToastUtils2.dpToPx(mContext, 40.0F)) / 3);
				holder.image.setLayoutParams(params);
				convertView.setTag(holder);
			} else {
				holder = (ImageHolder) convertView.getTag();
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((mApp.screenWidth - ToastUtils2.dpToPx(mContext, 40.0F)) / 3, (mApp.screenWidth - ToastUtils2.dpToPx(mContext, 40.0F)) / 3);
				holder.image.setLayoutParams(params);
			}

			String str = urls[position];
			// An empty URL gets no image and no click listener, but its position still matches the
			// same index in picUrls.
			if (!StringUtils.isNullOrEmpty(str)) {
				ImageLoader2.getInstance().displayImage(mContext, str, holder.image);
				holder.image.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(DetailsActivity.this, ImagePagerActivity.class);
						intent.putExtra("position", position);
						intent.putStringArrayListExtra("url", picUrls);
						startActivity(intent);
					}
				});
			}
			return convertView;
		}

		public class ImageHolder {
			ImageView image;
		}
	}
		
	@Override
	public void onRefresh() {
		
	}

	@Override
	public void onLoadMore() {//评论底部加载更多
		if (ToastUtils2.isNetworkAvailable(mContext)) {
			// Loads another page only while the active list, the one that is still non-empty if
			// either is, holds fewer than recordCount comments. Otherwise the footer stops, and a
			// done toast shows unless the total is 0. For example, with 23 total and 20 held it
			// loads; with 23 held it stops.
			if ((complaintComments.size() < recordCount && repairComments.size()==0) || (repairComments.size() < recordCount && complaintComments.size()==0)) {
				loadComments();
			} else {
				listView.stopLoadMore();
				if(recordCount != 0){
					ToastUtils2.showToastWithDuration(mContext, "已加载完", 0);
				}
			}
		} else {
			// Without a network connection no request is made; the footer shows its failed state.
			listView.setLoadMoreFailed();
			ToastUtils2.showToast(mContext, "网络连接异常！");
		}
	}
	
	/**
	 * Ends both the refresh and the load-more indicators of the list.
	 */
	public void finishLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
	}
	
	/**
	 * Runs on the main thread, so the reload, the input clearing and the reply reset all touch
	 * views safely after network callbacks or resize events.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_REFRESH_COMMENTS: 
				loadComments();
				break;
			case MSG_REFRESH_COMMENTS+2:
				ToastUtils2.hideSoftInput(mContext, commentEdit);
				commentEdit.getText().clear();
				break;
			case MSG_RESIZE:
				// When the layout is back at its first height, any reply in progress is dropped.
				// Its text is cleared only if a reply target was set; the default hint and
				// parentId 0 are restored either way.
				if (msg.arg1 == 1) {
					if(parentId != 0){
						commentEdit.getText().clear();
					}
					commentEdit.setHint("我来说两句");
					parentId = 0;
				}
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On a touch-down outside the input bar, the keyboard is hidden for the focused view, and
		// the event then goes through normal dispatch. Other actions go straight to the window and
		// then to onTouchEvent.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View view = getCurrentFocus();
			if (view != null && isTouchOutsideInput(view, ev)) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}
			}
			return super.dispatchTouchEvent(ev);
		}
		if (getWindow().superDispatchTouchEvent(ev)) {
			return true;
		}
		return onTouchEvent(ev);
	}

	/**
	 * 事件是否点击在输入栏外
	 * 
	 * @param view
	 * @param event
	 * @return true 是 false 否
	 */
	private boolean isTouchOutsideInput(View view, MotionEvent event) {
		// Compares the event's x and y with the input bar's rectangle from getLocationInWindow.
		// The comparisons are strict, so a touch on an edge counts as outside. If inputLayout is
		// null the method returns false and the keyboard stays open.
		boolean result = false;
		View resultView = inputLayout;
		if (resultView != null) {
			int[] leftTop = { 0, 0 };
			resultView.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + resultView.getHeight();
			int right = left + resultView.getWidth();
			if ((event.getX() > left && event.getX() < right) && (event.getY() > top && event.getY() < bottom)) {
				// 如果点击事件在输入栏内，返回false
				result = false;
			} else {
				// 否则返回true
				result = true;
			}
		}
		return result;
	}
}
