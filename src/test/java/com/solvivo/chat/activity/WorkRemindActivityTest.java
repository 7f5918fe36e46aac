package com.solvivo.chat.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.solvivo.home.HSession;
import com.solvivo.home.R;
import com.solvivo.jc.AgentApp;
import com.solvivo.jc.JcSession;
import com.solvivo.jc.activity.FollowWorkNodeActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

import standin.StandInServer;

/**
 * J's work reminders (工作提醒, opened from the chat list's zxb_workAlert row): the pending reminders
 * the server answers (MsgSequeueList) are listed, and a 跟进 row (WarnType 1) opens its details with
 * its sourceid, a node row (WarnType 2) its follow-up node with its own.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class WorkRemindActivityTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@After
	public void settle() {
		JcSession.settle();
	}

	@Test
	public void listsThePendingRemindersAndOpensARowsDetails() {
		// not j_demo, whose 完成 of 9201 (JcWorkRemindDetailsTest) moves it to his 已处理
		JcSession.login("j_company", "jpass789");
		// as CommandZTiXing.jumpChatListActivityItem opens it: no extras
		Intent intent = new Intent(AgentApp.getInstance(), WorkRemindActivity.class);
		WorkRemindActivity activity = Robolectric.buildActivity(WorkRemindActivity.class, intent).setup().get();
		// the list is asked for one second after the screen shows
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		final ListView list = (ListView) activity.findViewById(R.id.xList);
		JcSession.waitFor(() -> JcSession.count(list) >= 2);
		assertEquals(2, JcSession.count(list));

		// a finger on the 跟进 row (WarnType 1) opens its details
		HSession.tap(JcSession.row(list, R.id.tv_gongdi_name, "望京花园3-1201"));
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(WorkRemindDetailsActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("9201", detail.getStringExtra("sourceid"));
		// the 跟进 node row (WarnType 2) opens its node with its reminder
		HSession.tap(JcSession.row(list, R.id.tv_gongdi_name, "远洋山水5-602"));
		Intent node = shadowOf(activity).getNextStartedActivity();
		assertEquals(FollowWorkNodeActivity.class.getName(), node.getComponent().getClassName());
		assertEquals("9202", node.getStringExtra("sourceid"));
	}
}
