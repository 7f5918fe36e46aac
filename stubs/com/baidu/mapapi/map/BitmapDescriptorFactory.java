// Stand-in for the Baidu map SDK: makes marker images from resources or views.
package com.baidu.mapapi.map;

import android.view.View;

public class BitmapDescriptorFactory {

	private BitmapDescriptorFactory() {
	}

	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(null, resourceId);
	}

	/** Takes the view as it is now (the stand-in keeps no picture of it: the map draws nothing). */
	public static BitmapDescriptor fromView(View view) {
		return view == null ? null : new BitmapDescriptor(null, 0);
	}
}
