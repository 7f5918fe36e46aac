package com.solvivo.jc.recommend.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvivo.jc.recommend.bean.CompanyPotentialCusList;

import java.util.List;

/**
 * 潜客列表: 每条显示姓名、来源与小区; 点击回调位置
 */
public class CustomerAdapter extends RecyclerView.Adapter<CustomerAdapter.Holder> {

	public interface OnCustomerClickListener {
		void onItemClick(int position);
	}

	private final Context context;
	private final List<CompanyPotentialCusList.CompanyCustomer> customers;
	private OnCustomerClickListener listener;

	public CustomerAdapter(Context context, List<CompanyPotentialCusList.CompanyCustomer> customers) {
		this.context = context;
		this.customers = customers;
	}

	public void setOnCustomerClickListener(OnCustomerClickListener listener) {
		this.listener = listener;
	}

	@Override
	public int getItemCount() {
		return customers.size();
	}

	@Override
	public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new Holder(context);
	}

	@Override
	public void onBindViewHolder(final Holder holder, int position) {
		CompanyPotentialCusList.CompanyCustomer c = customers.get(position);
		holder.name.setText(c.truename);
		holder.source.setText(c.sourcename);
		holder.estate.setText(c.EstateName);
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onItemClick(holder.getAdapterPosition());
				}
			}
		});
	}

	static class Holder extends RecyclerView.ViewHolder {
		final TextView name;
		final TextView source;
		final TextView estate;

		Holder(Context context) {
			super(new LinearLayout(context));
			LinearLayout root = (LinearLayout) itemView;
			root.setOrientation(LinearLayout.VERTICAL);
			int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
			root.setPadding(pad, pad, pad, pad);
			root.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			name = new TextView(context);
			source = new TextView(context);
			estate = new TextView(context);
			root.addView(name);
			root.addView(source);
			root.addView(estate);
		}
	}
}
