/*
 * Draws text itself rather than through TextView, using a Paint built from styled attributes. Both
 * initHeight and onDraw wrap the string character by character against m_iTextWidth, the width
 * onMeasure last stored. initHeight turns the wrapped line count into m_iTextHeight for measuring,
 * while onDraw repeats the wrap to collect the line strings and draws them one line pitch apart.
 * SetText and SetLines request a new layout and a redraw. Both passes update totalLines, which
 * getLines reports.
 */
package com.solvivo.home.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvivo.home.R;

import java.util.HashMap;
import java.util.Vector;

public class SolvivoTextView extends TextView {

	private Paint mPaint = null;
	private String string = "";
	private float LineSpace = 0;
	private int lines = -1;
	private int totalLines = 0;
	private boolean isCenter = false;

	float textsize;

	public SolvivoTextView(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.SolvivoTextView);
		// Attributes are read by position in the styleable array, with defaults of 24 px size,
		// 0xaa000000 color and 15 px extra line spacing.
		textsize = a.getDimension(1, 24);
		int nTextcolor = a.getColor(2, 0xaa000000);
		float fLinespac = a.getDimension(3, 15);
		int nType = a.getColor(4, 0);
		a.recycle();

		LineSpace = fLinespac;
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setColor(nTextcolor);
		mPaint.setTextSize(textsize);
		switch (nType) {
		case 0:
			mPaint.setTypeface(Typeface.DEFAULT);
			break;
		case 1:
			mPaint.setTypeface(Typeface.SANS_SERIF);
			break;
		case 2:
			mPaint.setTypeface(Typeface.SERIF);
			break;
		case 3:
			mPaint.setTypeface(Typeface.MONOSPACE);
			break;
		default:
			mPaint.setTypeface(Typeface.DEFAULT);
			break;
		}
	}

	public int getLines() {
		return totalLines;
	}

	protected void onDraw(Canvas canvas) {

		int m_iRealLine = 0;
		int m_iOneLineLen = 0;
		int istart = 0;
		int i;
		Vector<String> m_String = new Vector<String>();
		HashMap<Integer, Integer> wLines = new HashMap<Integer, Integer>();
		Paint.FontMetrics fm = mPaint.getFontMetrics();

		int dy = (int) Math.ceil(fm.descent - fm.top);
		// Line pitch is glyph height plus spacing: with descent 6 and top -22 that is 28 + 15 = 43
		// px, and dy = 28 puts the first baseline at the bottom of the first line.
		int m_iFontHeight = (int) Math.ceil(fm.descent - fm.top)
				+ (int) LineSpace;
		// split the text into lines at newlines or when the view width is exceeded
		for (i = 0; i < string.length(); i++) {
			char item = string.charAt(i);
			float[] widths = new float[1];
			String srt = String.valueOf(item);

			mPaint.getTextWidths(srt, widths);

			// A newline closes the current line without the newline character; a newline at the
			// very end adds no empty line after it.
			if (item == '\n') {
				wLines.put(m_iRealLine, m_iOneLineLen);
				m_iOneLineLen = 0;
				m_iRealLine++;
				m_String.addElement(string.substring(istart, i));

				istart = i + 1;
				continue;
			}

			m_iOneLineLen += (int) Math.ceil(widths[0]);
			// The character that overflows starts the next line. i-- makes the loop measure it
			// again there, and its width is not counted on the line just closed. A character wider
			// than the whole line stays on a line of its own.
			if (m_iOneLineLen > m_iTextWidth && m_iOneLineLen > (int) Math.ceil(widths[0])) {
				// Example with width 100 and every character 30 wide, text abcd: lengths run 30,
				// 60, 90, then 120 closes abc, and d is measured again to start the next line,
				// which the last-character branch then closes.
				wLines.put(m_iRealLine, m_iOneLineLen);
				m_iRealLine++;

				m_String.addElement(string.substring(istart, i));
				istart = i;
				m_iOneLineLen = 0;
				i--;
			} else if (i == string.length() - 1) {
				wLines.put(m_iRealLine, m_iOneLineLen);
				m_iRealLine++;
				m_String.addElement(string.substring(istart, string.length()));
			}
		}
		if (m_iRealLine > 0)
			totalLines = m_iRealLine;
		// Height counts every wrapped line before any limit is applied, e.g. 3 × 43 + 2 = 131 px.
		m_iTextHeight = m_iRealLine * m_iFontHeight + 2;
		canvas.setViewport(m_iTextWidth, m_iTextHeight);

		// A SetLines limit caps the drawn line count, never beyond the wrapped lines,
		// since m_String is read by that index.
		if (lines != -1 && m_iRealLine > 0)
			m_iRealLine = Math.min(lines, m_iRealLine);

		int startX = 0;

		// Centering applies only when exactly one line is drawn: a width of 100 and a line width
		// of 60 give startX 20.
		if (m_iRealLine == 1 && isCenter) {
			m_iOneLineLen = wLines.get(0);
			startX += (m_iTextWidth - m_iOneLineLen) / 2;
		}

		int j = 0;
		for (i = 0; i < m_iRealLine; i++) {
			canvas.drawText(m_String.elementAt(j), startX, dy + m_iFontHeight
					* i, mPaint);
			j++;
		}
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Width is the spec size in AT_MOST or EXACTLY mode and 500 px when unspecified; height
		// comes from the wrapped text alone, whatever the height spec.
		int width = measureWidth(widthMeasureSpec);
		int height = measureHeight(heightMeasureSpec);
		setMeasuredDimension(width, height);

		// Writes the measured size into the view's existing layout params on every measure,
		// whatever the parent type.
		ViewGroup.LayoutParams lp = getLayoutParams();
		if (lp != null) {
			lp.width = width;
			lp.height = height;
		}
		// Stored after measureHeight has run, so the height above is wrapped against the width
		// from the previous measure pass; before the first pass this width is 0 and each character
		// gets its own line.
		m_iTextWidth = getMeasuredWidth();
	}

	public int m_iTextHeight;
	public int m_iTextWidth;

	private int measureHeight(int measureSpec) {
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);

		initHeight();
		int result = m_iTextHeight;

		return result;
	}

	private void initHeight() {

		int m_iRealLine = 0, m_iOneLineLen = 0;
		m_iTextHeight = 0;
		Paint.FontMetrics fm = mPaint.getFontMetrics();
		int m_iFontHeight = (int) Math.ceil(fm.descent - fm.top)
				+ (int) LineSpace;
		for (int i = 0; i < string.length(); i++) {
			char item = string.charAt(i);
			float[] widths = new float[1];
			String srt = String.valueOf(item);

			mPaint.getTextWidths(srt, widths);

			if (item == '\n') {

				m_iRealLine++;
				m_iOneLineLen = 0;
				continue;
			}

			m_iOneLineLen += (int) Math.ceil(widths[0]);
			if (m_iOneLineLen > m_iTextWidth && m_iOneLineLen > (int) Math.ceil(widths[0])) {

				m_iRealLine++;
				i--;
				m_iOneLineLen = 0;
			} else if (i == string.length() - 1) {

				m_iRealLine++;

			}
		}

		if (m_iRealLine > 0)
			totalLines = m_iRealLine;
		// Here a SetLines limit replaces the count outright, so a limit of 3 on text that wraps to
		// 1 line still reserves 3 × 43 + 2 px.
		if (lines != -1)
			m_iRealLine = lines;
		m_iTextHeight = (m_iRealLine) * m_iFontHeight + 2;
	}

	private int measureWidth(int measureSpec) {
		int result = 500;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);

		if (specMode == MeasureSpec.AT_MOST) {
			result = specSize;
		} else if (specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		}
		return result;
	}

	public void setCenter(boolean isCenter) {
		this.isCenter = isCenter;
	}

	/**
	 * initHeight refreshes totalLines at once, so getLines reflects the new text before the next
	 * measure or draw.
	 */
	public void SetText(String m_string) {

		string = m_string;
		initHeight();
		requestLayout();
		invalidate();
	}

	public void SetLines(int m_line) {
		lines = m_line;
		requestLayout();
		invalidate();

	}
}
