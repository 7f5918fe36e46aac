/*
 * Extends ListView with a pull-down refresh header that is hidden by giving it a negative top
 * padding equal to its own measured height. While the top row is showing, onTouchEvent records
 * where the drag started and moves mState between done, pull-to-refresh and release-to-refresh as
 * the drag lengthens, with applyState updating the header views and padding for each state.
 * Releasing in release-to-refresh shows the full header, calls OnRefreshListener.onRefresh and
 * ignores pull gestures until onRefreshComplete returns the header to done. None of this runs
 * until setOnRefreshListener sets mCanRefresh. Scroll positions and idle events are forwarded to
 * an OnPullScrollListener given through setUpDate.
 */
package com.solvivo.jc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.jc.utils.LogUtils;
import com.solvivo.jc.utils.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PullToRefreshListView extends ListView implements AbsListView.OnScrollListener {
	private OnPullScrollListener mUpdateListener;
	private static final String TAG = "listview";
	private final static int STATE_RELEASE_TO_REFRESH = 0;
	private final static int STATE_PULL_TO_REFRESH = 1;
	private final static int STATE_REFRESHING = 2;
	private final static int STATE_DONE = 3;
	private final static int STATE_LOADING = 4;

	private final static int DEFAULT_STATE = STATE_DONE;

	private LayoutInflater mInflater;

	private LinearLayout mHeaderView;
	private TextView mTipsView;
	private TextView mLastUpdatedView;
	private ImageView mArrowImage;
	private RotateAnimation mRotateUp;
	private RotateAnimation mRotateDown;

	/**
	 * True once the start Y of the current gesture is held; set only while the first visible item
	 * is 0 and cleared on up or cancel.
	 */
	private boolean mIsRecorded;

	private int mHeaderWidth;
	private int mHeaderHeight;
	/**
	 * Y at which the current pull began, relative to this view.
	 */
	private int mStartY;
	private int mFirstVisibleItem;

	private int mState;

	/**
	 * Set on entering release-to-refresh so that falling back to pull-to-refresh plays the reverse
	 * arrow rotation.
	 */
	private boolean mBounce;

	private OnRefreshListener mRefreshListener;
	private boolean mCanRefresh;

	private Date mLastUpdateDate;
	/**
	 * Count of completed refreshes; the first completion leaves mLastUpdateDate null, so the
	 * last-update label keeps its default text until a later one.
	 */
	private int mUpdateCount;
	private String mLastUpdateText = "刚刚";

	/**
	 * False from the start of a refresh until onRefreshComplete; while false the pull logic is
	 * skipped but events still reach the list.
	 */
	private boolean mCanTouch = true;

	/**
	 * Takes the scroll listener for callers, because this view must stay its own OnScrollListener
	 * to keep mFirstVisibleItem current.
	 */
	public void setUpDate(OnPullScrollListener upDate) {
		this.mUpdateListener = upDate;
	}

	public PullToRefreshListView(Context context) {
		super(context);
		initView(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		mInflater = LayoutInflater.from(context);
		mHeaderView = (LinearLayout) mInflater.inflate(R.layout.pull_to_refresh_header, null);

		mArrowImage = (ImageView) mHeaderView.findViewById(R.id.head_arrowImageView);
		mArrowImage.setMinimumWidth(70);
		mArrowImage.setMinimumHeight(50);
		mTipsView = (TextView) mHeaderView.findViewById(R.id.head_tipsTextView);
		mLastUpdatedView = (TextView) mHeaderView.findViewById(R.id.head_lastUpdatedTextView);

		// The header is measured by hand because it is not attached yet, and its height is needed
		// now to hide it: with its words, which set lines taller than empty ones.
		mTipsView.setText("下拉刷新");
		updateLastUpdateText();
		measureChild(mHeaderView);
		mHeaderHeight = mHeaderView.getMeasuredHeight();
		mHeaderWidth = mHeaderView.getMeasuredWidth();

		// Negative top padding equal to the full height slides the header out of sight above the
		// list.
		mHeaderView.setPadding(0, (mHeaderHeight * -1), 0, 0);
		mHeaderView.invalidate();

		// Added as a non-selectable header with no data, so it takes position 0 ahead of the
		// adapter's rows.
		addHeaderView(mHeaderView, null, false);
		// A later setOnScrollListener from outside would replace this view and stop onScroll from
		// updating mFirstVisibleItem.
		setOnScrollListener(this);

		// Rotations turn about the arrow's centre and hold their end angle through setFillAfter;
		// the up rotation turns the arrow over, the down rotation turns it back.
		mRotateUp = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		mRotateUp.setInterpolator(new LinearInterpolator());
		mRotateUp.setDuration(250);
		mRotateUp.setFillAfter(true);

		mRotateDown = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		mRotateDown.setInterpolator(new LinearInterpolator());
		mRotateDown.setDuration(200);
		mRotateDown.setFillAfter(true);

		mState = DEFAULT_STATE;

		// Pulling stays off until setOnRefreshListener is called.
		mCanRefresh = false;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisiableItem, int visibleItemCount, int totalItemCount) {
		// onTouchEvent only starts a pull while this is 0, that is while the header position is
		// the first visible row.
		mFirstVisibleItem = firstVisiableItem;
		if (mUpdateListener != null) {
			mUpdateListener.onScrolling(firstVisiableItem, visibleItemCount, totalItemCount);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case OnScrollListener.SCROLL_STATE_IDLE:
			if (mUpdateListener != null) {
				mUpdateListener.onScrollIdle();
			}
			break;
		case OnScrollListener.SCROLL_STATE_FLING:
			break;
		case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			break;
		}
	}

	public int getFirstItemIndex() {
		return mFirstVisibleItem;
	}

	public void setFirstItemIndex(int firstItemIndex) {
		this.mFirstVisibleItem = firstItemIndex;
	}

	public void logState() {
		switch (mState) {
		case STATE_RELEASE_TO_REFRESH:
			LogUtils.log("listview", "-----------------------state---------:RELEASE_To_REFRESH");
			break;
		case STATE_PULL_TO_REFRESH:
			LogUtils.log("listview", "-----------------------state---------:PULL_To_REFRESH");
			break;
		case STATE_REFRESHING:
			LogUtils.log("listview", "-----------------------state---------:REFRESHING");
			break;
		case STATE_DONE:
			LogUtils.log("listview", "-----------------------state---------:DONE");
			break;
		case STATE_LOADING:
			LogUtils.log("listview", "-----------------------state---------:LOADING");
			break;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mCanTouch) {
			logState();
			if (mCanRefresh) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					LogUtils.log(TAG, "firstItemIndex:" + mFirstVisibleItem + "\nisRecored:" + mIsRecorded);
					// The start point is taken only once per gesture; if the list was not at the
					// top on down, ACTION_MOVE records it later when the top is reached.
					if (mFirstVisibleItem == 0 && !mIsRecorded) {
							mIsRecorded = true;
							mStartY = (int) event.getY();
							LogUtils.log(TAG, "在down时候记录当前位置");
					}
					break;
	
				case MotionEvent.ACTION_UP:
					// During a refresh the header is left as it is; only the gesture flags are
					// reset.
					if (mState != STATE_REFRESHING && mState != STATE_LOADING) {
						if (mState == STATE_DONE) {
							// 什么都不做
							LogUtils.log(TAG, "up-------------->done状态");
						}
						// The checks run in turn on the updated state, but each branch moves to a
						// state the later checks do not match, so at most one transition happens
						// per release.
						if (mState == STATE_PULL_TO_REFRESH) {
							mState = STATE_DONE;
							applyState();
							LogUtils.log(TAG, "up-------由PULL_To_REFRESH-------->Done");
						}
						if (mState == STATE_RELEASE_TO_REFRESH) {
							mState = STATE_REFRESHING;
							applyState();
							// Pull handling stops until onRefreshComplete sets mCanTouch back.
							mCanTouch = false;
							notifyRefresh();
							LogUtils.log(TAG, "up----------由RELEASE_To_REFRESH-------->REFRESHING");
						}
					}
					mIsRecorded = false;
					mBounce = false;
	
					break;
	
				case MotionEvent.ACTION_CANCEL:
					// A cancelled gesture never starts a refresh; the header is just hidden.
					if (mState != STATE_REFRESHING && mState != STATE_LOADING) {
						mState = STATE_DONE;
						applyState();
					}
					mIsRecorded = false;
					mBounce = false;
					break;

				case MotionEvent.ACTION_MOVE:
					int tempY = (int) event.getY();
					LogUtils.log(TAG, "move----isRecored:" + mIsRecorded + "\nfirstItemIndex:" + mFirstVisibleItem);
	
					if (!mIsRecorded && mFirstVisibleItem == 0) {
							LogUtils.log(TAG, "在move时候记录下位置");
							mIsRecorded = true;
							mStartY = tempY;
					}
					// Pull distance is (tempY - mStartY) / 3 with integer division. The blocks run
					// in order on the updated state, so one move can pass from done into
					// pull-to-refresh and get its padding in the same event. Example with
					// mHeaderHeight 60: a 120 px drag gives 40, below 60, so the state is
					// pull-to-refresh with padding -20; a 200 px drag gives 66, reaching
					// release-to-refresh with padding 6.
					if (mState != STATE_REFRESHING && mIsRecorded && mState != STATE_LOADING) {
						if (mState == STATE_RELEASE_TO_REFRESH) {
							// Falling back under the threshold returns to pull-to-refresh; moving
							// back to or above the start point hides the header.
							if (((tempY - mStartY) / 3 < mHeaderHeight) && (tempY - mStartY) > 0) {
								mState = STATE_PULL_TO_REFRESH;
								applyState();
								LogUtils.log(TAG, "由松开刷新状态转变到下拉刷新状态");
							} else if (tempY - mStartY <= 0) {
								mState = STATE_DONE;
								applyState();
								LogUtils.log(TAG, "由松开刷新状态转变到done状态");
							}
						}
	
						if (mState == STATE_PULL_TO_REFRESH) {
							if ((tempY - mStartY) / 3 >= mHeaderHeight) {
								mState = STATE_RELEASE_TO_REFRESH;
								mBounce = true;
								applyState();
								LogUtils.log(TAG, "由done或者下拉刷新状态转变到松开刷新");
							} else if (tempY - mStartY <= 0) {
								mState = STATE_DONE;
								applyState();
								LogUtils.log(TAG, "由DOne或者下拉刷新状态转变到done状态");
							}
						}
						if (mState == STATE_DONE) {
							if (tempY - mStartY > 0) {
								mState = STATE_PULL_TO_REFRESH;
								applyState();
								LogUtils.log(TAG, "move------由Done----------->PULL_To_REFRESH状态");
							}
						}
						if (mState == STATE_PULL_TO_REFRESH) {
							// Top padding grows from -mHeaderHeight by the scaled distance, so the
							// header follows the finger at a third of its speed.
							mHeaderView.setPadding(0, mHeaderHeight * -1 + (tempY - mStartY) / 3, 0, 0);
							LogUtils.log(TAG, "move--------------------->PULL_To_REFRESH状态");
						}
						if (mState == STATE_RELEASE_TO_REFRESH) {
							// Same offset as above; once the distance passes mHeaderHeight the
							// padding turns positive and adds space above the header content.
							mHeaderView.setPadding(0, (tempY - mStartY) / 3 - mHeaderHeight, 0, 0);
							LogUtils.log(TAG, "move--------------------->RELEASE_To_REFRESH状态");
						}
					}
					break;
				}
			}
		}
		// Always passed to super so the list scrolls normally, including during a refresh.
		return super.onTouchEvent(event);
	}

	private void applyState() {
		switch (mState) {
		case STATE_RELEASE_TO_REFRESH:
			mArrowImage.setVisibility(View.VISIBLE);
			mTipsView.setVisibility(View.VISIBLE);
			mLastUpdatedView.setVisibility(View.VISIBLE);
			// clearAnimation first so a rotation already under way does not carry on beneath the
			// new one.
			mArrowImage.clearAnimation();
			mArrowImage.startAnimation(mRotateUp);
			mTipsView.setText("松开刷新");
			LogUtils.log(TAG, "当前状态，松开刷新");
			break;
		case STATE_PULL_TO_REFRESH:
			mTipsView.setVisibility(View.VISIBLE);
			mLastUpdatedView.setVisibility(View.VISIBLE);
			mArrowImage.clearAnimation();
			mArrowImage.setVisibility(View.VISIBLE);
			// Only a return from release-to-refresh rotates the arrow back; a pull that starts
			// from done shows the arrow unrotated after clearAnimation.
			if (mBounce) {
				mBounce = false;
				mArrowImage.clearAnimation();
				mArrowImage.startAnimation(mRotateDown);
				mTipsView.setText("下拉刷新");
			} else {
				mTipsView.setText("下拉刷新");
			}
			updateLastUpdateText();
			LogUtils.log(TAG, "当前状态，下拉刷新");
			break;
		case STATE_REFRESHING:
			// Zero padding shows the whole header while the refresh runs.
			mHeaderView.setPadding(0, 0, 0, 0);
			mArrowImage.clearAnimation();
			mArrowImage.setVisibility(View.GONE);
			mTipsView.setText("正在刷新...");
			mLastUpdatedView.setVisibility(View.VISIBLE);
			LogUtils.log(TAG, "当前状态,正在刷新...");
			break;
		case STATE_DONE:
			// Back to the hidden offset set in initView.
			mHeaderView.setPadding(0, mHeaderHeight * -1, 0, 0);
			mArrowImage.clearAnimation();
			mArrowImage.setImageResource(R.drawable.arrow_down);
			mTipsView.setText("下拉刷新");
			mLastUpdatedView.setVisibility(View.VISIBLE);
			LogUtils.log(TAG, "当前状态，done");
			break;
		}
	}

	public void setOnRefreshListener(OnRefreshListener refreshListener) {
		mRefreshListener = refreshListener;
		// Setting the listener is what enables pull handling in onTouchEvent.
		mCanRefresh = true;
	}

	private void updateLastUpdateText() {
		// The pattern is only used to spot when getFriendlyTime returned the plain full date and
		// time, in which case the default text is shown instead.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		// With no date yet, the text already held in mLastUpdateText is kept.
		if (mLastUpdateDate != null) {
			mLastUpdateText = StringUtils.getFriendlyTime(mLastUpdateDate);
			if (mLastUpdateText.equals(sdf.format(mLastUpdateDate))) {
				mLastUpdateText = "刚刚";
			}
		}
		mLastUpdatedView.setText("最近更新:" + mLastUpdateText);
	}

	public void onRefreshComplete() {
		mState = STATE_DONE;
		applyState();
		mCanTouch = true;
		if (mUpdateCount > 0) {
			// The date is recorded from the second completion on.
			mLastUpdateDate = new Date();
		}
		mUpdateCount++;

	}

	private void notifyRefresh() {
		if (mRefreshListener != null) {
			mRefreshListener.onRefresh();
		}
	}

	/**
	 * Measures a view that is not attached yet. Without layout params it is treated as
	 * match-parent wide and wrap-content high. Width comes from getChildMeasureSpec against a zero
	 * unspecified parent spec, and height is exact only for a positive fixed height, otherwise
	 * unspecified so the content decides.
	 */
	private void measureChild(View child) {
		ViewGroup.LayoutParams layoutParams = child.getLayoutParams();
		if (layoutParams == null) {
			layoutParams = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		}
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, layoutParams.width);
		int lpHeight = layoutParams.height;
		int childHeightSpec;
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

	/**
	 * Overloads rather than overrides ListView.setAdapter, so only calls made with a BaseAdapter
	 * static type refresh the label here.
	 */
	public void setAdapter(BaseAdapter adapter) {
		updateLastUpdateText();
		mLastUpdatedView.setText("最近更新:" + mLastUpdateText);
		super.setAdapter(adapter);
	}

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnPullScrollListener {
		void onScrolling(int firstVisiableItem, int visibleItemCount, int totalItemCount);

		void onScrollIdle();
	}
}
