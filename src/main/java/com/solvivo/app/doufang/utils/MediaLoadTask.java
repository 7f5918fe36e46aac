/*
 * Scans the device media store for photos and videos on a background thread and hands the result
 * to ImageCacheManager on the main thread. doInBackground builds the item list; onPostExecute
 * merges it into the owner's imageItems, sets dataLoaded, builds the folder buckets and calls the
 * listener. A task cancelled by loadMediaBuckets never reaches onPostExecute.
 */
package com.solvivo.app.doufang.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.solvivo.app.doufang.entity.DFImageItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class MediaLoadTask extends AsyncTask<Void, Void, ArrayList<DFImageItem>> {
	private OnMediaLoadedListener listener;
	final private ImageCacheManager owner;
	private Context context;

	public MediaLoadTask(ImageCacheManager owner, Context mContext, OnMediaLoadedListener listener) {
		this.owner = owner;
		this.context = mContext;
		this.listener = listener;
	}

	/**
	 * 异步扫描手机本地图片和视频
	 */
	@Override
	protected ArrayList<DFImageItem> doInBackground(Void... arg0) {

		ArrayList<DFImageItem> imageList = new ArrayList<>();
		ContentResolver mContentResolver = context.getContentResolver();

		String[] p = new String[]{MediaStore.Images.Media._ID,
				MediaStore.Images.Media.DATA};
		Cursor mCursor = mContentResolver.query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, p, null, null,
				MediaStore.Images.Media.DATE_ADDED);

		if (mCursor != null) {
			int colidx = mCursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
			int mColumnIndex = mCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			while (mCursor.moveToNext()) {
				// 获取图片的路径
				String path = mCursor.getString(mColumnIndex);
				String id = mCursor.getString(colidx);
				// Rows with no path or the literal path .downloading are skipped, as are rows
				// whose file no longer exists.
				if (StringUtils2.isNullOrEmpty(path) || ".downloading".equals(path)) {
					continue;
				}
				DFImageItem item = new DFImageItem();
				item.path = path;
				item.imageId = id;
				File f = new File(item.path);
				if (f.exists()) {
					imageList.add(item);
				}
			}
			mCursor.close();
		}

		p = new String[]{
				MediaStore.Video.Media._ID,
				MediaStore.Video.Media.DATA,
				MediaStore.Video.Media.DURATION,
				MediaStore.Video.Media.SIZE
		};
		mCursor = mContentResolver.query(
				MediaStore.Video.Media.EXTERNAL_CONTENT_URI, p, null, null,
				MediaStore.Video.Media.DATE_ADDED);

		if (mCursor != null) {
			int colidx = mCursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID);
			int mColumnIndex = mCursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
			int locIndex = mCursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION);
			int sizeIndex = mCursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE);
			while (mCursor.moveToNext()) {
				String imageId = mCursor.getString(colidx);
				// 获取视频的路径
				String path = mCursor.getString(mColumnIndex);
				Long location = mCursor.getLong(locIndex);
				Long size = mCursor.getLong(sizeIndex); 

				DFImageItem item = new DFImageItem();
				item.imageId = imageId;
				item.path = path;
				item.isVideo = true;
				item.duration = location;
				// 媒体库中没有时长时，用 MediaPlayer 读取
				if (item.duration == 0 && size > 0) {
					// Reached only when the store gave no duration but a non-zero size; a failed
					// probe leaves 0.
					item.duration = Long.parseLong("" + owner.getVideoDuration(path));
				}
				// Durations are in milliseconds, so videos of one second or less, including those
				// still at 0, are left out. Video files are not checked for existence.
				if (item.duration > 1000) {
					imageList.add(item);
				}
			}
			mCursor.close();
		}

		return imageList;
	}


    @Override
    protected void onPostExecute(ArrayList<DFImageItem> videoList) {
        super.onPostExecute(videoList);
		if (!owner.dataLoaded && (owner.checkedItems.size() > 0 || owner.loadedItems.size() > 0)) {
			owner.markSelectedItems();
		}
		owner.imageItems.addAll(videoList);
		// Both queries sort oldest first and images come before videos, so reversing puts videos
		// first, each group newest first. Example: [i1, i2, v1, v2] becomes [v2, v1, i2, i1].
		Collections.reverse(owner.imageItems);
		// Set before the listener runs, so a loadMediaBuckets call made from inside it gets the
		// cached buckets.
		owner.dataLoaded = true;
		listener.onLoaded(owner.buildBuckets(owner.imageItems));
    }
}
