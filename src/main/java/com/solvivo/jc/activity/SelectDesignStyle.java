/*
 * Shows the list of design styles that the caller passes in the "style" extra and hands back the
 * one the user taps. onCreate reads the serialized list, gives it to StyleAdapter for display and
 * registers the activity itself as the item-click listener. onItemClick reads the same list by
 * position, so a row index always maps to the style shown in that row. It puts the style's name
 * and id in a result intent and then finishes.
 */
package com.solvivo.jc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.jc.entity.MyStyle;
import com.solvivo.jc.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class SelectDesignStyle extends BaseActivity implements AdapterView.OnItemClickListener {
	private String selectedStyleName;
	private String selectedStyleId;
	/**
	 * Shared by the adapter and the click handler, and filled once in onCreate from the launching
	 * intent.
	 */
	private ArrayList<MyStyle> styles;
	private ListView styleList;
	/**
	 * Sent back with every selection. It is 1, not Activity.RESULT_OK (-1), so the caller has to
	 * check for 1.
	 */
	private int resultCode = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.selectdesignpackage);
		setTitle("选择风格");
		setLeft1("取消");
		// The caller must supply a serialized ArrayList of MyStyle under "style". The log line and
		// the adapter below use it without a null check.
		styles = (ArrayList<MyStyle>) getIntent().getSerializableExtra("style");
		LogUtils.d("MainActivity", styles.toString());
		styleList = (ListView) findViewById(R.id.lv_designpackege);
		styleList.setOnItemClickListener(this);
		styleList.setAdapter(new StyleAdapter(styles));
	}

	class StyleAdapter extends BaseAdapter {
		private List<MyStyle> styles;

		public StyleAdapter(ArrayList<MyStyle> mList) {
			this.styles = mList;
		}

		@Override
		public int getCount() {
			return styles.size();
		}

		@Override
		public Object getItem(int position) {
			return styles.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a row only when there is no recycled view to reuse. The TextView lookup is
			// cached in a ViewHolder stored as the view's tag, so recycled rows skip findViewById.
			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(SelectDesignStyle.this).inflate(R.layout.clienthdesignstyle, null);
				viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_packege);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.nameView.setText(styles.get(position).zxstylename);
			return convertView;
		}

		class ViewHolder {
			private TextView nameView;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The result is set before finish() so that the caller receives "stylename" and "styleid"
		// together with result code 1.
		Intent intent = new Intent();
		selectedStyleName = styles.get(position).zxstylename;
		selectedStyleId = styles.get(position).styleid;
		LogUtils.d("MainActivity", "设计风格：" + selectedStyleId);
		intent.putExtra("stylename", selectedStyleName);
		intent.putExtra("styleid", selectedStyleId);
		setResult(resultCode, intent);
		finish();
	}

}
