package com.pelmetro.homecloud.view.recycleView;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * 可上拉加载更多的 RecyclerView：滑到最后一行时通知 OnLoadListener.loadMore()，
 * 加载结束后由调用者设回完成/失败/没有更多的状态。
 */
public class JRecyclerView extends RecyclerView {
	/** 可以加载 */
	private static final int STATE_NORMAL = 0;
	/** 正在加载 */
	private static final int STATE_LOADING = 1;
	/** 上次加载失败，再滑到底重试 */
	private static final int STATE_FAIL = 2;
	/** 没有更多 */
	private static final int STATE_FINISH = 3;

	private boolean loadMore;
	private int state = STATE_NORMAL;
	private OnLoadListener onLoadListener;

	public JRecyclerView(Context context) {
		super(context);
		init();
	}

	public JRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public JRecyclerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		addOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				if (!loadMore || onLoadListener == null || (state != STATE_NORMAL && state != STATE_FAIL)) {
					return;
				}
				if (getLayoutManager() instanceof LinearLayoutManager && getAdapter() != null) {
					int last = ((LinearLayoutManager) getLayoutManager()).findLastVisibleItemPosition();
					if (dy > 0 && last >= getAdapter().getItemCount() - 1) {
						state = STATE_LOADING;
						onLoadListener.loadMore();
					}
				}
			}
		});
	}

	/** 是否可以上拉加载 */
	public void setLoadMore(boolean loadMore) {
		this.loadMore = loadMore;
	}

	public void setOnLoadListener(OnLoadListener onLoadListener) {
		this.onLoadListener = onLoadListener;
	}

	/** 本次加载完成，可以继续加载 */
	public void setLoadCompleteState() {
		state = STATE_NORMAL;
	}

	/** 本次加载失败 */
	public void setLoadFailState() {
		state = STATE_FAIL;
	}

	/** 没有更多数据 */
	public void setLoadFinishState() {
		state = STATE_FINISH;
	}
}
