/*
 * Extends an expandable list with a header that grows as the user drags down from the top, and a
 * footer whose bottom margin grows as the user drags up at the end. onTouchEvent turns each move
 * into a height change. On release it either starts a refresh or load-more through
 * OnRefreshListener, or just springs back. The spring-back is a Scroller animation that
 * computeScroll applies frame by frame, with mScrollMode saying whether the header or the footer
 * is moving. The caller ends each operation with onRefreshComplete or stopLoadMore, which clear
 * mRefreshing or mLoadingMore so the header collapses or the footer resets. The view stays its own
 * scroll listener to track the item count, and forwards scroll events to the listener the caller
 * sets.
 */
package com.solvivo.jc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.solvivo.home.R;

@SuppressWarnings("UnusedDeclaration")
public class PullToRefreshExpandableListView extends ExpandableListView implements AbsListView.OnScrollListener {

	private static final int SCROLL_HEADER = 0;
	private static final int SCROLL_FOOTER = 1;
	private static final int SCROLL_DURATION = 400; // scroll back duration
	private static final int PULL_LOAD_THRESHOLD = 50;
	/**
	 * Drag distance is divided by this, so a 90 px finger move changes the header height by 50 px.
	 */
	private static final float OFFSET_RATIO = 1.8f;

	/**
	 * -1 marks that no touch position is held; onTouchEvent resets it on release and takes the
	 * first position it sees when no ACTION_DOWN arrived.
	 */
	private float mLastY = -1; // save event y
	private Scroller mScroller; // used for scroll back
	private AbsListView.OnScrollListener mOnScrollListener; // user's scroll listener

	private XListViewHeader mHeaderView;
	private RelativeLayout mHeaderContent;
	private TextView mHeaderTime;
	/**
	 * Full height of the header content, measured after the first layout; it stays 0 until then,
	 * and pulling the header past it arms a refresh.
	 */
	private int mHeaderHeight;

	private XListViewFooter mFooterView;
	private boolean mPullLoadEnable;
	private boolean mLoadingMore;
	/**
	 * Row count including header and footer, as last reported to onScroll; onTouchEvent compares
	 * it with the last visible position to tell whether the end is showing.
	 */
	private int mTotalItemCount;

	private int mScrollMode;
	private boolean mPullRefreshEnable = true;
	private boolean mRefreshing = false;
	private boolean mAdapterSet = false;

	private OnRefreshListener mRefreshListener;

	public PullToRefreshExpandableListView(Context context) {
		super(context);
		initView(context);
	}

