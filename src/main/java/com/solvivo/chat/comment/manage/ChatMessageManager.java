package com.solvivo.chat.comment.manage;

import java.util.Observable;

/**
 * Hands each chat message the service receives (or a send result) to the screens that observe it.
 */
public class ChatMessageManager extends Observable {

	@Override
	public void notifyObservers(Object data) {
		setChanged();
		super.notifyObservers(data);
	}
}
