/*
 * Draws an animated donut chart from per-slice percentages, RGB colours and labels that SetPieView
 * supplies. SetPieView must run before the first draw, because onDraw reads all three arrays.
 * Slices are laid out clockwise from the 3 o'clock position. setProgress starts a DrawShadow
 * thread that raises the shared volatile testpercent by 2 degrees every 10 ms. While testpercent
 * is below a slice's sweep, onDraw draws only that much of the slice and schedules another redraw.
 */
package com.pelmetro.homecloud.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.pelmetro.homecloud.utils.Utils;

import java.util.ArrayList;

// 饼图
public class SolvivoPieChart extends View {
	private Context mcontext;
	private float[] arrPer;
	private int[][] arrColorRgb = null;
	private ArrayList<String> perList = new ArrayList<String>();
	private DrawShadow mDrawShadow;// 动态阴影绘制线程
	private volatile boolean isStop;
	private volatile float testpercent;
	/**
	 * Full display size in pixels, read in the constructors; the centre and radii come from these,
	 * not from the view's own size.
	 */
	private int ScrHeight, ScrWidth;

	public SolvivoPieChart(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		DisplayMetrics dm = getResources().getDisplayMetrics();   
		ScrHeight=dm.heightPixels;
		ScrWidth=dm.widthPixels;
		
		mcontext = context;

	}
	
	public SolvivoPieChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		DisplayMetrics dm = getResources().getDisplayMetrics();   
		ScrHeight=dm.heightPixels;
		ScrWidth=dm.widthPixels;
		
