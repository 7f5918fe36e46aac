package com.solvivo.jc.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.solvivo.jc.adapter.CategoryAdapter;

import java.util.List;

/** 从列表里选一项(如从业年份)的弹框 */
public class YearPickerPopup extends PopupWindow {

	private final CategoryAdapter adapter;
	private CategoryAdapter.ItemSelectListener listener;

	public YearPickerPopup(Context context, List<String> items) {
		super(context);
		ListView listView = new ListView(context);
		listView.setBackgroundColor(Color.WHITE);
		adapter = new CategoryAdapter(context, items, 0);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				adapter.setSelected(position);
				dismiss();
				if (listener != null) {
					listener.onItemSelected(position);
				}
			}
		});
		setContentView(listView);
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	public void setData(List<String> items, int selected) {
		adapter.setData(items, selected);
	}

	public void setOnItemSelectListener(CategoryAdapter.ItemSelectListener listener) {
		this.listener = listener;
	}
}
