package com.solvivo.jc.widget;

import android.app.Dialog;
import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.solvivo.jc.manager.ToolsDatabaseManager;

import java.util.ArrayList;
import java.util.List;

/** 客户等级标签的多选对话框: 确定时交回选中的标签 */
public class UserRankDialog extends Dialog {

	public interface OnItemsSelectedListener {
		void onItemsSelected(List<ToolsDatabaseManager.ToolGroup.ToolOption> list);
	}

	private final List<ToolsDatabaseManager.ToolGroup.ToolOption> options = new ArrayList<ToolsDatabaseManager.ToolGroup.ToolOption>();
	private final ArrayAdapter<String> adapter;
	private final ListView listView;

	public UserRankDialog(Context context, List<ToolsDatabaseManager.ToolGroup.ToolOption> options,
			final OnItemsSelectedListener listener) {
		super(context);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		listView = new ListView(context);
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_multiple_choice);
		listView.setAdapter(adapter);
		root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		Button ok = new Button(context);
		ok.setText("确定");
		root.addView(ok);
		setContentView(root);
		setOptions(options);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				List<ToolsDatabaseManager.ToolGroup.ToolOption> selected = new ArrayList<ToolsDatabaseManager.ToolGroup.ToolOption>();
				SparseBooleanArray checked = listView.getCheckedItemPositions();
				for (int i = 0; i < UserRankDialog.this.options.size(); i++) {
					if (checked != null && checked.get(i)) {
						selected.add(UserRankDialog.this.options.get(i));
					}
				}
				dismiss();
				if (listener != null) {
					listener.onItemsSelected(selected);
				}
			}
		});
	}

	/** 换一组可选的标签(清除选中) */
	public void setOptions(List<ToolsDatabaseManager.ToolGroup.ToolOption> list) {
		options.clear();
		if (list != null) {
			options.addAll(list);
		}
		adapter.clear();
		for (ToolsDatabaseManager.ToolGroup.ToolOption o : options) {
			adapter.add(o.name);
		}
		listView.clearChoices();
	}
}
