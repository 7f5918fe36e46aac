package com.solvivo.jc.biddingdocuments.request;

import com.solvivo.jc.biddingdocuments.callback.BidListCallback;
import com.solvivo.jc.entity.Bid;
import com.solvivo.jc.entity.Result;
import com.solvivo.jc.net.AfinalHttpApi;
import com.solvivo.jc.net.JsonParser2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * 标的列表请求: 应答 xml 中 common 节点给出总数(totalcount), 每个 task 节点一条标的
 */
public class BidManagerRequest {
	private final BidListCallback callback;

	public BidManagerRequest(BidListCallback callback) {
		this.callback = callback;
	}

	public void load(final int loadWay, Map<String, String> params) {
		AfinalHttpApi.getInstance().sendRequestWithInterface(params, new AjaxCallBack<String>() {
			@Override
			public void onStart() {
				super.onStart();
				callback.loadingCallBack(loadWay);
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				ArrayList<Bid> bids;
				int total = 0;
				try {
					List<Result> common = JsonParser2.parseList(t, "common", Result.class);
					if (common != null && totalOf(common.get(0)) != null) {
						total = Integer.parseInt(totalOf(common.get(0)).trim());
					}
					bids = JsonParser2.parseList(t, "task", Bid.class);
				} catch (Exception e) {
					callback.loadFailureCallBack(loadWay, "数据解析失败");
					return;
				}
				if (bids == null) {
					bids = new ArrayList<Bid>();
				}
				if (bids.isEmpty() && loadWay != 200) {
					callback.tipsCallBack(emptyTip());
					return;
				}
				callback.loadBidsCallBack(loadWay, bids, total);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				callback.loadFailureCallBack(loadWay, "网络获取数据失败，请检查网络");
			}
		}, true);
	}

	/** 应答 common 节点里的总数 */
	protected String totalOf(Result common) {
		return common.totalcount;
	}

	/** 没有数据时的提示 */
	protected String emptyTip() {
		return "暂无可应标的标的";
	}
}
