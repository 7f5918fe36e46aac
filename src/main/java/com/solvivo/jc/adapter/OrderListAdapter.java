package com.solvivo.jc.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.jc.activity.CustomerDetailsActivity;
import com.solvivo.jc.entity.CustomersListBean.Orderlist;

import java.util.List;

/**
 * 订单(客户)列表: 每条显示业主名、楼盘房号、客户等级、订单状态与时间; 点击一条打开该客户的详情
 */
public class OrderListAdapter extends BaseAdapter {
	private final Context context;
	private final List<Orderlist> orders;
	private final ListView listView;
	private final View header;
	private final Activity activity;

	public OrderListAdapter(Context context, List<Orderlist> orders, ListView listView, View header, Activity activity) {
		this.context = context;
		this.orders = orders;
		this.listView = listView;
		this.header = header;
		this.activity = activity;
	}

	private OrderListAdapterListener listener;

	/** 长按一条时询问取消(取消关注) */
	public interface OrderListAdapterListener {
		void showCancelDialog(int position);
	}

	public void setListener(OrderListAdapterListener listener) {
		this.listener = listener;
	}

	/** H's name for the long-press listener: it asks to delete (unfollow) the row. */
	public interface OnDeleteClickListener extends OrderListAdapterListener {
		void showDeleteDialog(int position);
		default void showCancelDialog(int position) {
			showDeleteDialog(position);
		}
	}

	public void setOnDeleteClickListener(OnDeleteClickListener listener) {
		setListener(listener);
	}

	/** Puts the edited content that a row's screen returned into that row's text. */
	public void updateItemContent(String content, int index) {
		if (index >= 0 && index < orders.size()) {
			orders.get(index).ToastContent = content;
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return orders.size();
	}

	@Override
	public Orderlist getItem(int position) {
		return orders.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			LinearLayout root = new LinearLayout(context);
			root.setOrientation(LinearLayout.VERTICAL);
			int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
			root.setPadding(pad, pad, pad, pad);
			holder.name = new TextView(context);
			holder.estate = new TextView(context);
			holder.state = new TextView(context);
			holder.time = new TextView(context);
			root.addView(holder.name);
			root.addView(holder.estate);
			root.addView(holder.state);
			root.addView(holder.time);
			root.setTag(holder);
			convertView = root;
		} else {
			holder = (Holder) convertView.getTag();
		}
		final Orderlist order = orders.get(position);
		holder.name.setText(order.yzownername);
		holder.estate.setText((order.estatename == null ? "" : order.estatename)
				+ (order.buildingno == null ? "" : " " + order.buildingno)
				+ (order.roomno == null ? "" : " " + order.roomno));
		holder.state.setText((order.userrankname == null ? "" : order.userrankname + " ")
				+ (order.orderstatename == null ? "" : order.orderstatename));
		holder.time.setText(order.createtime);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.startActivity(new Intent(activity, CustomerDetailsActivity.class).putExtra("orderId", order.orderid));
			}
		});
		convertView.setOnLongClickListener(listener == null ? null : new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				listener.showCancelDialog(position);
				return true;
			}
		});
		return convertView;
	}

	private static class Holder {
		TextView name;
		TextView estate;
		TextView state;
		TextView time;
	}
}
