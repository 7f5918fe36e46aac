package com.pelmetro.homecloud.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 补全手机号：显示前三位与后四位，输入中间四位。按钮不自动关闭，由监听决定。
 */
public class CompletePhoneDialog extends Dialog {

	public CompletePhoneDialog(Context context) {
		super(context);
	}

	/** 取消在左、确定在右的按钮行；按钮不自动关闭对话框，由监听决定 */
	static LinearLayout buttonRow(Context context, Dialog dialog, String negativeText, DialogInterface.OnClickListener negativeListener,
			String positiveText, DialogInterface.OnClickListener positiveListener) {
		LinearLayout buttons = new LinearLayout(context);
		addButton(context, buttons, dialog, negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE);
		addButton(context, buttons, dialog, positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE);
		return buttons;
	}

	private static void addButton(Context context, LinearLayout buttons, final Dialog dialog, String text,
			final DialogInterface.OnClickListener listener, final int which) {
		if (text == null) {
			return;
		}
		Button button = new Button(context);
		button.setText(text);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick(dialog, which);
				}
			}
		});
		buttons.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
	}

	public static class Builder {
		private final Context context;
		private String phoneBefore = "";
		private String phoneAfter = "";
		private String positiveText;
		private String negativeText;
		private DialogInterface.OnClickListener positiveListener;
		private DialogInterface.OnClickListener negativeListener;
		private EditText et_content;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setPhoneBefore(String phoneBefore) {
			this.phoneBefore = phoneBefore;
			return this;
		}

		public Builder setPhoneAfter(String phoneAfter) {
			this.phoneAfter = phoneAfter;
			return this;
		}

		public String getPhoneBefore() {
			return phoneBefore;
		}

		public String getPhoneAfter() {
			return phoneAfter;
		}

		/** 输入的中间四位 */
		public String get_editconte() {
			return et_content == null ? "" : et_content.getText().toString().trim();
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			positiveText = text;
			positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			negativeText = text;
			negativeListener = listener;
			return this;
		}

		public CompletePhoneDialog create() {
			final CompletePhoneDialog dialog = new CompletePhoneDialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			LinearLayout layout = new LinearLayout(context);
			layout.setOrientation(LinearLayout.VERTICAL);
			int pad = (int) (15 * context.getResources().getDisplayMetrics().density);
			layout.setPadding(pad, pad, pad, pad);

			LinearLayout phone = new LinearLayout(context);
			phone.setGravity(Gravity.CENTER);
			TextView before = new TextView(context);
			before.setText(phoneBefore);
			et_content = new EditText(context);
			et_content.setInputType(InputType.TYPE_CLASS_NUMBER);
			et_content.setFilters(new InputFilter[] { new InputFilter.LengthFilter(4) });
			et_content.setEms(4);
			TextView after = new TextView(context);
			after.setText(phoneAfter);
			phone.addView(before);
			phone.addView(et_content);
			phone.addView(after);
			layout.addView(phone);

			layout.addView(buttonRow(context, dialog, negativeText, negativeListener, positiveText, positiveListener));
			dialog.setContentView(layout);
			return dialog;
		}

		public CompletePhoneDialog show() {
			CompletePhoneDialog dialog = create();
			dialog.show();
			return dialog;
		}
	}
}
