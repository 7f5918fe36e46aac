/*
 * Caches bitmaps in three size classes, each with an in-memory pool and a disk folder under
 * getRootPath(), keyed by the decimal hashCode of the image URL. getPicture returns pool hits; on
 * a miss the URL-parsing overload puts a new PictureRequest in buffPool and returns null. The
 * constructor starts a loop thread that, every 100 ms, moves one request from buffPool into
 * requestQueue and starts the newest queued request when fewer than 2 (mobile) or 4 (Wi-Fi) are
 * still running. Each pool's monitor guards its in-memory map and its diskLock guards its folder;
 * requestQueue and threadGroup are touched only by the loop thread. writeImageToPool and
 * writeImageToDisk evict the least recently used entries once their limits are reached.
 */
package com.pelmetro.homecloud.manager.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.pelmetro.homecloud.utils.Utils;
import com.pelmetro.homecloud.utils.UtilsLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Two-level image cache by size class, memory pools plus a disk folder per pool, fed by a
 * background loop that starts PictureRequest threads.
 */
public class PictureCache implements Runnable {

	/**
	 * Maps getPicUrlhashCode strings to images; Hashtable methods are synchronized, and compound
	 * steps also lock the pool itself.
	 */
	protected class ImagePool extends Hashtable<String, LiveImage> {

		private static final long serialVersionUID = 1L;

		int maxNumInPool; // 池内最大缓存图片数
		int delNumInPool; // 池内超出最大缓存时需删除图片数
		int maxNumInDisk; // 硬盘最大缓存图片数
		int delNumInDisk; // 硬盘超出最大缓存时需删除图片数

		/**
		 * Per-pool lock for disk access; each pool writes to its own folder under the root, named
		 * by its key, so different pools do not block each other.
		 */
		Object diskLock = new Object(); // 硬盘读写锁

		ImagePool(int maxNumInPool, int delNumInPool, int maxNumInDisk,
				int delNumInDisk) {
			this.maxNumInPool = maxNumInPool;
			this.maxNumInDisk = maxNumInDisk;
			this.delNumInPool = delNumInPool;
			this.delNumInDisk = delNumInDisk;
		}

	}

	/**
	 * lastAccessTime orders evictions in writeImageToPool and is refreshed on each getPicture hit.
	 */
	protected class LiveImage {
		long lastAccessTime = 0;
		Bitmap image = null;

		LiveImage(Bitmap image) {
			this.image = image;
		}
	}

	// Net
	private ConnectivityManager connMgr;

	private Hashtable<Integer, ImagePool> imagePools;

	// Access Attribute
	private static final int MAX_THREAD_NUM_FOR_MOBILE = 2;
	private static final int MAX_THREAD_NUM_FOR_WIFI = 4;

	/**
	 * Width limits for the size classes: up to 128 is type 1, 129 to 300 is type 2, and anything
	 * else is type 3.
	 */
	private static final int SMALL_SIZE = 128;
	private static final int MIDDLE_SIZE = 300;

	/**
	 * When one more request would pass 30 queued, the 10 at the front (the oldest) are dropped
	 * first.
	 */
	private static final int MAX_REQUEST_NUM = 30;
	private static final int REMOVE_REQEUST_NUM = 10;

	// Requests
	private ArrayList<PictureRequest> threadGroup;
	/**
	 * Hand-off list between getPicture callers and the loop thread, guarded by its own monitor.
	 */
	private ArrayList<PictureRequest> buffPool;
	/**
	 * New requests go to the end and executeRequest starts from the end, so the latest requests
	 * run first.
	 */
	private ArrayList<PictureRequest> requestQueue;
	private boolean conti;

	private File picRootFile;

	// Accessible Instance
	private static PictureCache instance;
	/**
	 * Disk eviction also starts when free space at the root is 10 MB or less, whatever the file
	 * count.
	 */
	private static final int MIN_FREE_SPACE = 10 * 1024 * 1024; // 10MB

