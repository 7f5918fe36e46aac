package com.solvivo.jc.photopicker.view;

/**
 * 图片浏览页: 保存图片的结果
 */
public interface ImagePagerView {
	void showMessage(String failureStr);

	void showError(String failureStr);
}
