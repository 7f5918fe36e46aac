package com.pelmetro.homecloud.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 选图页的缩略图缓存: 先用缩略图, 没有时按比例缩小原图; 在后台解码, 解码完在主线程交给回调
 * (回调的第一个参数是原图路径, 选图页据 ImageView 的 tag 判断是否仍是这一格)。
 */
public class BitmapCache {

	public interface ImageCallback {
		void imageLoad(ImageView imageView, Bitmap bitmap, Object... params);
	}

	private static final int THUMB_SIZE = 256;
	private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};
	private final ExecutorService executor = Executors.newFixedThreadPool(2);
	private final Handler handler = new Handler(Looper.getMainLooper());

	public void displyImage(final ImageView iv, final String thumbPath, final String sourcePath,
			final ImageCallback callback) {
		if (thumbPath == null && sourcePath == null) {
			return;
		}
		final String key = sourcePath != null ? sourcePath : thumbPath;
		Bitmap cached = cache.get(key);
		if (cached != null) {
			callback.imageLoad(iv, cached, sourcePath);
			return;
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = thumbPath != null ? BitmapFactory.decodeFile(thumbPath) : null;
				if (bitmap == null && sourcePath != null) {
					bitmap = decodeSampled(sourcePath);
				}
				if (bitmap == null) {
					return;
				}
				cache.put(key, bitmap);
				final Bitmap result = bitmap;
				handler.post(new Runnable() {
					@Override
					public void run() {
						callback.imageLoad(iv, result, sourcePath);
					}
				});
			}
		});
	}

	private static Bitmap decodeSampled(String path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		while (opts.outWidth / (sample * 2) >= THUMB_SIZE && opts.outHeight / (sample * 2) >= THUMB_SIZE) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}
}
