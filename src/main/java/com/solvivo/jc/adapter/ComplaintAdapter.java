package com.solvivo.jc.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.jc.entity.ComplaintListBean;

import java.util.List;

/**
 * 维权列表: 每条显示业主名(可点击)、状态、内容与时间, 列表末尾一行显示加载状态
 * (0 无, 1 加载中, 3 没有更多, 4 暂无数据)
 */
public class ComplaintAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	/** 点击业主名(R.id.tv_myappeal_personname)或整条(R.id.ll_container) */
	public interface OnItemClickListener {
		void onItemClick(View view, ComplaintListBean.Complaint data);
	}

	private static final int TYPE_ITEM = 0;
	private static final int TYPE_FOOTER = 1;
	private final Context context;
	private final List<ComplaintListBean.Complaint> complaints;
	/** 1 为我的维权列表, 2 为搜索结果 */
	private final int from;
	private int footerState = 0;
	private OnItemClickListener listener;

	public ComplaintAdapter(Context context, List<ComplaintListBean.Complaint> complaints, int from) {
		this.context = context;
		this.complaints = complaints;
		this.from = from;
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}

	public void setFooterState(int state) {
		footerState = state;
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		return complaints.size() + 1;
	}

	@Override
	public int getItemViewType(int position) {
		return position == complaints.size() ? TYPE_FOOTER : TYPE_ITEM;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		if (viewType == TYPE_FOOTER) {
			TextView footer = new TextView(context);
			footer.setGravity(Gravity.CENTER);
			footer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			return new FooterHolder(footer);
		}
		return new ItemHolder(context);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		if (holder instanceof FooterHolder) {
			TextView footer = (TextView) holder.itemView;
			switch (footerState) {
			case 1:
				footer.setText("正在加载...");
				break;
			case 3:
				footer.setText("没有更多了");
				break;
			case 4:
				footer.setText("暂无数据");
				break;
			default:
				footer.setText("");
				break;
			}
			return;
		}
		final ComplaintListBean.Complaint data = complaints.get(position);
		ItemHolder item = (ItemHolder) holder;
		item.name.setText(data.YzName);
		item.state.setText(data.ComplaintStateName);
		item.content.setText(data.Content);
		item.time.setText(data.CreateTime);
		View.OnClickListener click = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onItemClick(v, data);
				}
			}
		};
		item.name.setOnClickListener(click);
		item.itemView.setOnClickListener(click);
	}

	private static class FooterHolder extends RecyclerView.ViewHolder {
		FooterHolder(View itemView) {
			super(itemView);
		}
	}

	private static class ItemHolder extends RecyclerView.ViewHolder {
		final TextView name;
		final TextView state;
		final TextView content;
		final TextView time;

		ItemHolder(Context context) {
			super(new LinearLayout(context));
			LinearLayout root = (LinearLayout) itemView;
			root.setId(R.id.ll_container);
			root.setOrientation(LinearLayout.VERTICAL);
			int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
			root.setPadding(pad, pad, pad, pad);
			root.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			name = new TextView(context);
			name.setId(R.id.tv_myappeal_personname);
			name.setTextColor(Color.parseColor("#228ce2"));
			state = new TextView(context);
			content = new TextView(context);
			time = new TextView(context);
			root.addView(name);
			root.addView(state);
			root.addView(content);
			root.addView(time);
		}
	}
}
