/*
 * Keeps key-value pairs in memory and, optionally, in one file per key on disk, with subclasses
 * deciding how files are named, read and written. Memory is a HashMap of strong values or, in
 * soft-reference mode, a HashMap of SoftReferences that the runtime may clear. get tries memory
 * first, then readCacheFromDisk, and puts any value it finds back in memory. put, remove and clear
 * touch files only after enableDiskCache has succeeded, but get asks the subclass to read from
 * disk on every memory miss. All methods are synchronized except keySet, size, isEmpty,
 * clearMemoryCache and the three that throw.
 */
package com.pelmetro.homecloud.manager.cache;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.lang.ref.SoftReference;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public abstract class AbstractCache<K, V> implements Map<K, V> {
	/**
	 * Values for the storageDevice argument of enableDiskCache; any other value falls through to
	 * the app cache directory.
	 */
	public static final int DISK_CACHE_PHONE = 0;
	public static final int DISK_CACHE_SDCARD = 1;

	
	
	private String diskCacheDirectory;
	private boolean diskCacheEnabled;

	/**
	 * Created unless soft references are on; with soft references on this stays null, and
	 * keySet, size, isEmpty and containsValue read softCache instead.
	 */
	protected HashMap<K, V> cache;
	/**
	 * Created only by the two-argument constructor; the one-argument constructor leaves it null,
	 * which is harmless because mUseSoftReference then stays false.
	 */
	protected HashMap<K, SoftReference<V>> softCache;
	private boolean mUseSoftReference = false;
	static final int VERSION = 1;
	
	// 1 week limit
	static final long EXPIR_TIME = 604800000;

	private String dirName;

	/**
	 * Strong-value mode only: values stay in memory until removed or cleared.
	 */
	public AbstractCache(String dirName) {
		this.dirName = dirName;
		cache = new HashMap<K, V>();
	}

	public AbstractCache(String dirName, boolean useSoftReference) {
		mUseSoftReference = useSoftReference;
		this.dirName = dirName;
		softCache = new HashMap<K, SoftReference<V>>();
		if (!useSoftReference) {
			cache = new HashMap<K, V>();
		}
	}

	/**
	 * must call first，to enable disk cache
	 * 
	 * @param context
	 * @return true success, false failed
	 */
	public boolean enableDiskCache(Context context, int storageDevice) {
		Context appContext = context.getApplicationContext();
		String rootDir;

		// The SD card path is used only when both conditions hold, so asking for DISK_CACHE_SDCARD
		// with no mounted card lands in getCacheDir.
		if ((storageDevice == DISK_CACHE_SDCARD)
				&& Environment.MEDIA_MOUNTED.equals(Environment
						.getExternalStorageState())) {
			rootDir = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/xfkfs/res";
		} else if (storageDevice == DISK_CACHE_PHONE) {
			// No preference, use phone then.
			rootDir = appContext.getCacheDir().getAbsolutePath();
		} else {
			rootDir = appContext.getCacheDir().getAbsolutePath();
		}

		diskCacheDirectory = rootDir + "/" + dirName;
		File outFile = new File(diskCacheDirectory);
		outFile.mkdirs();

		// Success is judged by the directory existing afterwards, because mkdirs also returns
		// false when the directory is already there.
		diskCacheEnabled = outFile.exists();

		return diskCacheEnabled;
	}
	
	/**
	 * Automatic writes need both an enabled disk cache and a subclass that leaves auto2Disk
	 * returning true.
	 */
	protected boolean isAuto2Disk() {
		if (diskCacheEnabled) {
			return auto2Disk();
		}
		return false;
	}

	/**
	 * general logic: write to disk automatically, however may override this method
	 * if do not want to write automatically by default
	 * @return
	 */
	public boolean auto2Disk() {
		return true;
	}

	public String getDiskCacheDirectory() {
		return diskCacheDirectory;
	}

	/**
	 * Failures are printed and swallowed, so callers such as put never learn that the file was not
	 * written.
	 */
	public synchronized void cacheToDisk(K key, V value) {
		File file = new File(diskCacheDirectory + "/"
				+ getFileNameForKey(key));
		try {
			file.createNewFile();
			// The file is removed when the VM exits normally, so the disk copy does not outlive
			// the process.
			file.deleteOnExit();

			ObjectOutputStream ostream = new ObjectOutputStream(
					new FileOutputStream(file));
			try {
				writeValueToDisk(ostream, value);
			} finally {
				// Closed in a finally block, so a failure in writeValueToDisk still closes the stream.
				ostream.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	protected File getFileForKey(K key) {
		return new File(diskCacheDirectory + "/"
				+ getFileNameForKey(key));
	}

	public abstract String getFileNameForKey(K key);

	protected abstract V readCacheFromDisk(K key) throws IOException;

	protected abstract void writeValueToDisk(ObjectOutputStream ostream,
			V value) throws IOException;

	/**
	 * A soft reference whose value was cleared counts as a miss and falls through to disk. A null
	 * read from disk is not stored, so every later get for that key asks the disk again.
	 */
	@SuppressWarnings("unchecked")
	public synchronized V get(Object elementKey) {
		K key = (K) elementKey;

		V o = null;
		
		// check soft-reference first if enabled
		if (mUseSoftReference) {
			SoftReference<V> svalue = softCache.get(key);
			if (svalue != null && svalue.get() != null) {
				return svalue.get();
			} 
		} else {
			// try cache first
			o = cache.get(key);
			if (o != null) {
				return o;
			}
		}

		// then disk
		try {
			o = readCacheFromDisk(key);
		} catch (IOException e) {
			e.printStackTrace();
		}

		if (o != null) {
			if (mUseSoftReference) {
				softCache.put(key, new SoftReference<V>(o));
			} else {
				cache.put(key, o);
			}
		}
		
		return o;
	}

	/**
	 * Returns the value passed in, whether or not the key held one before.
	 */
	public synchronized V put(K key, V value) {
		clearDiskCachIfNeeded();
		
		if (mUseSoftReference) {
			softCache.put(key, new SoftReference<V>(value));
		} else {
			cache.put(key, value);
		}
		if (isAuto2Disk()) {
			cacheToDisk(key, value);
		}
		return value;
	}

	public synchronized void putAll(Map<? extends K, ? extends V> map) {
		throw new UnsupportedOperationException("Not support now");
	}

	/**
	 * Only memory is consulted; a key whose value exists only on disk reports false.
	 */
	public synchronized boolean containsKey(Object key) {
		if (mUseSoftReference) {
			return softCache.containsKey(key)
					&& softCache.get(key).get() != null;
		} else {
			return cache.containsKey(key);
		}
	}

	public synchronized boolean containsValue(Object value) {
		if (mUseSoftReference) {
			// As in containsKey, a value whose soft reference was cleared reports as absent.
			for (SoftReference<V> sr : softCache.values()) {
				V v = sr.get();
				if (v != null && v.equals(value)) {
					return true;
				}
			}
			return false;
		}
		return cache.containsValue(value);
	}

	/**
	 * The returned value comes from memory only, so a key held only on disk yields null even
	 * though its file is deleted.
	 */
	public synchronized V remove(Object key) {
		V value = removeMemoryCache(key);
		if (diskCacheEnabled) {
			File cachedValue = getFileForKey((K) key);

			if (cachedValue.exists()) {
				cachedValue.delete();
			}
		}

		return value;
	}
	
	@SuppressWarnings("unchecked")
	public synchronized V removeMemoryCache(Object key) {
		Object o ;
		if (mUseSoftReference) {
			SoftReference<V> sr = softCache.remove(key);
			o = sr != null ? sr.get() : null;
		} else {
			o = cache.remove(key);
		}
		return (V) o;
	}

	/**
	 * Returns the backing map's live key view; in soft-reference mode it can include keys whose
	 * values were cleared.
	 */
	public Set<K> keySet() {
		if (mUseSoftReference) {
			return softCache.keySet();
		}
		return cache.keySet();
	}

	public Set<java.util.Map.Entry<K, V>> entrySet() {
		throw new UnsupportedOperationException("Not support now");
	}

	/**
	 * In soft-reference mode cleared entries are still counted.
	 */
	public int size() {
		if (mUseSoftReference) {
			return softCache.size();
		}
		return cache.size();
	}

	public boolean isEmpty() {
		if (mUseSoftReference) {
			return softCache.isEmpty();
		}
		return cache.isEmpty();
	}

	public synchronized void clear() {
		// clear in memory
		if (mUseSoftReference) {
			softCache.clear();
		} else {
			cache.clear();	
		}		

		// now disk file
		if (diskCacheEnabled) {
			// Every file listed in the directory is deleted, not only files this cache wrote;
			// listFiles gives null when the directory is missing.
			File[] cachedFiles = new File(diskCacheDirectory).listFiles();

			if (cachedFiles != null) {
				for (File f : cachedFiles) {
					f.delete();
				}
			}
		}
	}
	
	/**
	 * Disk files stay, so a later get reloads them from disk.
	 */
	public void clearMemoryCache() {
		if (mUseSoftReference) {
			softCache.clear();
		} else {
			cache.clear();
		}
	}

	public Collection<V> values() {
		throw new UnsupportedOperationException("Not support now");
	}
	
	private void clearDiskCachIfNeeded () {
		if (!diskCacheEnabled) {
			return;
		}
	}

}
