package com.pelmetro.homecloud.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * RecyclerView 列表的基类：列表项由子类创建、绑定，末尾加一行"加载更多"，
 * setLoadMore 设置它的状态（4 可加载更多，5 网络异常，6 已全部加载）。
 */
public abstract class BaseRecyclerViewAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	/** 加载完一页，可继续加载 */
	public static final int LOAD_MORE = 4;
	/** 网络异常 */
	public static final int LOAD_NO_NET = 5;
	/** 已全部加载 */
	public static final int LOAD_END = 6;
	private static final int TYPE_FOOTER = -1;

	protected Context mContext;
	protected List<T> mList;
	private int loadState = LOAD_MORE;

	public BaseRecyclerViewAdapter(Context context, List<T> list) {
		this.mContext = context;
		this.mList = list;
	}

	protected abstract RecyclerView.ViewHolder CreateViewHolder(ViewGroup parent, int viewType);

	protected abstract void BindViewHolder(RecyclerView.ViewHolder holder, int position);

	public void setLoadMore(int state) {
		this.loadState = state;
		notifyItemChanged(getItemCount() - 1);
	}

	public int getLoadMore() {
		return loadState;
	}

	@Override
	public int getItemViewType(int position) {
		return position == getItemCount() - 1 ? TYPE_FOOTER : 0;
	}

	@Override
	public int getItemCount() {
		return (mList == null ? 0 : mList.size()) + 1;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		if (viewType == TYPE_FOOTER) {
			TextView footer = new TextView(parent.getContext());
			footer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			footer.setGravity(Gravity.CENTER);
			int padding = (int) (12 * parent.getResources().getDisplayMetrics().density);
			footer.setPadding(padding, padding, padding, padding);
			return new FooterHolder(footer);
		}
		return CreateViewHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		if (holder instanceof FooterHolder) {
			TextView footer = (TextView) holder.itemView;
			if (mList == null || mList.isEmpty()) {
				footer.setText("");
			} else if (loadState == LOAD_NO_NET) {
				footer.setText("网络连接异常，上拉重试");
			} else if (loadState == LOAD_END) {
				footer.setText("已全部加载");
			} else {
				footer.setText("上拉加载更多");
			}
		} else {
			BindViewHolder(holder, position);
		}
	}

	static class FooterHolder extends RecyclerView.ViewHolder {
		FooterHolder(TextView itemView) {
			super(itemView);
		}
	}
}
