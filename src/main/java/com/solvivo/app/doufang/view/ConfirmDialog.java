package com.solvivo.app.doufang.view;

import android.app.Dialog;
import android.content.Context;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ConfirmDialog extends Dialog {
	public ConfirmDialog(Context context, int theme) {
		super(context, theme);
	}

	/** The two buttons of the dialog: left gets the text typed in (empty without an input field). */
	public interface ConfirmDialogListener {
		void leftClick(String content);

		void rightClick();
	}

	/**
	 * A dialog with a title (none when empty), a message, two buttons (a button with empty text is
	 * hidden) and, when inputLength is 0 or more, an input field (at most inputLength characters
	 * when above 0) whose text goes to leftClick.
	 */
	public ConfirmDialog(Context context, String title, String content, int inputLength, String leftText,
			String rightText, final ConfirmDialogListener listener) {
		super(context);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
		root.setPadding(pad, pad, pad, pad);
		if (!TextUtils.isEmpty(title)) {
			TextView titleView = new TextView(context);
			titleView.setText(title);
			titleView.setGravity(Gravity.CENTER);
			root.addView(titleView);
		}
		TextView contentView = new TextView(context);
		contentView.setText(content);
		root.addView(contentView);
		final EditText input = inputLength >= 0 ? new EditText(context) : null;
		if (input != null) {
			if (inputLength > 0) {
				input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(inputLength) });
			}
			root.addView(input);
		}
		LinearLayout buttons = new LinearLayout(context);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		Button left = new Button(context);
		left.setText(leftText);
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.leftClick(input == null ? "" : input.getText().toString());
				}
			}
		});
		Button right = new Button(context);
		right.setText(rightText);
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.rightClick();
				}
			}
		});
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
		if (!TextUtils.isEmpty(leftText)) {
			buttons.addView(left, lp);
		}
		if (!TextUtils.isEmpty(rightText)) {
			buttons.addView(right, new LinearLayout.LayoutParams(lp));
		}
		root.addView(buttons);
		setContentView(root);
	}

	/** The dialog without an input field. */
	public ConfirmDialog(Context context, String title, String content, String leftText, String rightText,
			ConfirmDialogListener listener) {
		this(context, title, content, -1, leftText, rightText, listener);
	}
}
