/*
 * Writes Bitmaps to files as JPEG and reads a file back into a Bitmap. saveImage checks its
 * arguments and creates the folder before encoding. saveImageToSD writes straight to a full path.
 * getBitmapByPath returns null instead of throwing.
 */
package com.pelmetro.homecloud.manager.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.pelmetro.homecloud.utils.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapCacheUtils {
	/**
	 * 将Bitmap保存到本地(SD卡)
	 * 
	 * @param bitmap
	 * @throws IOException
	 */
	public static void saveImage(String filePath, String fileName, Bitmap bitmap) throws IOException {
		try {
			// Saves at full quality 100. An OutOfMemoryError raised while saving is swallowed, so
			// the call returns without reporting it.
			saveImage(filePath, fileName, bitmap, 100);
		} catch (OutOfMemoryError e) {
		}
	}

	/**
	 * 将Bitmap保存到本地(SD卡)
	 * 
	 * @param bitmap
	 * @param quality
	 *            图片的品质，0-100. 值越小，图片则越模糊;值越大，图片则越清晰.
	 * @throws IOException
	 */
	public static void saveImage(String filePath, String fileName, Bitmap bitmap, int quality)
			throws IOException {
		// A null bitmap, or a null or empty path or name, makes this call a silent no-op.
		if (bitmap == null || StringUtils.isNullOrEmpty(filePath) || StringUtils.isNullOrEmpty(fileName))
			return;
		File path = new File(filePath);
		// 文件夹不存在，则创建它
		if (!path.exists()) {
			path.mkdirs();
		}
		File file = new File(filePath, fileName);
		// The image is encoded before the file is opened, so a failed compress leaves the
		// file untouched.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		byte[] bitmapbyte = baos.toByteArray();
		FileOutputStream fos = new FileOutputStream(file);
		try {
			fos.write(bitmapbyte);
		} finally {
			fos.close();
		}
	}

	/**
	 * 方法描述：将Bitmap保存到SD卡
	 * 
	 * @param filePath
	 * @param bitmap
	 * @param quality
	 *            0---100
	 * @throws IOException
	 */
	public static void saveImageToSD(String filePath, Bitmap bitmap, int quality) throws IOException {
		if (bitmap != null) {
			// Unlike saveImage, this opens the file before encoding, which creates or truncates
			// it, and creates no folder, so the parent directory must already exist.
			FileOutputStream fos = new FileOutputStream(filePath);
			try {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
				byte[] bitmapbyte = baos.toByteArray();
				fos.write(bitmapbyte);
			} finally {
				fos.close();
			}
		}

	}

	/**
	 * 根据文件路径获取Bitmap
	 * 
	 * @param file
	 * @return
	 */
	public static Bitmap getBitmapByPath(File file) {
		Bitmap bitmap = null;
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
			// decodeStream returns null for data that is not an image. A missing file or running
			// out of memory is printed and also ends in null.
			bitmap = BitmapFactory.decodeStream(fis);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} finally {
			try {
				// When opening failed, fis is still null, and the exception thrown here is
				// absorbed by the empty catch.
				fis.close();
			} catch (Exception e) {
			}
		}
		return bitmap;
	}
}
