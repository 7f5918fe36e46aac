package com.solvivo.home.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A two-button confirmation dialog. With an input length of 0 or more it also has a text box
 * (holding at most that many characters) whose text goes to leftClick; -1 means no box.
 */
public class ConfirmDialog extends Dialog {

	public interface ConfirmDialogListener {
		/** The left button; content is the text box's text ("" without a box). */
		void leftClick(String content);

		/** The right button. */
		void rightClick();
	}

	private EditText editText;

	/** Title, message (a label), an optional text box of inputLength characters, two buttons. */
	public ConfirmDialog(Context context, String title, String message, int inputLength, String leftText,
			String rightText, ConfirmDialogListener listener) {
		super(context);
		build(context, title, message, null, inputLength, leftText, rightText, listener);
	}

	/** Title and message with two buttons, no text box. */
	public ConfirmDialog(Context context, String title, String message, String leftText, String rightText,
			ConfirmDialogListener listener) {
		super(context);
		build(context, title, message, null, -1, leftText, rightText, listener);
	}

	/** A text box pre-filled with text (at most inputLength characters) and two buttons. */
	public ConfirmDialog(Context context, String text, int inputLength, String leftText, String rightText,
			ConfirmDialogListener listener) {
		super(context);
		build(context, null, null, text, inputLength, leftText, rightText, listener);
	}

	private void build(Context context, String title, String message, String inputText, int inputLength,
			String leftText, String rightText, final ConfirmDialogListener listener) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
		root.setPadding(pad, pad, pad, pad);
		if (!TextUtils.isEmpty(title)) {
			TextView titleView = new TextView(context);
			titleView.setText(title);
			titleView.setTextSize(18);
			root.addView(titleView);
		}
		if (!TextUtils.isEmpty(message)) {
			TextView messageView = new TextView(context);
			messageView.setText(message);
			root.addView(messageView);
		}
		if (inputLength >= 0) {
			editText = new EditText(context);
			if (inputLength > 0) {
				editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(inputLength) });
			}
			if (inputText != null) {
				editText.setText(inputText);
			}
			root.addView(editText);
		}
		LinearLayout buttons = new LinearLayout(context);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		Button left = new Button(context);
		left.setText(leftText);
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.leftClick(editText == null ? "" : editText.getText().toString());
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
		buttons.addView(left, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		buttons.addView(right, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		root.addView(buttons);
		setContentView(root);
	}
}
