package com.solvivo.telvivel.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.solvivo.home.R;

/**
 * Pop-up at the bottom of the screen with two choices (R.id.btn_take_video, R.id.btn_pick_video) and a
 * cancel button (R.id.btn_cancel); each click goes to the given listener.
 */
public class BottomPopWindow extends PopupWindow {

	public BottomPopWindow(Activity context, OnClickListener itemsOnClick, String first, String second, String cancel) {
		super(context);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(button(context, R.id.btn_take_video, first, itemsOnClick));
		layout.addView(button(context, R.id.btn_pick_video, second, itemsOnClick));
		layout.addView(button(context, R.id.btn_cancel, cancel, itemsOnClick));
		setContentView(layout);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	private static Button button(Activity context, int id, String text, OnClickListener listener) {
		Button button = new Button(context);
		button.setId(id);
		button.setText(text);
		button.setOnClickListener(listener);
		return button;
	}
}
