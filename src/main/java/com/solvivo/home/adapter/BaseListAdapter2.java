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
	protected LayoutInflater inflater;

	public BaseListAdapter2(Context context, List<T> values) {
		this.context = context;
		this.values = values;
		this.inflater = LayoutInflater.from(context);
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

	/** The row view of the value at position (convertView may be reused). */
	protected abstract View getItemView(View convertView, int position);

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getItemView(convertView, position);
	}

	/** Shows the new values. */
	public void update(List<T> values) {
		this.values = values;
		notifyDataSetChanged();
	}
}
