package com.solvivo.telvivel.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.solvivo.home.AgentApp;
import com.solvivo.home.R;
import com.solvivo.home.entity.UserInfo;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/**
 * H's chat user details (个人资料), opened from the colleagues list: the profile the chat interface
 * answers (IM_UserInfo) is shown.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class ChatUserDetailAgentActivityTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@Test
	public void showsTheProfileOfAColleague() throws Exception {
		UserInfo info = new UserInfo();
		info.soufunid = "10001";
		info.username = "h_test";
		info.cityname = "北京";
		AgentApp.getInstance().setUserInfo(info);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatUserDetailAgentActivity.class);
		intent.putExtra("fromActivity", "TongshiListActivity");
		intent.putExtra("agentName", "h:jts_zhou");
		ChatUserDetailAgentActivity activity = Robolectric.buildActivity(ChatUserDetailAgentActivity.class, intent)
				.setup().get();
		TextView org = (TextView) activity.findViewById(R.id.tv_gsbm);
		long deadline = System.currentTimeMillis() + 10000;
		while (!"工程部".equals(org.getText().toString()) && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("工程部", org.getText().toString());
		assertEquals("北京", ((TextView) activity.findViewById(R.id.tv_dq)).getText().toString());
		assertEquals("十年水电施工经验", ((TextView) activity.findViewById(R.id.tv_grjj)).getText().toString());
		// let the detail's requests end before the next test
		deadline = System.currentTimeMillis() + 1000;
		while (System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
