/*
 * Shows one follow-up record of an order with its thread of comments, and lets the user post a
 * comment or reply to one. The record comes from the Intent, and its follow state picks either the
 * complaint or the repair endpoints and comment list. Comments are fetched page by page into the
 * list that matches that state. CommentAdapter puts the record in a header row and the comments
 * below it. A reply target chosen by tapping a comment is kept in parentId until the layout resize
 * listener sees the keyboard close, and it is sent with the next submit.
 */
package com.solvivo.home.activity;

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
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solvivo.home.R;
import com.solvivo.jc.photopicker.ui.ImagePagerActivity;
import com.solvivo.jc.entity.ComplaintLogDiscussList;
import com.solvivo.jc.entity.ComplaintLogDiscussList.ComplaintLogDiscusses;
import com.pelmetro.homecloud.entity.FollowDetail.FollowList;
import com.solvivo.jc.entity.LogoUrl;
import com.solvivo.jc.entity.RepairLogDiscussList;
import com.solvivo.jc.entity.RepairLogDiscussList.RepairLogDiscusses;
import com.solvivo.jc.entity.RequestResult;
import com.solvivo.home.net.JsonParser;
import com.solvivo.home.net.JsonParser2;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.home.utils.ToastUtils;
import com.solvivo.home.utils.LogUtils;
import com.solvivo.jc.widget.CircleImageView;
import com.pelmetro.homecloud.view.MyGridView;
import com.solvivo.jc.widget.ResizeLayout;
import com.solvivo.jc.widget.ResizeLayout.OnResizeListener;
import com.solvivo.home.widget.XListView;
import com.solvivo.home.widget.XListView.OnXListViewListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * 服务评论详情
 */

public class DetailsActivity extends BaseActivity implements OnXListViewListener {

	@ViewInject(id = R.id.rl_details)
	private ResizeLayout rootLayout;
	@ViewInject(id = R.id.xlv_details)
	private XListView listView;
	@ViewInject(id = R.id.rl_details_et)
	private RelativeLayout inputLayout;
	@ViewInject(id = R.id.details_et)
	private EditText commentInput;
	@ViewInject(id = R.id.details_btn_ok)
	private Button sendButton;

	/**
	 * Read from the "orderid" extra and sent only as OrderID when a comment is submitted.
	 */
	private String orderId;
	/**
	 * Picks the complaint or the repair endpoints, id key and list. Any value other than
	 * complaintStateId takes the repair branch in loadComments and submitComment.
	 */
	private int followStateId;
	/**
	 * Id of the log the comments belong to, sent under ComplaintLogID or RepairLogID. Set only
	 * when the follow state is one of the two known ids.
	 */
	private String opLog;
	/**
	 * Zero means a top-level comment; otherwise it holds the discussId of the comment being
	 * replied to, and it is sent as ParentID.
	 */
	private int parentId;
	private String type;
	private String statusName;// 订单状态
	private FollowList followItem;
	/**
	 * Server total from the last successful page. Paging stops once the stored list reaches it,
	 * and the header shows it after the first load.
	 */
	private long recordCount;// 回复总数

	private Dialog progressDialog;

	private CommentAdapter commentAdapter;
	private ImageAdapter imageAdapter;

	/**
	 * Stays 0 until the posted runnable records the height after the first layout. onResize
	 * ignores every event before that.
	 */
	private int rootHeight;// 整个布局的高度
	private final static int MSG_REFRESH_COMMENTS = 1;
	private final static int MSG_RESIZE_LAYOUT = 2;
	private final int complaintStateId = 100010;// 报事
	private final int repairStateId = 110010;// 维修

	private List<ComplaintLogDiscusses> complaintComments = new ArrayList<ComplaintLogDiscusses>();
	private List<RepairLogDiscusses> repairComments = new ArrayList<RepairLogDiscusses>();
	private ArrayList<String> picUrls = new ArrayList<String>();
	private String[] pics = null;

