/*
 * Backs a ListView-style list with a List that may be null, which counts and lookups treat as
 * empty. Item ids are row positions. Each row view comes from the subclass's createItemView.
 * setData swaps the list and notifies observers.
 */
package com.solvivo.app.doufang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 列表基类
 * 
 */
public abstract class BaseListAdapter2<T> extends BaseAdapter {
	protected Context context;
	protected final String tag = getClass().getSimpleName();
	public List<T> data;
	/** LayoutInflater类的实例（布局生成器，用来填充布局） */
	protected LayoutInflater inflater;

	public BaseListAdapter2(Context context, List<T> objectList) {
		this.context = context;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.data = objectList;
	}

	@Override
	public int getCount() {
		return data != null ? data.size() : 0;
	}

	@Override
	public T getItem(int position) {
		// A position at or past the end returns null. For example, with 3 items, position 3 gives
		// null.
		return data != null && position <= getCount() - 1 ? data.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Receives the recycled view, which may be null, and must return the row's view. The parent is
	 * not passed on.
	 */
	protected abstract View createItemView(View convertView, final int position);
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		return createItemView(convertView, position);
	}

	public void setData(List<T> data) {
		this.data = data;
		notifyDataSetInvalidated();
		notifyDataSetChanged();
	}

}
