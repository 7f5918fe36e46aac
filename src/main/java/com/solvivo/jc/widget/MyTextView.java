/*
 * TextView that draws its text itself one character at a time, wrapping on newlines and on any
 * character that no longer fits, without calling super.onDraw. Text size, color and padding are
 * read once in the constructor, while the text is re-read on every draw.
 */
package com.solvivo.jc.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

public class MyTextView extends TextView {

	private String text;
	private float availableWidth;
	private float textSize;
	private int textColor;
	private float paddingLeft;
	private float paddingRight;
	private Paint paint = new Paint();

	public MyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);

		text = getText().toString();
		textSize = getTextSize();
		// 获得layout的属性textColor文本颜色的属性
		textColor = getTextColors().getDefaultColor();
		paddingLeft = (float) getPaddingLeft();
		paddingRight = (float) getPaddingRight();

		paint.setTextSize(textSize);
		paint.setColor(textColor);
		paint.setAntiAlias(true);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		availableWidth = getMeasuredWidth() - paddingLeft - paddingRight;
		int i = 0;
		int row = 0;
		float widthUsed = 0;
		
		text = getText().toString();
		
		if (text!=null) {					
		char[] textCharArray = text.toCharArray();
		float textLength = 0;
		for (i = 0; i < textCharArray.length; i++) {
			 
			textLength = paint.measureText(textCharArray, i, 1);
			
		    if (textCharArray[i] == '\n') {
		    	row++;
		    	widthUsed = 0;
				continue;
			}
			// Wraps before a character that does not fit, e.g. width 100 with 95 used and a
			// 10-wide character starts a new row; row n has its baseline at textSize * (n + 1).
			if (availableWidth - widthUsed < textLength) {
				row++;
				widthUsed = 0;
			}
			
			canvas.drawText(textCharArray, i, 1, paddingLeft + widthUsed,
					textSize * (row + 1), paint);
			widthUsed += textLength;
		} 
		}
	}
}
