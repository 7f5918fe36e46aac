package com.solvivo.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Base of H's list adapters over a list of values: subclasses build each row in getItemView.
 */
public abstract class BaseListAdapter2<T> extends BaseAdapter {
	protected Context context;
	protected List<T> values;
	/** The same list as values (the names some subclasses use). */
	protected List<T> mValues;
	protected List<T> dataList;
	protected List<T> items;
	protected LayoutInflater inflater;
	protected LayoutInflater mInflater;

	public BaseListAdapter2(Context context, List<T> values) {
		this.context = context;
		this.values = values;
		this.mValues = values;
		this.dataList = values;
		this.items = values;
		this.inflater = LayoutInflater.from(context);
		this.mInflater = inflater;
	}

	@Override
	public int getCount() {
		return values == null ? 0 : values.size();
	}

	@Override
	public T getItem(int position) {
		return values == null || position >= values.size() ? null : values.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/** The row view of the value at position (convertView may be reused); subclasses override this or getView(View, int). */
	protected View getItemView(View convertView, int position) {
		return getView(convertView, position);
	}

	/** The row view of the value at position (the other name of getItemView). */
	protected View getView(View convertView, int position) {
		return null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getItemView(convertView, position);
	}

	/** Shows the new values. */
	public void update(List<T> values) {
		this.values = values;
		this.mValues = values;
		this.dataList = values;
		this.items = values;
		notifyDataSetChanged();
	}

	/** Shows the new values (update). */
	public void updateList(List<T> values) {
		update(values);
	}

	/** Shows the new values (update). */
	public void setData(List<T> values) {
		update(values);
	}
}
