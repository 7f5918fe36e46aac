// Stand-in for AndBase's AbPullToRefreshView: a vertical layout around a list or grid; pulling down at its top calls onHeaderRefresh, pulling up at its end calls onFooterLoad, until the matching ...Finish call.
package com.ab.view.pullview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

public class AbPullToRefreshView extends LinearLayout {

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(AbPullToRefreshView view);
	}

	public interface OnFooterLoadListener {
		void onFooterLoad(AbPullToRefreshView view);
	}

	private OnHeaderRefreshListener onHeaderRefreshListener;
	private OnFooterLoadListener onFooterLoadListener;
	private boolean headerRefreshing;
	private boolean footerLoading;
	private float downY;
	private final int pullDistance;

	public AbPullToRefreshView(Context context) {
		this(context, null);
	}

	public AbPullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		pullDistance = ViewConfiguration.get(context).getScaledTouchSlop() * 3;
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		onHeaderRefreshListener = listener;
	}

	public void setOnFooterLoadListener(OnFooterLoadListener listener) {
		onFooterLoadListener = listener;
	}

	public void onHeaderRefreshFinish() {
		headerRefreshing = false;
	}

	public void onFooterLoadFinish() {
		footerLoading = false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - downY;
			View content = getChildCount() > 0 ? getChildAt(0) : null;
			if (content == null || headerRefreshing || footerLoading) {
				break;
			}
			if (dy > pullDistance && !content.canScrollVertically(-1) && onHeaderRefreshListener != null) {
				headerRefreshing = true;
				onHeaderRefreshListener.onHeaderRefresh(this);
			} else if (dy < -pullDistance && !content.canScrollVertically(1) && onFooterLoadListener != null) {
				footerLoading = true;
				onFooterLoadListener.onFooterLoad(this);
			}
			break;
		default:
			break;
		}
		return false;
	}
}
