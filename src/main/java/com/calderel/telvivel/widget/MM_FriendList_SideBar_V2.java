package com.calderel.telvivel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * The A-Z bar beside a contact list: touching a letter shows it in the hint text view and tells the
 * listener, which scrolls the list to that letter's group.
 */
public class MM_FriendList_SideBar_V2 extends View {

	private String[] characters = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O",
			"P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };
	private OnTouchingLetterChangedListener listener;
	private TextView textView;
	private int choose = -1;
	private final Paint paint = new Paint();

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String letter);
	}

	public MM_FriendList_SideBar_V2(Context context) {
		super(context);
	}

	public MM_FriendList_SideBar_V2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setRightCharacter(String[] characters) {
		this.characters = characters;
		invalidate();
	}

	/** The text view that shows the touched letter. */
	public void setTextView(TextView textView) {
		this.textView = textView;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (characters.length == 0) {
			return;
		}
		int height = getHeight();
		int width = getWidth();
		int single = height / characters.length;
		paint.setAntiAlias(true);
		paint.setTextSize(single * 0.7f);
		for (int i = 0; i < characters.length; i++) {
			paint.setColor(i == choose ? Color.parseColor("#228ce2") : Color.GRAY);
			float x = width / 2f - paint.measureText(characters[i]) / 2f;
			canvas.drawText(characters[i], x, single * (i + 1), paint);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (characters.length == 0 || getHeight() == 0) {
			return true;
		}
		int index = (int) (event.getY() / getHeight() * characters.length);
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			choose = -1;
			if (textView != null) {
				textView.setVisibility(View.INVISIBLE);
			}
			invalidate();
			return true;
		}
		if (index != choose && index >= 0 && index < characters.length) {
			choose = index;
			if (listener != null) {
				listener.onTouchingLetterChanged(characters[index]);
			}
			if (textView != null) {
				textView.setText(characters[index]);
				textView.setVisibility(View.VISIBLE);
			}
			invalidate();
		}
		return true;
	}
}
