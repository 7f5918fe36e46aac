/*
 * Click handler bound to one fixed position of a HorizontalListView; on click it forwards the view
 * and that position to the list's itemClickListener, doing nothing when none is set.
 */
package com.solvivo.app.doufang.view;

import android.view.View;

public class ListClickListener implements View.OnClickListener {
	
	final HorizontalListView listView;
	private int position;

	public ListClickListener(HorizontalListView listView, int position) {
		this.listView = listView;
		this.position = position;
	}

	@Override
	public void onClick(View view) {
		if(listView.itemClickListener != null) {
			listView.itemClickListener.onItemClick(view, position);
		}
	}
}
