package com.solvivo.jc.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.GridView;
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
 * J's 跟进详情 (DocumentaryActivity; nothing in J starts it, the host opens it with DocumentaryID and
 * FollowupID): the follow-up from DocumentaryFollowDetail is shown with its pictures.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class JcDocumentaryTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@After
	public void settle() {
		JcSession.settle();
	}

	@Test
	public void showsTheFollowUp() {
		JcSession.login();
		// Opened by Intent after the login: nothing in the program starts DocumentaryActivity.
		Intent intent = new Intent(AgentApp.getInstance(), DocumentaryActivity.class);
		intent.putExtra("DocumentaryID", 7101);
		intent.putExtra("FollowupID", 7201);
		DocumentaryActivity activity = Robolectric.buildActivity(DocumentaryActivity.class, intent).setup().get();
		final TextView content = (TextView) activity.findViewById(R.id.tv_content);
		JcSession.waitFor(() -> content.getText().length() > 0);
		assertEquals("水电已验收完毕", content.getText().toString());
		assertEquals("孙工长", ((TextView) activity.findViewById(R.id.tv_name)).getText().toString());
		assertEquals("水电验收", ((TextView) activity.findViewById(R.id.tv_node)).getText().toString());
		assertEquals(2, ((GridView) activity.findViewById(R.id.mgv_pic)).getAdapter().getCount());
	}
}
