package com.solvivo.jc.appeal.view;

/**
 * 申诉记录页
 */
public interface AppealRecordView {
	/** 没有申诉记录 */
	void showNoData();
}
