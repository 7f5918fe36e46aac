package com.solvivo.jc.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** 文字选项列表(年份、类别等), 选中项高亮; 点选时通知 ItemSelectListener */
public class CategoryAdapter extends BaseAdapter {

	public interface ItemSelectListener {
		void onItemSelected(int pos);
	}

	private final Context context;
	private final List<String> items = new ArrayList<String>();
	private int selected;

	public CategoryAdapter(Context context, List<String> items, int selected) {
		this.context = context;
		setData(items, selected);
	}

	public void setData(List<String> items, int selected) {
		this.items.clear();
		if (items != null) {
			this.items.addAll(items);
		}
		this.selected = selected;
		notifyDataSetChanged();
	}

	public void setSelected(int selected) {
		this.selected = selected;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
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
		TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
		view.setPadding(pad, pad, pad, pad);
		view.setGravity(Gravity.CENTER);
		view.setText(items.get(position));
		view.setTextColor(position == selected ? Color.parseColor("#4b95f2") : Color.BLACK);
		return view;
	}
}
