package com.solvivo.jc.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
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
 * J's 他人页 (DetailsActivity's operator opens it with solvivoName and solvivoId): the person's
 * profile (OthersInfo) heads the list of flowers and eggs others gave (OthersCommentList).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class OthersActivityTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@After
	public void settle() {
		JcSession.settle();
	}

	@Test
	public void showsThePersonAndTheFlowersOthersGave() {
		JcSession.login();
		Intent intent = new Intent(AgentApp.getInstance(), OthersActivity.class);
		intent.putExtra("solvivoName", "gz_wang");
		intent.putExtra("solvivoId", "20002");
		OthersActivity activity = Robolectric.buildActivity(OthersActivity.class, intent).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.xlv_others);
		JcSession.waitFor(() -> JcSession.count(list) > 0);
		assertEquals("王工长", ((TextView) activity.findViewById(R.id.tv_name)).getText().toString());
		assertEquals("25", ((TextView) activity.findViewById(R.id.tv_flower_count)).getText().toString());
		assertEquals(2, JcSession.count(list));
		View row = JcSession.rows(list).getView(0, null, list);
		assertEquals("2026-12-01 10:20", ((TextView) row.findViewById(R.id.tv_flower_time)).getText().toString());
		ListView comments = (ListView) row.findViewById(R.id.lv_comment_contents);
		assertEquals("水电做得很规范", ((TextView) comments.getAdapter().getView(0, null, comments)
				.findViewById(R.id.tv_comment_content)).getText().toString());
	}
}