	/**
	 * Next page to request. It goes up by one after each page that is appended, and a successful
	 * submit sets it back to 1.
	 */
	private int pageIndex = 1;
	private int pageSize = 10;
	/**
	 * True until the first successful list response. While true, load start and failure use the
	 * full-page views, and the header binds every field of followItem.
	 */
	private boolean firstPage = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_details);

		setLeft1("返回");
		setHeaderTitle("详情");
		initData();
		initListeners();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops a pending delayed refresh so loadComments is not run after the activity is gone.
		// The lists are nulled next, and handleComments checks for null before using them.
		handler.removeCallbacksAndMessages(null);
		complaintComments.clear();
		repairComments.clear();
		complaintComments = null;
		repairComments = null;
	}

	public void initData() {
		orderId = getIntent().getStringExtra("orderid");
		// The "FollowList" extra has to be present, because its fields are read straight away with
		// no null check.
		followItem = (FollowList) getIntent().getSerializableExtra("FollowList");
		followStateId = followItem.followstateid;
		type = getIntent().getStringExtra("type");
		statusName = getIntent().getStringExtra("statusname");
		// pics and picUrls come from the same comma split, so a grid position is also an index
		// into picUrls for the image pager. For example, "a,b,c" gives three cells, and tapping
		// the second opens the pager at 1.
		if (!StringUtils.isNullOrEmpty(followItem.pics)) {
			pics = followItem.pics.split(",");
			for (int i = 0; i < pics.length; i++) {
				picUrls.add(pics[i]);
			}
		}
		commentAdapter = new CommentAdapter(DetailsActivity.this);
		listView.setAdapter(commentAdapter);

		// Only complaint and repair records have a comment thread to fetch. For any other state
		// the adapter shows just the header, because the repair list stays empty.
		if (followItem.followstateid == complaintStateId || followItem.followstateid == repairStateId) {
			opLog = followItem.oplog;
			LogUtils.debug("details", "opLog--->" + opLog);
			loadComments();
		}

	}

	public void initListeners() {
		listView.setXListViewListener(this);
		listView.setPullRefreshEnable(false);
		listView.setPullLoadEnable(true);
		// A posted runnable runs after the layout pass, so getHeight returns the real height here
		// and not 0.
		rootLayout.post(new Runnable() {
			@Override
			public void run() {
				rootHeight = rootLayout.getHeight();// 获取整个布局的高度
				LogUtils.debug("print", "height" + rootHeight);
			}
		});

		rootLayout.setOnResizeListener(new OnResizeListener() {
			@Override
			public void onResize(int w, int h, int oldw, int oldh) {
				if (rootHeight != 0) {
					int change = 1;// 键盘未弹出
					if (rootHeight != h) {
						change = 2;// 键盘弹出
					}

					LogUtils.debug("打印", "change" + change);
					LogUtils.debug("打印", "h" + h);
					LogUtils.debug("打印", "oldh" + oldh);

					Message msg = new Message();
					msg.what = MSG_RESIZE_LAYOUT;
					msg.arg1 = change;
					handler.sendMessage(msg);
				}
			}
		});
	}

	/**
	 * 点击事件
	 */
	public void click(View v) {
		switch (v.getId()) {
			case R.id.details_btn_ok:
				// Input that is only whitespace counts as empty, because the text is trimmed
				// before the length check. The same trimmed text is what submitComment sends.
				if (commentInput.getText().toString().trim().length() > 0) {
					if (ToastUtils.isNetworkAvailable(mContext)) {
						// The page index is reset after a successful send so that the reload
						// starts from the first page and replaces the list.
						submitComment();
					} else {
						ToastUtils.showToast(mContext, "网络连接失败，请稍后重试");
					}
				} else {
					ToastUtils.showToast(mContext, "评论内容不可为空");
				}
				break;
		}
	}

	/**
	 * Requests page pageIndex of pageSize comments for opLog. The state decides both the method
	 * name and the key the id is sent under. The response appends to the list for that state.
	 */
	public void loadComments() {
		String method = "";
		if (followStateId == complaintStateId)
			method = "ComplaintLogDiscussList";
		else
			method = "RepairLogDiscussList";

		String idKey = (followStateId == complaintStateId) ? "ComplaintLogID" : "RepairLogID";

		HashMap<String, String> params = new HashMap<String, String>();
		params.put(idKey, opLog);
		params.put("pageindex", "" + pageIndex);
		params.put("pagesize", "" + pageSize);
		httpClient.get(buildRequestUrl("4.0.0", true, method, params, true), new AjaxCallBack() {

			@Override
			public void onSuccess(Object t) {
				handleComments((String) t);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// A first-page failure replaces the page with a failure view whose click retries
				// the same page. A later page only marks load-more as failed, which keeps the
				// comments already shown.
				if (firstPage) {
					if (!ToastUtils.isNetworkAvailable(mContext)) {
						ToastUtils.showToast(mContext, "网络连接失败，请稍后重试");
					}
					loadFailure(new OnClickListener() {
						@Override
						public void onClick(View v) {
							loadComments();
						}
					});
				} else {
					listView.setLoadMoreFailed();
					ToastUtils.showToast(mContext, "网络连接失败");
				}
			}

			@Override
			public void onStart() {
				super.onStart();
				if (firstPage)
					loadStart();
			}

			// Runs on every response. Even when t is empty it removes the loading view, but the
			// list indicators are stopped only for a non-empty body.
			public void handleComments(String t) {
				super.onSuccess(t);
				loadSuccess();
				if (!StringUtils.isNullOrEmpty(t)) {
					LogUtils.debug("details", "String---t--" + t.toString());
					switch (followStateId) {
						case complaintStateId:
							ComplaintLogDiscussList complaintList = JsonParser.parseObject(t, ComplaintLogDiscussList.class);
							if (complaintList != null) {
								if (complaintList.isSuccess == 1) {
									// The first success also switches the header to show only the
									// count from then on.
									firstPage = false;
									recordCount = complaintList.recordCount;
									LogUtils.debug("details", "recordCount建议评论总数：" + recordCount);

									// A page is appended only while the stored list is shorter
									// than the server total. For example, with 25 comments and
									// pageSize 10, pages 1, 2 and 3 add 10, 10 and 5, and after
									// that the size no longer passes this check. Page 1 clears the
									// list first, so a reload after submitting replaces it.
									if (complaintComments != null && complaintComments.size() < recordCount) {
										if (pageIndex == 1) {
											complaintComments.clear();
										}
										complaintComments.addAll(complaintList.ComplaintLogDiscussList);
										LogUtils.debug("details", "getCommentCount-->" + complaintComments.size());
										commentAdapter.notifyDataSetChanged();
										pageIndex += 1;
									}
								} else if (complaintList.isSuccess == 0) {
									ToastUtils.showToast(mContext, complaintList.errorMessage);
								}
							}
							break;

						case repairStateId:
							RepairLogDiscussList repairList = JsonParser.parseObject(t, RepairLogDiscussList.class);
							if (repairList != null) {
								if (repairList.isSuccess == 1) {
									firstPage = false;
									recordCount = repairList.recordCount;
									LogUtils.debug("details", "recordCount维修评论总数：" + recordCount);
									if (repairComments != null && repairComments.size() < recordCount) {
										if (pageIndex == 1) {
											repairComments.clear();
										}
										// An empty page is skipped, but pageIndex still goes up.
										if (repairList.repairLogDiscussList.size() > 0)
											repairComments.addAll(repairList.repairLogDiscussList);
										commentAdapter.notifyDataSetChanged();
										pageIndex += 1;
									}
								} else if (repairList.isSuccess == 0) {
									ToastUtils.showToast(mContext, repairList.errorMessage);
								}
							}
							break;
					}
					// Stops both list indicators whatever the parse result was, so the load-more
					// footer does not stay spinning after an error toast.
					refreshList();
				}
			}

		}, true);
	}

	/**
	 * 评论
	 */
	private void submitComment() {

		// Mirrors loadComments: any state other than complaint posts to the repair method.
		String method = "";
		if (followStateId == complaintStateId)
			method = "ComplaintLogDiscussAdd";
		else
			method = "RepairLogDiscussAdd";

		String idKey = (followStateId == complaintStateId) ? "ComplaintLogID" : "RepairLogID";

		HashMap<String, String> parameter = new HashMap<String, String>();
		parameter.put("OrderID", orderId);
		parameter.put(idKey, opLog);
		parameter.put("Content", commentInput.getText().toString().trim());
		// A value of 0 posts a top-level comment. A non-zero value set by tapping a comment posts
		// a reply to that comment.
		parameter.put("ParentID", parentId + "");
		LogUtils.debug("details", "parentId-->" + parentId);
		httpClient.post(buildRequestUrl("4.0.0", false, method, parameter, true), new AjaxCallBack() {

			@Override
			public void onSuccess(Object t) {
				handleSubmitResult((String) t);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				ToastUtils.showToast(mContext, "评论失败，请重试！");
				if (progressDialog != null)
					progressDialog.dismiss();
			}

			@Override
			public void onStart() {
				super.onStart();
				progressDialog = ToastUtils.showProgressDialog(mContext, "正在提交...");
			}

			public void handleSubmitResult(String t) {
				super.onSuccess(t);
				if (progressDialog != null)
					progressDialog.dismiss();
				if (t != null) {
					RequestResult requestResult = JsonParser.parseObject(t, RequestResult.class);
					if (requestResult != null) {
						// This result compares issuccess as the string "1", while the list
						// responses compare isSuccess as an int.
						if ("1".equals(requestResult.issuccess)) {
							pageIndex = 1;
							// Resetting pageIndex first makes the delayed reload fetch page 1,
							// which replaces the list. Message 3 hides the keyboard and clears the
							// input right away.
							handler.sendEmptyMessageDelayed(MSG_REFRESH_COMMENTS, 1000L);
							handler.sendEmptyMessage(3);
							ToastUtils.showToast(mContext, "评论成功");
						} else {
							ToastUtils.showToast(mContext, requestResult.errormessage);
						}
					}
				}

			}
		}, true);
	}

	/**
	 * 加载头像
	 */
	public void loadAvatar(int soufunid, final ImageView v) {
		HashMap<String, String> parameter = new HashMap<String, String>();
		parameter.put("messagename", "interface_user_info");
		parameter.put("userid", soufunid + "");
		httpClient.get(parameter, new AjaxCallBack() {
			@Override
			public void onSuccess(Object t) {
				handleAvatarResult((String) t);
			}

			public void handleAvatarResult(String t) {
				super.onSuccess(t);
				if (t != null) {
					ArrayList<LogoUrl> url = new ArrayList<LogoUrl>();
					try {
						// A parse exception is printed and swallowed, and the view keeps whatever
						// image it already had.
						url = JsonParser2.parseList(t, "common", LogoUrl.class);
						if (url != null && url.size() > 0) {
							if (!StringUtils.isNullOrEmpty(url.get(0).avatar)) {
								ImageLoader.getInstance().displayImage(url.get(0).avatar, v);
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
	 * Pull-to-refresh is disabled in initListeners; reloads go through loadComments instead.
	 */
	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {
		if (ToastUtils.isNetworkAvailable(mContext)) {
			// Only one of the two lists is ever filled, so the empty-other-list test picks the
			// list in use. Before any load recordCount is 0, so 0 < 0 fails and load-more just
			// stops, with no "已加载完" toast.
			if ((complaintComments.size() < recordCount && repairComments.size() == 0)
					|| (repairComments.size() < recordCount && complaintComments.size() == 0)) {
				loadComments();
			} else {
				listView.stopLoadMore();
				if (recordCount != 0) {
					ToastUtils.showToast(mContext, "已加载完", Toast.LENGTH_SHORT);
				}
			}
		} else {
			listView.setLoadMoreFailed();
			ToastUtils.showToast(mContext, "网络连接异常！");
		}

	}

	/**
	 * Both indicators are stopped, because a response can end either a refresh or a load-more.
	 */
	public void refreshList() {
		listView.stopRefresh();
		listView.stopLoadMore();
	}

	/**
	 * Created on the main thread with the activity, so every message case runs there and can touch
	 * the views.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case MSG_REFRESH_COMMENTS:// 刷新评论
					loadComments();
					break;
				case MSG_RESIZE_LAYOUT:// 布局大小变化
					// Value 1 means the layout is back at full height. Leaving reply mode clears a
					// half-written reply and the reply hint, but keeps a top-level draft when
					// parentId is already 0.
					if (msg.arg1 == 1) {
						if (parentId != 0)
							commentInput.getText().clear();
						commentInput.setHint("我来说两句");// 隐藏键盘后提示文字为”我来说两句“
						parentId = 0;// 隐藏键盘后回复号设为0
					}
					break;
				// Sent right after a successful submit. If hiding the keyboard brings the root
				// back to full height, the resize path also resets parentId and the hint.
				case 3:
					ToastUtils.hideInput(DetailsActivity.this);
					commentInput.getText().clear();
					break;
			}
		}

	};

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only a touch-down decides whether to hide the keyboard. A touch inside the input bar
		// keeps it open, so tapping the send button does not close it first.
		if (ev.getAction() == MotionEvent.ACTION_DOWN)// 按下
		{
			View v = getCurrentFocus();
			if (v != null)
			{
				if (isTouchOutsideInput(v, ev)) {
					// 落点在输入框以外时隐藏软键盘
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					if (imm != null)
						imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
			return super.dispatchTouchEvent(ev);// 必不可少，否则所有的组件都不会有TouchEvent事件
		}

		// Other actions go to the window's views first, and reach the activity's onTouchEvent only
		// when no view consumed them.
		if (getWindow().superDispatchTouchEvent(ev))
		{
			return true;
		}
		return onTouchEvent(ev);
	}

	/**
	 * Compares the touch point with the rectangle of inputLayout in window coordinates. The test
	 * is strict, so the bar's own edges count as outside. For example, with a bar from y 1000 to
	 * 1100, y 1050 returns false and y 990 returns true. It returns false when inputLayout is
	 * null.
	 */
	private boolean isTouchOutsideInput(View v, MotionEvent event) {
		boolean flag = false;

		View inputView = inputLayout;
		if (inputView != null) {
			int[] leftTop = { 0, 0 };
			inputView.getLocationInWindow(leftTop);// 获取一个View在当前window中的绝对坐标
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + inputView.getHeight();
			int right = left + inputView.getWidth();
			if (event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom) {// 落点在输入框的区域，不启用InputMethodManager
				flag = false;
			} else {
				flag = true;
			}
		}
		return flag;
	}

	/**
	 * Row 0 is the record header and row n shows comment n - 1 of the list for the current state.
	 * For example, 3 comments give a count of 4, and position 2 shows comment index 1.
	 */
	class CommentAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater inflater;

		public CommentAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(this.context);
		}

		final int TYPE_HEAD = 0;
		final int TYPE_ITEM = 1;

		@Override
		public int getViewTypeCount() {
			// Two view types keep ListView from passing a header view in for a comment row, or the
			// other way round.
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return (position == 0) ? TYPE_HEAD : TYPE_ITEM;
		}

		@Override
		public int getCount() {
			return (followStateId == complaintStateId) ? complaintComments.size() + 1 : repairComments.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			return (position == 0) ? null : (followStateId == complaintStateId) ? complaintComments
					.get(position - 1) : repairComments.get(position - 1);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * These holders are reassigned on every getView call, so each one is valid only for the
		 * row being bound at that moment.
		 */
		HeadViewHolder headHolder = null;
		CommentViewHolder itemHolder = null;

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int type = getItemViewType(position);
			if (convertView == null) {
				switch (type) {
					case TYPE_HEAD:
						convertView = inflater.inflate(R.layout.activity_details_head, parent, false);
						headHolder = new HeadViewHolder();
						headHolder.name = (TextView) convertView.findViewById(R.id.tv_name);
						headHolder.typeName = (TextView) convertView.findViewById(R.id.tv_type);
						headHolder.time = (TextView) convertView.findViewById(R.id.tv_time);
						headHolder.content = (TextView) convertView.findViewById(R.id.tv_content);
						headHolder.types = (TextView) convertView.findViewById(R.id.tv_types);
						headHolder.state = (TextView) convertView.findViewById(R.id.tv_state);
						headHolder.avatar = (CircleImageView) convertView.findViewById(R.id.riv_logo);
						headHolder.node = (TextView) convertView.findViewById(R.id.tv_node);
						headHolder.counts = (TextView) convertView.findViewById(R.id.tv_counts);
						headHolder.gridView = (MyGridView) convertView.findViewById(R.id.gv);
						convertView.setTag(headHolder);
						break;
					case TYPE_ITEM:
						convertView = inflater.inflate(R.layout.customerdetails_follow_item, parent, false);
						itemHolder = new CommentViewHolder();
						itemHolder.container = (LinearLayout) convertView.findViewById(R.id.ll_item);
						itemHolder.name = (TextView) convertView.findViewById(R.id.tv_name);
						itemHolder.typeName = (TextView) convertView.findViewById(R.id.tv_type);
						itemHolder.time = (TextView) convertView.findViewById(R.id.tv_time);
						itemHolder.content = (TextView) convertView.findViewById(R.id.tv_content);
						itemHolder.avatar = (CircleImageView) convertView.findViewById(R.id.riv_logo);
						convertView.setTag(itemHolder);
						break;
				}
			} else {
				switch (type) {
					case TYPE_HEAD:
						headHolder = (HeadViewHolder) convertView.getTag();
						break;
					case TYPE_ITEM:
						itemHolder = (CommentViewHolder) convertView.getTag();
						break;
				}
			}
			switch (type) {
				case TYPE_HEAD:
					if (followItem != null) {
						// The full header is bound only until the first successful page. After
						// that only the count is rewritten, using the server total and not the
						// record's commentnum.
						if (firstPage) {
							if (!StringUtils.isNullOrEmpty(followItem.operlogourl)) {
								ImageLoader.getInstance().displayImage(followItem.operlogourl, headHolder.avatar);
							} else {
								loadAvatar(followItem.operid, headHolder.avatar);
							}
							headHolder.avatar.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									// An identity id of 0 is treated as a non-service person, and
									// no profile is opened.
									if (followItem.operidentityid == 0) {
										ToastUtils.showToast(context, "您查看的人员是非服务人员");
									} else {
										Intent intent = new Intent(context, OthersActivity.class);
										intent.putExtra("solvivoName", followItem.opername);
										intent.putExtra("solvivoId", "" + followItem.operid);
										startActivity(intent);
									}
								}
							});

							if (!StringUtils.isNullOrEmpty(followItem.operidentityname))
								headHolder.typeName.setText(followItem.operidentityname + "：");
							else
								headHolder.typeName.setText("无名氏：");
							headHolder.name
									.setText(!StringUtils.isNullOrEmpty(followItem.operrealname) ? followItem.operrealname : followItem.opername);
							headHolder.node.setText(followItem.followstatename);
							if (followItem.isred == 1)
								headHolder.node.setBackgroundResource(R.drawable.state_true);
							else if (followItem.isred == 0)
								headHolder.node.setBackgroundResource(R.drawable.state_false);
							headHolder.time.setText(StringUtils.formatDateTime(followItem.createtime));
							headHolder.types.setText(DetailsActivity.this.type);
							headHolder.state.setText(statusName);
							// followItem.content must not be null. Each "|" becomes a line break.
							headHolder.content.setText(followItem.content.replace("|", "\n"));
							if (picUrls != null && picUrls.size() > 0) {
								headHolder.gridView.setVisibility(View.VISIBLE);
								imageAdapter = new ImageAdapter(DetailsActivity.this, pics);
								headHolder.gridView.setAdapter(imageAdapter);
							} else {
								headHolder.gridView.setVisibility(View.GONE);
							}
							headHolder.counts.setText(followItem.commentnum + "条");
						} else {
							headHolder.counts.setText(recordCount + "条");
						}
					}
					break;
				case TYPE_ITEM:
					switch (followStateId) {
						case complaintStateId:
							// Rows start at 1 because the header takes position 0, so the comment
							// index is one less than the position.
							final ComplaintLogDiscusses complaint = complaintComments.get(position - 1);
							if (complaint != null) {
								// A non-zero parentId marks a reply, shown as "sender 回复 parent";
								// the real name is preferred and the solvivo name is the fallback.
								if (complaint.parentId != 0) {
									itemHolder.name.setText(!StringUtils.isNullOrEmpty(complaint.trueName) ? (complaint.functionName
											+ complaint.trueName + " 回复 " + complaint.parentFunctionName + (!StringUtils.isNullOrEmpty(complaint.parentTrueName) ? complaint.parentTrueName : complaint.parentSolvivoName))
											: (complaint.functionName + complaint.solvivoName + " 回复 " + complaint.parentFunctionName
													+ complaint.parentSolvivoName));

								} else {
									itemHolder.name.setText(!StringUtils.isNullOrEmpty(complaint.trueName) ? (complaint.functionName + ": " + complaint.trueName)
											: (complaint.functionName + ": " + complaint.solvivoName));
								}
								itemHolder.time.setText(StringUtils.formatDateTime(complaint.createTime));
								itemHolder.content.setText(complaint.content);
								ImageLoader.getInstance().displayImage(complaint.logoUrl, itemHolder.avatar);// 显示评论人头像
								itemHolder.avatar.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										// Whether the avatar opens a profile is decided by the
										// text of functionName alone.
										if (complaint.functionName.contains("业主")) {
											ToastUtils.showToast(context, "您查看的人员是非服务人员");
										} else {
											Intent intent = new Intent(context, OthersActivity.class);
											intent.putExtra("solvivoId", "" + complaint.solvivoId);
											intent.putExtra("solvivoName", complaint.solvivoName);
											startActivity(intent);
										}
									}
								});
								// Tapping a comment row turns on focus for the input, clears it,
								// shows the reply hint, opens the keyboard and records the
								// comment's discussId. The keyboard opening gives a resize value
								// of 2, which leaves parentId alone.
								itemHolder.container.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										commentInput.setFocusable(true);
										commentInput.setEnabled(true);
										commentInput.setClickable(true);
										commentInput.setCursorVisible(true);
										commentInput.setFocusableInTouchMode(true);
										commentInput.requestFocus();
										commentInput.getText().clear();// 清除输入框的回复
										commentInput.setHint("回复"
												+ (!StringUtils.isNullOrEmpty(complaint.trueName) ? (complaint.functionName + complaint.trueName) : (complaint.functionName
														+ complaint.solvivoName)) + "："); // 设置提示文字
										ToastUtils.showSoftInputDelayed(context, commentInput, 0);
										parentId = complaint.discussId;// 点击item确定回复的ID
									}
								});
							}
							break;
						case repairStateId:
							final RepairLogDiscusses repairDiscuss = repairComments.get(position - 1);
							if (repairDiscuss != null) {

								if (repairDiscuss.parentId != 0) {
									// In the reply format, a missing trueName also makes the
									// parent's name fall back to parentSolvivoName, even when
									// parentTrueName is set.
									itemHolder.name
											.setText(!StringUtils.isNullOrEmpty(repairDiscuss.trueName) ? (repairDiscuss.functionName
													+ repairDiscuss.trueName + " 回复 " + repairDiscuss.parentFunctionName + (!StringUtils.isNullOrEmpty(repairDiscuss.parentTrueName) ? repairDiscuss.parentTrueName : repairDiscuss.parentSolvivoName))
													: (repairDiscuss.functionName + repairDiscuss.solvivoName + " 回复 " + repairDiscuss.parentFunctionName
															+ repairDiscuss.parentSolvivoName));
								} else {
									itemHolder.name.setText(!StringUtils.isNullOrEmpty(repairDiscuss.trueName) ? (repairDiscuss.functionName + ": " + repairDiscuss.trueName)
											: (repairDiscuss.functionName + ": " + repairDiscuss.solvivoName));
								}
								itemHolder.time.setText(StringUtils.formatDateTime(repairDiscuss.createTime));
								itemHolder.content.setText(repairDiscuss.content);
								ImageLoader.getInstance().displayImage(repairDiscuss.logoUrl, itemHolder.avatar);
								itemHolder.avatar.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										if (repairDiscuss.functionName.contains("业主")) {
											ToastUtils.showToast(context, "您查看的人员是非服务人员");
										} else {
											Intent intent = new Intent(context, OthersActivity.class);
											intent.putExtra("solvivoId", "" + repairDiscuss.solvivoId);
											intent.putExtra("solvivoName", repairDiscuss.solvivoName);
											startActivity(intent);
										}
									}
								});
								itemHolder.container.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										commentInput.setFocusable(true);
										commentInput.setEnabled(true);
										commentInput.setClickable(true);
										commentInput.setCursorVisible(true);
										commentInput.setFocusableInTouchMode(true);
										commentInput.requestFocus();
										commentInput.getText().clear();// 清除输入框的回复
										commentInput.setHint("回复"
												+ (!StringUtils.isNullOrEmpty(repairDiscuss.trueName) ? (repairDiscuss.functionName + repairDiscuss.trueName)
														: (repairDiscuss.functionName + repairDiscuss.solvivoName))
												+ "："); // 设置提示文字
										ToastUtils.showSoftInputDelayed(context, commentInput, 0);
										parentId = repairDiscuss.discussId;// 点击item确定回复的ID
									}
								});
							}
							break;

					}
					break;
			}
			return convertView;
		}

		public class HeadViewHolder {
			CircleImageView avatar;
			TextView name;
			TextView typeName;
			TextView time;
			TextView types;// 类型
			TextView state;// 状态
			TextView content;
			TextView node;
			TextView counts;
			MyGridView gridView;
		}

		public class CommentViewHolder {
			CircleImageView avatar;
			TextView name;
			TextView typeName;
			TextView time;
			TextView content;
			LinearLayout container;
		}
	}

	/**
	 * Fills the header grid with one square thumbnail per URL. Tapping a cell opens the full
	 * picUrls list in the pager at that cell's position.
	 */
	public class ImageAdapter extends BaseAdapter {

		String[] urls = null;// 图片链接
		private Context context;
		private LayoutInflater inflater; // 视图容器

		public ImageAdapter(Context context, String[] values) {
			this.context = context;
			urls = values;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// urls must be non-null. The header creates this adapter only when picUrls is
			// non-empty, and that implies pics was split.
			return (urls.length > 0) ? urls.length : 0;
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageHolder holder;
			if (convertView == null) {
				holder = new ImageHolder();
				convertView = inflater.inflate(R.layout.img_item, null);
				holder.image = (ImageView) convertView.findViewById(R.id.gv_img);
				// The side is the screen width less ToastUtils.dip2px(mContext, 40) divided by
				// three. For example, a width of 1080 and a result of 120 give 320-pixel squares.
				// The same params are set again on reused views.
				LayoutParams params = new LayoutParams((mApp.screenWidth - ToastUtils.dip2px(mContext, 40.0F)) / 3, (mApp.screenWidth - ToastUtils.dip2px(mContext, 40.0F)) / 3);// 根据屏幕宽度调整图片显示大小
				holder.image.setLayoutParams(params);
				convertView.setTag(holder);
			} else {
				holder = (ImageHolder) convertView.getTag();
				LayoutParams params = new LayoutParams((mApp.screenWidth - ToastUtils.dip2px(mContext, 40.0F)) / 3, (mApp.screenWidth - ToastUtils.dip2px(mContext, 40.0F)) / 3);// 根据屏幕宽度调整图片显示大小
				holder.image.setLayoutParams(params);
			}
			String str = urls[position];

			// An empty segment from the split leaves the cell without an image or a click
			// listener.
			if (!StringUtils.isNullOrEmpty(str)) {// 图片链接转化为缩略图
				ImageLoader.getInstance().displayImage(StringUtils.getImageUrl(str, 100, 100, true), holder.image);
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
}
