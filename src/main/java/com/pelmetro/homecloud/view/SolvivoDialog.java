package com.pelmetro.homecloud.view;

import android.content.Context;

/**
 * HC 的对话框，与 com.solvivo.home.widget.SolvivoDialog 为同一个(用其 Builder 生成)。
 */
public class SolvivoDialog extends com.solvivo.home.widget.SolvivoDialog {

	public SolvivoDialog(Context context) {
		super(context);
	}

	public SolvivoDialog(Context context, int theme) {
		super(context, theme);
	}
}
