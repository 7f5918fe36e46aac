package com.pelmetro.homecloud.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.media.ThumbnailUtils;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 图片处理：按屏幕缩放读图、压缩存文件、圆形与圆角
 */
public class ImageUtils {

	/** 读图，宽度超过屏幕宽时按2的倍数缩小 */
	/** Downloads the image at url (call off the main thread); null when it can't be read. */
	public static Bitmap loadImageFromUrl(String url) throws java.io.IOException {
		java.io.InputStream in = new java.net.URL(url).openStream();
		try {
			return BitmapFactory.decodeStream(in);
		} finally {
			in.close();
		}
	}

	public static Bitmap fitSizeImg(String path) {
		if (StringUtils.isNullOrEmpty(path))
			return null;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int screen = UtilsVar.screenWidth > 0 ? UtilsVar.screenWidth : 640;
		int sample = 1;
		while (opts.outWidth / sample > screen) {
			sample *= 2;
		}
		opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}

	/** 中心裁剪的缩略图 */
	public static Bitmap extractThumbnail(Bitmap source, int width, int height) {
		if (source == null)
			return null;
		return ThumbnailUtils.extractThumbnail(source, width, height);
	}

	/** 最长边不超过 maxSide，存为jpg到 outPath */
	public static void compress(String path, int maxSide, String outPath) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		while (Math.max(opts.outWidth, opts.outHeight) / sample > maxSide) {
			sample *= 2;
		}
		opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
		if (bitmap == null)
			return;
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(new File(outPath));
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (java.io.IOException ignored) {
				}
			}
		}
	}

	/** 圆形图(取中间的正方形) */
	public static Bitmap getCircleBitmap(Bitmap source) {
		if (source == null)
			return null;
		int size = Math.min(source.getWidth(), source.getHeight());
		int x = (source.getWidth() - size) / 2;
		int y = (source.getHeight() - size) / 2;
		Bitmap squared = Bitmap.createBitmap(source, x, y, size, size);
		Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		Paint paint = new Paint();
		paint.setShader(new BitmapShader(squared, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		paint.setAntiAlias(true);
		float r = size / 2f;
		canvas.drawCircle(r, r, r, paint);
		return result;
	}

	/** 圆角图 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float roundPx) {
		if (bitmap == null)
			return null;
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		final RectF rectF = new RectF(rect);
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/** 先裁成正方形再做圆角 */
	public static Bitmap getRoundedCornerBitmapRound(Bitmap bitmap, float roundPx) {
		if (bitmap == null)
			return null;
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap squared = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - size) / 2, (bitmap.getHeight() - size) / 2,
				size, size);
		return getRoundedCornerBitmap(squared, roundPx);
	}
}
