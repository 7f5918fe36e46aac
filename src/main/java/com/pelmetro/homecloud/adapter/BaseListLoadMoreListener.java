package com.pelmetro.homecloud.adapter;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * RecyclerView 滑到末尾的"加载更多"行并停下时，回调 LoadMoreListener.loadMore
 */
public class BaseListLoadMoreListener extends RecyclerView.OnScrollListener {

	public interface LoadMoreListener {
		void loadMore();
	}

	private final LinearLayoutManager layoutManager;
	private final RecyclerView.Adapter<?> adapter;
	private LoadMoreListener loadMoreListener;

	public BaseListLoadMoreListener(LinearLayoutManager layoutManager, RecyclerView.Adapter<?> adapter) {
		this.layoutManager = layoutManager;
		this.adapter = adapter;
	}

	public void setLoadMoreListener(LoadMoreListener loadMoreListener) {
		this.loadMoreListener = loadMoreListener;
	}

	@Override
	public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
		super.onScrollStateChanged(recyclerView, newState);
		if (newState == RecyclerView.SCROLL_STATE_IDLE && loadMoreListener != null
				&& layoutManager.findLastVisibleItemPosition() + 1 == adapter.getItemCount()) {
			loadMoreListener.loadMore();
		}
	}
}
