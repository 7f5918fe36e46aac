package com.solvivo.jc.widget.recycleView;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * 可上拉加载更多的 RecyclerView: 开启加载更多后, 滑到最后一项时回调 OnLoadMoreListener;
 * 一次加载结束前(setLoadMoreComplete / setLoadMoreFailed)不再回调, setNoMoreData 后不再加载
 */
public class JRecyclerView extends RecyclerView {
	private boolean loadMoreEnabled;
	private boolean loading;
	private boolean noMoreData;
	private OnLoadMoreListener loadListener;
	private OnItemClickListener itemClickListener;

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
				super.onScrolled(recyclerView, dx, dy);
				if (!loadMoreEnabled || loading || noMoreData || loadListener == null || dy <= 0) {
					return;
				}
				LayoutManager lm = getLayoutManager();
				if (lm instanceof LinearLayoutManager && getAdapter() != null) {
					int last = ((LinearLayoutManager) lm).findLastVisibleItemPosition();
					if (last >= getAdapter().getItemCount() - 1) {
						loading = true;
						loadListener.onLoadMore();
					}
				}
			}
		});
	}

	/** 是否开启加载更多(开启时清除"没有更多"状态) */
	public void setLoadMore(boolean enabled) {
		loadMoreEnabled = enabled;
		noMoreData = false;
	}

	public void setOnLoadListener(OnLoadMoreListener listener) {
		loadListener = listener;
	}

	/** 本次加载完成 */
	public void setLoadMoreComplete() {
		loading = false;
	}

	/** 本次加载失败, 再次滑到底部时重试 */
	public void setLoadMoreFailed() {
		loading = false;
	}

	/** 没有更多数据 */
	public void setNoMoreData() {
		loading = false;
		noMoreData = true;
	}

	/** 列表项的点击(适配器为 BaseRecyclerAdapter 时) */
	public void setOnItemClickListener(OnItemClickListener listener) {
		itemClickListener = listener;
		if (getAdapter() instanceof BaseRecyclerAdapter) {
			((BaseRecyclerAdapter<?>) getAdapter()).setOnItemClickListener(listener);
		}
	}

	@Override
	public void setAdapter(Adapter adapter) {
		super.setAdapter(adapter);
		if (adapter instanceof BaseRecyclerAdapter && itemClickListener != null) {
			((BaseRecyclerAdapter<?>) adapter).setOnItemClickListener(itemClickListener);
		}
	}
}
