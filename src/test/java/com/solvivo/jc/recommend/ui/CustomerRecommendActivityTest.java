package com.solvivo.jc.recommend.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import com.solvivo.home.HSession;

import com.solvivo.home.R;
import com.solvivo.jc.AgentApp;
import com.solvivo.jc.JcSession;
import com.solvivo.jc.activity.MainActivity;
import com.solvivo.jc.activity.TuiJianHouseActivity;
import com.solvivo.jc.entity.Demands;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/**
 * 潜客推荐 (LeadManagementActivity's 潜客推荐 button): the prospects the server recommends to the
 * user (PushCaseNew) are listed with their wishes and estate; a prospect's send button opens the
 * case picker (TuiJianHouseActivity) with that prospect.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class CustomerRecommendActivityTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@After
	public void settle() {
		JcSession.settle();
	}

	@Test
	public void listsTheProspectsAndOpensTheCasePicker() {
		// j_demo (店长) taps 潜客管理 (window 145, right pc_management), then its 潜客推荐
		MainActivity main = Robolectric.buildActivity(MainActivity.class, JcSession.login()).setup().get();
		LeadManagementActivity leads = Robolectric.buildActivity(LeadManagementActivity.class,
				JcSession.tapIcon(main, 145)).setup().get();
		HSession.tap(leads.findViewById(R.id.btn_qktj));
		Intent intent = shadowOf(leads).getNextStartedActivity();
		CustomerRecommendActivity activity = Robolectric.buildActivity(CustomerRecommendActivity.class, intent).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.lv_customer_recommend);
		JcSession.waitFor(() -> JcSession.count(list) > 0);
		assertEquals(1, JcSession.count(list));
		View row = JcSession.rows(list).getView(0, null, new FrameLayout(activity));
		assertEquals("潜客7711", ((TextView) row.findViewById(R.id.customer_recommend_item_title)).getText().toString());
		assertEquals("田园  三室一厅  110平   18万/半包",
				((TextView) row.findViewById(R.id.customer_recommend_item_type1)).getText().toString());
		assertEquals("天通苑", ((TextView) row.findViewById(R.id.customer_recommend_item_type2)).getText().toString());

		row.findViewById(R.id.customer_recommend_item_button).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(TuiJianHouseActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("7711", ((Demands) next.getSerializableExtra("house")).customid);
		assertEquals("1", next.getStringExtra("position"));
	}
}
