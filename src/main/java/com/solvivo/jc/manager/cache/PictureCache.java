/*
 * Keeps downloaded pictures in three in-memory pools, each with its own folder on external
 * storage, and decides which pool a URL belongs to from the width in its file name. Callers ask
 * through requestPicture, which returns a bitmap already in memory or otherwise adds an
 * ImageRequest to requestQueue and returns null. A worker thread started by the constructor polls
 * that queue every 100 ms. It moves requests into a bounded pending list and starts them, up to a
 * limit that depends on the network type. Memory lookups lock the pool object itself, while disk
 * reads and writes lock the pool's separate lock object.
 */
package com.solvivo.jc.manager.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.solvivo.jc.utils.ToastUtils2;
import com.solvivo.jc.utils.LogUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class PictureCache implements Runnable {

	/**
	 * Created on the first getInstance call and reused afterwards.
	 */
	private static PictureCache instance;
	
	private static final int SMALL_SIZE_LIMIT = 128;

	private static final int MEDIUM_SIZE_LIMIT = 300;
	
	/**
	 * saveToDisk evicts old files when the free space it reads is at or below this, 10485760.
	 */
	private static final int MAX_DISK_FREE_SPACE = 1024 * 1024 * 10;
	
	/**
	 * Wi-Fi allows 4 running requests; any other network type, including -1 for none, allows 2.
	 */
	private static final int WIFI_THREAD_LIMIT = 4;
	private static final int MOBILE_THREAD_LIMIT = 2;
	/**
	 * When adding one more would pass 30 pending requests, the 10 oldest at the front are dropped
	 * first.
	 */
	private static final int MAX_PENDING_REQUESTS = 30;
	private static final int PENDING_EVICT_COUNT = 10;
	
	/**
	 * Filled by caller threads and drained by the worker, so every access locks on this list.
	 */
	private ArrayList<ImageRequest> requestQueue;
	/**
	 * Touched only from run on the worker thread, so it needs no lock.
	 */
	private ArrayList<ImageRequest> pendingRequests;
	private ArrayList<ImageRequest> runningRequests;
	
	private File cacheDir;
	private ConnectivityManager connectivityManager;
	/**
	 * Keyed by pool type 1, 2 or 3, as chosen in requestPicture.
	 */
	private Hashtable<Integer, ImagePool> imagePools;
	
	private boolean running = true;
	
	protected static String TAG = "PicCache";
	
	/**
	 * Pool arguments are (maxNumInPool, delNumInPool, maxNumInDisk, delNumInDisk); for example,
	 * pool 1 keeps up to 50 bitmaps in memory and drops 30 when full. The thread starts last,
	 * after every list it reads exists.
	 */
	private PictureCache(Context context) {
		connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		imagePools = new Hashtable<Integer, PictureCache.ImagePool>();
		imagePools.put(1, new ImagePool(50, 30, 100, 60));
		imagePools.put(2, new ImagePool(25, 20, 50, 40));
		imagePools.put(3, new ImagePool(10, 5, 20, 10));
		
		requestQueue = new ArrayList<ImageRequest>(100);
		pendingRequests = new ArrayList<ImageRequest>(MAX_PENDING_REQUESTS);
		runningRequests = new ArrayList<ImageRequest>(10);
		
		// Only the root is made here; saveToDisk creates the per-type subfolders as it needs them.
		cacheDir = new File(getCacheDirPath());
		cacheDir.mkdirs();
		
		new Thread(this).start();
	}
	
	/**
	 * Empties each pool's subfolder and then removes it; removing the folder only works once it is
	 * empty, so the files go first.
	 */
	public void clearDiskCache() {
		Enumeration<Integer> enume = imagePools.keys();
		while (enume.hasMoreElements()) {
			int picSize = enume.nextElement();
			File storagePath = new File(getCacheDirPath() + File.separator + picSize);
			File[] fileList = storagePath.listFiles();
			if (fileList != null) {
				for (int i = 0; i < fileList.length; i++) {
					fileList[i].delete();
				}
			}
			storagePath.delete();
		}
	}
	
	/**
	 * Deletes only direct children of the root; a subfolder that still holds files stays, because
	 * File.delete does not remove a non-empty directory.
	 */
	public void clearCacheDir(){
		File storagePath = new File(getCacheDirPath());
		File[] fileList = storagePath.listFiles();
		if (fileList != null) {
			for (int i = 0; i < fileList.length; i++) {
				fileList[i].delete();
			}
		}
	}
	
	/**
	 * Removes an equal earlier entry first so the request moves to the end. Example: with 30
	 * pending, 30 + 1 > 30 drops indices 0 to 9, leaving 20, and the new request becomes the 21st.
	 * A request is skipped if it is already running or its key is already in the memory pool.
	 */
	private void enqueuePending(ImageRequest request) {
		long startTime = System.currentTimeMillis();
		pendingRequests.remove(request);
		if (pendingRequests.size() + 1 > MAX_PENDING_REQUESTS) {
			for (int i = 0; !pendingRequests.isEmpty() && i < PENDING_EVICT_COUNT; i++) {
				pendingRequests.remove(0);
			}
		}
		if (!runningRequests.contains(request) && !imagePools.get(request.picType).containsKey(urlToKey(request.url))) {
			pendingRequests.add(request);
		}
		long endTime = System.currentTimeMillis();
	}
	
	/**
	 * Returns the active network's ConnectivityManager type constant, or -1 when there is no
	 * manager or no active network.
	 */
	public int getNetworkType(){
		if(connectivityManager != null){
			NetworkInfo info = connectivityManager.getActiveNetworkInfo();
			if(info != null) {
				return info.getType();
			}
		}
		return -1;
	}


	protected boolean isNetworkAvailable() {
		if(connectivityManager != null){
			NetworkInfo info = connectivityManager.getActiveNetworkInfo();
			if(info != null) {
				return info.isAvailable();
			}
		}
		return false;
	}


	private int getThreadLimit(){
		return (getNetworkType() == ConnectivityManager.TYPE_WIFI) ? WIFI_THREAD_LIMIT : MOBILE_THREAD_LIMIT;
	}
	
	/**
	 * Finished requests are dropped first, and i-- makes up for the shift after each removal. At
	 * most one request starts per call.
	 */
	private void startNextRequest() {
		long startTime = System.currentTimeMillis();
		for (int i = 0; i < runningRequests.size(); i++) {
			ImageRequest rqst = runningRequests.get(i);
			if (!rqst.isAlive()) {
				runningRequests.remove(rqst);
				i--;
			}
		}
		if (!pendingRequests.isEmpty() && runningRequests.size() < getThreadLimit()) {
			ImageRequest request = null;
			try {
				// Takes the newest pending request, so the most recently asked-for pictures load
				// first.
				request = pendingRequests.get(pendingRequests.size() - 1);
				runningRequests.add(request);
				request.start();
			} finally {
				// Runs even if start throws, so a request that fails to start does not stay
				// pending.
				if (request != null) { 
					pendingRequests.remove(request);
				}
			}
		}
		long endTime = System.currentTimeMillis();
	}

	/**
	 * Takes the head of the queue under its lock, so requests leave the queue in arrival order.
	 */
	private ImageRequest pollRequest(){
		long startTime = System.currentTimeMillis();
		ImageRequest request = null;
		synchronized (requestQueue) {
			try {
				if (!requestQueue.isEmpty()) {
					request = requestQueue.get(0);
				}
			} finally {
				if (request != null) {
					requestQueue.remove(request);
				}
			}
		}
		long endTime = System.currentTimeMillis();
		return request;
	}
	
	/**
	 * Each 100 ms pass moves at most one request to pending and starts at most one, so at most
	 * about ten requests start per second.
	 */
	@Override
	public void run() {
		while (running) {
			ImageRequest request = pollRequest();
			if (request != null) {
				 enqueuePending(request);
			}
			startNextRequest();
			
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
			}
		}
	}
	
	/**
	 * Checks memory only, for an explicit pool type, and queues nothing on a miss. An unknown type
	 * is thrown, caught below, and ends in null.
	 */
	public Bitmap getPicture2(String url, int type) {
		try {
			long y = System.currentTimeMillis();
			LogUtils.debug("url", url);
			ImagePool imgPool = imagePools.get(type);
			if (imgPool == null) {
				throw new IllegalArgumentException("picType " + type + " pool undefined.");
			}
			synchronized (imgPool) {
				CacheEntry img = imgPool.get(urlToKey(url));
				if (img != null) {
					img.lastAccessTime = System.currentTimeMillis();
					return img.bitmap;
				}
			}
			long x = System.currentTimeMillis();
			LogUtils.debug("time---------", "getPicture() time = " + (x - y));
			return null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * A non-null result is a memory hit. Null means the URL was empty, something failed, or a
	 * request was queued carrying the listener and retry count.
	 */
	public Bitmap requestPicture(ImageRequest.ImageLoadListener loadImageListener, int retryCount, String url) {
		try {
			long x = System.currentTimeMillis();
			if (url == null || "".equals(url.trim())) {
				return null;
			}
			// The pool is chosen from the width encoded in the file name, e.g. "120x90_xxx.jpg"
			int type = 3;
			// Takes the file name between the last "/" and last "."; a name with no "." after the
			// last "/" is read whole.
			int lastSlash = url.lastIndexOf("/");
			int lastDot = url.lastIndexOf(".");
			String sizeStr = url.substring(lastSlash + 1, lastDot > lastSlash ? lastDot : url.length());
			if (sizeStr.contains("_")) {
				// For example, "120x90_abc" becomes "120x90", which the split on "x" then turns
				// into "120" and "90".
				sizeStr = sizeStr.split("_")[0];
			}
			String[] sizes = sizeStr.split("x");
			if (sizes.length > 1 && sizes[0].matches("\\d+")) {
				// A width like "120" in "120x90" picks pool 1 (up to 128), "200" picks pool 2 (129
				// to 300), "640" picks pool 3; a name without "x" or a non-numeric width stays in
				// pool 3.
				int size = Integer.parseInt(sizes[0]);
				if (SMALL_SIZE_LIMIT >= size) {
					type = 1;
				} else if (SMALL_SIZE_LIMIT < size && size <= MEDIUM_SIZE_LIMIT) {
					type = 2;
				} else {
					type = 3;
				}
			}
			
			LogUtils.debug("url", url);
			ImagePool imgPool = imagePools.get(type);
			if (imgPool == null) {
				throw new IllegalArgumentException("picType " + type + " pool undefined.");
			}
			// This is the same lock that putToMemory uses, so a lookup never sees a pool while it
			// is evicting.
			synchronized (imgPool) {
				CacheEntry img = imgPool.get(urlToKey(url));
				if (img != null) {
					img.lastAccessTime = System.currentTimeMillis();
					return img.bitmap;
				}
			}
			synchronized (requestQueue) {
				ImageRequest request = new ImageRequest(this);
				request.picType = type;
				request.url = url;
				request.loadImageListener = loadImageListener;
				request.retryCount = retryCount;
				requestQueue.add(request);
			}
			long y = System.currentTimeMillis();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
		
	/**
	 * The key is the decimal String.hashCode and can be negative, such as "-123". Different URLs
	 * with equal hashes share one memory entry and one file.
	 */
	public String urlToKey(String picUrl) {
		return picUrl.hashCode() + "";
	}
	
	protected boolean isDiskCached(String picUrl, int picType) {
		ImagePool imgPool = imagePools.get(picType);
		synchronized (imgPool.lock) {
			// Files sit in per-size folders under the cache root, one per pool, so the per-pool lock
			// guards its own folder and pools of different types do not exclude each other.
			File file = new File(getCacheDirPath() + File.separator + picType + File.separator + urlToKey(picUrl));
			return file.exists();
		}
	}
	
	/**
	 * Reads the whole file into one array with a single read call and decodes it as RGB_565, at
	 * two bytes per pixel. Resetting the file's modified time marks it as recently used for
	 * saveToDisk's eviction. A missing file throws IOException, and data that cannot be decoded
	 * gives null.
	 */
	public Bitmap loadFromDisk(String picUrl, int picType) throws IOException {
		
		ImagePool imgPool = imagePools.get(picType);
		BufferedInputStream bis = null;
		synchronized (imgPool.lock) {
			try {
				File file = new File(getCacheDirPath() + File.separator + picType + File.separator + urlToKey(picUrl));
				if (!file.exists()) {
					throw new IOException("File " + picUrl + " at " + file.getPath() + " does not exist.");
				}
				bis = new BufferedInputStream(new FileInputStream(file));
				byte[] data = new byte[(int)file.length()];
				bis.read(data);
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inPreferredConfig = Bitmap.Config.RGB_565;
				Bitmap img = BitmapFactory.decodeByteArray(data, 0, data.length, options);
				file.setLastModified(System.currentTimeMillis());
				return img;
			} finally {
				if (bis != null) {
					bis.close();
				}
			}
		}
	}
	
	
	protected final String getCacheDirPath() {
		// Every disk path is built from this external-storage root plus the pool type and the key.
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/ExampleApp/cache";
	}

	
	/**
	 * Returns at once if the file is already there.
	 */
	public void saveToDisk(String picUrl, int picType, byte[] imgData) throws IOException {
		BufferedOutputStream bos = null;
		ImagePool imgPool = imagePools.get(picType);
		synchronized (imgPool.lock) {
			File file = new File(getCacheDirPath() + File.separator + picType + File.separator + urlToKey(picUrl));
			if (file.exists()) {
				return;
			}
			file.getParentFile().mkdirs();
			File[] fileList = file.getParentFile().listFiles();
			if (fileList != null) {
				long freeSpace = ToastUtils2.getAvailableSpace(cacheDir.getPath());
				// Too many files or too little free space: sort by age and delete the oldest ones
				if(fileList.length - imgPool.maxNumInDisk >= 0 || freeSpace <= MAX_DISK_FREE_SPACE){
					int i, j;
					// An insertion sort by lastModified, ascending, so the oldest files come first
					// for the delete loop below.
					for(i=0; i<fileList.length; i++){
						File currFile = fileList[i];
						for(j=i; j>0; j--){
							if(fileList[j-1].lastModified() > currFile.lastModified()) {
								fileList[j] = fileList[j-1];
								fileList[j-1] = currFile;
							} else {
								break;
							}
						}
						fileList[j] = currFile;
					}
					for(i=0; i<imgPool.delNumInDisk && i<fileList.length; i++){								
						fileList[i].delete();
					}
				}
			}
			
			try {
				file.createNewFile();
				try {
					bos = new BufferedOutputStream(new FileOutputStream(file));
					bos.write(imgData);
				} finally {
					if (bos != null) {
						bos.close();
					}
				}
			} catch (Exception e) {
				// Any failure while creating or writing removes the partial file, so isDiskCached
				// never reports a broken entry, and is rethrown as an IOException with no message.
				file.delete();
				throw new IOException();
			}
		}
	}

	/**
	 * When the pool is full (for pool 1, 50 entries already), its keys are insertion-sorted by
	 * lastAccessTime, oldest first, and delNumInPool of them (30) are removed before the new entry
	 * goes in.
	 */
	public void putToMemory(String picUrl, int picType, Bitmap image) {
		ImagePool imgPool = imagePools.get(picType);
		synchronized (imgPool) {
			if (imgPool.size() + 1 > imgPool.maxNumInPool) {
				ArrayList<String> sortedUrls = new ArrayList<String>(imgPool.size());
				Enumeration<String> urls = imgPool.keys();
				while (urls.hasMoreElements()) {
					String url = urls.nextElement();
					CacheEntry img = imgPool.get(url);
					if (sortedUrls.isEmpty()) {
						sortedUrls.add(url);
						continue;
					}
					// The URL goes in before the first entry with a later access time. Equal times
					// place it after, and it is appended if none is later.
					for (int i = 0; i < sortedUrls.size(); i++) {
						String sortedUrl = sortedUrls.get(i);
						CacheEntry sortedImg = imgPool.get(sortedUrl);
						if (img.lastAccessTime < sortedImg.lastAccessTime) {
							sortedUrls.add(i, url);
							break;
						} else if (i == sortedUrls.size() - 1) {
							sortedUrls.add(url);
							break;
						}
					}
				}
				for (int i = 0; i < imgPool.delNumInPool && i < sortedUrls.size(); i++) {
					imgPool.remove(sortedUrls.get(i));
				}
			}
			CacheEntry img = new CacheEntry(image);
			img.lastAccessTime = System.currentTimeMillis();
			imgPool.put(urlToKey(picUrl), img);
		}
	}

	/**
	 * lastAccessTime is refreshed on every memory hit and is the only field putToMemory sorts on.
	 */
	protected class CacheEntry {
		
		long lastAccessTime = 0;
		Bitmap bitmap = null;
		CacheEntry(Bitmap image) {
			bitmap = image;
		}
	}
	
	/**
	 * Maps URL keys to cached entries. lock guards the pool's disk folder, and the four limits
	 * drive eviction in memory and on disk.
	 */
	protected class ImagePool extends Hashtable<String, CacheEntry> {

		private static final long serialVersionUID = 1L;
		Object lock = new Object();
		int maxNumInPool = 0;
		int maxNumInDisk = 0;
		int delNumInPool = 0;
		int delNumInDisk = 0;
		
		ImagePool (int maxNumInPool, int delNumInPool, int maxNumInDisk, int delNumInDisk) {
			this.maxNumInPool = maxNumInPool;
			this.maxNumInDisk = maxNumInDisk;
			this.delNumInPool = delNumInPool;
			this.delNumInDisk = delNumInDisk;
		}
	}
	
	/**
	 * Synchronized so that concurrent first calls build one instance. The context is used only on
	 * that first call.
	 */
	public static synchronized PictureCache getInstance(Context context) {
		if (instance == null) {
			instance = new PictureCache(context);
		}
		return instance;
	}
}
