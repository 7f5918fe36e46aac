/*
 * Adapts a list of strings for a drop-down list, one text row per entry, inflating each row once
 * and reusing it through a ViewHolder tag. getItem reads from its own mObjects reference, which
 * starts as the list given to the base class and can be swapped by refreshData.
 */
package com.solvivo.home.adapter;

import com.solvivo.telvivel.adapter.BaseListAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.solvivo.home.R;

import java.util.List;

/**
 * 下拉列表适配器
 */
public class AbstractSpinerAdapter extends BaseListAdapter<String> {
	public static class ViewHolder {
		public TextView mTextView;
	}

	// 数据源
	private List<String> mObjects;

	// 布局加载器
	private LayoutInflater mInflater;

	// 监听器接口
	public interface IOnItemSelectListener {
		public void onItemClick(int pos);
	}

	public AbstractSpinerAdapter(Context context, List<String> values) {
		super(context, values);
		mObjects = values;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * 刷新数据操作
	 * 
	 * @param objects
	 *            新的数据源对象
	 * @param selIndex
	 *            选择项，限定在 0-（length-1）之间
	 */
	public void refreshData(List<String> objects, int selIndex) {
		// selIndex is held to the valid index range. Example: -2 becomes 0, and 7 on a five-item
		// list becomes 4. An empty list leaves it at -1.
		mObjects = objects;
		if (selIndex < 0) {
			selIndex = 0;
		}
		if (selIndex >= mObjects.size()) {
			selIndex = mObjects.size() - 1;
		}
	}

	@Override
	public String getItem(int position) {
		return mObjects.get(position);
	}

	@Override
	protected View getItemView(View convertView, int pos) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.spiner_item_layout_search_products, null);
			holder = new ViewHolder();
			holder.mTextView = (TextView) convertView.findViewById(R.id.tv_products);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String str = getItem(pos);

		holder.mTextView.setText(str);
		return convertView;
	}
}
