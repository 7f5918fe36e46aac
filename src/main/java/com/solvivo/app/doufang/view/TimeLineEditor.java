/*
 * A trimming control: a scrolling thumbnail strip with a box on top, whose two handle images are
 * dragged to choose a time range. setClips must run first. It fixes pixelPerMicrosecond so that
 * the padded screen width equals the maximum span, sizes the box and sets the starting points.
 * Handle drags change the cached box edges, lay out the box again and convert the edges to
 * microseconds; strip scrolling adds scrollOffset to the same conversion.
 */
package com.solvivo.app.doufang.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.meicam.sdk.NvsMultiThumbnailSequenceView;
import com.meicam.sdk.NvsMultiThumbnailSequenceView.OnScrollChangeListener;
import com.meicam.sdk.NvsMultiThumbnailSequenceView.ThumbnailSequenceDesc;
import com.solvivo.app.doufang.R;
import com.solvivo.app.doufang.utils.Constants;

import java.util.ArrayList;

public class TimeLineEditor extends RelativeLayout implements View.OnTouchListener {

    private View rootView;
    private NvsMultiThumbnailSequenceView sequenceView;
    private LinearLayout timeSpanLayout; // 中间“剪辑框”
    private ImageView leftSlider; // 左键把手
    private ImageView rightSlider;// 右键把手
    private int screenWidth;
    /**
     * The shortest and longest selectable spans in microseconds, both set by setClips.
     */
    private float minSpanMicros;
    private float maxSpanMicros;
    /**
     * Stays 0 until setClips runs, and every pixel/time conversion divides or multiplies by it.
     */
    private double pixelPerMicrosecond = 0;
    /**
     * The box width for the shortest span. A narrower box, from a video shorter than the minimum,
     * can't be dragged.
     */
    private int minDraggedPixel = 0;
    /**
     * Either the padded screen width or the video's own pixel length, whichever is shorter; the
     * right edge can't go past it.
     */
    private int trackWidth = 0;
    private float touchStartX; // 'Touch down' event x, in pixels.
    /**
     * Both edges are cached copies. They are read from the box on touch down and after each
     * layout, changed while dragging, and written back through the layout params.
     */
    private int leftPixel; // 'Clip' box left position in pixels.
    private int rightPixel; // 'Clip' box right position in pixels.
    /**
     * The selected range in microseconds of video time.
     */
    private long inPoint;
    private long outPoint;
    private OnInPointChangeListener inPointListener;
    private OnOutPointChangeListener outPointListener;
    /**
     * 20dp in pixels on each side of the strip and the box.
     */
    private int horizontalPadding = 0;
    OnRangeChangeListener scrollListener;
    /**
     * The strip's horizontal scroll in pixels, added to the box edges when converting them to
     * time.
     */
    long scrollOffset;

    public TimeLineEditor(Context context, AttributeSet atts) {
        super(context, atts);
        initViews();
    }

    private void initViews() {
    	float density = getResources().getDisplayMetrics().density;
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        // Rounds 20dp to the nearest pixel: for example, density 3 gives 60.
        horizontalPadding = (int) (20 * density + 0.5f);
        // With attachToRoot true, the inflated views become children of this view and the call
        // returns this view.
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.df_view_timeline_editor, this, true);

        sequenceView = (NvsMultiThumbnailSequenceView) rootView.findViewById(R.id.nvs_sequence);
        timeSpanLayout = (LinearLayout) rootView.findViewById(R.id.ll_timespan);
        leftSlider = (ImageView) rootView.findViewById(R.id.iv_left_slider);
        rightSlider = (ImageView) rootView.findViewById(R.id.iv_right_slider);

        leftSlider.setOnTouchListener(this);
        rightSlider.setOnTouchListener(this);
        
