package com.pelmetro.homecloud.view.recycleView;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 通用的 RecyclerView 适配器：子类在 createView 里生成一行，在 convert 里填数据。
 * 子类自己持有数据，convert 的 item 为 getItem(position) 的结果(默认 null)。
 */
public abstract class RecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerHolder> {
	private final Activity mActivity;

	public RecyclerAdapter(Activity activity) {
		mActivity = activity;
	}

	public Activity getActivity() {
		return mActivity;
	}

	/** 第 position 行的数据，子类自己持有数据时可不覆盖 */
	protected T getItem(int position) {
		return null;
	}

	public abstract View createView(LayoutInflater inflater, ViewGroup parent, int viewType);

	public abstract void convert(RecyclerHolder holder, T item, int position);

	@Override
	public RecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new RecyclerHolder(createView(LayoutInflater.from(mActivity), parent, viewType));
	}

	@Override
	public void onBindViewHolder(RecyclerHolder holder, int position) {
		convert(holder, getItem(position), position);
	}
}
