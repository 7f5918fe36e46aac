package com.solvivo.jc.listener;

/**
 * 主界面底部 tab 的角标与引导图
 */
public interface TabBadgeListener {
	void setOrderBadge(boolean hasNew);

	void setCustomerBadge(boolean hasNew);

	void setMessageBadge(boolean hasNew);

	void setGuideImage(int drawbleId, boolean show);
}
