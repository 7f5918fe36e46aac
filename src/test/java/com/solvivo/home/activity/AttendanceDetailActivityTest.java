package com.solvivo.home.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.home.AgentApp;
import com.solvivo.home.HSession;
import com.pelmetro.homecloud.view.HorizontalListView;
import com.solvivo.home.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/**
 * A supervisor's attendance, opened from a row of the attendance list (管理 → 出勤查看): the screen
 * shows the supervisor of that row as the server's SignDetail answers him: his name, his counts, his
 * sites and his team's leader; the next row's supervisor shows his own.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class AttendanceDetailActivityTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@Test
	public void showsTheSupervisorOfTheTappedRow() {
		HSession.login("h_manager", "h_pass135");
		// Opened by Intent after the login: nothing in the program starts ManagerActivity.
		ManagerActivity home = Robolectric.buildActivity(ManagerActivity.class,
				new Intent(AgentApp.getInstance(), ManagerActivity.class)).setup().get();
		HSession.tap(home.findViewById(R.id.rl_chuqin));
		final AttendanceManageActivity list = Robolectric.buildActivity(AttendanceManageActivity.class,
				shadowOf(home).getNextStartedActivity()).setup().get();
		final ListView rows = (ListView) list.findViewById(R.id.xlv);
		HSession.waitFor(() -> rows.getAdapter().getCount() > 2);

		AttendanceDetailActivity wang = open(list, rows, 1);
		assertEquals("王监理", ((TextView) wang.findViewById(R.id.attendance_name)).getText().toString());
		assertEquals("工地数量：3", ((TextView) wang.findViewById(R.id.attendance_gd)).getText().toString());
		assertEquals("共 3 个", ((TextView) wang.findViewById(R.id.attendance_gd_num)).getText().toString());
		assertEquals("累计出勤次数：15次", ((TextView) wang.findViewById(R.id.attendance_all)).getText().toString());
		assertEquals(3, ((HorizontalListView) wang.findViewById(R.id.attendance_list)).mAdapter.getCount());
		assertEquals(1, ((AdapterView<?>) wang.findViewById(R.id.listView)).getAdapter().getCount());

		AttendanceDetailActivity zhao = open(list, rows, 2);
		assertEquals("工地数量：1", ((TextView) zhao.findViewById(R.id.attendance_gd)).getText().toString());
		assertEquals("累计出勤次数：6次", ((TextView) zhao.findViewById(R.id.attendance_all)).getText().toString());
		assertEquals("团队：工程二组", ((TextView) zhao.findViewById(R.id.attendance_fzr)).getText().toString());
	}

	/** Taps the laid-out row (after the list's header) and opens the detail it starts, once its sites are counted. */
	private static AttendanceDetailActivity open(AttendanceManageActivity list, ListView rows, int position) {
		HSession.waitFor(() -> rows.getLastVisiblePosition() >= position);
		HSession.tap(rows.getChildAt(position - rows.getFirstVisiblePosition()).findViewById(R.id.rl_item));
		final AttendanceDetailActivity detail = Robolectric.buildActivity(AttendanceDetailActivity.class,
				shadowOf(list).getNextStartedActivity()).setup().get();
		HSession.waitFor(() -> ((TextView) detail.findViewById(R.id.attendance_gd)).getText().length() > 0);
		return detail;
	}
}