        sequenceView.setOnScrollChangeListenser(new NvsMultiThumbnailSequenceView.OnScrollChangeListener() {

			@Override
			public void onScrollChanged(
					NvsMultiThumbnailSequenceView sequenceView, int i, int i1) {
				Log.e("wahaha", "onScrollChanged i == " + String.valueOf(i));
				// The first int from the callback is stored as the scroll offset. The box stays
				// still on screen, so both points are recomputed.
				scrollOffset = i;
				if (scrollListener != null)
					scrollListener.onRangeChanged(updateInPoint(), updateOutPoint());
			}
		});
    }

    // Sets up our UI given a list of clips and the video duration.
    public void setClips(ArrayList<ThumbnailSequenceDesc> clips, long duration, float fillerWidth) {
        // An empty clip list leaves all earlier state, including the scale, unchanged.
        if (clips.size() == 0)
            return;
        float defaultSpanSeconds = Constants.MIN_CAPTURE_TIME;
        float maxSpanSeconds = Constants.MAX_CAPTURE_TIME;
        minSpanMicros = 1000000.0f * defaultSpanSeconds * fillerWidth;
        maxSpanMicros = 1000000.0f * maxSpanSeconds * fillerWidth;
        // Example: a width of 1080, padding of 60, a 15 s maximum and fillerWidth 1 give 960 /
        // 15,000,000 = 0.000064 px per µs, so a 3 s minimum becomes 192 px.
        pixelPerMicrosecond = (screenWidth - 2 * horizontalPadding) / maxSpanMicros;
        minDraggedPixel = roundToInt(pixelPerMicrosecond * minSpanMicros);
        trackWidth = screenWidth - 2 * horizontalPadding;

        sequenceView.setThumbnailSequenceDescArray(clips);
        // The strip uses the same scale and padding, so box pixels line up with thumbnail pixels.
        sequenceView.setPixelPerMicrosecond(pixelPerMicrosecond);
        sequenceView.setStartPadding(horizontalPadding);
        sequenceView.setEndPadding(horizontalPadding);
        sequenceView.setBackgroundColor(getResources().getColor(android.R.color.transparent));

        inPoint = 0;
        scrollOffset = 0;
        // At 0.000064 px per µs, a 10 s video is 640 px long.
        int pixels = roundToInt(duration * pixelPerMicrosecond);
        
        if (pixels <= trackWidth) { // 视频时间小于最大可剪取时间
            // A 640 px video fits the 960 px track: the box covers all of it, and trackWidth
            // shrinks so the right handle can't go past the video's end.
            applySpanLayout(pixels, horizontalPadding, 0);
            trackWidth = pixels;
            outPoint = duration;
        } else {
            // A longer video gets a full-width box whose out point is the maximum span.
            applySpanLayout(trackWidth, horizontalPadding, 0);
            outPoint = roundToLong(maxSpanMicros);
        }
    }

    /**
     * Sets the box width, plus its left margin for align 0 or its right margin for any other
     * value.
     */
    private void applySpanLayout(int clipWidth, int padding, int align) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) timeSpanLayout.getLayoutParams();
        lp.width = clipWidth;
        if (align == 0) { // 左对齐
            lp.leftMargin = padding;
        } else {
            lp.rightMargin = padding;
        }
        timeSpanLayout.setLayoutParams(lp);
    }

    /**
     * Changes only the width, so the left edge stays put and only the right edge moves.
     */
    private void setTimeSpanWidth(int clipWidth) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) timeSpanLayout.getLayoutParams();
        lp.width = clipWidth;
        timeSpanLayout.setLayoutParams(lp);
    }


    public long getInPoint() {
        return inPoint;
    }

    public long getOutPoint() {
        return outPoint;
    }

    private boolean isDraggable() {
        // Reads the box's measured width from the most recent layout.
        boolean result = (timeSpanLayout.getWidth() >= minDraggedPixel);
        Log.e("wahaha","ll_timespan.getWidth() == " + String.valueOf(timeSpanLayout.getWidth()));
        Log.e("wahaha","minDraggedTimeSpanPixel == " + String.valueOf(minDraggedPixel));
        Log.e("wahaha",String.valueOf(result));
        return result;
    }

    /**
     * Down records the start point, each move shifts the left edge and reports a provisional in
     * point, and up reports the final one.
     */
    private boolean onLeftSliderTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (isDraggable()) {
                    // Stops ancestors from intercepting the moves that follow while the handle is
                    // being dragged.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    touchStartX = event.getRawX();
                    leftPixel = timeSpanLayout.getLeft();
                    rightPixel = timeSpanLayout.getRight();
                } else {
                    // Returning false on down declines the gesture, so the handle gets no further
                    // events from it.
                    return false;
                }
                break;

            case MotionEvent.ACTION_MOVE:
                getParent().requestDisallowInterceptTouchEvent(true);
                // Only the whole-pixel part of the movement is applied and added to touchStartX,
                // so fractions carry over. For example, raw X going from 100.0 to 102.7 applies 2
                // px and keeps 0.7 for the next move.
                int offset = (int) (event.getRawX() - touchStartX);
                touchStartX += offset;

                adjustLeft(offset);

                // The new left margin and width keep the right edge where it was.
                applySpanLayout(rightPixel - leftPixel, leftPixel, 0);
                if (inPointListener != null)
                    inPointListener.onChange(updateInPoint(), false);
                break;

            case MotionEvent.ACTION_UP:
                // Lets ancestors intercept touches again once the drag ends.
                getParent().requestDisallowInterceptTouchEvent(false);
                if (inPointListener != null)
                    inPointListener.onChange(updateInPoint(), true);
                break;
        }
        return true;
    }

    final long updateInPoint() {
        // Subtracts the padding, adds the scroll, then divides by the scale. For example, left
        // 252, padding 60 and scroll 0 give 3,000,000 µs.
        inPoint = roundToLong((leftPixel + scrollOffset - horizontalPadding) / pixelPerMicrosecond);
        Log.e("wahaha", "mInPoint == " + roundToInt(inPoint / 1000000.0f));
        return inPoint;
    }

    /**
     * Keeps the left edge at or right of the padding, and at least minDraggedPixel to the left of
     * the right edge.
     */
    private void adjustLeft(int offset) {
        leftPixel += offset;
        if (leftPixel < horizontalPadding) { // slide-start cannot precede
            // sequenceView.start.
            leftPixel = horizontalPadding;
        }
        if (rightPixel - leftPixel < minDraggedPixel) { // width cannot be
            // under min span
            leftPixel = rightPixel - minDraggedPixel;
        }
        // The padding bound is applied last, so it wins when both bounds can't hold. For example,
        // right 200, min 192 and padding 60 push left to 8 and then back to 60, leaving a 140 px
        // box.
        if (leftPixel < horizontalPadding) { // slide-start cannot precede
            // sequenceView.start.
            leftPixel = horizontalPadding;
        }
    }

    /**
     * Follows the same sequence as the left handle, but moves only the right edge and reports out
     * points.
     */
    private boolean onRightSliderTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (isDraggable()) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                    touchStartX = event.getRawX();
                    leftPixel = timeSpanLayout.getLeft();
                    rightPixel = timeSpanLayout.getRight();
                } else {
                    return false;
                }
                break;

            case MotionEvent.ACTION_MOVE:
                getParent().requestDisallowInterceptTouchEvent(true);
                int offset = (int) (event.getRawX() - touchStartX);
                touchStartX += offset;

                adjustRight(offset);

                setTimeSpanWidth(rightPixel - leftPixel);
                if (outPointListener != null)
                    outPointListener.onChange(updateOutPoint(), false);
                break;

            case MotionEvent.ACTION_UP:
                getParent().requestDisallowInterceptTouchEvent(false);
                if (outPointListener != null)
                    outPointListener.onChange(updateOutPoint(), true);
                break;
        }
        return true;
    }

    public long updateOutPoint() {
        // Uses the same conversion as the in point, applied to the right edge.
        outPoint = roundToLong((rightPixel + scrollOffset - horizontalPadding) / pixelPerMicrosecond);
        Log.e("wahaha", "mOutPoint == " + roundToInt(outPoint / 1000000.0f));
        return outPoint;
    }

    /**
     * Keeps the right edge at or before the track's end and at least minDraggedPixel past the left
     * edge; the track end is applied last and wins a conflict.
     */
    private void adjustRight(int offset) {
        rightPixel += offset;
        if (rightPixel > trackWidth + horizontalPadding) {
            rightPixel = trackWidth + horizontalPadding;
        }
        if (rightPixel - leftPixel < minDraggedPixel) {
            rightPixel = leftPixel + minDraggedPixel;
        }
        if (rightPixel > trackWidth + horizontalPadding) {
            rightPixel = trackWidth + horizontalPadding;
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Reads the edges again after each layout, so scroll callbacks and the next drag start
        // from where the box really is, including after setClips resizes it.
        leftPixel = timeSpanLayout.getLeft();
        rightPixel = timeSpanLayout.getRight();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only the two handles are handled here; touches on any other view return false.
        switch (v.getId()) {
            case R.id.iv_left_slider:
                return onLeftSliderTouch(v, event);
            case R.id.iv_right_slider:
                return onRightSliderTouch(v, event);
        }
        return false;
    }

    public void setOnScrollListener(OnRangeChangeListener onChangeListener) {
        this.scrollListener = onChangeListener;
    }

    /**
     * The two overloads are told apart by listener type, so a bare null argument is ambiguous and
     * won't compile.
     */
    public void setOnChangeListener(OnInPointChangeListener onChangeListener) {
        this.inPointListener = onChangeListener;
    }

    public void setOnChangeListener(OnOutPointChangeListener onChangeListener) {
        this.outPointListener = onChangeListener;
    }

    /**
     * Adds 0.5 and then floors, so halves round up: 2.5 gives 3 and -2.5 gives -2.
     */
    private int roundToInt(double value) {
        return (int) Math.floor(0.5 + value);
    }

    /**
     * Returns a long because microsecond values pass the int range after about 35 minutes.
     */
    private long roundToLong(double value) {
        return (long) Math.floor(0.5 + value);
    }
}
