/*
 * An Android screen with two modes over one layout: one diary follow-up with paged comments, a
 * like toggle and a reply box, or every follow-up of an order with selection, expandable comments
 * and thumbnails. onCreate reads the order id and opens single mode; the title popup flips
 * viewMode, and switchMode shows the matching views, wires listeners and starts the first load.
 * Each server call builds its URL with buildRequestUrl, parses the reply with JsonParser into
 * activity fields and refreshes an adapter that reads those fields. The main-thread handler brings
 * results back to the UI: message 1 reloads comments, 2 resets the reply box, 3 opens the share
 * dialog.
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
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.share.ShareHelper;
import com.share.bean.ShareInfo;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.solvivo.home.R;
import com.solvivo.jc.photopicker.ui.ImagePagerActivity;
import com.pelmetro.homecloud.entity.FollowComment;
import com.pelmetro.homecloud.entity.FollowDetail;
import com.solvivo.jc.entity.RequestResult;
import com.solvivo.jc.entity.ShareUrl;
import com.solvivo.jc.entity.ShortUrl;
import com.solvivo.home.net.JsonParser;
import com.solvivo.home.utils.Analytics;
import com.solvivo.home.utils.LogUtils;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.home.utils.ToastUtils;
import com.solvivo.jc.widget.CircleImageView;
import com.pelmetro.homecloud.view.ListViewInScrollView;
import com.pelmetro.homecloud.view.MyGridView;
import com.solvivo.jc.widget.ResizeLayout;
import com.solvivo.jc.widget.TopPopWindow;
import com.solvivo.home.widget.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * 查看日记界面
 * 
 */
