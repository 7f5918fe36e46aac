package com.solvivo.jc.manager;

import android.graphics.Bitmap;

import com.solvivo.jc.utils.BitmapUtils2;

import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The shared loader of http images: getBitmap answers from memory, or starts the download and
 * answers null; each finished download is told to the observers as an ImageRequest.
 */
public class ImageManager extends Observable {

	public static class ImageRequest {
		public String url;
		public Bitmap bitmap;
		public boolean success;
	}

	private final Map<String, Bitmap> cache = new HashMap<String, Bitmap>();
	private final ExecutorService pool = Executors.newFixedThreadPool(2);

	public Bitmap getBitmap(final String url) {
		synchronized (cache) {
			Bitmap bitmap = cache.get(url);
			if (bitmap != null) {
				return bitmap;
			}
		}
		pool.execute(new Runnable() {
			@Override
			public void run() {
				ImageRequest request = new ImageRequest();
				request.url = url;
				request.bitmap = BitmapUtils2.downloadBitmap(url);
				request.success = request.bitmap != null;
				if (request.success) {
					synchronized (cache) {
						cache.put(url, request.bitmap);
					}
				}
				setChanged();
				notifyObservers(request);
			}
		});
		return null;
	}
}
