/*
 * Dialog asking whether the owner should pay now, with its layout chosen by the theme passed to
 * the constructor. Click handling calls the listener registered through onChoiceListener, so that
 * listener must be set before the dialog is used. For any theme other than
 * add_intent_client_dialog, setTitle1 must be called before the dialog is first shown, since
 * onCreate reads dTitle. Later reports 1 and yes reports 2, each followed by dismiss.
 */
package com.solvivo.home.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.solvivo.home.R;

/**
 * 询问是否现在让业主付款的自定义dialog
 * 
 */
public class ToDingJinDialog extends Dialog implements
		android.view.View.OnClickListener {

	private DialogSelectOnClick choice; // 自定义的接口（弹出dialog是否选择的状态）

	/**
	 * Stays 0 with the one-argument constructor, which then selects the checknode layout.
	 */
	private int dialogStyle;
	private TextView yesTv, laterTv,titleTv;
	private String dTitle;

	public ToDingJinDialog(Context context, int theme) {
		super(context, theme);
		dialogStyle = theme;
	}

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
			titleTv=(TextView) findViewById(R.id.tv_nodecheck_indialog);
			// dTitle is read once here, when onCreate runs, so setTitle1 calls made afterwards do
			// not change the text.
			titleTv.setText("您已完成"+dTitle+",是否现在让业主付款");
		}
		laterTv = (TextView) findViewById(R.id.tv_dialogtodingjin_later);
		yesTv = (TextView) findViewById(R.id.tv_dialogtodingjin_yes);
		laterTv.setOnClickListener(this);
		yesTv.setOnClickListener(this);
		}

	public void setTitle1(String title) {
		dTitle = title;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_dialogtodingjin_later:// 稍后设置
			choice.dialogChoice(1);// 未选择
			dismiss();
			break;
		case R.id.tv_dialogtodingjin_yes:// 确定
			choice.dialogChoice(2);
			dismiss();
			break;
		}
	}
}
