/*
 * Shows text/value pairs from CustomerValue in a list and shades even-numbered rows. The base
 * class calls getItemView for each position. Every call inflates a fresh row and fills its two
 * text fields only when their values are non-empty.
 */
package com.pelmetro.homecloud.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.entity.CustomerValue;
import com.pelmetro.homecloud.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 流量统计数据显示 的适配器
 */
public class TrafficAdapter extends BaseListAdapter<CustomerValue> {
	private Context mContext;
	/**
	 * Same list reference handed to the base class; rows read their data from here.
	 */
	List<CustomerValue> list = new ArrayList<CustomerValue>();

	public TrafficAdapter(Context context, List<CustomerValue> customers) {
		super(context, customers);
		list = customers;
		this.mContext = context;
	}

	@Override
	protected View getItemView(View view, int position) {
		ViewHolder viewHolder = null;
		final CustomerValue traffic = list.get(position);
		if (viewHolder == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.list_item_traffic, null);
			viewHolder.adapter_bg = (LinearLayout) view.findViewById(R.id.adapter_bg);
			viewHolder.traffic_text = (TextView) view.findViewById(R.id.traffic_text);
			viewHolder.traffic_value = (TextView) view.findViewById(R.id.traffic_value);

			// Positions 0, 2, 4 and so on get the shaded background, while odd positions keep the
			// layout's default.
			if (position % 2 == 0) {
				viewHolder.adapter_bg.setBackgroundColor(Color.parseColor("#041B4B"));

			}
			try {
				// Empty or null text leaves the layout's default text. Any exception while reading
				// or setting it is swallowed so the row still renders.
				if (!StringUtils.isNullOrEmpty(traffic.getText())) {
					viewHolder.traffic_text.setText(traffic.getText());
				}
			} catch (Exception e) {

			}

			// Value follows the same rule, but without the exception guard.
			if (!StringUtils.isNullOrEmpty(traffic.getValue())) {
				viewHolder.traffic_value.setText(traffic.getValue());
			}
			view.setTag(viewHolder);
		} else {
			// 已有缓存，直接取出
			viewHolder = (ViewHolder) view.getTag();
		}
		return view;
	}

	public class ViewHolder {
		private LinearLayout adapter_bg;
		private TextView traffic_text;
		private TextView traffic_value;

	}

}
