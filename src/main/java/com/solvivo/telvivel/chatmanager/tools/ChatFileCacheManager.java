/*
 * Manages the chat media folders on external storage and a few file helpers around them. The
 * single instance, created lazily by getInstance, prefixes each relative folder path with the
 * external storage root and creates the folders when storage is mounted. The getters return those
 * paths, and the create methods make time-stamped file names to place in them. Further helpers
 * delete files, list cached jpg names, pick a bitmap sample size, copy a file and publish a copied
 * image to the gallery.
 */
package com.solvivo.telvivel.chatmanager.tools;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.solvivo.telvivel.utils.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 聊天室图片缓存
 * 
 */
public class ChatFileCacheManager {
	/**
	 * These are relative until createCachePath prefixes the storage root; if storage is not
	 * mounted at construction they stay relative and no folder is created.
	 */
	private String imgCacheDir = "/Solvivo_home/cache/mm_pic_cache";// 图片缓存目录
	private String largeImgCacheDir = "/Solvivo_home/cache/mm_pic_cache/large";// 大图片缓存目录

	private String videoCacheDir = "/Solvivo_home/cache/mm_video_cache";// 视频缓存目录
	private String voiceCacheDir = "/Solvivo_home/cache/mm_voice_cache";// 声音缓存目录
	private String ssp_videoCacheDir = "/Solvivo_home/video_cache/mm_voice_cache";
	private String ssp_imgCacheDir = "/Solvivo_home/pic_cache/mm_pic_cache";
	private String imgSaveDir = "/Solvivo_home/cache/搜房OA";

	/**
	 * The folders are fixed when the first getInstance call builds this, so storage mounted later
	 * does not change them.
	 */
	private static ChatFileCacheManager chatImgCache = null;

	private ChatFileCacheManager() {
		// 创建
		createCachePath();
	}

	/**
	 * 获取实例
	 * 
	 * @return
	 */
	public synchronized static ChatFileCacheManager getInstance() {
		// The method is synchronized on the class, so concurrent first calls build only one
		// instance.
		if (chatImgCache == null) {
			chatImgCache = new ChatFileCacheManager();
		}
		return chatImgCache;
	}

