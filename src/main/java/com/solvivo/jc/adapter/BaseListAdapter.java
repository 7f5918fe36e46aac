package com.solvivo.jc.adapter;

import android.content.Context;

import java.util.List;

/**
 * J 页面的列表适配器, 与 com.solvivo.telvivel.adapter.BaseListAdapter 为同一个: 子类在 getItemView 里生成每一行
 */
public abstract class BaseListAdapter<T> extends com.solvivo.telvivel.adapter.BaseListAdapter<T> {

	public BaseListAdapter(Context context, List<T> values) {
		super(context, values);
	}
}
