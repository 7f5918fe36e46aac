package com.solvivo.telvivel.activity;

import android.view.View;

/**
 * Base of the chat's screens: H's screen base (Application, HTTP client, header frame from setView)
 * with the header's texts and the right button's event.
 */
public abstract class BaseActivity extends com.solvivo.home.activity.BaseActivity {

	/** The header's left button text (it goes back). */
	protected void setLeft(String text) {
		baseLayout.setLeft1(text);
	}

	/** The header's right button text; null hides it. */
	protected void setRight1(String text) {
		baseLayout.setRight1(text);
	}

	/** The header's title (the window title for a screen without the header frame). */
	protected void setTitle(String title) {
		if (baseLayout != null) {
			baseLayout.setTitle(title);
		} else {
			super.setTitle(title);
		}
	}

	/** The header's right button was pressed. */
	protected void handleHeaderEventRight1(View v) {
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
	}
}
