package com.solvivo.jc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import com.solvivo.home.HSession;

import com.solvivo.home.R;
import com.solvivo.jc.AgentApp;
import com.solvivo.jc.JcSession;
import com.solvivo.jc.entity.Bid;

import java.io.InputStream;
import java.net.URL;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/**
 * J's 我要应标 detail (BidRecordActivity's published row opens it with the bid in "bidWanted"):
 * the owner's number comes prefilled from GetCallAndMsgInfo and 发送 (confirmed) sends the owner
 * an SMS for this bid (TaskSendMsg).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class ConsultDetailActivityTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@After
	public void settle() {
		JcSession.settle();
	}

	@Test
	public void sendsTheOwnerAnSms() throws Exception {
		JcSession.login();
		Bid bid = new Bid();
		bid.taskid = "6112";
		bid.username = "程先生";
		bid.mobile = "13911116112";
		// Opened by Intent after the login: only BidRecordActivity starts ConsultDetailActivity, and nothing the program reaches opens it.
		Intent intent = new Intent(AgentApp.getInstance(), ConsultDetailActivity.class);
		intent.putExtra("bidWanted", bid);
		ConsultDetailActivity activity = Robolectric.buildActivity(ConsultDetailActivity.class, intent)
				.setup().get();
		final EditText phone = (EditText) activity.findViewById(R.id.et_phone);
		JcSession.waitFor(() -> phone.getText().length() > 0);
		assertEquals("13911116112", phone.getText().toString());

		HSession.tap(activity.findViewById(R.id.btn_send));
		Dialog confirm = ShadowDialog.getLatestDialog();
		JcSession.findButton(confirm.getWindow().getDecorView(), "确定").performClick();
		JcSession.waitFor(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
		String sent;
		try (InputStream in = new URL(StandInServer.start() + "/standin/store/hTaskMsgs").openStream()) {
			sent = new String(in.readAllBytes(), "UTF-8");
		}
		assertTrue(sent, sent.contains("6112") && sent.contains("20002"));
	}
}
