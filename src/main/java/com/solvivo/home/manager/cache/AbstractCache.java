/*
 * Provides a Map whose entries live in an in-memory HashMap, held either directly or through soft
 * references, and optionally in one file per key on disk. put stores in memory and, once
 * enableDiskCache has succeeded and auto2Disk allows it, writes a file through cacheToDisk and the
 * subclass's writeValueToDisk. get checks memory first, then falls back to the subclass's
 * readCacheFromDisk, and copies a disk hit back into memory. Subclasses supply the file naming and
 * the byte layout. Until enableDiskCache runs, automatic writes and file deletion in remove and
 * clear are skipped.
 */
package com.solvivo.home.manager.cache;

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

public abstract class AbstractCache<K,V> implements Map<K,V>{
	/**
	 * Chooses which of the two maps every read, write, count and clear touches; only the second
	 * constructor can set it.
	 */
	private boolean mUseSoftReference = false;
	/**
	 * Soft referents may be cleared by the garbage collector, so a key can remain here while its
	 * value is gone.
	 */
	protected HashMap<K,SoftReference<V>> softCache;
	protected HashMap<K,V> cache;
	
	//缓存格式版本号，与磁盘中版本号不一致的缓存无效
	static final int VERSION = 1;
	
	//缓存有效期毫秒
	static final long EXPIR_TIME = 604800000L;//7*24*60*60*1000，默认缓存时间一周

	/**
	 * Set only by enableDiskCache, and gates automatic disk writes in put and file deletion in
	 * remove and clear.
	 */
	private boolean diskCacheEnabled;
	private String diskCacheDirectory;
	

	private String dirName;
	
	/**
	 * 构造函数，使用普通Map，而非软引用Map
	 */
	public AbstractCache(String dirName) {
		this.dirName = dirName;
		// Only the strong map is created here, matching the default false of mUseSoftReference.
		cache = new HashMap<K,V>();
	}
	
	/**
	 * With useSoftReference true only softCache is created, and the methods that read the
	 * memory layer read softCache.
	 */
	public AbstractCache(String dirName, boolean useSoftReference) {
		mUseSoftReference = useSoftReference;
		this.dirName = dirName;
		softCache = new HashMap<K,SoftReference<V>>();
		if (!useSoftReference) {
			cache = new HashMap<K,V>();
		}
	}
	
	//缓存在手机上
	public static final int DISK_CACHE_PHONE = 0;
	//缓存在SD卡上
	public static final int DISK_CACHE_SDCARD = 1;
	

	/**
	 * 启用磁盘缓存。
	 * 
	 * @param context Context
	 * @return 磁盘缓存是否正常启用
	 */
	public boolean enableDiskCache(Context context, int storageDevice) {
		context = context.getApplicationContext();
		String cacheRootPath = "";
		// The SD card is used only when it is requested and mounted; for example,
		// DISK_CACHE_SDCARD with no card mounted falls to the last branch and uses the app's
		// internal cache directory.
		if (storageDevice == DISK_CACHE_SDCARD && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			// 使用SD卡存储缓存。
			cacheRootPath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+"Solvivo_home";
		} else if (storageDevice == DISK_CACHE_PHONE) {
			// 使用手机内存存储缓存。
			cacheRootPath = context.getCacheDir().getAbsolutePath();
		} else {
			// 默认使用手机内存存储缓存。
			cacheRootPath = context.getCacheDir().getAbsolutePath();
		}
		diskCacheDirectory = cacheRootPath + "/" + dirName;

		File cacheDirFile = new File(diskCacheDirectory);
		cacheDirFile.mkdirs();
		// mkdirs returns false when the directory already exists, so success is judged by exists()
		// instead.
		diskCacheEnabled = cacheDirFile.exists();
		return diskCacheEnabled;
	}
	
	/**
	 * 是否开启自动加载到外存
	 * 
	 * @see auto2Disk
	 * @return by default, autoLoadEnabled is true
	 */
	protected boolean isAuto2Disk() {
		if (diskCacheEnabled) {
			return auto2Disk();
		}
		return false;
	}
	
	/**
	 * 是否自动将缓存写入磁盘，子类可覆盖此方法
	 * 
	 * @return by default, return true
	 */
	public boolean auto2Disk() {
		return true;
	}
	
	/**
	 * 缓存目录
	 * @return
	 */
	public String getDiskCacheDirectory() {
		return diskCacheDirectory;
	}
	
