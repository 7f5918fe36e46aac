/*
 * A modal dialog that shows an optional message and a single confirm button, and reports the
 * button press to an optional listener. The constructor stores the message and label, then
 * initDialog inflates the layout, hides the message view when there is no message, and attaches
 * the click handler. The getters and setters read and write only the stored strings. The views are
 * filled once, during construction.
 */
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

public class ChatCustomSingleButtonDialog extends Dialog{

    private ChatCustomSingleButtonDialog.OnCustomDialogClickListener mDialogClickListener;

    private String mDialogMessageString;
    private String mRightButtonString;
    
    public ChatCustomSingleButtonDialog(Context context, String message, String right) {
        super(context, R.style.telvivel_chat_custom_dialog);

        initParam(message, right);
        initDialog();
    }

    private void initDialog() {
        setContentView(R.layout.telvivel_dialog_isnot_grouphost);
        // Touches outside the window do not dismiss it, so the confirm button or an explicit
        // dismiss is the way out.
        setCanceledOnTouchOutside(false);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.windowAnimations = 0;
        params.gravity = Gravity.CENTER; //居中显示
        params.flags = 2;
        params.dimAmount = 0.6f; //[0~1.0f]
        params.format = PixelFormat.TRANSPARENT;

        TextView messageTextView = (TextView) findViewById(R.id.dialog_isnot_host_tv);
        TextView rightTextView = (TextView) findViewById(R.id.dialog_comfirm_btn);
        // A null or empty message removes the message view from the layout with GONE, not just
        // hiding its text.
        if (TextUtils.isEmpty(mDialogMessageString)) {
            messageTextView.setVisibility(View.GONE);
        } else {
        	messageTextView.setVisibility(View.VISIBLE);
            messageTextView.setText(mDialogMessageString);
        }
        // A null or empty label falls back to the built-in confirm text.
        if (TextUtils.isEmpty(mRightButtonString)) {
            rightTextView.setText("确定");
        } else {
            rightTextView.setText(mRightButtonString);
        }
        rightTextView.setOnClickListener(new ChatCustomSingleButtonDialog.DialogClickListener());
    }

    private void initParam(String message, String right) {
        this.mDialogMessageString = message;
        this.mRightButtonString = right;
    }
    

	public String getmDialogMessageString() {
		return mDialogMessageString;
	}



	/**
	 * Stores the string only. The message view was already filled in initDialog, so its on-screen
	 * text stays as it was.
	 */
	public void setmDialogMessageString(String mDialogMessageString) {
		this.mDialogMessageString = mDialogMessageString;
	}



	public String getmRightButtonString() {
		return mRightButtonString;
	}



	/**
	 * Like the message setter, this changes only the stored label and not the button's text.
	 */
	public void setmRightButtonString(String mRightButtonString) {
		this.mRightButtonString = mRightButtonString;
	}



	/**
	 * Until this is called, presses on the confirm button do nothing.
	 */
	public void setDialogClickListener(ChatCustomSingleButtonDialog.OnCustomDialogClickListener dialogClickListener) {
        this.mDialogClickListener = dialogClickListener;
    }
	
    private class DialogClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // Only the confirm button's id leads to onRightClick. The dialog passes itself so the
            // listener can dismiss it.
            if (view.getId() == R.id.dialog_comfirm_btn) {
                if (mDialogClickListener != null) {
                    mDialogClickListener.onRightClick(ChatCustomSingleButtonDialog.this);
                }
            } 
        }
    }
    
    public interface OnCustomDialogClickListener {
        void onRightClick(ChatCustomSingleButtonDialog dialog);
    }
}
