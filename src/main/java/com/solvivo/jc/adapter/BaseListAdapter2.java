package com.solvivo.jc.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView 列表的基类: 数据项由子类生成, 列表末尾一行显示加载状态
 * (4 加载完成, 5 加载失败, 6 没有更多, 其他为加载中); 点击数据项回调其位置
 */
public abstract class BaseListAdapter2<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	public interface OnItemClickListener {
		void onItemClick(int position);
	}

	private static final int TYPE_FOOTER = Integer.MIN_VALUE;
	protected Context mContext;
	protected List<T> mList;
	private int footerState = 4;
	protected OnItemClickListener onItemClickListener;

	public BaseListAdapter2(Context context, List<T> list) {
		mContext = context;
		mList = list != null ? list : new ArrayList<T>();
	}

	protected abstract RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType);

	protected abstract void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position);

	/** 数据项的类型(子类可按位置区分), 默认 0 */
	protected int getItemType(int position) {
		return 0;
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		onItemClickListener = listener;
	}

	/** 设置末尾加载行的状态 */
	public void setFooterState(int state) {
		footerState = state;
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		return mList.size() + 1;
	}

	@Override
	public int getItemViewType(int position) {
		return position == mList.size() ? TYPE_FOOTER : getItemType(position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		if (viewType == TYPE_FOOTER) {
			TextView footer = new TextView(parent.getContext());
			footer.setGravity(Gravity.CENTER);
			int pad = (int) (10 * parent.getResources().getDisplayMetrics().density);
			footer.setPadding(pad, pad, pad, pad);
			footer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			return new RecyclerView.ViewHolder(footer) {
			};
		}
		return onCreateItemViewHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
		if (getItemViewType(position) == TYPE_FOOTER) {
			TextView footer = (TextView) holder.itemView;
			switch (footerState) {
			case 4:
				footer.setText("");
				footer.setVisibility(View.GONE);
				break;
			case 5:
				footer.setText("加载失败，上拉重试");
				footer.setVisibility(View.VISIBLE);
				break;
			case 6:
				footer.setText("没有更多了");
				footer.setVisibility(View.VISIBLE);
				break;
			default:
				footer.setText("正在加载...");
				footer.setVisibility(View.VISIBLE);
				break;
			}
			return;
		}
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onItemClickListener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
					onItemClickListener.onItemClick(holder.getAdapterPosition());
				}
			}
		});
		onBindItemViewHolder(holder, position);
	}
}
