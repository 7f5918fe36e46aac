package com.solvivo.home.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.solvivo.home.AgentApp;
import com.solvivo.home.HSession;
import com.solvivo.home.R;
import com.solvivo.home.entity.ItemRanks;
import com.solvivo.home.entity.QianYueKeHu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/**
 * A person's data opened from 排名统计's person row (管理 → 排名 → 筛选 个人; PersonalStatisticsData):
 * that person's name, team, figures and owners, each person his own; a potential owner opens
 * QianZaiKeHuDetailActivity, which shows that customer's details and notes (PotentialCustomerDetail).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class PersonDetailsActivityTest {

	@Test
	public void showsThePersonAndOpensAPotentialCustomer() throws Exception {
		StandInServer.start();
		HSession.login("h_manager", "h_pass135");
		// Opened by Intent after the login: nothing in the program starts ManagerActivity.
		ManagerActivity home = Robolectric.buildActivity(ManagerActivity.class,
				new Intent(AgentApp.getInstance(), ManagerActivity.class)).setup().get();
		HSession.tap(home.findViewById(R.id.rl_paiming));
		RankActivity rank = Robolectric.buildActivity(RankActivity.class, shadowOf(home).getNextStartedActivity())
				.setup().get();
		final ListView persons = (ListView) rank.findViewById(R.id.lv_context);
		// 筛选: 个人, then 确定; the first load (cities) is answered first.
		HSession.waitFor(() -> persons.getAdapter().getCount() >= 4);
		HSession.tap(rank.findViewById(R.id.ll_header_right));
		View filter = shadowOf(rank.getApplication()).getLatestPopupWindow().getContentView();
		((RadioButton) filter.findViewById(R.id.rb_person)).setChecked(true);
		filter.findViewById(R.id.btn_confirm).performClick();
		HSession.waitFor(() -> persons.getAdapter().getCount() == 4 && "潜客管家".equals(((ItemRanks) persons.getAdapter().getItem(2)).itemname));

		// The second person: his own name, no signed owner, second in his team.
		persons.performItemClick(null, 2, 0);
		PersonDetailsActivity other = open(rank);
		assertEquals("潜客管家", ((TextView) other.findViewById(R.id.tv_name)).getText().toString());
		assertEquals("0", ((TextView) other.findViewById(R.id.tv_leiji_paiming)).getText().toString());
		assertEquals("2", ((TextView) other.findViewById(R.id.tv_team_paiming)).getText().toString());

		persons.performItemClick(null, 1, 0);
		final PersonDetailsActivity person = open(rank);
		final ListView owners = (ListView) person.findViewById(R.id.cons_pulv);
		// Header, the two owners, footer.
		HSession.waitFor(() -> owners.getAdapter() != null && owners.getAdapter().getCount() >= 4);
		assertEquals(4, owners.getAdapter().getCount());
		assertEquals("测试管家", ((TextView) person.findViewById(R.id.tv_name)).getText().toString());
		assertEquals("望京一组", ((TextView) person.findViewById(R.id.tv_team_name)).getText().toString());
		assertEquals("1", ((TextView) person.findViewById(R.id.tv_leiji_paiming)).getText().toString());
		assertEquals("1", ((TextView) person.findViewById(R.id.tv_team_paiming)).getText().toString());

		owners.performItemClick(null, 2, 0);
		Intent next = shadowOf(person).getNextStartedActivity();
		assertEquals(QianZaiKeHuDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("6601", ((QianYueKeHu) next.getSerializableExtra("kehu2")).potentialuserid);

		final QianZaiKeHuDetailActivity customer = Robolectric.buildActivity(QianZaiKeHuDetailActivity.class, next).setup().get();
		final TextView name = (TextView) customer.findViewById(R.id.tv_ownername);
		HSession.waitFor(() -> name.getText().length() > 0);
		assertEquals("潜在业主", name.getText().toString());
		assertEquals("潜客花园", ((TextView) customer.findViewById(R.id.tv_loupan_name)).getText().toString());
		assertEquals("2027-01-15", ((TextView) customer.findViewById(R.id.tv_time)).getText().toString());
		ListView notes = (ListView) customer.findViewById(R.id.lv_bz);
		assertEquals(1, notes.getAdapter().getCount());
		android.view.View note = notes.getAdapter().getView(0, null, new android.widget.FrameLayout(customer));
		assertEquals("业主想年后开工", ((TextView) note.findViewById(R.id.tv_remark)).getText().toString());
	}

	/** The person screen the rank list's tap starts, once its person is answered. */
	private static PersonDetailsActivity open(RankActivity rank) throws Exception {
		final PersonDetailsActivity person = Robolectric.buildActivity(PersonDetailsActivity.class,
				shadowOf(rank).getNextStartedActivity()).setup().get();
		HSession.waitFor(() -> ((TextView) person.findViewById(R.id.tv_team_paiming)).getText().length() > 0);
		return person;
	}
}
