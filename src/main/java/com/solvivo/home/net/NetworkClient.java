package com.solvivo.home.net;

/**
 * H's network connection: its listener hears of authentication changes and supplies the login.
 */
public class NetworkClient {

	public interface ConnectionListener {
		/** -1: authentication failed; 0: the account signed in on another device. */
		void onAuthStatusChanged(int stateType);

		/** {login name, user id} the requests are sent under. */
		String[] getLoginCredentials();
	}
}
