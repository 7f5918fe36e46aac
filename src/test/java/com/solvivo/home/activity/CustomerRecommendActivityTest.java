package com.solvivo.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.home.AgentApp;
import com.solvivo.home.HSession;
import com.solvivo.home.R;
import com.solvivo.jc.JcSession;
import com.solvivo.jc.entity.Demands;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/**
 * Recommended prospects (PushCaseNew): each prospect's wishes (style, rooms, area, budget in
 * 万, decoration) and estate; one already sent to today cannot be sent again, another opens
 * the case picker with the prospect.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class CustomerRecommendActivityTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@Test
	public void listsTheProspectsAndOpensTheCasePicker() throws Exception {
		AgentApp app = (AgentApp) RuntimeEnvironment.getApplication();
		HSession.login();
		// no code opens H's prospect list (J's home icon and lead screen open J's own): opened by Intent
		CustomerRecommendActivity activity = Robolectric.buildActivity(CustomerRecommendActivity.class,
				new Intent(app, CustomerRecommendActivity.class)).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.lv_customer_recommend);
		long deadline = System.currentTimeMillis() + 10000;
		while ((list.getAdapter() == null || list.getAdapter().getCount() < 2)
				&& System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(2, list.getAdapter().getCount());
		View first = list.getAdapter().getView(0, null, new FrameLayout(activity));
		assertEquals("潜客7701", text(first, R.id.customer_recommend_item_title));
		String wishes = text(first, R.id.customer_recommend_item_type1);
		assertTrue(wishes, wishes.contains("现代简约") && wishes.contains("37.9万/全包"));
		assertEquals("推荐测试苑", text(first, R.id.customer_recommend_item_type2));
		assertEquals("1/2", text(first, R.id.customer_recommend_item_page));

		View sent = list.getAdapter().getView(1, null, new FrameLayout(activity));
		assertFalse(sent.findViewById(R.id.customer_recommend_item_button).isEnabled());

		HSession.tap(JcSession.row(list, R.id.customer_recommend_item_title, "潜客7701").findViewById(R.id.customer_recommend_item_button));
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(TuiJianHouseActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("7701", ((Demands) next.getSerializableExtra("house")).customid);
		assertEquals("1", next.getStringExtra("position"));
	}

	/** A prospect not yet sent, shown in the recycled row of a sent one, can be sent. */
	@Test
	public void aProspectInTheRecycledRowOfASentOneCanBeSent() throws Exception {
		AgentApp app = (AgentApp) RuntimeEnvironment.getApplication();
		HSession.login();
		CustomerRecommendActivity activity = Robolectric.buildActivity(CustomerRecommendActivity.class,
				new Intent(app, CustomerRecommendActivity.class)).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.lv_customer_recommend);
		HSession.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		View sent = list.getAdapter().getView(1, null, new FrameLayout(activity));
		View reused = list.getAdapter().getView(0, sent, new FrameLayout(activity));
		assertEquals("潜客7701", text(reused, R.id.customer_recommend_item_title));
		assertTrue(reused.findViewById(R.id.customer_recommend_item_button).isEnabled());
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
