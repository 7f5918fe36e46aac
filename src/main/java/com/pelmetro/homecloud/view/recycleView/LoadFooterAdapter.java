package com.pelmetro.homecloud.view.recycleView;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Each method maps one load-more footer state to how the footer holder should look.
 */
public abstract class LoadFooterAdapter {
	/**
	 * Supplies the footer view that the state callbacks below then update through its holder.
	 */
	public abstract View getFooterView(LayoutInflater loadMoreView, ViewGroup parent);
    /**
     * 回复到正常状态的回调
     *
     * @param holder loadView
     */
    public abstract void normalState(RecyclerHolder holder);

    /**
     * 加载失败的回调
     *
     * @param holder loadView
     */
    public abstract void loadFailState(RecyclerHolder holder);

    /**
     * 正在加载的回调
     *
     * @param holder loadView
     */
    public abstract void loadingState(RecyclerHolder holder);

    /**
     * 提示没有更多数据的回调
     *
     * @param holder loadView
     */
    public abstract void noMoreDataState(RecyclerHolder holder);
}
