package com.solvivo.jc.appeal.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvivo.jc.entity.AppealDetailInfo;

import java.util.List;

/**
 * 申诉跟踪记录: 每条显示操作人、身份、时间与内容
 */
public class AppealLogAdapter extends RecyclerView.Adapter<AppealLogAdapter.Holder> {
	private final Context context;
	private final List<AppealDetailInfo.LogsList> logs;

	public AppealLogAdapter(Context context, List<AppealDetailInfo.LogsList> logs) {
		this.context = context;
		this.logs = logs;
	}

	@Override
	public int getItemCount() {
		return logs.size();
	}

	@Override
	public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new Holder(context);
	}

	@Override
	public void onBindViewHolder(Holder holder, int position) {
		AppealDetailInfo.LogsList log = logs.get(position);
		holder.oper.setText((log.getOperSolvivoName() == null ? "" : log.getOperSolvivoName())
				+ (log.getOperIdentity() == null ? "" : "(" + log.getOperIdentity() + ")"));
		holder.time.setText(log.getCreateTime());
		holder.content.setText(log.getContent());
	}

	static class Holder extends RecyclerView.ViewHolder {
		final TextView oper;
		final TextView time;
		final TextView content;

		Holder(Context context) {
			super(new LinearLayout(context));
			LinearLayout root = (LinearLayout) itemView;
			root.setOrientation(LinearLayout.VERTICAL);
			int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
			root.setPadding(pad, pad, pad, pad);
			root.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			oper = new TextView(context);
			time = new TextView(context);
			content = new TextView(context);
			root.addView(oper);
			root.addView(time);
			root.addView(content);
		}
	}
}
