/*
 * Draws a round record button on a TextView: a filled disc, an outer ring, a progress arc built
 * from the lengths of recorded clips with white gaps at clip boundaries, and a state icon over the
 * disc. refreshStates sets state, progress and label together; setProgress turns clip lengths into
 * running fractions of maxLength, which refreshConfig takes from CameraConfig. onLayout builds the
 * two rectangles that onDraw uses, so drawing depends on layout having run first.
 */
package com.pelmetro.homecloud.view.camera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.utils.StringUtils;

import java.util.List;

/**
 * 拍照界面的录制进度条
 */
@SuppressLint("AppCompatCustomView")
public class CaptureProgressView extends TextView implements CameraConfig.Configable {
    private static final String TAG = "CaptureProgressView";
    //  设置背景为用户定义颜色，用于区分各个状态
    public static final int normal_state = 0;
    public static final int recording_state = 1;
    /**
     * recording_state and pausing_state draw an icon over the disc; normal_state and disable_state
     * draw none.
     */
    public static final int pausing_state = 2;
    /**
     * Only disable_state turns the view off; setState enables it for every other value.
     */
    public static final int disable_state = 3;
    // 中间区域背景画笔
    private Paint backSoildPaint;
    // 边框背景画笔
    private Paint backStrokePaint;
    private RectF solidRect;
    private RectF strokeRect;
    // 暂停按钮背景
    private Bitmap pause_icon_bmp;
    // 录制按钮背景
    private Bitmap video_icon_bmp;
    //  每段的白色间隙角度
    private float stopangle = 4f;
    // 进度条前景画笔，在initDrawProgress方法中初始化
    private Paint mCirlePaint;
    // 可用状态颜色
    private int active_color = 0xFFFF4646;
    // 白色间隙画笔
    private Paint mGapPaint;
    // 白色的间隙颜色
    private int gap_color = 0xFFFFFFFF;
    // 不可用状态颜色
    private int disable_color = 0xffe6e6e6;
    // 文字颜色
    private int text_color = 0xFFFFFFFF;
    /**
     * 进度条宽度
     */
    private int progressWidth = StringUtils.dip2px(2);
    /**
     * 前景背景间隙
     */
    private int progressPadding = StringUtils.dip2px(5);
    // double 数组，用于标志哪一段进度
    private Double[] mProgressArray;
    // 最大进度，默认 60s
    private int maxLength = 60;
    // 开始角度
    private int startAngle = -90;
    // 当前状态
    private int mState;

    public CaptureProgressView(Context context) {
        this(context, null);
    }

    public CaptureProgressView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CaptureProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        backStrokePaint = new Paint();
        backStrokePaint.setAntiAlias(true);// 抗锯齿
        backStrokePaint.setStyle(Paint.Style.STROKE);// 设置画笔类型
        backStrokePaint.setStrokeWidth(progressWidth);// 设置画笔宽度
        // The ring outline always uses the disabled color; only the disc color follows the enabled
        // state.
        backStrokePaint.setColor(disable_color);// 入口仅作为不可用使用
        backStrokePaint.setStrokeCap(Paint.Cap.ROUND);

        backSoildPaint = new Paint();
        backSoildPaint.setAntiAlias(true);// 抗锯齿
        backSoildPaint.setStyle(Paint.Style.FILL);// 设置画笔类型
        backSoildPaint.setColor(active_color);

        setTextColor(text_color);

