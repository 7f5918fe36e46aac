package com.solvivo.jc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.solvivo.home.HSession;
import com.solvivo.home.R;
import com.solvivo.jc.AgentApp;
import com.solvivo.jc.JcSession;

import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/**
 * J's 添加跟进 (the order hub's 添加跟进 opens it with orderId): the follow stages come
 * from FollowStateList, and the stage picked with the text typed is posted for the order
 * (AddOrderFollow).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the date picker's wheels measure their text: 0 px in the legacy graphics
public class AddFollowUpActivityTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@After
	public void settle() {
		JcSession.settle();
	}

	/** The 客户 tab's 孙女士 (order 7004, whose follow-ups no other test reads), then the hub's 添加跟进. */
	private static AddFollowUpActivity open() {
		return Robolectric.buildActivity(AddFollowUpActivity.class,
				JcEopCustomerDetailsNewTest.option(JcEopCustomerDetailsNewTest.openHub("孙女士"), "添加跟进")).setup().get();
	}

	@Test
	public void postsTheFollowUpForTheOrder() throws Exception {
		final AddFollowUpActivity activity = open();
		final GridView stages = (GridView) activity.findViewById(R.id.addfollow_gv);
		JcSession.waitFor(() -> stages.getAdapter().getCount() > 0);
		assertEquals(3, stages.getAdapter().getCount());
		stages.performItemClick(null, 1, 1);
		((EditText) activity.findViewById(R.id.addfollow_edit)).setText("业主约了周六量房");
		HSession.tap(activity.findViewById(R.id.addfollow_sure));
		JcSession.waitFor(() -> activity.isFinishing());
		assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()), activity.isFinishing());
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		String kept;
		try (InputStream in = new URL(StandInServer.start() + "/standin/store/order_follow").openStream()) {
			kept = new String(in.readAllBytes(), "UTF-8");
		}
		assertTrue(kept, kept.contains("7004") && kept.contains("业主约了周六量房") && kept.contains("\"2\""));
	}

	@Test
	public void takesALaterMeasuringTimeAndRefusesAReminderAfterIt() {
		AddFollowUpActivity activity = open();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String measure = format.format(new Date(System.currentTimeMillis() + 2 * 86400000L));
		HSession.tap(scrolledTo(activity.findViewById(R.id.rl_time_measure)));
		pick(activity, measure);
		assertEquals(measure, ((TextView) activity.findViewById(R.id.tv_time_measure)).getText().toString());

		HSession.tap(scrolledTo(activity.findViewById(R.id.rl_time_remind)));
		pick(activity, format.format(new Date(System.currentTimeMillis() + 3 * 86400000L)));
		assertEquals("提醒时间不能大于或等于量房时间", ShadowToast.getTextOfLatestToast());
		assertEquals("", ((TextView) activity.findViewById(R.id.tv_time_remind)).getText().toString());
	}

	/** The form's row, once laid out, scrolled into the window as a finger scrolls the form to it. */
	private static View scrolledTo(View row) {
		JcSession.waitFor(() -> row.getHeight() > 0);
		row.requestRectangleOnScreen(new Rect(0, 0, row.getWidth(), row.getHeight()), true);
		return row;
	}

	/** Turns the open date picker to the time (its shown selection) and confirms it. */
	private static void pick(AddFollowUpActivity activity, String time) {
		View picker = shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView();
		((TextView) picker.findViewById(R.id.tv_showselect)).setText(time);
		HSession.tap(picker.findViewById(R.id.tv_confirm));
	}
}
