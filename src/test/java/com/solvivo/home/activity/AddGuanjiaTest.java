package com.solvivo.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.solvivo.home.AgentApp;
import com.solvivo.home.R;
import com.solvivo.home.entity.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import standin.StandInServer;

/**
 * The steward's own info, as PersonFragment opens it for editing (isEdit 1): once the window has
 * focus the server's info (AdminUserInfo) fills the name, city and introduction; a changed name
 * is sent (UpdateAdminUserInfo with the steward's id and work start date) and, once taken, becomes
 * the logged-in user's name and the form closes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class AddGuanjiaTest {

	@Test
	public void editsTheStewardsInfo() throws Exception {
		String base = StandInServer.start();
		AgentApp app = (AgentApp) RuntimeEnvironment.getApplication();
		app.getLoginManager().login("h_test", "h_pass123", true, "h:h_test");
		UserInfo info = new UserInfo();
		info.soufunid = "10001";
		info.soufunname = "h_test";
		info.soufunmobile = "13800000001";
		info.cityname = "北京";
		info.ebs_type = "0";
		info.rolename = "管家";
		info.logo = base + "/files/0/logo.jpg";
		app.setUserInfo(info);

		Intent intent = new Intent(app, AddGuanjia.class);
		intent.putExtra("phoneNumber", info.soufunmobile);
		intent.putExtra("soufunname", info.soufunname);
		intent.putExtra("soufunid", info.soufunid);
		intent.putExtra("isEdit", 1);
		ActivityController<AddGuanjia> controller = Robolectric.buildActivity(AddGuanjia.class, intent).setup();
		controller.windowFocusChanged(true);
		AddGuanjia activity = controller.get();
		EditText name = (EditText) activity.findViewById(R.id.et_improve_gjnername);
		long deadline = System.currentTimeMillis() + 10000;
		while (name.getText().length() == 0 && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("测试管家", name.getText().toString());
		assertEquals("北京", ((TextView) activity.findViewById(R.id.tv_improve_city)).getText().toString());
		assertEquals("十年装修管家经验",
				((EditText) activity.findViewById(R.id.et_stedward_introduce)).getText().toString());

		name.setText("王管家");
		activity.findViewById(R.id.ll_gz_regist_commit).performClick();
		deadline = System.currentTimeMillis() + 10000;
		while (!activity.isFinishing() && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(activity.isFinishing());
		assertEquals("王管家", app.getUserInfo().realname);
		String sent = read(base + "/standin/store/hAdminUpdates");
		assertTrue(sent, sent.contains("王管家") && sent.contains("\"cursoufunid\":\"10001\"")
				&& sent.contains("\"Industrydate\":\"2012-03-01\""));
	}

	private static String read(String url) throws Exception {
		try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, "UTF-8")) {
			return s.useDelimiter("\\A").hasNext() ? s.next() : "";
		}
	}
}
