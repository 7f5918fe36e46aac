/*
 * Holds one thumbnail row's image, delete icon and delete layout so PicPreAdapter can reuse them.
 */
package com.solvivo.app.doufang.view;

import android.widget.ImageView;
import android.widget.RelativeLayout;

class PicViewHolder {

	final PicPreAdapter adapter;
	
	PicViewHolder(PicPreAdapter adapter) {
		this.adapter = adapter;
	}
	
	ImageView thumbView;
	ImageView deleteIcon;
	RelativeLayout deleteLayout;
}
