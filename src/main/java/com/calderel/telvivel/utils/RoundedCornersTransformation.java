package com.calderel.telvivel.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

/**
 * Rounds the corners of a picture: (context, radius in dp, margin in dp, whether to round).
 */
public class RoundedCornersTransformation {

	private final float radius;
	private final float margin;
	private final boolean round;

	public RoundedCornersTransformation(Context context, int radiusDp, int marginDp, boolean round) {
		float density = context.getResources().getDisplayMetrics().density;
		this.radius = radiusDp * density;
		this.margin = marginDp * density;
		this.round = round;
	}

	/** The rounded copy of source (pool and size are not used: the source's size is kept). */
	public Bitmap transform(Object pool, Bitmap source, int outWidth, int outHeight) {
		if (source == null || !round) {
			return source;
		}
		int width = source.getWidth();
		int height = source.getHeight();
		Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		canvas.drawRoundRect(new RectF(margin, margin, width - margin, height - margin), radius, radius, paint);
		return out;
	}
}
