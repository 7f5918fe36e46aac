package com.pelmetro.homecloud.utils;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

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

	/**
	 * The Uri of a video picked from the album, one that MediaStore.Video columns can be queried on:
	 * from 4.4 on a document Uri ("video:ID") becomes the media row's Uri. Null without a result.
	 */
	public static Uri getVideoUriAboveKitKat(Context context, Intent data) {
		if (data == null || data.getData() == null) {
			return null;
		}
		Uri uri = data.getData();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
			String[] split = DocumentsContract.getDocumentId(uri).split(":");
			if (split.length > 1) {
				return ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, Long.parseLong(split[1]));
			}
		}
		return uri;
	}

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
		return out.exists() ? out.getAbsolutePath() : null;
	}

	/** 把流(如相册返回的图)存为临时文件，返回其路径 */
	public static String convertStream2File(InputStream in) {
		File out = getTempPath();
		FileOutputStream fos = null;
		try {
			if (in == null || out == null)
				return null;
			fos = new FileOutputStream(out);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				fos.write(buffer, 0, len);
			}
			fos.close();
			fos = null;
			return out.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (fos != null)
					fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				if (in != null)
					in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 拍照返回后的图片路径: 相机写入的 tempFile；相机只返回缩略图(extras "data")时存入 tempFile。
	 * 都没有时返回null
	 */
	public static String ImagePathResult(Intent data, File tempFile) {
		if (tempFile == null)
			return null;
		if (!(tempFile.exists() && tempFile.length() > 0) && data != null && data.getExtras() != null
				&& data.getExtras().get("data") instanceof Bitmap) {
			save((Bitmap) data.getExtras().get("data"), tempFile);
		}
		return tempFile.exists() && tempFile.length() > 0 ? tempFile.getAbsolutePath() : null;
	}

	/**
	 * 相册返回的图片(data.getData())的文件路径: file 地址的路径，content 地址查 MediaStore 的 DATA 列，
	 * 查不到时把图片流存为临时文件。没有图片时返回null
	 */
	public static String getAlbumPath(Context context, Intent data) {
		Uri uri = data == null ? null : data.getData();
		if (uri == null)
			return null;
		if ("file".equals(uri.getScheme()))
			return uri.getPath();
		android.database.Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				String path = cursor.getString(0);
				if (!StringUtils.isNullOrEmpty(path))
					return path;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		try {
			return convertStream2File(context.getContentResolver().openInputStream(uri));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static void save(Bitmap bitmap, File file) {
		try {
			FileOutputStream out = new FileOutputStream(file);
			boolean ok = bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
			out.close();
			if (!ok)
				file.delete();
		} catch (Exception e) {
			e.printStackTrace();
			file.delete();
		}
	}
}
