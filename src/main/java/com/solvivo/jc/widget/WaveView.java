/*
 * Draws two translucent filled waves that drift right while their baseline slowly rises, with
 * optional text labels spread across the width. onMeasure builds both point lists once, a quarter
 * period apart. onDraw joins the points with quadratic curves into closed paths filled down to
 * bottomY. A Timer runs RefreshTask every 10 ms on its own thread, and that task only posts a
 * message, so updateHandler moves the points and calls invalidate on the handler's thread.
 * startAnimation must be called for any motion; onDetachedFromWindow tears the timer down, and
 * onAttachedToWindow restarts it if running is still set.
 */
package com.solvivo.jc.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.solvivo.home.R;
import com.solvivo.jc.AgentApp;
import com.solvivo.jc.ResourceAttrs;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 自定义波浪图
 */
public class WaveView extends View {
	// 颜色
	private static final int DEFAULT_COLOR_RES = R.color.blue_07;
	private static final int DEFAULT_TEXT_COLOR_RES = R.color.white;
	private static final int DEFAULT_TEXT_SIZE_PX = 50;
	private static final int DEFAULT_TEXT_SIZE = 10;// 文本字体大小
	// 波浪的波速
	public static final float WAVE_SPEED = 1.7f;
	private int waveColor = getResources().getColor(DEFAULT_COLOR_RES);// 波浪颜色
	private int textColor = getResources().getColor(DEFAULT_TEXT_COLOR_RES);// 文本颜色
	private int topMargin = DEFAULT_TEXT_SIZE_PX;// 波浪图距离父控件顶部的边距
	private int textSize = DEFAULT_TEXT_SIZE;// 文本字体大小
	/**
	 * Based on the screen width, not the view's width; setLabel recomputes it as screen width
	 * divided by the label count.
	 */
	private int labelWidth = getResources().getDisplayMetrics().widthPixels / 4;// 文本宽度
	private ArrayList<String> labels = new ArrayList<String>();// 显示的文本
	// 刷新波纹状态的线程
	private Timer timer;
	private RefreshTask refreshTask;
	// 背景浪波与前景浪波路径
	private Path frontPath;
	private Path backPath;
	// 画笔
	private Paint frontPaint, backPaint;
	private Paint textPaint;
	// 画面分成四份
	private int quarterWidth;
	// 在画面内x轴起始点
	private float startX;
	// 前景与背景浪波集合，取点用来绘制波浪
	private List<WavePoint> frontPoints, backPoints;
	// 波浪基线
	private int bottomY;
	// 基线Y坐标
	private float baseY;
	// 振幅
	private float amplitude = 10.f;
	// 周期
	private float period = 100.0f;
	// 波峰相位差
	private float phase;

	/**
	 * Guards onMeasure so the point lists are built only once; later size changes keep the first
	 * geometry.
	 */
	private boolean measured = false;
	/**
	 * Stays true across a detach, so onAttachedToWindow can restart the animation.
	 */
	private boolean running = false;

	public WaveView(Context context) {
		super(context);
		initPaints();
	}

