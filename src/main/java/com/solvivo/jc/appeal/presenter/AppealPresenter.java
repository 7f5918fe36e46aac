package com.solvivo.jc.appeal.presenter;

import com.solvivo.jc.appeal.view.AppealView;
import com.solvivo.jc.entity.AllResultInfo;
import com.solvivo.jc.entity.AppealDetailInfo;
import com.solvivo.jc.entity.RequestResult;
import com.solvivo.jc.net.AfinalHttpApi;
import com.solvivo.jc.net.JsonParser;

import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * 申诉: 请求申诉详情(AppealDetail)与提交申诉(AskAppeal), 应答为 json
 */
public class AppealPresenter {
	private final AppealView view;

	public AppealPresenter(AppealView view) {
		this.view = view;
	}

	/** 申诉详情 */
	public void requestDetail(Map<String, String> params) {
		AfinalHttpApi.getInstance().sendRequestWithInterface(params, new AjaxCallBack<String>() {
			@Override
			public void onStart() {
				super.onStart();
				view.onLoadStart();
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				AppealDetailInfo info = JsonParser.parse(t, AppealDetailInfo.class);
				if (info != null && "1".equals(info.getIsSuccess())) {
					view.onDetailLoaded(info);
				} else {
					view.onDetailFailure(info == null || info.getErrorMessage() == null ? "请求失败" : info.getErrorMessage());
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				view.onDetailFailure("网络连接失败，请稍后重试");
			}
		}, true);
	}

	/** 提交申诉或补充问题 */
	public void submitAppeal(Map<String, String> params) {
		AfinalHttpApi.getInstance().sendRequestWithInterface(params, new AjaxCallBack<String>() {
			@Override
			public void onStart() {
				super.onStart();
				view.onSubmitStart();
				view.showSubmitting();
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				AllResultInfo result = JsonParser.parse(t, AllResultInfo.class);
				if (result != null && "1".equals(result.issuccess)) {
					view.onSubmitSuccess(result);
					view.onSubmitSuccess(JsonParser.parse(t, RequestResult.class));
				} else {
					view.onSubmitFailure(result == null || result.errormessage == null ? "提交失败" : result.errormessage);
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				view.onSubmitFailure("网络连接失败，请稍后重试");
			}
		}, true);
	}

	/** 离开页面时, 询问是否放弃已填写的申诉 */
	public void requestDiscard() {
		view.showDiscardDialog();
	}
}
