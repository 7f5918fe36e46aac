package com.solvivo.app.doufang.utils;

import android.os.Environment;
import android.util.Log;

import java.io.File;

public class CacheFileUtils {
	private final static String LOG_TAG = CacheFileUtils.class.getName();
	private static String draftPath = ".solvivo/res/cache/Draft";
	private static String recordPath = "solvivo/res/cache/Record";
	private static String compilePath = "solvivo/res/cache/Compile";

	private final static String downloadPath = Environment.getExternalStorageDirectory() + "/solvivo/Download";


	public static void deleteByPath(String path){
		if (!StringUtils2.isEmpty(path)){
			deleteRecursively(new File(path));
		}
	}

	/**
	 * Deletes the file(s) contained in the directory
	 *
	 * @param fileOrDirectory
	 */
	public static void deleteRecursively(File fileOrDirectory){
		if (fileOrDirectory.isDirectory()){
			File[] files = fileOrDirectory.listFiles();
			// listFiles returns null when the directory cannot be read, in which case nothing is removed;
			// the directory itself is left in place, only its files are removed.
			for (int i = 0; files != null && i < files.length; i++){
				deleteRecursively(files[i]);
			}
		}else if (fileOrDirectory.exists()){
			fileOrDirectory.delete();
		}
	}

	/**
	 * create the path for output video
	 *
	 * @return path
	 */
	public static String createVideoOutputPath(){
		String path;
		File customFolder = new File(Environment.getExternalStorageDirectory(), compilePath);
		// An existing folder is reused; an empty string is returned only when it is missing and
		// cannot be created.
		if (!customFolder.exists() && !customFolder.mkdirs()){
			Log.e(LOG_TAG, "Failed to make meishedemo directory");
			path = "";
		}else{
			String fileName = DisplayUtils.getTimeStamp() + ".mp4";
			File videoFile = new File(customFolder, fileName);
			// Clears any file already at the generated name so the output starts empty.
			if (videoFile.exists())
				videoFile.delete();
			path = videoFile.getAbsolutePath();
		}
		return path;
	}
}