		mcontext = context;

	}
	
	public SolvivoPieChart(Context context) {
		super(context);
		DisplayMetrics dm = getResources().getDisplayMetrics();   
		ScrHeight=dm.heightPixels;
		ScrWidth=dm.widthPixels;
		
		mcontext = context;

	}

	/**
	 * The context argument is not read. arrcolorrgb needs an {r, g, b} row for each entry of
	 * arrper, and perlist needs a label for each.
	 */
	public void SetPieView(Context context, float[] arrper,
			int[][] arrcolorrgb, ArrayList<String> perlist) {
		this.arrPer = arrper;
		this.arrColorRgb = arrcolorrgb;
		this.perList = perlist;
	}

	@Override
	public void onDraw(Canvas canvas) {
		// Integer division happens before the float is stored: a 1080-pixel-wide screen gives 540
		// - 270 = 270, plus 20 dp in pixels.
		float CirX = ScrWidth/2 -ScrWidth/4+Utils.dip2px(getContext(), 20);
		float CirY = ScrHeight/6;
		float Radius = ScrHeight/7;
		float l = CirX - Radius;
		float t = CirY - Radius;
		float r = CirX + Radius;
		float b = CirY + Radius;
		RectF arcRF = new RectF(l, t, r, b);
		// 初始化画笔
		Paint PaintArc = new Paint();
		Paint PaintLabel = new Paint();
		PaintLabel.setColor(Color.WHITE);
		PaintLabel.setTextSize(Utils.dip2px(mcontext, 10));
		PaintArc.setAntiAlias(true);
		PaintLabel.setAntiAlias(true); // 锯齿不显示
		XChartCalc xcalc = new XChartCalc();
		/*
		 * 参数说明drawArc(RectF oval, float startAngle, float
		 * sweepAngle,boolean useCenter, Paint paint) 参数一是RectF对象，一个矩形边界包 围着弧形。
		 * 参数 二是起始角(度)。 参数 三是 圆弧扫过的角度(度)。 参数四 如果这是真的，包括椭圆中心的圆弧，并关闭它。如果它是假的，这
		 * 弧形是开放的圆弧。 参数五 :Paint对象;
		 */

		float CurrPer = 0;
		for (int i = 0; i < arrPer.length; i++) {
			// Converts a percentage to degrees rounded to two decimals: 12.345% gives 44.442, and
			// Math.round(4444.2) = 4444 gives 44.44.
			float Percentage = arrPer[i] / 100 * 360;
			Percentage = (float) Math.round(Percentage * 100) / 100;
			PaintArc.setARGB(255, arrColorRgb[i][0], arrColorRgb[i][1],
					arrColorRgb[i][2]);
			
			// With radius 0 the point is the centre itself, so each slice's oval below matches the
			// chart's bounding box.
			xcalc.CalcArcEndPointXY(CirX, CirY, 0, CurrPer
					+ Percentage / 2);

			l = xcalc.getPosX() - Radius;
			t = xcalc.getPosY() - Radius;
			r = xcalc.getPosX() + Radius;
			b = xcalc.getPosY() + Radius;
			RectF arcrf1 = new RectF(l, t, r, b);

			// One entry with an empty label is drawn as two empty outline rings, and the method
			// returns before the centre disc.
			if (arrPer.length == 1
					&& "".equals(perList.get(0))) {

				Paint paint=new Paint(); //设置画笔
				paint.setColor(Color.parseColor("#2760C6")); //设置画笔颜色
				paint.setStyle(Paint.Style.STROKE);
				paint.setAntiAlias(true);
		        canvas.drawCircle(CirX, CirY, (ScrHeight/17), paint);
		        canvas.drawCircle(CirX, CirY, (ScrHeight/7), paint);
		        return;	
			} else {
				// testpercent is compared with each slice's own sweep, not the running total, so
				// every slice grows at the same rate. postInvalidate keeps redraws coming until
				// the slice is full.
				if (testpercent < Percentage) {
					canvas.drawArc(arcrf1, CurrPer, testpercent, true, PaintArc);
					postInvalidate();

				} else {
					canvas.drawArc(arcrf1, CurrPer, Percentage, true,
							PaintArc);
					// Moves the point to three quarters of the radius along the slice's middle
					// angle, which is where the label is drawn.
					xcalc.CalcArcEndPointXY(xcalc.getPosX(), xcalc.getPosY(),
							Radius - Radius / 2 / 2,
							Percentage / 2 + CurrPer);
					try {
						if (!"0.0%".equals(perList.get(i))) {
							String show = perList.get(i);
							// Only the part before the first '.' is checked: "12.5%" is drawn and
							// "4.9%" is not. A label with no '.' throws in substring and the empty
							// catch skips it.
							int index = show.indexOf(".");
							int showtext = Integer.parseInt(show.substring(0,
									index));

							if (showtext >= 5) {
								canvas.drawText(perList.get(i),
										xcalc.getPosX() - 25, xcalc.getPosY(),
										PaintLabel);
							}

						}
					} catch (Exception e) {
					}
				}

				// Advances for partly drawn slices too, so each slice starts at its final angle
				// throughout the animation.
				CurrPer += Percentage;
			}
		}
		Paint paint=new Paint(); //设置画笔
		paint.setColor(Color.parseColor("#022B58")); //设置画笔颜色
		paint.setAntiAlias(true);
        // The filled disc is drawn after the slices and covers their inner part, turning the pie
        // into a ring.
        canvas.drawCircle(CirX, CirY, (ScrHeight/17), paint);
	}

	/**
	 * The progress argument is not read. testpercent is never reset, so a new thread continues
	 * from where the last one stopped and exits at once after 359.
	 */
	public void setProgress(Integer progress) {
		if (testpercent > 359) {
			isStop = true;
		}

		if (null != mDrawShadow && mDrawShadow.isAlive()) {
			mDrawShadow.stopThread();
		}

		mDrawShadow = new DrawShadow();
		mDrawShadow.start();
	}

	/**
	 * 演示动态的阴影效果
	 * 
	 */
	private final class DrawShadow extends Thread {

		private volatile boolean mStopped;

		public DrawShadow() {
			isStop = false;
		}

		/**
		 * Runs until isStop is set, stopThread is called, or testpercent is past 359.
		 */
		public void run() {
			try {
				// Starting from 0, the loop takes 180 steps of about 10 ms each and stops at 360,
				// one full turn.
				while (!isStop && !mStopped && testpercent <= 359) { // 一直运行
					try {
						testpercent = testpercent + 2;
						sleep(10);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
				}
			} catch (Exception e) {
			}
		}

		public void stopThread() {
			// Only sets the flag; the thread ends at its next loop check.
			mStopped = true;
		}
	}

}
