package com.solvivo.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.home.AgentApp;
import com.solvivo.home.HSession;
import com.solvivo.home.R;
import com.solvivo.home.db.ItemInfo;
import com.solvivo.home.manager.ToolsDatabaseManager;
import com.solvivo.jc.activity.CustomerDetailsActivity;
import com.solvivo.jc.activity.OwnerDiaryListActivity;
import com.solvivo.jc.db.AuthDBInfo;
import com.solvivo.jc.entity.CustomersListBean;

import org.junit.BeforeClass;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import standin.StandInServer;

/**
 * H's main screen, opened by a login on a fresh install: its start fills the dictionary tables of
 * the new database from the server (AllSelectItem); 工作台 shows the role's entries (GetAuths), each
 * opening its screen; 客户 lists the user's customers (OrderList), a city chosen in its filter narrows
 * them and a row opens its detail; its 我的 tab shows the points the server answers
 * (CommentCountandIntegration) and the number of the user's evaluations.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class MainActivityTest {

	@After
	public void settle() {
		HSession.settle();
	}


	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	private MainActivity loginAndOpenMain() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)).setup().get();
		((EditText) login.findViewById(R.id.et_username)).setText("h_test");
		((EditText) login.findViewById(R.id.et_password)).setText("h_pass123");
		login.findViewById(R.id.btn_login).performClick();
		Intent next = null;
		long deadline = System.currentTimeMillis() + 10000;
		while (next == null && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			next = shadowOf(login).getNextStartedActivity();
		}
		assertNotNull("login did not open the main screen", next);
		return Robolectric.buildActivity(MainActivity.class, next).setup().get();
	}

	@Test
	public void freshDatabaseTakesTheServersDictionaries() throws Exception {
		loginAndOpenMain();
		ToolsDatabaseManager sex = new ToolsDatabaseManager(RuntimeEnvironment.getApplication(), ToolsDatabaseManager.Sex);
		List<ItemInfo> items = sex.GetListItem("select * from sex");
		long deadline = System.currentTimeMillis() + 10000;
		while (items.size() < 2 && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			items = sex.GetListItem("select * from sex");
		}
		assertEquals(2, items.size());
		assertEquals("女", items.get(1).name);
		assertEquals("2", items.get(1).code);
	}

	@Test
	public void mineTabShowsTheServersPoints() throws Exception {
		MainActivity main = loginAndOpenMain();
		// 我的 is the fourth tab
		((ViewGroup) main.findViewById(R.id.tab)).getChildAt(3).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		TextView integral = (TextView) main.findViewById(R.id.tv_myintegral);
		long deadline = System.currentTimeMillis() + 10000;
		while (!integral.getText().toString().startsWith("320") && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(integral.getText().toString(), integral.getText().toString().startsWith("320"));
	}

	/** 我的 of h_manager: his evaluations' count (PersonCommentCount: none) and his points, which 我的积分 shows too (MypercentSum). */
	@Test
	public void mineTabAndMyPointsShowTheCallersFigures() {
		MainActivity main = HSession.openMain("h_manager", "h_pass135");
		((ViewGroup) main.findViewById(R.id.tab)).getChildAt(3).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		final TextView evaluations = (TextView) main.findViewById(R.id.tv_myevaluation);
		final TextView integral = (TextView) main.findViewById(R.id.tv_myintegral);
		HSession.waitFor(() -> evaluations.length() > 0 && integral.length() > 0);
		assertEquals("0条", evaluations.getText().toString());
		assertTrue(integral.getText().toString(), integral.getText().toString().startsWith("150"));
		main.findViewById(R.id.ll_myintegral).performClick();
		MyIntegralActivity points = Robolectric.buildActivity(MyIntegralActivity.class, shadowOf(main).getNextStartedActivity())
				.setup().get();
		final TextView total = (TextView) points.findViewById(R.id.tv_my_total_integral);
		HSession.waitFor(() -> total.length() > 0);
		assertEquals("150", total.getText().toString());
	}

	@Test
	public void workbenchShowsTheRolesEntriesAndOneOpensItsScreen() throws Exception {
		MainActivity main = loginAndOpenMain();
		final ViewPager pages = (ViewPager) main.findViewById(R.id.vp_icon);
		HSession.waitFor(() -> pages.getAdapter() != null && main.findViewById(R.id.gv) != null);
		GridView icons = (GridView) main.findViewById(R.id.gv);
		// 业主日记 and 派单管理 (客户管理 is the 客户 tab, not an entry)
		assertEquals(2, icons.getAdapter().getCount());
		assertEquals(138, ((AuthDBInfo) icons.getAdapter().getItem(0)).getWindowID());
		icons.performItemClick(icons.getAdapter().getView(0, null, icons), 0, 0);
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(OwnerDiaryListActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void customerTabListsTheCustomersAndTheChosenCityFiltersThem() throws Exception {
		MainActivity main = loginAndOpenMain();
		((ViewGroup) main.findViewById(R.id.tab)).getChildAt(1).performClick();
		HSession.waitFor(() -> main.findViewById(R.id.xlv_customer) != null
				&& ((ListView) main.findViewById(R.id.xlv_customer)).getAdapter() != null
				&& ((ListView) main.findViewById(R.id.xlv_customer)).getAdapter().getCount() > 2);
		ListView customers = (ListView) main.findViewById(R.id.xlv_customer);
		ListAdapter rows = ((HeaderViewListAdapter) customers.getAdapter()).getWrappedAdapter();
		assertEquals(2, rows.getCount());

		main.findViewById(R.id.rl_city).performClick();
		ListView cities = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// 全部, 北京, 上海: the user's customer cities (GetAuths)
		assertEquals(3, cities.getAdapter().getCount());
		cities.performItemClick(null, 2, 2);
		HSession.waitFor(() -> rows.getCount() == 1);
		assertEquals(1, rows.getCount());
		assertEquals("李女士", ((CustomersListBean.Orderlist) rows.getItem(0)).yzownername);

		rows.getView(0, null, customers).performClick();
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(CustomerDetailsActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("7002", detail.getStringExtra("orderId"));
	}
}
