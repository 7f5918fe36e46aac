package com.solvivo.jc.appeal.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * 申诉原因标签: 选中的标签(selectedPosition, -1 为未选)以蓝色显示
 */
public class AppealTagAdapter extends BaseAdapter {
	private final Context context;
	private final List<String> tags;
	public int selectedPosition;

	public AppealTagAdapter(Context context, List<String> tags, int selectedPosition) {
		this.context = context;
		this.tags = tags;
		this.selectedPosition = selectedPosition;
	}

	@Override
	public int getCount() {
		return tags.size();
	}

	@Override
	public String getItem(int position) {
		return tags.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tag = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		int pad = (int) (6 * context.getResources().getDisplayMetrics().density);
		tag.setPadding(pad, pad, pad, pad);
		tag.setGravity(Gravity.CENTER);
		tag.setText(tags.get(position));
		tag.setTextColor(position == selectedPosition ? Color.parseColor("#228ce2") : Color.parseColor("#333333"));
		return tag;
	}
}
