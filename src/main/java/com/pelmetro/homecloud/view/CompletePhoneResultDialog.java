package com.pelmetro.homecloud.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 补全手机号的结果：成功(1)或失败(0)的图标与说明，按钮不自动关闭，由监听决定。
 */
public class CompletePhoneResultDialog extends Dialog {

	public CompletePhoneResultDialog(Context context) {
		super(context);
	}

	public static class Builder {
		private final Context context;
		private String message;
		private int icon;
		private String positiveText;
		private String negativeText;
		private DialogInterface.OnClickListener positiveListener;
		private DialogInterface.OnClickListener negativeListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		/** 1 为成功，0 为失败 */
		public Builder setIcon(int icon) {
			this.icon = icon;
			return this;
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

		public CompletePhoneResultDialog create() {
			final CompletePhoneResultDialog dialog = new CompletePhoneResultDialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			LinearLayout layout = new LinearLayout(context);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setGravity(Gravity.CENTER_HORIZONTAL);
			int pad = (int) (15 * context.getResources().getDisplayMetrics().density);
			layout.setPadding(pad, pad, pad, pad);
			TextView tv_icon = new TextView(context);
			tv_icon.setText(icon == 1 ? "✔" : "✘");
			tv_icon.setTextSize(30);
			layout.addView(tv_icon);
			TextView tv_message = new TextView(context);
			tv_message.setText(message);
			layout.addView(tv_message);
			layout.addView(CompletePhoneDialog.buttonRow(context, dialog, negativeText, negativeListener, positiveText, positiveListener));
			dialog.setContentView(layout);
			return dialog;
		}

		public CompletePhoneResultDialog show() {
			CompletePhoneResultDialog dialog = create();
			dialog.show();
			return dialog;
		}
	}
}
