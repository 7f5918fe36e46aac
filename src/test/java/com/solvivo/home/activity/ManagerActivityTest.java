package com.solvivo.home.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.solvivo.home.AgentApp;
import com.solvivo.home.HSession;
import com.solvivo.home.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/**
 * 管理 (the manager's home, from CustomerSetActivity): the counts of the user's signed, intended and
 * potential customers as the server holds them (GeneralIndex).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class ManagerActivityTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@Test
	public void showsTheUsersCustomerCounts() {
		HSession.login("h_manager", "h_pass135");
		// Opened by Intent after the login: nothing in the program starts ManagerActivity.
		final ManagerActivity activity = Robolectric.buildActivity(ManagerActivity.class,
				new Intent(AgentApp.getInstance(), ManagerActivity.class)).setup().get();
		final TextView signed = (TextView) activity.findViewById(R.id.tv_qianyue);
		HSession.waitFor(() -> signed.getText().length() > 0);
		assertEquals("2", signed.getText().toString());
		assertEquals("1", ((TextView) activity.findViewById(R.id.tv_yixiang)).getText().toString());
		assertEquals("1", ((TextView) activity.findViewById(R.id.tv_wuxiao)).getText().toString());
	}
}
