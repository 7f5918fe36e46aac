package com.calderel.zxchatinterfaces.external;

import android.view.View;

import com.calderel.telvivel.chatmanager.tools.TelviVel;

/**
 * The host app's images, colours and view hooks for the chat screens.
 */
public interface ChatInterFacesByView {

	void createChatActivityGridViewItem(TelviVel telviVel);

	int getloading_pic();

	int getloading_error();

	int getChatIcon();

	int getSmallIcon();

	int getTitleBarBackgroundColor();

	int getBaseActivityColor();

	View getChatListItemTag(View item, TelviVel telvivel);
}
