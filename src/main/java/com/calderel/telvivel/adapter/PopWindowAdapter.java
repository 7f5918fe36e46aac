package com.calderel.telvivel.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solvivo.chat.comment.R;

/**
 * The entries of the chat list's "+" menu.
 */
public class PopWindowAdapter extends BaseAdapter {

	private final String[] items;
	private final Context context;

	public PopWindowAdapter(String[] items, Context context) {
		this.items = items;
		this.context = context;
	}

	@Override
	public int getCount() {
		return items.length;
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
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.telvivel_chat_add_pop_item, null);
		}
		TextView title = (TextView) convertView.findViewById(R.id.iv_pop_add_title);
		title.setText(items[position]);
		return convertView;
	}
}
