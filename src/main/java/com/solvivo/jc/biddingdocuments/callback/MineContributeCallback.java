package com.solvivo.jc.biddingdocuments.callback;

import com.solvivo.jc.entity.Bid;

import java.util.ArrayList;

/**
 * 我的应标列表的加载结果; loadWay: -100 首次加载, 100 刷新, 200 加载更多
 */
public interface MineContributeCallback {
	void loadBidsCallBack(int loadWay, ArrayList<Bid> bidList, int totalCount);

	void loadFailureCallBack(int loadWay, String failureStr);

	void loadingCallBack(int loadWay);

	/** 没有数据时的提示 */
	void tipsCallBack(String tipStr);
}
