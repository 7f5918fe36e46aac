package com.solvivo.jc.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 可缩放、平移的图片: 以 displayMatrix 显示图片, 图片按视图大小居中适配后再按缩放比例变换
 */
public class ImageViewTouchBase extends ImageView {

	/** 当前显示的图片 */
	public static class DisplayedBitmap {
		private Bitmap bitmap;

		public Bitmap getBitmap() {
			return bitmap;
		}
	}

	public final DisplayedBitmap displayedBitmap = new DisplayedBitmap();
	/** 适配视图之后再叠加缩放与平移的矩阵 */
	public final Matrix displayMatrix = new Matrix();
	/** 是否允许缩放 */
	public boolean zoomEnabled = true;
	private final Matrix baseMatrix = new Matrix();
	private final Matrix suppMatrix = new Matrix();
	private final float[] values = new float[9];
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean originalLoaded;

	public ImageViewTouchBase(Context context) {
		super(context);
		setScaleType(ScaleType.MATRIX);
	}

	public ImageViewTouchBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
	}

	/** 是否已载入原图 */
	public boolean isOriginalLoaded() {
		return originalLoaded;
	}

	public void setOriginal(boolean original) {
		originalLoaded = original;
	}

	/**
	 * 显示图片
	 * @param fit 按视图大小居中适配
	 * @param resetZoom 还原缩放与平移
	 */
	public void setBitmap(Bitmap bitmap, boolean fit, boolean resetZoom) {
		displayedBitmap.bitmap = bitmap;
		super.setImageBitmap(bitmap);
		baseMatrix.reset();
		if (fit && bitmap != null && getWidth() > 0 && getHeight() > 0) {
			float scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
			baseMatrix.postScale(scale, scale);
			baseMatrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2f,
					(getHeight() - bitmap.getHeight() * scale) / 2f);
		}
		if (resetZoom) {
			suppMatrix.reset();
		}
		applyMatrix();
	}

	private void applyMatrix() {
		displayMatrix.set(baseMatrix);
		displayMatrix.postConcat(suppMatrix);
		setImageMatrix(displayMatrix);
	}

	/** 当前缩放比例(相对适配后的大小) */
	public float getScale() {
		suppMatrix.getValues(values);
		return values[Matrix.MSCALE_X];
	}

	/** 以 (centerX, centerY) 为中心缩放到 scale */
	public void zoomTo(float scale, float centerX, float centerY) {
		if (!zoomEnabled) {
			return;
		}
		float delta = scale / getScale();
		suppMatrix.postScale(delta, delta, centerX, centerY);
		applyMatrix();
	}

	/** 在 durationMs 毫秒内以动画缩放到 scale */
	public void animateZoomTo(final float scale, final float centerX, final float centerY, final float durationMs) {
		final float startScale = getScale();
		final long start = SystemClock.uptimeMillis();
		handler.post(new Runnable() {
			@Override
			public void run() {
				float t = Math.min(1f, (SystemClock.uptimeMillis() - start) / durationMs);
				zoomTo(startScale + (scale - startScale) * t, centerX, centerY);
				if (t < 1f) {
					handler.postDelayed(this, 16);
				}
			}
		});
	}

	/** 平移 */
	public void panBy(float dx, float dy) {
		suppMatrix.postTranslate(dx, dy);
		applyMatrix();
	}
}
