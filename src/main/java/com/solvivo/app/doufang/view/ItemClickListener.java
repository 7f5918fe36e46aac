/*
 * Callback for a tapped list item, given its view and adapter position.
 */
package com.solvivo.app.doufang.view;

import android.view.View;

public interface ItemClickListener {

	void onItemClick(View view, int position);
	
}
