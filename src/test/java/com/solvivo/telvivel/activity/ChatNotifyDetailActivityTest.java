package com.solvivo.telvivel.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.home.AgentApp;
import com.solvivo.home.R;
import com.solvivo.home.entity.UserInfo;
import com.solvivo.jc.JcSession;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/**
 * H's notice details: a notice of the sent list (getNotification) opens in its detail, which shows
 * its receivers, subject and text.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class ChatNotifyDetailActivityTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@Test
	public void aSentNoticeOpensInItsDetail() throws Exception {
		UserInfo info = new UserInfo();
		info.soufunid = "10001";
		info.username = "h_test";
		AgentApp.getInstance().setUserInfo(info);
		// opened by Intent: nothing opens H's ChatNotificationListActivity (ChatInit only names it among the chat screens)
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatNotificationListActivity.class);
		intent.putExtra("userkey", "h:h_test_notice_tongzhi");
		ChatNotificationListActivity activity = Robolectric.buildActivity(ChatNotificationListActivity.class, intent)
				.setup().get();
		ListView list = (ListView) activity.findViewById(R.id.noti_lv);
		long deadline = System.currentTimeMillis() + 10000;
		while (JcSession.rows(list).getCount() == 0 && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		View row = JcSession.rows(list).getView(0, null, list);
		row.performClick();
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(ChatNotifyDetailActivity.class.getName(), detail.getComponent().getClassName());

		ChatNotifyDetailActivity shown = Robolectric.buildActivity(ChatNotifyDetailActivity.class, detail).setup().get();
		assertEquals("收件人", ((TextView) shown.findViewById(R.id.tv_r)).getText().toString());
		assertEquals("工程部", ((TextView) shown.findViewById(R.id.tv_notify_sender)).getText().toString());
		assertEquals("例会通知", ((TextView) shown.findViewById(R.id.tv_notify_theme)).getText().toString());
		assertEquals("周五下午三点开工地例会", ((TextView) shown.findViewById(R.id.tv_notify_content)).getText().toString());
	}
}
