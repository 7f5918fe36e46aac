package com.calderel.zxchatinterfaces.external;

import android.content.Context;

/**
 * The host app's screens and window style for the chat.
 */
public interface ChatInterfacesByActivityStyle {

	boolean IsSetChenJinStyle();

	int getChenJinTextColor();

	Class getBreakActivity();

	void jumpChatOrTabActivity(Context context);

	int getActivityChenJinStyle();

	Class getChatAddFriendBySearchActivity();

	Class getNotificationActivity();

	Class getTongShiListActivity();

	Class getChatUserDetailActivity();

	String[] getAppActivityPackage();
}
