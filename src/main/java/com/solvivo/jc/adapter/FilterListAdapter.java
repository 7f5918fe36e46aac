package com.solvivo.jc.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * 下拉筛选的条目: 选中的一项以蓝色显示
 */
public class FilterListAdapter extends BaseAdapter {
	private final Context context;
	private final List<String> items;
	private int selectedPosition = 0;

	public FilterListAdapter(Context context, List<String> items) {
		this.context = context;
		this.items = items;
	}

	/** 设置选中的一项 */
	public void setSelectedPosition(int position) {
		selectedPosition = position;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public String getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView text = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
		text.setPadding(pad, pad, pad, pad);
		text.setText(items.get(position));
		text.setTextColor(position == selectedPosition ? Color.parseColor("#228ce2") : Color.parseColor("#333333"));
		return text;
	}
}