        video_icon_bmp = BitmapFactory.decodeResource(getResources(), R.drawable.camera_video_icon);
        pause_icon_bmp = BitmapFactory.decodeResource(getResources(), R.drawable.camera_pause_icon);
    }

    @Override
    public void setEnabled(boolean enabled) {
        if (enabled) {
            // The disc is recolored before super.setEnabled, which triggers a redraw.
            setBackPaintColor(active_color);
        } else {
            setBackPaintColor(disable_color);
        }
        super.setEnabled(enabled);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Order matters: disc and ring first, then progress, then the icon, and the text last so
        // it lies on top.
        drawBackOVel(canvas);
        drawProgressRing(canvas);
        switch (mState) {
            case recording_state:
                canvas.drawBitmap(video_icon_bmp, null, solidRect, null);
                break;
            case pausing_state:
                canvas.drawBitmap(pause_icon_bmp, null, solidRect, null);
                break;
        }
        super.onDraw(canvas);
    }

    private void setBackPaintColor(int color) {
        if (backSoildPaint != null)
            backSoildPaint.setColor(color);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        initBackRectF();
    }

    private void initBackRectF() {
        // Example: in a 100×100 px view with a 4 px inset the rect runs from 4 to 96 on both axes,
        // and the stroke is centered on that edge.
        strokeRect = generateRect(getMeasuredWidth(), getHeight(), progressWidth);
        // The disc is inset further by progressPadding, which leaves a visible gap between disc
        // and ring.
        solidRect = generateRect(getMeasuredWidth(), getHeight(), progressWidth + progressPadding);
    }

    private void drawProgressRing(Canvas canvas) {
        // The paints exist whenever the array is non-empty, because setProgress always calls
        // initDrawProgress.
        if (mProgressArray != null && mProgressArray.length > 0 && video_icon_bmp != null) {
            //绘制已录制的总进度
            float currentLength = (float) (mProgressArray[mProgressArray.length - 1] * 360);
            canvas.drawArc(strokeRect, startAngle, currentLength, false, mCirlePaint);
            //       绘制白色间隙
            for (int i = 0; i <= mProgressArray.length - 2; i++) {
                float drawAngle = (float) (mProgressArray[i] * 360) + startAngle;
                canvas.drawArc(strokeRect, drawAngle - stopangle / 2, stopangle, false, mGapPaint);
            }
            // A full recording also gets a gap at the top, so the seam where the ring closes stays
            // visible.
            if (mProgressArray[mProgressArray.length - 1] >= 1) {
                canvas.drawArc(strokeRect, startAngle - stopangle / 2, stopangle, false, mGapPaint);
            }
        }
    }

    /**
     * 设置录制进度，并决定操作状态
     *
     * @param state
     * @param text
     * @param videoLengthList
     */
    public void refreshStates(int state, String text, List<Double> videoLengthList) {
        // setState runs before setProgress so the enabled color is set when the next draw happens.
        setState(state);
        setProgress(videoLengthList);
        if (!StringUtils.isNullOrEmpty(text)) {
            setText(text);
        } else {
            setText("");
        }
    }

    /**
     * 拿到数据切成每段的百分比,如60秒，10秒+10秒+10秒+10秒+5秒+5秒就是
     * 输入(10，10，10，10，5，5),则输出（1/6,2/6,3/6,4/6,4.5/6，5/6）
     */
    public void setProgress(List<Double> videoLengthList) {
        if (videoLengthList == null) {
            mProgressArray = null;
            Log.d(TAG, "setProgress: null");
        } else {
            String msg = "";
            mProgressArray = new Double[videoLengthList.size()];
            double tempLength = 0;
            for (int i = 0; i < videoLengthList.size(); i++) {
                tempLength += videoLengthList.get(i);
                mProgressArray[i] = tempLength * 1 / maxLength;
                msg += i + ":" + mProgressArray[i] + ";";
            }
            Log.d(TAG, "setProgress: " + msg);
        }
        initDrawProgress();
    }


    // 绘制背景
    private void drawBackOVel(Canvas canvas) {
        // A 360° sweep draws the full circle; useCenter false makes no difference for the filled
        // disc.
        canvas.drawArc(solidRect, startAngle, 360, false, backSoildPaint);
        canvas.drawArc(strokeRect, startAngle, 360, false, backStrokePaint);
    }

    private RectF generateRect(int width, int height, int padding) {
        RectF rectf;
        rectf = new RectF();
        rectf.top = padding;
        rectf.left = padding;
        rectf.right = width - padding;
        rectf.bottom = height - padding;

        return rectf;
    }

    public boolean isPause() {
        return mState == pausing_state;
    }

    @Override
    public void refreshConfig(CameraConfig config) {
        // Takes effect on the next setProgress; fractions already computed are not recalculated.
        maxLength = config.max_video_length;
    }

    public void initDrawProgress() {
        //        初始化用于绘制进度的绘制类
        if (mCirlePaint == null) {
            mCirlePaint = new Paint();
            mCirlePaint.setAntiAlias(true);// 抗锯齿
            mCirlePaint.setStyle(Paint.Style.STROKE);// 设置画笔类型
            mCirlePaint.setStrokeCap(Paint.Cap.ROUND);
            mCirlePaint.setStrokeWidth(progressWidth);// 设置画笔宽度
            mCirlePaint.setColor(active_color);
        }
        //        初始化白色段
        if (mGapPaint == null) {
            mGapPaint = new Paint();
            mGapPaint.setAntiAlias(true);// 抗锯齿
            mGapPaint.setStyle(Paint.Style.STROKE);// 设置画笔类型
            // BUTT caps keep each gap exactly stopangle wide; the progress arc uses ROUND caps,
            // which reach past its ends.
            mGapPaint.setStrokeCap(Paint.Cap.BUTT);
            // Two pixels wider than the progress stroke so a gap fully covers the ring edges.
            mGapPaint.setStrokeWidth(progressWidth + 2);// 设置画笔宽度比进度宽2
            mGapPaint.setColor(gap_color);
        }
    }

    private void setState(int state) {
        mState = state;
        if (state == disable_state) {
            setEnabled(false);
        } else {
            setEnabled(true);
        }
    }

}
