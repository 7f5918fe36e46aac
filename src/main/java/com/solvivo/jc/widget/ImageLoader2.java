package com.solvivo.jc.widget;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 本地图片(相册)缩略图加载: 后台按目标尺寸解码, 内存缓存; 结果在主线程回调。
 */
public class ImageLoader2 {

	public interface ImageLoadCallback {
		void onImageLoaded(Bitmap bitmap, String path);
	}

	private static ImageLoader2 instance;

	private final LruCache<String, Bitmap> cache;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private ExecutorService pool = Executors.newFixedThreadPool(2);

	private ImageLoader2() {
		int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
		cache = new LruCache<String, Bitmap>(maxKb) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getRowBytes() * value.getHeight() / 1024;
			}
		};
	}

	public static synchronized ImageLoader2 getInstance() {
		if (instance == null) {
			instance = new ImageLoader2();
		}
		return instance;
	}

	/** 已在缓存里的图片, 没有为 null */
	public Bitmap getCachedBitmap(String path) {
		return path == null ? null : cache.get(path);
	}

	/** 缓存里有时直接返回; 否则后台解码(按 size 缩小采样), 完成后回调, 返回 null */
	public Bitmap loadImage(final String path, final Point size, final ImageLoadCallback callback) {
		Bitmap cached = getCachedBitmap(path);
		if (cached != null) {
			return cached;
		}
		if (pool.isShutdown()) {
			pool = Executors.newFixedThreadPool(2);
		}
		pool.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = decode(path, size == null ? 0 : size.x, size == null ? 0 : size.y);
				if (bitmap != null) {
					cache.put(path, bitmap);
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (callback != null) {
							callback.onImageLoaded(bitmap, path);
						}
					}
				});
			}
		});
		return null;
	}

	/** 停止还没开始的加载 */
	public void stopLoading() {
		pool.shutdownNow();
	}

	private static Bitmap decode(String path, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		if (width > 0 && height > 0) {
			while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
				sample *= 2;
			}
		}
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}
}