	/**
	 * 判断sd卡是否可用
	 */
	private boolean hasSdcard() {
		String state = Environment.getExternalStorageState();
		// Only MEDIA_MOUNTED counts, so a read-only mount is treated as unavailable.
		if (state.equals(Environment.MEDIA_MOUNTED)) {// 如果可用
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 获取sd卡中文件的存放地址
	 */
	private void createCachePath() {
		if (hasSdcard()) {
			// 在SD卡添加缓存文件夹
			imgCacheDir = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + imgCacheDir;
			largeImgCacheDir = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + largeImgCacheDir;
			videoCacheDir = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + videoCacheDir;
			voiceCacheDir = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + voiceCacheDir;
			ssp_videoCacheDir = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + ssp_videoCacheDir;
			ssp_imgCacheDir = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + ssp_imgCacheDir;
			imgSaveDir = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + imgSaveDir;
			String video_cache = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/Solvivo_home/video_cache";
			String pic_cache = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/Solvivo_home/pic_cache";

			// createPath makes each folder with its missing parents (mkdirs), so the order does not matter.
			createPath(video_cache);
			createPath(pic_cache);
			createPath(imgCacheDir);
			createPath(largeImgCacheDir);
			createPath(videoCacheDir);
			createPath(voiceCacheDir);
			createPath(ssp_videoCacheDir);
			createPath(ssp_imgCacheDir);
			createPath(imgSaveDir);
		}
	}

	/**
	 * 根据给定的路径，创建目录
	 * 
	 * @param path
	 */
	private void createPath(String path) {
		// 1. 创建目录
		File file = new File(path);
		if (!file.exists()) {
			// The mkdirs result is not checked, so a failed creation goes unnoticed here.
			file.mkdirs();
		}
	}

	/**
	 * 获取大图片缓存文件夹
	 * 
	 * @return
	 */
	public String getLargeImgPath() {
		return largeImgCacheDir;
	}

	/**
	 * 获取小图片缓存文件夹
	 * 
	 * @return
	 */
	public String getSmallImgPath() {
		return imgCacheDir;
	}

	/**
	 * 获取视频缓存文件夹
	 * 
	 * @return
	 */
	public String getVideoPath() {
		return videoCacheDir;
	}

	/**
	 * 获取声音缓存文件夹
	 * 
	 * @return
	 */
	public String getVoicePath() {
		return voiceCacheDir;
	}

	/**
	 * 获取委托小视频的缓存文件夹
	 * 
	 * @return
	 */
	public String getSSPVideoPath() {
		return ssp_videoCacheDir;
	}

	/**
	 * 获取委托小图片的缓存文件夹
	 * 
	 * @return
	 */
	public String getSSPPicPath() {
		return ssp_imgCacheDir;
	}

	/**
	 * 获取保存图片的目录
	 * 
	 * @return
	 */
	public String getSavePicPath() {
		return imgSaveDir;
	}

	/**
	 * 创建一个新的图片文件名
	 * 
	 * @return 如果成功则返回文件名，如果失败返回null
	 */
	public String createImgFile() {
		// Returns only a bare name such as "img123.jpg" at millisecond 123, not a path; callers
		// join it with getSmallImgPath. Two calls within the same millisecond return the same
		// name.
		String fileDir = null;
		if (!StringUtils.isNullOrEmpty(imgCacheDir)) {
			fileDir = "img" + System.currentTimeMillis() + ".jpg";
		}
		return fileDir;
	}

	/**
	 * 创建一个新的视频文件名
	 * 
	 * @return 如果成功则返回文件名，如果失败返回null
	 */
	public String createVideoFile() {
		String fileDir = null;
		if (!StringUtils.isNullOrEmpty(videoCacheDir)) {
			// Uses the same naming as createSSPVideoFile, which differs only in the folder field
			// it checks.
			fileDir = "video" + System.currentTimeMillis() + ".mp4";
		}
		return fileDir;
	}

	/**
	 * 创建一个新的视频文件名
	 * 
	 * @return 如果成功则返回文件名，如果失败返回null
	 */
	public String createSSPVideoFile() {
		String fileDir = null;
		if (!StringUtils.isNullOrEmpty(ssp_videoCacheDir)) {
			fileDir = "video" + System.currentTimeMillis() + ".mp4";
		}
		return fileDir;
	}

	/**
	 * 创建一个新的图片文件名
	 * 
	 * @return 如果成功则返回文件名，如果失败返回null
	 */
	public String createSSPPicFile() {
		String fileDir = null;
		if (!StringUtils.isNullOrEmpty(ssp_imgCacheDir)) {
			fileDir = "img" + System.currentTimeMillis() + ".jpg";
		}
		return fileDir;
	}

	/**
	 * 创建一个新的视频文件名(wmv格式)
	 * 
	 * @return 如果成功则返回文件名，如果失败返回null
	 */
	public String createVideoFileWMV() {
		String fileDir = null;
		if (!StringUtils.isNullOrEmpty(videoCacheDir)) {
			fileDir = "video" + System.currentTimeMillis() + ".wmv";
		}
		return fileDir;
	}

	/**
	 * 创建一个声音文件名
	 * 
	 * @return 如果成功则返回文件名，如果失败返回null
	 */
	public String createVoiceFile() {
		String fileDir = null;
		if (!StringUtils.isNullOrEmpty(voiceCacheDir)) {
			// Voice names end in .amr, e.g. "voice123.amr".
			fileDir = "voice" + System.currentTimeMillis() + ".amr";
		}
		return fileDir;
	}

	/**
	 * 删除指定路径的文件
	 * 
	 * @param dataPath
	 */
	public boolean deleteFile(String dataPath) {
		// Returns false for an empty path or a missing file, otherwise the result of File.delete.
		if (!StringUtils.isNullOrEmpty(dataPath)) {
			File deleteFile = new File(dataPath);
			if (deleteFile.exists()) {
				return deleteFile.delete();
			}
		}
		return false;
	}

	/**
	 * 获取SD卡小图目录下图片的名字(只包含xxxx.jpg)
	 * 
	 * @return
	 */
	public List<String> getImageNameFromSD() {
		List<String> picList = new ArrayList<String>();
		String file = getSmallImgPath();
		if (StringUtils.isNullOrEmpty(file)) {
			picList = null;
		} else {
			File mfile = new File(file);
			File[] files = mfile.listFiles();
			// 目录不存在时listFiles返回null
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					File fPath = files[i];
					// Uses contains rather than endsWith, so a name like "a.jpg.tmp" is listed
					// too; the large subfolder is skipped because its name has no .jpg.
					if (fPath.getName().contains(".jpg")) {
						picList.add(fPath.getName());
					}
				}
			}
		}
		return picList;
	}

