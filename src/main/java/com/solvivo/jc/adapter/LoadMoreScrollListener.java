package com.solvivo.jc.adapter;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * RecyclerView 滑到最后一项(列表末尾的加载行)时回调加载更多
 */
public class LoadMoreScrollListener extends RecyclerView.OnScrollListener {

	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	private final LinearLayoutManager layoutManager;
	private final RecyclerView.Adapter<?> adapter;
	private OnLoadMoreListener listener;

	public LoadMoreScrollListener(LinearLayoutManager layoutManager, RecyclerView.Adapter<?> adapter) {
		this.layoutManager = layoutManager;
		this.adapter = adapter;
	}

	public void setOnLoadMoreListener(OnLoadMoreListener listener) {
		this.listener = listener;
	}

	@Override
	public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
		super.onScrollStateChanged(recyclerView, newState);
		if (newState == RecyclerView.SCROLL_STATE_IDLE && listener != null
				&& layoutManager.findLastVisibleItemPosition() + 1 == adapter.getItemCount()) {
			listener.onLoadMore();
		}
	}
}
