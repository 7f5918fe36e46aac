/*
 * Displays an image that can be zoomed and panned. Zoom and pan state, scale limits, tap,
 * long-click and matrix listeners and the reported scale type are all handed to a ZoomAttacher
 * built on this view. The ImageView itself always stays in MATRIX mode. Every image setter calls
 * attacher.update() so the attacher can react to the new content, and detaching from the window
 * calls cleanup() on it.
 */
package com.solvivo.app.doufang.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

/**
 * 自定义缩放图片
 *
 */
public class LazyZoomImageView extends ImageView {

    /**
     * Assigned only after the superclass constructor returns, so overridden methods that run
     * during that constructor see it as null and must check for that.
     */
    private final ZoomAttacher attacher;

    /**
     * Holds a scale type requested while attacher is still null, for example by the superclass
     * constructor. The constructor replays it once attacher exists.
     */
    private ScaleType pendingScaleType;

    public LazyZoomImageView(Context context) {
        this(context, null);
    }

    public LazyZoomImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LazyZoomImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Calls super rather than the override: the override would only park MATRIX in
        // pendingScaleType, since attacher is still null here.
        super.setScaleType(ScaleType.MATRIX);
        attacher = new ZoomAttacher(this);

        //We always pose as a Matrix scale type,
        // though we can change to another scale type via the attacher
        if (null != pendingScaleType) {
            // Goes through the override, which now reaches the attacher; clearing the field
            // afterwards keeps the value from being applied twice.
            setScaleType(pendingScaleType);
            pendingScaleType = null;
        }
        // Installs a default matrix listener bound to this view; setOnMatrixChangeListener passes
        // a caller's listener to the same attacher setter.
        attacher.setOnMatrixChangeListener(new EmptyRectListener(this));
    }

    public void setOnViewSingleTapUpListerner(CancelListener listener) {
        attacher.setOnViewSingleTapUpListener(listener);
    }

    @Override
    public void onMeasure(int w, int h) {
        // getDefaultSize uses the spec size for EXACTLY and AT_MOST and the suggested minimum only
        // for UNSPECIFIED, so the drawable's own size is ignored. For example, AT_MOST 500 by
        // EXACTLY 300 measures as 500x300.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), w), getDefaultSize(getSuggestedMinimumHeight(), h));
    }

    @Override
    public void onDraw(Canvas canvas) {
        try {
            // Any exception thrown while drawing is logged and swallowed here instead of
            // propagating out of onDraw.
            super.onDraw(canvas);
            // Requests another draw after each completed one, so the view is redrawn again and
            // again while it is shown.
            this.invalidate();
        } catch (Exception e) {
            Log.e("imageview", "LazyZoomImageView.onDraw catch a exception");
        }

    }

    public RectF getDisplayRect() {
        return attacher.getDisplayRect();
    }

    public float getMinScale() {
        return attacher.getMinScale();
    }

    public float getMidScale() {
        return attacher.getMidScale();
    }


    public float getMaxScale() {
        return attacher.getMaxScale();
    }

    public float getScale() {
        return attacher.getScale();
    }

    @Override
    public ScaleType getScaleType() {
        // Reports the attacher's scale type, not the MATRIX type the ImageView actually uses.
        return attacher.getScaleType();
    }

    public void setAllowParentInterceptOnEdge(boolean allowParentIntercept) {
        attacher.setAllowParentInterceptOnEdge(allowParentIntercept);
    }

    public void setMinScale(float minScale) {
        attacher.setMinScale(minScale);
    }

    public void setMidScale(float midScale) {
        attacher.setMidScale(midScale);
    }

    public void setMaxScale(float maxScale) {
        attacher.setMaxScale(maxScale);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Update attacher of changes
        if (null != attacher) {
            attacher.update();
        }
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);

        // Update attacher of changes
        if (null != attacher) {
            attacher.update();
        }
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);

        // Update attacher of changes
        if (null != attacher) {
            attacher.update();
        }
    }

    public void setOnMatrixChangeListener(RectListener listener) {
        attacher.setOnMatrixChangeListener(listener);
    }

    @Override
    public void setOnLongClickListener(OnLongClickListener l) {
        // The listener goes only to the attacher; View's own long-click listener is not set.
        attacher.setOnLongClickListener(l);
    }

    /**
     * Sets the {@link PointerMoveListener} for taps on the photo.
     *
     * @param listener - Listener to set
     */
    public void setOnPhotoTapListener(PointerMoveListener listener) {
        attacher.setOnPhotoTapListener(listener);
    }

    /**
     * Sets the {@link ViewScrollListener} for taps on the view.
     *
     * @param listener - Listener to set
     */
    public void setOnViewTapListener(ViewScrollListener listener) {
        attacher.setOnViewTapListener(listener);
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        // Before the attacher exists, the value is parked and then applied by the constructor.
        if (attacher != null) {
            attacher.setScaleType(scaleType);
        } else {
            this.pendingScaleType = scaleType;
        }
    }

    public void setZoomable(boolean zoomable) {
        attacher.setZoomable(zoomable);
    }

    @Override
    protected void onDetachedFromWindow() {
        // The attacher is cleaned up before the superclass detach runs.
        attacher.cleanup();
        super.onDetachedFromWindow();
    }

}
