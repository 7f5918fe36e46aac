/*
 * Holds the app object and overrides notifyObservers to call setChanged first, so each call
 * reaches registered observers.
 */
package com.solvivo.home.manager;

import com.solvivo.home.AgentApp;

import java.util.Observable;

public class UserInfoDataManager extends Observable {
	private AgentApp mApp;

	public UserInfoDataManager(AgentApp app) {
		mApp = app;
	}

	@Override
	public void notifyObservers(Object data) {
		setChanged();
		super.notifyObservers(data);
	}

	public void updateData() {
		
	}
}
