package com.solvivo.jc.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * 带清除按钮的输入框: 有文字时右侧显示清除图标(取自 drawableRight), 点它清空; 文字变化时回调
 */
public class DeletableEditText extends EditText {

	public interface TextChangeListener {
		void onTextChanged(String text);
	}

	private Drawable deleteDrawable;
	private TextChangeListener textChangeListener;

	public DeletableEditText(Context context) {
		super(context);
		init();
	}

	public DeletableEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public DeletableEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		deleteDrawable = getCompoundDrawables()[2];
		updateDeleteIcon();
		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				updateDeleteIcon();
				if (textChangeListener != null) {
					textChangeListener.onTextChanged(s.toString());
				}
			}
		});
	}

	private void updateDeleteIcon() {
		Drawable[] d = getCompoundDrawables();
		setCompoundDrawablesWithIntrinsicBounds(d[0], d[1], length() > 0 ? deleteDrawable : null, d[3]);
	}

	/** 文字变化的监听 */
	public void setTextchangeL(TextChangeListener listener) {
		textChangeListener = listener;
	}

	/** H's name for the text-change listener: each change is a search for the text. */
	public interface OnSearchTextListener {
		/** Called for each change; by default it is onSearchText (the other name H's screens use). */
		default void onSearch(String text) {
			onSearchText(text);
		}

		default void onSearchText(String text) {
		}
	}

	public void setOnSearchTextListener(final OnSearchTextListener listener) {
		setTextchangeL(new TextChangeListener() {
			@Override
			public void onTextChanged(String text) {
				listener.onSearch(text);
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && deleteDrawable != null && length() > 0
				&& event.getX() > getWidth() - getPaddingRight() - deleteDrawable.getIntrinsicWidth()) {
			setText("");
			return true;
		}
		return super.onTouchEvent(event);
	}
}
