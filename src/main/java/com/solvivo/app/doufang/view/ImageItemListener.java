/*
 * Callback told which DFImageItem was deleted, as fired by PicPreAdapter's delete area.
 */
package com.solvivo.app.doufang.view;

import com.solvivo.app.doufang.entity.DFImageItem;

public interface ImageItemListener {

	void onImageDeleted(DFImageItem item);

}
