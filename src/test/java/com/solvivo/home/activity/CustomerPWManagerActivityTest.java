package com.solvivo.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.solvivo.home.AgentApp;
import com.solvivo.home.HSession;
import com.solvivo.home.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/**
 * The customer-page password (opened from the customer settings): setting it locks the customer
 * pages; two different entries are refused and nothing is saved.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class CustomerPWManagerActivityTest {

	private CustomerPWManagerActivity open() {
		StandInServer.start();
		HSession.login();
		// Opened by Intent after the login: only CustomerSetActivity starts CustomerPWManagerActivity, and nothing the program reaches opens it.
		Intent intent = new Intent();
		intent.setClass(RuntimeEnvironment.getApplication(), CustomerPWManagerActivity.class);
		return Robolectric.buildActivity(CustomerPWManagerActivity.class, intent).setup().get();
	}

	@Test
	public void setsThePassword() {
		AgentApp app = (AgentApp) RuntimeEnvironment.getApplication();
		CustomerPWManagerActivity activity = open();
		HSession.tap(activity.findViewById(R.id.cb_pw_set));
		((EditText) activity.findViewById(R.id.et_pw_init)).setText("2468");
		((EditText) activity.findViewById(R.id.et_pw_comfirm)).setText("2468");
		activity.findViewById(R.id.bt_pw_set).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("密码设置成功", ShadowToast.getTextOfLatestToast());
		assertTrue(app.getSettingManager().isCustomerValidate());
		assertEquals("2468", app.getSettingManager().getCustomerPassword());
	}

	@Test
	public void differentEntriesAreRefused() {
		AgentApp app = (AgentApp) RuntimeEnvironment.getApplication();
		CustomerPWManagerActivity activity = open();
		HSession.tap(activity.findViewById(R.id.cb_pw_set));
		((EditText) activity.findViewById(R.id.et_pw_init)).setText("2468");
		((EditText) activity.findViewById(R.id.et_pw_comfirm)).setText("1357");
		activity.findViewById(R.id.bt_pw_set).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
		assertFalse(app.getSettingManager().isCustomerValidate());
	}
}
