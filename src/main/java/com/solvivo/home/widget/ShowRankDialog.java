/*
 * Dialog whose layout is chosen in onCreate from the "exit_dialog" entry of the map passed to the
 * constructor.
 */
package com.solvivo.home.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.solvivo.home.R;

import java.util.HashMap;

public class ShowRankDialog extends Dialog
{
	private Context context = null;
	private HashMap<String, Object> info = new HashMap<String, Object>();
	
	public static final int DIALOG_CONFIRM_TO_EXIT = 7;

	public ShowRankDialog(Context context, int theme,HashMap<String, Object> info)
	{
		super(context, theme);
		this.context = context;
		this.info = info;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// The entry must be a String holding a decimal integer. Only DIALOG_CONFIRM_TO_EXIT (7)
		// sets showrank_dialog; any other value leaves the dialog without a content view.
		int what = Integer.valueOf((String)info.get("exit_dialog"));
		Log.d("Dialog", "what is " + what);
		switch(what)
		{
		case DIALOG_CONFIRM_TO_EXIT:
			setContentView(R.layout.showrank_dialog);
			break;
		}

		

	}
}
