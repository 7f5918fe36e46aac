package com.calderel.telvivel.activity;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;

import com.solvivo.home.widget.BaseLayout;

/**
 * Base of the chat's screens: the header frame from setView (its left button goes back), the
 * header's texts and the right button's event.
 */
public abstract class BaseActivity extends Activity implements OnClickListener {

	protected Context mContext;

	/** The header frame, set by setView. */
	protected BaseLayout baseLayout;

	public BaseActivity() {
		this.mContext = this;
	}

	/** Puts the layout under the header bar. */
	protected void setView(int layoutId) {
		baseLayout = new BaseLayout(this, layoutId);
		setContentView(baseLayout);
		baseLayout.ll_header_left.setOnClickListener(this);
		baseLayout.ll_header_right.setOnClickListener(this);
	}

	/** The header's title. */
	protected void setTitle(String title) {
		if (baseLayout != null) {
			baseLayout.setTitle(title);
		} else {
			super.setTitle(title);
		}
	}

	/** The header's left button text (it goes back). */
	protected void setLeft(String text) {
		baseLayout.setLeft1(text);
	}

	/** The header's right button text. */
	protected void setRight1(String text) {
		baseLayout.setRight1(text);
	}

	/** The header's right button as a picture. */
	protected void setRight1Drawable(int resId) {
		baseLayout.setRightDrawable(getResources().getDrawable(resId));
	}

	/** The header's right button was pressed. */
	protected void handleHeaderEventRight1(View v) {
	}

	@Override
	public void onClick(View v) {
		if (baseLayout != null && v == baseLayout.ll_header_left) {
			finish();
		} else if (baseLayout != null && v == baseLayout.ll_header_right) {
			handleHeaderEventRight1(v);
		}
	}
}
