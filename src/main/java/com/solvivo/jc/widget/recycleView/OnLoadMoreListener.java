package com.solvivo.jc.widget.recycleView;

/**
 * 列表滑到底部时加载更多
 */
public interface OnLoadMoreListener {
	void onLoadMore();
}