	/**
	 * 将键对应的值写入磁盘缓存文件
	 * 
	 * @see getDiskCacheDirectory
	 */
	public synchronized void cacheToDisk(K key, V value) {
		// Uses the same path as getFileForKey, so readCacheFromDisk and remove find the file
		// written here.
		File cacheFile = new File(diskCacheDirectory + "/" + getFileNameForKey(key));
		try {
			cacheFile.createNewFile();
			// Registers the file for deletion when the VM terminates normally, so disk entries are
			// not kept past such an exit.
			cacheFile.deleteOnExit();
			ObjectOutputStream ostream = new ObjectOutputStream(new FileOutputStream(cacheFile));
			try {
				writeValueToDisk(ostream, value);
			} finally {
				// Closing in finally releases the file even when writeValueToDisk throws; errors
				// are only printed, so put still returns normally.
				ostream.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	protected File getFileForKey(K key) {
		return new File(diskCacheDirectory + "/" + getFileNameForKey(key));
	}
	
	/*
	 * 将V类型对象写入磁盘缓存
	 */
	protected abstract void writeValueToDisk(ObjectOutputStream ostream,V value)throws IOException;
	/**
	 * 根据键生成文件名。考虑到字符key的有效性，使用hashCode生成文件名。
	 * @param key
	 * @return
	 */
	public abstract String getFileNameForKey(K key);
	
	/**
	 * 从磁盘获取对象
	 * 
	 * @param key
	 *            对象的标志
	 * @return 对象值
	 * @throws IOException
	 */
	protected abstract V readCacheFromDisk(K key) throws IOException;
	
	/*
	 * 实现自动加载存取硬盘功能
	 * @see java.util.Map#get(java.lang.Object)
	 */
	public synchronized V get(Object elementKey) {
		K key = (K) elementKey;
		V value = null;
		
		//从内存中获取
		if(mUseSoftReference){
			SoftReference<V> svalue = softCache.get(key);
			if(svalue != null){
				// A cleared referent gives null here and the lookup falls through to disk.
				value = svalue.get();//SoftReference得到其关联的对象
				if(value != null)
					return value;
			}
		}else{
			value = cache.get(key);
			if(value != null)
				return value;
		}
		
		//内存中找不到就去磁盘缓存中找
		try {
			// A missing file gives null, and an IOException is printed and treated as a miss.
			value = readCacheFromDisk(key);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// A disk hit is copied into memory, so the next get for this key skips the file.
		if (value != null) {
			if(mUseSoftReference){
				softCache.put(key, new SoftReference<V>(value));
			}else{
				cache.put(key, value);
			}
		}
		
		return value;
	}
	
	/**
	 * 将数据缓存到内存中，如果启用磁盘缓存并打开自动缓存，将缓存到磁盘中
	 * 
	 * @see cacheToDisk
	 * @see getDiskCacheDirectory
	 */
	public synchronized V put(K key, V value) {
		clearDiskCachIfNeeded();
		if(mUseSoftReference){
			softCache.put(key, new SoftReference<V>(value));
		}else{
			cache.put(key, value);
		}
		
		// Memory is updated first; the disk copy is written only after a successful
		// enableDiskCache and while auto2Disk returns true.
		if (isAuto2Disk()) {
			cacheToDisk(key, value);//存磁盘
		}
		
		// Returns the value just stored, not the value the key held before.
		return value;
	}
	
	@Override
	public synchronized void putAll(Map<? extends K, ? extends V> map) {
		throw new UnsupportedOperationException("Not support now");
	}

	@Override
	public synchronized boolean containsKey(Object key) {
		if (mUseSoftReference) {
			// 最多获取两次，扫描两次
			return softCache.containsKey(key) && softCache.get(key).get() != null;
		}
		// Looks only at memory, so a key stored only on disk reports false even though get would
		// load it.
		return cache.containsKey(key);
	}

	@Override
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

	@Override
	public synchronized V remove(Object key) {
		V value =null;
		
		// The returned value comes from memory only, so it is null when the entry was only on disk
		// or its soft referent was cleared.
		value = removeMemoryCache(key) ;
		
		if(diskCacheEnabled){
			File old = getFileForKey((K) key); 
			if(old.exists()){
				old.delete();
			}
		}
		return value;
	}
	
	public synchronized V removeMemoryCache(Object key){
		V value = null;
		if(mUseSoftReference){
			SoftReference<V> sr = softCache.remove(key);
			// A present entry whose referent was cleared still yields null.
			value = sr != null ? sr.get() : null;
		}else{
			value = cache.remove(key);
		}
		
		return value;
	}

	@Override
	public Set<K> keySet() {
		if (mUseSoftReference) {
			// Returns the backing map's own key set, which in soft mode can include keys whose
			// values were cleared; size and isEmpty count those keys too.
			return softCache.keySet();
		}
		return cache.keySet();
	}

	@Override
	public Set<Map.Entry<K,V>> entrySet() {
		throw new UnsupportedOperationException("Not support now");
	}

	@Override
	public int size() {
		if (mUseSoftReference) {
			return softCache.size();
		}
		return cache.size();
	}

	@Override
	public boolean isEmpty() {
		if (mUseSoftReference) {
			return softCache.isEmpty();
		}
		return cache.isEmpty();
	}

	@Override
	public void clear() {
		if (mUseSoftReference) {
			softCache.clear();
		} else {
			cache.clear();
		}
		
		//删除磁盘中的缓存文件
		if (diskCacheEnabled) {
			// Deletes every file in the cache directory, not only those for keys in memory;
			// listFiles gives null when the directory is missing.
			File cacheFile = new File(diskCacheDirectory);
			File[] cacheValues = cacheFile.listFiles();
			if(cacheValues != null){
				for (File f : cacheValues) {
					f.delete();
				}
			}
		}
	}
	
	/**
	 * 并不删除文件，只管理内存缓存，不包含外存
	 */
	public void clearMemoryCache(){
		// Files stay on disk, so a later get can reload these entries.
		if (mUseSoftReference) {
			softCache.clear();
		} else {
			cache.clear();
		}
	}

	@Override
	public Collection<V> values() {
		throw new UnsupportedOperationException("Not support now");
	}

	private void clearDiskCachIfNeeded() {
		if (!diskCacheEnabled) {
			return;
		}
	}

}
