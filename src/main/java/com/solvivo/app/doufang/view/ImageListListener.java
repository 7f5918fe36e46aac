/*
 * Callback that delivers a whole loaded list of DFImageItem entries in one call.
 */
package com.solvivo.app.doufang.view;

import com.solvivo.app.doufang.entity.DFImageItem;

import java.util.ArrayList;

public interface ImageListListener {

	void onImagesLoaded(ArrayList<DFImageItem> images);
	
}
