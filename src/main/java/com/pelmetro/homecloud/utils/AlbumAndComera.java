package com.pelmetro.homecloud.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Environment;

import com.pelmetro.homecloud.SolviVoApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 拍照/相册取图的临时文件与处理
 */
public class AlbumAndComera {
	/** 最近一次拍照的图片路径 */
	public static String imagePath;

	/** 图片临时目录 */
	private static File getTempDir() {
		File dir;
		if (Utils.checkSDCardPresent()) {
			dir = new File(Environment.getExternalStorageDirectory(), "Solvivo_home/temp");
		} else {
			dir = new File(SolviVoApplication.getSelf().getCacheDir(), "temp");
		}
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	/** 新的临时图片文件，不能写时返回null */
	public static File getTempPath() {
		File dir = getTempDir();
		if (!dir.exists() || !dir.canWrite()) {
			return null;
		}
		return new File(dir, System.currentTimeMillis() + ".jpg");
	}

	/** 是否图片(按扩展名或 content://…/images/ 地址) */
	public static boolean isImage(String path) {
		if (StringUtils.isNullOrEmpty(path))
			return false;
		String p = path.toLowerCase();
		return p.endsWith(".jpg") || p.endsWith(".jpeg") || p.endsWith(".png") || p.endsWith(".bmp")
				|| p.endsWith(".gif") || p.endsWith(".webp") || p.contains("/images/");
	}

	/** 把图片顺时针转90度，存回原文件 */
	public static void rotate90(String path) throws IOException {
		Bitmap bitmap = ImageUtils.fitSizeImg(path);
		if (bitmap == null)
			return;
		Matrix matrix = new Matrix();
		matrix.postRotate(90);
		Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		FileOutputStream out = new FileOutputStream(new File(path));
		rotated.compress(Bitmap.CompressFormat.JPEG, 80, out);
		out.close();
	}

	/** 压缩图片存到新的临时文件，返回其路径 */
	public static String compressBitmap(File file) {
		Bitmap bitmap = ImageUtils.fitSizeImg(file.getAbsolutePath());
		File out = getTempPath();
		if (bitmap == null || out == null)
			return null;
		save(bitmap, out);
		return out.getAbsolutePath();
	}

	/** 把流(如相册返回的图)存为临时文件，返回其路径 */
	public static String convertStream2File(InputStream in) {
		File out = getTempPath();
		if (in == null || out == null)
			return null;
		try {
			FileOutputStream fos = new FileOutputStream(out);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				fos.write(buffer, 0, len);
			}
			fos.close();
			in.close();
			return out.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static void save(Bitmap bitmap, File file) {
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
