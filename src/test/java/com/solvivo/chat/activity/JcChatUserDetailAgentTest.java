package com.solvivo.chat.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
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
 * J's chat user details (个人资料), opened from the colleagues list for a colleague who is no friend
 * yet: the profile the chat interface answers (IM_UserInfo) is shown and adding is offered.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class JcChatUserDetailAgentTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@After
	public void settle() {
		JcSession.settle();
	}

	@Test
	public void showsTheProfileOfAColleagueAndOffersToAddHim() {
		JcSession.login();
		Intent intent = new Intent(AgentApp.getInstance(), ChatUserDetailAgentActivity.class);
		intent.putExtra("fromActivity", "TongshiListActivity");
		intent.putExtra("agentName", "h:jts_zhou");
		ChatUserDetailAgentActivity activity = Robolectric.buildActivity(ChatUserDetailAgentActivity.class, intent)
				.setup().get();
		final TextView org = (TextView) activity.findViewById(R.id.tv_gsbm);
		JcSession.waitFor(() -> "工程部".equals(org.getText().toString()));
		assertEquals("工程部", org.getText().toString());
		assertEquals("周工长", ((TextView) activity.findViewById(R.id.chat_user_userdetail_info_friends_tv_username))
				.getText().toString());
		assertEquals("北京", ((TextView) activity.findViewById(R.id.tv_dq)).getText().toString());
		assertEquals("十年水电施工经验", ((TextView) activity.findViewById(R.id.tv_grjj)).getText().toString());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_addFriend).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.btn_call).getVisibility());
	}
}
