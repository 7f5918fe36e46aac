/*
 * A modal dialog with one editable text field and two buttons, whose text is held to a character
 * limit. The constructor stores the message and button labels, then initDialog inflates the
 * layout, pre-fills the field or shows the limit as a hint, and wires both buttons to one inner
 * click handler. The dialog listens to its own field, and onTextChanged cuts any text past the
 * limit. Each click passes the current text to an optional OnCustomDialogClickListener, so nothing
 * happens on a click until setDialogClickListener has been called. updateKeyboardState shows or
 * hides the soft keyboard for the field.
 */
package com.calderel.telvivel.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PixelFormat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.solvivo.chat.comment.R;
import com.calderel.telvivel.utils.TelviVelUtils;

public class ChatCustomEditDialog extends Dialog implements TextWatcher {

    private OnCustomDialogClickListener mDialogClickListener;

    private String mDialogMessageString;
    private String mLeftButtonString;
    private String mRightButtonString;
    /**
     * Defaults to 120 and is replaced only when the five-argument constructor gets a positive
     * value, so 0 or a negative limit keeps 120.
     */
    private int limit = 120;

    EditText messageTextView;

    /**
     * Only stores the strings and builds the views; initParam must run before initDialog because
     * initDialog reads the stored message and labels.
     */
    public ChatCustomEditDialog(Context context, String message, String left, String right) {
        super(context, R.style.telvivel_chat_custom_dialog);

        initParam(message, left, right);
        initDialog();
    }

    /**
     * @param context 上下文
     * @param message 提示信息
     * @param left    左按钮文字
     * @param right   右按钮文字
     * @param limit   可打字数
     */
    public ChatCustomEditDialog(Context context, String message, String left, String right, int limit) {
        // By the time this returns, initDialog has already applied the default limit of 120. A
        // message longer than 120 was cut to 120 by onTextChanged, so the hint and text are set
        // again below under the new limit. For example, with limit 200, a 150-character message is
        // restored in full and the caret is placed at 150.
        this(context, message, left, right);
        if (limit > 0) {
            this.limit = limit;
            messageTextView.setHint("最多输入" + limit + "个字");
            if (!TextUtils.isEmpty(mDialogMessageString)) {
                messageTextView.setText(mDialogMessageString);
                messageTextView.setSelection(messageTextView.getText().length());
            }
        }
    }

    private void initDialog() {
        setContentView(R.layout.telvivel_chat_custom_dialog_edit);
        // Touches outside the window do not dismiss the dialog, so it closes only through the
        // host's listener or other dismiss calls.
        setCanceledOnTouchOutside(false);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.windowAnimations = 0;
        params.gravity = Gravity.CENTER; //居中显示
        params.flags = 2;
        params.dimAmount = 0.6f; //[0~1.0f]
        params.format = PixelFormat.TRANSPARENT;
        messageTextView = (EditText) findViewById(R.id.et_chat_custom_dialog_content);
        // The listener is attached before the text is set below, so even the initial message is
        // held to the limit.
        messageTextView.addTextChangedListener(this);
        TextView leftTextView = (TextView) findViewById(R.id.tv_chat_custom_dialog_left);
        TextView rightTextView = (TextView) findViewById(R.id.tv_chat_custom_dialog_right);

        // A null or empty message leaves the field blank with the limit shown as a hint. Otherwise
        // the field is filled and the caret is moved to the end of the text.
        if (TextUtils.isEmpty(mDialogMessageString)) {
            messageTextView.setHint("最多输入" + limit + "个字");
        } else {
            messageTextView.setText(mDialogMessageString);
            messageTextView.setSelection(messageTextView.getText().length());
        }
        // Null or empty labels fall back to the built-in cancel and confirm texts.
        if (TextUtils.isEmpty(mLeftButtonString)) {
            leftTextView.setText("取消");
        } else {
            leftTextView.setText(mLeftButtonString);
        }
        if (TextUtils.isEmpty(mRightButtonString)) {
            rightTextView.setText("确定");
        } else {
            rightTextView.setText(mRightButtonString);
        }
        leftTextView.setOnClickListener(new DialogClickListener());
        rightTextView.setOnClickListener(new DialogClickListener());
    }

    /**
     * Returns this so the listener can be set in the same expression as the constructor.
     */
    public ChatCustomEditDialog setDialogClickListener(OnCustomDialogClickListener dialogClickListener) {
        this.mDialogClickListener = dialogClickListener;
        return this;
    }

    private void initParam(String message, String left, String right) {
        this.mDialogMessageString = message;
        this.mLeftButtonString = left;
        this.mRightButtonString = right;
    }

    /**
     * 打开或收起键盘
     */
    public void updateKeyboardState(boolean isClose) {
        // Focus is requested in both branches, so even hiding the keyboard leaves the field
        // focused.
        messageTextView.setFocusableInTouchMode(true);
        messageTextView.setFocusable(true);
        messageTextView.requestFocus();

        InputMethodManager inputManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager != null) {
            if (isClose) {
                // Hiding uses the field's window token. Showing first moves the caret to the end
                // of the current text.
                inputManager.hideSoftInputFromWindow(messageTextView.getWindowToken(), 0);
            } else {
                messageTextView.setSelection(messageTextView.getText().toString().length());
                inputManager.showSoftInput(messageTextView, 0);
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // When the text grows past the limit, it is replaced by its first limit characters and the
        // caret is placed at the end. For example, pasting 125 characters with limit 120 keeps
        // characters 0 to 119. The setText call fires this method again, but the length then
        // equals the limit, so the branch does not repeat. A toast with the same wording as the
        // hint tells the user about the cut.
        String editable = messageTextView.getText().toString();
        if (messageTextView.getText().toString().length() > limit) {
            messageTextView.setText(editable.substring(0, limit));
            messageTextView.setSelection(limit);
            TelviVelUtils.showToast(getContext(), "最多输入" + limit + "个字");
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * One instance per button. The view id decides whether onLeftClick or onRightClick runs, each
     * with the field's current text. The handler does not dismiss the dialog itself.
     */
    private class DialogClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.tv_chat_custom_dialog_left) {
                if (mDialogClickListener != null) {
                    mDialogClickListener.onLeftClick(ChatCustomEditDialog.this, messageTextView.getText().toString());
                }
            } else if (view.getId() == R.id.tv_chat_custom_dialog_right) {
                if (mDialogClickListener != null) {
                    mDialogClickListener.onRightClick(ChatCustomEditDialog.this, messageTextView.getText().toString());
                }
            }
        }
    }

    public interface OnCustomDialogClickListener {
        void onRightClick(ChatCustomEditDialog dialog, String content);

        void onLeftClick(ChatCustomEditDialog dialog, String content);
    }
}
