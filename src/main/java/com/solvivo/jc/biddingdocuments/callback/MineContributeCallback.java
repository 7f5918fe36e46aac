package com.solvivo.jc.biddingdocuments.callback;

/**
 * 我的应标列表的加载结果; loadWay: -100 首次加载, 100 刷新, 200 加载更多 (与标的列表相同)
 */
public interface MineContributeCallback extends BidListCallback {
}
