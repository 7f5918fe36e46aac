package com.solvivo.home.manager;

import android.os.Handler;

/**
 * Store of the user's records; results go back to the Application through its handler.
 */
public class UserInfoStore {
	private final Handler handler;

	public UserInfoStore(Handler handler) {
		this.handler = handler;
	}
}
