package com.solvivo.jc.widget.recycleView;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView 的适配器基类: 子类给出每种类型的列表项 View(onCreateItemView)并填内容(onBindItem);
 * 列表项的点击交给 OnItemClickListener(由 JRecyclerView.setOnItemClickListener 设置)。
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerViewHolder> {

	protected final Context mContext;
	protected final LayoutInflater mInflater;
	protected List<T> mData = new ArrayList<T>();
	private OnItemClickListener onItemClickListener;

	public BaseRecyclerAdapter(Context context) {
		this.mContext = context;
		this.mInflater = LayoutInflater.from(context);
	}

	public abstract View onCreateItemView(LayoutInflater inflater, ViewGroup parent, int viewType);

	public abstract void onBindItem(RecyclerViewHolder holder, T item, int position);

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.onItemClickListener = listener;
	}

	public T getItem(int position) {
		return position >= 0 && position < mData.size() ? mData.get(position) : null;
	}

	@Override
	public int getItemCount() {
		return mData.size();
	}

	@Override
	public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new RecyclerViewHolder(onCreateItemView(mInflater, parent, viewType));
	}

	@Override
	public void onBindViewHolder(final RecyclerViewHolder holder, int position) {
		onBindItem(holder, getItem(position), position);
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onItemClickListener != null) {
					onItemClickListener.onItemClick(holder, v, holder.getAdapterPosition());
				}
			}
		});
	}
}
