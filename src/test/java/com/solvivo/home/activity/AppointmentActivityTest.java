package com.solvivo.home.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.home.AgentApp;
import com.solvivo.home.HSession;
import com.solvivo.home.R;
import com.solvivo.jc.JcSession;
import com.solvivo.telvivel.activity.ChatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/**
 * The steward's appointments (ReservationListForDealer): only the logged-in steward's, each with
 * the customer's name, phone and city; chatting with one opens the chat with the customer's
 * account (source 1: "l:") and the steward's.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class AppointmentActivityTest {

	@Test
	public void listsTheAppointmentsAndOpensTheChat() throws Exception {
		StandInServer.start();
		HSession.login();
		AgentApp app = (AgentApp) RuntimeEnvironment.getApplication();

		// Opened by Intent after the login: nothing in the program starts AppointmentActivity.
		AppointmentActivity activity = Robolectric.buildActivity(AppointmentActivity.class,
				new Intent(app, AppointmentActivity.class)).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.xlv_appointment);
		long deadline = System.currentTimeMillis() + 10000;
		while (list.getAdapter().getCount() < 3 && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Header row, the steward's one appointment (not J's dealer's), footer row.
		assertEquals(3, list.getAdapter().getCount());
		View row = list.getAdapter().getView(1, null, new FrameLayout(activity));
		assertEquals("蒋女士", text(row, R.id.tv_name));
		assertEquals("13944448601", text(row, R.id.tv_tel));
		assertEquals("上海", text(row, R.id.tv_city));

		HSession.tap(JcSession.row(list, R.id.tv_name, "蒋女士").findViewById(R.id.rbtn_chat));
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("l:jiang", next.getStringExtra("form"));
		assertEquals("h:h_test", next.getStringExtra("sendtowhere"));
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