	// Logs
	protected static String TAG = "PicCache";

	private PictureCache(Context context) {

		conti = true;
		connMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		// 池
		imagePools = new Hashtable<Integer, ImagePool>();
		// Limits per type as memory max, memory drop, disk max, disk drop: type 1 is 50/30/100/60,
		// type 2 is 25/20/50/40, type 3 is 10/5/20/10.
		imagePools.put(1, new ImagePool(50, 30,
				100, 60));
		imagePools.put(2, new ImagePool(25, 20,
				50, 40));
		imagePools.put(3,
				new ImagePool(10, 5, 20, 10));

		buffPool = new ArrayList<PictureRequest>(100);
		requestQueue = new ArrayList<PictureRequest>(MAX_REQUEST_NUM);
		threadGroup = new ArrayList<PictureRequest>(10);
		
		picRootFile = new File(getRootPath());
		picRootFile.mkdirs();
		
		// The loop thread starts inside the constructor, so one thread exists per instance.
		new Thread(this).start();

	}

	/**
	 * Pool folders are emptied and removed first, because File.delete fails on a non-empty
	 * directory; deleteAllCache then removes whatever remains directly under the root.
	 */
	public void deleteAll() {
		Enumeration<Integer> enume = imagePools.keys();
		while (enume.hasMoreElements()) {
			int picSize = enume.nextElement();
			File storagePath = new File(getRootPath() + File.separator
					+ picSize);
			File[] fileList = storagePath.listFiles();
			if (fileList != null) {
				for (int i = 0; i < fileList.length; i++) {
					fileList[i].delete();
				}
			}
			storagePath.delete();
		}
		deleteAllCache();
	}
	
	public void deleteAllCache()
	{
		File storagePath = new File(getRootPath());
		File[] fileList = storagePath.listFiles();
		
		if (fileList != null) {
			for (int i = 0; i < fileList.length; i++) {
				fileList[i].delete();
			}
		}
	}

	/**
	 * Removing an equal request first means a repeat request moves to the end and runs sooner.
	 */
	private void addRequestToQueue(PictureRequest request) {
		long s = System.currentTimeMillis();

		requestQueue.remove(request);

		// 保护Queue数目，移除优先级较低的
		if ((requestQueue.size() + 1) > MAX_REQUEST_NUM) {
			for (int i = 0; !requestQueue.isEmpty() && (i < REMOVE_REQEUST_NUM); i++) {
				requestQueue.remove(0);
			}
		}

		// A request is skipped when it is already running or its image is already in the memory
		// pool.
		if (!threadGroup.contains(request)
				&& !imagePools.get(request.picType).containsKey(getPicUrlhashCode(request.picUrl))) {
			requestQueue.add(request);
		}

		s = System.currentTimeMillis() - s;
	}

	/**
	 * Returns -1 when there is no manager or no active network, and getThreadNum then uses the
	 * mobile limit.
	 */
	public int getActiveNetworkType() {
		if (connMgr != null) {
			NetworkInfo info = connMgr.getActiveNetworkInfo();
			if (info != null) {
				return info.getType();
			}
		}
		return -1;
	}

	protected boolean isNetworkAvailable() {
		if (connMgr != null) {
			NetworkInfo info = connMgr.getActiveNetworkInfo();
			if (info != null) {
				return info.isAvailable();
			}
		}
		return false;
	}

	private int getThreadNum() {
		return (getActiveNetworkType() == ConnectivityManager.TYPE_WIFI) ? MAX_THREAD_NUM_FOR_WIFI
				: MAX_THREAD_NUM_FOR_MOBILE;
	}

