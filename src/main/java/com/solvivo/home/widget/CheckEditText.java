/*
 * Extends EditText without adding behavior; each constructor passes through to EditText and keeps
 * the given Context in mContext.
 */
package com.solvivo.home.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class CheckEditText  extends EditText{
	private Context mContext;
	public CheckEditText(Context context) {
		this(context, null);
	}
	public CheckEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}
	public CheckEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}
}
