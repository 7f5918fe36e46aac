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

	/** Saves the account that the customer records are synchronised with (CUSTOMER_BINDER_INFO). */
	public void saveCustomerBinderInfo(com.solvivo.jc.entity.BinderInfo binderInfo) {
		mContext.getSharedPreferences(CUSTOMER_BINDER_INFO, 0).edit().putString(BINDER_INFO_CITY, binderInfo.city)
				.putInt(BINDER_INFO_ID, binderInfo.agentId).putString(BINDER_INFO_USERNAME, binderInfo.username)
				.putBoolean(BINDER_INFO_SYNCHRONOUS, binderInfo.synchronous).commit();
	}

	/** Forgets the synchronised account. */
	public void clearCustomerBinderInfo() {
		mContext.getSharedPreferences(CUSTOMER_BINDER_INFO, 0).edit().clear().commit();
	}

	/** Whether an account is bound and the customer records are synchronised with it. */
	public boolean isSynchrBinderInfo() {
		SharedPreferences sp = mContext.getSharedPreferences(CUSTOMER_BINDER_INFO, 0);
		return sp.getBoolean(BINDER_INFO_SYNCHRONOUS, false) && sp.getString(BINDER_INFO_USERNAME, "").length() > 0;
	}

	/** The bound account's username; "" when none. */
	public String getBinderInfoUsername() {
		return mContext.getSharedPreferences(CUSTOMER_BINDER_INFO, 0).getString(BINDER_INFO_USERNAME, "");
	}

	/** Turns the synchronisation of the customer records on or off. */
	public void synchronousCustomer(boolean on) {
		mContext.getSharedPreferences(CUSTOMER_BINDER_INFO, 0).edit().putBoolean(BINDER_INFO_SYNCHRONOUS, on).commit();
	}

	/** Whether the customer records are synchronised over Wi-Fi only. */
	public boolean isWifi() {
		return mContext.getSharedPreferences(CUSTOMER_BINDER_INFO, 0).getBoolean(BINDER_INFO_WIFI, false);
	}

	/** Sets whether the customer records are synchronised over Wi-Fi only. */
	public void synchronousWifi(boolean wifiOnly) {
		mContext.getSharedPreferences(CUSTOMER_BINDER_INFO, 0).edit().putBoolean(BINDER_INFO_WIFI, wifiOnly).commit();
	}

	private static final String BINDER_INFO_WIFI = "binder_info_wifi";

	/** Removes the customer-page password (the pages open without asking). */
	public void clearCustomerPassword() {
		mContext.getSharedPreferences(CUSTOMER_PASSWORD, 0).edit().remove(CUSTOMER_PASSWORD).commit();
	}
}
