package com.solvivo.home.utils;

import android.os.Environment;

import com.solvivo.jc.AgentApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Files H writes for itself: under a folder of the external storage, or under the app's cache
 * folder when no folder is given.
 */
public class FileUtils2 {

	/** Creates (empty) the file fileName in dirPath of the external storage; replace deletes a file already there. */
	public static File createFile(String dirPath, String fileName, boolean replace) throws IOException {
		return create(new File(Environment.getExternalStorageDirectory(), dirPath), fileName, replace);
	}

	/** Creates (empty) the file fileName in dirPath of the app's cache folder (the folder itself when null). */
	public static File createCacheFile(String dirPath, String fileName, boolean replace) throws IOException {
		File cache = AgentApp.getInstance().getCacheDir();
		return create(dirPath == null ? cache : new File(cache, dirPath), fileName, replace);
	}

	/** Writes content to fileName in dirPath of the app's cache folder (the folder itself when null), replacing it. */
	public static File writeToFile(byte[] content, String dirPath, String fileName) throws IOException {
		File file = createCacheFile(dirPath, fileName, true);
		FileOutputStream out = new FileOutputStream(file);
		try {
			out.write(content);
		} finally {
			out.close();
		}
		return file;
	}

	private static File create(File dir, String fileName, boolean replace) throws IOException {
		if (!dir.exists() && !dir.mkdirs()) {
			throw new IOException("cannot create " + dir);
		}
		File file = new File(dir, fileName);
		if (replace && file.exists()) {
			file.delete();
		}
		if (!file.exists()) {
			file.createNewFile();
		}
		return file;
	}
}
