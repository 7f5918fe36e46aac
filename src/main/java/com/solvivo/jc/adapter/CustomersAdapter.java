package com.solvivo.jc.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvivo.jc.activity.EopCustomerDetailsNewActivity;
import com.solvivo.jc.entity.CustomersListBean;

import java.util.List;

/**
 * 客户列表: 每条显示业主名、楼盘房号、状态、时间与电话; 点击一条打开该客户的详情, 这时 skipReload 置为 true,
 * 从详情回到列表时不必重新加载
 */
public class CustomersAdapter extends RecyclerView.Adapter<CustomersAdapter.Holder> {
	private final Context context;
	private final List<CustomersListBean.Orderlist> orders;
	/** 当前用户的电话 */
	private final String phone;
	/** 为 true 时回到列表跳过一次重新加载 */
	public boolean skipReload = false;
	private OnDeleteListener onDeleteListener;

	/** 长按一条时询问删除(取消关注) */
	public interface OnDeleteListener {
		void showDeleteDialog(int position);
	}

	public void setOnDeleteListener(OnDeleteListener listener) {
		this.onDeleteListener = listener;
	}

	public CustomersAdapter(Context context, List<CustomersListBean.Orderlist> orders, String phone) {
		this.context = context;
		this.orders = orders;
		this.phone = phone;
	}

	@Override
	public int getItemCount() {
		return orders.size();
	}

	@Override
	public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new Holder(context);
	}

	@Override
	public void onBindViewHolder(Holder holder, final int position) {
		final CustomersListBean.Orderlist order = orders.get(position);
		holder.name.setText(order.yzownername);
		holder.estate.setText((order.estatename == null ? "" : order.estatename)
				+ (order.buildingno == null ? "" : " " + order.buildingno)
				+ (order.roomno == null ? "" : " " + order.roomno));
		holder.state.setText(order.orderstatename);
		holder.time.setText(order.createtime);
		holder.phone.setText(order.yzphone);
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				skipReload = true;
				Intent intent = new Intent(context, EopCustomerDetailsNewActivity.class);
				intent.putExtra("orderId", order.orderid);
				context.startActivity(intent);
			}
		});
		holder.itemView.setOnLongClickListener(onDeleteListener == null ? null : new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				onDeleteListener.showDeleteDialog(position);
				return true;
			}
		});
	}

	static class Holder extends RecyclerView.ViewHolder {
		final TextView name;
		final TextView estate;
		final TextView state;
		final TextView time;
		final TextView phone;

		Holder(Context context) {
			super(new LinearLayout(context));
			LinearLayout root = (LinearLayout) itemView;
			root.setOrientation(LinearLayout.VERTICAL);
			int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
			root.setPadding(pad, pad, pad, pad);
			root.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			name = new TextView(context);
			estate = new TextView(context);
			state = new TextView(context);
			time = new TextView(context);
			phone = new TextView(context);
			root.addView(name);
			root.addView(estate);
			root.addView(state);
			root.addView(time);
			root.addView(phone);
		}
	}
}
