package com.solvivo.home.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.solvivo.home.utils.CryptoUtils;

/**
 * The signed-in account of H: kept in the "login" preferences (password DES-encrypted), read by
 * the splash to decide whether the user is logged in, and by the chat connection for its
 * credentials.
 */
public class LoginManager {
	/** Screen width measured by the splash, 640 when unknown. */
	public static int screenWidth;

	private static final String PREFS = "login";
	private final SharedPreferences prefs;

	public LoginManager(Context context) {
		prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/**
	 * Records a successful login: the account, its password when remember is set, and the name the
	 * chat service logs in with.
	 */
	public void login(String userName, String password, boolean remember, String chatName) {
		String stored = "";
		if (remember && password != null) {
			try {
				stored = CryptoUtils.encrypt(password);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		prefs.edit().putString("username", userName).putString("password", stored)
				.putString("chatname", chatName).putBoolean("loggedin", true).commit();
	}

	/**
	 * Sets the account's login state: the account name, its password (null clears the saved one)
	 * and whether it is logged in (false when the chat server signed it out).
	 */
	public void setLoginState(String userName, String password, boolean loggedIn) {
		String stored = "";
		if (password != null) {
			try {
				stored = CryptoUtils.encrypt(password);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		prefs.edit().putString("username", userName).putString("password", stored)
				.putBoolean("loggedin", loggedIn).commit();
	}

	public boolean isLoggedIn() {
		return prefs.getBoolean("loggedin", false);
	}

	/** {user name, password}; null entries when nothing is saved. */
	public String[] getAccountInfo() {
		return new String[] { prefs.getString("username", null), password() };
	}

	/** {login name, chat name}: the ids the server's requests are sent under. */
	public String[] getCredentials() {
		return new String[] { prefs.getString("username", null), prefs.getString("chatname", null) };
	}

	/** Message alert period (MsgBoxSettingActivity.MODE_ALL_DAY / MODE_SOME_DAY). */
	public void setMsgMode(int mode) {
		prefs.edit().putInt("msg_mode", mode).commit();
	}

	public int getMsgMode() {
		return prefs.getInt("msg_mode", 0);
	}

	public void setMsgOn(boolean on) {
		prefs.edit().putBoolean("msg_on", on).commit();
	}

	/** Whether message alerts are on. */
	public boolean isMsgOn() {
		return prefs.getBoolean("msg_on", true);
	}

	public void setAutoReplyOn(boolean on) {
		prefs.edit().putBoolean("auto_reply_on", on).commit();
	}

	public void setReplyContent(String text) {
		prefs.edit().putString("auto_reply_text", text).commit();
	}

	/** Whether the chat auto reply is on, and its text. */
	public boolean isAutoReplyOn() {
		return prefs.getBoolean("auto_reply_on", false);
	}

	public String getReplyContent() {
		return prefs.getString("auto_reply_text", "");
	}

	private String password() {
		String stored = prefs.getString("password", null);
		if (stored == null || stored.length() == 0) {
			return stored;
		}
		try {
			return CryptoUtils.decrypt(stored, CryptoUtils.KEY, "YOUR_IV_");
		} catch (Exception e) {
			return null;
		}
	}
}
