/*
 * Shows remote images in ImageViews, using a three-level lookup. First it checks a static
 * in-memory map of soft references keyed by URL. Next it checks a file named by the URL's hash
 * under getRootPath(false). Last, it queues a download on a shared five-thread pool. A Handler
 * created on the calling thread gets the downloaded bitmap, checks the imageViews map to confirm
 * the view still wants that URL, sets the image and writes it to disk. Local files are shown
 * separately through a lazily initialised Universal Image Loader singleton.
 */
package com.pelmetro.homecloud.manager.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.SolviVoApplication;
import com.pelmetro.homecloud.utils.ImageUtils;
import com.pelmetro.homecloud.utils.StringUtils;
import com.pelmetro.homecloud.utils.UtilsLog;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BitmapManager {

	/**
	 * Placeholder shown while an image is missing or loading; the isRounded and isCircle overloads
	 * fall back to it when passed a null default, and initImageLoader adds drawable placeholders
	 * only when it is non-null.
	 */
	private Bitmap defaultBmp;
	private Context mContext;

	/**
	 * Shared by every instance and keyed by URL; soft references let the runtime reclaim bitmaps
	 * under memory pressure, so a present key can still yield null. Every access synchronizes on
	 * the map itself.
	 */
	private static HashMap<String, SoftReference<Bitmap>> cache = new HashMap<String, SoftReference<Bitmap>>();

	/**
	 * At most five downloads run at once across all instances; further jobs wait in the pool's
	 * queue.
	 */
	private static ExecutorService pool = Executors.newFixedThreadPool(5);
	/**
	 * Records the last URL requested for each view so a finished download can tell whether the
	 * view has since been given another URL; weak keys let discarded views drop out.
	 */
	private static Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

	public BitmapManager(Bitmap def) {
		this.defaultBmp = def;
	}

	public BitmapManager(Context context) {
		mContext = context;
		defaultBmp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.image_loding);
	}

	public void setDefaultBmp(Bitmap bmp) {
		defaultBmp = bmp;
	}

	/**
	 * Radius value handed to the ImageUtils rounding calls for both the rounded and the circular
	 * variants.
	 */
	private float mRoundPx = 1800;

	public void loadBitmap(String url, ImageView imageView) {
		loadBitmap(url, imageView, defaultBmp, 0, 0);
	}

	public void loadBitmap(String url, ImageView imageView, Bitmap defaultBmp) {
		loadBitmap(url, imageView, defaultBmp, 0, 0);
	}

	public void loadBitmap(String url, ImageView imageView, Bitmap defaultBmp, boolean isRounded) {
		loadBitmap(url, imageView, defaultBmp, 0, 0, isRounded);
	}
	public void loadBitmap(String url, ImageView imageView, Bitmap defaultBmp, boolean isRounded,boolean isCircle) {
		loadBitmap(url, imageView, defaultBmp, 0, 0, isRounded,isCircle);
	}

	/**
	 * Lookup order is memory cache, then the on-disk file named by the URL hash, then a background
	 * download; the default is set before queueing so the view does not keep a previous image
	 * while the job runs.
	 */
	public void loadBitmap(String url, ImageView imageView, Bitmap defaultBmp, int width, int height, boolean isRounded) {
		if (defaultBmp == null) {
			defaultBmp = this.defaultBmp;
		}
		// Registered before any lookup so a later download's handler sees this URL as the current
		// one for the view.
		imageViews.put(imageView, url);
		Bitmap bitmap = getBitmapFromCache(url);

		if (bitmap != null) {
			if (isRounded) {
				bitmap = ImageUtils.getRoundedCornerBitmap(bitmap, mRoundPx);
			}
			imageView.setImageBitmap(bitmap);
		} else {
			String filename = getUrlHashCodeName(url);
			String filepath = getRootPath(false) + File.separator + filename;
			File file = new File(filepath);
			if (file.exists()) {
				Bitmap bmp = BitmapCacheUtils.getBitmapByPath(file);
				if (bmp != null) {
					// A disk hit is promoted to the memory cache so the next request skips file
					// decoding; the unrounded bitmap is stored, so rounding is redone on each
					// display.
					synchronized (cache) {
						cache.put(url, new SoftReference<Bitmap>(bmp));
					}
					if (isRounded) {
						bmp = ImageUtils.getRoundedCornerBitmap(bmp, mRoundPx);
					}
					imageView.setImageBitmap(bmp);
				} else {
					imageView.setImageBitmap(defaultBmp);
				}
			} else {
				imageView.setImageBitmap(defaultBmp);
				queueJob(url, imageView, width, height);
			}
		}
	}
	
	
	/**
	 * Same lookup order as the isRounded overload, but crops with the circular variant and passes
	 * isCircle on to the download job.
	 */
	public void loadBitmap(String url, ImageView imageView, Bitmap defaultBmp, int width, int height, boolean isRounded,boolean isCircle) {
		if (defaultBmp == null) {
			defaultBmp = this.defaultBmp;
		}
		imageViews.put(imageView, url);
		Bitmap bitmap = getBitmapFromCache(url);

		if (bitmap != null) {
			if (isCircle) {
				bitmap = ImageUtils.getRoundedCornerBitmapRound(bitmap, mRoundPx);
			}
			imageView.setImageBitmap(bitmap);
		} else {
			String filename = getUrlHashCodeName(url);
			String filepath = getRootPath(false) + File.separator + filename;
			File file = new File(filepath);
			if (file.exists()) {
				Bitmap bmp = BitmapCacheUtils.getBitmapByPath(file);
				if (bmp != null) {
					synchronized (cache) {
						cache.put(url, new SoftReference<Bitmap>(bmp));
					}
					if (isCircle) {
						bmp = ImageUtils.getRoundedCornerBitmapRound(bmp, mRoundPx);
					}
					imageView.setImageBitmap(bmp);
				} else {
					imageView.setImageBitmap(defaultBmp);
				}
			} else {
				imageView.setImageBitmap(defaultBmp);
				// This overload rounds the downloaded image in the handler only when isCircle is
				// true.
				queueJob(url, imageView, width, height, isCircle);
			}
		}
	}

	/**
	 * Plain variant with optional scaling; unlike the two longer overloads it uses the defaultBmp
	 * argument exactly as given.
	 */
	public void loadBitmap(String url, ImageView imageView, Bitmap defaultBmp, int width, int height) {
		imageViews.put(imageView, url);
		Bitmap bitmap = getBitmapFromCache(url);

		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else {
			String filename = getUrlHashCodeName(url);
			String filepath = getRootPath(false) + File.separator + filename;
			File file = new File(filepath);
			if (file.exists()) {
				Bitmap bmp = BitmapCacheUtils.getBitmapByPath(file);
				if (bmp != null) {
					imageView.setImageBitmap(bmp);
					synchronized (cache) {
						cache.put(url, new SoftReference<Bitmap>(bmp));
					}
				} else {
					imageView.setImageBitmap(defaultBmp);
				}
			} else {
				imageView.setImageBitmap(defaultBmp);
				queueJob(url, imageView, width, height);
			}
		}
	}

	/**
	 * Returns null both when the URL was never cached and when its soft reference has been
	 * cleared.
	 */
	public Bitmap getBitmapFromCache(String url) {
		synchronized (cache) {
			if (cache.containsKey(url)) {
				return cache.get(url).get();
			}
		}

		return null;
	}

	/**
	 * The Handler is built on the calling thread so handleMessage runs there; the pool thread only
	 * downloads and posts the result.
	 */
	public void queueJob(final String url, final ImageView imageView, final int width, final int height, final boolean isRound) {
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Drops the result when the view now maps to another URL, e.g. a reused list row,
				// so it does not show an image it no longer wants.
				String tag = imageViews.get(imageView);
				if (tag != null && tag.equals(url)) {
					if (msg.obj != null) {
						imageView.setImageBitmap(isRound ? ImageUtils.getRoundedCornerBitmapRound((Bitmap) msg.obj, mRoundPx) : (Bitmap) msg.obj);
						UtilsLog.e("bitmap", "==bimap==thread==set==");
						try {
							// Only results still wanted are written to disk, under the same hash
							// name that loadBitmap later looks up, and the unrounded bitmap is
							// what gets saved.
							BitmapCacheUtils.saveImage(getRootPath(false), getUrlHashCodeName(url), (Bitmap) msg.obj);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		};

		pool.execute(new Runnable() {
			@Override
			public void run() {
				Message message = Message.obtain();
				// downloadBitmap may return null; the handler then leaves the default image in
				// place.
				message.obj = downloadBitmap(url, width, height);
				handler.sendMessage(message);
			}
		});
	}

	public void queueJob(final String url, final ImageView imageView, final int width, final int height) {
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String tag = imageViews.get(imageView);
				if (tag != null && tag.equals(url)) {
					if (msg.obj != null) {
						imageView.setImageBitmap((Bitmap) msg.obj);
						UtilsLog.e("bitmap", "==bimap==thread==set==");
						try {
							BitmapCacheUtils.saveImage(getRootPath(false), getUrlHashCodeName(url), (Bitmap) msg.obj);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		};

		pool.execute(new Runnable() {
			@Override
			public void run() {
				Message message = Message.obtain();
				message.obj = downloadBitmap(url, width, height);
				handler.sendMessage(message);
			}
		});
	}

	/**
	 * Runs on a pool thread. Scales only when both sizes are positive, so callers passing 0, 0
	 * keep the original size, while 200 by 100 resizes to exactly those pixels whatever the aspect
	 * ratio. The result is cached in memory before it is returned.
	 */
	private Bitmap downloadBitmap(String url, int width, int height) {
		UtilsLog.e("bitmap", "==bimap==thread==download==");
		Bitmap bitmap = ApiClient.getNetBitmap(url);
		if (bitmap == null) {
			return null;
		}
		if (width > 0 && height > 0) {
			bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
		}

		synchronized (cache) {
			cache.put(url, new SoftReference<Bitmap>(bitmap));
		}

		return bitmap;
	}

	/**
	 * Uses String.hashCode, so "ab" gives "3105" and a negative hash keeps its minus sign; null or
	 * empty input yields an empty name.
	 */
	public static String getUrlHashCodeName(String filePath) {
		if (StringUtils.isNullOrEmpty(filePath)) {
			return "";
		}
		int hashcode = filePath.hashCode();
		return String.valueOf(hashcode);
	}

	/**
	 * store chooses the store_pic_cache folder over pic_cache; external storage is used when
	 * mounted, otherwise the application's internal cache directory. This only builds the path
	 * string and creates no directory.
	 */
	public final String getRootPath(boolean store) {
		String filePath = "";
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			if (!store)
				filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/xfkfs/res/cache/pic_cache";
			else
				filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/xfkfs/res/cache/store_pic_cache";
		} else {
			if (!store)
				filePath = SolviVoApplication.getSelf().getCacheDir().getAbsolutePath() + "/xfkfs/res/cache/pic_cache";
			else
				filePath = SolviVoApplication.getSelf().getCacheDir().getAbsolutePath() + "/xfkfs/res/cache/store_pic_cache";
			UtilsLog.e("filePath", "==filePath==" + SolviVoApplication.getSelf().getCacheDir().getAbsolutePath());
			UtilsLog.e("filePath", "==filePath==" + filePath);
		}
		return filePath;
	}

	private com.nostra13.universalimageloader.core.ImageLoader imageLoader;
	private DisplayImageOptions options;

	public void displayImageByFilePath(ImageView imageView, String filePath) {
		if (options == null || imageLoader == null) {
			UtilsLog.i("qqqq", "qqqqqqqq");
			initImageLoader();
		}
		imageLoader.displayImage("file://" + filePath, imageView, options);
	}

	public void initImageLoader() {
		// The memory cache is capped at one eighth of the maximum heap, e.g. 32 MB for a 256 MB
		// heap; disk cache files get MD5 names and at most 30 are kept.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(mContext).threadPoolSize(2)
				.threadPriority(Thread.NORM_PRIORITY - 1)
				.memoryCache(new LruMemoryCache((int) Runtime.getRuntime().maxMemory() / 8)).diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.diskCacheFileCount(30).build();

		// ImageLoader is a process-wide singleton, so this configuration applies to every user of
		// getInstance.
		ImageLoader.getInstance().init(config);
		imageLoader = ImageLoader.getInstance();
		// The house placeholder drawable is used for loading, empty URI and failure only when a
		// default bitmap exists.
		if (defaultBmp != null) {
			options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.house_default).showImageForEmptyUri(R.drawable.house_default)
					.showImageOnFail(R.drawable.house_default).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).build();

		} else {
			options = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).build();
		}
	}

}
