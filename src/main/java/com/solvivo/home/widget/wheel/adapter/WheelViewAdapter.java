/*
 * Supplies wheel item views by index, plus a separate empty-item view, and lets observers register
 * for data-set changes through Android's DataSetObserver.
 */
package com.solvivo.home.widget.wheel.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public interface WheelViewAdapter {

	public View getEmptyItem(View convertView, ViewGroup parent);

	public View getItem(int index, View convertView, ViewGroup parent);

	public int getItemsCount();

	public void registerDataSetObserver(DataSetObserver observer);

	public void unregisterDataSetObserver(DataSetObserver observer);

}