public class DiaryActivity extends BaseActivity implements IWeiboHandler.Response, TopPopWindow.OnPopItemListener,
		XListView.OnXListViewListener {
	/**
	 * Values of viewMode; onResume compares viewMode with the literal 2, so MODE_WHOLE must keep
	 * the value 2.
	 */
	private final static int MODE_SINGLE = 1;
	private final static int MODE_WHOLE = 2;
	/**
	 * Follow-up state ids compared with followstateid in both adapters; a match hides that item's
	 * like and comment bar, for HIDE_STATE_A only when singleFollow.pagesource is 12.
	 */
	private final static int HIDE_STATE_A = 130010;
	private final static int HIDE_STATE_B = 90030;
	/**
	 * Starts as MODE_SINGLE, so onCreate always opens the single-diary view first; only
	 * onPopItemClick changes it afterwards.
	 */
	int viewMode = MODE_SINGLE;

	@ViewInject(id = R.id.ll_header_middle)
	private LinearLayout headerMiddleLayout;
	@ViewInject(id = R.id.tv_header_middle)
	private TextView headerMiddleText;
	@ViewInject(id = R.id.iv_header_middle)
	private ImageView headerArrowImage;

	@ViewInject(id = R.id.notify_dot)
	private ImageView headerShareImage;

	/**
	 * Shows the single follow-up: FollowListAdapter puts the diary entry itself at row 0 and its
	 * comments below it, and only load-more is enabled on this list.
	 */
	@ViewInject(id = R.id.xlv_signle)
	private XListView singleList;

	/**
	 * Shared by new top-level comments and replies; its hint tells which one a send will create,
	 * and submitComment trims its text before posting.
	 */
	@ViewInject(id = R.id.et)
	private EditText commentInput;
	@ViewInject(id = R.id.btn_ok)
	private Button sendButton;

	/**
	 * Root layout whose size changes are watched in initSingleListeners to notice when it returns
	 * to its first measured height and leave reply mode.
	 */
	@ViewInject(id = R.id.rl_follow)
	private ResizeLayout followResizeLayout;

	/**
	 * Comment input bar; visible only in single mode, and dispatchTouchEvent hides the soft
	 * keyboard for any touch outside its bounds.
	 */
	@ViewInject(id = R.id.rl_et)
	private RelativeLayout commentBar;

	/**
	 * Holds the whole-diary list and the select-all control; hidden while in single mode.
	 */
	@ViewInject(id = R.id.rl_whole_diary)
	private RelativeLayout wholeLayout;
	@ViewInject(id = R.id.xlv_whole)
	private XListView wholeList;
	/**
	 * Select-all control; its image must follow allSelected, so every place that changes the flag
	 * also swaps between circle_select_true and circle_select_false.
	 */
	@ViewInject(id = R.id.iv_all_selected)
	private ImageView selectAllImage;

	/**
	 * Order id from the launching intent extra "orderid"; sent with the whole-diary page requests
	 * and the short-link request.
	 */
	private String orderId;
	/**
	 * Title dropdown; rebuilt on every mode switch with a single entry naming the other mode.
	 */
	private TopPopWindow titlePopWindow;
	// 单条日记相关声明部分
	private FollowListAdapter followAdapter;
	/**
	 * Last parsed comment page; written both by loadComments and by the whole-diary sub-comment
	 * load, and read by the list header for the comment count once the first load has succeeded.
	 */
	private FollowComment commentResult;
	private FollowDetail.FollowList singleFollow;
	/**
	 * Next comment page to request, starting at 1; advanced only when a page is appended, and
	 * reset to 1 before the reload that follows a new comment.
	 */
	private int commentPage = 1;
	/**
	 * Page size used for both the comment pages and the whole-diary pages.
	 */
	private int pageSize = 10;
	/**
	 * Like count shown in the header; copied from singleFollow.goodnum and rewritten after each
	 * like toggle.
	 */
	private int goodNum = 0;
	/**
	 * Total number of comments the server reports; onLoadMore stops asking once comments holds
	 * this many.
	 */
	private int commentCount;
	/**
	 * Backing list handed to FollowListAdapter, so adding here and calling notifyDataSetChanged is
	 * how new comments appear.
	 */
	private List<FollowComment.FollowCommentItem> comments = new ArrayList<FollowComment.FollowCommentItem>();
	private PicGridAdapter picGridAdapter;
	/**
	 * picUrlList and picUrlArray hold the same split URLs: the array feeds the header picture
	 * grid, the list is passed to the image pager.
	 */
	private ArrayList<String> picUrlList = new ArrayList<String>();
	private String[] picUrlArray = null;
	/**
	 * True until a load succeeds; while true the full-screen loader is shown and the header row is
	 * fully rebound from singleFollow, afterwards only its counts are refreshed.
	 */
	private boolean firstLoad = true;

	/**
	 * Progress dialogs for comment submission, like toggling and share-link requests; each is
	 * created in its request's onStart and dismissed in that request's callbacks.
	 */
	private Dialog commentDialog;
	private Dialog goodDialog;
	private Dialog progressDialog;

	/**
	 * Height of followResizeLayout after its first layout pass; 0 until then, and resize events
	 * are ignored while it is 0.
	 */
	private int followLayoutHeight;

	// 分享内容
	private ShareHelper shareHelper;
	private ShareInfo shareInfo;
	/**
	 * Last replies of the single share-link and the whole-list short-link requests; handler
	 * message 3 reads the one that matches the current mode.
	 */
	private ShareUrl shareUrlResult;
	/**
	 * Read from the intent extra "estatename" and placed at the front of the shared text.
	 */
	private String estateName;
	private final static int SHARE_SINGLE = 1;
	private final static int SHARE_WHOLE = 2;

	// 整条日记相关声明部分
	private FollowDetail wholeDetailResult;
	private ShortUrl shortUrlResult;
	/**
	 * Follow-ups shown by WholeDiaryAdapter, in server order, page after page; each item also
	 * carries its own selection flag, expanded flag and fetched comment list.
	 */
	private List<FollowDetail.FollowList> wholeFollows = new ArrayList<FollowDetail.FollowList>();
	private WholeDiaryAdapter wholeAdapter;
	/**
	 * Total follow-ups the server reports for the order; load-more stops once wholeFollows reaches
	 * this number.
	 */
	private int wholeCount;
	/**
	 * Next whole-diary page to request; a value of 1 makes the next reply replace the list instead
	 * of extending it.
	 */
	private int wholePage = 1;
	private int subCommentPage = 1;
	/**
	 * Sub-comments are fetched as page 1 with up to 1000 entries, so one request fills a row's
	 * inline comment list.
	 */
	private int subPageSize = 1000;
	private ThumbGridAdapter thumbAdapter;
	/**
	 * Whether select-all is on; cleared when an item is deselected, when a new page is requested,
	 * after a refresh and when the screen resumes.
	 */
	private boolean allSelected = false;
	/**
	 * First selected follow-up, found in share(); its text and first picture become the share
	 * content in whole mode.
	 */
	private FollowDetail.FollowList selectedFollow = null;
	/**
	 * Set by pull-to-refresh so the next whole-diary reply also clears every item's selection,
	 * expanded flag and fetched comments.
	 */
	private boolean wholeRefreshing = false;
	/**
	 * Set to 1 by pull-to-refresh so that reply is applied even when the list already holds the
	 * server count; loadWholeDiary consumes it.
	 */
	private int wholeReloadFlag = 0;
	/**
	 * Entries of the title popup; always exactly one, the name of the mode to switch to.
	 */
	List<String> titleItems = new ArrayList<String>();

	private ImageLoader imageLoader;
	/**
	 * Id of the comment being answered, or 0 for a new top-level comment; submitComment sends it
	 * as RootID.
	 */
	private int replyRootId = 0;
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Message codes: 1 comes from submitComment a second after a comment is accepted; 2
			// from the resize listener, with arg1 1 when the layout is back at its first height
			// and 2 otherwise; 3 from the share-link requests once their reply has been parsed.
			switch (msg.what) {
			case 1:
				loadComments();
				break;
			case 2:
				if (msg.arg1 == 1) {
					// Leaving reply mode clears the typed text only when a reply was in progress,
					// so a draft top-level comment is kept when the layout returns to its height.
					if (replyRootId != 0) {
						commentInput.getText().clear();
					}
					commentInput.setHint("我来说两句");
					replyRootId = 0;
				}
				break;
			case 3:
				// Message 3 is also sent when the server refused the link, so the success flag is
				// checked here and no share dialog opens for a refused reply.
				if (viewMode == MODE_SINGLE) {
					if (shareUrlResult != null && shareUrlResult.issuccess == 1) {
						shareInfo.shareUrl = shareUrlResult.shareurl;
						// Share text is estate name, state name, a colon and the follow-up text;
						// with pics "a.jpg,b.jpg" the image becomes "a.jpg".
						shareInfo.content = estateName + singleFollow.followstatename + ":" + singleFollow.content;
						if (!StringUtils.isNullOrEmpty(singleFollow.pics)) {
							shareInfo.imageUrl = singleFollow.pics.split(",")[0];
						}
						shareHelper.setShareInfo(shareInfo);
						shareHelper.showShareDialog(DiaryActivity.this);
					}
				} else if (viewMode == MODE_WHOLE) {
					// Whole mode shares one short link covering every selected follow-up, but the
					// text and image come only from selectedFollow, the first selected one.
					if (shortUrlResult != null && shortUrlResult.issuccess == 1) {
						shareInfo.shareUrl = shortUrlResult.shorturl;
						LogUtils.debug("diary", "info.shareUrl：" + shareInfo.shareUrl);
						shareInfo.content = estateName + selectedFollow.followstatename + ":" + selectedFollow.content;
						if (!StringUtils.isNullOrEmpty(selectedFollow.pics)) {
							shareInfo.imageUrl = selectedFollow.pics.split(",")[0];
						}
						shareHelper.setShareInfo(shareInfo);
						shareHelper.showShareDialog(DiaryActivity.this);
					}
				}
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Posted 300 ms after a comment is accepted: hides the soft keyboard and empties the input,
	 * independently of the one-second comment reload.
	 */
	Runnable clearInputTask = new Runnable() {
		@Override
		public void run() {
			ToastUtils.hideInput(DiaryActivity.this);
			commentInput.getText().clear();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setView(R.layout.activity_diary);
		setLeft1("返回");

		// Read once here; the whole-diary page requests and the short-link request both send it.
		orderId = this.getIntent().getStringExtra("orderid");
		// Single mode opens first, so the popup starts by offering the whole-diary entry.
		titleItems.add("整条日记");
		initHeader();

		switchMode(viewMode);
	}

	/**
	 * 切换模式：单条日记/整条日记
	 * 
	 * @param currentMode
	 *            模式标示。
	 */
	private void switchMode(int currentMode) {
		// Header click listeners are set again on every switch; setOnClickListener replaces the
		// previous listener rather than adding another.
		setClickListeners();
		if (currentMode == MODE_SINGLE) {
			Analytics.AnalyticsTracker.trackPage("单条日记分享");
			// Single mode: firstLoad goes back to true so the header row is rebuilt from
			// singleFollow and the full-screen loader shows for the next load.
			firstLoad = true;
			singleList.setVisibility(View.VISIBLE);
			commentBar.setVisibility(View.VISIBLE);
			wholeLayout.setVisibility(View.GONE);
			headerMiddleText.setText("单条日记");
			initSingleListeners();
			initSingleView();
		} else if (currentMode == MODE_WHOLE) {
			Analytics.AnalyticsTracker.trackPage("整条日记分享");
			// Whole mode resets paging and selection before initWholeView starts its request, so
			// the first reply is treated as page 1 and replaces the list.
			wholePage = 1;
			wholeFollows.clear();
			allSelected = false;
			firstLoad = true;
			selectedFollow = null;
			singleList.setVisibility(View.GONE);
			commentBar.setVisibility(View.GONE);
			headerMiddleText.setText("整条日记");
			initWholeListeners();
			initWholeView();
			wholeLayout.setVisibility(View.VISIBLE);
			selectAllImage.setImageResource(R.drawable.circle_select_false);
			for (FollowDetail.FollowList item : wholeFollows) {
				item.isSelected = false;
			}
		}
	}

	/**
	 * Makes the title area and its arrow visible and clickable, puts the share icon on the right
	 * header button, and builds the title popup with its dismiss listener; it runs before
	 * switchMode, which wires these views to onClick.
	 */
	private void initHeader() {
		headerMiddleLayout.setVisibility(View.VISIBLE);
		headerMiddleText.setVisibility(View.VISIBLE);
		headerMiddleLayout.setClickable(true);
		headerMiddleLayout.setEnabled(true);
		headerArrowImage.setVisibility(View.VISIBLE);
		baseLayout.ll_header_right.setVisibility(View.VISIBLE);
		// 分享's icon on the header's right button, the view onClick answers with share()
		baseLayout.setRightDrawable(getResources().getDrawable(R.drawable.btn_share_white));
		titlePopWindow = new TopPopWindow(this, titleItems, null);
		setPopupDismissListener();
	}

	/**
	 * 增加点击监听
	 */
	private void setClickListeners() {
		headerMiddleLayout.setOnClickListener(this);
		baseLayout.ll_header_right.setOnClickListener(this);
	}

	/**
	 * 单条日记view初始化
	 */
	private void initSingleView() {
		// The follow-up comes from intent extra "FollowList" and must be present; every later
		// single-mode step dereferences it.
		singleFollow = (FollowDetail.FollowList) getIntent().getSerializableExtra("FollowList");

		estateName = getIntent().getStringExtra("estatename");
		// Emptied before refilling so returning to single mode does not duplicate pictures.
		picUrlList.clear();
		if (!StringUtils.isNullOrEmpty(singleFollow.pics)) {
			picUrlArray = singleFollow.pics.split(",");
			for (int i = 0; i < picUrlArray.length; i++) {
				picUrlList.add(picUrlArray[i]);
			}
		}
		goodNum = singleFollow.goodnum;
		// A fresh adapter over the shared comments list, which this method does not empty.
		followAdapter = new FollowListAdapter(mContext, comments);
		singleList.setAdapter(followAdapter);
		loadComments();
	}

	/**
	 * 初始化单条日记各个view的点击及事件监听
	 */
	private void initSingleListeners() {
		sendButton.setOnClickListener(this);
		singleList.setXListViewListener(this);

		// Only load-more is offered in single mode; onRefresh does nothing in this mode in any
		// case.
		singleList.setPullRefreshEnable(false);
		singleList.setPullLoadEnable(true);
		// post runs after the first layout pass, when getHeight returns the real height that later
		// resize events are compared with.
		followResizeLayout.post(new Runnable() {
			@Override
			public void run() {
				followLayoutHeight = followResizeLayout.getHeight();
				LogUtils.info("打印", "height" + followLayoutHeight);
			}
		});
		followResizeLayout.setOnResizeListener(new ResizeLayout.OnResizeListener() {

			@Override
			public void onResize(int w, int h, int oldw, int oldh) {
				if (followLayoutHeight != 0) {
					// 2 means the layout differs from its first height, 1 that it is back to it:
					// with a first height of 1600, h 1600 gives 1 and h 900 gives 2; only 1 makes
					// the handler leave reply mode.
					int change = followLayoutHeight != h ? 2 : 1;
					LogUtils.info("打印", "change" + change);
					LogUtils.info("打印", "h" + h);
					LogUtils.info("打印", "oldh" + oldh);
					Message msg = new Message();
					msg.what = 2;
					msg.arg1 = change;
					handler.sendMessage(msg);
				}
			}
		});
	}

	/**
	 * 整条日记view初始化
	 */
	private void initWholeView() {
		// imageLoader must be set before any thumbnail is bound, because ThumbGridAdapter draws
		// through this field.
		estateName = getIntent().getStringExtra("estatename");
		imageLoader = ImageLoader.getInstance();
		loadWholeDiary();
		wholeAdapter = new WholeDiaryAdapter(mContext);
		wholeList.setAdapter(wholeAdapter);
	}

	private void initWholeListeners() {
		// Whole mode offers both pull-to-refresh, which reloads page 1, and load-more for later
		// pages.
		wholeList.setXListViewListener(this);
		wholeList.setPullRefreshEnable(true);
		wholeList.setPullLoadEnable(true);
		selectAllImage.setOnClickListener(this);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On each touch-down, a touch outside the comment bar hides the soft keyboard of the
		// focused view; the event is still dispatched normally afterwards.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (v != null) {
				boolean isOut = isOutsideCommentBar(v, ev);
				if (isOut) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					if (imm != null) {
						imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					}
				}
			}
			return super.dispatchTouchEvent(ev);
		}
		// Other actions go to the window's views first and fall back to onTouchEvent when none of
		// them consumes the event.
		if (getWindow().superDispatchTouchEvent(ev)) {
			return true;
		}
		return onTouchEvent(ev);
	}

	/**
	 * 检测点击发生的位置是否在commentBar外。
	 * 
	 * @param v
	 *            当前聚焦的view
	 * @param event
	 *            点击事件
	 * @return 点击发生的位置在commentBar外返回true。
	 */
	private boolean isOutsideCommentBar(View v, MotionEvent event) {
		// Compares the touch point with the comment bar's rectangle in window coordinates; the
		// bounds are exclusive, so a touch exactly on an edge counts as outside. With no comment
		// bar the result stays false and the keyboard is left alone.
		boolean isOut = false;
		View viewForComment = commentBar;
		if (viewForComment != null) {
			int[] leftTop = { 0, 0 };
			viewForComment.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + viewForComment.getHeight();
			int right = left + viewForComment.getWidth();
			// For a bar at left 0 and top 1500 that is 1080 wide and 120 high, a touch at y 1550
			// is inside and one at y 1400 is outside.
			if (event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom) {
				isOut = false;
			} else {
				isOut = true;
			}
		}
		return isOut;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// 弹出popwindow
		case R.id.ll_header_middle:
			// Opens the mode popup under the title and flips the arrow up; the popup's dismiss
			// listener flips it back down.
			titlePopWindow.showPopup(headerMiddleLayout, 100, 0, 0);
			headerArrowImage.setBackgroundResource(R.drawable.arrow_up);
			break;
		case R.id.iv_all_selected:
			// Select-all flips every loaded follow-up and redraws the list; items that arrive on
			// later pages come in unselected.
			if (allSelected) {
				allSelected = false;
				selectAllImage.setImageResource(R.drawable.circle_select_false);
				for (FollowDetail.FollowList item : wholeFollows) {
					item.isSelected = false;
				}
			} else {
				allSelected = true;
				selectAllImage.setImageResource(R.drawable.circle_select_true);
				for (FollowDetail.FollowList item : wholeFollows) {
					item.isSelected = true;
				}
			}
			wholeAdapter.notifyDataSetChanged();
			break;
		case R.id.btn_ok:// 发送评论
			// A comment is sent only when its trimmed text is non-empty and the network is
			// available; commentPage is reset to 1 first so the reload after success starts from
			// the first page.
			if (commentInput.getText().toString().trim().length() > 0) {
				if (!ToastUtils.isNetworkAvailable(mContext)) {
					ToastUtils.showToast(mContext, "网络连接失败，请稍后重试");
				} else {
					Analytics.AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.versionName + "-客户详情", "点击", "评论");
					commentPage = 1;
					submitComment(replyRootId);
				}
			} else {
				ToastUtils.showToast(mContext, "评论内容不可为空");
			}
			break;
		// Share button in the title bar: records which mode the share came from, then share()
		// builds the content.
		case R.id.ll_header_right:
			if (viewMode == MODE_SINGLE) {
				Analytics.AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.versionName + "-单条日记", "点击", "分享");
			} else if (viewMode == MODE_WHOLE) {
				Analytics.AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.versionName + "-整条日记", "点击", "分享");
			}
			share();
		default:
			break;
		}
	}

	/**
	 * 分享
	 */
	private void share() {
		// Each call makes a fresh ShareInfo and registers a new callback on the ShareHelper
		// instance; the callback only records which channel was tapped, labelled by mode.
		shareInfo = new ShareInfo();
		shareHelper = ShareHelper.getInstance(this);
		shareHelper.setShareCallback(shareHelper.new ShareCallback() {
			@Override
			public void onShareClick(int action) {
				super.onShareClick(action);
				if (viewMode == MODE_SINGLE) {
					// Action codes 100 to 106 map to the labels Sina Weibo, WeChat friends,
					// Moments, copy link, SMS, QQ Zone and QQ friends, as sent to analytics.
					switch (action) {
					case 100:
						Analytics.AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.versionName + "-单条日记", "点击", "新浪微博");
						break;
					case 101:
						Analytics.AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.versionName + "-单条日记", "点击", "微信好友");
						break;
					case 102:
						Analytics.AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.versionName + "-单条日记", "点击", "朋友圈");
						break;
					case 103:
						Analytics.AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.versionName + "-单条日记", "点击", "复制链接");
						break;
					case 104:
						Analytics.AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.versionName + "-单条日记", "点击", "短信");
						break;
					case 105:
						Analytics.AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.versionName + "-单条日记", "点击", "QQ空间");
						break;
					case 106:
						Analytics.AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.versionName + "-单条日记", "点击", "QQ好友");
						break;
					default:
						break;
					}
				} else if (viewMode == MODE_WHOLE) {
					switch (action) {
					case 100:
						Analytics.AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.versionName + "-整条日记", "点击", "新浪微博");
						break;
					case 101:
						Analytics.AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.versionName + "-整条日记", "点击", "微信好友");
						break;
					case 102:
						Analytics.AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.versionName + "-整条日记", "点击", "朋友圈");
						break;
					case 103:
						Analytics.AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.versionName + "-整条日记", "点击", "复制链接");
						break;
					case 104:
						Analytics.AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.versionName + "-整条日记", "点击", "短信");
						break;
					case 105:
						Analytics.AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.versionName + "-整条日记", "点击", "QQ空间");
						break;
					case 106:
						Analytics.AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.versionName + "-整条日记", "点击", "QQ好友");
						break;
					default:
						break;
					}
				}
			}
		});
		shareHelper.setAppIds("", "YOUR_WECHAT_APP_ID", "");
		// Only the title is fixed here; link, text and image are filled in by handler message 3
		// after the link request returns.
		shareInfo.title = "安居在线业主装修日记";
		if (viewMode == MODE_SINGLE) {
			// Single mode needs the follow-up read from the intent; without it no request is sent.
			if (singleFollow != null) {
				shareSingle();
			}
		} else if (viewMode == MODE_WHOLE) {
			selectedFollow = null;
			// Whole mode needs at least one selected follow-up: the first selected becomes
			// selectedFollow, and with none a toast asks for a choice and no request is sent.
			for (FollowDetail.FollowList followList : wholeFollows) {
				if (followList.isSelected == true) {
					selectedFollow = followList;
					break;
				}
			}
			if (selectedFollow == null) {
				ToastUtils.showToast(mContext, "请选择您要分享的日记");
				return;
			}
			shareWhole();
		}
	}

	/**
	 * 单条日记 分享
	 */
	private void shareSingle() {
		// Requests a share link for the current follow-up. The progress dialog created in onStart
		// is closed in both onResult and onFailure; any non-null reply posts message 3, whose
		// handler decides whether to open the share dialog.
		HashMap<String, String> parameter = new HashMap<String, String>();
		parameter.put("followid", singleFollow.followid + "");
		httpClient.get(buildRequestUrl("3.9.0", true, "GetFollowShareUrl", parameter, true), new AjaxCallBack() {
			@Override
			public void onSuccess(Object result) {
				onResult((String) result);
			}

			@Override
			public void onStart() {
				super.onStart();
				progressDialog = ToastUtils.showProgressDialog(mContext, "正在生成分享信息");
			}

			public void onResult(String t) {
				super.onSuccess(t);
				LogUtils.debug("diary", "t：" + t);
				if (t != null) {
					shareUrlResult = JsonParser.parse(t, ShareUrl.class);
					// A refusal with issuccess 0 shows the server's message as a toast; the stored
					// result still reaches the handler, which then opens nothing.
					if (shareUrlResult != null && shareUrlResult.issuccess == 0) {
						ToastUtils.showToast(mContext, shareUrlResult.errormessage);
					}
					Message msg = Message.obtain();
					msg.what = 3;
					handler.sendMessage(msg);
				}
				progressDialog.dismiss();
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				ToastUtils.showToast(mContext, "网络连接异常！");
				progressDialog.dismiss();
			}
		}, true);
	}

	/**
	 * 整条日记 分享
	 */
	private void shareWhole() {
		// Same flow as shareSingle, but asks for one short link covering all selected follow-ups
		// of the order, sent as a comma-separated id list with the order id.
		HashMap<String, String> parameter = new HashMap<String, String>();
		LogUtils.debug("diary", "diary:" + getSelectedFollowIds());
		parameter.put("FollowIDStr", getSelectedFollowIds());
		parameter.put("OrderID", orderId);
		httpClient.get(buildRequestUrl("n3.8.0", true, "GetShortUrlForFollowList", parameter, true), new AjaxCallBack() {

			@Override
			public void onSuccess(Object result) {
				onResult((String) result);
			}

			@Override
			public void onStart() {
				super.onStart();
				progressDialog = ToastUtils.showProgressDialog(mContext, "正在生成分享信息");
			}

			public void onResult(String t) {
				super.onSuccess(t);
				LogUtils.debug("diary", "t：" + t);
				if (t != null) {
					shortUrlResult = JsonParser.parse(t, ShortUrl.class);
					if (shortUrlResult != null && shortUrlResult.issuccess == 0) {
						ToastUtils.showToast(mContext, shortUrlResult.errormessage);
					}
					Message msg = Message.obtain();
					msg.what = 3;
					handler.sendMessage(msg);
				}
				progressDialog.dismiss();
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				ToastUtils.showToast(mContext, "网络连接异常！");
				progressDialog.dismiss();
			}
		}, true);
	}

	/**
	 * Joins the ids of selected follow-ups in list order with commas and drops the trailing comma:
	 * selected ids 12 and 15 give "12,15," and then "12,15". share() reaches shareWhole only after
	 * finding a selected item, so the builder holds at least one id there.
	 */
	private String getSelectedFollowIds() {
		StringBuilder followIDStr = new StringBuilder("");
		for (FollowDetail.FollowList followList : wholeFollows) {
			if (followList.isSelected == true) {
				followIDStr.append(followList.followid + ",");
			}
		}
		// 去掉最后一个逗号
		return followIDStr.toString().substring(0, followIDStr.length() - 1);

	}

	// 单条日记
	private void loadComments() {
		// Fetches one comment page for the current follow-up. A successful page is appended only
		// while comments holds fewer than the reported total, page 1 first empties the list, and
		// commentPage then advances. With 25 comments and page size 10, pages 1, 2 and 3 leave 10,
		// 20 and 25 items, after which onLoadMore stops asking.
		HashMap<String, String> parameter = new HashMap<String, String>();
		parameter.put("FollowID", singleFollow.followid + "");
		parameter.put("Page", commentPage + "");
		parameter.put("PageSize", pageSize + "");
		httpClient.get(buildRequestUrl("3.7.0", true, "FollowComment", parameter, true), new AjaxCallBack() {

			@Override
			public void onSuccess(Object result) {
				onResult((String) result);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// A failure marks load-more as failed and shows the retry view, whose click asks
				// for the same page again.
				singleList.setLoadMoreFailed();
				loadFailure(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						loadComments();
					}
				});
			}

			@Override
			public void onStart() {
				super.onStart();
				// The full-screen loader appears only for the first load; later pages use the list
				// footer instead.
				if (firstLoad) {
					loadStart();
				}
			}

			public void onResult(String t) {
				super.onSuccess(t);
				loadSuccess();
				if (t != null) {
					commentResult = JsonParser.parse(t, FollowComment.class);
					if (commentResult != null) {
						if (commentResult.issuccess == 1) {
							// Cleared only on success, so after a failed first load the header is
							// still built from singleFollow.
							firstLoad = false;
							commentCount = commentResult.count;
							if (comments.size() < commentCount) {
								if (commentPage == 1) {
									comments.clear();
								}
								comments.addAll(commentResult.followcommentlist);
								followAdapter.notifyDataSetChanged();
								commentPage++;
							}
						} else {
							ToastUtils.showToast(mContext, commentResult.errormessage);
						}
					}
					// Both list indicators are stopped for every non-null reply, whether the
					// server accepted the request or not.
					stopSingleLoading();
				}
			}
		}, true);
	}

	// 整条日记
	private void loadWholeDiary() {
		// Fetches one page of follow-ups for the order; how the reply is merged depends on
		// wholePage and on the flags set by onRefresh.
		HashMap<String, String> parameter = new HashMap<String, String>();
		parameter.put("orderid", orderId);
		LogUtils.debug("detail", orderId);
		parameter.put("Page", wholePage + "");
		parameter.put("PageSize", pageSize + "");
		httpClient.get(buildRequestUrl("3.7.0", true, "FollowDetail", parameter, true), new AjaxCallBack() {

			@Override
			public void onSuccess(Object result) {
				onResult((String) result);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// Before any success the retry view covers the screen; after that only the list
				// footer and a toast report the failure.
				if (firstLoad) {
					loadFailure(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							loadWholeDiary();
						}
					});
				} else {
					wholeList.setLoadMoreFailed();
					ToastUtils.showToast(mContext, "网络连接异常！");
				}
			}

			@Override
			public void onStart() {
				super.onStart();
				// The loader shows only while the list is empty, which in practice means the first
				// page.
				if (wholeFollows.size() == 0) {
					loadStart();
				}
			}

			public void onResult(String t) {
				super.onSuccess(t);
				loadSuccess();
				wholeDetailResult = JsonParser.parse(t, FollowDetail.class);
				if (wholeDetailResult != null) {
					if (wholeDetailResult.issuccess == 1) {
						firstLoad = false;
						wholeCount = wholeDetailResult.count;
						// The list is extended only while it holds fewer items than the server
						// count, unless wholeReloadFlag forces one more apply or page 1 replaces
						// it. The flag is consumed, so it affects a single response.
						if (wholeFollows.size() < wholeCount || wholeReloadFlag == 1 || wholePage == 1) {
							wholeReloadFlag = 0;
							// Page 1 replaces the list, so a refresh does not duplicate items
							// already shown.
							if (wholePage == 1) {
								wholeFollows.clear();
							}
							wholeFollows.addAll(wholeDetailResult.followlist);
							wholePage++;
						}
						// After a pull-to-refresh every item starts unselected and collapsed with
						// no fetched comments, so the select-all control is switched off as well.
						if (wholeRefreshing) {
							wholeRefreshing = false;
							for (FollowDetail.FollowList item : wholeFollows) {
								item.isSelected = false;
								item.isShow = false;
								item.wholeCommentList.clear();
							}
							if (allSelected) {
								allSelected = false;
								selectAllImage.setImageResource(R.drawable.circle_select_false);
							}
						}
						wholeAdapter.notifyDataSetChanged();
					} else {
						ToastUtils.showToast(mContext, wholeDetailResult.errormessage);
					}
				}
				stopWholeLoading();
			}
		}, true);
	}

	/**
	 * 提交评论
	 * 
	 * @param rootid
	 *            为0时，该评论为原始评论。否则，该评论是子评论。
	 */
	private void submitComment(int rootid) {
		// Posts the trimmed text as the signed-in user, with RootID 0 for a top-level comment or
		// the id of the comment being answered. An accepted post schedules a comment reload in one
		// second and clears the input after 300 ms; otherwise the server's message is shown.
		HashMap<String, String> parameter = new HashMap<String, String>();
		parameter.put("SendSolvivoName", mApp.getUserInfo().soufunname);
		parameter.put("SendIdentityName", mApp.getUserInfo().ebs_type);
		parameter.put("Content", commentInput.getText().toString().trim());
		parameter.put("FollowID", singleFollow.followid + "");
		parameter.put("RootID", rootid + "");
		httpClient.post(buildRequestUrl("3.7.0", false, "AddFollowComment", parameter, true), new AjaxCallBack() {

			@Override
			public void onSuccess(Object result) {
				onResult((String) result);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				ToastUtils.showToast(mContext, "评论失败，请重试！");
				if (commentDialog != null) {
					commentDialog.dismiss();
				}
			}

			@Override
			public void onStart() {
				super.onStart();
				commentDialog = ToastUtils.showProgressDialog(mContext, "正在提交...");
			}

			public void onResult(String t) {
				super.onSuccess(t);
				if (commentDialog != null) {
					commentDialog.dismiss();
				}
				if (t != null) {
					RequestResult rr = JsonParser.parse(t, RequestResult.class);
					if (rr != null) {
						if ("1".equals(rr.issuccess)) {
							// Message 1 arrives a second later and calls loadComments, which
							// starts again at page 1 because onClick reset commentPage before
							// sending.
							handler.sendEmptyMessageDelayed(1, 1000);
							ToastUtils.showToast(mContext, "评论成功");
							handler.postDelayed(clearInputTask, 300);
						} else {
							ToastUtils.showToast(mContext, rr.errormessage);
						}
					}
				}
			}
		}, true);
	}

	/**
	 * Ends whichever of the two XListView indicators of the single list is running.
	 */
	private void stopSingleLoading() {
		singleList.stopRefresh();
		singleList.stopLoadMore();
	}

	private void stopWholeLoading() {
		wholeList.stopRefresh();
		wholeList.stopLoadMore();
	}

	@Override
	public void onRefresh() {
		// Only the whole list offers pull-to-refresh. Setting wholeRefreshing, page 1 and the
		// reload flag together makes the next reply replace the list, be applied even if the count
		// is unchanged, and clear all selections.
		if (viewMode == MODE_WHOLE) {
			if (ToastUtils.isNetworkAvailable(mContext)) {
				wholeRefreshing = true;
				wholePage = 1;
				wholeReloadFlag = 1;
				loadWholeDiary();
			} else {
				wholeList.stopRefresh();
				ToastUtils.showToast(mContext, "网络连接异常！");
			}
		}
	}

	@Override
	public void onLoadMore() {
		if (viewMode == MODE_SINGLE) {
			if (ToastUtils.isNetworkAvailable(mContext)) {
				// Loads another comment page only while fewer than the total are held; otherwise
				// it stops the footer and, unless there are no comments at all, reports that
				// everything is loaded.
				if (comments.size() < commentCount) {
					loadComments();
				} else {
					singleList.stopLoadMore();
					if (commentCount != 0) {
						ToastUtils.showTimedToast(mContext, "已加载完", Toast.LENGTH_SHORT);
					}
				}
			} else {
				singleList.setLoadMoreFailed();
				ToastUtils.showToast(mContext, "网络连接异常！");
			}
		} else if (viewMode == MODE_WHOLE) {
			if (ToastUtils.isNetworkAvailable(mContext)) {
				// Select-all is turned off when a page is requested, since the new items will
				// arrive unselected.
				if (wholeFollows.size() < wholeCount) {
					loadWholeDiary();
					allSelected = false;
					selectAllImage.setImageResource(R.drawable.circle_select_false);
				} else {
					wholeList.stopLoadMore();
					if (wholeCount != 0) {
						ToastUtils.showTimedToast(mContext, "已加载完", Toast.LENGTH_SHORT);
					}
				}
			} else {
				wholeList.setLoadMoreFailed();
				ToastUtils.showToast(mContext, "网络连接异常！");
			}
		}
	}

	@Override
	public void onResponse(BaseResponse baseResp) {
		// Result of a Weibo share: the toasts report success for 0, cancel for 1 and failure for
		// 2; any other code shows nothing.
		switch (baseResp.errCode) {
		case 0:
			Toast.makeText(this, "分享成功", Toast.LENGTH_LONG).show();
			break;
		case 1:
			Toast.makeText(this, "取消分享", Toast.LENGTH_LONG).show();
			break;
		case 2:
			Toast.makeText(this, "分享失败", Toast.LENGTH_LONG).show();
			break;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Hands the returning intent to ShareHelper together with this activity, which receives
		// the Weibo result in onResponse.
		shareHelper.handleIntent(intent, this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// In whole mode every return to the screen drops all selections and the select-all state,
		// so the next share needs a new choice.
		if (viewMode == 2) {
			selectedFollow = null;
			for (FollowDetail.FollowList item : wholeFollows) {
				item.isSelected = false;
			}
			wholeAdapter.notifyDataSetChanged();
			if (allSelected) {
				allSelected = false;
				selectAllImage.setImageResource(R.drawable.circle_select_false);
			}
		}
	}

	/**
	 * Must be called for each new TopPopWindow; it is what turns the title arrow back down when
	 * the popup closes.
	 */
	private void setPopupDismissListener() {
		titlePopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				headerArrowImage.setBackgroundResource(R.drawable.arrow_down);
			}
		});
	}

	@Override
	public void onPopItemClick(View view, int position) {
		// The popup holds a single entry, so any click toggles the mode whatever the position; the
		// popup is rebuilt to offer the opposite mode and switchMode then swaps the views and
		// starts loading.
		titleItems.clear();
		if (viewMode == MODE_SINGLE) {
			viewMode = MODE_WHOLE;
			titleItems.add("单条日记");
			titlePopWindow = new TopPopWindow(this, titleItems, null);
		} else if (viewMode == MODE_WHOLE) {
			viewMode = MODE_SINGLE;
			titleItems.add("整条日记");
			titlePopWindow = new TopPopWindow(this, titleItems, null);
		}
		headerArrowImage.setBackgroundResource(R.drawable.arrow_down);
		setPopupDismissListener();
		switchMode(viewMode);
	}

	/**
	 * Adapter over wholeFollows for the whole-diary list. Each row has a selection circle, a
	 * thumbnail grid and an inline comment list that expands on demand; currentHolder and
	 * currentFollow remember the last row whose comments were requested, for commentHandler.
	 */
	private class WholeDiaryAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private WholeDiaryHolder currentHolder;
		private FollowDetail.FollowList currentFollow;
		private Dialog loadingDialog;
		/**
		 * Scratch slot for the scan in the row click handler; set to null before and after each
		 * scan.
		 */
		FollowDetail.FollowList follow = null;

		public WholeDiaryAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return wholeFollows.size();
		}

		public FollowDetail.FollowList getFollow(int position) {
			return wholeFollows.get(position);
		}

		@Override
		public Object getItem(int position) {
			return getFollow(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			WholeDiaryHolder holder;
			// Views are inflated once per recycled row and cached in a WholeDiaryHolder tag; the
			// picture grid is made non-interactive so taps go to the row.
			if (convertView == null) {

				holder = new WholeDiaryHolder();
				convertView = inflater.inflate(R.layout.whole_diary_item, parent, false);
				holder.selectedIcon = (ImageView) convertView.findViewById(R.id.iv_selected);
				holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
				holder.sfText = (TextView) convertView.findViewById(R.id.tv_sf);
				holder.stateText = (TextView) convertView.findViewById(R.id.tv_state);
				holder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
				holder.bottomBar = (RelativeLayout) convertView.findViewById(R.id.rl_bottom);
				holder.zanCountText = (TextView) convertView.findViewById(R.id.tv_zancount);
				holder.contentText = (TextView) convertView.findViewById(R.id.tv_content);
				holder.msgCountText = (TextView) convertView.findViewById(R.id.tv_msgcount);
				holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.ll_item);
				holder.zanLayout = (LinearLayout) convertView.findViewById(R.id.ll_zan);
				holder.commentLayout = (LinearLayout) convertView.findViewById(R.id.ll_comment);
				holder.zanIcon = (ImageView) convertView.findViewById(R.id.iv_zan);
				holder.msgIcon = (ImageView) convertView.findViewById(R.id.iv_msg);
				holder.selectedIcon = (ImageView) convertView.findViewById(R.id.iv_selected);
				holder.picGrid = (MyGridView) convertView.findViewById(R.id.gv);
				holder.siteText = (TextView) convertView.findViewById(R.id.tv_site);
				holder.siteIcon = (ImageView) convertView.findViewById(R.id.iv_site);
				holder.commentList = (ListViewInScrollView) convertView.findViewById(R.id.lv_whole_diary);
				holder.picGrid.setFocusable(false);
				holder.picGrid.setPressed(false);
				holder.picGrid.setEnabled(false);
				holder.picGrid.setClickable(false);
				convertView.setTag(holder);
			} else {
				holder = (WholeDiaryHolder) convertView.getTag();
			}

			final FollowDetail.FollowList detail = getFollow(position);
			holder.sfText.setText(detail.operidentityname);
			// Real name is preferred; the account name is the fallback when it is empty.
			holder.nameText.setText(StringUtils.isNullOrEmpty(detail.operrealname) ? detail.opername : detail.operrealname);
			holder.stateText.setText(detail.followstatename);
			if (1 == detail.isred) {
				holder.stateText.setBackgroundResource(R.drawable.state_true);
			} else {
				holder.stateText.setBackgroundResource(R.drawable.state_false);
			}
			// Drops the first two and last three characters of createtime, so text shaped like
			// yyyy-MM-dd HH:mm:ss is shown as yy-MM-dd HH:mm.
			holder.timeText.setText(detail.createtime.substring(2, detail.createtime.length() - 3));
			// A "|" in the content marks a line break.
			holder.contentText.setText((detail.content).replace("|", "\n"));
			holder.zanCountText.setText(detail.goodnum + "");
			holder.msgCountText.setText(detail.commentnum + "");

			// Both branches set the text so a recycled row never keeps the previous location text;
			// only the pin icon is hidden when it is empty.
			if (!StringUtils.isNullOrEmpty(detail.postion)) {
				holder.siteIcon.setVisibility(View.VISIBLE);
				holder.siteText.setText(detail.postion);
			} else {
				holder.siteIcon.setVisibility(View.GONE);
				holder.siteText.setText(detail.postion);
			}
			if (detail.ishasgood == 0) {// 未点过赞
				holder.zanIcon.setBackgroundResource(R.drawable.zan_unpressed);
			} else if (detail.ishasgood == 1) {
				holder.zanIcon.setBackgroundResource(R.drawable.zan_pressed);
			}

			if (!StringUtils.isNullOrEmpty(detail.pics)) {
				holder.picGrid.setVisibility(View.VISIBLE);
				// A new ThumbGridAdapter per bind over the split picture URLs; the grid shows at
				// most four of them.
				thumbAdapter = new ThumbGridAdapter(DiaryActivity.this, detail.pics.split(","));
				holder.picGrid.setAdapter(thumbAdapter);
			} else {
				holder.picGrid.setVisibility(View.GONE);
			}

			// The circle is redrawn from the item's isSelected flag, which survives recycling
			// because it lives on the data.
			if (detail.isSelected) {
				holder.selectedIcon.setImageResource(R.drawable.circle_select_true);
			} else {
				holder.selectedIcon.setImageResource(R.drawable.circle_select_false);
			}
			// pagesource is read from singleFollow, the follow-up taken from the intent in single
			// mode, which always runs first. INVISIBLE keeps the bar's space so rows keep the same
			// height.
			if ((detail.followstateid == HIDE_STATE_A && singleFollow.pagesource == 12) || detail.followstateid == HIDE_STATE_B) {
				holder.bottomBar.setVisibility(View.INVISIBLE);
			} else {
				holder.bottomBar.setVisibility(View.VISIBLE);
			}
			final WholeDiaryHolder cHolder = holder;
			holder.itemLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping a row flips its selection and updates its icon directly, without
					// notifying the adapter. Deselecting turns select-all off; after any change
					// the loop looks for an unselected item, and if none is left select-all turns
					// on. With three items, selecting the last unselected one lights the
					// select-all control.
					follow = null;
					if (detail.isSelected) {
						detail.isSelected = false;
						allSelected = false;
						selectAllImage.setImageResource(R.drawable.circle_select_false);
						cHolder.selectedIcon.setImageResource(R.drawable.circle_select_false);
					} else {
						detail.isSelected = true;
						cHolder.selectedIcon.setImageResource(R.drawable.circle_select_true);
					}
					for (FollowDetail.FollowList item : wholeFollows) {
						if (!item.isSelected) {
							follow = item;
							break;
						}
					}
					if (follow == null) {
						allSelected = true;
						selectAllImage.setImageResource(R.drawable.circle_select_true);
					}
					follow = null;
				}
			});

			// Each bind wraps the item's own comment list, so an expanded row shows the same
			// comments after recycling; isShow decides its visibility.
			CommentListAdapter adapter = new CommentListAdapter(detail);
			holder.commentList.setAdapter(adapter);
			holder.commentList.setItemsCanFocus(false);
			if (detail.isShow) {
				holder.commentList.setVisibility(View.VISIBLE);
			} else {
				holder.commentList.setVisibility(View.GONE);
			}

			holder.commentLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Rows with no comments ignore the tap. Otherwise an open list collapses, an
					// already fetched list reopens, and an empty one triggers loadSubComments,
					// whose handler expands it.
					if (detail.commentnum != 0) {
						currentHolder = cHolder;
						currentFollow = detail;
						if (detail.isShow) {
							detail.isShow = false;
							cHolder.commentList.setVisibility(View.GONE);
						} else {
							if (cHolder.commentList.getAdapter().getCount() > 0) {
								cHolder.commentList.setVisibility(View.VISIBLE);
								detail.isShow = true;
							} else {
								loadSubComments(detail.followid);
							}
						}
					}
				}
			});

			return convertView;
		}

		/**
		 * Fetches a row's comments in one request, stores them on currentFollow and signals
		 * commentHandler; the loading dialog opens in onStart and is dismissed on both the success
		 * and failure paths.
		 */
		private void loadSubComments(int followid) {
			HashMap<String, String> parameter = new HashMap<String, String>();
			parameter.put("FollowID", followid + "");
			parameter.put("Page", subCommentPage + "");
			parameter.put("PageSize", subPageSize + "");
			httpClient.get(buildRequestUrl("3.7.0", true, "FollowComment", parameter, true), new AjaxCallBack() {

				@Override
				public void onSuccess(Object result) {
					onResult((String) result);
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					ToastUtils.showToast(mContext, "网络连接异常！");
					loadingDialog.dismiss();
				}

				@Override
				public void onStart() {
					super.onStart();
					loadingDialog = ToastUtils.showProgressDialog(mContext, "正在获取评论...");
				}

				public void onResult(String t) {
					super.onSuccess(t);
					if (t != null) {
						commentResult = JsonParser.parse(t, FollowComment.class);
						if (commentResult != null) {
							if (commentResult.issuccess == 1) {
								// The follow-up's list is replaced rather than extended, so a
								// second fetch does not duplicate comments.
								currentFollow.wholeCommentList = commentResult.followcommentlist;
								commentHandler.sendEmptyMessage(0);
							} else {
								ToastUtils.showToast(mContext, commentResult.errormessage);
							}
						}
					}
					loadingDialog.dismiss();
				}
			}, true);
		}

		Handler commentHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				// Works on the row saved by the click; a new adapter is set because the
				// follow-up's list object was replaced, and the list stays closed when the fetch
				// returned nothing.
				if (currentFollow.wholeCommentList.size() > 0) {
					CommentListAdapter adapter = new CommentListAdapter(currentFollow);
					currentHolder.commentList.setAdapter(adapter);
					currentHolder.commentList.invalidate();
					currentHolder.commentList.setVisibility(View.VISIBLE);
					currentFollow.isShow = true;
				}
			}

		};

		/**
		 * Cached views of one whole-diary row, stored as the row's tag.
		 */
		private class WholeDiaryHolder {
			TextView stateText;
			TextView sfText;
			TextView nameText;
			TextView timeText;
			TextView zanCountText;
			TextView msgCountText;
			TextView contentText;
			LinearLayout itemLayout;
			LinearLayout zanLayout;
			LinearLayout commentLayout;
			RelativeLayout bottomBar;
			ImageView zanIcon;
			ImageView msgIcon;
			ImageView siteIcon;
			ImageView selectedIcon;
			TextView siteText;
			MyGridView picGrid;
			ListViewInScrollView commentList;
		}

		/**
		 * 适配器：评论列表
		 */
		private class CommentListAdapter extends BaseAdapter {

			/**
			 * The follow-up whose wholeCommentList supplies the rows of this inline list.
			 */
			private FollowDetail.FollowList follow;

			public CommentListAdapter(FollowDetail.FollowList followItem) {
				follow = followItem;
			}

			@Override
			public int getCount() {
				return follow.wholeCommentList.size();
			}

			public FollowComment.FollowCommentItem getComment(int position) {
				return follow.wholeCommentList.get(position);
			}

			@Override
			public Object getItem(int position) {
				return getComment(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				CommentHolder commentHolder;
				if (convertView == null) {
					commentHolder = new CommentHolder();
					convertView = inflater.inflate(R.layout.wholediary_comment_item, null);
					commentHolder.nameText = (TextView) convertView.findViewById(R.id.tv_whole_comment_name);
					convertView.setTag(commentHolder);
				} else {
					commentHolder = (CommentHolder) convertView.getTag();
				}

				// Each line reads "<identity><name> :  <text>", or with a reply target
				// "<identity><name> 回复 <identity><target> :  <text>"; the name is the real name,
				// else the account name. Identity "A", empty real name, account "u1" and text "ok"
				// give "Au1 :  ok".
				FollowComment.FollowCommentItem detail = follow.wholeCommentList.get(position);
				if (detail != null) {
					if (StringUtils.isNullOrEmpty(detail.commentperson)) {
						commentHolder.nameText.setText((StringUtils.isNullOrEmpty(detail.senduserrealname) ? detail.SendUseridentityname
								+ detail.sendusersoufunname : detail.SendUseridentityname + detail.senduserrealname)
								+ " :  " + detail.content);
					} else {
						commentHolder.nameText.setText((StringUtils.isNullOrEmpty(detail.senduserrealname) ? detail.SendUseridentityname
								+ detail.sendusersoufunname
								+ " 回复 "
								+ detail.rootsenduseridentityname
								+ detail.commentperson : detail.SendUseridentityname + detail.senduserrealname + " 回复 "
								+ detail.rootsenduseridentityname + detail.commentperson)
								+ " :  " + detail.content);
					}
				}

				return convertView;
			}

			private class CommentHolder {
				TextView nameText;
			}

		}
	}

	/**
	 * 适配器：评论列表
	 */
	private class FollowListAdapter extends BaseAdapter {
		/**
		 * Row 0 is the diary follow-up itself and the following rows are comments, so getCount is
		 * items plus one and comment i sits at position i+1. items is the activity's comments list
		 * as passed in.
		 */
		final int TYPE_HEAD = 0;
		final int TYPE_ITEM = 1;
		private Context context;
		private LayoutInflater inflater;
		List<FollowComment.FollowCommentItem> items = new ArrayList<FollowComment.FollowCommentItem>();
		/**
		 * Holders for the row being bound; headHolder stays set after the header is bound, and
		 * goodHandler later updates its like views through it.
		 */
		FollowHeadHolder headHolder = null;
		FollowItemHolder itemHolder = null;

		public FollowListAdapter(Context context, List<FollowComment.FollowCommentItem> values) {
			this.context = context;
			items = values;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return position == 0 ? TYPE_HEAD : TYPE_ITEM;
		}

		@Override
		public int getCount() {
			return items.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			// Position 0 is the header and has no comment item, so it yields null.
			return position == 0 ? null : items.get(position - 1);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int type = getItemViewType(position);
			// Two view types let the list recycle header and comment rows separately, so the tag
			// cast always matches the row type.
			if (convertView == null) {
				inflater = LayoutInflater.from(context);
				switch (type) {
				case TYPE_HEAD:
					convertView = inflater.inflate(R.layout.customerdetails_follow_head, parent, false);
					headHolder = new FollowHeadHolder();
					headHolder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
					headHolder.typeText = (TextView) convertView.findViewById(R.id.tv_type);
					headHolder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
					headHolder.contentText = (TextView) convertView.findViewById(R.id.tv_content);
					headHolder.logo = (CircleImageView) convertView.findViewById(R.id.riv_logo);
					headHolder.nodeText = (TextView) convertView.findViewById(R.id.tv_node);
					headHolder.countText = (TextView) convertView.findViewById(R.id.tv_count);
					headHolder.zanCountText = (TextView) convertView.findViewById(R.id.tv_zancount);
					headHolder.picGrid = (MyGridView) convertView.findViewById(R.id.gv);

					headHolder.bottomLayout = (LinearLayout) convertView.findViewById(R.id.ll_bottom);
					headHolder.zanIcon = (ImageView) convertView.findViewById(R.id.iv_zan);
					headHolder.zanLayout = (LinearLayout) convertView.findViewById(R.id.ll_zan);
					headHolder.msgLayout = (LinearLayout) convertView.findViewById(R.id.ll_msg);
					headHolder.msgCountText = (TextView) convertView.findViewById(R.id.tv_msgcount);
					headHolder.shareLayout = (LinearLayout) convertView.findViewById(R.id.ll_share);
					convertView.setTag(headHolder);
					break;
				case TYPE_ITEM:
					convertView = inflater.inflate(R.layout.customerdetails_follow_item, parent, false);
					itemHolder = new FollowItemHolder();
					itemHolder.itemLayout = (LinearLayout) convertView.findViewById(R.id.ll_item);
					itemHolder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
					itemHolder.typeText = (TextView) convertView.findViewById(R.id.tv_type);
					itemHolder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
					itemHolder.contentText = (TextView) convertView.findViewById(R.id.tv_content);
					itemHolder.logo = (CircleImageView) convertView.findViewById(R.id.riv_logo);
					convertView.setTag(itemHolder);
					break;
				}
			} else {
				switch (type) {
				case TYPE_HEAD:
					headHolder = (FollowHeadHolder) convertView.getTag();
					break;
				case TYPE_ITEM:
					itemHolder = (FollowItemHolder) convertView.getTag();
					break;
				default:
					break;
				}

			}

			switch (type) {
			case TYPE_HEAD:
				if (singleFollow != null) {
					// The header is filled from singleFollow only while firstLoad is true; once
					// comments have loaded, rebinding updates just the counts from commentResult
					// and the other texts stay as bound earlier.
					if (firstLoad) {
						// Without an operator logo URL, the avatar falls back to one built from
						// the signed-in user's id.
						if (!StringUtils.isNullOrEmpty(singleFollow.operlogourl)) {
							ImageLoader.getInstance().displayImage(singleFollow.operlogourl, headHolder.logo);
						} else {
							String url = System.getProperty("solvivo.server", "http://avatar.example") + "/getavatar.aspx?userid=" + mApp.getUserInfo().soufunid + "&type=small";
							ImageLoader.getInstance().displayImage(url, headHolder.logo);
						}
						headHolder.logo.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Analytics.AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.versionName + "-单条日记", "点击", "头像IM");
								// Identity id 0 gets the toast saying the person is not service
								// staff; anyone else opens OthersActivity with that person's name
								// and id.
								if (singleFollow.operidentityid == 0) {
									ToastUtils.showToast(mContext, "您查看的人员是非服务人员");
								} else {
									Intent intent = new Intent(DiaryActivity.this, OthersActivity.class);
									intent.putExtra("solvivoName", singleFollow.opername);
									intent.putExtra("solvivoId", singleFollow.operid + "");
									LogUtils.debug("DiaryActivity", singleFollow.opername + "-" + singleFollow.operid);
									startActivity(intent);
								}
							}
						});
						// Name rules: the text "系统分派" is shown alone; with an identity name it
						// becomes an "identity：" prefix before the name; otherwise the name alone,
						// or "无名氏" when both real and account names are empty. The real name wins
						// over the account name.
						if (!StringUtils.isNullOrEmpty(singleFollow.operrealname) && singleFollow.operrealname.equals("系统分派")) {
							headHolder.typeText.setVisibility(View.GONE);
							headHolder.nameText.setText(singleFollow.operrealname);
						} else if (!StringUtils.isNullOrEmpty(singleFollow.operidentityname)) {
							headHolder.typeText.setVisibility(View.VISIBLE);
							headHolder.typeText.setText(singleFollow.operidentityname + "：");
							headHolder.nameText.setText(StringUtils.isNullOrEmpty(singleFollow.operrealname) ? singleFollow.opername
									: singleFollow.operrealname);
						} else {
							if (StringUtils.isNullOrEmpty(singleFollow.operrealname) && StringUtils.isNullOrEmpty(singleFollow.opername)) {
								headHolder.typeText.setVisibility(View.GONE);
								headHolder.nameText.setText("无名氏");
							} else {
								headHolder.typeText.setVisibility(View.GONE);
								headHolder.nameText
										.setText(StringUtils.isNullOrEmpty(singleFollow.operrealname) ? singleFollow.opername
												: singleFollow.operrealname);
							}
						}
						headHolder.nodeText.setText(singleFollow.followstatename);
						if (singleFollow.isred == 1) {
							headHolder.nodeText.setBackgroundResource(R.drawable.state_true);
						} else if (singleFollow.isred == 0) {
							headHolder.nodeText.setBackgroundResource(R.drawable.state_false);
						}
						if (singleFollow.ishasgood == 0) {// 未点过赞
							headHolder.zanIcon.setBackgroundResource(R.drawable.zan_unpressed);
						} else if (singleFollow.ishasgood == 1) {
							headHolder.zanIcon.setBackgroundResource(R.drawable.zan_pressed);
						}

						headHolder.timeText.setText(singleFollow.createtime);
						headHolder.contentText.setText((singleFollow.content).replace("|", "\n"));
						// Shows goodNum rather than singleFollow.goodnum, matching what
						// goodHandler writes after a toggle.
						headHolder.zanCountText.setText(goodNum + "");
						if (picUrlList != null && picUrlList.size() > 0) {
							headHolder.picGrid.setVisibility(View.VISIBLE);
							picGridAdapter = new PicGridAdapter(DiaryActivity.this, picUrlArray);
							headHolder.picGrid.setAdapter(picGridAdapter);
						} else
							headHolder.picGrid.setVisibility(View.GONE);

						// Before comments load, the count comes from the follow-up itself;
						// afterwards it comes from the server's comment total.
						headHolder.countText.setText((singleFollow.commentnum) + "条");
						headHolder.msgCountText.setText(singleFollow.commentnum + "");
					} else {
						headHolder.countText.setText(commentResult.count + "条");
						headHolder.msgCountText.setText(commentResult.count + "");
					}

					if ((singleFollow.followstateid == HIDE_STATE_A && singleFollow.pagesource == 12)
							|| singleFollow.followstateid == HIDE_STATE_B) {
						headHolder.bottomLayout.setVisibility(View.INVISIBLE);
					} else {
						headHolder.bottomLayout.setVisibility(View.VISIBLE);
					}
					headHolder.zanLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Analytics.AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.versionName + "-客户详情", "点击", "点赞/取消赞");
							// Asks for the opposite of the current state: 1 to like when ishasgood
							// is 0, otherwise 0 to remove the like.
							setGood(singleFollow.followid, singleFollow.ishasgood == 0 ? 1 : 0);
						}
					});

					headHolder.msgLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Starts a top-level comment: the input takes focus, the keyboard is
							// shown and replyRootId goes back to 0.
							commentBar.setVisibility(View.VISIBLE);
							commentInput.setFocusable(true);
							commentInput.setFocusableInTouchMode(true);
							commentInput.setEnabled(true);
							commentInput.setCursorVisible(true);
							commentInput.requestFocus();
							ToastUtils.showSoftInputDelayed(mContext, commentInput, 0);
							commentInput.setHint("我来说两句");
							replyRootId = 0;

						}
					});
				}
				break;
			case TYPE_ITEM:
				// Comment rows are shifted by the header row, hence position − 1.
				final FollowComment.FollowCommentItem detail = items.get(position - 1);
				if (detail != null) {
					if (StringUtils.isNullOrEmpty(detail.commentperson)) {
						itemHolder.nameText.setText(StringUtils.isNullOrEmpty(detail.senduserrealname) ? detail.SendUseridentityname
								+ detail.sendusersoufunname : detail.SendUseridentityname + detail.senduserrealname);
					} else {
						itemHolder.nameText.setText(StringUtils.isNullOrEmpty(detail.senduserrealname) ? detail.SendUseridentityname
								+ detail.sendusersoufunname + " 回复 " + detail.rootsenduseridentityname + detail.commentperson
								: detail.SendUseridentityname + detail.senduserrealname + " 回复 " + detail.rootsenduseridentityname
										+ detail.commentperson);
					}
					itemHolder.timeText.setText(detail.createtime);
					itemHolder.contentText.setText(detail.content);
					if (!StringUtils.isNullOrEmpty(detail.senduserlogourl)) {
						ImageLoader.getInstance().displayImage(detail.senduserlogourl, itemHolder.logo);
					} else {
						String url = System.getProperty("solvivo.server", "http://avatar.example") + "/getavatar.aspx?userid=" + mApp.getUserInfo().soufunid + "&type=small";
						ImageLoader.getInstance().displayImage(url, itemHolder.logo);
					}

					itemHolder.logo.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Analytics.AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.versionName + "-单条日记", "点击", "头像IM");
							// Senders whose identity name contains "业主" get the toast instead of a
							// profile page.
							if (detail.SendUseridentityname.contains("业主")) {
								ToastUtils.showToast(mContext, "您查看的人员是非服务人员");
							} else {
								Intent intent = new Intent(mContext, OthersActivity.class);
								intent.putExtra("solvivoId", detail.sendusersoufunid + "");
								intent.putExtra("solvivoName", detail.soufunname);
								LogUtils.debug("DiaryActivity", detail.sendusersoufunid + "-" + detail.soufunname);
								startActivity(intent);
							}
						}
					});

					// Tapping a comment enters reply mode: clears the input, sets the hint to
					// "回复<name>：" and stores the comment id, which submitComment sends as RootID
					// until the resize handler resets it to 0.
					itemHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							commentBar.setVisibility(View.VISIBLE);
							commentInput.setFocusable(true);
							commentInput.setEnabled(true);
							commentInput.setClickable(true);
							commentInput.setCursorVisible(true);
							commentInput.setFocusableInTouchMode(true);
							commentInput.requestFocus();
							commentInput.getText().clear();
							commentInput.setHint("回复"
									+ (StringUtils.isNullOrEmpty(detail.senduserrealname) ? detail.SendUseridentityname
											+ detail.sendusersoufunname : detail.SendUseridentityname
											+ detail.senduserrealname) + "：");
							ToastUtils.showSoftInputDelayed(mContext, commentInput, 0);
							replyRootId = detail.id;

						}
					});

				}
				break;
			}

			// The header's share entry is hidden on every bind; sharing goes through the title bar
			// button instead.
			if (headHolder.shareLayout != null) {
				headHolder.shareLayout.setVisibility(View.GONE);
			}

			return convertView;

		}

		public class FollowHeadHolder {
			CircleImageView logo;
			TextView nameText;
			TextView typeText;
			TextView timeText;
			TextView contentText;
			TextView nodeText;
			TextView countText;
			MyGridView picGrid;
			ImageView zanIcon;
			TextView zanCountText;
			LinearLayout zanLayout;
			LinearLayout msgLayout;
			TextView msgCountText;
			LinearLayout shareLayout;
			LinearLayout bottomLayout;

		}

		public class FollowItemHolder {
			CircleImageView logo;
			TextView nameText;
			TextView typeText;
			TextView timeText;
			TextView contentText;
			LinearLayout itemLayout;

		}

		/**
		 * Redraws the header's like count and icon from goodNum and singleFollow.ishasgood after
		 * setGood has updated them.
		 */
		private Handler goodHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				if (singleFollow.ishasgood == 0) {// 未点过赞
					headHolder.zanCountText.setText(goodNum + "");
					headHolder.zanIcon.setBackgroundResource(R.drawable.zan_unpressed);
				} else if (singleFollow.ishasgood == 1) {
					headHolder.zanCountText.setText(goodNum + "");
					headHolder.zanIcon.setBackgroundResource(R.drawable.zan_pressed);
				}
			}
		};

		/**
		 * Sends the requested like state and applies the server's reported goodtype: 1 marks liked
		 * and adds one, 0 marks not liked and subtracts one. With goodnum 5 and no like yet, a tap
		 * sends GoodType 1, and a reply with goodtype 1 gives 6 and the pressed icon.
		 */
		private void setGood(int followid, final int ishasgood) {
			HashMap<String, String> parameter = new HashMap<String, String>();
			parameter.put("OperSolvivoName", mApp.getUserInfo().soufunname);
			parameter.put("FollowID", followid + "");
			parameter.put("GoodType", ishasgood + "");
			parameter.put("DataType", "0");
			httpClient.get(buildRequestUrl("3.7.0", true, "PutGood", parameter, true), new AjaxCallBack() {

				@Override
				public void onSuccess(Object result) {
					onResult((String) result);
				}

				public void onResult(String t) {
					super.onSuccess(t);
					if (goodDialog != null) {
						goodDialog.dismiss();
					}
					RequestResult rr = JsonParser.parse(t, RequestResult.class);
					if (rr != null) {
						if ("1".equals(rr.issuccess)) {
							if (rr.goodtype == 0) { // ishasgood==0表示未点过赞
								singleFollow.ishasgood = 0;
								singleFollow.goodnum -= 1;
							} else if (rr.goodtype == 1) {
								singleFollow.ishasgood = 1;
								singleFollow.goodnum += 1;
							}
							goodNum = singleFollow.goodnum;
							goodHandler.sendEmptyMessage(0);
						} else {
							ToastUtils.showToast(mContext, rr.errormessage);
						}
					}
				}

				@Override
				public void onStart() {
					super.onStart();
					goodDialog = ToastUtils.showProgressDialog(mContext, "正在加载...");
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					if (goodDialog != null) {
						goodDialog.dismiss();
						ToastUtils.showToast(mContext, "点赞失败");
					}
				}
			}, true);
		}
	}

	/**
	 * 单条日记图片适配器
	 */
	public class PicGridAdapter extends BaseAdapter {
		/**
		 * Holds every picture URL of the single follow-up; each cell loads a 100×100 resized
		 * image, and a tap opens ImagePagerActivity at that position over picUrlList.
		 */
		String[] picUrls = null;
		private LayoutInflater inflater;

		public PicGridAdapter(Context context, String[] values) {
			picUrls = values;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return picUrls.length;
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
			PicHolder holder;
			if (convertView == null) {
				holder = new PicHolder();
				convertView = inflater.inflate(R.layout.img_item, null);
				holder.image = (ImageView) convertView.findViewById(R.id.gv_img);
				// Square cells one third of the screen width minus 40 dp: with a 1080 px screen
				// and 40 dp at 120 px, each side is (1080 − 120) / 3 = 320 px. Recycled cells get
				// the same size again below.
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((mApp.screenWidth - ToastUtils.dip2px(mContext, 40)) / 3, (mApp.screenWidth - ToastUtils
						.dip2px(mContext, 40)) / 3);
				holder.image.setLayoutParams(params);

				convertView.setTag(holder);
			} else {
				holder = (PicHolder) convertView.getTag();
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((mApp.screenWidth - ToastUtils.dip2px(mContext, 40)) / 3, (mApp.screenWidth - ToastUtils
						.dip2px(mContext, 40)) / 3);
				holder.image.setLayoutParams(params);
			}
			String picUrl = picUrls[position];
			if (!StringUtils.isNullOrEmpty(picUrl)) {
				ImageLoader.getInstance().displayImage(StringUtils.getResizedImageUrl(picUrl, 100, 100, true), holder.image);
				holder.image.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(DiaryActivity.this, ImagePagerActivity.class);
						intent.putExtra("position", position);
						// The pager receives the full URLs from picUrlList while the grid shows
						// resized thumbnails.
						intent.putStringArrayListExtra("url", picUrlList);
						startActivity(intent);
					}
				});
			}

			return convertView;
		}

		public class PicHolder {
			ImageView image;
		}

	}

	/**
	 * 整条日记图片适配器
	 */
	public class ThumbGridAdapter extends BaseAdapter {
		/**
		 * Thumbnail grid for a whole-diary row showing at most four pictures; the fourth cell
		 * carries a button with the total picture count when there are more than four.
		 */
		String[] picUrls = null;
		private LayoutInflater inflater;

		public ThumbGridAdapter(Context context, String[] values) {
			picUrls = values;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Caps the cells at four: 3 pictures give 3 cells, 7 pictures give 4.
			return picUrls.length <= 4 ? picUrls.length : 4;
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
			ThumbHolder holder;
			if (convertView == null) {
				holder = new ThumbHolder();
				convertView = inflater.inflate(R.layout.img_item, null);
				holder.image = (ImageView) convertView.findViewById(R.id.gv_img);
				holder.moreButton = (Button) convertView.findViewById(R.id.btn_more);
				convertView.setTag(holder);
			} else {
				holder = (ThumbHolder) convertView.getTag();
			}
			String picUrl = picUrls[position];
			if (!StringUtils.isNullOrEmpty(picUrl)) {
				// Draws through the activity's imageLoader, set in initWholeView before any row is
				// bound.
				imageLoader.displayImage(StringUtils.getResizedImageUrl(picUrl, 100, 100, true), holder.image);
			}
			// Cells 0 to 2 never show the count; cell 3 shows it only for more than four pictures,
			// so 7 pictures put "7" on the fourth thumbnail.
			if (position < 3) { // 0,1,2
				holder.moreButton.setVisibility(View.GONE);
			} else {
				if (picUrls.length > 4) {
					holder.moreButton.setVisibility(View.VISIBLE);
					holder.moreButton.setText(picUrls.length + "");
				} else {
					holder.moreButton.setVisibility(View.GONE);
				}
			}

			return convertView;
		}

		public class ThumbHolder {
			ImageView image;
			Button moreButton;
		}

	}

}
