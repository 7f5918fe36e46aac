/*
 * Image view whose mask is an opaque oval filling the view bounds, so a square view gets a circle
 * and a non-square one an ellipse.
 */
package com.solvivo.app.doufang.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

public class CircularImage extends MaskedImage {

    public CircularImage(Context context) {
        super(context);
    }

    public CircularImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircularImage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public Bitmap createMask() {
        // Needs a laid-out size, because Bitmap.createBitmap throws when width or height is zero.
        // Pixels outside the oval stay fully transparent.
        Bitmap mask = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mask);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xff000000);

        float width = getWidth();
        float height = getHeight();

        RectF oval = new RectF(0, 0, width, height);
        canvas.drawOval(oval, paint);

        return mask;

    }

}