	public PullToRefreshExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public PullToRefreshExpandableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		mScroller = new Scroller(context, new DecelerateInterpolator());
		// Registers with super because setOnScrollListener below only stores the caller's
		// listener; without this call onScroll would never run and mTotalItemCount would stay 0.
		super.setOnScrollListener(this);
		mHeaderView = new XListViewHeader(context);
		mHeaderContent = (RelativeLayout) mHeaderView.findViewById(R.id.xlistview_header_content);
		mHeaderTime = (TextView) mHeaderView.findViewById(R.id.xlistview_header_time);
		addHeaderView(mHeaderView);
		mFooterView = new XListViewFooter(context);
		// The content height is only known after layout, so it is read in the first global layout
		// pass and the listener then removes itself.
		mHeaderView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				mHeaderHeight = mHeaderContent.getHeight();
				getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});
	}

	@Override
	public void setAdapter(ExpandableListAdapter adapter) {
		// add the footer view only once.
		if (!mAdapterSet) {
			// The flag keeps a second setAdapter call from adding the footer again; the footer is
			// added before the adapter is handed to super.
			mAdapterSet = true;
			addFooterView(mFooterView);
		}
		super.setAdapter(adapter);
	}

	public void hideHeader() {
		removeHeaderView(mHeaderView);
		setPullRefreshEnable(false);
	}

	/**
	 * enable or disable pull down refresh feature.
	 *
	 * @param enable
	 */
	public void setPullRefreshEnable(boolean enable) {
		mPullRefreshEnable = enable;
		if (!mPullRefreshEnable) { // disable, hide the content
			mHeaderContent.setVisibility(View.INVISIBLE);
		} else {
			mHeaderContent.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * enable or disable pull up load more feature.
	 *
	 * @param enable
	 */
	public void setPullLoadEnable(boolean enable) {
		mPullLoadEnable = enable;
		if (!mPullLoadEnable) {
			mFooterView.hide();
			mFooterView.setOnClickListener(null);
		} else {
			// Enabling clears any leftover loading flag so the next pull or click can start a
			// load.
			mLoadingMore = false;
			mFooterView.show();
			mFooterView.setState(0);
			// both "pull up" and "click" will invoke load more.
			mFooterView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startLoadMore();
				}
			});
		}
	}

	/**
	 * stop refresh, reset header view.
	 */
	@SuppressWarnings("UnusedDeclaration")
	public void onRefreshComplete() {
		if (mRefreshing) {
			mRefreshing = false;
			// mRefreshing is cleared first so resetHeaderHeight animates the header all the way to
			// 0 rather than to its full height.
			resetHeaderHeight();
		}
	}

	/**
	 * stop load more, reset footer view.
	 */
	@SuppressWarnings("UnusedDeclaration")
	public void stopLoadMore() {
		if (mLoadingMore) {
			mLoadingMore = false;
			mFooterView.setState(0);
		}
	}

	/**
	 * set last refresh time
	 */
	public void setRefreshTime(String time) {
		mHeaderTime.setText(time);
	}

	private void notifyHeaderScroll() {
		// Only a caller's scroll listener that also implements HeaderScrollListener hears about
		// header height changes.
		if (mOnScrollListener instanceof HeaderScrollListener) {
			HeaderScrollListener headerScrollListener = (HeaderScrollListener) mOnScrollListener;
			headerScrollListener.onHeaderScroll(this);
		}
	}

	private void updateHeaderHeight(float delta) {
		// delta is negative when the finger moves back up, shrinking the header; header state only
		// changes while refresh is enabled and not running.
		mHeaderView.setVisiableHeight(((int) delta) + mHeaderView.getVisiableHeight());
		if (mPullRefreshEnable && !mRefreshing) { // update only if refresh is available
			if (mHeaderView.getVisiableHeight() > mHeaderHeight) {
				mHeaderView.setState(1);
			} else {
				mHeaderView.setState(0);
			}
		}
		setSelection(0); // scroll to top each time
	}

	/**
	 * reset header view's height.
	 */
	private void resetHeaderHeight() {
		int height = mHeaderView.getVisiableHeight();
		if (height == 0) {
			return; // invisible
		}
		// refreshing and header isn't shown fully, then do nothing.
		if (mRefreshing && height <= mHeaderHeight) {
			return;
		}

		// Example with mHeaderHeight 100 and height 150: while refreshing the header scrolls by
		// -50 to rest at 100; otherwise it scrolls by -150 to 0 over 400 ms.
		int finalHeight = 0; // default: scroll back to dismiss header.
		// is refreshing, just scroll back to show all the header.
		if (mRefreshing && height > mHeaderHeight) {
			finalHeight = mHeaderHeight;
		}
		mScrollMode = SCROLL_HEADER;
		mScroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
		invalidate();
	}

	private void updateFooterHeight(float delta) {
		// Example: a margin of 40 plus a delta of 15 gives 55, above the threshold of 50, so the
		// footer moves to state 1.
		int height = mFooterView.getBottomMargin() + (int) delta;
		if (mPullLoadEnable && !mLoadingMore) {
			if (height > PULL_LOAD_THRESHOLD) { // height enough to invoke load more.
				mFooterView.setState(1);
			} else {
				mFooterView.setState(0);
			}
		}
		mFooterView.setBottomMargin(height);
	}

	private void resetFooterHeight() {
		// Only a positive margin needs animating back to 0.
		int bottomMargin = mFooterView.getBottomMargin();
		if (bottomMargin > 0) {
			mScrollMode = SCROLL_FOOTER;
			mScroller.startScroll(0, bottomMargin, 0, -bottomMargin, SCROLL_DURATION);
			invalidate();
		}
	}

	private void startLoadMore() {
		// The flag is set before the callback, so updateFooterHeight stops changing the footer
		// state until stopLoadMore clears it.
		mLoadingMore = true;
		mFooterView.setState(2);
		if (mRefreshListener != null) {
			mRefreshListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}

		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mLastY = ev.getRawY();
				break;
			case MotionEvent.ACTION_MOVE:
				// deltaY is positive when the finger moves down.
				final float deltaY = ev.getRawY() - mLastY;
				mLastY = ev.getRawY();
				// The header branch wins when both apply: it runs while the top row shows and the
				// header is already open or the finger moves down. Otherwise, at the last row with
				// the footer already pulled or an upward move, the negated delta grows the footer
				// margin.
				if (getFirstVisiblePosition() == 0 && (mHeaderView.getVisiableHeight() > 0 || deltaY > 0)) {
					// the first item is showing, header has shown or pull down.
					updateHeaderHeight(deltaY / OFFSET_RATIO);
					notifyHeaderScroll();
				} else if (getLastVisiblePosition() == mTotalItemCount - 1 && (mFooterView.getBottomMargin() > 0 || deltaY < 0)) {
					// last item, already pulled up or want to pull up.
					updateFooterHeight(-deltaY / OFFSET_RATIO);
				}
				break;
			default:
				// Every action other than down and move, including up and cancel, ends the gesture
				// here.
				mLastY = -1; // reset
				if (getFirstVisiblePosition() == 0) {
					// invoke refresh
					if (mPullRefreshEnable && mHeaderView.getVisiableHeight() > mHeaderHeight) {
						// mRefreshing is set before resetHeaderHeight so the header settles at its
						// full height instead of closing.
						mRefreshing = true;
						mHeaderView.setState(2);
						if (mRefreshListener != null) {
							mRefreshListener.onRefresh();
						}
					}
					// Runs whether or not a refresh started, springing the header back when it was
					// not pulled far enough.
					resetHeaderHeight();
				} else if (getLastVisiblePosition() == mTotalItemCount - 1) {
					// invoke load more.
					if (mPullLoadEnable && mFooterView.getBottomMargin() > PULL_LOAD_THRESHOLD) {
						// Load-more starts only when the footer margin passed 50 px; the margin is
						// animated back either way.
						startLoadMore();
					}
					resetFooterHeight();
				}
				break;
		}
		// The event always goes on to super so normal list scrolling keeps working alongside the
		// pull.
		return super.onTouchEvent(ev);
	}

	@Override
	public void computeScroll() {
		// computeScrollOffset stays true until the 400 ms animation ends; each frame writes the
		// current value to the header height or footer margin and posts another redraw.
		if (mScroller.computeScrollOffset()) {
			if (mScrollMode == SCROLL_HEADER) {
				mHeaderView.setVisiableHeight(mScroller.getCurrY());
			} else {
				mFooterView.setBottomMargin(mScroller.getCurrY());
			}
			postInvalidate();
			notifyHeaderScroll();
		}
		super.computeScroll();
	}

	@Override
	public void setOnScrollListener(AbsListView.OnScrollListener l) {
		// The listener is only stored, not passed to super, so this view keeps receiving scroll
		// callbacks and forwards them.
		mOnScrollListener = l;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (mOnScrollListener != null) {
			mOnScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Recorded before forwarding so onTouchEvent can compare it with the last visible
		// position.
		mTotalItemCount = totalItemCount;
		if (mOnScrollListener != null) {
			mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	public void setEXListViewListener(OnRefreshListener l) {
		mRefreshListener = l;
	}

	public interface OnRefreshListener {
		/**
		 * refresh data should be loaded in this callback.
		 */
		void onRefresh();

		/**
		 * load more data should be loaded in this callback.
		 */
		void onLoadMore();
	}

	public interface HeaderScrollListener extends AbsListView.OnScrollListener {
		void onHeaderScroll(View headerView);
	}
}
