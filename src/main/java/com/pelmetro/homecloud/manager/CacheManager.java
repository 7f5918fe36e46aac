package com.pelmetro.homecloud.manager;

import android.os.Process;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

public class CacheManager {

	/**
	 * Trimming stops once the total falls to 25 MB or less.
	 */
	static final int MAX_SIZE_AFTER_CLEAN = 26214400;// 25mb
	/**
	 * 50 MB. Cleaning starts only at or above this total.
	 */
	static final int FILES_SIZE_THRESHOLD = 52428800;
	
	private static final Comparator<File> mCacheFileComparator=new CacheFileComparator();

	/**
	 * Trims the directory on a background thread once its files exceed the threshold.
	 * 
	 * @param dirPath
	 */
	public void ensureDiskCapacity(final String dirPath) {
		final File dir = new File(dirPath);
		// Only the directory's direct children are counted and deleted.
		if (!dir.exists()) {
			return;
		}
		new Thread() {
			@Override
			public void run() {
				// Runs at background priority so disk scanning does not compete with the UI
				// thread.
				Process
						.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
				File[] files = dir.listFiles();
				if (files == null) {
					return;
				}
				long filesSize = 0l;
				for (File f : files) {
					filesSize += f.length();
				}
				if (filesSize >= FILES_SIZE_THRESHOLD) {
					Arrays.sort(files, mCacheFileComparator);
					for (File f : files) {
						long fSize=f.length();
						// The size is subtracted only when the delete succeeds, so failed deletes
						// do not count toward the target.
						if (f.delete()) {
							filesSize -= fSize;
						}
						if (filesSize <= MAX_SIZE_AFTER_CLEAN) {
							return;
						}
					}

				}
			}
		}.start();
	}
	
	/**
	 * Orders files by last-modified time, oldest first. It returns 0 for equal
	 * times.
	 */
	static class CacheFileComparator implements Comparator<File>{

		@Override
		public int compare(File lhs, File rhs) {
			long lhsModifiedMills=lhs.lastModified();
			long rhsModifiedMills=rhs.lastModified();
			//the oldest data in front of array.
			return lhsModifiedMills<rhsModifiedMills ? -1:(lhsModifiedMills==rhsModifiedMills ? 0:1);
		}

	}

	

}
