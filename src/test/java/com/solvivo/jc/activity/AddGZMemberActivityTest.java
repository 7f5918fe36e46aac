package com.solvivo.jc.activity;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;

import com.solvivo.home.HSession;
import com.solvivo.home.R;
import com.solvivo.jc.AgentApp;
import com.solvivo.jc.JcSession;
import com.solvivo.jc.manager.ToolsDatabaseManager;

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
 * 添加成员 (J's TeamManagementActivity opens AddGZMemberActivity with GroupCode): the work types come
 * from the local membertype table (AllSelectItem); the member's name, mobile and chosen type are
 * sent with the team's code (AddWorker) and the screen closes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class AddGZMemberActivityTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@After
	public void settle() {
		JcSession.settle();
	}

	@Test
	public void sendsTheNewMemberWithTheTeam() throws Exception {
		JcSession.login();
		new ToolsDatabaseManager(AgentApp.getInstance(), null).init();
		JcSession.waitFor(() -> !new ToolsDatabaseManager(AgentApp.getInstance(), "membertype").getItems().isEmpty());
		// Opened by Intent after the login: only MemberDetailActivity and TeamManagementActivity start AddGZMemberActivity, and nothing the program reaches opens them.
		Intent intent = new Intent(AgentApp.getInstance(), AddGZMemberActivity.class);
		intent.putExtra("GroupCode", "G78");
		final AddGZMemberActivity activity = Robolectric.buildActivity(AddGZMemberActivity.class, intent).setup().get();
		GridView types = (GridView) activity.findViewById(R.id.gv_status);
		JcSession.waitFor(() -> types.getChildCount() > 1);
		HSession.tap(types.getChildAt(1).findViewById(R.id.btn_status));
		((EditText) activity.findViewById(R.id.et_name)).setText("钱师傅");
		((EditText) activity.findViewById(R.id.et_phone)).setText("13900000062");
		activity.findViewById(R.id.ll_header_right).performClick();
		JcSession.waitFor(() -> activity.isFinishing());
		assertTrue(activity.isFinishing());
		String sent;
		try (InputStream in = new URL(StandInServer.start() + "/standin/store/AddWorker").openStream()) {
			sent = new String(in.readAllBytes(), "UTF-8");
		}
		assertTrue(sent, sent.contains("13900000062") && sent.contains("\"mg\"") && sent.contains("G78"));
	}
}
