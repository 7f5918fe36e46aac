package com.solvivo.jc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;

import standin.StandInServer;

/**
 * J's rejection of a cancellation request (驳回理由, from SignAndAbolishDetailsActivity with pageFrom 2,
 * orderid and abolishid): a reason is required; the rejection is posted (AbolishCheck, CheckType 0)
 * and the review list opens again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class JcEditRejectReasonTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@After
	public void settle() {
		JcSession.settle();
	}

	@Test
	public void aRejectionWithItsReasonIsPosted() throws Exception {
		JcSession.login();
		Intent intent = new Intent(AgentApp.getInstance(), EditRejectReasonActivity.class);
		intent.putExtra("pageFrom", 2);
		intent.putExtra("orderid", "7011");
		intent.putExtra("abolishid", "6311");
		final EditRejectReasonActivity activity = Robolectric.buildActivity(EditRejectReasonActivity.class, intent)
				.setup().get();
		HSession.tap(activity.findViewById(R.id.btn_commit));
		assertEquals("请填写驳回理由", ShadowToast.getTextOfLatestToast());

		((EditText) activity.findViewById(R.id.et_rejectreason)).setText("保单仍在有效期内");
		activity.findViewById(R.id.btn_commit).performClick();
		JcSession.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent back = shadowOf(activity).getNextStartedActivity();
		assertEquals(AbolishListActivity.class.getName(), back.getComponent().getClassName());
		assertEquals("提交成功！", ShadowToast.getTextOfLatestToast());
		String row = record("6311");
		assertTrue(row, row.contains("已驳回") && row.contains("保单仍在有效期内"));
	}

	/** The cancellation request as the stand-in server keeps it. */
	private static String record(String abolishId) throws Exception {
		String all;
		try (InputStream in = new URL(StandInServer.start() + "/standin/store/AbolishsList").openStream()) {
			all = new String(in.readAllBytes(), "UTF-8");
		}
		int at = all.indexOf("\"" + abolishId + "\"");
		int start = all.lastIndexOf('{', at);
		return all.substring(start, all.indexOf('}', at) + 1);
	}
}
