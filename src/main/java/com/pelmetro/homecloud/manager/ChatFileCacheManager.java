/*
 * Creates chat media folders on external storage once and hands out their paths and new
 * time-stamped file names. The folders are small images, large images, video, voice, two more
 * video and picture caches, and a picture save folder. The create...File methods return bare
 * names, not paths, so a full path needs one of the getter directories joined with such a name.
 * The class also lists cached .jpg names, deletes files, and works out a BitmapFactory sample size
 * from decoded bounds. It can copy an image into a target path and then ask the media scanner to
 * index it. The path fields are rewritten only in the private constructor, and the synchronized
 * getInstance builds that single instance on its first call.
 */
package com.pelmetro.homecloud.manager;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import com.pelmetro.homecloud.utils.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ChatFileCacheManager {

	/**
	 * The single shared instance, built on the first getInstance call and kept afterwards.
	 */
	private static ChatFileCacheManager chatImgCache = null;

	//---------------------img--------------------------------------------------------
	private String imgCacheDir = "/xfkfs/res/cache/mm_pic_cache";//小图路径
	private String largeImgCacheDir = "/xfkfs/res/cache/mm_pic_cache/large";//大图路径
	private String videoCacheDir = "/xfkfs/res/cache/mm_video_cache";//网脉视频路径
	private String voiceCacheDir = "/xfkfs/res/cache/mm_voice_cache";//网脉音频路径

    //---------------------视频 图片 语音 缓存---------------------------------------------
    private String ssp_videoCacheDir = "/xfkfs/res/video_cache/mm_voice_cache";

    private String ssp_imgCacheDir = "/xfkfs/res/pic_cache/mm_pic_cache";

	//-------------------图片保存路径/xfkfs/res/save/pic_save---------------------------------------
	private String imgSaveDir = "/xfkfs/res/save/pic_save";//保存图片路径

	/**
	 * Both steps prepend the storage root to the relative field values, so each must run exactly
	 * once; getInstance guarantees that by building only one instance.
	 */
	private ChatFileCacheManager() {
		createCachePath();
		createSavePath();
	}

	/**
	 * Synchronized so two threads making the first call cannot build two instances and create the
	 * directories twice.
	 */
	public static synchronized ChatFileCacheManager getInstance() {
		if (chatImgCache == null) {
			chatImgCache = new ChatFileCacheManager();
		}
		return chatImgCache;
	}

	/**
	 * 检查SD卡
	 * 
	 * @return
	 */
	private boolean hasSdcard() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 创建用于缓存图片的路径
	 */
	private void createCachePath() {
		// When external storage is not mounted, the cache fields keep their root-relative values
		// such as /xfkfs/res/cache/mm_pic_cache and no directory is created.
		if (hasSdcard()) {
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

            // createPath uses mkdirs, which also creates any missing parent folders.
			createPath(imgCacheDir);
			createPath(largeImgCacheDir);
			createPath(videoCacheDir);
			createPath(voiceCacheDir);
            createPath(ssp_videoCacheDir);
            createPath(ssp_imgCacheDir);
		}
	}

	/**
	 * 创建用于保存图片的路径
	 */
	private void createSavePath() {
		// Unlike the cache paths, this one is prefixed and created without the mount check.
		imgSaveDir = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + imgSaveDir;
		createPath(imgSaveDir);
	}

	/**
	 * 创建文件路径
	 * 
	 * @param path
	 */
	private void createPath(String path) {
		// Existing paths are left as they are; mkdirs creates missing parents, and its result is
		// ignored, so a failed creation passes silently.
		File file = new File(path);
		if (!file.exists()) {
			file.mkdirs();
		}
	}

	/**
	 * 返回大图路径
	 * 
	 * @return
	 */
	public String getLargeImgPath() {
		return largeImgCacheDir;
	}

	/**
	 * 小图路径
	 * 
	 * @return
	 */
	public String getSmallImgPath() {
		return imgCacheDir;
	}

	/**
	 * 视频路径
	 * 
	 * @return
	 */
	public String getVideoPath() {
		return videoCacheDir;
	}

	/**
	 * 语音路径
	 * 
	 * @return
	 */
	public String getVoicePath() {
		return voiceCacheDir;
	}

    /**
     * 视频路径
     *
     * @return
     */
    public String getSSPVideoPath() {
        return ssp_videoCacheDir;
    }

    /**
     * 图片路径
     *
     * @return
     */
    public String getSSPPicPath() {
        return ssp_imgCacheDir;
    }


	/**
	 * 创建图片名称
	 * 
	 * @return
	 */
	public String createImgFile() {
		String picPath = null;
		// The name is "img" + current millis + ".jpg", e.g. millis 123456 gives img123456.jpg; two
		// calls in the same millisecond return the same name, and null comes back only when the
		// folder field is empty.
		if (StringUtils.isNullOrEmpty(imgCacheDir)) {
			return picPath;
		} else {
			picPath = "img" + System.currentTimeMillis() + ".jpg";
		}
		return picPath;
	}

	/**
	 * 创建网脉视频名称
	 * 
	 * @return
	 */
	public String createVideoFile() {
		String videoPath = null;
		// Same naming rule as createImgFile, with the video folder checked and an .mp4 suffix.
		if (StringUtils.isNullOrEmpty(videoCacheDir)) {
			return videoPath;
		} else {
			videoPath = "video" + System.currentTimeMillis() + ".mp4";
		}
		return videoPath;
	}

    /**
     * 创建视频名称
     *
     * @return
     */
    public String createSSPVideoFile() {
        String videoPath = null;
        // Same rule, checking the second video folder; the names can collide with
        // createVideoFile's because both use "video" + millis + ".mp4".
        if (StringUtils.isNullOrEmpty(ssp_videoCacheDir)) {
            return videoPath;
        } else {
            videoPath = "video" + System.currentTimeMillis() + ".mp4";
        }
        return videoPath;
    }

    /**
     * 创建图片名称
     *
     * @return
     */
    public String createSSPPicFile() {
        String picPath = null;
        // Same rule as createImgFile, checking the second picture folder.
        if (StringUtils.isNullOrEmpty(ssp_imgCacheDir)) {
            return picPath;
        } else {
            picPath = "img" + System.currentTimeMillis() + ".jpg";
        }
        return picPath;
    }

	public String createVideoFileWMV() {
		String videoPath = null;
		if (StringUtils.isNullOrEmpty(videoCacheDir)) {
			return videoPath;
		} else {
			// Differs from createVideoFile only in the .wmv suffix.
			videoPath = "video" + System.currentTimeMillis() + ".wmv";
		}
		return videoPath;
	}

	public String createVoiceFile() {
		String voicePath = null;
		if (StringUtils.isNullOrEmpty(voiceCacheDir)) {
			return voicePath;
		} else {
			// Voice names end in .amr; null comes back only when the voice folder field is empty.
			voicePath = "voice" + System.currentTimeMillis() + ".amr";
		}
		return voicePath;
	}

	/**
	 * 删除数据文件夹中某张图
	 * 
	 * @param dataPath
	 */
	public boolean deleteFile(String dataPath) {
		// Returns whether the file existed and delete() itself succeeded.
		if (!StringUtils.isNullOrEmpty(dataPath)) {
			// A null or empty path returns false without touching the disk.
			File deleteFile = new File(dataPath);
			if (deleteFile.exists()) {
				return deleteFile.delete();
			}
		}
		return false;
	}

	/**
	 * 获取数据文件夹中图片列表
	 * 
	 * @return
	 */
	public List<String> getImageNameFromSD() {
		File file;
		File mfile;
		List<String> picList = new ArrayList<String>();
		String imgPath = getSmallImgPath();
		// The result is null when the small-image path is empty; otherwise it is a list of bare
		// names that may be empty.
		if (StringUtils.isNullOrEmpty(imgPath)) {
			picList = null;
		} else {
			mfile = new File(imgPath);
			File[] files = mfile.listFiles();
			// listFiles returns null when the directory is missing or unreadable
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					file = files[i];
					// contains matches ".jpg" anywhere in the name, so a.jpg.bak is listed too;
					// the "large" subfolder is skipped because its name lacks ".jpg".
					if (file.getName().contains(".jpg")) {
						picList.add(file.getName());
					}
				}
			}
		}
		return picList;
	}

	/**
	 * 计算图片sampleSize
	 * 
	 * @param options
	 * @param minSideLength
	 * @param maxNumOfPixels
	 * @return
	 */
	public int computeSampleSize(BitmapFactory.Options options,
			int minSideLength, int maxNumOfPixels) {
		int initialSize = computeInitialSampleSize(options, minSideLength,
				maxNumOfPixels);

		int roundedSize;
		// Small factors round up to a power of two (3 becomes 4, 5 becomes 8); larger ones round
		// up to a multiple of 8 (10 becomes 16, 17 becomes 24).
		if (initialSize <= 8) {
			roundedSize = 1;
			while (roundedSize < initialSize) {
				roundedSize <<= 1;
			}
		} else {
			roundedSize = (initialSize + 7) / 8 * 8;
		}

		return roundedSize;
	}

	private int computeInitialSampleSize(BitmapFactory.Options options,
			int minSideLength, int maxNumOfPixels) {
		double w = options.outWidth;
		double h = options.outHeight;

		// lowerBound is the smallest factor keeping w*h/factor² within maxNumOfPixels; for
		// 4000x3000 and 1000000 it is ceil(sqrt 12) = 4. upperBound is the largest factor leaving
		// both sides at least minSideLength. A value of -1 disables each bound, giving 1 and 128.
		int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math
				.sqrt(w * h / maxNumOfPixels));
		int upperBound = (minSideLength == -1) ? 128 : (int) Math.min(Math
				.floor(w / minSideLength), Math.floor(h / minSideLength));

		if (upperBound < lowerBound) {
			// return the larger one when there is no overlapping zone.
			return lowerBound;
		}

		// With only minSideLength = 500 on 4000x3000, lower = 1 and upper = min(8, 6) = 6, so 6 is
		// returned and computeSampleSize rounds it to 8.
		if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
			return 1;
		} else if (minSideLength == -1) {
			return lowerBound;
		} else {
			return upperBound;
		}
	}

	/**
	 * 返回保存图片路径
	 * 
	 * @return
	 */
	public String getSavePicPath() {
		return imgSaveDir;
	}

	/**
	 * 把下载的图片复制到目录下
	 * 
	 * @param oldPath
	 * @param newPath
	 */
	public void copyFile(String oldPath, String newPath) {
		FileInputStream inFile = null;
		FileOutputStream outFile = null;
		// The destination is created up front, so it exists afterwards even when the source is
		// missing; in that case it stays empty.
		File file = new File(newPath);
        if(!file.exists()){
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

		// Every exception during the copy is printed and swallowed, so the caller gets no signal;
		// saveImageToGallery checks the result by comparing lengths instead.
		try {
			int byteread = 0;
			File oldfile = new File(oldPath);
			if (oldfile.exists()) { // 文件存在时
				inFile = new FileInputStream(oldPath); // 读入原文件
				outFile = new FileOutputStream(newPath);
				byte[] buffer = new byte[1444];
				while ((byteread = inFile.read(buffer)) != -1) {
					// Writing only byteread bytes keeps the final partial chunk of the 1444-byte
					// buffer from adding stale data.
					outFile.write(buffer, 0, byteread);
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Each stream is closed in its own try, so a failure closing the input still lets the
			// output close.
			if (inFile != null) {
				try {
					inFile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (outFile != null) {
				try {
					outFile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 保存图片到图库
	 * 
	 * @param context
	 * @param imageFilePath
	 * @param path
	 */
	public void saveImageToGallery(Context context, String imageFilePath,
			String path) {
		ChatFileCacheManager cacheManager = getInstance();
		// An empty source path or a missing source file returns before anything is copied or
		// created.
		if (StringUtils.isNullOrEmpty(imageFilePath)) {
			return;
		}
		File srcFile = new File(imageFilePath);
		if (!srcFile.exists()) {
			return;
		}
		cacheManager.copyFile(imageFilePath, path);
		File destFile = new File(path);
		// A length mismatch, such as a failed copy leaving zero bytes, deletes the destination and
		// skips the scan request.
		if (destFile.length() != srcFile.length()) {
			destFile.delete();
			return;
		}

		context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
				Uri.parse("file://" + path)));
	}
}
