package com.solvivo.jc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;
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
import java.nio.charset.StandardCharsets;

import standin.StandInServer;

/**
 * J's 问题反馈 form (opened with the chosen type as "name"): the description is posted as
 * SubmitFeedback with J's code of the type (产品建议, the third type, is 8), and the form closes on
 * the server's success.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class JcIssueCommitTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@After
	public void settle() {
		JcSession.settle();
	}

	@Test
	public void theFormPostsTheFeedbackWithItsTypeAndCloses() throws Exception {
		JcSession.login();
		// Opened by Intent after the login: nothing in the program starts IssueCommitActivity.
		Intent intent = new Intent(AgentApp.getInstance(), IssueCommitActivity.class);
		intent.putExtra("name", "产品建议");
		final IssueCommitActivity form = Robolectric.buildActivity(IssueCommitActivity.class, intent).setup().get();
		assertEquals("产品建议", ((TextView) form.findViewById(R.id.tv_issuedescription)).getText().toString());
		((EditText) form.findViewById(R.id.et_issuedetails)).setText("建议订单列表可以按照小区名称筛选，方便查找客户");
		HSession.tap(form.findViewById(R.id.btn_issue_commit));
		JcSession.waitFor(form::isFinishing);

		assertTrue(form.isFinishing());
		assertEquals("提交成功！", ShadowToast.getTextOfLatestToast());
		String stored;
		try (InputStream in = new URL(StandInServer.start() + "/standin/store/hFeedback").openStream()) {
			stored = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		assertTrue(stored, stored.contains("\"content\":\"建议订单列表可以按照小区名称筛选，方便查找客户\",\"feedbackstatusid\":\"1\",\"feedbackstatusname\":\"待处理\",\"questiontypeid\":\"8\""));
	}
}
