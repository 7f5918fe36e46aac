/*
 * TextView that cuts its text to a character limit and adds "..." when drawn. onTextChanged saves
 * the full text and flags a pending pass, and onDraw turns off built-in ellipsizing and lets
 * applyEllipsis show the shortened text. settingText marks that internal setText so its own text
 * change does not overwrite the saved full text.
 */
package com.solvivo.jc.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 自定义文本控件
 * 
 */
public class MyAppealEllipsizingTextView extends TextView {
    private static final String ELLIPSIS = "...";
    private boolean pendingEllipsize;
	/**
	 * -1 means no limit.
	 */
	private int maxLength = -1;

	
	public MyAppealEllipsizingTextView(Context context) {
		super(context);
	}

	public MyAppealEllipsizingTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public MyAppealEllipsizingTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
    private boolean settingText;

    private String fullText;
    
    public void setMaxLength(int length) 
	{
		this.maxLength = length;
	}
	
	public int getMaxLength() 
	{
		return maxLength;
	}
    

    @Override 
    protected void onTextChanged(CharSequence text, int start, int before, int after) {
     
    	super.onTextChanged(text, start, before, after);
    	if (!settingText) 
    	{
    		fullText = text.toString();
    		pendingEllipsize = true;
    	}
    }

    @Override protected void onDraw(Canvas canvas) {
    	if (pendingEllipsize) 
    	{
    		super.setEllipsize(null);
    		applyEllipsis();
    	}
    	super.onDraw(canvas);
    }

   
    private void applyEllipsis() 
    {
    	int len = fullText.length();
    	String workingText = fullText;
    	// Example: maxLength 3 and "Hi there" take "Hi ", trim it to "Hi" and show "Hi..."; text
    	// of length 3 or less stays whole.
    	if (maxLength != -1 && len > maxLength) 
    	{
    		workingText = fullText.substring(0, maxLength).trim();
    		workingText = workingText + ELLIPSIS;
    	}
    	
    	if (!workingText.equals(getText())) 
    	{
    		settingText = true;
    		try 
    		{
    			setText(workingText);
    		} 
    		finally 
    		{
    			settingText = false;
    		}
    	}
    	pendingEllipsize = false;
    
    } 
    
}
