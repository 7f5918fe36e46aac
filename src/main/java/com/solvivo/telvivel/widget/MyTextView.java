/*
 * Shows a string as one ellipsized line inside a vertical LinearLayout, after splitting it into
 * screen-width lines by measuring each character. setText stores the text, clears the cached lines
 * and calls showText, which fills m_vector and rebuilds the child TextView. Text size and color
 * come from the android textSize and textColor XML attributes. toDBC is a separate static helper
 * that turns full-width characters into ASCII.
 */
package com.solvivo.telvivel.widget;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Vector;

public class MyTextView extends LinearLayout {

    private String text;

    private float density = 0;

    private int textSize;
    private int textColor;

    private Vector<String> m_vector = new Vector<String>();

    private final String namespace = "http://schemas.android.com/apk/res/android";

    private Context context;

    public DisplayMetrics displayMetrics;

    public MyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.setOrientation(LinearLayout.VERTICAL);

        displayMetrics = context.getResources().getDisplayMetrics();

        density = displayMetrics.density;

        // textSize is read as a plain integer (default 13) and scaled by density for measuring:
        // with density 2.0, size 13 is measured at 26 px.
        textSize = attrs.getAttributeIntValue(namespace, "textSize", 13);
        textColor = attrs.getAttributeIntValue(namespace, "textColor", 0xff888888);
    }
    
    public static String specialChar=",!.;?)\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd"; 
    
    private boolean isSpecialChar(char c){
    	return specialChar.contains(String.valueOf(c));
    }

    public void showText() {
        int count = text.length();
        int w = 0;
        int istart = 0;
        int mRealLine = 0;

        Paint m_Paint = new Paint();

        m_Paint.reset();
        m_Paint.setAntiAlias(true);
        m_Paint.setColor(textColor);
        m_Paint.setTextSize(textSize * density);
        Paint.FontMetrics fm = m_Paint.getFontMetrics();
        int lineHeight = (int) (Math.ceil(fm.descent - fm.top) + 2);
        // The width limit is the display width minus this view's padding, not the view's measured
        // width.
        int mTextWidth = displayMetrics.widthPixels - this.getPaddingLeft() - this.getPaddingRight();

        for (int i = 0; i < count; i++) {
            char ch = text.charAt(i);
            float[] widths = new float[1];
            String srt = String.valueOf(ch);
            m_Paint.getTextWidths(srt, widths);

            w += (int) Math.ceil(widths[0]);
            // When a character pushes the width past the limit, the line ends before it, unless it
            // is in specialChar, in which case it joins the ending line. i-- then makes the loop
            // measure the next line's first character again from w = 0.
            if (w > mTextWidth) {
                mRealLine++;
                if(isSpecialChar(ch))//特殊符号,顶一行
                	i++;
                m_vector.addElement(text.substring(istart, i));
                istart = i;
                i--;
                w = 0;
            } else {
                // The last line is added only when the final character fits; after a break on that
                // character the loop returns to it and adds it here.
                if (i == count - 1) {
                    mRealLine++;
                    m_vector.addElement(text.substring(istart, count));
                }
            }
        }

        removeAllViews();
        // Only the first line is added (empty for empty text). When there are several lines, the
        // first line must have at least five chars, because its last five are replaced by "...".
        for (int i = 0; i < 1; i++) {
            TextView tv = new TextView(context);
            tv.setTextSize(textSize);
            tv.setTextColor(textColor);
            tv.setSingleLine();
            tv.setGravity(Gravity.NO_GRAVITY);
            tv.setEllipsize(TextUtils.TruncateAt.END);
            if (mRealLine > 1) {
                tv.setText(m_vector.get(i).substring(0, m_vector.get(i).length() - 5) + "...");
            } else {
                tv.setText(m_vector.isEmpty() ? "" : m_vector.get(i));
            }

            LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
            this.addView(tv, lp);
        }
    }
    
    public static String toDBC(String input) {
    	char[] c = input.toCharArray();
    	for (int i = 0; i< c.length; i++) {
    	// 12288 is the ideographic space and becomes an ASCII space; 65281 to 65374 are full-width
    	// forms shifted down by 65248, so 65313 (full-width A) becomes 65 ('A').
    	if (c[i] == 12288) {
    	c[i] = (char) 32;
    	continue;
    	}
    	if (c[i]> 65280&& c[i]< 65375)
    	c[i] = (char) (c[i] - 65248);
    	}
    	return new String(c);
    	}

    public void setText(String string) {
        this.text = string;
        // m_vector is cleared first because showText only appends; a null string makes showText
        // throw NullPointerException at text.length().
        m_vector.clear();
        showText();
    }
}
