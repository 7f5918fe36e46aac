package com.solvivo.home.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A small disk cache of texts and serializable objects, one file per key under the app's cache
 * directory (ACacheDefault, or the given name).
 */
public class CacheManager {
	private static final Map<String, CacheManager> INSTANCES = new HashMap<String, CacheManager>();
	private final File dir;

	private CacheManager(File dir) {
		this.dir = dir;
		if (!dir.exists()) {
			dir.mkdirs();
		}
	}

	public static CacheManager get(Context context) {
		return get(context, "ACacheDefault");
	}

	public static synchronized CacheManager get(Context context, String name) {
		File dir = new File(context.getCacheDir(), name);
		CacheManager cache = INSTANCES.get(dir.getAbsolutePath());
		if (cache == null) {
			cache = new CacheManager(dir);
			INSTANCES.put(dir.getAbsolutePath(), cache);
		}
		return cache;
	}

	private File fileOf(String key) {
		return new File(dir, String.valueOf(key.hashCode()));
	}

	public void put(String key, String value) {
		put(key, (Serializable) value);
	}

	public void put(String key, Serializable value) {
		ObjectOutputStream out = null;
		try {
			out = new ObjectOutputStream(new FileOutputStream(fileOf(key)));
			out.writeObject(value);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception ignored) {
				}
			}
		}
	}

	/** The object stored under key; null when there is none. */
	/** get(context, name). */
	public static CacheManager getInstance(Context context, String name) {
		return get(context, name);
	}

	/** getAsObject. */
	public Object getObject(String key) {
		return getAsObject(key);
	}

	public Object getAsObject(String key) {
		File file = fileOf(key);
		if (!file.exists()) {
			return null;
		}
		ObjectInputStream in = null;
		try {
			in = new ObjectInputStream(new FileInputStream(file));
			return in.readObject();
		} catch (Exception e) {
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception ignored) {
				}
			}
		}
	}

	/** The text stored under key; null when there is none. */
	public String getAsString(String key) {
		Object value = getAsObject(key);
		return value instanceof String ? (String) value : null;
	}

	public boolean remove(String key) {
		return fileOf(key).delete();
	}
}
