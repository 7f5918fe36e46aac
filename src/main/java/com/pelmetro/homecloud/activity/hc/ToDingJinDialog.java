/*
 * Shows a two-button prompt and reports the tap to a DialogSelectOnClick listener, 1 for "later"
 * and 2 for "yes", then dismisses itself. The constructor's theme selects the layout. For any
 * theme other than add_intent_client_dialog, the title is built from the text given to setTitle1.
 * Call setTitle1 and onChoiceListener before the dialog is first shown, because onCreate reads the
 * title and each click calls the listener.
 */
package com.pelmetro.homecloud.activity.hc;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelmetro.homecloud.R;

/**
 * 节点验收时完成节点提示跳转到定金页面的弹出框
 */
public class ToDingJinDialog extends Dialog implements android.view.View.OnClickListener {
	private TextView titleTv;
	private TextView laterTv;
	private TextView yesTv;
	private DialogSelectOnClick choice;
	private String dTitle;
	private int dialogStyle;

	public ToDingJinDialog(Context context, int theme) {
		super(context, theme);
		dialogStyle = theme;
	}

	/**
	 * Without a theme, dialogStyle stays 0, so the check-node layout with its title line is used.
	 */
	public ToDingJinDialog(Context context) {
		super(context);
	}

	public void onChoiceListener(DialogSelectOnClick choice) {
		this.choice = choice;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (dialogStyle == R.style.add_intent_client_dialog) {
			setContentView(R.layout.dialog_to_dingjinclient);
		} else {
			setContentView(R.layout.dialog_to_checknode);
			titleTv = (TextView) findViewById(R.id.tv_nodecheck_indialog);
			titleTv.setText("您已完成" + dTitle + ",是否现在让业主付款");
		}
		laterTv = (TextView) findViewById(R.id.tv_dialogtodingjin_later);
		yesTv = (TextView) findViewById(R.id.tv_dialogtodingjin_yes);
		laterTv.setOnClickListener(this);
		yesTv.setOnClickListener(this);
	}

	public void setTitle1(String title) {
		this.dTitle = title;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_dialogtodingjin_later:
			choice.dialogChoice(1);
			dismiss();
			break;
		case R.id.tv_dialogtodingjin_yes:
			choice.dialogChoice(2);
			dismiss();
			break;
		default:
			break;
		}
	}
}
