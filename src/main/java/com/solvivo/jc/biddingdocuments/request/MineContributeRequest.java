package com.solvivo.jc.biddingdocuments.request;

import com.solvivo.jc.biddingdocuments.callback.MineContributeCallback;
import com.solvivo.jc.entity.Result;

/**
 * 我的应标列表请求: 应答 xml 中 common 节点给出总数(totalnum), 每个 task 节点一条标的
 */
public class MineContributeRequest extends BidManagerRequest {

	public MineContributeRequest(MineContributeCallback callback) {
		super(callback);
	}

	@Override
	protected String totalOf(Result common) {
		return common.totalnum;
	}

	@Override
	protected String emptyTip() {
		return "暂无应标记录";
	}
}
