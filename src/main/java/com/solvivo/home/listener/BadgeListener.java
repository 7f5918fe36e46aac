package com.solvivo.home.listener;

/**
 * The main screen's tab badges and guide image, set by BadgeManager.
 */
public interface BadgeListener {
	void setAppointmentBadge(boolean show);

	void setBidBadge(boolean show);

	void setCustomerBadge(boolean show);

	void setGuideImage(int drawableId, boolean isShow);
}