	/**
	 * At most one request is started per call, so with the 100 ms loop no more than about ten
	 * start each second.
	 */
	private void executeRequest() {
		long s = System.currentTimeMillis();

		for (int i = 0; i < threadGroup.size(); i++) {
			PictureRequest rqst = threadGroup.get(i);
			if (!rqst.isAlive()) {
				// The i-- keeps the loop from skipping the element that shifts into the removed
				// slot.
				threadGroup.remove(rqst);
				i--;
			}
		}
		if (!requestQueue.isEmpty()
				&& (threadGroup.size() < getThreadNum())) {

			PictureRequest request = null;
			try {
				// The last element is the newest request.
				request = requestQueue.get(requestQueue.size() - 1);
				threadGroup.add(request);
				request.start();
			} finally {
				if (request != null) {
					// The request leaves the queue even if start throws, so it cannot block the
					// head of the queue.
					requestQueue.remove(request);
				}
			}

		}
		s = System.currentTimeMillis() - s;
	}

	/**
	 * Takes the oldest request (index 0) and returns null when buffPool is empty.
	 */
	private PictureRequest popRequest() {
		boolean acquired = false;
		PictureRequest request = null;
		long s = System.currentTimeMillis();

		// Find Top Request
		synchronized (buffPool) {
			acquired = true;
			try {
				if (!buffPool.isEmpty()) {
					// Peek only
					request = buffPool.get(0);
				}
			} finally {
				if (acquired && request != null) {
					// Removing inside the same lock makes the read and the removal one step for
					// the loop thread.
					buffPool.remove(request);
				}
			}
		}
		s = System.currentTimeMillis() - s;

		return request;
	}

	@Override
	public void run() {
		while (conti) {

			// Only one request moves per pass, so a burst of 20 misses reaches the queue over
			// about two seconds.
			PictureRequest request = popRequest();
			if (request != null) {
				addRequestToQueue(request);
			}

			executeRequest();

			try {
				// An interrupt is ignored and the loop keeps running while conti is true.
				Thread.sleep(100);
			} catch (InterruptedException e) {
			}
		}
	}

