package com.pelmetro.homecloud.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * 下拉筛选菜单里的一列选项，选中的一项高亮
 */
public class ListDropDownAdapter extends BaseAdapter {
	private final Context context;
	private final List<String> list;
	private int checkItemPosition = 0;

	public ListDropDownAdapter(Context context, List<String> list) {
		this.context = context;
		this.list = list;
	}

	/** 选中第 position 项 */
	public void setCheckItem(int position) {
		checkItemPosition = position;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView text = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
				context.getResources().getDisplayMetrics());
		text.setPadding(pad, pad, pad, pad);
		text.setGravity(Gravity.CENTER);
		text.setText(list.get(position));
		text.setTextColor(position == checkItemPosition ? 0xff0875e7 : Color.DKGRAY);
		return text;
	}
}
