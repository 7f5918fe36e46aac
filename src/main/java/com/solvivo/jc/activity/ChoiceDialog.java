package com.solvivo.jc.activity;

/**
 * 选择对话框的回调: choice 为所选项的编号
 */
public class ChoiceDialog {

	public interface OnChoiceListener {
		void onChoice(int choice);
	}
}
