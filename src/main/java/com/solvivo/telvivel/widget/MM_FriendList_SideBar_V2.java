package com.solvivo.telvivel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * Letter index bar (A-Z and #) beside the friend list: touching a letter reports it to the listener and
 * shows it in the middle text view while the finger is down.
 */
public class MM_FriendList_SideBar_V2 extends View {

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}

	static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P",
			"Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	private OnTouchingLetterChangedListener listener;
	private TextView textView;
	private final Paint paint = new Paint();
	private int choose = -1;

	public MM_FriendList_SideBar_V2(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setAntiAlias(true);
		paint.setColor(Color.GRAY);
	}

	public void setTextView(TextView textView) {
		this.textView = textView;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (getHeight() == 0)
			return;
		float single = getHeight() / (float) LETTERS.length;
		paint.setTextSize(Math.max(10f, single * 0.7f));
		for (int i = 0; i < LETTERS.length; i++) {
			float x = getWidth() / 2f - paint.measureText(LETTERS[i]) / 2f;
			canvas.drawText(LETTERS[i], x, single * (i + 1), paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int index = getHeight() == 0 ? -1 : (int) (event.getY() / getHeight() * LETTERS.length);
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			choose = -1;
			if (textView != null)
				textView.setVisibility(View.INVISIBLE);
			return true;
		}
		if (index >= 0 && index < LETTERS.length && index != choose) {
			choose = index;
			if (listener != null)
				listener.onTouchingLetterChanged(LETTERS[index]);
			if (textView != null) {
				textView.setText(LETTERS[index]);
				textView.setVisibility(View.VISIBLE);
			}
		}
		return true;
	}
}
