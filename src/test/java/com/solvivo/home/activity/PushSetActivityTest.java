package com.solvivo.home.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.solvivo.home.AgentApp;
import com.solvivo.home.HSession;
import com.solvivo.home.R;
import com.solvivo.jc.activity.PushSetTimeActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/**
 * H's 发布提醒设置 (PushSetActivity): the time row opens 选择推送时间, and the chosen time goes to the chat
 * server (HttpupdatetimeByAndroid); once the server answers ok the screen shows and keeps it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class PushSetActivityTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@After
	public void settle() {
		HSession.settle();
	}

	@Test
	public void theChosenPushTimeIsSentAndShown() {
		HSession.login();
		// Opened by Intent after the login: nothing in the program starts PushSetActivity.
		PushSetActivity activity = Robolectric.buildActivity(PushSetActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), PushSetActivity.class)).setup().get();
		HSession.tap(activity.findViewById(R.id.rl_top));
		Intent choose = shadowOf(activity).getNextStartedActivity();
		assertEquals(PushSetTimeActivity.class.getName(), choose.getComponent().getClassName());
		shadowOf(activity).receiveResult(choose, 100, new Intent().putExtra(PushSetActivity.PUSH_TIME, "8:00-22:00"));
		final TextView time = (TextView) activity.findViewById(R.id.tv_time);
		HSession.waitFor(() -> "8:00-22:00".equals(time.getText().toString()));
		assertEquals("8:00-22:00", time.getText().toString());
		assertEquals("8:00-22:00", activity.getSharedPreferences(PushSetActivity.PUSH_TIME, 0)
				.getString(PushSetActivity.TIME, null));
	}
}
