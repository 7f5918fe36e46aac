package com.solvivo.telvivel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter over a list of values: subclasses build each row in getItemView.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {
	protected Context mContext;
	protected List<T> mValues;
	protected LayoutInflater mInflater;

	public BaseListAdapter(Context context, List<T> values) {
		mContext = context;
		mValues = values != null ? values : new ArrayList<T>();
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mValues == null ? 0 : mValues.size();
	}

	@Override
	public T getItem(int position) {
		return mValues.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getItemView(convertView, position);
	}

	/** Shows these values. */
	public void update(List<T> values) {
		mValues = values != null ? values : new ArrayList<T>();
		notifyDataSetChanged();
	}

	protected abstract View getItemView(View convertView, int position);
}
