package com.solvivo.jc.mine.view;

import com.solvivo.jc.entity.PersonCommentInfo;

/**
 * 业主评价列表; tasktype: -100 首次加载, 100 刷新, 200 加载更多
 */
public interface OwnerRecommentView {
	void onStateChanged(int tasktype);

	void showEmpty();

	void onLoadFailed(String failureStr, int tasktype);

	void onDataLoaded(PersonCommentInfo bean, int tasktype);
}
