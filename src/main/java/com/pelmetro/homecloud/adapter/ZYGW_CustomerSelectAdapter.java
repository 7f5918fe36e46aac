package com.pelmetro.homecloud.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelmetro.homecloud.R;

/**
 * 客户管理(ZYGW_CustomerManagerActivity)筛选弹窗的选项列表: 一行一个选项文字,
 * selected 是当前选中项的下标(字符串), 选中项用白字标出, 其他用 cm_text 色。
 */
public class ZYGW_CustomerSelectAdapter extends BaseAdapter {
	private Context mContext;
	private String[] items;
	private String selected;

	public ZYGW_CustomerSelectAdapter(Context context, String[] items, String selected) {
		this.mContext = context;
		this.items = items;
		this.selected = selected;
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.length;
	}

	@Override
	public Object getItem(int position) {
		return items[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv = convertView instanceof TextView ? (TextView) convertView : new TextView(mContext);
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, mContext.getResources().getDisplayMetrics());
		tv.setPadding(pad, pad, pad, pad);
		tv.setText(items[position]);
		tv.setTextColor(mContext.getResources().getColor(String.valueOf(position).equals(selected) ? R.color.white : R.color.cm_text));
		tv.setBackgroundColor(mContext.getResources().getColor(String.valueOf(position).equals(selected) ? R.color.cm_text : R.color.cm_background));
		return tv;
	}
}
