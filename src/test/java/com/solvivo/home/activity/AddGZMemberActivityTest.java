package com.solvivo.home.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.solvivo.home.AgentApp;
import com.solvivo.home.HSession;
import com.solvivo.home.R;
import com.solvivo.home.db.ItemInfo;
import com.solvivo.home.manager.ToolsDatabaseManager;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/**
 * Adding a member to a team, opened from TeamManagementActivity with the team's code: a wrong
 * mobile number is refused; a valid form with a work type picked from the saved types is sent
 * (AddWorker) with the team's code and the screen closes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class AddGZMemberActivityTest {

	private static String base;

	@BeforeClass
	public static void startServer() {
		base = StandInServer.start();
	}

	@Test
	public void sendsAValidMemberOnly() throws Exception {
		AgentApp app = (AgentApp) RuntimeEnvironment.getApplication();
		HSession.login();
		List<ItemInfo> types = new ArrayList<ItemInfo>();
		ItemInfo water = new ItemInfo();
		water.id = "1";
		water.name = "水电工";
		water.code = "sdg";
		types.add(water);
		new ToolsDatabaseManager(app, "membertype").InsertToolsTable(types, "membertype");

		// Opened by Intent after the login: only MemberDetailActivity and TeamManagementActivity start AddGZMemberActivity, and nothing the program reaches opens them.
		Intent intent = new Intent(app, AddGZMemberActivity.class);
		intent.putExtra("GroupCode", "G77");
		final AddGZMemberActivity activity = Robolectric.buildActivity(AddGZMemberActivity.class, intent).setup().get();
		GridView grid = (GridView) activity.findViewById(R.id.gv_status);
		HSession.waitFor(() -> grid.getChildCount() > 0); // the types laid out
		HSession.tap(grid.getChildAt(0).findViewById(R.id.btn_status));
		((EditText) activity.findViewById(R.id.et_name)).setText("赵师傅");
		EditText phone = (EditText) activity.findViewById(R.id.et_phone);
		View save = activity.findViewById(R.id.ll_header_right);

		phone.setText("1234");
		save.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(activity.isFinishing());

		phone.setText("13900000061");
		save.performClick();
		long deadline = System.currentTimeMillis() + 10000;
		while (!activity.isFinishing() && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(activity.isFinishing());
		String sent;
		try (InputStream in = new URL(base + "/standin/store/hWorkers").openStream()) {
			sent = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		}
		assertTrue(sent, sent.contains("13900000061") && sent.contains("sdg") && sent.contains("G77")
				&& !sent.contains("1234\""));
	}
}
