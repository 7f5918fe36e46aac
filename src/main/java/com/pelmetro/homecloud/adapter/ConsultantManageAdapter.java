package com.pelmetro.homecloud.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmetro.homecloud.entity.ConsultantEntity;

import java.util.ArrayList;

/**
 * 置业顾问管理列表：每行顾问姓名、电话与项目
 */
public class ConsultantManageAdapter extends RecyclerView.Adapter<ConsultantManageAdapter.ViewHolder> {
	private ArrayList<ConsultantEntity.data> mList;
	private final Context mContext;
	private OnItemClickListener mListener;

	public ConsultantManageAdapter(ArrayList<ConsultantEntity.data> list, Context context) {
		mList = list;
		mContext = context;
	}

	/** 换一批数据 */
	public void setConsultantData(ArrayList<ConsultantEntity.data> list) {
		mList = list;
		notifyDataSetChanged();
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mListener = listener;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		LinearLayout layout = new LinearLayout(mContext);
		layout.setOrientation(LinearLayout.VERTICAL);
		int pad = (int) (12 * mContext.getResources().getDisplayMetrics().density);
		layout.setPadding(pad, pad, pad, pad);
		layout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		return new ViewHolder(layout);
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, final int position) {
		ConsultantEntity.data item = mList.get(position);
		holder.tv_name.setText(item.SalesName);
		holder.tv_phone.setText(item.SalesPhone);
		holder.tv_info.setText(infoOf(item));
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onItemClick(position, v);
				}
			}
		});
	}

	/** 每行第三项：项目 */
	protected String infoOf(ConsultantEntity.data item) {
		return item.ProjName;
	}

	@Override
	public int getItemCount() {
		return mList == null ? 0 : mList.size();
	}

	public static class ViewHolder extends RecyclerView.ViewHolder {
		final TextView tv_name;
		final TextView tv_phone;
		final TextView tv_info;

		public ViewHolder(LinearLayout itemView) {
			super(itemView);
			tv_name = new TextView(itemView.getContext());
			tv_phone = new TextView(itemView.getContext());
			tv_info = new TextView(itemView.getContext());
			itemView.addView(tv_name);
			itemView.addView(tv_phone);
			itemView.addView(tv_info);
		}
	}

	public interface OnItemClickListener {
		void onItemClick(int position, View view);
	}
}
