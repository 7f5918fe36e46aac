/*
 * Builds a themed confirmation dialog from a fixed layout with an optional title, a message or
 * custom view, and zero, one or two buttons. Setters store state and most of them return the
 * builder for chaining. create() reads that state once to pick which rows show and to wire the
 * clicks. Each click forwards to the stored DialogInterface listener with the new dialog and a
 * BUTTON_ constant; nothing here dismisses the dialog after a click.
 */
package com.solvivo.app.doufang.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvivo.app.doufang.R;

public class ConfirmDialogBuilder {
	private Context context;
	private String title, message, positiveText, negativeText;
	private Spanned spannedMessage;
	private boolean cancelable = true;
	private View customView;
	/**
	 * 0 means keep the layout's default for both fields. buttonTextColor is a colour resource id
	 * that is looked up through the resources. titleGravity also sets the message's gravity.
	 */
	private int titleGravity = 0, buttonTextColor = 0;

	OnClickListener positiveListener;
	OnClickListener negativeListener;


	public ConfirmDialogBuilder(Context context) {
		this.context = context;
	}

	/**
	 * Returns nothing, unlike the other setters, so it can't be chained.
	 */
	public void setCancelable(boolean cancelable) {
		this.cancelable = cancelable;
	}

	public ConfirmDialogBuilder setMessage(String message) {
		this.message = message;
		return this;
	}

	public ConfirmDialogBuilder setPositiveButton(String positiveText,
			OnClickListener listener) {
		this.positiveText = positiveText;
		this.positiveListener = listener;
		return this;
	}

	public ConfirmDialogBuilder setNegativeButton(String negativeText,
			OnClickListener listener) {
		this.negativeText = negativeText;
		this.negativeListener = listener;
		return this;
	}


	public ConfirmDialog create() {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final ConfirmDialog dialog = new ConfirmDialog(context,
				R.style.Theme_Light_Dialog);
		View layout = inflater.inflate(R.layout.df_solvivo_dialog, null);
		// Gives an explicit match-parent width, because a layout inflated without a parent loses
		// its root's layout_ size.
		dialog.setContentView(layout,
				new LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT));

		if (title != null) {
			layout.findViewById(R.id.v_below_title).setVisibility(View.VISIBLE);
			layout.findViewById(R.id.rl_title).setVisibility(View.VISIBLE);
			TextView v = (TextView) layout.findViewById(R.id.tv_middialog_title);
			if (titleGravity != 0) {
				v.setGravity(titleGravity);
			}
			v.setText(title);
		}

		// When both texts are set, the positive text and listener go to tv_cancel and the negative
		// ones to tv_confirm. Only tv_confirm takes buttonTextColor.
		if (positiveText != null && negativeText != null) {
			TextView v = (TextView) layout.findViewById(R.id.tv_cancel);
			v.setText(positiveText);
			if (positiveListener != null)
				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						positiveListener.onClick(dialog,
								DialogInterface.BUTTON_POSITIVE);
					}
				});
			TextView nv = (TextView) layout.findViewById(R.id.tv_confirm);
			if (buttonTextColor != 0) {
				nv.setTextColor(context.getResources().getColor(buttonTextColor));
			}
			nv.setText(negativeText);
			if (negativeListener != null)
				nv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						negativeListener.onClick(dialog,
								DialogInterface.BUTTON_NEGATIVE);
					}
				});
		} else if (positiveText == null && negativeText == null) {
			// When neither text is set, both button rows are hidden.
			layout.findViewById(R.id.ll_two_button).setVisibility(View.GONE);
			layout.findViewById(R.id.ll_one_button).setVisibility(View.GONE);
		} else {
			// When only one text is set, a single button shows it. Its listener is chosen
			// separately from the text and positiveListener is preferred, so a positive listener
			// set with a null text still handles a negative-only button.
			layout.findViewById(R.id.ll_two_button).setVisibility(View.GONE);
			layout.findViewById(R.id.ll_one_button).setVisibility(View.VISIBLE);
			TextView oneButton = (TextView) layout.findViewById(R.id.tv_one);
			if (buttonTextColor != 0) {
				oneButton.setTextColor(context.getResources().getColor(buttonTextColor));
			}
			if (positiveText != null) {
				oneButton.setText(positiveText);
			} else if (negativeText != null) {
				oneButton.setText(negativeText);
			}
			if (positiveListener != null) {
				oneButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						positiveListener.onClick(dialog,
								DialogInterface.BUTTON_POSITIVE);
					}
				});
			} else if (negativeListener != null) {
				oneButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						negativeListener.onClick(dialog,
								DialogInterface.BUTTON_NEGATIVE);
					}
				});
			}
		}
		// A plain message wins over spannedMessage, and the custom view is added only when there
		// is no message of either kind.
		if (message != null || spannedMessage != null) {
			layout.findViewById(R.id.v_below_reminder).setVisibility(View.VISIBLE);
			layout.findViewById(R.id.rl_message).setVisibility(View.VISIBLE);
			TextView v = (TextView) layout.findViewById(R.id.tv_message);
			if (titleGravity != 0) {
				v.setGravity(titleGravity);
			}
			if (message != null) {
				v.setText(message);
			} else {
				v.setText(spannedMessage);
			}
		} else if (customView != null) {
			LinearLayout ll = (LinearLayout) layout
					.findViewById(R.id.ll_custom);
			// Clears whatever the layout placed in the container before the custom view is added.
			ll.removeAllViews();
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			// The 10 is raw pixels, not dp.
			lp.setMargins(0, 10, 0, 0);
			ll.addView(customView, lp);

		}
		dialog.setContentView(layout);
		dialog.setCancelable(cancelable);
		return dialog;
	}
}
