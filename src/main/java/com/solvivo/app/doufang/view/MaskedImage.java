/*
 * Draws the image through a mask supplied by subclasses. The drawable is drawn into an offscreen
 * layer, and the mask bitmap is drawn over it with DST_IN, so only pixels where the mask is opaque
 * survive when the layer is restored. The mask is built lazily on first draw and rebuilt whenever
 * it has been recycled.
 */
package com.solvivo.app.doufang.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Xfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 蒙版
 */
public abstract class MaskedImage extends ImageView{

    public MaskedImage(Context context)
    {
        super(context);
    }

    public MaskedImage(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public MaskedImage(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    /**
     * Called from onDraw on the first draw and again after the cached mask is recycled. The result
     * is drawn unscaled at the view's top-left corner.
     */
    abstract public Bitmap createMask();
    private Bitmap maskBitmap;
    /**
     * DST_IN keeps the already drawn image and multiplies it by the mask's alpha, so transparent
     * mask pixels erase the image.
     */
    private static final Xfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
    private Paint paint;

	@Override
    protected void onDraw(Canvas canvas)
    {
        Drawable drawable = getDrawable();
        // Without a drawable, nothing at all is drawn by this method.
        if (drawable == null)
            return;
        // Initialised before the try, so the catch can restore to the original depth even if
        // saveLayer itself fails.
        int saveCount = canvas.getSaveCount();
        try {
            if (paint == null)
            {
                paint = new Paint();
                paint.setFilterBitmap(false);
                paint.setXfermode(xfermode);
            }

            // The offscreen layer confines DST_IN to the image just drawn, leaving whatever is
            // already on the canvas untouched.
            saveCount = canvas.saveLayer(0.0F, 0.0F, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);

            // Bounds are forced to the full view, so the image is stretched to fill it regardless
            // of scale type or padding.
            drawable.setBounds(0, 0, getWidth(), getHeight());
            drawable.draw(canvas);

            if (maskBitmap == null || maskBitmap.isRecycled())
                maskBitmap = createMask();

            canvas.drawBitmap(maskBitmap, 0.0F, 0.0F, paint);
            // Restoring the layer composites the masked image back onto the canvas; if an exception
            // occurs before this, the catch below restores it instead.
            canvas.restoreToCount(saveCount);
        } catch (Exception e) {
            canvas.restoreToCount(saveCount);
            System.out.println("localStringBuilder==" + new StringBuilder().append("Attempting to draw with recycled bitmap. View ID = "));
        }
    }
}
