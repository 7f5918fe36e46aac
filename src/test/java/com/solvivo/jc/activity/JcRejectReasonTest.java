package com.solvivo.jc.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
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
 * 查看驳回原因 of a rejected cancellation (SignAndAbolishDetailsActivity opens RejectReasonActivity
 * with pageFrom 2, abolishid and orderid): the reason is loaded from the server (AbolishDetail) and
 * shown.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class JcRejectReasonTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@After
	public void settle() {
		JcSession.settle();
	}

	@Test
	public void theServersRejectReasonIsShown() {
		JcSession.login();
		Intent intent = new Intent(AgentApp.getInstance(), RejectReasonActivity.class);
		intent.putExtra("pageFrom", 2);
		intent.putExtra("abolishid", "6321");
		intent.putExtra("orderid", "7021");
		RejectReasonActivity activity = Robolectric.buildActivity(RejectReasonActivity.class, intent).setup().get();
		final TextView reason = (TextView) activity.findViewById(R.id.tv_rejectreason);
		JcSession.waitFor(() -> reason.getText().length() > 0);
		assertEquals("保单已开始履行", reason.getText().toString());
	}
}
