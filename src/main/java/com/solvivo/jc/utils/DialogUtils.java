package com.solvivo.jc.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.List;

/** 常用对话框 */
public class DialogUtils {

	/** 在 dialog 里列出 items, 点一项时交给 listener 并关闭对话框 */
	public static void showChoiceDialog(final Dialog dialog, Context context, List<String> items,
			final AdapterView.OnItemClickListener listener) {
		ListView listView = new ListView(context);
		listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, items));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dialog.dismiss();
				if (listener != null) {
					listener.onItemClick(parent, view, position, id);
				}
			}
		});
		dialog.setContentView(listView);
		dialog.show();
	}
}