	/**
	 * 计算图片解码的缩放比例(inSampleSize)，8以下取2的幂，8以上取8的倍数
	 * 
	 * @param options
	 *            - BitmapFactory.Options with out* options
	 * @param minSideLength
	 *            - The requested minimum side length in pixels. Use -1 if no
	 *            minimum size is desired.
	 * @param maxNumOfPixels
	 *            - The requested maximum number of pixels (width * height).
	 *            Use -1 if no maximum size is desired.
	 * @return
	 */
	public int computeSampleSize(BitmapFactory.Options options,
			int minSideLength, int maxNumOfPixels) {
		int initialSize = computeInitialSampleSize(options, minSideLength,
				maxNumOfPixels);
		int roundedSize;
		// Up to 8, the size doubles to the next power of two at or above it, e.g. 3 becomes 4 and
		// 5 becomes 8.
		if (initialSize <= 8) {
			roundedSize = 1;
			while (roundedSize < initialSize) {
				roundedSize <<= 1;
			}
		} else {
			// Above 8, the size rounds up to a multiple of 8, e.g. 10 becomes (10+7)/8*8 = 16.
			roundedSize = (initialSize + 7) / 8 * 8;
		}
		return roundedSize;
	}

	private int computeInitialSampleSize(BitmapFactory.Options options,
			int minSideLength, int maxNumOfPixels) {
		double w = options.outWidth;
		double h = options.outHeight;
		// lowerBound is the smallest factor that keeps w*h within maxNumOfPixels, e.g. 4000x3000
		// with 1,000,000 gives ceil(sqrt(12)) = 4. upperBound is the largest factor that keeps
		// both sides at least minSideLength, or 128 when there is no side limit.
		int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math
				.sqrt(w * h / maxNumOfPixels));
		int upperBound = (minSideLength == -1) ? 128 : (int) Math.min(Math
				.floor(w / minSideLength), Math.floor(h / minSideLength));

		if (upperBound < lowerBound) {
			// return the larger one when there is no overlapping zone.
			return lowerBound;
		}

		// With both limits unset the result is 1, and with only the pixel limit it is lowerBound.
		// Otherwise the side limit wins, e.g. minSideLength 500 on 4000x3000 gives min(8, 6) = 6,
		// which computeSampleSize rounds to 8.
		if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
			return 1;
		} else if (minSideLength == -1) {
			return lowerBound;
		} else {
			return upperBound;
		}
	}

	/** 复制单个文件 */
	public void copyFile(String oldPath, String newPath) {
		// The target is created first even when the source is missing, so a missing source leaves
		// an empty file at newPath; errors are printed and never thrown.
		File file = new File(newPath);
		if (!file.exists()) {
			try {
				file.createNewFile();

			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		FileInputStream inStream = null;
		FileOutputStream fs = null;
		try {
			int byteread = 0;
			File oldfile = new File(oldPath);
			if (oldfile.exists()) { // 文件存在时
				inStream = new FileInputStream(oldPath); // 读入原文件
				// FileOutputStream truncates any existing target before the 1444-byte chunks are
				// written.
				fs = new FileOutputStream(newPath);
				byte[] buffer = new byte[1444];
				while ((byteread = inStream.read(buffer)) != -1) {
					fs.write(buffer, 0, byteread);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			// Each stream is closed in its own try, so a failure closing one still closes the
			// other.
			if (inStream != null)
				try {
					inStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			if (fs != null)
				try {
					fs.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}

	}

	/**
	 * 将图片保存在图库中
	 * */
	public void saveImageToGallery(Context ctx, String oldPath, String newPath) {
		// Nothing happens when the source is null or missing.
		if (oldPath == null || !new File(oldPath).exists()) {
			return;
		}

		ChatFileCacheManager.getInstance().copyFile(oldPath, newPath);

		File file = new File(newPath);
		// A length mismatch means the copy failed or was cut short, so the partial file is removed
		// and the gallery is not touched.
		if (file.length() != new File(oldPath).length()) {
			file.delete();
			return;
		}
		try {
			// Failures here are only printed; the scan broadcast below is still sent.
			MediaStore.Images.Media.insertImage(ctx.getContentResolver(), file
					.getAbsolutePath(), file.getName(), null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 最后通知图库更新
		ctx.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
				.parse("file://" + newPath)));
	}
}
