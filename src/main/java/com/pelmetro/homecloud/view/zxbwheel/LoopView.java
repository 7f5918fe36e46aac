package com.pelmetro.homecloud.view.zxbwheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Timer;

/**
 * 滚轮选择控件：竖直排列 arrayList 的文字，中间一行为选中项。
 * 拖动改变 totalScrollY，抛动由 LoopTimerTask 减速滚动，停下后由 MyTimerTask 对齐到最近的一行，
 * 对齐后通过 MessageHandler 回调 LoopListener.onItemSelect。isLoop 为 true 时首尾相接。
 */
public class LoopView extends View {

	/** 重绘、选中、对齐的消息都发到这里 */
	final MessageHandler handler;
	private final GestureDetector gestureDetector;
	private LoopListener loopListener;
	private Timer timer;

	/** 显示的文字 */
	ArrayList<String> arrayList = new ArrayList<String>();
	/** 首尾是否相接 */
	boolean isLoop = true;
	/** 滚动的距离(像素)，向上为正 */
	int totalScrollY;
	/** 拖动中不足一像素的余量 */
	private float scrollRemainder;
	/** 初始选中的位置(totalScrollY 为 0 时选中的那一项) */
	int positon;
	/** 行距倍数 */
	float lineSpacing = 2.0F;
	/** 文字高度 */
	int textHeight;
	/** 行距倍数(同 lineSpacing) */
	float lineSpacingMultiplier = 2.0F;
	/** 文字高度(同 textHeight) */
	int maxTextHeight;

	/** 显示的行数(奇数，中间为选中行) */
	private int itemCount = 7;
	private float textSize;
	private final Paint paintOuter = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint paintCenter = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint paintLine = new Paint();

	public LoopView(Context context) {
		this(context, null);
	}

	public LoopView(Context context, AttributeSet attrs) {
		super(context, attrs);
		handler = new MessageHandler(this);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				cancelTimer();
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				float target = totalScrollY + distanceY + scrollRemainder;
				totalScrollY = (int) target;
				scrollRemainder = target - totalScrollY;
				if (!isLoop) {
					clampScroll();
				}
				invalidate();
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				cancelTimer();
				timer = new Timer();
				timer.schedule(new LoopTimerTask(LoopView.this, velocityY, timer), 0L, 20L);
				return true;
			}
		});
		initLoopView(context);
	}

	/** 按屏幕密度设定字号与颜色；改了数据或字号后重新计算 */
	public void initLoopView(Context context) {
		if (textSize == 0) {
			textSize = 16 * context.getResources().getDisplayMetrics().scaledDensity;
		}
		paintOuter.setColor(0xffafafaf);
		paintOuter.setTextSize(textSize);
		paintCenter.setColor(0xff313131);
		paintCenter.setTextSize(textSize);
		paintLine.setColor(0xffc5c5c5);
		Rect rect = new Rect();
		paintCenter.getTextBounds("星期", 0, 2, rect);
		textHeight = rect.height();
		maxTextHeight = textHeight;
		lineSpacingMultiplier = lineSpacing;
		invalidate();
	}

	/** 不首尾相接 */
	public void setNotLoop() {
		isLoop = false;
	}

	/** 字号(sp) */
	public void setTextSize(float size) {
		if (size > 0) {
			textSize = getContext().getResources().getDisplayMetrics().scaledDensity * size;
			initLoopView(getContext());
		}
	}

	public void setArrayList(ArrayList<String> list) {
		arrayList = list == null ? new ArrayList<String>() : list;
		totalScrollY = 0;
		invalidate();
	}

	/** 选中第 position 项 */
	public void setPosition(int position) {
		positon = position < 0 ? 0 : position;
		totalScrollY = 0;
		invalidate();
	}

	public void setListener(LoopListener listener) {
		loopListener = listener;
	}

	/** 一行的高度 */
	private float itemHeight() {
		return lineSpacing * textHeight;
	}

	private void clampScroll() {
		int min = (int) (-positon * itemHeight());
		int max = (int) ((arrayList.size() - 1 - positon) * itemHeight());
		if (totalScrollY < min) {
			totalScrollY = min;
		} else if (totalScrollY > max) {
			totalScrollY = max;
		}
	}

	private void cancelTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	/** 当前选中的下标 */
	static int getSelectedIndex(LoopView loopView) {
		int size = loopView.arrayList.size();
		if (size == 0 || loopView.itemHeight() == 0) {
			return 0;
		}
		int index = loopView.positon + Math.round(loopView.totalScrollY / loopView.itemHeight());
		if (loopView.isLoop) {
			index = ((index % size) + size) % size;
		} else {
			index = Math.max(0, Math.min(size - 1, index));
		}
		return index;
	}

	/** 滚动停下：通知选中项 */
	static void onItemSelected(LoopView loopView) {
		if (loopView.loopListener != null && loopView.arrayList.size() > 0) {
			loopView.loopListener.onItemSelect(loopView, getSelectedIndex(loopView));
		}
	}

	/** 对齐到最近的一行，再由 MyTimerTask 通知选中 */
	void smoothScroll() {
		cancelTimer();
		float height = itemHeight();
		if (height > 0) {
			totalScrollY = (int) (Math.round(totalScrollY / height) * height);
			if (!isLoop) {
				clampScroll();
			}
		}
		invalidate();
		timer = new Timer();
		timer.schedule(new MyTimerTask(this, getSelectedIndex(this), timer), 0L, 10L);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = (int) (itemHeight() * itemCount);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		if (heightMode == MeasureSpec.EXACTLY) {
			height = MeasureSpec.getSize(heightMeasureSpec);
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int size = arrayList.size();
		float height = itemHeight();
		if (size == 0 || height == 0) {
			return;
		}
		float centerY = getHeight() / 2f;
		float lineTop = centerY - height / 2f;
		float lineBottom = centerY + height / 2f;
		canvas.drawLine(0, lineTop, getWidth(), lineTop, paintLine);
		canvas.drawLine(0, lineBottom, getWidth(), lineBottom, paintLine);
		float shift = totalScrollY / height;
		int first = (int) Math.floor(shift) - itemCount / 2 - 1;
		int last = (int) Math.ceil(shift) + itemCount / 2 + 1;
		for (int i = first; i <= last; i++) {
			int index = positon + i;
			if (isLoop) {
				index = ((index % size) + size) % size;
			} else if (index < 0 || index >= size) {
				continue;
			}
			float y = centerY + (i - shift) * height;
			String text = arrayList.get(index);
			Paint paint = Math.abs(y - centerY) < height / 2f ? paintCenter : paintOuter;
			float x = (getWidth() - paint.measureText(text)) / 2f;
			canvas.drawText(text, x, y + textHeight / 2f, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean handled = gestureDetector.onTouchEvent(event);
		if (event.getAction() == MotionEvent.ACTION_UP && timer == null) {
			handler.sendEmptyMessage(3000);
		}
		return handled || super.onTouchEvent(event);
	}
}
