/*
 * Shows a diary record in one of two modes and lets the user share it. In single mode it shows one
 * follow entry passed in the intent as a header row, with paged comments, likes and a comment box.
 * In whole mode it lists every follow entry of an order with multi-select, and each row can expand
 * its comments. The header pop window flips the mode through onItemClick and switchMode. Requests
 * go through mHttpApi with AjaxCallBack callbacks, and results are posted to handler: message 1
 * reloads comments, 2 resets reply state after a resize, and 3 opens the share panel. Paging
 * counters, the firstPage flag and the selection flags on wholeList items are state shared across
 * these callbacks.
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

import com.solvivo.home.R;
import com.solvivo.jc.entity.FollowComment;
import com.solvivo.jc.entity.FollowDetail;
import com.solvivo.jc.entity.FollowList;
import com.solvivo.jc.entity.RequestResult;
import com.solvivo.jc.entity.ShareUrl;
import com.solvivo.jc.entity.ShortUrl;
import com.solvivo.jc.net.JsonParser;
import com.solvivo.jc.photopicker.ui.ImagePagerActivity;
import com.solvivo.app.doufang.utils.ImageLoader2;
import com.solvivo.jc.utils.LogUtils;
import com.solvivo.jc.utils.StringUtils;
import com.solvivo.jc.utils.ToastUtils2;
import com.solvivo.jc.utils.Analytics;
import com.pelmetro.homecloud.view.ListViewInScrollView;
import com.pelmetro.homecloud.view.MyGridView;
import com.solvivo.jc.widget.ResizeLayout;
import com.solvivo.jc.widget.TopPopWindow;
import com.solvivo.jc.widget.XListView;
import com.share.bean.ShareInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * Both XListViews report to this activity, so onRefresh and onLoadMore branch on mode to decide
 * which list and which request they serve.
 */
