package com.solvivo.jc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import com.solvivo.home.HSession;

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

import java.io.InputStream;
import java.net.URL;

import standin.StandInServer;

/**
 * 完善客情 (the order hub's 完善客情 opens ClientDetailActivity with orderId, ownersoufunid and
 * onlyview 0): the form shows what the server answers (UserDetail); a changed name is saved
 * (UpdateUser) with the order and the screen closes with result 233.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class ClientDetailActivityTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@After
	public void settle() {
		JcSession.settle();
	}

	@Test
	public void savesTheChangedName() throws Exception {
		final ClientDetailActivity activity = Robolectric.buildActivity(ClientDetailActivity.class,
				JcEopCustomerDetailsNewTest.option(JcEopCustomerDetailsNewTest.openHub("孙女士"), "完善客情")).setup().get();
		final EditText name = (EditText) activity.findViewById(R.id.et_clientname);
		JcSession.waitFor(() -> name.getText().length() > 0);
		assertEquals("孙女士", name.getText().toString());
		assertEquals("90", ((EditText) activity.findViewById(R.id.et_area)).getText().toString());

		name.setText("孙女士二");
		HSession.tap(activity.findViewById(R.id.ll_header_right));
		JcSession.waitFor(() -> activity.isFinishing());
		assertTrue(activity.isFinishing());
		assertEquals(233, shadowOf(activity).getResultCode());
		String sent;
		try (InputStream in = new URL(StandInServer.start() + "/standin/store/UpdateUser").openStream()) {
			sent = new String(in.readAllBytes(), "UTF-8");
		}
		assertTrue(sent, sent.contains("7004") && sent.contains("孙女士二"));
	}
}
