/*
 * Scrolls a single line of text sideways, 3 pixels every 50 ms, whenever the measured text is
 * wider than the view. The text re-enters from the right edge after it has fully left on the left.
 * Setting text re-measures its width; run() is the loop step and reposts itself.
 */
package com.solvivo.app.doufang.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class MarqueeTextView extends TextView implements Runnable {

	/**
	 * Horizontal scroll position in pixels. It can go negative after a wrap.
	 */
	private int scrollOffset;

	private boolean stopped = false;

	/**
	 * Pixel width of the whole text as drawn by this view's paint, refreshed on every setText.
	 */
	private int textWidth;

	public MarqueeTextView(Context context) {
		super(context);
		init();
	}

	public MarqueeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MarqueeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public void init() {
		setClickable(true);
		setSingleLine(true);
		setEllipsize(TextUtils.TruncateAt.MARQUEE);
		setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
	}

	public void setData(String adapters) {
		setText(adapters);
		// The same string is also stored as the view's tag.
		setTag(adapters);
		startScroll();
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		super.setText(text, type);
		// Keeps textWidth in step with every text change, including changes made through the other
		// setText overloads.
		measureTextWidth();
	}

	private void measureTextWidth() {
		textWidth = (int) getPaint().measureText(getText().toString());
	}

	@Override
	public void run() {
		// An empty or zero-width text stops the loop without reposting.
		if (textWidth < 1)
			return;

		// Text that fits in the view is not scrolled, and the loop ends because nothing is
		// reposted.
		if (textWidth > getWidth()) {
			scrollOffset += 3;
			scrollTo(scrollOffset, 0);
			if (!stopped) {
				// Once the scroll passes the end of the text, the offset jumps to minus the view
				// width. For example, with width 200 and text 500, the offset climbs by 3 until it
				// reaches at least 500, then restarts at -200.
				if (getScrollX() >= textWidth) {
					scrollOffset = -getWidth();
					scrollTo(scrollOffset, 0);
				}
				postDelayed(this, 50);
			}
		}
	}

	public void startScroll() {
		stopped = false;
		// Removing any queued run first keeps a single loop going, so repeated calls do not speed
		// up scrolling.
		removeCallbacks(this);
		post(this);
	}
}