public class DiaryActivity extends BaseActivity implements
		TopPopWindow.OnPopItemClickListener, XListView.XListViewListener {
	@ViewInject(id = R.id.ll_header_middle)
	private LinearLayout headerMiddleLayout;
	@ViewInject(id = R.id.tv_header_middle)
	private TextView headerMiddleText;
	@ViewInject(id = R.id.iv_header_middle)
	private ImageView headerMiddleIcon;
	@ViewInject(id = R.id.notify_dot)
	private ImageView notifyDot;
	@ViewInject(id = R.id.xlv_signle)
	private XListView singleListView;
	@ViewInject(id = R.id.et)
	private EditText commentEdit;
	@ViewInject(id = R.id.btn_ok)
	private Button okButton;
	@ViewInject(id = R.id.rl_follow)
	private ResizeLayout followLayout;
	@ViewInject(id = R.id.rl_et)
	private RelativeLayout commentLayout;
	@ViewInject(id = R.id.rl_whole_diary)
	private RelativeLayout wholeDiaryLayout;
	@ViewInject(id = R.id.xlv_whole)
	private XListView wholeListView;
	@ViewInject(id = R.id.iv_all_selected)
	private ImageView selectAllIcon;
	/**
	 * Holds the same comments list as this activity, so appending to comments and calling
	 * notifyDataSetChanged is enough to show new rows.
	 */
	private FollowAdapter followAdapter;
	private ImageGridAdapter imageAdapter;
	private String estateName;
	private FollowComment followComment;
	private ShareInfo shareInfo;
	private com.solvivo.share.ShareManager shareHelper;
	private TopPopWindow popWindow;
	/**
	 * Read from the "FollowList" intent extra in initFollowData. onCreate always runs that first
	 * because mode starts as single, so whole-mode rows can also read its pagesource.
	 */
	private FollowList mainFollow;
	private FollowDetail followDetail;
	private ThumbnailAdapter picAdapter;
	private ShortUrl shortUrl;
	private ShareUrl shareUrl;
	private WholeDiaryAdapter wholeAdapter;
	private String orderId;
	/**
	 * Loading dialogs, each created in the onStart of its request and dismissed on success or
	 * failure.
	 */
	private Dialog commentDialog, goodDialog, shareDialog;
	/**
	 * Result codes for a layout resize: CODE_ONE when the layout is back at its first measured
	 * height, CODE_TWO for any other height.
	 */
	private static final int CODE_ONE = 1, CODE_TWO = 2;
	// 模块选择，单条日记或整条日记
	private static final int MODE_SINGLE = 1;
	private static final int MODE_WHOLE = 2;
	/**
	 * Current mode. Only onItemClick changes it, and switchMode applies it to the views.
	 */
	int mode = MODE_SINGLE;
	/**
	 * Comment rows for single mode. The list is cleared only when page 1 is reloaded, and
	 * otherwise grows page by page.
	 */
	private List<FollowComment.FollowCommentItem> comments = new ArrayList<FollowComment.FollowCommentItem>();
	/**
	 * Full image URLs of mainFollow, passed to ImagePagerActivity. picArray holds the same split
	 * values for the header grid.
	 */
	private ArrayList<String> picUrls = new ArrayList<String>();
	private String[] picArray = null;
	private int goodNum = 0;
	/**
	 * commentPage is the next page to request, and it advances only when a page was actually
	 * appended. commentCount is the server total from the last page. pageSize (10) is shared by
	 * both list requests.
	 */
	private int commentCount, commentPage = 1, pageSize = 10;
	/**
	 * subCommentPageSize makes loadFollowComments fetch one page of up to 1000 comments, so an
	 * expanded whole-mode row shows its comments in a single request.
	 */
	private int wholeCount, wholePage = 1, subCommentPage = 1,
			subCommentPageSize = 1000;
	/**
	 * firstPage stays true until a list request succeeds. It decides whether loading shows the
	 * full-page spinner and whether the single header is fully bound.
	 */
	private boolean firstPage = true, allSelected = false,
			wholeRefreshing = false;
	/**
	 * A value of 0 posts a top-level comment. Otherwise it holds the id of the comment being
	 * replied to and is sent as RootID.
	 */
	private int replyRootId = 0;
	// 隐藏底部布局的跟进状态
	private static final int FOLLOW_STATE_ID_A = 130010;
	private static final int FOLLOW_STATE_ID_B = 90030;
	/**
	 * Height of followLayout after its first layout, with the keyboard closed. Resizes are
	 * compared against it to tell when the keyboard has gone.
	 */
	private int layoutHeight;
	/**
	 * When 1, the next successful whole-diary page is appended even if the list already holds the
	 * server count. The success branch resets it to 0.
	 */
	private int needReload = 0;
	/**
	 * First selected entry in list order in whole mode. share() chooses it, and handler case 3
	 * uses its text and first image.
	 */
	private FollowList selectedFollow = null;

	/**
	 * Backing list of WholeDiaryAdapter. Its items also carry UI state: isSelected, isShow and the
	 * loaded wholeCommentList.
	 */
	private List<FollowList> wholeList = new ArrayList<FollowList>();
	/**
	 * Holds one entry naming the mode the user can switch to, and feeds the header TopPopWindow.
	 */
	List<String> popItems = new ArrayList<String>();
	/**
	 * String form of mainFollow.followid, sent as FollowID by the comment requests. It stays null
	 * when the intent has no entry.
	 */
	private String followId = null;

	/**
	 * The order of steps matters: the layout is set, orderid is read, popItems is filled before
	 * initHeader builds the pop window from it, and switchMode starts the initial single mode.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_diary);
		setLeft1("返回");
		orderId = getIntent().getStringExtra("orderid");

		popItems.add("整条日记");
		initHeader();

		switchMode(mode);
	}

	/**
	 * 两个模块的切换
	 * 
	 * @param mode2
	 */
	private void switchMode(int mode2) {
		// Runs on every switch. Setting the same listeners again just replaces them.
		bindListeners();

		if (mode2 == MODE_SINGLE) {
			Analytics.EventTracker.trackPage(LogUtils.eventPrefix + "-" + LogUtils.appVersion + "-单条日记分享");
			// Marks the header as not yet loaded, so the comment request shows the full-page
			// spinner and the header binds in full.
			firstPage = true;
			singleListView.setVisibility(View.VISIBLE);
			commentLayout.setVisibility(View.VISIBLE);
			wholeDiaryLayout.setVisibility(View.GONE);
			headerMiddleText.setText("单条日记");

			initSingleListeners();
			initFollowData();

		} else if (mode2 == MODE_WHOLE) {
			Analytics.EventTracker.trackPage(LogUtils.eventPrefix + "-" + LogUtils.appVersion + "-整条日记分享");
			// Resets paging and selection so the whole list reloads from page 1 with nothing
			// chosen, then shows that list in place of the single view.
			wholePage = 1;
			wholeList.clear();
			allSelected = false;
			firstPage = true;
			selectedFollow = null;
			singleListView.setVisibility(View.GONE);
			commentLayout.setVisibility(View.GONE);
			headerMiddleText.setText("整条日记");
			initWholeListeners();
			initWholeData();
			wholeDiaryLayout.setVisibility(View.VISIBLE);
			selectAllIcon.setImageResource(R.drawable.circle_select_false);
			for (FollowList item : wholeList) {
				item.isSelected = false;
			}

		}
	}

	/**
	 * Makes the middle title clickable to open the mode pop window, shows the right header button
	 * used for sharing, and builds the pop window with its dismiss listener.
	 */
	private void initHeader() {
		headerMiddleLayout.setVisibility(View.VISIBLE);
		headerMiddleText.setVisibility(View.VISIBLE);
		headerMiddleLayout.setClickable(true);
		headerMiddleLayout.setEnabled(true);
		headerMiddleIcon.setVisibility(View.VISIBLE);
		baseLayout.ll_header_right.setVisibility(View.VISIBLE);

		// 分享's icon on the header's right button, the view onClick answers with share()
		setRightDrawable(getResources().getDrawable(R.drawable.btn_share_white));
		popWindow = new TopPopWindow(this, popItems, null);
		setPopDismissListener();
	}

	/**
	 * The header buttons route to onClick, where their ids pick the share action or the pop
	 * window.
	 */
	private void bindListeners() {
		headerMiddleLayout.setOnClickListener(this);
		baseLayout.ll_header_right.setOnClickListener(this);
	}

	/**
	 * 单条日记模块的初始化
	 */
	private void initFollowData() {
		// Re-reads the entry from the intent on each switch to single mode. picUrls is cleared
		// first so the image list does not grow with duplicates.
		mainFollow = (FollowList) getIntent().getSerializableExtra("FollowList");
		estateName = getIntent().getStringExtra("estatename");
		if (mainFollow != null) {
			followId = "" + mainFollow.followid;
			picUrls.clear();
			// pics is a comma-separated list. For example, "a.jpg,b.jpg" gives picArray
			// ["a.jpg","b.jpg"] and the same two entries in picUrls.
			if (!StringUtils.isEmpty(mainFollow.pics)) {
				picArray = mainFollow.pics.split(",");
				for (int i = 0; i < picArray.length; i++) {
					picUrls.add(picArray[i]);
				}
			}
			goodNum = mainFollow.goodnum;
		}

		// A fresh adapter is set on each switch. It shares the comments list, and loadComments
		// fills it from commentPage onward.
		followAdapter = new FollowAdapter(mContext, comments);
		singleListView.setAdapter(followAdapter);
		loadComments();
	}

	/**
	 * Single mode only pages forward: pull-to-refresh is off and load-more calls onLoadMore.
	 */
	private void initSingleListeners() {
		okButton.setOnClickListener(this);
		singleListView.setXListViewListener(this);
		singleListView.setPullRefreshEnable(false);
		singleListView.setPullLoadEnable(true);
		// Runs after layout, so getHeight returns the real height. That height, taken before any
		// keyboard opens, becomes the reference.
		followLayout.post(new Runnable() {
			@Override
			public void run() {
				layoutHeight = followLayout.getHeight();
				LogUtils.debug("打印", "height" + layoutHeight);
			}
		});
		// Turns size changes into handler message 2. For example, with layoutHeight 1600, a resize
		// to 900 sends CODE_TWO and leaves things alone. A later resize back to 1600 sends
		// CODE_ONE, which resets the reply state.
		followLayout.setOnResizeListener(new ResizeLayout.OnResizeListener() {
			@Override
			public void onResize(int w, int h, int oldw, int oldh) {
				// A zero height means the post above has not run yet, so early resizes are
				// ignored.
				if (layoutHeight != 0) {
					int change = layoutHeight != h ? CODE_TWO : CODE_ONE;
					LogUtils.debug("打印", "change" + change);
					LogUtils.debug("打印", "h" + h);
					LogUtils.debug("打印", "oldh" + oldh);
					Message msg = new Message();
					msg.what = 2;
					msg.arg1 = change;
					handler.sendMessage(msg);
				}
			}
		});
	}

	/**
	 * 整条日记模块的初始化
	 */
	private void initWholeData() {
		// The request is issued before the adapter is set. The adapter reads wholeList only when
		// it draws, so results appear once notifyDataSetChanged runs.
		estateName = getIntent().getStringExtra("estatename");
		loadWholeDiary();
		wholeAdapter = new WholeDiaryAdapter(mContext);
		wholeListView.setAdapter(wholeAdapter);
	}

	/**
	 * Whole mode supports pull-to-refresh (which resets to page 1) and load-more, and the
	 * select-all icon routes to onClick.
	 */
	private void initWholeListeners() {
		wholeListView.setXListViewListener(this);
		wholeListView.setPullRefreshEnable(true);
		wholeListView.setPullLoadEnable(true);
		selectAllIcon.setOnClickListener(this);
	}

	// 点击评论输入区域以外时隐藏软键盘
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean flag = false;
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (v != null && isTouchOutside(v, ev)) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
			flag = super.dispatchTouchEvent(ev);
		} else {
			flag = getWindow().superDispatchTouchEvent(ev) ? true
					: onTouchEvent(ev);
		}
		return flag;
	}

	/**
	 * Hit test against commentLayout's position in the window, using strict bounds, so a touch on
	 * the edge counts as outside. For example, with the bar at top 1500 and height 150, a touch at
	 * y 1550 returns false and one at y 1400 returns true. If the layout is null, the result is
	 * false.
	 */
	private boolean isTouchOutside(View view, MotionEvent event) {
		boolean flag = false;
		View layout = commentLayout;
		if (layout != null) {
			int[] leftTop = { 0, 0 };
			layout.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + layout.getHeight();
			int right = left + layout.getWidth();
			if ((event.getX() > left) && (event.getX() < right)
					&& event.getY() > top && event.getY() < bottom) {
				flag = false;
			} else {
				flag = true;
			}
		}
		return flag;
	}

	@Override
	public void onClick(View v) {
		// The base class handles its own header clicks before the ids below are checked.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.ll_header_right:
			if (mode == MODE_SINGLE) {
				Analytics.EventTracker.trackEvent(LogUtils.eventPrefix + "-" + LogUtils.appVersion + "-单条日记",
						"点击", "分享");
			} else if (mode == MODE_WHOLE) {
				Analytics.EventTracker.trackEvent(LogUtils.eventPrefix + "-" + LogUtils.appVersion + "-整条日记",
						"点击", "分享");
			}
			share();
			break;
		case R.id.btn_ok:
			// A comment is sent only when its trimmed text is non-empty and the network is up.
			// commentPage is reset to 1 so the reload after posting replaces the list from the
			// first page.
			if (commentEdit.getText().toString().trim().length() > 0) {
				if (ToastUtils2.isNetworkAvailable(mContext)) {
					Analytics.EventTracker.trackEvent(LogUtils.eventPrefix + "-" + LogUtils.appVersion
							+ "-客户详情", "点击", "评论");
					commentPage = 1;
					submitComment(replyRootId);
				} else {
					ToastUtils2.showToast(mContext, "网络连接失败，请稍后重试");
				}
			} else {
				ToastUtils2.showToast(mContext, "评论内容不可为空");
			}
			break;
		// Toggles select-all and writes the new state into every loaded entry, then redraws so
		// each row's tick matches.
		case R.id.iv_all_selected:
			if (allSelected) {
				allSelected = false;
				selectAllIcon.setImageResource(R.drawable.circle_select_false);
				for (FollowList item : wholeList) {
					item.isSelected = false;
				}
			} else {
				allSelected = true;
				selectAllIcon.setImageResource(R.drawable.circle_select_true);
				for (FollowList item : wholeList) {
					item.isSelected = true;
				}
			}
			wholeAdapter.notifyDataSetChanged();
			break;
		case R.id.ll_header_middle:
			// Opens the mode menu under the title and flips the arrow up. The dismiss listener
			// flips it back down.
			popWindow.showBelow(headerMiddleLayout, 100, 0, 0);
			headerMiddleIcon.setBackgroundResource(R.drawable.arrow_up);
			break;

		default:
			break;
		}
	}

	/**
	 * Builds a fresh ShareInfo and registers a callback that only records which share target was
	 * tapped, labelled by mode. It then requests a share URL, and handler case 3 opens the panel
	 * once the URL arrives.
	 */
	private void share() {
		shareInfo = new ShareInfo();
		shareHelper = com.solvivo.share.ShareManager.getInstance(this);
		shareHelper.setShareCallback(shareHelper.new ShareCallback() {
			@Override
			public void onShareItemClick(int which) {
				super.onShareItemClick(which);
				if (mode == MODE_SINGLE) {
					switch (which) {
					case 100:
						Analytics.EventTracker.trackEvent(LogUtils.eventPrefix + "-" + LogUtils.appVersion
								+ "-单条日记", "点击", "新浪微博");
						break;
					case 101:
						Analytics.EventTracker.trackEvent(LogUtils.eventPrefix + "-" + LogUtils.appVersion
								+ "-单条日记", "点击", "微信好友");
						break;
					case 102:
						Analytics.EventTracker.trackEvent(LogUtils.eventPrefix + "-" + LogUtils.appVersion
								+ "-单条日记", "点击", "朋友圈");
						break;
					case 103:
						Analytics.EventTracker.trackEvent(LogUtils.eventPrefix + "-" + LogUtils.appVersion
								+ "-单条日记", "点击", "复制链接");
						break;
					case 104:
						Analytics.EventTracker.trackEvent(LogUtils.eventPrefix + "-" + LogUtils.appVersion
								+ "-单条日记", "点击", "短信");
						break;
					case 105:
						Analytics.EventTracker.trackEvent(LogUtils.eventPrefix + "-" + LogUtils.appVersion
								+ "-单条日记", "点击", "QQ空间");
						break;
					case 106:
						Analytics.EventTracker.trackEvent(LogUtils.eventPrefix + "-" + LogUtils.appVersion
								+ "-单条日记", "点击", "QQ好友");
						break;
					default:
						break;
					}

				} else if (mode == MODE_WHOLE) {
					switch (which) {
					case 100:
						Analytics.EventTracker.trackEvent(LogUtils.eventPrefix + "-" + LogUtils.appVersion
								+ "-整条日记", "点击", "新浪微博");
						break;
					case 101:
						Analytics.EventTracker.trackEvent(LogUtils.eventPrefix + "-" + LogUtils.appVersion
								+ "-整条日记", "点击", "微信好友");
						break;
					case 102:
						Analytics.EventTracker.trackEvent(LogUtils.eventPrefix + "-" + LogUtils.appVersion
								+ "-整条日记", "点击", "朋友圈");
						break;
					case 103:
						Analytics.EventTracker.trackEvent(LogUtils.eventPrefix + "-" + LogUtils.appVersion
								+ "-整条日记", "点击", "复制链接");
						break;
					case 104:
						Analytics.EventTracker.trackEvent(LogUtils.eventPrefix + "-" + LogUtils.appVersion
								+ "-整条日记", "点击", "短信");
						break;
					case 105:
						Analytics.EventTracker.trackEvent(LogUtils.eventPrefix + "-" + LogUtils.appVersion
								+ "-整条日记", "点击", "QQ空间");
						break;
					case 106:
						Analytics.EventTracker.trackEvent(LogUtils.eventPrefix + "-" + LogUtils.appVersion
								+ "-整条日记", "点击", "QQ好友");
						break;
					default:
						break;
					}
				}
			}
		});
		shareHelper.setAppIds("", "YOUR_WECHAT_APP_ID", "");
		shareInfo.title = "安居汇业主装修日记";
		// Single mode shares mainFollow by its id. Whole mode takes the first selected entry as
		// the text source, and the short-URL request covers every selected id.
		if (mode == MODE_SINGLE) {
			if (mainFollow != null) {
				fetchShareUrl();
			}
		} else if (mode == MODE_WHOLE) {
			selectedFollow = null;
			for (FollowList item : wholeList) {
				if (item.isSelected) {
					selectedFollow = item;
					break;
				}
			}
			// With nothing selected, no request is made, which also keeps selectedIdsString from
			// running on an empty selection.
			if (selectedFollow == null) {
				ToastUtils2.showToast(mContext, "请选择您要分享的日记");
				return;
			} else {
				fetchShortUrl();
			}
		}

	}

	/**
	 * GET GetFollowShareUrl for followId. onStart shows the loading dialog. Message 3 is sent for
	 * any non-null response, and the handler opens the panel only when issuccess is 1. A result
	 * with issuccess 0 shows its error message here instead.
	 */
	private void fetchShareUrl() {
		HashMap<String, String> parameter = new HashMap<String, String>();
		parameter.put("followid", followId);
		mHttpApi.get(paramFactory("v3.9", true, "GetFollowShareUrl", parameter,
				true), new AjaxCallBack() {

			public void onSuccess(Object t) {
				handleResponse((String) t);
			};

			public void onStart() {
				super.onStart();
				shareDialog = ToastUtils2.showLoadingDialog(mContext, "正在生成分享信息");
			};

			// Private helper that onSuccess forwards to. It calls the base onSuccess, parses the
			// ShareUrl, and always dismisses the dialog opened in onStart.
			public void handleResponse(String t) {
				super.onSuccess(t);
				LogUtils.log("diary", "t：" + t);
				if (t != null) {
					shareUrl = JsonParser.parse(t,
							ShareUrl.class);
					if (shareUrl != null && shareUrl.issuccess == 0) {
						ToastUtils2.showToast(mContext,
								shareUrl.errormessage);
					}
					Message msg = Message.obtain();
					msg.what = 3;
					handler.sendMessage(msg);
				}
				shareDialog.dismiss();
			};

			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				ToastUtils2.showToast(mContext, "网络连接异常！");
				shareDialog.dismiss();
			};
		}, Boolean.valueOf(true));
	}

	/**
	 * GET GetShortUrlForFollowList with the comma-joined selected ids and the order id. It follows
	 * the same flow as fetchShareUrl but fills shortUrl, which handler case 3 reads in whole mode.
	 */
	private void fetchShortUrl() {
		HashMap<String, String> parameter = new HashMap<String, String>();
		LogUtils.log("diary", "diary:" + selectedIdsString());
		parameter.put("FollowIDStr", selectedIdsString());
		parameter.put("OrderID", orderId);
		mHttpApi.get(paramFactory("v4.0", true, "GetShortUrlForFollowList",
				parameter, true), new AjaxCallBack() {

			public void onSuccess(Object t) {
				handleResponse((String) t);
			};

			public void onStart() {
				super.onStart();
				shareDialog = ToastUtils2.showLoadingDialog(mContext, "正在生成分享信息");
			};

			public void handleResponse(String t) {
				super.onSuccess(t);
				LogUtils.log("diary", "t：" + t);
				if (t != null) {
					shortUrl = JsonParser.parse(t, ShortUrl.class);
					if (shortUrl != null && shortUrl.issuccess == 0) {
						ToastUtils2.showToast(mContext,
								shortUrl.errormessage);
					}
					Message msg = Message.obtain();
					msg.what = 3;
					handler.sendMessage(msg);
				}
				shareDialog.dismiss();
			};

			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				ToastUtils2.showToast(mContext, "网络连接异常！");
				shareDialog.dismiss();
			};
		}, Boolean.valueOf(true));
	}

	// handler处理
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Sent one second after a successful comment post, to reload comments from page 1.
			case 1:
				loadComments();
				break;
			case 2:
				// On CODE_ONE the keyboard area has closed. A reply draft is discarded and the box
				// goes back to a top-level comment, so the next submission sends RootID 0.
				int i = msg.arg1;
				if (i == CODE_ONE) {
					if (replyRootId != 0) {
						commentEdit.getText().clear();
					}
					commentEdit.setHint("我来说两句");
					replyRootId = 0;
				}
				break;
			case 3:
				// Share text is the estate name, then the state name, ":" and the entry content.
				// For example, "A", "B" and "C" give "AB:C". The image is the first URL in pics,
				// if there is one.
				if (mode == MODE_SINGLE) {
					if (shareUrl != null && shareUrl.issuccess == 1) {
						shareInfo.shareUrl = shareUrl.shareurl;
						shareInfo.content = estateName
								+ mainFollow.followstatename + ":"
								+ mainFollow.content;
						if (!StringUtils.isEmpty(mainFollow.pics)) {
							shareInfo.imageUrl = mainFollow.pics.split(",")[0];
						}
						shareHelper.setShareInfo(shareInfo);
						shareHelper.show(DiaryActivity.this);
					}
				} else if (mode == MODE_WHOLE) {
					if (shortUrl != null && shortUrl.issuccess == 1) {
						shareInfo.shareUrl = shortUrl.shorturl;
						shareInfo.content = estateName
								+ selectedFollow.followstatename + ":"
								+ selectedFollow.content;
						if (!StringUtils.isEmpty(selectedFollow.pics)) {
							shareInfo.imageUrl = selectedFollow.pics
									.split(",")[0];
						}
						shareHelper.setShareInfo(shareInfo);
						shareHelper.show(DiaryActivity.this);
					}
				}

				break;
			}
		};
	};

	/**
	 * Posted 300 ms after a successful comment: it hides the keyboard and clears the sent text.
	 */
	Runnable hideKeyboardRunnable = new Runnable() {
		@Override
		public void run() {
			ToastUtils2.hideSoftInput(mContext, commentEdit);
			commentEdit.getText().clear();
		}
	};

	/**
	 * Joins the ids of the selected entries and drops the trailing comma. For example, selected
	 * ids 12 and 15 build "12,15," and return "12,15". At least one entry must be selected, or the
	 * substring end is -1.
	 */
	private String selectedIdsString() {
		StringBuilder followIDStr = new StringBuilder("");
		for (FollowList item : wholeList) {
			if (item.isSelected) {
				followIDStr.append(item.followid + ",");
			}
		}
		return followIDStr.toString().substring(0, followIDStr.length() - 1);
	}

	/**
	 * GET FollowComment for followId at commentPage. The full-page spinner shows only before the
	 * first success. A page is appended only while fewer than the server count are held. For
	 * example, count 23 loads 10, 10 and 3 across pages 1 to 3. After a new comment, count 24 with
	 * page reset to 1 clears the list and loads the first 10 again.
	 */
	private void loadComments() {
		HashMap<String, String> parameter = new HashMap<String, String>();
		parameter.put("FollowID", followId);
		parameter.put("Page", commentPage + "");
		parameter.put("PageSize", pageSize + "");
		mHttpApi.get(
				paramFactory("v3.7", true, "FollowComment", parameter, true),
				new AjaxCallBack() {
					public void onSuccess(Object t) {
						handleResponse((String) t);
					};

					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						// Marks load-more as failed and shows a retry view that requests the same
						// page again.
						singleListView.setLoadMoreFailed();
						loadFailure(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								loadComments();
							}
						});
					};

					public void onStart() {
						super.onStart();
						if (firstPage) {
							loadStart();
						}
					};

					public void handleResponse(String t) {
						super.onSuccess(t);
						loadSuccess();
						if (t != null) {
							followComment = JsonParser.parse(t,
									FollowComment.class);
							if (followComment != null) {
								if (followComment.issuccess == 1) {
									firstPage = false;
									commentCount = followComment.count;
									if (comments.size() < commentCount) {
										// Only page 1 replaces the list. Later pages are appended,
										// so rows stay in server order.
										if (commentPage == 1) {
											comments.clear();
										}
										comments.addAll(followComment.followcommentlist);
										followAdapter.notifyDataSetChanged();
										commentPage++;
									}
								} else {
									ToastUtils2.showToast(mContext,
											followComment.errormessage);
								}
							}
							// The list's loading indicators stop only when a response body
							// arrived.
							stopSingleLoading();
						}
					};
				}, Boolean.valueOf(true));
	}

	/**
	 * GET FollowDetail for the order at wholePage. The full-page spinner shows while the list is
	 * empty. A page is appended while the list is short of the count, when needReload is 1, or on
	 * page 1, which clears the list first.
	 */
	private void loadWholeDiary() {
		HashMap<String, String> parameter = new HashMap<String, String>();
		parameter.put("orderid", orderId);
		LogUtils.log("detail", orderId);
		parameter.put("Page", wholePage + "");
		parameter.put("PageSize", pageSize + "");
		mHttpApi.get(
				paramFactory("v3.7", true, "FollowDetail", parameter, true),
				new AjaxCallBack() {
					public void onSuccess(Object t) {
						handleResponse((String) t);
					};

					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						// Before any success, the failure shows a full-page retry. After that,
						// only the load-more footer fails and a toast is shown.
						if (firstPage) {
							loadFailure(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									loadWholeDiary();
								}
							});
						} else {
							wholeListView.setLoadMoreFailed();
							ToastUtils2.showToast(mContext, "网络连接异常！");
						}
					};

					public void onStart() {
						super.onStart();
						if (wholeList.size() == 0) {
							loadStart();
						}
					};

					public void handleResponse(String t) {
						super.onSuccess(t);
						loadSuccess();
						followDetail = JsonParser.parse(t, FollowDetail.class);
						if (followDetail != null) {
							if (followDetail.issuccess == 1) {
								firstPage = false;
								wholeCount = followDetail.count;
								if (wholeList.size() < wholeCount
										|| needReload == 1 || wholePage == 1) {
									needReload = 0;
									if (wholePage == 1) {
										wholeList.clear();
									}
									wholeList.addAll(followDetail.followlist);
									wholePage++;
								}
								// After a pull-to-refresh, every entry is collapsed and unselected
								// and its loaded comments are dropped. Select-all is cleared too,
								// so later load-more pages keep their own selection.
								if (wholeRefreshing) {
									wholeRefreshing = false;
									for (FollowList item : wholeList) {
										item.isSelected = false;
										item.isShow = false;
										item.wholeCommentList.clear();
									}
									if (allSelected) {
										allSelected = false;
										selectAllIcon
												.setImageResource(R.drawable.circle_select_false);
									}
								}

								wholeAdapter.notifyDataSetChanged();
							} else {
								ToastUtils2.showToast(mContext,
										followDetail.errormessage);
							}
						}
						// Stops the refresh and load-more indicators whatever the parse result.
						stopWholeLoading();
					};
				}, Boolean.valueOf(true));
	}

	/**
	 * POST AddFollowComment with the sender's name and identity from the logged-in user, the
	 * trimmed text, followId, and rootid (0 for a top-level comment, otherwise the comment being
	 * replied to). On success it schedules a reload after 1000 ms and hides the keyboard after 300
	 * ms.
	 */
	private void submitComment(final int rootid) {
		HashMap<String, String> parameter = new HashMap<String, String>();
		parameter.put("SendSolvivoName", mApp.getUserInfo2().soufunname);
		parameter.put("SendIdentityName", mApp.getUserInfo2().ebs_type);
		parameter.put("Content", commentEdit.getText().toString().trim());
		parameter.put("FollowID", followId);
		parameter.put("RootID", rootid + "");
		mHttpApi.post(
				paramFactory("v3.7", false, "AddFollowComment", parameter, true),
				new AjaxCallBack() {
					public void onSuccess(Object t) {
						handleResponse((String) t);
					};

					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						ToastUtils2.showToast(mContext, "评论失败，请重试！");
						if (commentDialog != null) {
							commentDialog.dismiss();
						}
					};

					public void onStart() {
						super.onStart();
						commentDialog = ToastUtils2.showLoadingDialog(mContext, "正在提交...");
					};

					public void handleResponse(String t) {
						super.onSuccess(t);
						if (commentDialog != null) {
							commentDialog.dismiss();
						}
						if (t != null) {
							RequestResult rr = JsonParser.parse(t,
									RequestResult.class);
							if (rr != null) {
								// The result's issuccess is compared as the string "1" here, while
								// the other parsed results use an int.
								if ("1".equals(rr.issuccess)) {
									handler.sendEmptyMessageDelayed(1, 1000);
									ToastUtils2.showToast(mContext, "评论成功");
									handler.postDelayed(hideKeyboardRunnable,
											300);
								} else {
									ToastUtils2.showToast(mContext, rr.errormessage);
								}
							}
						}
					};
				}, Boolean.valueOf(true));
	}

	private void stopSingleLoading() {
		singleListView.stopRefresh();
		singleListView.stopLoadMore();
	}

	private void stopWholeLoading() {
		wholeListView.stopRefresh();
		wholeListView.stopLoadMore();
	}

	/**
	 * Only whole mode can pull to refresh, because single mode turns it off. The flag makes the
	 * success handler reset per-item state.
	 */
	@Override
	public void onRefresh() {
		if (mode == MODE_WHOLE) {
			if (ToastUtils2.isNetworkAvailable(mContext)) {
				wholeRefreshing = true;
				wholePage = 1;
				loadWholeDiary();
			} else {
				wholeListView.stopRefresh();
				ToastUtils2.showToast(mContext, "网络连接异常！");
			}
		}
	}

	/**
	 * Loads the next page only while fewer items are held than the server count. Otherwise it
	 * stops the footer, and shows the all-loaded toast only when the count is non-zero.
	 */
	@Override
	public void onLoadMore() {
		if (mode == MODE_SINGLE) {
			if (ToastUtils2.isNetworkAvailable(mContext)) {
				if (comments.size() < commentCount) {
					loadComments();
				} else {
					singleListView.stopLoadMore();
					if (commentCount != 0) {
						ToastUtils2.showToast(mContext, "已加载完", Toast.LENGTH_SHORT);
					}
				}
			} else {
				singleListView.setLoadMoreFailed();
				ToastUtils2.showToast(mContext, "网络连接异常！");
			}
		} else if (mode == MODE_WHOLE) {
			if (ToastUtils2.isNetworkAvailable(mContext)) {
				if (wholeList.size() < wholeCount) {
					loadWholeDiary();
					// Newly appended entries arrive unselected, so the select-all state and icon
					// are cleared when another page is requested.
					allSelected = false;
					selectAllIcon.setImageResource(R.drawable.circle_select_false);
				} else {
					wholeListView.stopLoadMore();
					if (wholeCount != 0) {
						ToastUtils2.showToast(mContext, "已加载完", Toast.LENGTH_SHORT);
					}
				}
			} else {
				wholeListView.setLoadMoreFailed();
				ToastUtils2.showToast(mContext, "网络连接异常！");
			}
		}
	}

	/**
	 * 单条日记模块的适配器
	 */
	private class FollowAdapter extends BaseAdapter {
		final int headType = 0;
		final int itemType = 1;
		List<FollowComment.FollowCommentItem> comments = new ArrayList<FollowComment.FollowCommentItem>();
		private Context context;
		private LayoutInflater inflater;
		/**
		 * The most recently bound holders. zanHandler reads headHolder to refresh the like count
		 * and icon in place.
		 */
		HeadHolder headHolder = null;
		ItemHolder itemHolder = null;

		public FollowAdapter(Context context,
				List<FollowComment.FollowCommentItem> values) {
			this.context = context;
			this.comments = values;
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// The extra row is the header, so an empty comment list still shows one row.
			return comments.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			return position == 0 ? null : comments.get(position - 1);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getItemViewType(int position) {
			return position == 0 ? headType : itemType;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		/**
		 * Inflates and tags a holder for a new view, or reuses the tagged holder, and then binds
		 * according to the row type.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int type = getItemViewType(position);
			if (convertView == null) {
				inflater = LayoutInflater.from(context);
				switch (type) {
				case headType:
					convertView = inflater.inflate(
							R.layout.customerdetails_follow_head, parent, false);
					headHolder = new HeadHolder();
					headHolder.name = (TextView) convertView
							.findViewById(R.id.tv_name);
					headHolder.type = (TextView) convertView
							.findViewById(R.id.tv_type);
					headHolder.time = (TextView) convertView
							.findViewById(R.id.tv_time);
					headHolder.content = (TextView) convertView
							.findViewById(R.id.tv_content);
					headHolder.logo = (ImageView) convertView
							.findViewById(R.id.riv_logo);
					headHolder.node = (TextView) convertView
							.findViewById(R.id.tv_node);
					headHolder.count = (TextView) convertView
							.findViewById(R.id.tv_count);
					headHolder.zanCount = (TextView) convertView
							.findViewById(R.id.tv_zancount);
					headHolder.gridView = (MyGridView) convertView
							.findViewById(R.id.gv);
					// 底部布局
					headHolder.bottomLayout = (LinearLayout) convertView
							.findViewById(R.id.ll_bottom);
					headHolder.zanIcon = (ImageView) convertView
							.findViewById(R.id.iv_zan);
					headHolder.zanLayout = (LinearLayout) convertView
							.findViewById(R.id.ll_zan);
					headHolder.msgLayout = (LinearLayout) convertView
							.findViewById(R.id.ll_msg);
					headHolder.msgCount = (TextView) convertView
							.findViewById(R.id.tv_msgcount);
					headHolder.shareLayout = (LinearLayout) convertView
							.findViewById(R.id.ll_share);

					convertView.setTag(headHolder);
					break;
				case itemType:
					convertView = inflater.inflate(
							R.layout.customerdetails_follow_item, parent, false);
					itemHolder = new ItemHolder();
					itemHolder.itemLayout = (LinearLayout) convertView
							.findViewById(R.id.ll_item);
					itemHolder.name = (TextView) convertView
							.findViewById(R.id.tv_name);
					itemHolder.type = (TextView) convertView
							.findViewById(R.id.tv_type);
					itemHolder.time = (TextView) convertView
							.findViewById(R.id.tv_time);
					itemHolder.content = (TextView) convertView
							.findViewById(R.id.tv_content);
					itemHolder.logo = (ImageView) convertView
							.findViewById(R.id.riv_logo);
					convertView.setTag(itemHolder);
				}
			} else {
				switch (type) {
				case headType:
					headHolder = (HeadHolder) convertView.getTag();
					break;

				case itemType:
					itemHolder = (ItemHolder) convertView.getTag();
					break;
				}
			}
			switch (type) {
			case headType:
				if (mainFollow != null) {
					// The header is fully bound only before the first successful comment page.
					// After that, only the counts are rewritten, using the latest server total in
					// followComment.count, so a posted comment shows up in them.
					if (firstPage) {
						if (!StringUtils.isEmpty(mainFollow.operlogourl)) {
							ImageLoader2.getInstance().displayImage(mContext,
									mainFollow.operlogourl, headHolder.logo);
						} else {
							// Without an operator logo, the avatar URL is built from the logged-in
							// user's id.
							String url = System.getProperty("solvivo.server", "http://img.example") + "/getavatar.aspx?userid="
									+ mApp.getUserInfo2().soufunid + "&type=small";
							ImageLoader2.getInstance().displayImage(mContext, url, headHolder.logo);
						}
						headHolder.logo.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Analytics.EventTracker.trackEvent(LogUtils.eventPrefix + "-"
										+ LogUtils.appVersion + "-单条日记", "点击", "头像IM");
								// An identity id of 0 gets a not-a-service-member toast. Otherwise
								// OthersActivity opens with the operator's name and id.
								if (mainFollow.operidentityid == 0) {
									ToastUtils2.showToast(mContext, "您查看的人员是非服务人员");
								} else {
									Intent intent = new Intent(DiaryActivity.this,
											OthersActivity.class);
									intent.putExtra("solvivoName",
											mainFollow.opername);
									intent.putExtra("solvivoId",
											mainFollow.operid + "");
									LogUtils.log("DiaryActivity", mainFollow.opername
											+ "-" + mainFollow.operid);
									startActivity(intent);
								}
							}
						});
						// 处理跟进人的身份和姓名
						if (!StringUtils.isEmpty(mainFollow.operrealname)
								&& mainFollow.operrealname.equals("系统分派")) {
							headHolder.type.setVisibility(View.GONE);
							headHolder.name.setText(mainFollow.operrealname);
						} else {
							// An identity name is shown as a "identity：" prefix, with the real
							// name preferred over the login name. When both names are empty, the
							// placeholder name is used.
							if (!StringUtils.isEmpty(mainFollow.operidentityname)) {
								headHolder.type.setVisibility(View.VISIBLE);
								headHolder.type.setText(mainFollow.operidentityname + "：");
								headHolder.name.setText(!StringUtils
										.isEmpty(mainFollow.operrealname) ? mainFollow.operrealname
										: mainFollow.opername);
							} else if (StringUtils.isEmpty(mainFollow.operrealname)
									&& StringUtils.isEmpty(mainFollow.opername)) {
								headHolder.type.setVisibility(View.GONE);
								headHolder.name.setText("无名氏");
							} else {
								headHolder.type.setVisibility(View.GONE);
								headHolder.name.setText(!StringUtils
										.isEmpty(mainFollow.operrealname) ? mainFollow.operrealname
										: mainFollow.opername);
							}
						}
						headHolder.node.setText(mainFollow.followstatename);
						if (mainFollow.isred == 1) {
							headHolder.node.setBackgroundResource(R.drawable.state_true);
						} else if (mainFollow.isred == 0) {
							headHolder.node
									.setBackgroundResource(R.drawable.state_false);
						}
						if (mainFollow.ishasgood == 0) {
							headHolder.zanIcon
									.setBackgroundResource(R.drawable.zan_unpressed);
						} else if (mainFollow.ishasgood == 1) {
							headHolder.zanIcon
									.setBackgroundResource(R.drawable.zan_pressed);
						}
						headHolder.time.setText(mainFollow.createtime);
						// "|" in content stands for a line break. For example, "a|b" is shown on
						// two lines.
						headHolder.content.setText(mainFollow.content.replace(
								"|", "\n"));
						headHolder.zanCount.setText(goodNum + "");
						// The grid uses picArray, which initFollowData split from the same pics as
						// picUrls, so grid positions match pager indexes.
						if (picUrls != null && picUrls.size() > 0) {
							headHolder.gridView.setVisibility(View.VISIBLE);
							imageAdapter = new ImageGridAdapter(
									DiaryActivity.this, picArray);

							headHolder.gridView.setAdapter(imageAdapter);
						} else {
							headHolder.gridView.setVisibility(View.GONE);
						}
						headHolder.count.setText(mainFollow.commentnum + "条");
						headHolder.msgCount.setText(mainFollow.commentnum + "");
					} else {

						headHolder.count.setText(followComment.count + "条");
						headHolder.msgCount.setText(followComment.count + "");
					}
					// 跟进状态为指定值时不显示底部布局
					if (mainFollow.followstateid == FOLLOW_STATE_ID_A
							&& mainFollow.pagesource == 12
							|| mainFollow.followstateid == FOLLOW_STATE_ID_B) {
						headHolder.bottomLayout.setVisibility(View.INVISIBLE);
					} else {
						headHolder.bottomLayout.setVisibility(View.VISIBLE);
					}
					headHolder.zanLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Analytics.EventTracker.trackEvent(LogUtils.eventPrefix + "-" + LogUtils.appVersion
									+ "-客户详情", "点击", "点赞/取消赞");
							// Sends 1 to like when not yet liked and 0 to unlike. putGood then
							// trusts the goodtype the server returns.
							putGood(mainFollow.followid,
									mainFollow.ishasgood == 0 ? 1 : 0);
						}
					});
					headHolder.msgLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Opens the comment box for a top-level comment, dropping any reply
							// target.
							commentLayout.setVisibility(View.VISIBLE);
							commentEdit.setFocusable(true);
							commentEdit.setFocusableInTouchMode(true);
							commentEdit.setEnabled(true);
							commentEdit.setCursorVisible(true);
							commentEdit.requestFocus();
							ToastUtils2.showSoftInput(mContext, commentEdit);
							commentEdit.setHint("我来说两句");
							replyRootId = 0;
						}
					});

				}

				break;
			case itemType:
				FollowComment.FollowCommentItem detail = comments
						.get(position - 1);
				if (detail != null) {
					// With no commentperson the name is identity plus name. Otherwise it reads "X
					// 回复 Y", using the replied person's identity. The real name is preferred over
					// the login name.
					if (StringUtils.isEmpty(detail.commentperson)) {
						itemHolder.name.setText(!StringUtils
								.isEmpty(detail.senduserrealname) ? detail.SendUseridentityname
								+ detail.senduserrealname
								: detail.SendUseridentityname
										+ detail.sendusersoufunname);
					} else {
						itemHolder.name
								.setText(!StringUtils
										.isEmpty(detail.senduserrealname) ? detail.SendUseridentityname
										+ detail.senduserrealname
										+ " 回复 "
										+ detail.rootsenduseridentityname
										+ detail.commentperson
										: detail.SendUseridentityname
												+ detail.sendusersoufunname
												+ " 回复 "
												+ detail.rootsenduseridentityname
												+ detail.commentperson);
					}
					itemHolder.time.setText(detail.createtime);
					itemHolder.content.setText(detail.content);
					if (!StringUtils.isEmpty(detail.senduserlogourl)) {
						ImageLoader2.getInstance().displayImage(mContext, detail.senduserlogourl,
								itemHolder.logo);
					} else {
						String url = System.getProperty("solvivo.server", "http://img.example") + "/getavatar.aspx?userid="
								+ mApp.getUserInfo2().soufunid + "&type=small";
						ImageLoader2.getInstance().displayImage(mContext, url, itemHolder.logo);
					}
					itemHolder.logo.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Analytics.EventTracker.trackEvent(LogUtils.eventPrefix + "-" + LogUtils.appVersion
									+ "-单条日记", "点击", "头像IM");
							// Senders whose identity name contains "业主" get the
							// not-a-service-member toast instead of a profile.
							if (detail.SendUseridentityname.contains("业主")) {
								ToastUtils2.showToast(mContext, "您查看的人员是非服务人员");
							} else {
								Intent intent = new Intent(mContext,
										OthersActivity.class);
								intent.putExtra("solvivoId",
										detail.sendusersoufunid + "");
								intent.putExtra("solvivoName", detail.soufunname);
								LogUtils.log("DiaryActivity", detail.sendusersoufunid + "-" + detail.soufunname);
								startActivity(intent);
							}

						}
					});
					// Tapping a comment starts a reply to it. The draft is cleared, the hint names
					// the sender, and replyRootId becomes that comment's id, which submitComment
					// then sends as RootID.
					itemHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							commentLayout.setVisibility(View.VISIBLE);
							commentEdit.setFocusable(true);
							commentEdit.setEnabled(true);
							commentEdit.setClickable(true);
							commentEdit.setCursorVisible(true);
							commentEdit.setFocusableInTouchMode(true);
							commentEdit.requestFocus();
							commentEdit.getText().clear();
							commentEdit
									.setHint("回复"
											+ (!StringUtils.isEmpty(detail.senduserrealname) ? detail.SendUseridentityname
													+ detail.senduserrealname
													: detail.SendUseridentityname
															+ detail.sendusersoufunname)
											+ "：");
							ToastUtils2.showSoftInput(mContext, commentEdit);
							replyRootId = detail.id;
						}
					});
				}
				break;
			}
			// Hides the share entry in the header row on every bind, using the last bound header
			// holder.
			if (headHolder.shareLayout != null) {
				headHolder.shareLayout.setVisibility(View.GONE);
			}
			return convertView;
		}

		/**
		 * GET PutGood with the operator name, the follow id, GoodType (1 like, 0 unlike) and
		 * DataType "0". On success, mainFollow's flag and count follow the returned goodtype. For
		 * example, goodnum 5 and a like give 6. The header is then refreshed through zanHandler.
		 */
		private void putGood(final int followid, final int ishasgood) {
			HashMap<String, String> parameter = new HashMap<String, String>();
			parameter.put("OperSolvivoName", mApp.getUserInfo2().soufunname);
			parameter.put("FollowID", followid + "");
			parameter.put("GoodType", ishasgood + "");
			parameter.put("DataType", "0");
			mHttpApi.get(
					paramFactory("v3.7", true, "PutGood", parameter, true),
					new AjaxCallBack() {

						public void onSuccess(Object t) {
							handleResponse((String) t);
						}

						public void handleResponse(String t) {
							super.onSuccess(t);
							if (goodDialog != null) {
								goodDialog.dismiss();
							}
							RequestResult rr = JsonParser.parse(t,
									RequestResult.class);
							if (rr != null) {
								if ("1".equals(rr.issuccess)) {
									if (rr.goodtype == 0) {
										mainFollow.ishasgood = 0;
										mainFollow.goodnum = mainFollow.goodnum - 1;
									} else if (rr.goodtype == 1) {
										mainFollow.ishasgood = 1;
										mainFollow.goodnum = mainFollow.goodnum + 1;
									}
									goodNum = mainFollow.goodnum;
									zanHandler.sendEmptyMessage(0);
								} else {
									ToastUtils2.showToast(mContext, rr.errormessage);
								}
							}
						};

						public void onStart() {
							super.onStart();
							goodDialog = ToastUtils2.showLoadingDialog(mContext, "正在加载...");
						};

						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							if (goodDialog != null) {
								goodDialog.dismiss();
								ToastUtils2.showToast(mContext, "点赞失败");
							}
						};
					}, Boolean.valueOf(true));
		}

		/**
		 * Updates only the header's like count and icon from mainFollow, without rebinding the
		 * list.
		 */
		private Handler zanHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				if (mainFollow.ishasgood == 0) {
					headHolder.zanCount.setText("" + goodNum);
					headHolder.zanIcon
							.setBackgroundResource(R.drawable.zan_unpressed);
				} else if (mainFollow.ishasgood == 1) {
					headHolder.zanCount.setText("" + goodNum);
					headHolder.zanIcon
							.setBackgroundResource(R.drawable.zan_pressed);
				}
			};
		};

		public class HeadHolder {
			ImageView logo;
			TextView name;
			TextView type;
			TextView time;
			TextView content;
			TextView node;
			TextView count;
			MyGridView gridView;
			ImageView zanIcon;
			TextView zanCount;
			LinearLayout zanLayout;
			LinearLayout msgLayout;
			TextView msgCount;
			LinearLayout shareLayout;
			LinearLayout bottomLayout;
		}

		public class ItemHolder {
			ImageView logo;
			TextView name;
			TextView type;
			TextView time;
			TextView content;
			LinearLayout itemLayout;
		}

	}

	// 图片适配器
	public class ImageGridAdapter extends BaseAdapter {
		String[] values = null;
		private LayoutInflater inflater;

		public ImageGridAdapter(Context context, String[] values) {
			this.values = values;
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {

			// Built only when picUrls is non-empty, so values is the non-null picArray.
			return values.length;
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
			ImageHolder holder = null;
			if (convertView == null) {
				holder = new ImageHolder();
				convertView = inflater.inflate(R.layout.img_item, null);
				holder.image = (ImageView) convertView.findViewById(R.id.gv_img);
				// Three square cells per row, sized (screen width − 40dp) / 3 with integer
				// division. For example, a 1080 px screen at 3x density gives (1080 − 120) / 3 =
				// 320 px. The size is set again on reused views.
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						(mApp.screenWidth - ToastUtils2.dpToPx(mContext, 40.0F)) / 3,
						(mApp.screenWidth - ToastUtils2.dpToPx(mContext, 40.0F)) / 3);
				holder.image.setLayoutParams(params);
				convertView.setTag(holder);
			} else {
				holder = (ImageHolder) convertView.getTag();
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						(mApp.screenWidth - ToastUtils2.dpToPx(mContext, 40.0F)) / 3,
						(mApp.screenWidth - ToastUtils2.dpToPx(mContext, 40.0F)) / 3);
				holder.image.setLayoutParams(params);
			}
			String str = values[position];
			if (!StringUtils.isEmpty(str)) {
				// Loads a 100×100 resized version. The pager gets the full URLs.
				ImageLoader2.getInstance().displayImage(mContext, StringUtils.getResizedImageUrl(str, 100, 100, true),
						holder.image);
				holder.image.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(DiaryActivity.this,
								ImagePagerActivity.class);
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

	/**
	 * 整条日记模块的适配器
	 */

	private class WholeDiaryAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private Dialog loadingDialog;
		private WholeDiaryHolder currentHolder;
		private FollowList currentFollow;
		/**
		 * Scratch variable used while checking whether any entry is still unselected.
		 */
		FollowList clickedFollow = null;

		@Override
		public Object getItem(int position) {
			return getFollowAt(position);
		}

		public WholeDiaryAdapter(Context context) {
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {

			return wholeList.size();
		}

		public FollowList getFollowAt(int position) {
			return wholeList.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			WholeDiaryHolder holder;
			FollowList detail;
			if (convertView == null) {
				holder = new WholeDiaryHolder();
				convertView = inflater.inflate(R.layout.whole_diary_item, parent,
						false);
				holder.selectedIcon = (ImageView) convertView
						.findViewById(R.id.iv_selected);
				holder.name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.sf = (TextView) convertView.findViewById(R.id.tv_sf);
				holder.state = (TextView) convertView.findViewById(R.id.tv_state);
				holder.time = (TextView) convertView.findViewById(R.id.tv_time);

				holder.bottomLayout = (RelativeLayout) convertView
						.findViewById(R.id.rl_bottom);

				holder.zanCount = (TextView) convertView
						.findViewById(R.id.tv_zancount);
				holder.content = (TextView) convertView
						.findViewById(R.id.tv_content);

				holder.msgCount = (TextView) convertView
						.findViewById(R.id.tv_msgcount);
				holder.itemLayout = (LinearLayout) convertView
						.findViewById(R.id.ll_item);
				holder.zanLayout = (LinearLayout) convertView
						.findViewById(R.id.ll_zan);
				holder.commentLayout = (LinearLayout) convertView
						.findViewById(R.id.ll_comment);

				holder.zanIcon = (ImageView) convertView.findViewById(R.id.iv_zan);
				holder.msgIcon = (ImageView) convertView.findViewById(R.id.iv_msg);

				holder.selectedIcon = (ImageView) convertView
						.findViewById(R.id.iv_selected);
				holder.gridView = (MyGridView) convertView.findViewById(R.id.gv);

				holder.siteText = (TextView) convertView.findViewById(R.id.tv_site);
				holder.siteIcon = (ImageView) convertView.findViewById(R.id.iv_site);
				// 点击拉单条日记的时候的listView
				holder.commentList = (ListViewInScrollView) convertView
						.findViewById(R.id.lv_whole_diary);
				// Makes the thumbnail grid inert, so taps and focus in that area do not go to the
				// grid.
				holder.gridView.setFocusable(false);
				holder.gridView.setPressed(false);
				holder.gridView.setEnabled(false);
				holder.gridView.setClickable(false);

				convertView.setTag(holder);
			} else {
				holder = (WholeDiaryHolder) convertView.getTag();
			}
			detail = getFollowAt(position);
			holder.sf.setText(detail.operidentityname);
			holder.name.setText((!StringUtils.isEmpty(detail.operrealname)) ? detail.operrealname
					: detail.opername);
			holder.state.setText(detail.followstatename);
			if (1 == detail.isred) {
				holder.state.setBackgroundResource(R.drawable.state_true);
			} else {
				holder.state.setBackgroundResource(R.drawable.state_false);
			}

			// Drops the first two and last three characters of createtime. For example,
			// "abcdefghij" shows "cdefg". The string must be at least 5 characters long.
			holder.time.setText(detail.createtime.substring(2,
					detail.createtime.length() - 3));
			holder.content.setText(detail.content.replace("|", "\n"));
			holder.zanCount.setText("" + detail.goodnum);
			holder.msgCount.setText("" + detail.commentnum);
			// The site icon shows only when a position text exists.
			if (!StringUtils.isEmpty(detail.postion)) {
				holder.siteIcon.setVisibility(View.VISIBLE);
				holder.siteText.setText(detail.postion);
			} else {
				holder.siteIcon.setVisibility(View.GONE);
				holder.siteText.setText(detail.postion);
			}
			if (detail.ishasgood == 0) {
				holder.zanIcon.setBackgroundResource(R.drawable.zan_unpressed);
			} else if (detail.ishasgood == 1) {
				holder.zanIcon.setBackgroundResource(R.drawable.zan_pressed);
			}

			// Each bind builds a ThumbnailAdapter over this entry's pics, which shows at most four
			// cells.
			if (!StringUtils.isEmpty(detail.pics)) {
				holder.gridView.setVisibility(View.VISIBLE);
				picAdapter = new ThumbnailAdapter(DiaryActivity.this,
						detail.pics.split(","));
				holder.gridView.setAdapter(picAdapter);
			} else {
				holder.gridView.setVisibility(View.GONE);
			}
			if (detail.isSelected) {
				holder.selectedIcon
						.setImageResource(R.drawable.circle_select_true);
			} else {
				holder.selectedIcon
						.setImageResource(R.drawable.circle_select_false);
			}
			// 跟进状态为指定值时不显示底部布局
			if (detail.followstateid == FOLLOW_STATE_ID_A
					&& mainFollow.pagesource == 12
					|| detail.followstateid == FOLLOW_STATE_ID_B) {
				holder.bottomLayout.setVisibility(View.INVISIBLE);
			} else {
				holder.bottomLayout.setVisibility(View.VISIBLE);
			}
			// Captured so the click handlers update this row's views directly, without a
			// notifyDataSetChanged.
			final WholeDiaryHolder holderRef = holder;
			// Toggles this entry. Deselecting also clears select-all. Then any unselected entry is
			// searched for, and when none remains select-all turns on. For example, with 3 entries
			// and 2 selected, tapping the third turns select-all on.
			holder.itemLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					clickedFollow = null;
					if (detail.isSelected) {
						detail.isSelected = false;
						allSelected = false;
						selectAllIcon.setImageResource(R.drawable.circle_select_false);
						holderRef.selectedIcon
								.setImageResource(R.drawable.circle_select_false);
					} else {
						detail.isSelected = true;
						holderRef.selectedIcon
								.setImageResource(R.drawable.circle_select_true);
					}
					for (FollowList item : wholeList) {
						if (!item.isSelected) {
							clickedFollow = item;
							break;
						}
					}
					if (clickedFollow == null) {
						allSelected = true;
						selectAllIcon.setImageResource(R.drawable.circle_select_true);
					}
					clickedFollow = null;
				}
			});
			// 获取点击之后的整条日记下的listView
			CommentAdapter adapter = new CommentAdapter(detail);
			holder.commentList.setAdapter(adapter);
			holder.commentList.setItemsCanFocus(false);
			if (detail.isShow) {
				holder.commentList.setVisibility(View.VISIBLE);
			} else {
				holder.commentList.setVisibility(View.GONE);
			}
			// Acts only when the entry has comments. It collapses an open list, shows comments
			// that are already loaded, or else fetches them and records this row for
			// commentHandler.
			holder.commentLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (detail.commentnum != 0) {
						currentHolder = holderRef;
						currentFollow = detail;
						if (detail.isShow) {
							detail.isShow = false;
							holderRef.commentList.setVisibility(View.GONE);
						} else {
							if (holderRef.commentList.getAdapter().getCount() > 0) {
								holderRef.commentList.setVisibility(View.VISIBLE);
								detail.isShow = true;
							} else {
								loadFollowComments(detail.followid);
							}
						}
					}
				}
			});
			return convertView;
		}

		private class WholeDiaryHolder {
			TextView state;
			TextView sf;
			TextView name;
			TextView time;
			TextView zanCount;
			TextView msgCount;
			TextView content;
			LinearLayout itemLayout;
			// 底部赞布局
			LinearLayout zanLayout;
			// 底部评论布局
			LinearLayout commentLayout;
			RelativeLayout bottomLayout;
			// 底部赞图标
			ImageView zanIcon;
			// 底部评论图标
			ImageView msgIcon;
			// 位置图片
			ImageView siteIcon;
			// 选择的图片
			ImageView selectedIcon;
			// 位置
			TextView siteText;
			MyGridView gridView;
			ListViewInScrollView commentList;
		}

		/**
		 * 点击某条日记拉评论的adapter
		 */

		private class CommentAdapter extends BaseAdapter {
			private FollowList followItem;

			@Override
			public Object getItem(int position) {
				return getCommentItem(position);
			}

			public CommentAdapter(FollowList fl) {
				this.followItem = fl;
			}

			@Override
			public int getCount() {
				return followItem.wholeCommentList.size();
			}

			public FollowComment.FollowCommentItem getCommentItem(int position) {
				return followItem.wholeCommentList.get(position);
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
					convertView = inflater
							.inflate(R.layout.wholediary_comment_item, null);
					commentHolder.nameText = (TextView) convertView
							.findViewById(R.id.tv_whole_comment_name);
					convertView.setTag(commentHolder);
				} else {
					commentHolder = (CommentHolder) convertView.getTag();
				}
				FollowComment.FollowCommentItem detail = followItem.wholeCommentList
						.get(position);
				if (detail != null) {
					// Same naming as single mode: "X 回复 Y" when commentperson is set, and the real
					// name is preferred over the login name.
					if (StringUtils.isEmpty(detail.commentperson)) {
						commentHolder.nameText.setText((!StringUtils
								.isEmpty(detail.senduserrealname) ? detail.SendUseridentityname
								+ detail.senduserrealname
								: detail.SendUseridentityname
										+ detail.sendusersoufunname)
								+ " :  "
								+ detail.content);
					} else {
						commentHolder.nameText.setText((!StringUtils
								.isEmpty(detail.senduserrealname) ? detail.SendUseridentityname
								+ detail.senduserrealname
								+ " 回复 "
								+ detail.rootsenduseridentityname
								+ detail.commentperson
								: detail.SendUseridentityname
										+ detail.sendusersoufunname
										+ " 回复 "
										+ detail.rootsenduseridentityname
										+ detail.commentperson)
								+ " :  "
								+ detail.content);
					}
				}
				return convertView;
			}

			private class CommentHolder {
				TextView nameText;
			}
		}

		/**
		 * 点击某条日记拉评论数据的方法
		 * 
		 * @param followid
		 */

		private void loadFollowComments(int followid) {
			HashMap<String, String> parameter = new HashMap<String, String>();
			parameter.put("FollowID", "" + followid);
			parameter.put("Page", "" + subCommentPage);
			parameter.put("PageSize", "" + subCommentPageSize);
			mHttpApi.get(
					paramFactory("v3.7", true, "FollowComment", parameter, true),
					new AjaxCallBack() {

						public void onSuccess(Object t) {
							handleResponse((String) t);
						}

						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							ToastUtils2.showToast(mContext, "网络连接异常！");
							loadingDialog.dismiss();
						}

						public void onStart() {
							super.onStart();
							loadingDialog = ToastUtils2.showLoadingDialog(
									mContext, "正在获取评论...");
						}

						public void handleResponse(String t) {
							super.onSuccess(t);
							if (t != null) {
								followComment = JsonParser.parse(t,
										FollowComment.class);
								if (followComment != null) {
									if (followComment.issuccess == 1) {
										currentFollow.wholeCommentList = followComment.followcommentlist;
										commentHandler.sendEmptyMessage(0);
									} else {
										ToastUtils2.showToast(mContext,
												followComment.errormessage);
									}
								}
							}
							loadingDialog.dismiss();
						}
					}, Boolean.valueOf(true));
		}

		/**
		 * Expands the recorded row only when comments came back. An empty result leaves the row
		 * collapsed.
		 */
		private Handler commentHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				if (currentFollow.wholeCommentList.size() > 0) {
					CommentAdapter adapter = new CommentAdapter(currentFollow);
					currentHolder.commentList.setAdapter(adapter);
					currentHolder.commentList.invalidate();
					currentHolder.commentList.setVisibility(View.VISIBLE);
					currentFollow.isShow = true;
				}
			};
		};

	}

	// 展开缩略图的adapter
	public class ThumbnailAdapter extends BaseAdapter {
		String[] values = null;
		private LayoutInflater inflater;

		public ThumbnailAdapter(Context context, String[] values) {
			this.values = values;
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {

			// Caps the grid at four cells however many URLs there are.
			return values.length <= 4 ? values.length : 4;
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
			ThumbnailHolder holder = null;
			if (convertView == null) {
				holder = new ThumbnailHolder();
				convertView = inflater.inflate(R.layout.img_item, null);
				holder.image = (ImageView) convertView.findViewById(R.id.gv_img);
				holder.moreButton = (Button) convertView.findViewById(R.id.btn_more);
				convertView.setTag(holder);
			} else {
				holder = (ThumbnailHolder) convertView.getTag();
			}
			String str = values[position];
			if (!StringUtils.isEmpty(str)) {
				ImageLoader2.getInstance().displayImage(mContext,
						StringUtils.getResizedImageUrl(str, 100, 100, true), holder.image);

			}
			// Only the fourth cell can carry the more button, and only when pictures were cut off.
			if (position < 3) {
				holder.moreButton.setVisibility(View.GONE);
			} else {
				if (values.length > 4) {
					holder.moreButton.setVisibility(View.VISIBLE);
					holder.moreButton.setText(values.length + "");
				} else {
					holder.moreButton.setVisibility(View.GONE);
				}
			}
			return convertView;
		}

		public class ThumbnailHolder {
			ImageView image;
			Button moreButton;
		}
	}

	/**
	 * Each time the activity resumes in whole mode, every selection and the select-all state are
	 * cleared, so a share always starts from nothing chosen. wholeAdapter exists here because
	 * whole mode ran initWholeData.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (mode == MODE_WHOLE) {
			selectedFollow = null;
			for (FollowList followList : wholeList) {
				followList.isSelected = false;
			}
			wholeAdapter.notifyDataSetChanged();
			if (allSelected) {
				allSelected = false;
				selectAllIcon.setImageResource(R.drawable.circle_select_false);
			}
		}
	}

	/**
	 * 设置popwindow消失的回调事件
	 */
	private void setPopDismissListener() {
		popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				headerMiddleIcon.setBackgroundResource(R.drawable.arrow_down);
			}
		});
	}

	/**
	 * The menu lists only the other mode, so any tap flips mode (1 single, 2 whole). A new pop
	 * window is built that names the mode just left, and the new mode is applied.
	 */
	@Override
	public void onItemClick(View view, int position) {
		popItems.clear();
		if (mode == MODE_SINGLE) {
			mode = 2;
			popItems.add("单条日记");
			popWindow = new TopPopWindow(this, popItems, null);
		} else if (mode == MODE_WHOLE) {
			mode = 1;
			popItems.add("整条日记");
			popWindow = new TopPopWindow(this, popItems, null);
		}
		// Resets the arrow here as well, because the old window's dismiss listener does not act on
		// the new one.
		headerMiddleIcon.setBackgroundResource(R.drawable.arrow_down);
		setPopDismissListener();
		switchMode(mode);
	}
}
