/*
 * An ImageView that paints its image as a centre-cropped circle, with an optional ring border.
 * Every image setter turns the drawable into a bitmap and calls updateShader. updateShader builds
 * a BitmapShader and sizes the border and image circles from the current view size. It then has
 * updateMatrix scale and centre the bitmap inside the border, and onSizeChanged reruns it on each
 * resize. onDraw fills the circle with the shader paint and strokes the border on top, and the
 * scale type is fixed to CENTER_CROP.
 */
package com.solvivo.jc.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.solvivo.jc.ResourceAttrs;

/**
 * 圆形ImageView部件
 * 
 * 支持添加描边
 */
public class CircleImageView extends ImageView {

	private static final ScaleType SCALE_TYPE = ScaleType.CENTER_CROP;
	private static final Bitmap.Config BITMAP_CONFIG = Bitmap.Config.ARGB_8888;

	private static final int FLAG_SET = 1;

	private static final int DEFAULT_BORDER_COLOR = Color.BLACK;
	private static final int DEFAULT_BORDER_WIDTH = 0;

	private final RectF imageBounds = new RectF();
	private final RectF viewBounds = new RectF();
	private final Paint imagePaint = new Paint();
	private final Matrix shaderMatrix = new Matrix();
	private final Paint borderPaint = new Paint();

	private Bitmap image;
	private BitmapShader shader;
	private int borderColor = DEFAULT_BORDER_COLOR;
	private int borderWidth = DEFAULT_BORDER_WIDTH;
	private int bitmapHeight;
	private int bitmapWidth;
	private float circleRadius;
	/**
	 * Stays false until setup runs at the end of a constructor. Any updateShader call made before
	 * then, such as one from the ImageView constructor setting an image, only sets pendingSetup.
	 */
	private boolean ready;
	/**
	 * Neither this field nor image has an initializer. Values written while the superclass
	 * constructor runs therefore survive, which lets setup replay the deferred updateShader.
	 */
	private boolean pendingSetup;
	private float borderRadius;

	public CircleImageView(Context context) {
		super(context);
		setup();
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// Attributes are read by position: index 0 is the border width in pixels, index 1 the
		// border colour, defaulting to 0 and black.
		TypedArray attributes = context.obtainStyledAttributes(attrs,
				ResourceAttrs.Styleable.CircleImageView, defStyle, 0);

		// 描边宽度
		borderWidth = attributes.getDimensionPixelSize(0,
				DEFAULT_BORDER_WIDTH);

		// 描边颜色
		borderColor = attributes.getColor(1,
				DEFAULT_BORDER_COLOR);

		attributes.recycle();

		setup();
	}

	private void setup() {
		// Calls the superclass setter directly, because the override below never forwards to it.
		super.setScaleType(SCALE_TYPE);
		ready = true;

		if (pendingSetup) {
			updateShader();
			pendingSetup = false;
		}
	}

	@Override
	public ScaleType getScaleType() {
		return SCALE_TYPE;
	}

	@Override
	public void setScaleType(ScaleType scaleType) {
		// Any other scale type throws IllegalArgumentException. CENTER_CROP is accepted but does
		// nothing, since setup has already applied it.
		if (scaleType != SCALE_TYPE) {
			throw new IllegalArgumentException(String.format(
					"ScaleType %s not supported.", scaleType));
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Nothing is drawn without a drawable, not even the border.
		if (getDrawable() == null) {
			return;
		}

		// The centre uses integer division of the view size, so an odd size rounds down by half a
		// pixel.
		canvas.drawCircle(getWidth() / 2, getHeight() / 2, circleRadius,
				imagePaint);
		if (borderWidth != 0) {
			canvas.drawCircle(getWidth() / 2, getHeight() / 2, borderRadius,
					borderPaint);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		updateShader();
	}

	/**
	 * @return the borderColor
	 */
	@SuppressWarnings("unused")
	public int getBorderColor() {
		return borderColor;
	}

	/**
	 * @param borderColor
	 *            the borderColor to set
	 */
	@SuppressWarnings("unused")
	public void setBorderColor(int borderColor) {
		// A colour change alone needs no shader rebuild, so a repaint is enough.
		if (borderColor == this.borderColor) {
			return;
		}
		this.borderColor = borderColor;
		borderPaint.setColor(this.borderColor);
		invalidate();
	}

	/**
	 * @return the borderWidth
	 */
	@SuppressWarnings("unused")
	public int getBorderWidth() {
		return borderWidth;
	}

	/**
	 * @param borderWidth
	 *            the borderWidth to set
	 */
	@SuppressWarnings("unused")
	public void setBorderWidth(int borderWidth) {
		if (borderWidth == this.borderWidth) {
			return;
		}
		this.borderWidth = borderWidth;
		// The width changes both radii and the image bounds, so the whole shader setup reruns.
		updateShader();
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		image = bm;
		updateShader();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		image = toBitmap(drawable);
		updateShader();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		image = toBitmap(getDrawable());
		updateShader();
	}

	@Override
	public void setImageURI(Uri uri) {
		super.setImageURI(uri);
		image = toBitmap(getDrawable());
		updateShader();
	}

	/**
	 * Get a bitmap instance from a drawable object.
	 * 
	 * @param drawable
	 *            The Drawable instance
	 * @return The bitmap instance
	 */
	private Bitmap toBitmap(Drawable drawable) {
		// A null drawable gives a null bitmap. updateShader then returns early, leaving the
		// previous shader and radii in place.
		if (drawable == null) {
			return null;
		} else if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}

		try {
			Bitmap bitmap;

			// A ColorDrawable, or a drawable without an intrinsic size, becomes a 1×1 bitmap that
			// the matrix scales to fill the circle. Other drawables are rendered at their intrinsic size.
			if (drawable instanceof ColorDrawable || drawable.getIntrinsicWidth() <= 0
					|| drawable.getIntrinsicHeight() <= 0) {
				bitmap = Bitmap.createBitmap(1, 1, BITMAP_CONFIG);
			} else {
				bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
						drawable.getIntrinsicHeight(), BITMAP_CONFIG);
			}

			Canvas canvas = new Canvas(bitmap);
			drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			drawable.draw(canvas);
			return bitmap;
		} catch (OutOfMemoryError e) {
			return null;
		}
	}

