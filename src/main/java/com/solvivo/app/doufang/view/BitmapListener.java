/*
 * Callback that receives a Bitmap once it has finished loading.
 */
package com.solvivo.app.doufang.view;

import android.graphics.Bitmap;

public interface BitmapListener {

	void onBitmapLoaded(Bitmap bitmap);

}
