package com.solvivo.telvivel.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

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

/** The notices sent: the chat interface's getNotification answer is listed. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class ChatNotificationListActivityTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@Test
	public void listsTheNoticesTheServerSent() throws Exception {
		UserInfo info = new UserInfo();
		info.soufunid = "10001";
		info.username = "h_test";
		AgentApp.getInstance().setUserInfo(info);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatNotificationListActivity.class);
		intent.putExtra("userkey", "h:h_test_notice_tongzhi");
		ChatNotificationListActivity activity = Robolectric.buildActivity(ChatNotificationListActivity.class, intent)
				.setup().get();
		ListView list = (ListView) activity.findViewById(R.id.noti_lv);
		long deadline = System.currentTimeMillis() + 10000;
		// The XListView adds its header and footer rows around the notices.
		while (notices(list) == 0 && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(1, notices(list));
	}

	private static int notices(ListView list) {
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}
}
