package com.solvivo.home.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.home.AgentApp;
import com.solvivo.home.R;
import com.solvivo.home.entity.QianYueKeHu;
import com.solvivo.home.entity.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/**
 * A person's data opened from 排名统计's person row (PersonalStatisticsData): name, team, ranks and
 * the person's owners; a potential owner opens QianZaiKeHuDetailActivity, which shows that
 * customer's details and notes (PotentialCustomerDetail).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class PersonDetailsActivityTest {

	private static void idleUntil(java.util.concurrent.Callable<Boolean> done) throws Exception {
		long deadline = System.currentTimeMillis() + 10000;
		while (!done.call() && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void showsThePersonAndOpensAPotentialCustomer() throws Exception {
		StandInServer.start();
		AgentApp app = (AgentApp) RuntimeEnvironment.getApplication();
		app.getLoginManager().login("h_test", "h_pass123", true, "h:h_test");
		UserInfo info = new UserInfo();
		info.soufunid = "10001";
		app.setUserInfo(info);

		// As RankActivity builds it for a person row of its default filters.
		Intent intent = new Intent(app, PersonDetailsActivity.class);
		intent.putExtra("soufunid", "10001");
		intent.putExtra("datetype", "0");
		intent.putExtra("clienttype", "0");
		PersonDetailsActivity person = Robolectric.buildActivity(PersonDetailsActivity.class, intent).setup().get();
		final ListView owners = (ListView) person.findViewById(R.id.cons_pulv);
		// Header, the two owners, footer.
		idleUntil(() -> owners.getAdapter() != null && owners.getAdapter().getCount() >= 4);
		assertEquals(4, owners.getAdapter().getCount());
		assertEquals("测试管家", ((TextView) person.findViewById(R.id.tv_name)).getText().toString());
		assertEquals("望京一组", ((TextView) person.findViewById(R.id.tv_team_name)).getText().toString());

		owners.performItemClick(null, 2, 0);
		Intent next = shadowOf(person).getNextStartedActivity();
		assertEquals(QianZaiKeHuDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("6601", ((QianYueKeHu) next.getSerializableExtra("kehu2")).potentialuserid);

		final QianZaiKeHuDetailActivity customer = Robolectric.buildActivity(QianZaiKeHuDetailActivity.class, next).setup().get();
		final TextView name = (TextView) customer.findViewById(R.id.tv_ownername);
		idleUntil(() -> name.getText().length() > 0);
		assertEquals("潜在业主", name.getText().toString());
		assertEquals("潜客花园", ((TextView) customer.findViewById(R.id.tv_loupan_name)).getText().toString());
		assertEquals("2027-01-15", ((TextView) customer.findViewById(R.id.tv_time)).getText().toString());
		ListView notes = (ListView) customer.findViewById(R.id.lv_bz);
		assertEquals(1, notes.getAdapter().getCount());
		android.view.View note = notes.getAdapter().getView(0, null, new android.widget.FrameLayout(customer));
		assertEquals("业主想年后开工", ((TextView) note.findViewById(R.id.tv_remark)).getText().toString());
	}
}
