package com.solvivo.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.solvivo.home.AgentApp;
import com.solvivo.home.HSession;
import com.solvivo.home.R;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import standin.StandInServer;

/**
 * The foreman's profile, as 我的 (PersonFragment) opens it on a tap on his picture: the server's profile (GetGongZhangInfo) fills
 * the form (the start year out of the work date, team size, abilities, works); a team of 0 is
 * refused without a request; a valid change is saved (SetGongZhangInfo, the year sent as a date)
 * and the screen closes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class ChangeDetailActivityTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@After
	public void settle() {
		HSession.settle();
	}

	@Test
	public void loadsAndSavesTheForemansProfile() throws Exception {
		String base = StandInServer.start();
		// the foreman h_gongzhang (4S identity 4) taps his picture on 我的
		MainActivity main = HSession.mine("h_gongzhang", "h_pass864");
		HSession.tap(main.findViewById(R.id.ci__headportrait));
		ChangeDetailActivity activity = Robolectric.buildActivity(ChangeDetailActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		TextView name = (TextView) activity.findViewById(R.id.et_improve_designername_change);
		long deadline = System.currentTimeMillis() + 10000;
		while (name.getText().length() == 0 && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("测试工长", name.getText().toString());
		assertEquals("河北", text(activity, R.id.tv_improve_city_home_change));
		assertEquals("2012", text(activity, R.id.et_work_year_change));
		EditText team = (EditText) activity.findViewById(R.id.et_team_change);
		assertEquals("水电木瓦油全包", text(activity, R.id.et_work_ability_change));

		team.setText("0");
		activity.findViewById(R.id.tv_ll_regist_commit_change).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("请输入施工团队人数", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());

		team.setText("15");
		activity.findViewById(R.id.tv_ll_regist_commit_change).performClick();
		deadline = System.currentTimeMillis() + 10000;
		while (!activity.isFinishing() && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(activity.isFinishing());
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		String saved = read(base + "/standin/store/hGongZhang");
		assertTrue(saved, saved.contains("\"teamnum\":\"15\"") && saved.contains("\"workyear\":\"2012-01-01\""));
	}

	@Test
	public void backAfterAnEditAsksBeforeLeaving() throws Exception {
		MainActivity main = HSession.mine("h_gongzhang", "h_pass864");
		HSession.tap(main.findViewById(R.id.ci__headportrait));
		ChangeDetailActivity activity = Robolectric.buildActivity(ChangeDetailActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		HSession.waitFor(() -> "2012".equals(text(activity, R.id.et_work_year_change)));
		((EditText) activity.findViewById(R.id.et_team_change)).setText("16");
		// The back key on a changed form asks whether to leave, and the screen stays until answered.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(activity.isFinishing());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	private static String text(ChangeDetailActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String read(String url) throws Exception {
		try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, "UTF-8")) {
			return s.useDelimiter("\\A").hasNext() ? s.next() : "";
		}
	}
}
