/*
 * Draws an animated ring chart: one coloured slice per percentage string, a dark inner disc that
 * turns the pie into a ring, and two centred text lines. SetPieView must run before the first
 * draw, because onDraw reads what it stores. setProgress starts a thread that raises testpercent.
 * While that value is below a slice's angle, onDraw draws the slice only that far and requests
 * another frame, so the slices grow until they reach full size.
 */
package com.pelmetro.homecloud.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

/**
 * 资金流向饼图 
 */

public class CapitalPieChart extends View {

	private int width;
	private int height;
	/**
	 * Chart diameter: the smaller of the width and height sizes from the measure specs.
	 */
	private int Measurement;

	private String[] arrPer;
	private int arrColorRgb[][] = null;
	private DrawShadow mDrawShadow;
	private boolean isStop;
	private String name;
	private String number;
	private Context mContext;
	/**
	 * Sweep in degrees, raised by 2 at a time up to 360. Each slice is capped by it on its own,
	 * not as a running total.
	 */
	private float testpercent;

	public CapitalPieChart(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		disableHardwareAccelerated();// 关闭硬件加速
	}

	public CapitalPieChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		disableHardwareAccelerated();// 关闭硬件加速
	}

	public CapitalPieChart(Context context) {
		super(context);
		disableHardwareAccelerated();// 关闭硬件加速
	}

	/**
	 * arr_ColorRgb needs one RGB triple for each entry of arr_Per.
	 */
	public void SetPieView(Context context, String[] arr_Per,
			int[][] arr_ColorRgb, String name, String number) {
		this.mContext = context;
		this.arrPer = arr_Per;
		this.arrColorRgb = arr_ColorRgb;
		this.name = name;
		this.number = number;

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		width = MeasureSpec.getSize(widthMeasureSpec);
		height = MeasureSpec.getSize(heightMeasureSpec);

		if (width > height) {

			Measurement = height;
		} else {

			Measurement = width;
		}
	}

	@Override
	public void onDraw(Canvas canvas) {

		float cirX = width / 2;
		float cirY = height / 2;
		float radius = Measurement / 2;
		float middleRadius = Measurement / 5;
		float arcLeft = cirX - radius;
		float arcTop = cirY - radius;
		float arcRight = cirX + radius;
		float arcBottom = cirY + radius;

		Paint PaintArc = new Paint();
		PaintArc.setAntiAlias(true); // 设置抗锯齿

		Paint PaintLabel = new Paint();
		PaintLabel.setStyle(Paint.Style.FILL);
		PaintLabel.setColor(Color.WHITE); // 设置图形颜色为白色
		PaintLabel.setAntiAlias(true); // 设置抗锯齿

		XChartCalc xcalc = new XChartCalc();

		float CurrPer = 0; // 当前
		float Percentage;
		float pencentRadius = (radius + middleRadius) / 2; // 百分比显示半径
		// Used only to size the labels. For a 500 px chart, (250 - 100) / 1.414 is about 106, so
		// the label text is about 35 px.
		float widthArc = (float) ((radius - middleRadius) / (Math.sqrt(2))); // 计算外圆与内圆的距离

		for (int i = 0; i < arrPer.length; i++) {
			// Converts the percent to degrees, rounded to two decimals: "33.3" gives 119.88.
			Percentage = 360 * (Float.parseFloat(arrPer[i]) / 100); // 当前百分比转换为角度
			Percentage = Math.round(Percentage * 100) / 100f;

			PaintArc.setARGB(255, arrColorRgb[i][0], arrColorRgb[i][1],
					arrColorRgb[i][2]); // 显示对应颜色
			xcalc.CalcArcEndPointXY(cirX, cirY, 0, CurrPer + (Percentage / 2)); // 计算当前百分比放置的点


			RectF arcRF1 = new RectF(arcLeft, arcTop, arcRight, arcBottom);
			// A partly drawn slice gets no label, and postInvalidate asks for the next frame.
			if (testpercent < Percentage) {
				canvas.drawArc(arcRF1, CurrPer, testpercent, true, PaintArc);// 画饼
				this.postInvalidate();
			} else if (Percentage > 0) {
				canvas.drawArc(arcRF1, CurrPer, Percentage, true, PaintArc);// 画饼
				xcalc.CalcArcEndPointXY(xcalc.getPosX(), xcalc.getPosY(),
						pencentRadius, CurrPer + (Percentage / 2)); // 计算弧形中心点

				if (!(Float.parseFloat(arrPer[i]) < 5)) {
					String pencentStr = arrPer[i] + "%";
					PaintLabel.setTextSize(widthArc / 3);
					float pencentWidth = PaintLabel.measureText(pencentStr);
					float pencentHeight = PaintLabel.getFontMetrics().descent
							- PaintLabel.getFontMetrics().ascent;

					canvas.drawText(pencentStr,
							(xcalc.getPosX() - (pencentWidth / 2)),
							xcalc.getPosY() + (pencentHeight / 3), PaintLabel);
				}
			}
			// CurrPer moves by the full angle even after a partial draw, so the next slice starts
			// at its final place.
			CurrPer = CurrPer + Percentage;
			Paint paint = new Paint();
			
			paint.setColor(Color.parseColor("#022B58"));
			paint.setAntiAlias(true);
			// Drawn after each slice, the disc covers the slice centres and leaves a ring.
			canvas.drawCircle(cirX, cirY, middleRadius, paint);

		}
		
	

		// Centre text is a third of the inner radius in size; name is drawn above the centre and
		// number below it.
		float fontSize = middleRadius / 3;

		PaintLabel.setColor(Color.WHITE);


		PaintLabel.setTextSize(fontSize);
		float nameWidth = PaintLabel.measureText(name);
		float nameheight = PaintLabel.getFontMetrics().descent
				- PaintLabel.getFontMetrics().ascent;

		PaintLabel.setAntiAlias(true);
		canvas.drawText(name, (cirX - (nameWidth / 2)),
				cirY - (nameheight / 2 ), PaintLabel);

		PaintLabel.setTextSize(fontSize);
		float numberWidth = PaintLabel.measureText(number);
		float numberheight = PaintLabel.getFontMetrics().descent
				- PaintLabel.getFontMetrics().ascent;
		PaintLabel.setAntiAlias(true);
		canvas.drawText(number, (cirX - (numberWidth / 2)),
				cirY + numberheight , PaintLabel);

	}

	/**
	 * 启动饼图绘制动画
	 *
	 * @param percent 目标进度
	 */
	public void setProgress(Integer percent) {
		// Any running thread is stopped before a new one starts. The new thread's constructor
		// clears isStop, and testpercent is not reset.
		if (testpercent > (percent) - 1)
			isStop = true;
		if (mDrawShadow != null && mDrawShadow.isAlive()) {

			mDrawShadow.stopThread();
		}
		mDrawShadow = new DrawShadow();
		mDrawShadow.start();

	}

	/**
	 * 逐步增加绘制角度的动画线程
	 */
	private final class DrawShadow extends Thread {
		private volatile boolean stopped;

		public DrawShadow() {
			isStop = false;
		}

		@Override
		public void run() {
			try {
				// Adds 2 degrees every 10 ms until stopped or a full circle (360) is swept.
				while (!isStop && !stopped && testpercent < 360) {
					try {
						// An interrupt is swallowed and the loop goes on.
						testpercent += 2;
						Thread.sleep(10);

					} catch (InterruptedException e) {

					}
				}
			} catch (Exception e) {

			}

		}

		public void stopThread() {
		
			stopped = true;
			isStop = true;
		}
	}


	
	// 禁用硬件加速功能
		protected void disableHardwareAccelerated() {
			// Sets a software layer only on API 11 or later, and only when the view reports no
			// hardware acceleration.
			if (supportHardwareAccelerated() && !isHardwareAccelerated()) {
				setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			}
		}

		// 判断是否支持硬件加速功能
		public boolean supportHardwareAccelerated() {
			boolean result = true;
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {				
				result = false;
			}
			return result;
		}
	
}