	/**
	 * 图片大小：存储空间大（长*宽）
	 * @param url
	 * @param type
	 * @return
	 */
	public Bitmap getPicture(String url, int type) {
		// Looks in the memory pool only: a miss queues nothing and returns null, and an undefined
		// type throws inside the try, is printed, and also gives null.
		Bitmap bitmap = null;
		try {
			long startTime = System.currentTimeMillis();
			UtilsLog.e("url", url);			
			
			ImagePool imgPool = imagePools.get(type);
			if (imgPool == null) {
				throw new IllegalArgumentException("picType " + type
						+ " pool undefined.");
			}

			LiveImage img = null;
			synchronized (imgPool) {
				img = imgPool.get(getPicUrlhashCode(url));
				if (img != null) {
					// 更新
					img.lastAccessTime = System.currentTimeMillis();
					//直接返回图片
					return img.image;
				}
			}			
		
			long endTime = System.currentTimeMillis();
			UtilsLog.e("time---------", "getPicture() time = " + (endTime - startTime));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return bitmap;

	}

	/**
	 * 图片大小： s_(宽x高)_afterword.jpg
	 * @param loadImageListener
	 * @param retryCount
	 * @param url
	 * @return
	 */
	public Bitmap getPicture(PictureRequest.ILoadImageListener loadImageListener, int retryCount,String url) {
		// Returns the pooled bitmap on a hit; on a miss it queues a load and returns null.
		Bitmap bitmap = null;

		try {
			long s = System.currentTimeMillis();

			if (url == null||"".equals(url.trim())) {
				return bitmap;
			}
			int type = 3;
			// Reads the width from a file name such as "200x150_a.jpg": text before "_" is split
			// on "x", so 200 gives type 2. A name with no "." after the last "/" is read whole,
			// and a name that does not parse stays type 3.
			int lastSlash = url.lastIndexOf("/");
			int lastDot = url.lastIndexOf(".");
			String sizeStr = url.substring(lastSlash + 1, lastDot > lastSlash ? lastDot : url.length());
			if ((sizeStr.contains("_"))) {
				String[] str = sizeStr.split("_");
				sizeStr = str[0];
			}
			String[] sizes = sizeStr.split("x");
			// At least two parts are needed: "200x150" gives type 2, while "200x" splits to one
			// part and stays type 3.
			if (sizes.length > 1) {		
				try {
					int size = Integer.parseInt(sizes[0]);
					// For example "100x80.jpg" gives type 1 and "400x300_s.jpg" gives type 3.
					if (SMALL_SIZE >= size) {
						type = 1;
					} else if (SMALL_SIZE < size && size <= MIDDLE_SIZE) {
						type = 2;
					} else {
						type = 3;
					}
				} catch (NumberFormatException e) {
					type = 3;
				}
			}
			
			UtilsLog.e("url", url);			
			
			ImagePool imgPool = imagePools.get(type);
			if (imgPool == null) {
				throw new IllegalArgumentException("picType " + type
						+ " pool undefined.");
			}

			LiveImage img = null;
			// Locking the pool keeps this lookup and the access-time update from overlapping an
			// eviction in writeImageToPool.
			synchronized (imgPool) {
				img = imgPool.get(getPicUrlhashCode(url));
				if (img != null) {
					// 更新
					img.lastAccessTime = System.currentTimeMillis();
					//直接返回图片
					return img.image;
				}
			}			

			// 缓存的图片失效了，加入请求队列
			synchronized (buffPool) {
				// Each miss builds a new request; duplicates are collapsed later in
				// addRequestToQueue.
				PictureRequest request = new PictureRequest(this);
				request.picType = type;
				request.picUrl = url;
				request.imageListener = loadImageListener;
				request.failedRetryCount = retryCount;
				buffPool.add(request);
			}

			s = System.currentTimeMillis() - s;

		} catch (Exception e) {
			e.printStackTrace();
		}

		return bitmap;

	}

	/**
	 * The same text names both the pool key and the disk file, so URLs with equal hashCode share
	 * one entry.
	 */
	public String getPicUrlhashCode(String picUrl) {
		return "" + picUrl.hashCode();
	}

	protected boolean isExistImageInDisk(String picUrl, int picType) {
		long s = System.currentTimeMillis();

		boolean exist = false;

		ImagePool imgPool = imagePools.get(picType);
		synchronized (imgPool.diskLock) {
			// Get Image from disk
			File file = new File(getRootPath() + File.separator + picType
					+ File.separator + getPicUrlhashCode(picUrl));


			exist = file.exists();
		}

		s = System.currentTimeMillis() - s;
		return exist;

	}

	/**
	 * A missing file throws IOException. The whole file is read into one array and decoded as
	 * RGB_565, two bytes per pixel. Touching lastModified makes disk eviction, which sorts on that
	 * time, treat the file as recently used.
	 */
	public Bitmap getImageFromDisk(String picUrl, int picType)
			throws IOException {
		long s = System.currentTimeMillis();

		Bitmap img = null;
		ImagePool imgPool = imagePools.get(picType);
		synchronized (imgPool.diskLock) {
			// Get Image from disk
			File file = new File(getRootPath() + File.separator + picType
					+ File.separator + getPicUrlhashCode(picUrl));

			if (!file.exists()) {
				throw new IOException("File " + picUrl + " at " + file.getPath()
						+ " does not exist.");
			}

			BufferedInputStream bis = null;
			try {

				bis = new BufferedInputStream(new FileInputStream(file));
				byte[] data = new byte[(int) file.length()];
				bis.read(data);

				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inPreferredConfig = Bitmap.Config.RGB_565;

				img = BitmapFactory.decodeByteArray(data, 0, data.length,
						options);

				file.setLastModified(System.currentTimeMillis());

			} finally {
				if (bis != null) {
					bis.close();
				}
			}
		}

		s = System.currentTimeMillis() - s;
		return img;
	}

	/**
	 * The path is always on external storage, whether or not it is mounted.
	 */
	protected final String getRootPath() {
		String dirString = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/Solvivo_home/cache";
		return dirString;

	}

	/**
	 * An existing file is left as it is and nothing is written.
	 */
	public void writeImageToDisk(String picUrl, int picType, byte[] imgData)
			throws IOException {
		long s = System.currentTimeMillis();

		ImagePool imgPool = imagePools.get(picType);
		synchronized (imgPool.diskLock) {
			File file = new File(getRootPath() + File.separator + picType
					+ File.separator + getPicUrlhashCode(picUrl));

			if (!file.exists()) {
				// 硬盘已存满，删除旧图片
				file.getParentFile().mkdirs();
				File[] fileList = file.getParentFile().listFiles();
				if (fileList != null) {
					long freeSpace = Utils.getFreeSpace(picRootFile.getPath());
					// For example, a type 2 folder holding 50 files gives 50 - 50 >= 0, so the 40
					// oldest are deleted and the new file leaves 11.
					if ((fileList.length - imgPool.maxNumInDisk >= 0)
							|| (freeSpace <= MIN_FREE_SPACE)) {
						// 文件排序
						for (int i = 0; i < fileList.length; i++) {
							File currFile = fileList[i];
							int j = i;
							while ((j > 0)
									&& (fileList[j - 1].lastModified() > currFile
											.lastModified())) {
								fileList[j] = fileList[j - 1];
								j--;
								fileList[j] = currFile;
							}
						}
						// 删除旧文件
						for (int i = 0; (i < imgPool.delNumInDisk)
								&& (i < fileList.length); i++) {
							fileList[i].delete();
						}
					}
				}
				try {
					file.createNewFile();
					BufferedOutputStream bos = null;
					try {
						bos = new BufferedOutputStream(new FileOutputStream(
								file));
						bos.write(imgData);
					} finally {
						if (bos != null) {
							bos.close();
						}
					}
				} catch (Exception e) {
					// A partly written file is removed so a later existence check does not report
					// a broken image.
					file.delete();
					throw new IOException();
				}
			}
		}

		s = System.currentTimeMillis() - s;
	}

	/**
	 * When one more image would pass maxNumInPool, the keys are sorted by lastAccessTime, oldest
	 * first, and the first delNumInPool are removed. For example, a full type 3 pool of 10 drops
	 * 5, then holds 6 after the put. The count check runs even when the URL is already present,
	 * and that entry is then replaced.
	 */
	public void writeImageToPool(String picUrl, int picType, Bitmap image) {

		long s = System.currentTimeMillis();

		ImagePool imgPool = imagePools.get(picType);
		synchronized (imgPool) {
			if (imgPool.size() + 1 > imgPool.maxNumInPool) {
				ArrayList<String> sortedUrls = new ArrayList<String>(
						imgPool.size());
				Enumeration<String> urls = imgPool.keys();
				while (urls.hasMoreElements()) {
					String url = urls.nextElement();
					LiveImage img = imgPool.get(url);
					if (sortedUrls.isEmpty()) {
						sortedUrls.add(url);
						continue;
					} else {
						for (int i = 0; i < sortedUrls.size(); i++) {
							String sortedUrl = sortedUrls.get(i);
							LiveImage sortedImg = imgPool.get(sortedUrl);
							if (img.lastAccessTime < sortedImg.lastAccessTime) {
								sortedUrls.add(i, url);
								break;
							} else if (i == sortedUrls.size() - 1) {
								sortedUrls.add(url);
								break;
							}
						}
					}
				}
				for (int i = 0; (i < imgPool.delNumInPool)
						&& (i < sortedUrls.size()); i++) {
					imgPool.remove(sortedUrls.get(i));
				}
			}
			LiveImage img = new LiveImage(image);
			img.lastAccessTime = System.currentTimeMillis();
			imgPool.put(getPicUrlhashCode(picUrl), img);
		}

		s = System.currentTimeMillis() - s;
	}

	/**
	 * Synchronized so only one instance and one loop thread are created; the context matters only
	 * on the first call.
	 */
	public static synchronized PictureCache getInstance(Context context) {
		if (instance == null) {
			instance = new PictureCache(context);
		}
		return instance;
	}

}
