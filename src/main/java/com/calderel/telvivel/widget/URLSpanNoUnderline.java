package com.calderel.telvivel.widget;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.URLSpan;

/**
 * A link in a chat message, drawn without underline.
 */
public class URLSpanNoUnderline extends URLSpan {

	private final Context context;

	public URLSpanNoUnderline(String url, Context context) {
		super(url);
		this.context = context;
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		super.updateDrawState(ds);
		ds.setUnderlineText(false);
	}
}
