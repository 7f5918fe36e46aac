/*
 * Builds a bottom-anchored, full-width, themed dialog from a fixed layout whose title and button
 * rows appear only for the texts that were set. Setters store a text and a DialogInterface
 * listener and return the builder for chaining. create() reads that state once, so later setter
 * calls don't change a dialog that is already built. A click only forwards to the listener with
 * the new dialog and the matching BUTTON_ constant; nothing here dismisses the dialog.
 */
package com.solvivo.app.doufang.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.solvivo.app.doufang.R;

public class ActionDialogBuilder {
	private Context context;
	private String title, positiveText, negativeText, neutralText;
	private boolean cancelable = true;
	/**
	 * -1 means keep the layout's colour. Because -1 is also opaque white as an ARGB int, white
	 * can't be set this way. It is applied to the positive and neutral texts only.
	 */
	private int textColor = -1;
	/**
	 * A null listener leaves its button visible but with no click handler.
	 */
	OnClickListener positiveListener, negativeListener, neutralListener;

	public ActionDialogBuilder(Context context) {
		this.context = context;
	}

	public ActionDialogBuilder setPositiveButton(String positiveText,
			OnClickListener listener) {
		this.positiveText = positiveText;
		this.positiveListener = listener;
		return this;
	}

	public ActionDialogBuilder setNegativeButton(String negativeText,
			OnClickListener listener) {
		this.negativeText = negativeText;
		this.negativeListener = listener;
		return this;
	}

	public ActionDialogBuilder setNeutralButton(String neutralText,
			OnClickListener listener) {
		this.neutralText = neutralText;
		this.neutralListener = listener;
		return this;
	}

	public ActionDialog create() {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final ActionDialog dialog = new ActionDialog(context,
				R.style.Theme_Light_Dialog);
		Window window = dialog.getWindow();
		window.setWindowAnimations(R.style.AnimBottom);
		// Zero decor padding lets the content reach the screen edges. The changed attributes take
		// effect only once setAttributes is called.
		window.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.gravity = Gravity.BOTTOM;
		wl.width = LayoutParams.MATCH_PARENT;
		wl.height = LayoutParams.WRAP_CONTENT;
		window.setAttributes(wl);
		// A layout inflated without a parent loses its root's layout_ attributes, so the window
		// attributes above decide the size.
		View layout = inflater.inflate(R.layout.df_solvivo_bottom_dialog, null);
		dialog.setContentView(layout);
		if (title != null) {
			layout.findViewById(R.id.ll_title).setVisibility(View.VISIBLE);
			((TextView) layout.findViewById(R.id.tv_bdialog_title))
					.setText(title);
		}

		if (positiveText != null) {
			layout.findViewById(R.id.ll_positive).setVisibility(View.VISIBLE);
			TextView v = (TextView) layout.findViewById(R.id.tv_positive);
			if (textColor != -1)
				v.setTextColor(textColor);
			v.setText(positiveText);
			if (positiveListener != null)
				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						positiveListener.onClick(dialog,
								DialogInterface.BUTTON_POSITIVE);
					}
				});
		}
		if (negativeText != null) {
			// For the negative button the text view itself is made visible, not a surrounding row.
			layout.findViewById(R.id.tv_negative).setVisibility(View.VISIBLE);
			TextView v = (TextView) layout.findViewById(R.id.tv_negative);
			v.setText(negativeText);
			if (negativeListener != null)
				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						negativeListener.onClick(dialog,
								DialogInterface.BUTTON_NEGATIVE);
					}
				});
		}
		if (neutralText != null) {
			layout.findViewById(R.id.ll_neutral).setVisibility(View.VISIBLE);
			TextView v = (TextView) layout.findViewById(R.id.tv_neutral);
			if (textColor != -1)
				v.setTextColor(textColor);
			v.setText(neutralText);
			if (neutralListener != null)
				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						neutralListener.onClick(dialog,
								DialogInterface.BUTTON_NEUTRAL);
					}
				});
		}

		dialog.setContentView(layout);
		dialog.setCancelable(cancelable);
		return dialog;
	}
}