	public WaveView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 获取自定义属性值
		readAttributes(attrs);
		initPaints();
	}

	public WaveView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		readAttributes(attrs);
		initPaints();
	}

	/**
	 * Called once phase reaches period, when the points have moved about one period. It puts index
	 * i back at i quarter periods minus one period, so the four-point y pattern lines up with
	 * where it started.
	 */
	private void resetWave() {
		startX = -period;
		// 根据第0个点坐标位置确定整个波形在画面内的位置
		for (int i = 0; i < frontPoints.size(); i++) {
			frontPoints.get(i).setX((i * period / 4) - period);
		}
		for (int i = 0; i < backPoints.size(); i++) {
			backPoints.get(i).setX((i * period / 4) - period);
		}
	}

	/**
	 * Attributes are read by position: index 2 is the wave color, 3 the text color, 0 the top
	 * margin in pixels and 1 the text size, with defaults kept when absent. This must run before
	 * initPaints, which copies these values into the paints.
	 */
	private void readAttributes(AttributeSet attrs) {
		TypedArray waveview = getContext().obtainStyledAttributes(attrs,
				ResourceAttrs.Styleable.WaveView);
		waveColor = waveview.getColor(2, waveColor);
		textColor = waveview.getColor(3, textColor);
		topMargin = waveview.getDimensionPixelSize(0, DEFAULT_TEXT_SIZE_PX);
		// getDimension returns a float, which is truncated here to whole pixels.
		textSize = (int) waveview.getDimension(1, DEFAULT_TEXT_SIZE);
		waveview.recycle();
	}

	/**
	 * Creates empty point lists, a Timer and the paints. Both wave paints use the same color at
	 * alpha 60 of 255, so the fill looks darker where the two waves overlap.
	 */
	private void initPaints() {
		frontPoints = new ArrayList<WaveView.WavePoint>();
		backPoints = new ArrayList<WaveView.WavePoint>();
		timer = new Timer();
		frontPaint = new Paint();
		frontPaint.setAntiAlias(true);
		frontPaint.setStyle(Paint.Style.FILL);
		frontPaint.setColor(waveColor);
		frontPaint.setAlpha(60);

		backPaint = new Paint();
		backPaint.setAntiAlias(true);
		backPaint.setStyle(Paint.Style.FILL);
		backPaint.setColor(waveColor);
		backPaint.setAlpha(60);

		textPaint = new Paint();
		textPaint.setColor(textColor);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(textSize);

		frontPath = new Path();
		backPath = new Path();
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
	}

	/**
	 * A null list is ignored, and an empty list clears the labels but keeps the old labelWidth.
	 * For example, a 1080 px screen with 3 labels gives 360. No redraw is requested here, so the
	 * labels appear on the next draw.
	 */
	public void setLabel(ArrayList<String> list) {
		if (list != null) {
			labels.clear();
			labels.addAll(list);
			if (!labels.isEmpty()) {
				labelWidth = getResources().getDisplayMetrics().widthPixels / labels.size();
			}
		}
	}

	/**
	 * Replaces any scheduled task so repeated calls don't stack tickers. It also recreates the
	 * Timer that onDetachedFromWindow cancels and nulls, because a cancelled Timer cannot schedule
	 * again.
	 */
	public void startAnimation() {
		if (refreshTask != null) {
			refreshTask.cancel();
			refreshTask = null;
		}
		refreshTask = new RefreshTask(updateHandler);
		if (timer == null) {
			timer = new Timer();
		}
		timer.schedule(refreshTask, 0, 10);
		running = true;
	}

	/**
	 * Cancels only the task; the Timer and its thread stay for a later startAnimation.
	 */
	public void stopAnimation() {
		if (refreshTask != null) {
			refreshTask.cancel();
		}
		running = false;
	}

	public boolean isAnimating() {
		return running;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (running) {
			startAnimation();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		if (refreshTask != null) {
			refreshTask.cancel();
			refreshTask = null;
		}
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		// Drops ticks already queued, so none of them moves points after detach.
		updateHandler.removeCallbacksAndMessages(null);
		super.onDetachedFromWindow();
	}

	/** H's names: setLabels = setLabel, start = startAnimation, stop = stopAnimation, isStarted = isAnimating. */
	public void setLabels(ArrayList<String> list) {
		setLabel(list);
	}

	public void start() {
		startAnimation();
	}

	public void stop() {
		stopAnimation();
	}

	public boolean isStarted() {
		return isAnimating();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (!measured) {
			measured = true;
			// The fill bottom is the top margin; the baseline starts there and rises to half of it
			// in updateHandler.
			bottomY = topMargin;
			quarterWidth = getMeasuredWidth() / 4;
			baseY = bottomY;
			// For a 400 px wide view, quarterWidth is 100, amplitude is about 22.2 and period is
			// 400, so one full wave spans the view.
			amplitude = quarterWidth / 4.5f;
			period = quarterWidth * 4;
			startX = -period;
			float x, y;
			int n;
			// 周期数量
			n = (int) Math.round(quarterWidth / period + 0.5);
			// 基线上的起点与终点各延长一个周期
			n = n * 4 + 5;
			// For any nonzero width, quarterWidth / period is 0.25, so n rounds 0.75 to 1 and
			// becomes 9. That places points from -period to +period in quarter steps: even indices
			// lie on the baseline, i%4==1 a trough below it and i%4==3 a crest above it.
			for (int i = 0; i < n; i++) {
				x = (i * period / 4) - period;
				switch (i % 4) {
				case 0:
				case 2:
					y = baseY;
					break;
				case 1:
					y = baseY + amplitude;
					break;
				case 3:
					y = baseY - amplitude;
					break;
				default:
					y = 0;
					break;
				}
				// The back list starts with the same shape as the front list; the handler gives it
				// the opposite sign on the first tick.
				float anotherY = 0;
				switch (i % 4) {
				case 0:
				case 2:
					anotherY = baseY;
					break;
				case 1:
					anotherY = baseY + amplitude;
					break;
				case 3:
					anotherY = baseY - amplitude;
					break;
				}
				frontPoints.add(new WavePoint(x, y));
				backPoints.add(new WavePoint(x, anotherY));
			}
		}
	}

	/**
	 * Relies on onMeasure having filled the point lists; with empty lists, get(0) would throw.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		frontPath.reset();
		frontPath.moveTo(frontPoints.get(0).getX(), frontPoints.get(0).getY());
		int i;
		// Each pass uses an odd point as the quadratic control and the next even point as the end.
		// With 9 points the loop runs for i = 0, 2, 4, 6 and leaves i at 8, the last point.
		for (i = 0; i < frontPoints.size() - 2; i = i + 2) {
			frontPath.quadTo(frontPoints.get(i + 1).getX(), frontPoints
					.get(i + 1).getY(), frontPoints.get(i + 2).getX(),
					frontPoints.get(i + 2).getY());
		}
		// Drops to bottomY and returns to startX, so the area between the curve and bottomY is
		// filled.
		frontPath.lineTo(frontPoints.get(i).getX(), bottomY);
		frontPath.lineTo(startX, bottomY);
		frontPath.close();

		backPath.reset();
		int next;
		backPath.moveTo(backPoints.get(0).getX(), backPoints.get(0).getY());
		for (next = 0; next < backPoints.size() - 2; next = next + 2) {
			backPath.quadTo(backPoints.get(next + 1).getX(), backPoints.get(
					next + 1).getY(), backPoints.get(next + 2).getX(),
					backPoints.get(next + 2).getY());
		}
		backPath.lineTo(backPoints.get(next).getX(), bottomY);
		backPath.lineTo(startX, bottomY);
		backPath.close();

		canvas.drawPath(frontPath, frontPaint);
		canvas.drawPath(backPath, backPaint);
		// Each label is centred in its own slot of width labelWidth; with 360 px slots the centres
		// are at x 180, 540 and 900. The y position is halfway between topMargin/2 + amplitude and
		// bottomY, raised 15 px.
		for (int j = 0; j < labels.size(); j++) {
			canvas.drawText(labels.get(j), (j * 2 + 1) * labelWidth / 2, topMargin
					/ 2 + amplitude + ((bottomY - topMargin / 2 - amplitude) / 2) - 15, textPaint);
		}
	}

	/**
	 * Points are mutable so the handler can move them in place instead of rebuilding the lists on
	 * every tick.
	 */
	class WavePoint {

		public float getX() {
			return x;
		}

		public void setX(float x) {
			this.x = x;
		}

		public float getY() {
			return y;
		}

		public void setY(float y) {
			this.y = y;
		}

		private float x;
		private float y;

		public WavePoint(float x, float y) {
			this.x = x;
			this.y = y;
		}
	}

	/**
	 * Runs on the Timer thread and does no drawing; it only posts an empty message, so the update
	 * runs on the handler's thread.
	 */
	private class RefreshTask extends TimerTask {

		Handler handler;

		public RefreshTask(Handler handler) {
			this.handler = handler;
		}

		@Override
		public void run() {
			handler.sendMessage(handler.obtainMessage());
		}
	}

	/**
	 * Created with the no-argument Handler constructor as a field, so it is tied to the looper of
	 * the thread that constructs the view. Each message is one step of the animation.
	 */
	Handler updateHandler = new Handler() {
		public void handleMessage(Message msg) {
			phase += WAVE_SPEED;
			baseY -= 0.1f;// 水平往上涨
			if (baseY < topMargin / 2) {// 最多只能到顶部边距一半的高度
				baseY = topMargin / 2;
			}
			startX += WAVE_SPEED;

			// 前景波移动一轮
			for (int i = 0; i < frontPoints.size(); i++) {
				frontPoints.get(i).setX(frontPoints.get(i).getX() + WAVE_SPEED);
				switch (i % 4) {
				case 0:
				case 2:
					frontPoints.get(i).setY(baseY);
					break;
				case 1:
					frontPoints.get(i).setY(baseY + amplitude);
					break;
				case 3:
					frontPoints.get(i).setY(baseY - amplitude);
					break;
				}
			}
			// 背景波移动一轮
			for (int i = 0; i < backPoints.size(); i++) {
				backPoints.get(i).setX(backPoints.get(i).getX() + WAVE_SPEED);
				switch (i % 4) {
				case 0:
				case 2:
					backPoints.get(i).setY(baseY);
					break;
				case 1:
					// At odd indices the back points take the opposite sign from the front points,
					// so the back wave is mirrored about the baseline, half a period out of step.
					backPoints.get(i).setY(baseY - amplitude);
					break;
				case 3:
					backPoints.get(i).setY(baseY + amplitude);
					break;
				}
			}
			// 修复基点，循环使用
			if (phase >= period) {
				// With period 400 and speed 1.7 this happens after 236 ticks, about 2.4 s, when
				// the points have moved about 401 px.
				phase = 0.0f;
				resetWave();
			}
			invalidate();
		};
	};

}
