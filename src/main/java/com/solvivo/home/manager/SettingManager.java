package com.solvivo.home.manager;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * H's settings: the homecloud SettingManager (message box, sound, shake, auto-login) plus the
 * login forms H's screens and ChatService use.
 */
public class SettingManager extends com.pelmetro.homecloud.manager.SettingManager {

	private Context mContext;

	public SettingManager(Context context) {
		super(context);
		this.mContext = context;
	}

	/** Saves the username, password and auto-login flag of the last login. */
	public void saveLoginInfo(String username, String password, boolean autoLogin) {
		saveLoginInfo(username, autoLogin);
		SharedPreferences sp = mContext.getSharedPreferences(LOGIN_INFO, 0);
		sp.edit().putString(LOGIN_PASSWORD, password).commit();
	}

	/** Turns auto-login on or off, keeping the saved account. */
	public void changeAutoLogin(boolean autoLogin) {
		SharedPreferences sp = mContext.getSharedPreferences(LOGIN_INFO, 0);
		sp.edit().putBoolean(LOGIN_AUTOLOGIN, autoLogin).commit();
	}

	/** Saves the password that locks the customer pages (CustomerPWManagerActivity). */
	public void saveCustomerPassword(String password) {
		mContext.getSharedPreferences(CUSTOMER_PASSWORD, 0).edit().putString(CUSTOMER_PASSWORD, password).commit();
	}

	/** The customer-page password; "" when none is set. */
	public String getCustomerPassword() {
		return mContext.getSharedPreferences(CUSTOMER_PASSWORD, 0).getString(CUSTOMER_PASSWORD, "");
	}

	/** Whether the customer pages are locked by a password. */
	public boolean isCustomerValidate() {
		return getCustomerPassword().length() > 0;
	}

	/** Removes the customer-page password (the pages open without asking). */
	public void clearCustomerPassword() {
		mContext.getSharedPreferences(CUSTOMER_PASSWORD, 0).edit().remove(CUSTOMER_PASSWORD).commit();
	}
}
