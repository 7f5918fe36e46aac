package com.solvivo.jc.mine.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvivo.jc.entity.PersonCommentInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 业主评价: 每条显示业主、星级、内容与时间; 末尾一行为加载状态
 * (4 加载完成, 5 加载失败, 6 没有更多)
 */
public class OwnerRecommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private static final int TYPE_ITEM = 0;
	private static final int TYPE_FOOTER = 1;
	private final Context context;
	private List<PersonCommentInfo.Comments> comments = new ArrayList<PersonCommentInfo.Comments>();
	private int footerState = 4;

	public OwnerRecommentAdapter(Context context, List<PersonCommentInfo.Comments> comments) {
		this.context = context;
		if (comments != null) {
			this.comments = comments;
		}
	}

	public void setData(List<PersonCommentInfo.Comments> comments) {
		this.comments = comments;
		notifyDataSetChanged();
	}

	public void setFooterState(int state) {
		footerState = state;
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		return comments.size() + 1;
	}

	@Override
	public int getItemViewType(int position) {
		return position == comments.size() ? TYPE_FOOTER : TYPE_ITEM;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		if (viewType == TYPE_FOOTER) {
			TextView footer = new TextView(context);
			footer.setGravity(Gravity.CENTER);
			footer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			return new RecyclerView.ViewHolder(footer) {
			};
		}
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
		root.setPadding(pad, pad, pad, pad);
		root.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		for (int i = 0; i < 4; i++) {
			root.addView(new TextView(context));
		}
		return new RecyclerView.ViewHolder(root) {
		};
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		if (getItemViewType(position) == TYPE_FOOTER) {
			TextView footer = (TextView) holder.itemView;
			footer.setText(footerState == 5 ? "加载失败" : footerState == 6 ? "没有更多了" : "");
			footer.setVisibility(footerState == 4 ? View.GONE : View.VISIBLE);
			return;
		}
		PersonCommentInfo.Comments c = comments.get(position);
		LinearLayout root = (LinearLayout) holder.itemView;
		((TextView) root.getChildAt(0)).setText(c.realname == null ? c.soufunname : c.realname);
		((TextView) root.getChildAt(1)).setText(c.star == null ? "" : c.star + "星");
		((TextView) root.getChildAt(2)).setText(c.ccontent);
		((TextView) root.getChildAt(3)).setText(c.createtime);
	}
}
