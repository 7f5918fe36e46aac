package com.solvivo.jc.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * 修改材料数量的对话框: accuracy 为允许的小数位数(0 只能输整数); 确定时交回输入的数量文字。
 */
public class QuantityDialog extends Dialog {

	public interface OnQuantityListener {
		void onConfirm(String content);

		void onCancel();
	}

	public QuantityDialog(Context context, final OnQuantityListener listener, int fromType, String quantity,
			final int accuracy) {
		super(context);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		final EditText edit = new EditText(context);
		edit.setText(quantity);
		edit.setInputType(accuracy > 0 ? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL
				: InputType.TYPE_CLASS_NUMBER);
		root.addView(edit, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		LinearLayout buttons = new LinearLayout(context);
		Button cancel = new Button(context);
		cancel.setText("取消");
		Button ok = new Button(context);
		ok.setText("确定");
		buttons.addView(cancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		buttons.addView(ok, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		root.addView(buttons);
		setContentView(root);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onCancel();
			}
		});
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = edit.getText().toString().trim();
				// 空的或多于 accuracy 位小数的数量不交回
				if (text.length() == 0 || !text.matches("\\d+(\\.\\d{1," + Math.max(accuracy, 1) + "})?")
						|| (accuracy == 0 && text.contains("."))) {
					edit.setError("数量格式不对");
					return;
				}
				listener.onConfirm(text);
			}
		});
	}
}
