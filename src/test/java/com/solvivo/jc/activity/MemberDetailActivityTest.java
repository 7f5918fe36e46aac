package com.solvivo.jc.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.jc.AgentApp;
import com.solvivo.jc.JcSession;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/**
 * J's 成员详情 (TeamManagementActivity's member photo opens it with GroupCode and WorkerCode):
 * the worker's record (WorkerDetail) is shown.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class MemberDetailActivityTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@After
	public void settle() {
		JcSession.settle();
	}

	@Test
	public void showsTheChosenWorker() {
		JcSession.login();
		// Opened by Intent after the login: only TeamManagementActivity starts MemberDetailActivity, and nothing the program reaches opens it.
		Intent intent = new Intent(AgentApp.getInstance(), MemberDetailActivity.class);
		intent.putExtra("GroupCode", "G01");
		intent.putExtra("WorkerCode", "W1002");
		MemberDetailActivity activity = Robolectric.buildActivity(MemberDetailActivity.class, intent).setup().get();
		final TextView phone = (TextView) activity.findViewById(R.id.tv_phone);
		JcSession.waitFor(() -> phone.getText().length() > 0);
		assertEquals("13700000002", phone.getText().toString());
		assertEquals("李秀英", ((TextView) activity.findViewById(R.id.tv_name)).getText().toString());
		assertEquals("女", ((TextView) activity.findViewById(R.id.tv_sex)).getText().toString());
		assertEquals("编号：W1002", ((TextView) activity.findViewById(R.id.tv_num)).getText().toString());
	}
}
