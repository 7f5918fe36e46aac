package com.solvivo.jc.contract.presenter;

import com.solvivo.jc.contract.view.ContractLoadView;
import com.solvivo.jc.entity.ZhuangXiuBaoContractInfo;
import com.solvivo.jc.net.AfinalHttpApi;
import com.solvivo.jc.net.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * 施工合同图片: 接口 ZhuangXiuBaoContract(json), 或页面传入的图片地址(逗号分隔)
 */
public class ContractPresenter {
	private final ContractLoadView view;

	public ContractPresenter(ContractLoadView view) {
		this.view = view;
	}

	public void requestContract(Map<String, String> params) {
		AfinalHttpApi.getInstance().sendRequestWithInterface(params, new AjaxCallBack<String>() {
			@Override
			public void onStart() {
				super.onStart();
				view.showLoading();
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				ZhuangXiuBaoContractInfo info = JsonParser.parse(t, ZhuangXiuBaoContractInfo.class);
				if (info == null || !"1".equals(info.getIsSuccess())) {
					view.showFailure(info == null || info.getErrorMessage() == null ? "请求失败" : info.getErrorMessage());
				} else if (info.getImgList() == null || info.getImgList().isEmpty()) {
					view.showEmpty();
				} else {
					view.showContracts(info.getImgList());
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				view.showFailure("网络连接失败，请稍后重试");
			}
		}, true);
	}

	/** 传入的合同图片地址, 以逗号分隔 */
	public void loadLocalImages(String contractImages) {
		List<ZhuangXiuBaoContractInfo.ImgList> list = new ArrayList<ZhuangXiuBaoContractInfo.ImgList>();
		if (contractImages != null) {
			ZhuangXiuBaoContractInfo info = new ZhuangXiuBaoContractInfo();
			int sort = 1;
			for (String url : contractImages.split(",")) {
				if (url.trim().length() > 0) {
					ZhuangXiuBaoContractInfo.ImgList img = info.new ImgList();
					img.Sort = String.valueOf(sort++);
					img.Url = url.trim();
					list.add(img);
				}
			}
		}
		if (list.isEmpty()) {
			view.showEmpty();
		} else {
			view.showContracts(list);
		}
	}
}
