package com.solvivo.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.home.AgentApp;
import com.solvivo.home.HSession;
import com.solvivo.home.R;
import com.solvivo.jc.JcSession;
import com.solvivo.jc.entity.Bid;
import com.solvivo.home.entity.UserInfo;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/**
 * H's main screen for a 4S user: its second tab is the appointments list (AppointmentFragment,
 * ReservationListForDealer) for type 4 and the open bids (BidFragment, AppDealerInfos0209 of the
 * user's city) for types 1/2; each lists what the server sends. A bid is grabbed (应标) with the
 * task's code the server makes up and shows (SendVerifyCode), typed into the dialog; apptask takes
 * that code and opens the sent screen; 工作台, shown again after the bids, shows its empty page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class MainActivityFragmentsTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@After
	public void settle() {
		HSession.settle();
	}

	private ListView openSecondTab(int role, int listId, ActivityController<MainActivity>[] out) throws Exception {
		AgentApp app = (AgentApp) RuntimeEnvironment.getApplication();
		app.getLoginManager().login("h_test", "h_pass123", true, "h:h_test");
		UserInfo info = new UserInfo();
		info.soufunid = "10404";
		info.soufunname = "h_4s";
		info.cityname = "杭州";
		info.knowcurrent = role;
		app.setUserInfo(info);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
				new Intent(app, MainActivity.class)).setup();
		out[0] = controller;
		ViewGroup tabs = (ViewGroup) controller.get().findViewById(R.id.tab);
		HSession.tap(tabs.getChildAt(1));
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) controller.get().findViewById(listId);
		long deadline = System.currentTimeMillis() + 10000;
		while (list.getAdapter().getCount() < 3 && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Header row, the one record of this user, footer row.
		assertEquals(3, list.getAdapter().getCount());
		return list;
	}

	@Test
	@SuppressWarnings("unchecked")
	public void appointmentsTabListsTheServersAppointments() throws Exception {
		ActivityController<MainActivity>[] c = new ActivityController[1];
		ListView list = openSecondTab(4, R.id.xlv_appointment, c);
		View row = list.getAdapter().getView(1, null, new FrameLayout(c[0].get()));
		assertEquals("钱女士", text(row, R.id.tv_name));
		assertEquals("13944449404", text(row, R.id.tv_tel));
		assertEquals("杭州", text(row, R.id.tv_city));
		c[0].pause().stop().destroy();
	}

	@Test
	@SuppressWarnings("unchecked")
	public void bidTabListsTheCitysOpenBids() throws Exception {
		ActivityController<MainActivity>[] c = new ActivityController[1];
		ListView list = openSecondTab(1, R.id.xlv_iwbid, c);
		View row = list.getAdapter().getView(1, null, new FrameLayout(c[0].get()));
		assertEquals("杭州滨江三居室装修招标", text(row, R.id.tv_bid_title));
		assertEquals("3", text(row, R.id.tv_usednum));
		c[0].pause().stop().destroy();
	}

	@Test
	public void bidGrabSendsTheTypedCodeAndOpensTheSentScreen() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)).setup().get();
		((EditText) login.findViewById(R.id.et_username)).setText("h_4s");
		((EditText) login.findViewById(R.id.et_password)).setText("h_pass404");
		HSession.tap(login.findViewById(R.id.btn_login));
		Intent next = null;
		long deadline = System.currentTimeMillis() + 10000;
		while (next == null && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			next = shadowOf(login).getNextStartedActivity();
		}
		assertNotNull("login did not open the main screen", next);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, next).setup();
		MainActivity main = controller.get();
		HSession.tap(((ViewGroup) main.findViewById(R.id.tab)).getChildAt(1));
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) main.findViewById(R.id.xlv_iwbid);
		HSession.waitFor(() -> list.getAdapter().getCount() >= 3);
		HSession.tap(JcSession.row(list, R.id.tv_bid_title, "杭州滨江三居室装修招标").findViewById(R.id.bt_iwbid));
		Dialog code = null;
		deadline = System.currentTimeMillis() + 10000;
		while (code == null && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			code = ShadowDialog.getLatestDialog();
			code = code != null && code.findViewById(R.id.verification_code_edit) != null ? code : null;
		}
		// the task's code, as the dialog shows it (typed in lower case: the dialog upper-cases it)
		String shown = ((TextView) code.findViewById(R.id.verification_code_tv)).getText().toString();
		assertEquals(4, shown.length());
		((EditText) code.findViewById(R.id.verification_code_edit)).setText(shown.toLowerCase());
		HSession.tap(code.findViewById(R.id.verification_code_submit));
		Intent sent = null;
		deadline = System.currentTimeMillis() + 10000;
		while (sent == null && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			sent = shadowOf(main).getNextStartedActivity();
		}
		assertEquals(IWSubActivity.class.getName(), sent.getComponent().getClassName());
		assertEquals("94001", ((Bid) sent.getSerializableExtra("bidWanted")).taskid);
		assertEquals(2, list.getAdapter().getCount());

		// back on 工作台 (the first tab), where he holds no icon: shown again, it shows its empty page (no icons to badge)
		HSession.tap(((ViewGroup) main.findViewById(R.id.tab)).getChildAt(0));
		final View none = main.findViewById(R.id.tv_none);
		HSession.waitFor(() -> none.isShown());
		HSession.settle();
		controller.pause().stop().destroy();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
