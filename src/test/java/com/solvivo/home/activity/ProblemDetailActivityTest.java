package com.solvivo.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.home.AgentApp;
import com.solvivo.home.HSession;
import com.solvivo.home.R;
import com.solvivo.jc.JcSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.StandInServer;

/**
 * The supervisor's problems of a project: a new problem is published with a type chosen on
 * ProblemTypeActivity (SupervisorProblemTypes) and its description (SupervisorLogAdd, problemid
 * 0); a problem's details list its logs (SupervisorProblemLogs), and 更新 posts a new log that
 * the details then show.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class ProblemDetailActivityTest {

	private AgentApp app;
	private String base;

	@Before
	public void login() {
		base = StandInServer.start();
		app = (AgentApp) RuntimeEnvironment.getApplication();
		HSession.login();
	}

	private interface Check {
		boolean done();
	}

	private static void waitFor(Check check) {
		HSession.waitFor(check::done);
	}

	private static void settle() throws Exception {
		for (int i = 0; i < 10; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static int rows(ListView list) {
		ListAdapter adapter = list.getAdapter();
		return adapter == null ? 0 : adapter.getCount();
	}

	@Test
	public void publishesANewProblemWithItsType() throws Exception {
		// Opened by Intent after the login, as ProjectDetailNewActivity's 发布问题 builds it: nothing the program reaches opens that.
		Intent intent = new Intent(app, ReleaseNewProblemActivityNew.class);
		intent.putExtra("problemid", "0");
		intent.putExtra("orderid", "9181");
		intent.putExtra("from", "0");
		final ReleaseNewProblemActivityNew release = Robolectric.buildActivity(ReleaseNewProblemActivityNew.class, intent)
				.setup().get();
		settle();

		// a finger scrolls the form down to its type
		shadowOf(Looper.getMainLooper()).idle();
		HSession.tap(release.findViewById(R.id.ll_state));
		Intent typeIntent = shadowOf(release).getNextStartedActivity();
		assertEquals(ProblemTypeActivity.class.getName(), typeIntent.getComponent().getClassName());
		final ProblemTypeActivity types = Robolectric.buildActivity(ProblemTypeActivity.class, typeIntent).setup().get();
		final ListView typeList = (ListView) types.findViewById(R.id.type_list);
		waitFor(new Check() {
			public boolean done() {
				return rows(typeList) >= 3;
			}
		});
		View row = typeList.getAdapter().getView(1, null, new FrameLayout(types));
		assertEquals("文明施工", ((TextView) row.findViewById(R.id.tv_typename)).getText().toString());
		HSession.tap(JcSession.row(typeList, R.id.tv_typename, "文明施工").findViewById(R.id.rl_layout));
		types.findViewById(R.id.btn_confirm).performClick();
		assertTrue(types.isFinishing());
		assertEquals(1, shadowOf(types).getResultCode());
		shadowOf(release).receiveResult(typeIntent, 1, shadowOf(types).getResultIntent());
		settle();

		((EditText) release.findViewById(R.id.et_explain)).setText("厨房墙面空鼓");
		release.findViewById(R.id.btn_savechange).performClick();
		waitFor(new Check() {
			public boolean done() {
				return release.isFinishing();
			}
		});
		assertTrue("the release screen stayed open", release.isFinishing());
		String problems = get("/standin/store/supervisorproblems");
		assertTrue(problems, problems.matches("(?s).*\"orderid\"\\s*:\\s*\"9181\".*"));
		assertTrue(problems, problems.contains("厨房墙面空鼓"));
	}

	@Test
	public void aNewProblemIsSentWithItsTypesId() throws Exception {
		Intent intent = new Intent(app, ReleaseNewProblemActivityNew.class);
		intent.putExtra("problemid", "0");
		intent.putExtra("orderid", "9182");
		intent.putExtra("from", "0");
		final ReleaseNewProblemActivityNew release = Robolectric.buildActivity(ReleaseNewProblemActivityNew.class, intent)
				.setup().get();
		settle();
		HSession.tap(release.findViewById(R.id.ll_state));
		Intent typeIntent = shadowOf(release).getNextStartedActivity();
		final ProblemTypeActivity types = Robolectric.buildActivity(ProblemTypeActivity.class, typeIntent).setup().get();
		final ListView typeList = (ListView) types.findViewById(R.id.type_list);
		waitFor(new Check() {
			public boolean done() {
				return rows(typeList) >= 3;
			}
		});
		HSession.tap(JcSession.row(typeList, R.id.tv_typename, "文明施工").findViewById(R.id.rl_layout));
		types.findViewById(R.id.btn_confirm).performClick();
		shadowOf(release).receiveResult(typeIntent, 1, shadowOf(types).getResultIntent());
		settle();

		((EditText) release.findViewById(R.id.et_explain)).setText("阳台栏杆松动");
		release.findViewById(R.id.btn_savechange).performClick();
		waitFor(new Check() {
			public boolean done() {
				return release.isFinishing();
			}
		});
		// 文明施工 is type 2 on the server
		Matcher problem = Pattern.compile("\\{[^{}]*\"orderid\"\\s*:\\s*\"9182\"[^{}]*\\}")
				.matcher(get("/standin/store/supervisorproblems"));
		assertTrue("the problem was not sent", problem.find());
		assertTrue(problem.group(), problem.group().matches("(?s).*\"typeid\"\\s*:\\s*\"2\".*"));
	}

	@Test
	public void anUpdateShowsInTheProblemsLogs() throws Exception {
		// Opened by Intent after the login, as ProjectDetailNewActivity's problem row builds it: nothing the program reaches opens that.
		Intent intent = new Intent(app, ProblemDetailActivity.class);
		intent.putExtra("problemid", "501");
		intent.putExtra("orderid", "9101");
		ProblemDetailActivity detail = Robolectric.buildActivity(ProblemDetailActivity.class, intent).setup().get();
		final ListView logs = (ListView) detail.findViewById(R.id.problem_lv);
		waitFor(new Check() {
			public boolean done() {
				return rows(logs) >= 3;
			}
		});
		// Header, the one log, footer.
		assertEquals(3, rows(logs));
		View row = logs.getAdapter().getView(1, null, new FrameLayout(detail));
		assertEquals("卫生间防水层有破损", ((TextView) row.findViewById(R.id.problem_message)).getText().toString());
		assertEquals("15:30:00", ((TextView) row.findViewById(R.id.problem_time)).getText().toString());
		assertEquals("北京朝阳", ((TextView) row.findViewById(R.id.problem_place)).getText().toString());

		HSession.tap(detail.findViewById(R.id.ll_header_right));
		Intent update = shadowOf(detail).getNextStartedActivity();
		assertEquals(ReleaseNewProblemActivityNew.class.getName(), update.getComponent().getClassName());
		assertEquals("1", update.getStringExtra("from"));
		final ReleaseNewProblemActivityNew release = Robolectric.buildActivity(ReleaseNewProblemActivityNew.class, update)
				.setup().get();
		settle();
		((EditText) release.findViewById(R.id.et_explain)).setText("防水已重做，待验收");
		release.findViewById(R.id.btn_savechange).performClick();
		waitFor(new Check() {
			public boolean done() {
				return release.isFinishing();
			}
		});
		assertTrue("the update screen stayed open", release.isFinishing());

		ProblemDetailActivity again = Robolectric.buildActivity(ProblemDetailActivity.class, intent).setup().get();
		final ListView logs2 = (ListView) again.findViewById(R.id.problem_lv);
		waitFor(new Check() {
			public boolean done() {
				return rows(logs2) >= 4;
			}
		});
		assertEquals(4, rows(logs2));
		View newest = logs2.getAdapter().getView(1, null, new FrameLayout(again));
		assertEquals("防水已重做，待验收", ((TextView) newest.findViewById(R.id.problem_message)).getText().toString());
	}

	private String get(String path) throws Exception {
		try (InputStream in = new URL(base + path).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
