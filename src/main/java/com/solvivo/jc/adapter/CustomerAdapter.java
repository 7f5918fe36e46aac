package com.solvivo.jc.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvivo.jc.entity.NonLocalCustomer;

import java.util.List;

/** 外地客户列表: 每条显示业主名与等级、楼盘房号面积、状态与时间 */
public class CustomerAdapter extends BaseAdapter {
	private final Context context;
	private final List<NonLocalCustomer.CustomerInfo> customers;

	public CustomerAdapter(Context context, List<NonLocalCustomer.CustomerInfo> customers) {
		this.context = context;
		this.customers = customers;
	}

	@Override
	public int getCount() {
		return customers.size();
	}

	@Override
	public NonLocalCustomer.CustomerInfo getItem(int position) {
		return customers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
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
			root.addView(holder.name);
			root.addView(holder.estate);
			root.addView(holder.state);
			root.setTag(holder);
			convertView = root;
		} else {
			holder = (Holder) convertView.getTag();
		}
		NonLocalCustomer.CustomerInfo c = customers.get(position);
		holder.name.setText(text(c.yzownername) + (c.userrankname == null ? "" : " " + c.userrankname));
		holder.estate.setText(text(c.estatename) + " " + text(c.buildingno) + text(c.unitno) + text(c.roomno)
				+ (c.area > 0 ? " " + c.area + "㎡" : ""));
		holder.state.setText(text(c.orderstatename) + " " + text(c.createtime));
		return convertView;
	}

	private static String text(String s) {
		return s == null ? "" : s;
	}

	private static class Holder {
		TextView name;
		TextView estate;
		TextView state;
	}
}
