/*
 * Adds a pull-down refresh header and a load-more footer to a ListView. Dragging resizes the
 * header through updateHeaderHeight. Releasing past the measured header height starts a refresh
 * via XListViewListener.onRefresh, and the Scroller animates the header back in computeScroll. The
 * view listens to its own scroll events, starts a load when scrolling stops at the last row, and
 * forwards every event to the listener given to setOnScrollListener. Callers end each cycle with
 * stopRefresh, stopLoadMore or setLoadMoreFailed, which clear the refreshing and loadingMore flags
 * that block new requests.
 */
package com.solvivo.jc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.jc.utils.ToastUtils2;

/**
 * 可以下拉刷新的ListView
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * -1 marks that no gesture is in progress, and onTouchEvent then takes the first position it
	 * sees as the start.
	 */
	private float lastY = -1; // save touch postion
	private Scroller scroller; // used for scroll back

	/**
	 * The view registers itself as the real scroll listener, so a caller's listener is kept here
	 * and called from onScroll and onScrollStateChanged.
	 */
	private AbsListView.OnScrollListener scrollListener; // user's scroll
															// listener

	// the interface to trigger refresh and load-more.
	private XListViewListener refreshListener;

	// -- header view
	private XListViewHeader headerView;
	private XListViewFooter footerView;
	// header view content, use to adjust the header's height
	private RelativeLayout headerContent;
	private TextView headerTime;// 更新头部时间
	// header's content height (except height of padding)
	private int headerHeight;

	private boolean pullRefreshEnabled = true;// 是否启用下拉刷新， 默认启用
	private boolean pullLoadEnabled;// 是否启用加载更多
	private boolean refreshing = false; // is refreshing.
	private boolean hasMoreItems = false;// 是否还有更多数据
	private boolean loadingMore;// 是否正在加载更多数据
	private boolean loadFailed = false;
	private int pendingOffset = 0;
	/**
	 * Selects what computeScroll resizes: SCROLL_BACK means the header, and any other value means
	 * the footer's bottom margin.
	 */
	private int scrollTarget;// 滑动目标(Header/Footer)
	private int lastItemCount = 0;// 上一次的Item数量

	public static final int MIN_SCROLL = -100;
	public static final int HALF_SCROLL = 100;
	public static final int MAX_SCROLL = 200;
	private static final int SCROLL_BACK = 0;
	private static final int SCROLL_DURATION = 400; // 滑动时间
	/**
	 * Drag distance is divided by this, so a 90 px finger move grows the header by 50 px.
	 */
	private static final float PULL_RATIO = 1.8f;// 接收触摸事件比率

	public XListView(Context context) {
		super(context);
		initView(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		// 初始化滑动工具
		scroller = new Scroller(context, new DecelerateInterpolator());
		// 注册滑动监听
		super.setOnScrollListener(this);

		// 初始化视图
		headerView = new XListViewHeader(context);
		headerContent = (RelativeLayout) headerView
				.findViewById(R.id.xlistview_header_content);
		headerTime = (TextView) headerView
				.findViewById(R.id.xlistview_header_time);
		addHeaderView(headerView);

		footerView = new XListViewFooter(context);
		addFooterView(footerView);

		// 监听头部布局
		headerView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						// Read once after the header's first layout; this is the threshold for the
						// ready-to-refresh state and stays 0 until then.
						headerHeight = headerContent.getHeight();
						getViewTreeObserver().removeGlobalOnLayoutListener(
								this);
					}
				});
	}

	/**
	 * 隐藏头部和下拉更新
	 */
	public void hideHeader() {
		removeHeaderView(headerView);
		setPullRefreshEnable(false);
	}

	/**
	 * 显示头部和下拉更新
	 */
	public void showHeader() {
		addHeaderView(headerView);
		setPullRefreshEnable(true);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
	}

	/**
	 * enable or disable pull down refresh feature.
	 * 
	 * @param enable
	 */
	public void setPullRefreshEnable(boolean enable) {
		// Hiding only the content leaves the header row in the list; with pulling disabled,
		// onTouchEvent skips updateHeaderHeight entirely.
		pullRefreshEnabled = enable;
		if (!pullRefreshEnabled) {
			headerContent.setVisibility(View.GONE);
		} else {
			headerContent.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * enable or disable pull up load more feature.
	 * 
	 * @param enable
	 */
	public void setPullLoadEnable(boolean enable) {
		pullLoadEnabled = enable;
		if (!pullLoadEnabled) {
			footerView.hide();
			footerView.setOnClickListener(null);
			setFooterDividersEnabled(false);
		} else {
			// 表示没有结束
			loadingMore = false;
			footerView.show();
			setFooterDividersEnabled(true);
			// Clicking the footer starts a load, which is also how a failed load is retried. Fast
			// repeat clicks and clicks during a load are ignored.
			footerView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (ToastUtils2.isFastClick() || loadingMore)
						return;
					startLoadMore();
				}
			});
		}
	}

	/**
	 * stop refresh, reset header view.
	 */
	public void stopRefresh() {
		// Only acts while refreshing. Clearing the flag first makes resetHeaderHeight scroll the
		// header back to 0 rather than to headerHeight.
		if (refreshing) {
			refreshing = false;
			resetHeaderHeight();
		}
	}

	/**
	 * start load more, show loading footer.
	 */
	private void startLoadMore() {
		// Clears any earlier failure, so later scrolls show the loading state again.
		footerView.show();
		loadFailed = false;
		loadingMore = true;
		footerView.setState(XListViewFooter.STATE_LOADING);
		if (refreshListener != null) {
			refreshListener.onLoadMore();
		}
	}

	/**
	 * 加载成功后调用这个方法，
	 */
	public void stopLoadMore() {
		if (loadingMore) {
			loadingMore = false;
			footerView.setState(XListViewFooter.STATE_NORMAL);
		}
	}

	/**
	 * 加载失败使用这个方法，会将底部状态设置为STATE_ERROR
	 */
	public void setLoadMoreFailed() {
		// Only a load in progress can fail. loadFailed keeps the footer in the error state during
		// later scrolls, via onScrollStateChanged.
		if (loadingMore) {
			loadingMore = false;
			loadFailed = true;
			footerView.setState(XListViewFooter.STATE_ERROR);
		}
	}

	/**
	 * 设置列表上次更新的时间.
	 * 
	 * @param time
	 */
	public void setRefreshTime(String time) {
		headerTime.setText(time);
	}

	/**
	 * Only listeners that implement XListViewScrollListener get onViewScroll, which fires during a
	 * drag and on each frame of the scroll-back.
	 */
	private void notifyHeaderScroll() {
		if (scrollListener instanceof XListViewScrollListener) {
			XListViewScrollListener listViewScrollListener = (XListViewScrollListener) scrollListener;
			listViewScrollListener.onViewScroll(this);
		}
	}

	/**
	 * Sets state 1 once the visible height passes headerHeight and 0 otherwise. States are left
	 * alone while refreshing, so state 2 stays shown.
	 */
	private void updateHeaderHeight(float delta) {
		headerView.setVisiableHeight((int) delta
				+ headerView.getVisiableHeight());
		if (pullRefreshEnabled && !refreshing) {
			// 1: 松开刷新, 0: 普通状态
			if (headerView.getVisiableHeight() > headerHeight) {
				headerView.setState(1);
			} else {
				headerView.setState(0);
			}
		}
		setSelection(0); // scroll to top each time
	}

	/**
	 * reset header view's height.
	 */
	private void resetHeaderHeight() {
		int height = headerView.getVisiableHeight();
		if (height == 0) // not visible.
			return;
		// refreshing and header isn't shown fully. do nothing.
		if (refreshing && height <= headerHeight) {
			return;
		}
		// For example, with height 300 and headerHeight 120 while refreshing, this scrolls from
		// 300 to 120 (dy -180) over 400 ms. When not refreshing it scrolls to 0, and a refreshing
		// header at or below headerHeight is left as it is.
		int finalHeight = 0; // default: scroll back to dismiss header.
		// is refreshing, just scroll back to show all the header.
		if (refreshing && height > headerHeight) {
			finalHeight = headerHeight;
		}
		scrollTarget = SCROLL_BACK;
		scroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
		// trigger computeScroll
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Exceptions from the header handling are caught, so the event still reaches ListView's
		// own handling below.
		try {
			if (lastY == -1) {
				lastY = ev.getRawY();
			}
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				lastY = ev.getRawY();
				break;
			case MotionEvent.ACTION_MOVE:
				final float deltaY = ev.getRawY() - lastY;
				lastY = ev.getRawY();
				// The header changes only while the first row is visible and either the header is
				// already open or the finger moves down; upward moves then shrink an open header.
				if (getFirstVisiblePosition() == 0
						&& (headerView.getVisiableHeight() > 0 || deltaY > 0)) {
					// the first item is showing, header has shown or pull
					if (pullRefreshEnabled) {
						updateHeaderHeight(deltaY / PULL_RATIO);
					}
					notifyHeaderScroll();
				}
				break;
			case MotionEvent.ACTION_UP:
				lastY = -1; // reset
				if (getFirstVisiblePosition() == 0) {
					// 如果拉动并大于headerHeight
					if (pullRefreshEnabled && !refreshing && headerView.getVisiableHeight() > headerHeight) {
						// Setting refreshing before calling onRefresh makes resetHeaderHeight
						// below scroll to headerHeight, so the header stays shown during the
						// refresh.
						refreshing = true;
						// 2: 正在刷新
						headerView.setState(2);
						if (refreshListener != null) {
							refreshListener.onRefresh();
						}
					}
					// 重置Header高度
					resetHeaderHeight();
				}
				break;
			default:
				break;
			}
		} catch (Exception e) {
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void computeScroll() {
		// 如果滑动未完成
		if (scroller.computeScrollOffset()) {
			// Scroller values are absolute heights, so each frame sets the height directly.
			// postInvalidate keeps frames coming until the scroll finishes.
			if (scrollTarget == SCROLL_BACK) {
				headerView.setVisiableHeight(scroller.getCurrY());
			} else {// 底部Footer滚动
				footerView.setBottomMargin(scroller.getCurrY());
			}
			postInvalidate();
			notifyHeaderScroll();
		}
		super.computeScroll();
	}

	@Override
	public void setOnScrollListener(AbsListView.OnScrollListener l) {
		// Does not call super, so the list stays registered as its own real listener.
		scrollListener = l;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 静止，停止状态
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
			// getCount includes the header and footer rows, so the last visible position equals
			// count - 1 only when the footer is reached.
			lastItemCount = view.getCount();
			// 最后一项
			if (view.getLastVisiblePosition() == lastItemCount - 1) {
				if (hasMoreItems && footerView != null && pullLoadEnabled
						&& !loadingMore) {
					// 加载更多
					startLoadMore();
				}
			}
		} else {
			// While scrolling, the footer shows the loading text, or the error text after a failed
			// load, whenever the list is longer than the screen.
			if (hasMoreItems) {
				if (loadFailed) {
					footerView.setState(XListViewFooter.STATE_ERROR);
				} else {
					footerView.setState(XListViewFooter.STATE_LOADING);
				}
			}
		}
		if (scrollListener != null) {
			scrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// The list counts as having more items only when not all rows fit on screen; for example,
		// 5 rows that are all visible hide the footer.
		if (totalItemCount > visibleItemCount) {
			hasMoreItems = true;
		} else {
			hasMoreItems = false;
			if (footerView != null) {
				footerView.hide();
			}
		}
		if (scrollListener != null) {
			scrollListener.onScroll(view, firstVisibleItem, visibleItemCount,
					totalItemCount);
		}
	}

	public interface XListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}

	public interface XListViewScrollListener extends AbsListView.OnScrollListener {
		public void onViewScroll(View view);
	}

	public void setXListViewListener(XListViewListener l) {
		refreshListener = l;
	}
}
