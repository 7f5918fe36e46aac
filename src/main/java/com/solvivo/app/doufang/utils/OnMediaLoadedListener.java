/*
 * Receives the folder buckets after a media load, whether cached or scanned.
 */
package com.solvivo.app.doufang.utils;

import java.util.ArrayList;

import com.solvivo.app.doufang.entity.ImageBucket;

public interface OnMediaLoadedListener {
	void onLoaded(ArrayList<ImageBucket> buckets);
}
