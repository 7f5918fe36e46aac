package com.solvivo.jc.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 本地文本缓存: 每个键一个文件(应用的 files/localstore 目录下)
 */
public class LocalStore {
	private static LocalStore instance;
	private final File dir;

	private LocalStore(Context context) {
		dir = new File(context.getApplicationContext().getFilesDir(), "localstore");
		dir.mkdirs();
	}

	public static synchronized LocalStore getInstance(Context context) {
		if (instance == null) {
			instance = new LocalStore(context);
		}
		return instance;
	}

	private File fileFor(String key) {
		return new File(dir, String.valueOf(key == null ? 0 : key.hashCode()));
	}

	/** 保存文本 */
	public synchronized void save(String key, String value) {
		try {
			FileOutputStream out = new FileOutputStream(fileFor(key));
			try {
				out.write(value == null ? new byte[0] : value.getBytes("UTF-8"));
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** 读取文本, 没有时返回 null */
	public synchronized String load(String key) {
		File file = fileFor(key);
		if (!file.exists()) {
			return null;
		}
		try {
			FileInputStream in = new FileInputStream(file);
			try {
				byte[] data = new byte[(int) file.length()];
				int off = 0;
				while (off < data.length) {
					int n = in.read(data, off, data.length - off);
					if (n < 0) {
						break;
					}
					off += n;
				}
				return new String(data, 0, off, "UTF-8");
			} finally {
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** 删除 */
	public synchronized void remove(String key) {
		fileFor(key).delete();
	}

	/** 保存对象(序列化) */
	public synchronized void saveObject(String key, java.io.Serializable value) {
		try {
			java.io.ObjectOutputStream out = new java.io.ObjectOutputStream(new FileOutputStream(fileFor(key)));
			try {
				out.writeObject(value);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** 读取对象, 没有或读不出时返回 null */
	public synchronized Object loadObject(String key) {
		File file = fileFor(key);
		if (!file.exists()) {
			return null;
		}
		try {
			java.io.ObjectInputStream in = new java.io.ObjectInputStream(new FileInputStream(file));
			try {
				return in.readObject();
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
