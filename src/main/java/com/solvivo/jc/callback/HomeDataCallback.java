package com.solvivo.jc.callback;

import com.solvivo.jc.db.AuthDBInfo;
import com.solvivo.jc.db.StatisticsDataInfo;
import com.solvivo.jc.entity.TopPicBean;

import java.util.List;

/**
 * 首页数据的回调: 广告图、权限图标、关键指标、角标、刷新次数, 以及加载状态
 */
public interface HomeDataCallback {
	void showAdPics(List<TopPicBean.PicList> picList);

	void showIcons(List<AuthDBInfo> authDBInfoList);

	void showKeyData(List<StatisticsDataInfo> dataInfos, boolean ishas);

	void showFirstBadge(int num);

	void showSecondBadge(int num);

	void showThirdBadge(int num);

	void showRefreshHint(String num, boolean ishas);

	void showLoading();

	void showContent();

	void showError();

	void showEmpty();
}
