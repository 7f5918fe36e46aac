/*
 * Animated radar: a sweep-gradient disc spins around the view's centre while up to three project
 * names from setDatas appear one after another at fixed spots. A Timer task started on attach
 * loops every 15 ms and posts a runnable to the handler. The runnable advances the shared start
 * counter by 3, rebuilds the rotation matrix and invalidates. onDraw reads start to reveal labels
 * and restart the cycle. Detaching stops the loop and removes pending posts.
 */
package com.pelmetro.homecloud.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.entity.ProjectExtraEntity;

import java.util.Timer;
import java.util.TimerTask;

public class RadarView extends FrameLayout {

    public @interface RADAR_DIRECTION {
    }

    /**
     * Radar's center. Clock wise rotation sweeps objects. 顺时针旋转
     */
    public static final int CLOCK_WISE = 1;
    /**
     * Radar's center. Anti-clock wise rotation sweeps objects. 逆时针旋转
     */
    public static final int ANTI_CLOCK_WISE = -1;
    /**
     * Default radar's rotation direction.
     */
    private final static int DEFAULT_DIERCTION = CLOCK_WISE;
    // 视图大小，正方形
    private int viewSize = 800;
    private Paint mPaintLine, mPaintSector, mPaintCircle, mPaintPoint;
    /**
     * False while the animation loop should keep running; true ends RadarTimerTask's loop.
     */
    public boolean isstart = false;


    public RadarView(Context context) {
        super(context);
        mContext = context;
        initPaint();
    }

