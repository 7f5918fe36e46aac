package com.solvivo.jc.widget.recycleView;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.TextView;

/** 列表项的 ViewHolder: 按 id 找到(并记住)子 View, 并提供常用的设置方法 */
public class RecyclerViewHolder extends RecyclerView.ViewHolder {

	private final SparseArray<View> views = new SparseArray<View>();

	public RecyclerViewHolder(View itemView) {
		super(itemView);
	}

	@SuppressWarnings("unchecked")
	public <V extends View> V getView(int id) {
		View view = views.get(id);
		if (view == null) {
			view = itemView.findViewById(id);
			views.put(id, view);
		}
		return (V) view;
	}

	public RecyclerViewHolder setText(int id, CharSequence text) {
		((TextView) getView(id)).setText(text);
		return this;
	}

	public RecyclerViewHolder setTextColor(int id, int color) {
		((TextView) getView(id)).setTextColor(color);
		return this;
	}

	public RecyclerViewHolder setBackgroundRes(int id, int resId) {
		getView(id).setBackgroundResource(resId);
		return this;
	}

	public RecyclerViewHolder setClickable(int id, boolean clickable) {
		getView(id).setClickable(clickable);
		return this;
	}

	public RecyclerViewHolder setEnabled(int id, boolean enabled) {
		getView(id).setEnabled(enabled);
		return this;
	}

	public RecyclerViewHolder setFocusable(int id, boolean focusable) {
		getView(id).setFocusable(focusable);
		return this;
	}

	public RecyclerViewHolder setPressed(int id, boolean pressed) {
		getView(id).setPressed(pressed);
		return this;
	}

	public RecyclerViewHolder setOnClickListener(int id, View.OnClickListener listener) {
		getView(id).setOnClickListener(listener);
		return this;
	}

	/** 显示或隐藏(GONE) */
	public RecyclerViewHolder setVisible(int id, boolean visible) {
		getView(id).setVisibility(visible ? View.VISIBLE : View.GONE);
		return this;
	}

	/** 显示或不可见(INVISIBLE, 仍占位) */
	public RecyclerViewHolder setVisibleOrInvisible(int id, boolean visible) {
		getView(id).setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
		return this;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public RecyclerViewHolder setAdapter(int id, ListAdapter adapter) {
		((AbsListView) getView(id)).setAdapter(adapter);
		return this;
	}

	public RecyclerViewHolder setExpandableAdapter(int id, ExpandableListAdapter adapter) {
		((ExpandableListView) getView(id)).setAdapter(adapter);
		return this;
	}
}