	/**
	 * Create a {@link android.graphics.BitmapShader} instance with a bitmap,
	 * whose content will be scaled to fill the internal drawable.
	 */
	private void updateShader() {
		if (!ready) {
			pendingSetup = true;
			return;
		}

		if (image == null) {
			return;
		}

		shader = new BitmapShader(image, Shader.TileMode.CLAMP,
				Shader.TileMode.CLAMP);

		imagePaint.setAntiAlias(true);
		imagePaint.setShader(shader);

		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setAntiAlias(true);
		borderPaint.setColor(borderColor);
		borderPaint.setStrokeWidth(borderWidth);

		bitmapHeight = image.getHeight();
		bitmapWidth = image.getWidth();

		// getWidth and getHeight are 0 before layout, and onSizeChanged reruns this once real
		// sizes exist. The border stroke is centred on its radius, so subtracting the full width
		// keeps it inside the view. A 100x100 view with a 4 px border gives borderRadius 48, so
		// the stroke covers 46 to 50.
		viewBounds.set(0, 0, getWidth(), getHeight());

		// border's radius
		borderRadius = Math.min((viewBounds.height() - borderWidth) / 2,
				(viewBounds.width() - borderWidth) / 2);

		// The image circle sits inside the border. The same 100x100 view with a 4 px border gives
		// bounds from 4 to 96, 92 px wide, so circleRadius is 46 and meets the inner edge of the
		// stroke.
		imageBounds.set(borderWidth, borderWidth, viewBounds.width()
				- borderWidth, viewBounds.height() - borderWidth);

		// circle's radius
		circleRadius = Math.min(imageBounds.height() / 2,
				imageBounds.width() / 2);

		updateMatrix();
		invalidate();
	}

	/**
	 * Resize the shader bitmap with a matrix.
	 */
	private void updateMatrix() {
		float scale;
		float dx = 0;
		float dy = 0;

		shaderMatrix.set(null);

		// A cross-multiplied aspect test: it is true when the bitmap is wider than the bounds
		// relative to its height. In that case height sets the scale and the extra width is
		// cropped evenly from both sides. A 200x100 bitmap in 100x100 bounds gives scale 1 and dx
		// -50.
		if (bitmapWidth * imageBounds.height() > imageBounds.width()
				* bitmapHeight) {
			scale = imageBounds.height() / (float) bitmapHeight;
			dx = (imageBounds.width() - bitmapWidth * scale) * 0.5f;
		} else {
			scale = imageBounds.width() / (float) bitmapWidth;
			dy = (imageBounds.height() - bitmapHeight * scale) * 0.5f;
		}

		shaderMatrix.setScale(scale, scale);
		// Adding 0.5 before the int cast rounds a positive offset; dx -50 becomes -49.5 and
		// truncates to -49. The border width is added because imageBounds starts at that inset,
		// not at zero.
		shaderMatrix.postTranslate((int) (dx + 0.5f) + borderWidth, (int) (dy
				+ 0.5f)
				+ borderWidth);
		// The shader maps bitmap pixels through this matrix, so the circle drawn at the view
		// centre shows the cropped middle of the image.
		shader.setLocalMatrix(shaderMatrix);
	}
}
