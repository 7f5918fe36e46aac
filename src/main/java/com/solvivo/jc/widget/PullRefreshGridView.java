/*
 * GridView with a pull-to-refresh header that moves through normal, pull and refreshing states.
 * initHeader builds the header and hides it with a negative top padding, and getHeaderView hands
 * it to the caller. onTouchEvent grows the header while the grid is idle at its top. On release in
 * the pull state it switches to refreshing and calls OnRefreshListener. The caller must then call
 * resetHeader or reset, because only those leave the refreshing state.
 */
package com.solvivo.jc.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solvivo.home.R;

public class PullRefreshGridView extends GridView {
	private static final String TAG = "PullRefreshGridView";

	private View headerView;
	private int headerHeight;
	private ProgressBar progressBar;

	private final int STATE_NORMAL = 0;// 正常
	private final int STATE_PULL = 1;// 下拉
	private final int STATE_REFRESHING = 2;// 更新

	private int state = 0;// 正常

	private boolean hasPullStart = false;// 是否触发了滚动
	private int pullStartY;// 开始滚动的y

	private int downY;// 按下时y,用来计算下拉时移动距离的

	private TextView hintText;
    private int lastOffset;
	private OnRefreshListener refreshListener;
	/**
	 * 滚动的状态
	 */
	public int scrollState;

	/**
	 * 初始化headerView
	 */
	private void initHeader() {
		headerView = View.inflate(getContext(), R.layout.pullrefresh_gridview_header_layout, null);
		hintText = (TextView) headerView.findViewById(R.id.tv_header_grid);
		progressBar = (ProgressBar) headerView.findViewById(R.id.pb_bar_grid);
		progressBar.setVisibility(View.INVISIBLE);// 刚开始是隐藏

		// 先帮系统测量一下
		headerView.measure(0, 0);
		// measure(0, 0) uses UNSPECIFIED specs, so this is the header's natural height and the
		// padding below hides exactly that much.
		headerHeight = headerView.getMeasuredHeight();// 被系统测量完后的高度

		// 设置隐藏时，用padding来处理：把布局向上挪到了header以外
		headerView.setPadding(0, -headerHeight, 0, 0);
	}

	public PullRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);

		initHeader();
	}

	public View getHeaderView() {
		return headerView;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// 是否消耗了
		boolean isCosume = false;

		switch (ev.getAction()) {

		case MotionEvent.ACTION_DOWN:

			downY = (int) ev.getY();
			break;
		case MotionEvent.ACTION_CANCEL:
			// A cancelled gesture hides the header again unless a refresh is running.
			if (state != STATE_REFRESHING) {
				resetHeader();
			}
			hasPullStart = false;
			break;
		case MotionEvent.ACTION_UP:
			if (state == STATE_NORMAL) {
				// 正常
				headerView.setPadding(0, -headerHeight, 0, 0);
			} else if (state == STATE_PULL) {
				// 下拉
				state = STATE_REFRESHING;// 改变状态为更新中
				updateHeaderText();// 更新文本
				headerView.setPadding(0, 0, 0, 0);// 完全显示,显示整个header
				// 给用户一个刷新数据的动作(回调)
				if (refreshListener != null) {
					refreshListener.onRefresh();
				}
			}

			hasPullStart = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// During a refresh, moves go straight to the grid and the header stays fully shown.
			if (state == STATE_REFRESHING) {
				return super.onTouchEvent(ev);
			}
			int y = (int) ev.getY();

			// 1.显示header
			int changeY = downY - y;
			int paddingTop = -headerHeight - changeY / 2;// -header高度+距离，系数为1/2

			if (getChildAt(0) == null) {
				return isCosume;
			}

			// 判断第一个child是否在列表的顶端
			Rect rect = new Rect();
			getChildAt(0).getHitRect(rect);// 参数为一个矩形，子child会把rect填满
			int childHeight = rect.bottom - rect.top;// 得到child的高度
			int top = rect.top;
			top = Math.abs(top);// 正负号
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				// 第一个条目是全显示的
				if (paddingTop > -headerHeight && top == 0 && getFirstVisiblePosition() == 0) {
					if (!hasPullStart) {
						// 第一次进入记录一下
						pullStartY = (int) ev.getY();
						hasPullStart = true;
					}

					// 2.除去初始位置差，已经实际下拉的距离
					int realY = pullStartY - y;

					// Measured from where the pull began and halved: with headerHeight 60, a 130
					// px pull gives -60 + 65 = 5 and enters STATE_PULL, 100 px gives -10 and falls
					// back to STATE_NORMAL, and exactly 120 gives 0 and keeps the state.
					int realpaddingTop = -headerHeight - realY / 2;
					if (realpaddingTop > 0 && state == STATE_NORMAL) {
						// 全完显示状态
						state = STATE_PULL;
						updateHeaderText();// 更新文本
					}
					if (realpaddingTop < 0 && state == STATE_PULL) {
						state = STATE_NORMAL;
						updateHeaderText();// 更新文本
					}

					// 3.更新
					headerView.setPadding(0, realpaddingTop, 0, 0);// 显示一部分

					isCosume = true;

				}
			}

			break;
		}
		if (isCosume) {
			return true;
		}
		return super.onTouchEvent(ev);
	}

	private void updateHeaderText() {
		if (state == STATE_NORMAL) {
			hintText.setText("下拉刷新");
		} else if (state == STATE_PULL) {
			hintText.setText("松开刷新数据");
		} else if (state == STATE_REFRESHING) {
			hintText.setText("正在加载...");
			// The progress bar stays visible until resetHeader hides it.
			progressBar.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * 下拉刷新的监听
	 * 
	 */
	public interface OnRefreshListener {
		public void onRefresh();
	}

	/**
	 * 给外界去设置下拉刷新的监听
	 */
	public void setOnRefreshListener(OnRefreshListener listener) {
		this.refreshListener = listener;
	}

	public void resetHeader() {
		state = STATE_NORMAL;
		headerView.setPadding(0, -headerHeight, 0, 0);
		progressBar.setVisibility(View.INVISIBLE);
		hintText.setText("下拉刷新");
	}

	public void reset() {
		state = STATE_NORMAL;
		resetHeader();
	}
}