    public RadarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initPaint();
    }

    private Timer timer;
    private RadarTimerTask radarTimerTask;

    /**
     * Also derives geometry from viewSize, namely the gradient centre and the label offsets, so it
     * is rerun whenever the size changes.
     */
    private void initPaint() {
        this.setBackgroundColor(Color.TRANSPARENT);
        mPaintLine = new Paint();
        mPaintLine.setStrokeWidth(1);
        mPaintLine.setAntiAlias(true);
        mPaintLine.setStyle(Paint.Style.STROKE);
        mPaintLine.setColor(Color.parseColor("#3F9CFF"));

        mPaintCircle = new Paint();
        mPaintCircle.setStrokeWidth(5);
        mPaintCircle.setAntiAlias(true);
        mPaintCircle.setStyle(Paint.Style.FILL);
        mPaintCircle.setColor(getResources().getColor(R.color.header_cloud_bg));

        mPaintSector = new Paint();
        mPaintSector.setColor(Color.parseColor("#17268c"));
        mPaintSector.setAntiAlias(true);
        mShader = new SweepGradient(viewSize / 2, viewSize / 2, Color.TRANSPARENT,
                Color.parseColor("#55A7FE"));
        mPaintSector.setShader(mShader);

        mPaintPoint = new Paint();
        mPaintPoint.setColor(Color.parseColor("#3F9CFF"));
        mPaintPoint.setStyle(Paint.Style.FILL);

        textPaint = new Paint();
        textPaint.setTextSize(28);
        textPaint.setColor(Color.parseColor("#3F9CFF"));
        textPaint.setAntiAlias(true);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Distance from the baseline up to the font's top; half of it lowers each label's baseline
        // beside its dot.
        textOffsetY = -fm.top;

        // Label offsets from the centre. With viewSize 800 they are (-300, -80), (80, -133) and
        // (-200, 200), since integer division truncates -800/6 to -133.
        point_x[0] = -viewSize * 3 / 8;
        point_y[0] = -viewSize / 10;

        point_x[1] = viewSize / 10;
        point_y[1] = -viewSize / 6;

        point_x[2] = -viewSize / 4;
        point_y[2] = viewSize / 4;
    }

    /**
     * Resizes the square view and rebuilds the paints so the gradient and label positions follow
     * the new size.
     */
    public void setViewSize(int size) {
        this.viewSize = size;
        setMeasuredDimension(viewSize, viewSize);
        initPaint();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's specs and always measures as a viewSize square.
        setMeasuredDimension(viewSize, viewSize);
    }

    /**
     * Clears the stop flag first, otherwise a restarted task would exit at once. The task runs
     * once after 100 ms and then loops on its own.
     */
    public void start() {
        isstart = false;
        timer = new Timer();
        radarTimerTask = new RadarTimerTask();
        timer.schedule(radarTimerTask, 100);
    }

    /**
     * close ends the task's loop, both cancel calls release the Timer, and removeCallbacks drops
     * ticks already posted.
     */
    public void stop() {
        if (radarTimerTask != null) {
            radarTimerTask.close();
            radarTimerTask.cancel();
        }
        if (timer != null) {
            timer.cancel();
        }
        handler.removeCallbacks(runnable);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stop();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        start();
    }

    public class RadarTimerTask extends TimerTask {

        @SuppressWarnings("deprecation")
        @Override
        public void run() {

            // Sleeps 15 ms on the timer thread and hands each tick to the handler, so the counter
            // and matrix change only on the thread that created the view.
            while (!isstart) {

                try {
                    Thread.sleep(15);
                    if (!isstart) {
                        handler.post(runnable);
                    }

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        public void close() {
            isstart = true;
        }
    }

    private ProjectExtraEntity mData;

    public void setDatas(ProjectExtraEntity result) {
        mData = result;
    }

    private Shader mShader;
    private int start = 0;
    private Matrix matrix;
    private int showPostion;
    private int[] point_x = new int[3];
    private int[] point_y = new int[3];

    private int direction = DEFAULT_DIERCTION;

    @Override
    protected void onDraw(Canvas canvas) {
        // Label i shows once start passes 100 + 500*i (100, 600, 1100), and only if the list has
        // more than i entries. Names rotate by (showPostion + i) modulo list size; with 5 projects
        // and showPostion 3, projects 3, 4 and 0 are shown.
        for (int i = 0; i < 3; i++) {
            if (start > 100 + 500 * i) {
                if (mData != null && mData.JPProjList.size() > i) {
                    canvas.drawCircle(viewSize / 2 + point_x[i], viewSize / 2 + point_y[i] + 5, 10,
                            mPaintPoint);
                    canvas.drawText(
                            mData.JPProjList.get((showPostion + i) % mData.JPProjList.size()).ProjName,
                            viewSize / 2 + point_x[i] + 30, viewSize / 2 + point_y[i] + textOffsetY / 2, textPaint);
                }
            }
        }


        // Once start passes 1800, about five full turns at 3 degrees per tick, the cycle restarts:
        // labels hide and the next three projects come up. showPostion wraps past 3333 to stay
        // bounded.
        if (start > 1800) {
            start = 0;
            showPostion += 3;
            if (showPostion > 3333)
                showPostion = 0;
        }

        // The rotation applies only to the disc drawn after it, so the labels drawn above stay
        // still.
        canvas.concat(matrix);
        canvas.drawCircle(viewSize / 2, viewSize / 2, viewSize / 2, mPaintSector);

        super.onDraw(canvas);
    }

    /**
     * Sets the sign of the rotation used by the runnable; only the two constants are accepted.
     */
    public void setDirection(@RADAR_DIRECTION int direction) {
        if (direction != CLOCK_WISE && direction != ANTI_CLOCK_WISE) {
            throw new IllegalArgumentException("Use @RADAR_DIRECTION constants only!");
        } else {
            this.direction = direction;
        }
    }

    private Handler handler = new Handler();
    private Context mContext;
    private float textOffsetY;
    private Paint textPaint;

    private Runnable runnable = new Runnable() {

        @Override
        public void run() {
            // Each tick turns the sweep 3 degrees further around the centre, in the negative
            // direction for ANTI_CLOCK_WISE.
            start += 3;
            matrix = new Matrix();
            matrix.preRotate(direction * start, viewSize / 2, viewSize / 2);
            invalidate();
        }
    };

}
