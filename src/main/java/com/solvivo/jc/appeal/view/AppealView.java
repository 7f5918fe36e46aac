package com.solvivo.jc.appeal.view;

import com.solvivo.jc.entity.AllResultInfo;
import com.solvivo.jc.entity.AppealDetailInfo;
import com.solvivo.jc.entity.RequestResult;

/**
 * 申诉页面: 查看申诉(详情与补充问题)和发起申诉共用; 页面只实现自己用到的回调, 其余为空
 */
public interface AppealView {
	/** 详情开始加载 */
	default void onLoadStart() {
	}

	default void onDetailLoaded(AppealDetailInfo appealdetailinfo) {
	}

	default void onDetailFailure(String failureStr) {
	}

	/** 开始提交 */
	default void onSubmitStart() {
	}

	default void showSubmitting() {
	}

	/** 提交成功(查看申诉页) */
	default void onSubmitSuccess(AllResultInfo infodata) {
	}

	/** 提交成功(发起申诉页) */
	default void onSubmitSuccess(RequestResult info) {
	}

	default void onSubmitFailure(String failureStr) {
	}

	/** 有未提交的内容时询问是否放弃 */
	default void showDiscardDialog() {
	}
}
