package com.solvivo.jc.manager.cache;

import com.solvivo.jc.AgentApp;
import com.solvivo.jc.entity.UserInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;

/**
 * 用户信息缓存: 内存中一份, 应用缓存目录下(目录名由构造参数给出)每个键一个文件
 */
public class CacheStore {
	private final HashMap<String, UserInfo> cache = new HashMap<String, UserInfo>();
	private final File dir;

	public CacheStore(String dirName) {
		dir = new File(AgentApp.getInstance().getCacheDir(), dirName);
		dir.mkdirs();
	}

	private File fileFor(String key) {
		return new File(dir, String.valueOf(key.hashCode()));
	}

	/** 保存; 键为 null 时只放在内存中 */
	public synchronized void put(String key, UserInfo value) {
		cache.put(key, value);
		if (key == null) {
			return;
		}
		try {
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(fileFor(key)));
			try {
				out.writeObject(value);
			} finally {
				out.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 读取: 先内存, 再磁盘; 没有时返回 null */
	public synchronized UserInfo get(String key) {
		if (cache.containsKey(key)) {
			return cache.get(key);
		}
		if (key == null) {
			return null;
		}
		File file = fileFor(key);
		if (!file.exists()) {
			return null;
		}
		try {
			ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
			try {
				UserInfo value = (UserInfo) in.readObject();
				cache.put(key, value);
				return value;
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** 清空内存与磁盘中的全部缓存 */
	public synchronized void clear() {
		cache.clear();
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
	}
}
