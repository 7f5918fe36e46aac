package com.calderel.telvivel.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PixelFormat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.solvivo.chat.comment.R;

/**
 * Dialog with a title, a message and two buttons; the clicks go to the listener.
 */
public class ChatCustomDialog extends Dialog {

	private OnCustomDialogClickListener mDialogClickListener;

	public ChatCustomDialog(Context context, String title, String message, String left, String right) {
		super(context, R.style.telvivel_chat_custom_dialog);
		setContentView(R.layout.telvivel_chat_custom_dialog);
		setCanceledOnTouchOutside(false);
		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.gravity = Gravity.CENTER;
		params.dimAmount = 0.6f;
		params.format = PixelFormat.TRANSPARENT;
		TextView titleTextView = (TextView) findViewById(R.id.tv_chat_custom_dialog_title);
		TextView messageTextView = (TextView) findViewById(R.id.tv_chat_custom_dialog_content);
		TextView leftTextView = (TextView) findViewById(R.id.tv_chat_custom_dialog_left);
		TextView rightTextView = (TextView) findViewById(R.id.tv_chat_custom_dialog_right);
		if (TextUtils.isEmpty(title)) {
			titleTextView.setVisibility(View.GONE);
		} else {
			titleTextView.setText(title);
		}
		messageTextView.setText(message);
		leftTextView.setText(TextUtils.isEmpty(left) ? "取消" : left);
		rightTextView.setText(TextUtils.isEmpty(right) ? "确定" : right);
		leftTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mDialogClickListener != null) {
					mDialogClickListener.onLeftClick();
				}
			}
		});
		rightTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mDialogClickListener != null) {
					mDialogClickListener.onRightClick();
				}
			}
		});
	}

	public void setDialogClickListener(OnCustomDialogClickListener dialogClickListener) {
		this.mDialogClickListener = dialogClickListener;
	}

	public interface OnCustomDialogClickListener {
		void onLeftClick();

		void onRightClick();
	}
}
