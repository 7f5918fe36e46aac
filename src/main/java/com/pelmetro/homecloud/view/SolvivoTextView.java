/*
 * Word-wraps its own string character by character and paints it with its own Paint, ignoring the
 * TextView's text. SetText stores the string and computes the height with initHeight. onMeasure
 * takes the height from initHeight and keeps the measured width as the wrap width m_iTextWidth.
 * onDraw repeats the same wrapping to split and draw the rows. SetLines caps the number of rows
 * used for height and drawing.
 */
package com.pelmetro.homecloud.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.utils.UtilsVar;

import java.util.HashMap;
import java.util.Vector;

public class SolvivoTextView extends TextView {
private Paint mPaint = null;
private String string = "";
public int m_iTextHeight ;
public int m_iTextWidth ;
float textsize;
private float LineSpace = 0;
private int lines= -1;
private int totalLines = 0;
private boolean isCenter = true;
public SolvivoTextView(Context context, AttributeSet attrs) {
	super(context, attrs);
	// Attributes are read by index: 2 is the text size (default 24), 3 the colour, 4 the line
	// spacing (default 15), and 0 a typeface code from 0 to 3.
	TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SolvivoTextView); 
	textsize = a.getDimension(2,24);
	int color = a.getColor(3,0xAA000000);
	float linespace = a.getDimension(4, 15);
	int default_typeface = a.getColor(0,0);
	a.recycle();
	// Wrap width used until onMeasure replaces it with the measured width.
	m_iTextWidth = UtilsVar.screenWidth-20;
	if(UtilsVar.screenWidth==240){
		m_iTextWidth = 220;
	}
	LineSpace = linespace;
	mPaint = new Paint();	
	mPaint.setAntiAlias(true); //锯齿不显示	
	mPaint.setColor(color);
	mPaint.setTextSize(textsize);
	switch(default_typeface){  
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
	}
}
public int getLines(){
	return totalLines;
}
@Override
protected void onDraw(Canvas canvas) {
	int m_iRealLine = 0;
	int x = 0;
	int startioff=0;
	int w = 0; 
	Vector m_String = new Vector();
	HashMap<Integer,Integer> wLines = new HashMap<Integer,Integer>(); 
	Paint.FontMetrics fm = mPaint.getFontMetrics();   
	// Baseline of the first row; each later row sits one m_iFontHeight lower, which is the font
	// height plus the line spacing.
	int y = (int)Math.ceil(fm.descent - fm.top);
	int m_iFontHeight = (int)Math.ceil(fm.descent - fm.top) + (int)LineSpace;
	//计算每行显示的字符
	for(int i=0;i<string.length();i++){	    	
		char r = string.charAt(i);
		float[] widths = new float[1];
		String srt = String.valueOf(r);
		mPaint.getTextWidths(srt, widths);
		// A newline closes the current row; its own width is never added.
		if(r =='\n'){				
			wLines.put(new Integer(m_iRealLine), new Integer(w));
			 w = 0;
			 m_iRealLine++;
			 m_String.addElement(string.substring(startioff, i)); 
			 startioff = i+1;
		}
		else{
			w += (int)Math.ceil(widths[0]);
			// The character that overflows starts the next line; i-- makes the loop measure it
			// again. A character wider than the whole line stays on a line of its own.
			if(w>m_iTextWidth && w>(int)Math.ceil(widths[0])){
				 wLines.put(new Integer(m_iRealLine), new Integer(w));
				 w = 0;
			     m_iRealLine++;	
			     m_String.addElement(string.substring(startioff, i)); 
			     startioff = i;
			     i--;
			}
			else if(i==string.length()-1){
				 wLines.put(new Integer(m_iRealLine), new Integer(w));
				 w = 0;
			     m_iRealLine++;	
			     m_String.addElement(string.substring(startioff, string.length()));
			}
		}
	}
	
	if(m_iRealLine>0){
		totalLines = m_iRealLine;
	}
	m_iTextHeight = m_iRealLine*m_iFontHeight+2;
	// A cap larger than the wrapped count makes elementAt throw for the extra rows, and the catch
	// skips them.
	if(lines!=-1){
		if(m_iRealLine>0){
			m_iRealLine = lines;
		}
	}
	//居中对齐 
	  int iPosR=0;
	  int ioff=0;
	  // Only a single row is centred: with a wrap width of 300 and a row 100 wide, x = 100.
	  if(m_iRealLine==1){
		   if(isCenter){
			   	iPosR = wLines.get(new Integer(0)).intValue();
			    ioff = m_iTextWidth - iPosR;
			    x = x + ioff/2;
		   }
	  }
		  
	  //绘制文字
      int n=0;
    for(int i=0;i<m_iRealLine;i++)
      {
		 try{
			 	String temp = (String)m_String.elementAt(i);
			 	canvas.drawText(temp,x,y+m_iFontHeight*i,mPaint);
		 }
		 catch(Exception e){
			
		 }
	     ++n;
	  }
    // Asks the parent for a new layout after each draw, so a changed row count reaches onMeasure.
    this.getParent().requestLayout();		
	
}

