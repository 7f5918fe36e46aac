package com.solvivo.home.manager;

import android.content.Context;

import java.util.Observable;

/**
 * Broadcasts app events (such as a new UserInfo) to the observers the Application registers.
 */
public class EventBroadcaster extends Observable {
	private final Context context;

	public EventBroadcaster(Context context) {
		this.context = context;
	}
}
