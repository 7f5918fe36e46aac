package com.solvivo.home.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.home.AgentApp;
import com.solvivo.home.R;
import com.solvivo.home.HSession;
import com.solvivo.jc.JcSession;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/**
 * 联系人: the designers of the user's city (EbsSignDesigner, XML) are listed, the 工长 tab lists
 * the city's foremen (EbsSignGongzhang), and a row's call button dials that person.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class LinkPersonActivityTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@Test
	public void listsTheCitysDesignersAndForemen() throws Exception {
		AgentApp app = (AgentApp) RuntimeEnvironment.getApplication();
		HSession.login();

		// No screen of the program opens LinkPersonActivity, so the test opens it by Intent.
		LinkPersonActivity activity = Robolectric.buildActivity(LinkPersonActivity.class,
				new Intent(app, LinkPersonActivity.class)).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.link_lv);
		// Header, the city's two designers, footer.
		waitFor(list, 4);
		assertEquals(4, list.getAdapter().getCount());
		View row = list.getAdapter().getView(2, null, new FrameLayout(activity));
		assertEquals("刘设计", ((TextView) row.findViewById(R.id.tv_agentame)).getText().toString());
		assertEquals("设计师", ((TextView) row.findViewById(R.id.tv_agentlei)).getText().toString());
		HSession.tap(JcSession.row(list, R.id.tv_agentame, "刘设计").findViewById(R.id.rbtn_call_link));
		Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13900004002", dial.getData().toString());

		activity.findViewById(R.id.btn_you).performClick();
		long deadline = System.currentTimeMillis() + 10000;
		String name = "";
		while (!name.equals("王工长") && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			if (list.getAdapter().getCount() == 3) {
				name = ((TextView) list.getAdapter().getView(1, null, new FrameLayout(activity))
						.findViewById(R.id.tv_agentame)).getText().toString();
			}
		}
		assertEquals("王工长", name);
		assertEquals(3, list.getAdapter().getCount());
	}

	private static void waitFor(ListView list, int count) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 10000;
		while (list.getAdapter().getCount() < count && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