@Override    
protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {  
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    // Height is measured before the width update below, so it wraps at the previous m_iTextWidth.
    // The first pass uses the screen-derived width.
    int iHeight = measureHeight(heightMeasureSpec);
    int iWidth = measureWidth(widthMeasureSpec);
    setMeasuredDimension(iWidth, iHeight);
    // Writes the measured size into the view's existing layout params, whatever the parent type.
    ViewGroup.LayoutParams params = this.getLayoutParams();
    if (params != null) {
    	params.width = iWidth;
    	params.height = iHeight;
    }
    
    // The measured width is kept as the new wrap width.
    int width = getMeasuredWidth();
    if (width!=0)
    	m_iTextWidth = getMeasuredWidth();
}

private int measureHeight(int measureSpec) { 
    int result = 0; 
    int specMode = MeasureSpec.getMode(measureSpec); 
    int specSize = MeasureSpec.getSize(measureSpec); 
    // 默认根据内容初始化控件大小
    initHeight();
    result = m_iTextHeight;
    return result; 
} 
 
private void initHeight(){
	m_iTextHeight = 0;
	Paint.FontMetrics fm = mPaint.getFontMetrics();   
	int m_iFontHeight = (int)Math.ceil(fm.descent - fm.top) + (int)LineSpace;
	int m_iRealLine = 0;
	int w = 0;   
	for(int i=0;i<string.length();i++)
	{	    	
		char r = string.charAt(i);
		float[] widths = new float[1];
		String srt = String.valueOf(r);
		mPaint.getTextWidths(srt, widths);
		if(r =='\n'){
			 w = 0;
			 m_iRealLine++;
		}
		else{
			w += (int)Math.ceil(widths[0]);
			if(w>m_iTextWidth && w>(int)Math.ceil(widths[0])){
			 	w = 0;
			    m_iRealLine++;
			    i--;
			}
			else if(i==string.length()-1){
				w = 0;
			    m_iRealLine++;
			}
		}			
	}
	if(m_iRealLine>0){
		totalLines = m_iRealLine;
	}
	if (lines!=-1){
		// Unlike onDraw, the cap replaces the count even for empty text, so SetLines(2) still
		// reserves two rows.
		m_iRealLine = lines;
	}
	// For example, a font height of 30 plus spacing 15 with 3 rows gives 3*45+2 = 137 pixels.
	m_iTextHeight = m_iRealLine*m_iFontHeight + 2;	 
	
}
private int measureWidth(int measureSpec) { 
    // 500 applies only to an UNSPECIFIED spec; otherwise the spec size is used as given.
    int result = 500; 
    int specMode = MeasureSpec.getMode(measureSpec); 
    int specSize = MeasureSpec.getSize(measureSpec); 
    if (specMode == MeasureSpec.AT_MOST) {
    	 result = specSize;
    } 
    else if (specMode == MeasureSpec.EXACTLY) {
    	result = specSize;
    } 
    return result; 
} 
public void setCenter(boolean cen){
	isCenter = cen;
}
public void SetText(String str){
	// str must not be null, because initHeight calls length on it at once.
	string = str;
	initHeight();
	this.requestLayout();
	this.invalidate();
}
/**
 * Pass -1 to remove the cap.
 */
public void SetLines(int lines){
	this.lines = lines;
	this.requestLayout();
	this.invalidate();
}
}
