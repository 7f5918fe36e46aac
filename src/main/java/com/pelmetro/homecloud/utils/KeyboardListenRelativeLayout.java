package com.pelmetro.homecloud.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 监听软键盘弹出/收起的布局：高度变小时为弹出(-3，distance 为键盘高度)，变回原高时为收起(-2)，
 * 弹出状态下高度再变化为 -4。
 */
public class KeyboardListenRelativeLayout extends RelativeLayout {
	public static final int KEYBOARD_STATE_HIDE = -2;
	public static final int KEYBOARD_STATE_SHOW = -3;
	public static final int KEYBOARD_STATE_CHANGE = -4;

	private boolean hasInit = false;
	private boolean hasKeyboard = false;
	private int fullHeight;
	private IOnKeyboardStateChangedListener listener;

	public KeyboardListenRelativeLayout(Context context) {
		super(context);
	}

	public KeyboardListenRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public KeyboardListenRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnKeyboardStateChangedListener(IOnKeyboardStateChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (!hasInit) {
			hasInit = true;
			fullHeight = b;
			return;
		}
		fullHeight = Math.max(fullHeight, b);
		if (listener == null) {
			return;
		}
		if (b < fullHeight) {
			listener.onKeyboardStateChanged(hasKeyboard ? KEYBOARD_STATE_CHANGE : KEYBOARD_STATE_SHOW, fullHeight - b);
			hasKeyboard = true;
		} else if (hasKeyboard) {
			hasKeyboard = false;
			listener.onKeyboardStateChanged(KEYBOARD_STATE_HIDE, 0);
		}
	}

	public interface IOnKeyboardStateChangedListener {
		void onKeyboardStateChanged(int state, int distance);
	}
}
