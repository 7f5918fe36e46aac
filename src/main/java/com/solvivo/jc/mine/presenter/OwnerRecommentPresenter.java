package com.solvivo.jc.mine.presenter;

import com.solvivo.jc.entity.PersonCommentInfo;
import com.solvivo.jc.mine.view.OwnerRecommentView;
import com.solvivo.jc.net.AfinalHttpApi;
import com.solvivo.jc.net.JsonParser;

import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * 业主评价列表请求(PersonCommentList, json)
 */
public class OwnerRecommentPresenter {
	private final OwnerRecommentView view;

	public OwnerRecommentPresenter(OwnerRecommentView view) {
		this.view = view;
	}

	public void requestComments(Map<String, String> params, final int tasktype) {
		AfinalHttpApi.getInstance().sendRequestWithInterface(params, new AjaxCallBack<String>() {
			@Override
			public void onStart() {
				super.onStart();
				view.onStateChanged(tasktype);
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				PersonCommentInfo bean = JsonParser.parse(t, PersonCommentInfo.class);
				if (bean == null || !"1".equals(bean.issuccess)) {
					view.onLoadFailed(bean == null || bean.errormessage == null ? "请求失败" : bean.errormessage, tasktype);
				} else if (tasktype != 200 && (bean.Comments == null || bean.Comments.isEmpty())) {
					view.showEmpty();
				} else {
					view.onDataLoaded(bean, tasktype);
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				view.onLoadFailed("网络连接失败，请稍后重试", tasktype);
			}
		}, true);
	}
}
