package com.solvivo.jc.contract.view;

import com.solvivo.jc.entity.ZhuangXiuBaoContractInfo;

import java.util.List;

/**
 * 施工合同图片页
 */
public interface ContractLoadView {
	void showLoading();

	void showContracts(List<ZhuangXiuBaoContractInfo.ImgList> info);

	void showEmpty();

	void showFailure(String failureStr);
}
