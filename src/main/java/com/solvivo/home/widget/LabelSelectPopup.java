package com.solvivo.home.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.home.manager.ToolsDatabaseManager.ToolGroup.ChildLabel;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog showing the customer labels in a grid for multi-selection (H's form of the homecloud
 * LabelDialog); the confirm button hands the picked labels to the listener.
 */
public class LabelSelectPopup extends Dialog {

	public interface LabelSelectListener {
		void onLabelsSelected(List<ChildLabel> list);
	}

	private final Context context;
	private final LabelSelectListener listener;
	private final List<ChildLabel> labels = new ArrayList<ChildLabel>();
	private final List<ChildLabel> selected = new ArrayList<ChildLabel>();
	private LabelAdapter adapter;

	public LabelSelectPopup(Context context, List<ChildLabel> labels, LabelSelectListener listener) {
		super(context, R.style.Label_code);
		this.context = context;
		this.listener = listener;
		this.labels.addAll(labels);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.label_layout);
		GridView grid = (GridView) findViewById(R.id.label_gv);
		Button confirm = (Button) findViewById(R.id.label_btn);
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (selected.size() > 0) {
					listener.onLabelsSelected(new ArrayList<ChildLabel>(selected));
					dismiss();
				}
			}
		});
		adapter = new LabelAdapter();
		grid.setAdapter(adapter);
	}

	/** Shows these labels; the selection is cleared when the set changes. */
	public void setLabels(List<ChildLabel> newLabels) {
		if (!(newLabels.size() == labels.size() && labels.containsAll(newLabels))) {
			labels.clear();
			labels.addAll(newLabels);
			selected.clear();
		}
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	private class LabelAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return labels.size();
		}

		@Override
		public Object getItem(int position) {
			return labels.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.label_item, null);
			}
			TextView text = (TextView) convertView.findViewById(R.id.lable_tv);
			final ChildLabel label = labels.get(position);
			text.setText(label.name);
			text.setTextColor(selected.contains(label) ? Color.parseColor("#4b95f2") : Color.BLACK);
			text.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (selected.contains(label)) {
						selected.remove(label);
					} else {
						selected.add(label);
					}
					notifyDataSetChanged();
				}
			});
			return convertView;
		}
	}
}
