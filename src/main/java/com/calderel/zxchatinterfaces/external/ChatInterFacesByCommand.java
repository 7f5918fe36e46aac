package com.calderel.zxchatinterfaces.external;

import com.calderel.telvivel.chatmanager.tools.TelviVel;

/**
 * What the host app says about the message commands.
 */
public interface ChatInterFacesByCommand {

	/** Whether a received chat shows a notification. */
	boolean isShouldShowNotification(TelviVel telviVel);

	/** The host's own extra commands. */
	String[] getChatCommandOther();
}
