package com.solvivo.jc.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * 筛选条件的下拉列表: 点击一项回调其文字与位置, 然后收起
 */
public class FilterPopupWindow extends PopupWindow {

	public interface OnFilterSelectedListener {
		void onItemSelected(String data, int position);
	}

	private final ListView listView;
	private final ArrayAdapter<String> adapter;
	private final List<String> items = new ArrayList<String>();
	private OnFilterSelectedListener listener;

	public FilterPopupWindow(Context context) {
		super(context);
		listView = new ListView(context);
		listView.setBackgroundColor(Color.WHITE);
		adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, items);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (listener != null) {
					listener.onItemSelected(items.get(position), position);
				}
				dismiss();
			}
		});
		setContentView(listView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	/** 设置列表项 */
	public void setItems(List<String> list) {
		items.clear();
		if (list != null) {
			items.addAll(list);
		}
		adapter.notifyDataSetChanged();
	}

	public void setOnFilterSelectedListener(OnFilterSelectedListener listener) {
		this.listener = listener;
	}
}
